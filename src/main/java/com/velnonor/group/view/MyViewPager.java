/*
 * Drives a ViewPager banner. Callers add image views, then show() builds one indicator dot per
 * image in the group and sets an adapter over the collected list. It also starts a Handler loop
 * that moves on one page every INTERVAL. Page changes repaint the dots, and touches on the pager
 * pause the loop until the finger lifts. getHttpBitmap is a separate blocking download that
 * returns a decoded bitmap or null.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnonor.group.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播：把图片放进给定的ViewPager，定时自动翻页，下面的点跟随当前页。
 * addImageView可在后台线程调用，show须在主线程调用。
 */
public class MyViewPager {

	// 自动翻页间隔
	private static final long INTERVAL = 4000;

	private Context context;
	private ViewPager viewPager;
	private ViewGroup group;
	/**
	 * show() sizes the dots from this list as it is at that moment, so images are expected to be
	 * added before show().
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageView[] points;
	// 手指按住时不自动翻页
	private boolean isContinue = true;
	/**
	 * The Handler binds to the looper of the thread that constructs this object, and the page-turn
	 * loop runs there.
	 */
	private Handler handler = new Handler();

	private Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			if (isContinue && imageViews.size() > 1) {
				// Example: with 3 images and the current item at 2, the next item is (2 + 1) % 3 =
				// 0, which wraps to the first page.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			// The runnable reposts itself every time, even while paused, so turning resumes within
			// one interval once isContinue is true again.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public MyViewPager(Context context, ViewPager viewPager, ViewGroup group) {
		this.context = context;
		this.viewPager = viewPager;
		this.group = group;
	}

	public void addImageView(ImageView image) {
		imageViews.add(image);
	}

	/**
	 * 显示已加入的图片和对应的点，并开始自动翻页
	 */
	public void show() {
		// Clearing the group first lets show() run again without doubling the dots.
		group.removeAllViews();
		points = new ImageView[imageViews.size()];
		// 5 dp on each side of each dot, converted to pixels.
		int margin = (int) (5 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < points.length; i++) {
			ImageView point = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			point.setLayoutParams(params);
			points[i] = point;
			group.addView(point);
		}

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page is the stored ImageView itself, so the same view is added to the container
			// and removed from it as pages come and go.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = imageViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Any down or move pauses auto-turning, and up or cancel resumes it. Returning
				// false still lets the pager handle the swipe.
				isContinue = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
				return false;
			}
		});
		// Marks the dot of the starting page, because no page change has happened yet to call
		// selectPoint.
		selectPoint(viewPager.getCurrentItem());

		// Removing the callback first stops repeated show() calls from running two turn loops at
		// once.
		handler.removeCallbacks(turnPage);
		handler.postDelayed(turnPage, INTERVAL);
	}

	private void selectPoint(int position) {
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == position ? R.drawable.view_page_select
					: R.drawable.view_page_notselect);
		}
	}

	/**
	 * 从网络取一张图片，取不到时返回null
	 */
	public static Bitmap getHttpBitmap(Context context, String url) {
		Bitmap bitmap = null;
		try {
			// The whole download blocks, so this belongs off the main thread, where Android
			// refuses network access. Connect and read each time out after 10 seconds.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream gives null when the bytes are not an image, and the caller also
			// receives that as null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
