/*
 * Saves bitmaps as JPEG files in a velnonor folder on external storage and returns their absolute
 * paths, or null when writing fails. Share images get a new timestamped name on each call, while
 * QR images take the caller's name and overwrite any older file. convertBitmap draws an already
 * laid-out view into a bitmap of its current size.
 */
package com.velnonor.group.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

/**
 * 分享图片的生成与保存（SD卡velnonor目录，分享SDK按路径读取）
 */
public class FileUtils {
	private static final String SAVE_DIR = "velnonor";

	/**
	 * 把已显示的View画成Bitmap
	 */
	public Bitmap convertBitmap(View view) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存分享截图，每次一个新文件，返回文件路径，失败返回null
	 */
	public String saveBitmap(Bitmap bitmap) {
		return save(bitmap, "share_" + System.currentTimeMillis() + ".JPEG");
	}

	/**
	 * 保存二维码图片（同名覆盖），返回文件路径，失败返回null
	 */
	public String saveQRBitmap(Bitmap bitmap, String fileName) {
		return save(bitmap, fileName);
	}

	private String save(Bitmap bitmap, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), SAVE_DIR);
		// The mkdirs result is not checked; a folder that cannot be made shows up as the stream's
		// IOException.
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 of 100; the file holds JPEG data whatever extension the name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
