// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.LineDataSet (the old API is
// not served by any registry): the entries of one line and how it is drawn. Widths and sizes are
// in dp.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import android.graphics.Color;

public class LineDataSet {

	private final ArrayList<Entry> yVals;
	private final String label;
	private int color = Color.rgb(80, 80, 80);
	private int circleColor = Color.rgb(80, 80, 80);
	private int fillColor = Color.rgb(80, 80, 80);
	private int highLightColor = Color.rgb(255, 187, 115);
	private int fillAlpha = 85;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private boolean drawFilled;
	private boolean drawCircles = true;

	/** label may be null: the legend then shows only the line's form. */
	public LineDataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	/** 0..255, the opacity of the fill under the line. */
	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getCircleSize() {
		return circleSize;
	}

	/** Radius of the circle at each point. */
	public void setCircleSize(float size) {
		circleSize = size;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setDrawCircles(boolean circles) {
		drawCircles = circles;
	}
}
