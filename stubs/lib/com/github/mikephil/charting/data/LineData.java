// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.LineData (the old API is not
// served by any registry): the x labels of a line chart and its data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {

	private final ArrayList<String> xVals;
	private final ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

	public LineData(ArrayList<String> xVals, LineDataSet dataSet) {
		this.xVals = xVals;
		dataSets.add(dataSet);
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public ArrayList<LineDataSet> getDataSets() {
		return dataSets;
	}
}
