// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.LineChart (the old API is not
// served by any registry): draws each data set as a line through its entries, with the fill
// under it and a circle at each point.
package com.github.mikephil.charting.charts;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		int xCount = mData.getXVals().size();
		for (LineDataSet set : mData.getDataSets()) {
			ArrayList<Entry> entries = set.getYVals();
			if (entries.isEmpty()) {
				continue;
			}
			Path line = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				if (i == 0) {
					line.moveTo(xPx(e.getXIndex()), yPx(e.getVal()));
				} else {
					line.lineTo(xPx(e.getXIndex()), yPx(e.getVal()));
				}
			}
			// entries beyond the x labels are cut off at the content area
			canvas.save();
			canvas.clipRect(mContent);
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				float base = yPx(mYMin);
				fill.lineTo(xPx(entries.get(entries.size() - 1).getXIndex()), base);
				fill.lineTo(xPx(entries.get(0).getXIndex()), base);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getFillColor());
				mPaint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(set.getColor());
			mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
			canvas.drawPath(line, mPaint);
			canvas.restore();

			if (set.isDrawCirclesEnabled()) {
				float r = set.getCircleSize() * mDensity;
				mPaint.setStyle(Paint.Style.FILL);
				for (Entry e : entries) {
					if (e.getXIndex() < 0 || e.getXIndex() >= xCount) {
						continue;
					}
					float x = xPx(e.getXIndex());
					float y = yPx(e.getVal());
					mPaint.setColor(set.getCircleColor());
					canvas.drawCircle(x, y, r, mPaint);
					mPaint.setColor(Color.WHITE);
					canvas.drawCircle(x, y, r / 2, mPaint);
				}
			}
		}
	}
}
