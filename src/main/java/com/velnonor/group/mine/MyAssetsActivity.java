/*
 * Shows the user's assets. A background request fetches one JSON income record, and back on the
 * main thread its totals fill six 3D cards while its month and income lists become a filled line
 * chart. onCreate runs initView, which finds the views, sizes the cards and sets up the chart; the
 * chart setup ends by starting the request through getMyAssets. The worker thread stores the reply
 * in myAssets and signals handler, whose message 0 leads to setData. setData writes amounts, and
 * set3DViewData then turns those into card bitmaps through getCardBitmap. onDestroy recycles the
 * card bitmaps and nulls the card fields, and setData checks switchView so that a late reply skips
 * the cards.
 */
package com.velnonor.group.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.Image3DSwitchView;
import com.velnonor.group.view.Image3DView;
import com.velnonor.group.view.MyMarkerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: 我的资产
 * </p>
 * <p>
 * Description: 我的资产
 * </p>
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class MyAssetsActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

	/**
	 * Set to this in onCreate before initView runs, because handler and the Utils dialogs started
	 * from getMyAssets use it.
	 */
	private Context context;
	private ImageView button_left;
	private TextView titletext;
	private TextView last_year_tv;
	/**
	 * Written by the request thread in getMyAssets and read on the main thread by handler, setData
	 * and initData. It is null until a request returns, and a request that yields no result stores
	 * null here.
	 */
	private HttpResult myAssets;

	private Image3DView myassets_3d_iv1, myassets_3d_iv2, myassets_3d_iv3,
			myassets_3d_iv4, myassets_3d_iv5, myassets_3d_iv6;
	private Image3DSwitchView switchView;

	/**
	 * These keep their previous values when a reply is empty or fails to parse before these keys
	 * are read.
	 */
	private String totalAmount = "0.0";
	private String totalIncome = "0.0";
	private String todayIncome = "0.0";

	/**
	 * Shared by initData, setData and set3DViewData; its slots are copied from the three String
	 * fields above after each parse.
	 */
	private String[] amounts = { "0.0", "0.0", "0.0" };

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views. Message 0 means a non-null result came back; message 1 means the
	 * request returned null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 查询我的资产
				if (myAssets.success) {
					setData();
				} else {
					// 提示错误
					ToastUtil.showShortToast(context, myAssets.errorMessage);
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			}
		}
	};

	private LineChart mChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myassets);

		context = this;

		// initView must run before initListener, which uses button_left. Through initLineChart it
		// also starts the network request.
		initView();
		initListener();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("我的资产");
		last_year_tv = (TextView) findViewById(R.id.last_year_tv);
		switchView = (Image3DSwitchView) findViewById(R.id.image_switch_view);
		init3DView();
		initLineChart();
		return null;
	}

	protected void init3DView() {
		myassets_3d_iv1 = (Image3DView) findViewById(R.id.myassets_3d_iv1);
		myassets_3d_iv2 = (Image3DView) findViewById(R.id.myassets_3d_iv2);
		myassets_3d_iv3 = (Image3DView) findViewById(R.id.myassets_3d_iv3);
		myassets_3d_iv4 = (Image3DView) findViewById(R.id.myassets_3d_iv4);
		myassets_3d_iv5 = (Image3DView) findViewById(R.id.myassets_3d_iv5);
		myassets_3d_iv6 = (Image3DView) findViewById(R.id.myassets_3d_iv6);
		// Only the sixth card gets explicit params: full width, and the height that its own
		// getSwitchHeight reports.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				myassets_3d_iv6.getSwitchHeight());
		myassets_3d_iv6.setLayoutParams(params);
	}

	/**
	 * Each figure appears on two cards, both groups in the same order: cumulative income, today's
	 * income, total assets. amounts holds [0] total assets, [1] cumulative income, [2] today's
	 * income.
	 */
	protected void set3DViewData() {
		myassets_3d_iv1
				.setImageBitmap(getCardBitmap("累计收益", amounts[1]));
		myassets_3d_iv2.setImageBitmap(getCardBitmap("本日收益", amounts[2]));
		myassets_3d_iv3
				.setImageBitmap(getCardBitmap("总资产", amounts[0]));
		myassets_3d_iv4
				.setImageBitmap(getCardBitmap("累计收益", amounts[1]));
		myassets_3d_iv5.setImageBitmap(getCardBitmap("本日收益", amounts[2]));
		myassets_3d_iv6
				.setImageBitmap(getCardBitmap("总资产", amounts[0]));

		myassets_3d_iv1.invalidate();
		myassets_3d_iv2.invalidate();
		myassets_3d_iv3.invalidate();
		myassets_3d_iv4.invalidate();
		myassets_3d_iv5.invalidate();
		myassets_3d_iv6.invalidate();
	}

	/**
	 * Renders a card off screen. The item layout is inflated with no parent and given its text. It
	 * is then measured with UNSPECIFIED specs so it takes its natural size, laid out at that size
	 * and captured through the drawing cache. measure and layout must come before
	 * buildDrawingCache, because a view that was never laid out has zero size and yields no cache
	 * bitmap. Each call inflates a new layout, so every card gets its own bitmap.
	 */
	protected Bitmap getCardBitmap(String title, String amount) {
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(
				MyAssetsActivity.this).inflate(R.layout.activity_myassets_item,
				null);
		TextView top_tv = (TextView) contentLayout.findViewById(R.id.top_tv);
		TextView center_tv = (TextView) contentLayout
				.findViewById(R.id.center_tv);
		top_tv.setText(title);
		center_tv.setText(amount);
		// The font size comes from Utils.getTextSize, given the amount text and 35.
		center_tv.setTextSize(Utils.getTextSize(amount, 35));
		contentLayout.setDrawingCacheEnabled(true);
		contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		contentLayout.setDrawingCacheQuality(1);
		return contentLayout.getDrawingCache();
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		return null;
	}

	@Override
	public void initData() {
		// Reads only the three totals and leaves the chart alone. An empty message or a JSON error
		// keeps the earlier values. If a later key is missing, the keys read before it still
		// count: a reply with totalAmount but no totalIncome updates totalAmount only.
		if (!StringUtils.isEmpty(myAssets.message)) {
			try {
				JSONObject jo = new JSONObject(myAssets.message);
				totalAmount = jo.getString("totalAmount");
				totalIncome = jo.getString("totalIncome");
				todayIncome = jo.getString("todayIncome");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		amounts[0] = totalAmount;
		amounts[1] = totalIncome;
		amounts[2] = todayIncome;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:// 返回
			// Closing the screen leads to onDestroy, which releases the card bitmaps.
			finish();
			System.gc();
			break;
		}
		// Every click, the back button included, is also passed on to BaseActivity's onClick.
		super.onClick(v);
	}

	/**
	 * Without a network connection this only shows a dialog and sends nothing, so the chart keeps
	 * its no-data text. Otherwise it shows a progress dialog and runs the GET on a new thread, one
	 * thread per call. The result is posted to handler before the dialog is dismissed.
	 */
	public void getMyAssets() {
		if (Utils.isNetworkAvailable(context)) {
			// 显示ProgressDialog
			Utils.showProgressDialog(
					context,
					R.string.please_wait,
					R.string.getinfo);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Each reply replaces myAssets, including a null one.
					myAssets = NetAide.getHttpData("incomes/income",
							Global.loginToken);
					if (myAssets != null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();

				}
			});
			thread.start();
		} else {
			Utils.showDialog2(context,
					"您的网络无连接",
					"提示");
		}
	}

	/**
	 * Only configures the chart, which has no data until setData runs. The method ends by starting
	 * the request, so that call must stay after mChart is assigned, because setData uses mChart.
	 */
	private void initLineChart() {
		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);

		mChart.setStartAtZero(true);

		mChart.setDrawVerticalGrid(false);
		mChart.setDrawYValues(false);

		mChart.setDrawBorder(true);

		// 设置表格显示的边框
		mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });

		mChart.setDescription("");

		// 设置y轴的刻度向上
		mChart.setInvertYAxisEnabled(false);

		mChart.setNoDataTextDescription("暂无数据");

		mChart.setUnit("元");
		mChart.setDrawUnitsInChart(true);
		mChart.setDoubleTapToZoomEnabled(false);

		mChart.setHighlightEnabled(true);
		mChart.setTouchEnabled(true);
		mChart.setDragScaleEnabled(false);
		mChart.setPinchZoom(true);

		// create a custom MarkerView (extend MarkerView) and specify the layout
		// to use for it
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		// The marker is offset from its point by half its measured width to the left and its full
		// measured height upward.
		mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());

		// set the marker to the chart
		mChart.setMarkerView(mv);

		mChart.setHighlightIndicatorEnabled(false);

		XLabels xl = mChart.getXLabels();

		xl.setPosition(XLabels.XLabelPosition.BOTTOM);

		xl.setAdjustXLabels(true);
		xl.setAvoidFirstLastClipping(true);
		getMyAssets();
	}

	/**
	 * Parses one reply into both the chart and the cards. monthStr and incomeStr are
	 * comma-separated lists. Only JSONException is caught here, so the steps below depend on those
	 * lists being well formed.
	 */
	private void setData() {
		try {
			if (!StringUtils.isEmpty(myAssets.message)) {
				JSONObject jo = new JSONObject(myAssets.message);

				/* 月份 */
				String[] months = jo.getString("monthStr").split(",");
				// This needs at least six month entries, the sixth at least five characters long;
				// for an entry abcdefg the text becomes abcde.
				last_year_tv.setText(months[5].substring(0, 5));
				String[] incomes = jo.getString("incomeStr").split(",");

				totalAmount = jo.getString("totalAmount");
				totalIncome = jo.getString("totalIncome");
				todayIncome = jo.getString("todayIncome");

				amounts[0] = totalAmount;
				amounts[1] = totalIncome;
				amounts[2] = todayIncome;

				ArrayList<String> xVals = new ArrayList<String>();
				for (int i = 0; i < months.length; i++) {
					String s = months[i];
					// Each x label is the last three characters of its month entry, so every entry
					// needs at least three; abcdefg gives efg.
					xVals.add(s.substring(s.length() - 3, s.length()));
				}
				// A blank x label adds one slot after the last month, where the line closes at 0.
				xVals.add("");

				ArrayList<Entry> yVals = new ArrayList<Entry>();

				for (int i = 0; i < incomes.length; i++) {
					// Income i is plotted at x index i, so incomeStr must line up one to one with
					// monthStr, and each value must parse as a float.
					yVals.add(new Entry(Float.parseFloat(incomes[i]), i));
				}

				// With six months, the labels take indices 0 to 5 and the blank label is 6, so
				// this zero entry sits at 6.
				yVals.add(new Entry(0, xVals.size() - 1));
				// create a dataset and give it a type
				LineDataSet set1 = new LineDataSet(yVals, null);

				set1.setDrawFilled(true);
				set1.setDrawCircles(true);

				set1.setHighLightColor(context.getResources().getColor(
						R.color.line_light_blue));
				set1.setCircleColor(context.getResources().getColor(
						R.color.line_light_blue));
				set1.setColor(context.getResources().getColor(
						R.color.line_light_blue));
				// 160 out of 255, so the fill under the line is partly see-through.
				set1.setFillAlpha(160);
				set1.setFillColor(context.getResources().getColor(
						R.color.line_light_blue));
				set1.setLineWidth(4.0f);
				set1.setCircleSize(8.0f);

				// create a data object with the datasets
				LineData data = new LineData(xVals, set1);

				// set data
				mChart.setData(data);

				Legend l = mChart.getLegend();
				l.setForm(Legend.LegendForm.LINE);

				// The chart is redrawn even after onDestroy, since only the cards are guarded
				// below.
				mChart.invalidate();

				// The cards are redrawn only after amounts has been updated from this response,
				// and not at all once onDestroy has let them go.
				if (switchView == null) {
					return;
				}
				set3DViewData();
				switchView.invalidate();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only redraws; the progress value is not used.
		mChart.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// onCreate is the only place these fields are assigned. Once destroyed they stay null and
		// their bitmaps are recycled.
		if (myassets_3d_iv1 != null) {
			myassets_3d_iv1.recycleBitmap();
			myassets_3d_iv1 = null;
		}
		if (myassets_3d_iv2 != null) {
			myassets_3d_iv2.recycleBitmap();
			myassets_3d_iv2 = null;
		}
		if (myassets_3d_iv3 != null) {
			myassets_3d_iv3.recycleBitmap();
			myassets_3d_iv3 = null;
		}
		if (myassets_3d_iv4 != null) {
			myassets_3d_iv4.recycleBitmap();
			myassets_3d_iv4 = null;
		}
		if (myassets_3d_iv5 != null) {
			myassets_3d_iv5.recycleBitmap();
			myassets_3d_iv5 = null;
		}
		if (myassets_3d_iv6 != null) {
			myassets_3d_iv6.recycleBitmap();
			myassets_3d_iv6 = null;
		}
		if (switchView != null) {
			switchView.clear();
			switchView = null;
		}
		
		System.gc();

	}

}
