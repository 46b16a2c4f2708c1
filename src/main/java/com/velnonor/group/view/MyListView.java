/*
 * A ListView with a pull-down header whose top padding follows the finger. onTouchEvent records a
 * start Y while the list is at its top and divides the drag by RATIO to get how much of the header
 * shows. It then moves among four states, and changeHeaderViewByState applies each state's
 * visibility, text, arrow animation and padding. Releasing past the header's height enters
 * REFRESHING and calls the listener. The header stays open until onRefreshComplete returns the
 * list to DONE. Without a listener, touches go straight to ListView.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonor.group.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView。列表头部多了一行(lv_header)，所以点击事件里的position要减1。
 * 头部拉下超过它自身的高度后松手，调用OnRefreshListener.onRefresh()；
 * onRefreshComplete()把头部重新收起。
 */
public class MyListView extends ListView {

	/**
	 * The header's states. state starts at DONE, where a negative top padding equal to the
	 * header's height hides the header.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// 手指移动距离与头部拉下距离之比
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * The header's natural height, measured once in init. It is used both as the hiding padding
	 * and as the release threshold.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * isRecorded says that startY holds the Y where the current pull began. It is cleared on every
	 * up or cancel.
	 */
	private boolean isRecorded;
	private int startY;

	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.lv_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.lvHeaderArrowIv);
		progressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.lvHeaderLastUpdatedTv);

		// The header has not been laid out yet, so it is measured here without constraints to
		// learn its height before it is hidden.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false keeps the header row from being selectable.
		addHeaderView(headView, null, false);

		// This animation turns the arrow 180 degrees when the pull passes the threshold, and
		// fillAfter keeps it turned after the animation ends. reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only begin while the first row, the header, is visible. A touch-down
				// further down the list records nothing.
				if (getFirstVisiblePosition() == 0 && !isRecorded) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// When the list reaches its top during a gesture, recording starts on the first
				// move that finds the header visible.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					// Example with headContentHeight 60: a 120 px drag gives distance 40,
					// PULL_TO_REFRESH and top padding -20. A 180 px drag gives distance 60,
					// RELEASE_TO_REFRESH and padding 0.
					int distance = (y - startY) / RATIO;
					int newState = state;
					if (distance <= 0) {
						newState = DONE;
					} else if (distance >= headContentHeight) {
						newState = RELEASE_TO_REFRESH;
					} else {
						newState = PULL_TO_REFRESH;
					}
					if (newState != state) {
						// Only going back from release to pull replays the reverse arrow turn.
						// Entering RELEASE_TO_REFRESH starts the forward turn inside
						// changeHeaderViewByState.
						boolean back = state == RELEASE_TO_REFRESH && newState == PULL_TO_REFRESH;
						state = newState;
						changeHeaderViewByState();
						if (back) {
							arrowImageView.clearAnimation();
							arrowImageView.startAnimation(reverseAnimation);
						}
					}
					if (state != DONE) {
						// setSelection(0) keeps the list at the header row while its padding
						// changes.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing below the threshold just hides the header again. Releasing while
				// already REFRESHING changes nothing.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecorded = false;
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling and clicks work alongside the
		// pull.
		return super.onTouchEvent(event);
	}

	// 按当前状态设置头部
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh lasts.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}

	/**
	 * Passing null turns the pull off, because onTouchEvent checks for a listener first.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	// 刷新结束，收起头部并记下更新时间
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		changeHeaderViewByState();
	}
}
