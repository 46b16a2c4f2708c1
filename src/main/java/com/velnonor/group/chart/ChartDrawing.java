/*
 * Builds AChartEngine renderer and dataset objects for line and bar charts on Android. Each
 * instance owns a single XYMultipleSeriesRenderer and a single XYMultipleSeriesDataset, both
 * created with the object and returned by every builder method. Each getDemoRenderer* call appends
 * another XYSeriesRenderer and overwrites the chart-wide settings, and each getDataset* call
 * appends more series. AChartEngine pairs series and renderers by index, so callers must add them
 * in matching order, and usually use a fresh instance per chart. Points are placed at x = 1..n,
 * which lines up with the text labels that getDemoRendererOfLine puts at the same positions.
 */
package com.velnonor.group.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.velnonor.group.R;

import java.util.ArrayList;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 
 * @Description: 设置图表各个参数，创建数据集方法
 */
@SuppressLint("NewApi")
public class ChartDrawing {
	/**
	 * Only getDemoRendererOfLine uses this, to resolve colour resources, so a null context fails
	 * only there.
	 */
	private Context context;
	//创建chart 需要的 XYMultipleSeriesRenderer
	private XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
	//创建chart 需要的 XYMultipleSeriesDataset
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	private String xTitle;
	private String yTitle;
	private String chartTitle;
	private String[] xLabel;
	
	/**
	 * The renderer and dataset are built in the field initialisers, so this object is usable
	 * straight away and keeps adding to them across calls.
	 */
	public ChartDrawing(Context context){
		this.context = context;
	}

	public XYMultipleSeriesRenderer getMultiRenderer() {
		return multiRenderer;
	}
	public XYMultipleSeriesDataset getDataset(){
		return dataset;
	}
	
	/**
	 * 获取折线图属性设置方法
	 *  @param xTitle: X轴标题；@param yTitle: Y轴标题； @param chartTitle: 图表标题
	 *  @param xMin: X轴坐标的最小值；@param xMax: X轴坐标的最大值
	 *  @param yMin: y轴坐标的最小值；@param yMax: y轴坐标的最大值
	 *  @param xLabel: X轴文本标签，每项按"年"分割，取其后部分显示
	 */
	public XYMultipleSeriesRenderer getDemoRendererOfLine(String xTitle, String yTitle,
			String chartTitle,double xMin, double xMax, double yMin, double yMax, String[] xLabel){
		//设置图表中曲线本身的样式，包括颜色、点的大小以及线的粗细等
		
		multiRenderer.setPointSize(7f);
		// Series style for the light-blue filled-area line: hollow circle markers, the area below
		// the line shaded, and the value of each point drawn 10 units above it.
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(context.getResources().getColor(R.color.line_light_blue));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(false);
		renderer.setFillBelowLine(true);
		renderer.setFillBelowLineColor(context.getResources().getColor(R.color.trans_light_blue));
		renderer.setLineWidth(4);
		renderer.setDisplayChartValues(true);
		renderer.setChartValuesSpacing(10);
		renderer.setChartValuesTextSize(20);
		
		// The new series renderer takes the next index. Calling this method twice on one instance
		// leaves two renderers.
		multiRenderer.addSeriesRenderer(renderer);

		multiRenderer.setApplyBackgroundColor(true);
		// 设置图表标题
		multiRenderer.setChartTitle(chartTitle);
		multiRenderer.setChartTitleTextSize(30);
		
		
		// 不显示数字标签，改用下面添加的文本标签
		multiRenderer.setXLabels(0);
		// Label i goes at x = i, starting at 1, to match the x values the getDataset* methods use.
		// For example, "2015年3月" splits into ["2015", "3月"], and "3月" is drawn at x = 1. A label
		// with no "年", or ending in it (String.split drops the trailing empty part), gives a
		// one-element array, so text[1] throws ArrayIndexOutOfBoundsException. A label with two
		// "年" shows only the text between them.
		for (int i=1; i < xLabel.length+1; i++){
			String[] text = xLabel[i-1].split("年");	
			multiRenderer.addXTextLabel(i, text[1]);
		}

		// Zoom and pan are both off here, so the visible range stays exactly xMin..xMax and
		// yMin..yMax as given.
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setXTitle(xTitle);
		multiRenderer.setYTitle(yTitle);
		//设置是否显示图例
		multiRenderer.setShowLegend(false);
		//设置文字出现的位置
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT);
		//设置X轴和Y轴的最小值和最大值
		multiRenderer.setXAxisMin(xMin);
		multiRenderer.setXAxisMax(xMax);
		multiRenderer.setYAxisMin(yMin);
		multiRenderer.setYAxisMax(yMax);
	
