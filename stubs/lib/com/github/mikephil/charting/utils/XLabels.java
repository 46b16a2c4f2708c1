// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.XLabels (the old API is not
// served by any registry): where and how the chart draws its x labels.
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		TOP, BOTTOM
	}

	private XLabelPosition position = XLabelPosition.TOP;
	private boolean adjustXLabels;
	private boolean avoidFirstLastClipping;

	public XLabelPosition getPosition() {
		return position;
	}

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public boolean isAdjustXLabelsEnabled() {
		return adjustXLabels;
	}

	/** true: labels that would overlap are skipped, so only every n-th one is drawn. */
	public void setAdjustXLabels(boolean adjust) {
		adjustXLabels = adjust;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}

	/** true: the first and last labels are moved inwards to stay inside the chart. */
	public void setAvoidFirstLastClipping(boolean avoid) {
		avoidFirstLastClipping = avoid;
	}
}
