// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.interfaces.OnChartValueSelectedListener
// (the old API is not served by any registry): told when a touch selects an entry or nothing.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
