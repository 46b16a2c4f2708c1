/*
 * Touch view for a 3x3 pattern lock. A touch down clears the path, each touched point not yet used
 * joins it in order, and lifting the finger joins the point numbers into a string, compares it
 * with the key and reports both to the listener. Geometry is recomputed from the current size on
 * every use, with square cells a third of the shorter side and the grid centred. A cancelled touch
 * drops the path with no callback.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3x3九个点，按行从左上0到右下8编号。手指划过的点连成线，
 * 抬起时把划过的点的编号依次拼成密码(如"0124")，与setKey设定的密码比较后回调。
 */
public class GestureLockView extends View {

	/**
	 * Empty until setKey, so any drawn path fails the compare until then.
	 */
	private String key = "";
	private OnGestureFinishListener listener;

	// 已连上的点的编号
	private List<Integer> selected = new ArrayList<Integer>();
	/**
	 * Last finger position, used for the loose line to the finger and for hit tests.
	 */
	private float fingerX, fingerY;
	private boolean drawing = false;

	private Paint pointPaint, selectedPaint, linePaint;

	public GestureLockView(Context context) {
		super(context);
		init();
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setStrokeWidth(2 * density);
		pointPaint.setColor(0xff9e9e9e);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(0xff2196f3);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setColor(0xff2196f3);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		this.listener = listener;
	}

	public interface OnGestureFinishListener {
		/**
		 * @param success 画出的密码是否与设定的一致
		 * @param key 画出的密码
		 */
		public void OnGestureFinish(boolean success, String key);
	}

	// 每格的边长，九宫格在视图中居中
	private float cell() {
		// Example: a 300x500 view gives 100px cells and a 300px grid starting 100px down.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		// index%3 picks the column; point 4 in a 300x500 view is at x = 0+100*1.5 = 150.
		return (getWidth() - cell() * 3) / 2 + cell() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		// index/3 picks the row; point 4 in a 300x500 view is at y = 100+100*1.5 = 250.
		return (getHeight() - cell() * 3) / 2 + cell() * (index / 3 + 0.5f);
	}

	private float radius() {
		return cell() * 0.3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines are drawn before the circles so the circles sit on top.
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
			if (selected.contains(i)) {
				canvas.drawCircle(centerX(i), centerY(i), radius() / 2, selectedPaint);
			}
		}
	}

	// 手指下的点的编号，不在任何点上时为-1
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			// Squared distances avoid a square root; only a touch inside a circle counts, so
			// passing between points adds nothing.
			if (dx * dx + dy * dy <= radius() * radius()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts from an empty path.
			selected.clear();
			drawing = true;
			addPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			// A gesture that hit no point ends with no callback.
			if (!selected.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (int i : selected) {
					sb.append(i);
				}
				// Cleared before the callback so the redraw shows no path.
				selected.clear();
				String drawn = sb.toString();
				if (listener != null) {
					// Compared as strings in order, so 012 and 210 differ.
					listener.OnGestureFinish(drawn.equals(key), drawn);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			selected.clear();
			break;
		}
		invalidate();
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	private void addPoint() {
		int index = pointAt(fingerX, fingerY);
		// Each point joins once, so a path holds at most nine points.
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
		}
	}
}