		//设置坐标轴标题的大小   
		multiRenderer.setAxisTitleTextSize(24);
		//设置比例尺文本的大小
		multiRenderer.setLabelsTextSize(32);
		// 设置图例文本大小
		multiRenderer.setLegendTextSize(25);
		//显示背景方格
		multiRenderer.setShowGridX(true);
		multiRenderer.setShowGridY(false);
		// 分别设置X轴和Y轴上是否允许平移
		multiRenderer.setPanEnabled(false, false);
		// 点击设置
		multiRenderer.setClickEnabled(true);
		// With clicks enabled, a touch within 40 pixels of a point counts as selecting that point.
		multiRenderer.setSelectableBuffer(40);

		
		//设置坐标网格的颜色
		multiRenderer.setGridColor(Color.rgb(204, 204, 204));
		//设置Y轴标签的颜色
		multiRenderer.setYLabelsColor(0, Color.BLACK);
		//设置柱间距
		multiRenderer.setBarSpacing(0.5);
		//设置图表的背景色
		multiRenderer.setBackgroundColor(Color.rgb(247, 251, 254));
		//设置边距颜色
		multiRenderer.setMarginsColor(Color.WHITE);
		//设置文本颜色
		multiRenderer.setLabelsColor(Color.BLACK);
		//设置坐标轴颜色
		multiRenderer.setAxesColor(Color.BLACK);
		//设置图例自适应
		multiRenderer.setFitLegend(true);

