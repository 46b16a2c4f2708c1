/*
 * A toggle drawn from three drawables: a background chosen by where the knob sits, and a square
 * knob as tall as the view. onTouchEvent tracks the finger in downX and nowX and marks a drag once
 * the movement passes the system touch slop. On release, a drag takes its new state from the
 * release position and a tap flips the state. onDraw places the knob under nowX while dragging,
 * and otherwise at one end according to NowChoose.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velnonor.group.R;

/**
 * 滑动开关：手指拖动滑块或点一下切换开/关，状态改变时通知OnChangedListener。
 * NowChoose为当前状态(true为开)。
 */
public class SlipButton extends View {

	/**
	 * Setting this field directly neither redraws the view nor notifies the listener.
	 */
	public boolean NowChoose = false;

	private Drawable bgOn, bgOff, slipBtn;
	// 手指是否在拖动滑块
	private boolean onSlip = false;
	private float downX, nowX;
	private int touchSlop;
	private OnChangedListener chgLsn;

	public SlipButton(Context context) {
		super(context);
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		bgOn = context.getResources().getDrawable(R.drawable.slip_on);
		bgOff = context.getResources().getDrawable(R.drawable.slip_off);
		slipBtn = context.getResources().getDrawable(R.drawable.slip);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from the on background's intrinsic size unless the parent's measure spec
		// imposes another.
		setMeasuredDimension(resolveSize(bgOn.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(bgOn.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// 滑块左边的位置
		float left;
		if (onSlip) {
			// Example: width 120, height 40 and finger at x 70 give left 50, within the range 0 to
			// 80. The knob centre is then 70, past the middle at 60, so the on background is
			// drawn.
			left = Math.max(0, Math.min(w - h, nowX - h / 2f));
		} else {
			left = NowChoose ? w - h : 0;
		}
		Drawable bg = left + h / 2f >= w / 2f ? bgOn : bgOff;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		// A tenth of the height is left as a margin so the knob sits inside the background. A
		// height of 40 gives a 4 px inset.
		int inset = h / 10;
		slipBtn.setBounds((int) left + inset, inset, (int) left + h - inset, h - inset);
		slipBtn.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over a gesture that started on the switch.
			getParent().requestDisallowInterceptTouchEvent(true);
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			// Movement that stays within the touch slop still counts as a tap.
			if (Math.abs(nowX - downX) > touchSlop) {
				onSlip = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean choose;
			if (onSlip) {
				// 松手时滑块过了中线就是开
				choose = event.getX() >= getWidth() / 2f;
			} else {
				choose = !NowChoose;
			}
			onSlip = false;
			// The listener fires only on a real change, so a drag released on the same side stays
			// silent.
			if (choose != NowChoose) {
				NowChoose = choose;
				if (chgLsn != null) {
					chgLsn.OnChanged(NowChoose);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the drag without changing the state, and the redraw puts the knob back
			// at NowChoose's end.
			onSlip = false;
			break;
		}
		invalidate();
		// Every event is consumed so the rest of the gesture keeps arriving here.
		return true;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		chgLsn = l;
	}

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}
}
