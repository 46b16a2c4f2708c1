// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.BarLineChartBase (the old API
// is not served by any registry): the part of a chart view that is not the data itself: scale,
// grid, border, x labels, legend, texts, and the touch that selects an entry and shows the marker.
// Subclasses draw the data sets in drawData.
package com.github.mikephil.charting.charts;

import java.text.DecimalFormat;
import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;

public abstract class BarLineChartBase extends View {

	/** Sides of the content area that get a border line. */
	public enum BorderPosition {
		LEFT, BOTTOM
	}

	protected LineData mData;
	/** Where the data is drawn; set by prepare(). */
	protected final RectF mContent = new RectF();
	protected float mYMin, mYMax;
	protected final float mDensity;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat mFormat = new DecimalFormat("0.##");
	private final XLabels mXLabels = new XLabels();
	private final Legend mLegend = new Legend();

	private OnChartValueSelectedListener mListener;
	private MarkerView mMarkerView;
	private Entry mSelected;
	private int mSelectedSet;

	private boolean mStartAtZero;
	private boolean mDrawVerticalGrid = true;
	private boolean mDrawYValues = true;
	private boolean mDrawBorder;
	private BorderPosition[] mBorderPositions = { BorderPosition.LEFT, BorderPosition.BOTTOM };
	private String mDescription;
	private String mNoDataTextDescription;
	private String mUnit = "";
	private boolean mDrawUnitsInChart;
	private boolean mInvertYAxis;
	private boolean mHighlightEnabled = true;
	private boolean mHighlightIndicatorEnabled = true;
	private boolean mTouchEnabled = true;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(11 * mDensity);
		mTextPaint.setColor(Color.DKGRAY);
	}

	/** Replaces the data; any selection is dropped. */
	public void setData(LineData data) {
		mData = data;
		mSelected = null;
	}

	public XLabels getXLabels() {
		return mXLabels;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mListener = l;
	}

	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	/** true: the y scale always takes in 0. */
	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	public void setDrawVerticalGrid(boolean draw) {
		mDrawVerticalGrid = draw;
	}

	/** true: each entry's value is written above its point. */
	public void setDrawYValues(boolean draw) {
		mDrawYValues = draw;
	}

	public void setDrawBorder(boolean draw) {
		mDrawBorder = draw;
	}

	public void setBorderPositions(BorderPosition[] positions) {
		mBorderPositions = positions;
	}

	/** Text at the bottom right; null or "" draws none. */
	public void setDescription(String desc) {
		mDescription = desc;
	}

	/** Text shown in the middle while there is no data. */
	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	/** true: the largest values are at the bottom. */
	public void setInvertYAxisEnabled(boolean invert) {
		mInvertYAxis = invert;
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	/** true: the unit is written in the top left corner of the chart. */
	public void setDrawUnitsInChart(boolean draw) {
		mDrawUnitsInChart = draw;
	}

	/** true: a touch selects the nearest entry. */
	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	/** true: the selected entry also gets cross lines in its data set's highlight colour. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
		mHighlightIndicatorEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	// This chart always shows all of its x values and never scales, so the zoom gestures have
	// nothing to switch.
	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setDragScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	/** Draws the data sets inside mContent, using xPx and yPx. */
	protected abstract void drawData(Canvas canvas);

	protected float xPx(int xIndex) {
		int span = Math.max(mData.getXVals().size() - 1, 1);
		return mContent.left + xIndex * mContent.width() / span;
	}

	protected float yPx(float val) {
		float f = (val - mYMin) / (mYMax - mYMin) * mContent.height();
		return mInvertYAxis ? mContent.top + f : mContent.bottom - f;
	}

	/** Sets the content area and the y scale for the current size and data. */
	private void prepare() {
		float text = mTextPaint.getTextSize();
		float pad = 12 * mDensity;
		boolean labelsTop = mXLabels.getPosition() == XLabels.XLabelPosition.TOP;
		// room for the x labels on their side and for the legend below
		mContent.set(pad, pad + (labelsTop ? text * 1.5f : 0), getWidth() - pad,
				getHeight() - pad - text * (labelsTop ? 1.5f : 3f));

		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		if (mStartAtZero) {
			min = Math.min(0, min);
			max = Math.max(0, max);
		}
		float range = max > min ? max - min : 1;
		mYMin = min;
		// headroom above the highest point for its circle and the marker
		mYMax = min + range * 1.15f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData == null) {
			if (mNoDataTextDescription != null) {
				mTextPaint.setTextAlign(Align.CENTER);
				canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mTextPaint);
			}
			return;
		}
		prepare();
		drawGrid(canvas);
		drawData(canvas);
		drawValues(canvas);
		drawXLabels(canvas);
		drawTexts(canvas);
		drawSelection(canvas);
	}

	private void drawGrid(Canvas canvas) {
		mLinePaint.setStrokeWidth(1);
		mLinePaint.setColor(Color.LTGRAY);
		for (int i = 0; i < 4; i++) {
			float y = mContent.top + mContent.height() * i / 4;
			canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
		}
		if (mDrawVerticalGrid) {
			for (int i = 0; i < mData.getXVals().size(); i++) {
				canvas.drawLine(xPx(i), mContent.top, xPx(i), mContent.bottom, mLinePaint);
			}
		}
		if (mDrawBorder) {
			mLinePaint.setColor(Color.GRAY);
			mLinePaint.setStrokeWidth(mDensity);
			for (BorderPosition p : mBorderPositions) {
				if (p == BorderPosition.LEFT) {
					canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mLinePaint);
				} else {
					canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mLinePaint);
				}
			}
		}
	}

	private void drawValues(Canvas canvas) {
		if (!mDrawYValues) {
			return;
		}
		mTextPaint.setTextAlign(Align.CENTER);
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				canvas.drawText(mFormat.format(e.getVal()), xPx(e.getXIndex()),
						yPx(e.getVal()) - 6 * mDensity, mTextPaint);
			}
		}
	}

	private void drawXLabels(Canvas canvas) {
		ArrayList<String> xVals = mData.getXVals();
		float text = mTextPaint.getTextSize();
		mTextPaint.setTextAlign(Align.CENTER);
		int step = 1;
		if (mXLabels.isAdjustXLabelsEnabled() && xVals.size() > 1) {
			float widest = 0;
			for (String s : xVals) {
				widest = Math.max(widest, mTextPaint.measureText(s));
			}
			float space = mContent.width() / (xVals.size() - 1);
			step = Math.max(1, (int) Math.ceil((widest + 4 * mDensity) / space));
		}
		float y = mXLabels.getPosition() == XLabels.XLabelPosition.TOP ? mContent.top - text * 0.5f
				: mContent.bottom + text * 1.3f;
		for (int i = 0; i < xVals.size(); i += step) {
			String s = xVals.get(i);
			float x = xPx(i);
			if (mXLabels.isAvoidFirstLastClippingEnabled()) {
				float half = mTextPaint.measureText(s) / 2;
				x = Math.max(mContent.left + half, Math.min(mContent.right - half, x));
			}
			canvas.drawText(s, x, y, mTextPaint);
		}
	}

	/**
	 * One form per data set, in its colour, with its label if it has one; the description at the
	 * right; the unit in the top left corner of the content area.
	 */
	private void drawTexts(Canvas canvas) {
		float text = mTextPaint.getTextSize();
		float baseline = getHeight() - 12 * mDensity;
		float middle = baseline - text / 3;
		float x = mContent.left;
		mTextPaint.setTextAlign(Align.LEFT);
		for (LineDataSet set : mData.getDataSets()) {
			mLinePaint.setColor(set.getColor());
			if (mLegend.getForm() == Legend.LegendForm.LINE) {
				mLinePaint.setStrokeWidth(3 * mDensity);
				canvas.drawLine(x, middle, x + 12 * mDensity, middle, mLinePaint);
				x += 16 * mDensity;
			} else {
				canvas.drawRect(x, middle - 4 * mDensity, x + 8 * mDensity, middle + 4 * mDensity, mLinePaint);
				x += 12 * mDensity;
			}
			if (set.getLabel() != null) {
				canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
				x += mTextPaint.measureText(set.getLabel()) + 12 * mDensity;
			}
		}
		if (mDescription != null && mDescription.length() > 0) {
			mTextPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(mDescription, mContent.right, baseline, mTextPaint);
		}
		if (mDrawUnitsInChart && mUnit.length() > 0) {
			mTextPaint.setTextAlign(Align.LEFT);
			canvas.drawText(mUnit, mContent.left + 4 * mDensity,
					mContent.top + mTextPaint.getTextSize(), mTextPaint);
		}
	}

	private void drawSelection(Canvas canvas) {
		if (mSelected == null) {
			return;
		}
		float x = xPx(mSelected.getXIndex());
		float y = yPx(mSelected.getVal());
		if (mHighlightIndicatorEnabled) {
			mLinePaint.setStrokeWidth(mDensity);
			mLinePaint.setColor(mData.getDataSets().get(mSelectedSet).getHighLightColor());
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
			canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
		}
		if (mMarkerView != null) {
			mMarkerView.draw(canvas, x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null) {
			return false;
		}
		int action = event.getAction();
		if (mHighlightEnabled
				&& (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			select(event.getX(), event.getY());
		}
		return true;
	}

	/**
	 * Selects the entry nearest to (x, y), or nothing when the touch is away from the content
	 * area; tells the listener and fills in the marker when the selection changes.
	 */
	private void select(float x, float y) {
		prepare();
		Entry nearest = null;
		int nearestSet = -1;
		float slack = 6 * mDensity;
		if (x >= mContent.left - slack && x <= mContent.right + slack
				&& y >= mContent.top - slack && y <= mContent.bottom + slack) {
			float best = Float.MAX_VALUE;
			ArrayList<LineDataSet> sets = mData.getDataSets();
			for (int i = 0; i < sets.size(); i++) {
				for (Entry e : sets.get(i).getYVals()) {
					float dx = xPx(e.getXIndex()) - x;
					float dy = yPx(e.getVal()) - y;
					if (dx * dx + dy * dy < best) {
						best = dx * dx + dy * dy;
						nearest = e;
						nearestSet = i;
					}
				}
			}
		}
		if (nearest == mSelected) {
			return;
		}
		mSelected = nearest;
		mSelectedSet = nearestSet;
		if (nearest == null) {
			if (mListener != null) {
				mListener.onNothingSelected();
			}
		} else {
			if (mMarkerView != null) {
				mMarkerView.refreshContent(nearest, nearestSet);
			}
			if (mListener != null) {
				mListener.onValueSelected(nearest, nearestSet);
			}
		}
		invalidate();
	}
}
