// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.Legend (the old API is not
// served by any registry): how the chart's legend marks each data set.
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendForm {
		SQUARE, LINE
	}

	private LegendForm form = LegendForm.SQUARE;

	public LegendForm getForm() {
		return form;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}
}
