/*
 * The marquee is set up in code rather than in attributes, so both constructors apply single-line
 * mode, marquee ellipsizing and repeating.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 广告语：单行、跑马灯式横向滚动的文字。始终当作有焦点，跑马灯才会一直滚动。
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
