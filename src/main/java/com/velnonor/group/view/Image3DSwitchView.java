/*
 * ViewGroup that shows its children as a ring of cards centred on mCurrent. Layout places each
 * child at its ring offset from the centre card, and dragging scrolls the group sideways, clamped
 * to one card step either way. On release a Scroller animates to one step left, one step right or
 * back to zero; when it ends, settle moves mCurrent by one, lays the ring out again and resets the
 * scroll to zero. Drawing order is rebuilt on each draw so the card nearest the centre is drawn
 * last.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 3D卡片切换：子视图(Image3DView)横向排成一圈，当前卡片居中，两边的卡片转向中间。
 * 横向滑动一下翻到下一张/上一张，滑动不够远时弹回。
 */
public class Image3DSwitchView extends ViewGroup {

	// 卡片宽度占本视图宽度的比例
	static final float IMAGE_WIDTH_RATIO = 0.6f;
	// 卡片高宽比
	static final float IMAGE_HEIGHT_RATIO = 0.5f;
	// 滑过卡片间距的几分之一就翻页
	private static final int SWITCH_FRACTION = 3;
	// 快速滑动的速度(dp/秒)超过它也翻页
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Length of the snap animation in milliseconds.
	 */
	private static final int SCROLL_DURATION = 300;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mDensity;
	// 卡片之间的空隙
	private int mPadding;
	/**
	 * Card width set in onMeasure; the distance between card starts is this plus mPadding.
	 */
	private int mImageWidth;
	// 居中的卡片
	private int mCurrent = 0;
	private boolean mDragging = false;
	private float mDownX, mLastX;
	/**
	 * Child indexes ordered from farthest to nearest the centre, rebuilt in dispatchDraw and read
	 * by getChildDrawingOrder.
	 */
	private int[] mDrawOrder = new int[0];

	public Image3DSwitchView(Context context) {
		super(context);
		init(context);
	}

	public Image3DSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = context.getResources().getDisplayMetrics().density;
		mPadding = (int) (10 * mDensity);
		// Needed for getChildDrawingOrder to be used at all.
		setChildrenDrawingOrderEnabled(true);
		// 卡片转动后近的一边会超出自己的范围
		setClipChildren(false);
	}

	/**
	 * 回收所有卡片的图片
	 */
	public void clear() {
		// Only Image3DView children are asked to recycle; others are skipped.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Image3DView) {
				((Image3DView) child).recycleBitmap();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a 1000px wide view gives 600px cards.
		mImageWidth = (int) (width * IMAGE_WIDTH_RATIO);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mImageWidth, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children take the card width exactly; heights follow their layout params within the
			// parent's height spec.
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0,
					child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// An exact height from the parent overrides the tallest child.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
		// match_parent的卡片占满整个高度
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	// 以当前卡片为中心，其余卡片按顺序排在两边(首尾相接)
	private void layoutChildren() {
		int count = getChildCount();
		int step = mImageWidth + mPadding;
		int start = (getWidth() - mImageWidth) / 2;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Ring offset from the centre card: with 5 cards and mCurrent 3, child 0 gets
			// ((0-3)%5+5)%5 = 2, which is not over (5-1)/2 = 2, so it sits two places to the
			// right.
			int pos = ((i - mCurrent) % count + count) % count;
			// Offsets past half the ring wrap to the left; with 4 cards, offset 2 becomes -2, so
			// an even count puts the extra card on the left.
			if (pos > (count - 1) / 2) {
				pos -= count;
			}
			// Example: width 1000, cards 600 and padding 20 give start 200 and step 620, so offset
			// -1 is at -420.
			int left = start + pos * step;
			// Each card is centred vertically by its own height.
			int top = (getHeight() - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		invalidateChildren();
	}

	private void invalidateChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 卡片转的角度随滚动位置变化
		invalidateChildren();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 离中线越近的卡片越后画，盖在别的卡片上面
		int count = getChildCount();
		// Reallocated only when the child count changes.
		if (mDrawOrder.length != count) {
			mDrawOrder = new int[count];
		}
		float[] distance = new float[count];
		// Centre in content coordinates: scrolling moves this point, not the children.
		float center = getScrollX() + getWidth() / 2f;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Insertion sort by distance, largest first, so nearer cards come later in the order.
			distance[i] = Math.abs(child.getLeft() + child.getWidth() / 2f - center);
			int j = i;
			while (j > 0 && distance[mDrawOrder[j - 1]] < distance[i]) {
				mDrawOrder[j] = mDrawOrder[j - 1];
				j--;
			}
			mDrawOrder[j] = i;
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Falls back to natural order if the count changed since the last dispatchDraw.
		return i < mDrawOrder.length ? mDrawOrder[i] : i;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the touch slop horizontally, the gesture is taken from the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		// Keeps ancestors from intercepting the rest of the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 正在翻页时不接受新的滑动
		if (!mScroller.isFinished() || getChildCount() == 0) {
			// With no children there is nothing to scroll, but the touch is still consumed.
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		int step = mImageWidth + mPadding;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				// Moving the finger left raises scrollX, so the content follows the finger.
				int scrollX = (int) (getScrollX() + mLastX - x);
				// Clamped to one step either way, so one drag moves at most one card.
				scrollTo(Math.max(-step, Math.min(step, scrollX)), 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			// Pixels per second divided by density gives dp per second, the unit of SNAP_VELOCITY.
			float velocity = mVelocityTracker.getXVelocity() / mDensity;
			int scrollX = getScrollX();
			int target = 0;
			// A cancel always springs back to zero.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Example: step 620 gives a 206px threshold; a drag 250px to the left, or a
				// leftward fling faster than 600 dp/s, goes to the next card.
				if (scrollX > step / SWITCH_FRACTION || velocity < -SNAP_VELOCITY) {
					target = step;
				} else if (scrollX < -step / SWITCH_FRACTION || velocity > SNAP_VELOCITY) {
					target = -step;
				}
			}
			// Animates from the current offset to the target; computeScroll drives it frame by
			// frame.
			mScroller.startScroll(scrollX, 0, target - scrollX, 0, SCROLL_DURATION);
			invalidate();
			mDragging = false;
			// Recycled at the end of each gesture; the next touch obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			if (mScroller.isFinished()) {
				// Only when the animation has finished does settle switch cards.
				settle();
			} else {
				postInvalidate();
			}
		}
	}

	// 翻页动画结束：换当前卡片，重新排列，滚动位置归零
	private void settle() {
		int count = getChildCount();
		int step = mImageWidth + mPadding;
		// Needs an exact match with the step; a snap back to zero leaves mCurrent unchanged.
		if (count > 0 && getScrollX() == step) {
			// Modulo wraps the ring, so the last card steps to card 0.
			mCurrent = (mCurrent + 1) % count;
		} else if (count > 0 && getScrollX() == -step) {
			mCurrent = (mCurrent - 1 + count) % count;
		}
		// The scroll resets together with the new centre card, so the ring looks unchanged at the
		// switch.
		scrollTo(0, 0);
		layoutChildren();
	}
}
