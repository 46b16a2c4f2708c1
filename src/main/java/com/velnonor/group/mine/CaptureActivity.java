/*
 * QR scan screen. The camera is opened in onResume and released in onPause, and the preview starts
 * only once both camera and surface exist, whichever arrives second calling startPreview. Frames
 * come one at a time through a one-shot preview callback; each is decoded with zxing, and a frame
 * with no code re-arms the callback for the next one. On success the text goes back to the caller
 * as the resultZxing extra with RESULT_OK and the screen closes. If the camera cannot be opened,
 * the screen finishes with no result set.
 */
package com.velnonor.group.mine;

import java.io.IOException;
import java.util.Hashtable;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;

/**
 * 扫一扫：相机预览，逐帧用zxing识别二维码，识别成功后把文字以"resultZxing"返回
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceView capture_preview;
	private Camera camera;
	private Camera.Size previewSize;
	/**
	 * Set by the surface callbacks; tells openCamera whether it can start the preview at once or
	 * must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();
	/**
	 * Decode hints, filled once in initData with the text's character set.
	 */
	private Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
		return null;
	}

	@Override
	public Object initListener() {
		SurfaceHolder holder = capture_preview.getHolder();
		holder.addCallback(this);
		// Needed by older Android versions for a camera preview surface; newer ones ignore it.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		return null;
	}

	@Override
	public void initData() {
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	public void onPause() {
		// Camera is released first so it is free for others while this screen is hidden.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// 相机被占用或无权限
			e.printStackTrace();
		}
		// Camera.open returns null when there is no back camera, so that case and a caught failure
		// both end here.
		if (camera == null) {
			finish();
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if (params.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(params);
		}
		// Size as set in the parameters; onPreviewFrame uses it to size the luminance source.
		previewSize = params.getPreviewSize();
		// 竖屏显示
		camera.setDisplayOrientation(90);
		// One-shot: delivers a single frame and then unregisters, so decoding runs only on frames
		// asked for.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview(capture_preview.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any pending frame callback before the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Whole frame as the region, from 0,0 at full preview size and not mirrored; the frame's
		// leading luminance bytes are what get read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				previewSize.width, previewSize.height, 0, 0, previewSize.width,
				previewSize.height, false);
		try {
			// Throws a ReaderException when no code is found in this frame.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			Intent intent = new Intent();
			intent.putExtra("resultZxing", result.getText());
			setResult(RESULT_OK, intent);
			// Released here so no more frames arrive after a result.
			closeCamera();
			finish();
		} catch (ReaderException e) {
			// 本帧没有二维码，等下一帧
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Reset after every attempt, success or not, so the reader carries no state between
			// frames.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// If the camera opened first, preview starts now that the surface exists.
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, openCamera waits for the next surfaceCreated before starting the preview.
		hasSurface = false;
	}
}
