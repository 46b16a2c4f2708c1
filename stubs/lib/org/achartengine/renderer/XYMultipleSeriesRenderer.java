// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (not served by
// any registry): the look of a whole XY chart and its series renderers, in the order added.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.graphics.Paint.Align;

/**
 * Every setter here only stores its value in a private field, and the class has no getters and
 * draws nothing. The achartengine renderer exposes these settings through getters that its XY
 * charts read when they draw.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	/** Text labels by x value, shown instead of numbers. */
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	/** Y label colour by scale index. */
	private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
	private boolean zoomEnabledX, zoomEnabledY;
	private boolean panEnabledX, panEnabledY;
	private float pointSize;
	private boolean applyBackgroundColor;
	private String chartTitle;
	private float chartTitleTextSize;
	private int xLabels;
	private String xTitle;
	private String yTitle;
	private boolean showLegend;
	private Align xLabelsAlign;
	private Align yLabelsAlign;
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private float axisTitleTextSize;
	private float labelsTextSize;
	private float legendTextSize;
	private boolean showGridX;
	private boolean showGridY;
	private boolean clickEnabled;
	private int selectableBuffer;
	private int gridColor;
	private double barSpacing;
	private int backgroundColor;
	private int marginsColor;
	private int labelsColor;
	private int axesColor;
	private boolean fitLegend;
	private int[] margins;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(scale, color);
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomEnabledX = x;
		zoomEnabledY = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panEnabledX = x;
		panEnabledY = y;
	}

	/** Shows or hides the grid lines of both axes. */
	public void setShowGrid(boolean show) {
		showGridX = show;
		showGridY = show;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor) {
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setXLabelsAlign(Align xLabelsAlign) {
		this.xLabelsAlign = xLabelsAlign;
	}

	public void setYLabelsAlign(Align yLabelsAlign) {
		this.yLabelsAlign = yLabelsAlign;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public void setShowGridX(boolean showGridX) {
		this.showGridX = showGridX;
	}

	public void setShowGridY(boolean showGridY) {
		this.showGridY = showGridY;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	public void setSelectableBuffer(int selectableBuffer) {
		this.selectableBuffer = selectableBuffer;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public void setFitLegend(boolean fitLegend) {
		this.fitLegend = fitLegend;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}
}
