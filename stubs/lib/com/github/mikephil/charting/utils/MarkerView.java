// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.MarkerView (the old API is
// not served by any registry): a view, inflated from a layout, that the chart draws over the
// selected entry after refreshContent has filled it in.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	private float xOffset, yOffset;

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		// Measured at once, so callers can take the offsets from its size.
		measureAndLayout();
	}

	/** Where the marker's top-left corner sits, relative to the selected point. */
	public void setOffsets(float x, float y) {
		xOffset = x;
		yOffset = y;
	}

	/** Shows the given entry; called each time a touch selects one. */
	public abstract void refreshContent(Entry e, int dataSetIndex);

	/** Draws the marker at the point (posX, posY) of the chart's canvas. */
	public void draw(Canvas canvas, float posX, float posY) {
		measureAndLayout();
		canvas.save();
		canvas.translate(posX + xOffset, posY + yOffset);
		draw(canvas);
		canvas.restore();
	}

	private void measureAndLayout() {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(spec, spec);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}
}
