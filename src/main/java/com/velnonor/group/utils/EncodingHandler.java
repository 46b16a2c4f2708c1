/*
 * Builds a QR code bitmap for a string with zxing and draws a logo in its centre. The BitMatrix is
 * turned row by row into black and white ARGB pixels, then the logo is scaled into a centred
 * square one fifth of the code's width. High error correction keeps the covered middle readable.
 */
package com.velnonor.group.utils;

import java.util.Hashtable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 二维码生成（zxing）
 */
public class EncodingHandler {
	/** 二维码边长(px) */
	private static final int QR_SIZE = 400;
	/** logo边长占二维码边长的比例 */
	private static final int LOGO_PART = 5;

	/**
	 * 生成text的二维码，logo画在正中；H级纠错，logo遮住的部分仍可扫出
	 */
	public static Bitmap cretaeBitmap(String text, Bitmap logo) {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Quiet zone of one module around the code instead of zxing's wider default.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
					QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			// An encode failure is rethrown unchecked, so callers never get a null bitmap.
			throw new IllegalArgumentException(e);
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Index y*width+x lays the rows end to end, matching setPixels with stride width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		// With a 400px matrix, half is 400/5/2 = 40, so the logo fills the 80px square from 160 to
		// 240 on each axis.
		int half = width / LOGO_PART / 2;
		Rect dst = new Rect(width / 2 - half, height / 2 - half, width / 2 + half,
				height / 2 + half);
		// A null source rectangle draws the whole logo, stretched into dst.
		new Canvas(bitmap).drawBitmap(logo, null, dst, null);
		return bitmap;
	}
}