		// 设置外边框距离
		// 四个数字分别表示top, left, bottom, right，如果不设置边框距离，表示距离默认为0
		multiRenderer.setMargins(new int[] { 40, 40, 75, 0 });
		// The caller gets the shared instance, not a copy, so later builder calls on this object
		// change what is already displayed.
		return multiRenderer;
	}
	
	
	/**
	 * 只有一个数据系列的图表
	 */
	public XYMultipleSeriesRenderer getDemoRendererOfLine2(String xTitle, String yTitle,
			String chartTitle,double xMin, double xMax, double yMin, double yMax){
		//设置图表中曲线本身的样式，包括颜色、点的大小以及线的粗细等
		multiRenderer.setPointSize(7f);
		// Solid red circle markers. Chart values are not switched on here, so the text size only
		// matters if a caller enables them.
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.RED);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setLineWidth(4);
		renderer.setChartValuesTextSize(30);
		multiRenderer.addSeriesRenderer(renderer);

		multiRenderer.setApplyBackgroundColor(true);
		// 设置图表标题
		multiRenderer.setChartTitle(chartTitle);
		multiRenderer.setChartTitleTextSize(30);
		// Nine numeric x labels replace the text labels used by the first builder, and the last
		// statement of the method sets the same value again.
		multiRenderer.setXLabels(9);

		// Zoom stays off, but panning is allowed along x only (set further down), so the user can
		// scroll sideways past xMin..xMax while the y range stays fixed.
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setXTitle(xTitle);
		multiRenderer.setYTitle(yTitle);
		//设置是否显示图例
		multiRenderer.setShowLegend(false);
		//设置文字出现的位置
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT);
		//设置X轴和Y轴的最小值和最大值
		multiRenderer.setXAxisMin(xMin);
		multiRenderer.setXAxisMax(xMax);
		multiRenderer.setYAxisMin(yMin);
		multiRenderer.setYAxisMax(yMax);
	
		//设置坐标轴标题的大小
		multiRenderer.setAxisTitleTextSize(24);
		//设置比例尺文本的大小
		multiRenderer.setLabelsTextSize(32);
		// 设置图例文本大小
		multiRenderer.setLegendTextSize(25);
		//显示背景方格
		multiRenderer.setShowGrid(true);
		// 分别设置X轴和Y轴上是否允许平移
		multiRenderer.setPanEnabled(true, false);	

		//设置坐标网格的颜色
		multiRenderer.setGridColor(Color.rgb(204, 204, 204));
		//设置Y轴标签的颜色
		multiRenderer.setYLabelsColor(0, Color.BLACK);
		//设置柱间距
		multiRenderer.setBarSpacing(0.5);
		//设置图表的背景色
		multiRenderer.setBackgroundColor(Color.rgb(247, 251, 254));
		//设置边距颜色
		multiRenderer.setMarginsColor(Color.WHITE);
		//设置文本颜色
		multiRenderer.setLabelsColor(Color.BLACK);
		//设置坐标轴颜色
		multiRenderer.setAxesColor(Color.BLACK);
		//设置图例自适应
		multiRenderer.setFitLegend(true);

		// 设置外边框距离
		// 四个数字分别表示top, left, bottom, right，如果不设置边框距离，表示距离默认为0
		multiRenderer.setMargins(new int[] { 40, 40, 75, 0 });
		// This last setting is the one in force when the renderer is returned.
		multiRenderer.setXLabels(9);
		return multiRenderer;
	}
	/**
	 * 只有一个数据系列的图表
	 */
	public XYMultipleSeriesRenderer getDemoRendererOfLineOne(String xTitle, String yTitle,
			String chartTitle,double xMin, double xMax, double yMin, double yMax){
		//设置图表中曲线本身的样式，包括颜色、点的大小以及线的粗细等
		multiRenderer.setPointSize(7f);
		// Same setup as getDemoRendererOfLine2 apart from this grey-blue colour and a bottom
		// margin of 40 instead of 75.
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.rgb(142, 164, 175));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setLineWidth(4);
		renderer.setChartValuesTextSize(30);
		multiRenderer.addSeriesRenderer(renderer);

		multiRenderer.setApplyBackgroundColor(true);
		// 设置图表标题
		multiRenderer.setChartTitle(chartTitle);
		multiRenderer.setChartTitleTextSize(30);
		multiRenderer.setXLabels(9);

		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setXTitle(xTitle);
		multiRenderer.setYTitle(yTitle);
		//设置是否显示图例
		multiRenderer.setShowLegend(false);
		//设置文字出现的位置
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT);
		//设置X轴和Y轴的最小值和最大值
		multiRenderer.setXAxisMin(xMin);
		multiRenderer.setXAxisMax(xMax);
		multiRenderer.setYAxisMin(yMin);
		multiRenderer.setYAxisMax(yMax);
	
		//设置坐标轴标题的大小
		multiRenderer.setAxisTitleTextSize(24);
		//设置比例尺文本的大小
		multiRenderer.setLabelsTextSize(32);
		// 设置图例文本大小
		multiRenderer.setLegendTextSize(25);
		//显示背景方格
		multiRenderer.setShowGrid(true);
		// 分别设置X轴和Y轴上是否允许平移
		multiRenderer.setPanEnabled(true, false);	

		//设置坐标网格的颜色
		multiRenderer.setGridColor(Color.rgb(204, 204, 204));
		//设置Y轴标签的颜色
		multiRenderer.setYLabelsColor(0, Color.BLACK);
		//设置柱间距
		multiRenderer.setBarSpacing(0.5);
		//设置图表的背景色
		multiRenderer.setBackgroundColor(Color.rgb(247, 251, 254));
		//设置边距颜色
		multiRenderer.setMarginsColor(Color.WHITE);
		//设置文本颜色
		multiRenderer.setLabelsColor(Color.BLACK);
		//设置坐标轴颜色
		multiRenderer.setAxesColor(Color.BLACK);
		//设置图例自适应
		multiRenderer.setFitLegend(true);

		// 设置外边框距离
		// 四个数字分别表示top, left, bottom, right，如果不设置边框距离，表示距离默认为0
		multiRenderer.setMargins(new int[] { 40, 40, 40, 0 });
		// The final value of nine x labels, matching the earlier call.
		multiRenderer.setXLabels(9);
		return multiRenderer;
	}
	
	
	/**
	 * 折线图数据集设置方法
	 * 
	 * dataset包括XYSeries类的列表, 每个SERIES表示折线图上的一条线, 这里添加电量和收益两条线.
	 * 注意: SERIES需要以添加XYSeriesRenderer的相同顺序被添加.
	 */
	public XYMultipleSeriesDataset getDatasetOfLine(ArrayList<Double> electricityCharge, ArrayList<Double> earnings) {
		// 添加电量数据
		XYSeries series1 = new XYSeries("电量");
		// The loop runs i = 1..size and reads index i-1, so the nth value sits at x = n. An empty
		// list still adds a series, with no points in it.
		for (int i = 1; i <= electricityCharge.size(); i++) {
			series1.add(i, electricityCharge.get(i-1));
		}
		// The electricity series takes the next index in the dataset and is drawn with the
		// renderer at that index.
		dataset.addSeries(series1);

		// 添加收益数据
		XYSeries series2 = new XYSeries("收益");
		// The series was just created, so this clear leaves it as it was.
		series2.clear();
		for (int i = 1; i <= earnings.size(); i++) {
			series2.add(i, earnings.get(i-1));
		}
		// The earnings series comes after electricity, so it pairs with the next renderer in the
		// list.
		dataset.addSeries(series2);
		return dataset;
	}
	
	
	/**
	 * 只有一条折线
	 */
	public XYMultipleSeriesDataset getDatasetOfLineOne(ArrayList<Double> earnings) {
		// 添加收益数据
		XYSeries series1 = new XYSeries("收益");
		// Same x = 1..n layout as the two-line dataset, for a single earnings series.
		for (int i = 1; i <= earnings.size(); i++) {
			series1.add(i, earnings.get(i-1));
		}
		dataset.addSeries(series1);
		return dataset;
	}
	
	
	/**
	 * 柱状图数据集设置方法
	 */
	public XYMultipleSeriesDataset getDatasetOfBar(ArrayList<Double> earnings) {
		//数据集可以传入多个数据系列XYSeries
		//这里只传入了一个系列

		for (int i = 0; i < 1; i++) {
			//每个XYseries代表一个系列
		    XYSeries series = new XYSeries("收益");
		    //每次循环添加一个点
		    for(int j = 1; j <= earnings.size(); j++) {
		    	// Bars are at x = 1..n, so xMin and xMax passed to getDemoRendererOfBar should
		    	// cover that range, for example 0.5 and n + 0.5.
		    	series.add(j, earnings.get(j-1));
		    }
		    //将该系列放入数据集中
		    dataset.addSeries(series);
		}
		// The outer loop runs once, so each call adds exactly one series.
		return dataset;
	}
	
	
	/**
	 * 柱状图属性设置方法
	 */
	public XYMultipleSeriesRenderer getDemoRendererOfBar(String xTitle, String yTitle,
			String chartTitle,double xMin, double xMax, double yMin, double yMax){ 
		//设置图表中曲线本身的样式，包括颜色、点的大小以及线的粗细等
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		// Bar colour only. Point style is not set, and setFillPoints affects only markers, so it
		// does not change the bars.
		renderer.setColor(Color.rgb(74, 188, 238));
		renderer.setFillPoints(true);
		renderer.setLineWidth(4);
		renderer.setChartValuesTextSize(30);
		multiRenderer.addSeriesRenderer(renderer);

		multiRenderer.setApplyBackgroundColor(true);
		// Fit-legend is set even though the legend is hidden below.
		multiRenderer.setFitLegend(true);

		//设置图表标题
		multiRenderer.setChartTitle(chartTitle);
		multiRenderer.setChartTitleTextSize(30);
		//设置是否可以移动
		multiRenderer.setPanEnabled(true, false);	
		//设置是否显示图例
		multiRenderer.setShowLegend(false);
		
		//设置X轴和Y轴的最小值和最大值
		multiRenderer.setXAxisMin(xMin);
		// These bounds fix the starting view. Panning along x is allowed, so the user can move
		// past them horizontally.
		multiRenderer.setXAxisMax(xMax);
		multiRenderer.setYAxisMin(yMin);
		multiRenderer.setYAxisMax(yMax);
		multiRenderer.setXTitle(xTitle);
		multiRenderer.setYTitle(yTitle);
		
		//设置坐标轴标题的大小
		multiRenderer.setAxisTitleTextSize(24);
		//设置比例尺文本的大小
		multiRenderer.setLabelsTextSize(32);
		// 设置图例文本大小
		multiRenderer.setLegendTextSize(25);
		//显示背景方格
		multiRenderer.setShowGrid(true);
		//设置坐标网格的颜色
		multiRenderer.setGridColor(Color.rgb(204, 204, 204));

		//设置Y轴标签的颜色
		multiRenderer.setYLabelsColor(0, Color.BLACK);
		// Zoom is off on both axes, and pan, set above, is on for x only.
		multiRenderer.setZoomEnabled(false, false);
		//设置柱间距
		multiRenderer.setBarSpacing(0.5);
		//设置图表的背景色
		multiRenderer.setBackgroundColor(Color.rgb(247, 251, 254));
		// The axes still end up black, because a later setAxesColor call replaces this red.
		multiRenderer.setAxesColor(Color.RED);
		//设置边距颜色
		multiRenderer.setMarginsColor(Color.WHITE);
		//设置文本颜色
		multiRenderer.setLabelsColor(Color.BLACK);
		//设置坐标轴颜色
		multiRenderer.setAxesColor(Color.BLACK);

		// Only the y-label alignment is set here, so the x labels keep the library's default
		// alignment.
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT); 
		// 设置外边框距离
		multiRenderer.setMargins(new int[] { 40, 40, 45, 0 });
		// The chart shows nine numeric x labels. Unlike the first line chart, there are no text
		// labels.
		multiRenderer.setXLabels(9);
		return multiRenderer;
	} 

}
