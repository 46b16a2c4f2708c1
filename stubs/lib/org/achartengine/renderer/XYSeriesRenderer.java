// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (not served by any
// registry): how one series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Setters only store values and there are no getters, unlike achartengine, whose charts read them
 * to draw each series.
 */
public class XYSeriesRenderer {

	private int color;
	private PointStyle pointStyle;
	private boolean fillPoints;
	private boolean fillBelowLine;
	private int fillBelowLineColor;
	private float lineWidth;
	private boolean displayChartValues;
	private float chartValuesSpacing;
	private float chartValuesTextSize;

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setFillBelowLine(boolean fill) {
		fillBelowLine = fill;
	}

	public void setFillBelowLineColor(int color) {
		fillBelowLineColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setChartValuesSpacing(float spacing) {
		chartValuesSpacing = spacing;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}
}
