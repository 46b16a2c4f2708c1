/*
 * Opens a named file from the app's assets and returns its stream, or null when opening fails; the
 * caller must close it.
 */
package com.velnonor.group.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

public class ImageUtils {


	public static InputStream showAssetPic(Context context, String picName) {

		InputStream inputStream = null;
		AssetManager assetManager = context.getAssets();

		try {
			inputStream = assetManager.open(picName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inputStream;

	}

}
