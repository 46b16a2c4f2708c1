/*
 * Lazily created singleton that hands image loading to the Universal Image Loader's own singleton,
 * which must already be configured before DisplayImage is called.
 */
package com.velnonor.group.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 网络图片加载：交给MyApplication中初始化的Universal Image Loader
 */
public class ImageLoader {
	private static ImageLoader instance;

	private ImageLoader() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 异步加载url的图片并显示到imageView
	 */
	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}
