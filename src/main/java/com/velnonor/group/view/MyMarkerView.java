/*
 * A chart marker that shows the selected entry's value with two decimals and a 元 suffix. The
 * layout passed in must contain tvContent.
 */
package com.velnonor.group.view;

import java.text.DecimalFormat;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.velnonor.group.R;

/**
 * 收益曲线上点中某月时显示的气泡：该月的收益(元)
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;
	private DecimalFormat format = new DecimalFormat("0.00");

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		// The data set index is not used. Example: an entry value of 1234.5 is shown as 1234.50元.
		tvContent.setText(format.format(e.getVal()) + "元");
	}
}
