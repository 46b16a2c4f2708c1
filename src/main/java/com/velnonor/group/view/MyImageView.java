/*
 * An ImageView that draws nothing when its drawable wraps a bitmap that has already been recycled.
 * Any other drawable, or a bitmap that is null or still live, is drawn normally.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示整张大图的ImageView。调用处在onDestroy里回收了图片而视图还在，
 * 这时不再画已回收的图片(否则会抛"trying to use a recycled bitmap")。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Returning before super.onDraw leaves the view blank for this frame.
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
