/*
 * Shows one product picture downloaded from a URL passed in the launching intent, with a title
 * text and a back button. onCreate reads the intent extras, then calls initView, initListener and
 * initData in that order. initView downloads the bitmap on the calling thread and places it in one
 * of two ways chosen by isIntegral. The bitmap is kept in bt1 until onDestroy recycles it.
 */
package com.velnonor.group.homepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.view.MyImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ProductACSActivity extends BaseActivity {
	private ImageView button_left;
	private TextView titletext;
	private String imgUrl;
	private String title;
	private Bitmap bt1;

	private RelativeLayout layout;

	/**
	 * Chooses the tall-image layout; stays false when the intent carries no extras.
	 */
	private boolean isIntegral = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_advantage);
		
		// Without extras, imgUrl and title stay null.
		if (getIntent().getExtras() != null) {
			imgUrl = getIntent().getStringExtra("product_bundle");
			title = getIntent().getStringExtra("product_title");
			isIntegral = getIntent().getBooleanExtra("isIntegral", false);
		}

		// initListener and initData use button_left and titletext, which initView looks them up,
		// so initView must run first.
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		bt1 = getBitmap(imgUrl);
		ImageView iv = (ImageView) findViewById(R.id.product_pic);
		if (isIntegral) {

			MyImageView image1 = new MyImageView(this);

			layout = (RelativeLayout) findViewById(R.id.product_img);

			// The image is as wide as the display and three times as tall: a 1080-pixel-wide
			// display gives 1080 by 3240 pixels, and FIT_XY stretches the bitmap to fill it.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getWidth() * 3);

			image1.setScaleType(ImageView.ScaleType.FIT_XY);
			image1.setLayoutParams(params);
			image1.setImageBitmap(bt1);

			layout.addView(image1);
		} else {
			iv.setVisibility(View.VISIBLE);
			iv.setImageBitmap(bt1);
		}

		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		return null;
	}

	// Loads the image synchronously from the given URL; returns null if it cannot be read.
	private Bitmap getBitmap(String url) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new URL(url).openStream(), 1024);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs even when opening failed, so is may still be null here.
		final Bitmap bt = BitmapFactory.decodeStream(is, null, options);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bt;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled only when the screen goes away: after a pause the picture is shown again. bt1
		// is null when loading failed.
		if (bt1 != null) {
			bt1.recycle();
			bt1 = null;
		}
		System.gc();
	}

	@Override
	public void initData() {
		titletext.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;

		default:
			break;
		}
		// The back button only finishes the screen; the base class still handles every click.
		super.onClick(v);
	}

}
