/*
 * Draws an image card turned about its vertical axis by an angle that grows with the distance
 * between the card's centre and the centre of the parent's visible area, with the parent's scroll
 * taken into account. One Camera and one Matrix are reused on every draw. The camera is rotated,
 * its matrix is copied out, and the pivot is moved to the card's centre before the normal drawing
 * runs through that matrix. recycleBitmap() detaches the shown bitmap and recycles it.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image3DSwitchView里的一张卡片：按它离父视图中线的距离绕竖轴转动后画出图片，
 * 中线右边的卡片右边缘朝里，左边的卡片左边缘朝里。
 */
public class Image3DView extends ImageView {

	// 离中线一张卡片宽时转的角度
	private static final float DEGREE_PER_CARD = 40;
	/**
	 * Limits the turn to 60 degrees. At 40 degrees per card width, a card 1.5 widths or more from
	 * the centre has already reached this limit.
	 */
	private static final float MAX_DEGREE = 60;

	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	public Image3DView(Context context) {
		super(context);
		init();
	}

	public Image3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// 镜头距离随屏幕密度放远，高分辨率屏上透视不至于过强
	private void init() {
		mCamera.setLocation(0, 0, -8 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 卡片(也就是切换视图)的高度：屏幕宽度乘卡片宽度比例再乘高宽比
	 */
	public int getSwitchHeight() {
		return (int) (getResources().getDisplayMetrics().widthPixels
				* Image3DSwitchView.IMAGE_WIDTH_RATIO * Image3DSwitchView.IMAGE_HEIGHT_RATIO);
	}

	/**
	 * 回收显示的图片，之后不再画它
	 */
	public void recycleBitmap() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The drawable is cleared before the bitmap is recycled, so no later draw can reach
			// the recycled bitmap.
			setImageDrawable(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// With no View parent, or before layout has given the card a width, there is no centre to
		// measure against, so the card is drawn flat.
		if (!(getParent() instanceof View) || getWidth() == 0) {
			super.draw(canvas);
			return;
		}
		View parent = (View) getParent();
		// Example: card left 300, width 200, parent scrollX 0 and parent width 400 give offset =
		// 300 + 100 - 0 - 200 = 200, so degree = 200 / 200 * 40 = 40.
		float offset = getLeft() + getWidth() / 2f - parent.getScrollX() - parent.getWidth() / 2f;
		float degree = offset / getWidth() * DEGREE_PER_CARD;
		degree = Math.max(-MAX_DEGREE, Math.min(MAX_DEGREE, degree));
		mCamera.save();
		mCamera.rotateY(degree);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();
		// The pre- and post-translation move the rotation pivot from the top-left corner to the
		// card's centre, so the card turns in place.
		mMatrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
		mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		canvas.save();
		canvas.concat(mMatrix);
		super.draw(canvas);
		canvas.restore();
	}
}
