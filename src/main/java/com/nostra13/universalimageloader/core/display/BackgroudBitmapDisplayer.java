/*
 * Shows a loaded image as the view's background rather than its content. display wraps the bitmap
 * in a drawable, installs it as the background and hands the same bitmap back to the caller.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public class BackgroudBitmapDisplayer implements BitmapDisplayer {
	private final int durationMillis;

	public BackgroudBitmapDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		Drawable d = new BitmapDrawable(bitmap);
		// Only the background is replaced, so whatever image content the view already shows stays
		// as it was.
		imageView.setBackgroundDrawable(d);
		return bitmap;
	}
}
