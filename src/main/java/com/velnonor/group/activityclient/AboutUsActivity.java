/*
 * Shows a fixed company picture under a titled header, with a back button that closes the screen.
 * onCreate runs initView, initListener and initData in that order because the listener needs
 * button_left, and initData needs layout and image1, all created in initView. The decoded bitmap
 * is kept in bt1 so that onDestroy can recycle it.
 */
package com.velnonor.group.activityclient;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyImageView;

public class AboutUsActivity extends BaseActivity {
	private RelativeLayout layout;
	private ImageView button_left;
	private MyImageView image1;

	private Bitmap bt1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView mText = (TextView)findViewById(R.id.titletext);
		mText.setText("关 于 我 们"); 
		mText.setTextSize(19);
		initView();
		initListener();
		initData();

	}
	
	@Override
	public Object initView() {
		layout = (RelativeLayout) findViewById(R.id.about_img);
		button_left = (ImageView) findViewById(R.id.button_left);
		image1 = new MyImageView(this);
		
		
		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		return null;
	}

	@Override
	public void initData() {
		bt1 = getBitmap(R.drawable.company_img);
		
		// Width is the full display width. Height is the value Utils.dip2px returns for the bitmap
		// height, times 2 and then divided by 3 in integer math, so 600 gives 1200/3 = 400 and 100
		// gives 66.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				Utils.dip2px(this, bt1.getHeight()) * 2/3);
		// FIT_XY stretches the bitmap to fill those bounds, ignoring its aspect ratio.
		image1.setScaleType(ImageView.ScaleType.FIT_XY);
		image1.setLayoutParams(params);
		image1.setImageBitmap(bt1);
		layout.addView(image1);

	}
	

	/**
	 * Decodes the raw resource stream as ARGB_8888. A failed close is only logged, and the decoded
	 * bitmap is still returned.
	 */
	private Bitmap getBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		InputStream is = getResources().openRawResource(resId);
		Bitmap bt = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bt;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		}
		// After the back button is handled here, the base class still receives the click.
		super.onClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled only when the screen goes away: after a pause the picture is shown again.
		if (bt1 != null) {
			bt1.recycle();
			bt1 = null;
		}
		System.gc();
	}

}
