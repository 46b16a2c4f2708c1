/*
 * Lists the user's products from a POST to products/myProduct and opens a detail screen for a
 * tapped row. onCreate registers a broadcast receiver, wires the views and starts the first load.
 * Later loads come from pull-to-refresh and from the refresh broadcast. Every load stores its
 * reply in myProduct from a background thread and signals myProducthandler, which on success calls
 * setData to rebuild myProductList and the adapter. The click handler reads myProductList, so its
 * contents must match the rows the adapter shows.
 */
package com.velnonor.group.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.adapter.MyProductAdapter;
import com.velnonor.group.config.Global;
import com.velnonor.group.entity.SerializableMap;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.MyProductUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: 我的产品
 * </p>
 * <p>
 * Description: 我的产品
 * </p>
 * 
 */
public class MyProductActivity extends BaseActivity {

	private Context context;
	private ImageView button_left;
	private TextView titletext;
	private HttpResult myProduct;
	private MyListView my_product_list;
	/**
	 * Row data shared by setData, the click handler and the refresh task. Each load replaces the
	 * list rather than changing it.
	 */
	private List<Map<String, String>> myProductList;

	private ListAdapter adapter;
	/**
	 * Held so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private RefreshProductReceiver receiver;

	/**
	 * Message 0 is sent only when myProduct is non-null; message 1 means no result came back.
	 */
	private Handler myProducthandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// 我的产品
				if (myProduct.success) {
					setData();
				} else {
					// 提示错误
					if ("505".equals(myProduct.errorCode)) {
						ToastUtil
								.showShortToast(
										context,
										"网络错误，请联系客服：4000-000-000");
					} else {
						ToastUtil.showShortToast(context,
								myProduct.errorMessage);
					}
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct);
		context = this;
		// Registered first and undone in onDestroy, so the receiver lives as long as the activity.
		registerReceiver();
		initView();
		initListener();
		initData();
		// The first load, with the network check and the progress dialog.
		getDataFormHttp();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		my_product_list = (MyListView) findViewById(R.id.my_product_list);
		my_product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				SerializableMap myMap = new SerializableMap();
				// List positions are one higher than myProductList indices, so list position 1
				// opens the first product. While a refresh has emptied the list, a tap does nothing.
				if (arg2 > myProductList.size()) {
					return;
				}
				myMap.setMap(myProductList.get(arg2 - 1));// 将map数据添加到封装的myMap中
				// MyProductDetialActivity receives the row under the key map.
				bundle.putSerializable("map", myMap);
				Intent intent = new Intent(MyProductActivity.this,
						MyProductDetialActivity.class);
				intent.putExtras(bundle);
				MyProductActivity.this.startActivity(intent);
			}

		});
		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		// Pull-to-refresh runs the same POST as getMyProduct, but through an AsyncTask and without
		// the network check or progress dialog.
		my_product_list.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The list is replaced with an empty one before the request. Item clicks
						// are ignored until setData refills it.
						myProductList = new ArrayList<Map<String, String>>();

						// The body and endpoint must match getMyProduct, since both paths feed the
						// same handler and setData.
						JSONObject jo = new JSONObject();
						try {
							jo.put("orderID", "");
							jo.put("orderStatus", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						myProduct = NetAide.postHttpData(jo.toString(),
								"products/myProduct", Global.loginToken);
						if (myProduct != null) {
							myProducthandler.sendEmptyMessage(0);
						} else {
							myProducthandler.sendEmptyMessage(1);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the main thread after doInBackground returns and ends the list's
						// refresh state whatever the result was.
						my_product_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		return null;
	}

	@Override
	public void initData() {
		titletext.setText("我的产品");

	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFormHttp() {
		getMyProduct();
	}

	/**
	 * A parse failure is only logged, which leaves productArray null, and that null is what
	 * convertJsonToProductBean receives. Each call builds a new adapter over the new list, so the
	 * rows and the click lookups stay in step.
	 */
	protected void setData() {
		JSONArray productArray = null;
		try {
			productArray = new JSONArray(myProduct.message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.print(productArray);
		myProductList = MyProductUtils.convertJsonToProductBean(productArray);

		adapter = new MyProductAdapter(context, myProductList, 0);
		my_product_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:// 返回
			finish();
			break;
		}
		super.onClick(v);
	}

	protected void getMyProduct() {
		// Without a network connection only a dialog appears, and the list keeps its current rows.
		if (Utils.isNetworkAvailable(context)) {
			// 显示ProgressDialog
			Utils.showProgressDialog(
					context,
					R.string.please_wait,
					R.string.getinfo);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("orderID", "");
						jo.put("orderStatus", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					myProduct = NetAide.postHttpData(jo.toString(),
							"products/myProduct", Global.loginToken);
					if (myProduct != null) {
						myProducthandler.sendEmptyMessage(0);
					} else {
						myProducthandler.sendEmptyMessage(1);
					}
					// Dismissed only after the result has been posted to the handler.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	private class RefreshProductReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits deliveries to this action; the check repeats it before
			// reloading.
			if (intent.getAction().equals("com.velnonor.group.REFRESH_PRODUCT")) {
				// A broadcast reload goes through getMyProduct, so it shows the progress dialog
				// and checks the network.
				getDataFormHttp();
			}
		}

	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonor.group.REFRESH_PRODUCT");
		receiver = new RefreshProductReceiver();
		registerReceiver(receiver, filter);
	}

	private void unRegisterReceiver() {
		// Skips unregistering when no receiver was created.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
