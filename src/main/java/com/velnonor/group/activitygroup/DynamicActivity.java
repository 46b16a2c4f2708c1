/*
 * Shows two pull-to-refresh message lists in a ViewPager, company messages on page 0 and activity
 * messages on page 1, both loaded from the "messages/companyMessage" endpoint with a type of 1 or
 * 3. Each fetch, whether from start-up, a tab tap, a pull-down or the retry button, posts on a
 * worker thread, stores the HttpResult in a per-list field and sends dynamicHandler a code: 0 for
 * activity, 2 for company, 1 for no result. The handler runs on the main thread and either parses
 * the JSON into the bean lists the two adapters display, or swaps in a network-error layout whose
 * retry button rebuilds the screen. The header buttons open system messages, or log out when
 * logged in and then switch the parent MainActivityGroup to screen 3.
 */
package com.velnonor.group.activitygroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.adapter.DynamicDetailsAdapter;
import com.velnonor.group.adapter.ProductPaperAdapter;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.dynamic.DynamicDetailsActivity;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyListView;
import com.torrorio.service.responseBean.CompanyMessageResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class DynamicActivity extends BaseActivity {

	private ImageView button_left;
	private TextView tv_right;
	private TextView titletext;
	private Context context;
	private List<View> listViews;
	private MyListView dynamic_activity_scrollListView, dynamic_company_scrollListView;
	private DynamicDetailsAdapter dynamicActivitysAdapter, dynamicCompanyAdapter;
	private HttpResult dynamicActivityHttpResult,dynamicCompanyHttpResult;
	// Backing lists shared by the adapters and the item-click listener; the handler appends parsed
	// beans to them on the main thread.
	private List<CompanyMessageResponseBean> activityMessageList = new ArrayList<CompanyMessageResponseBean>();
	private List<CompanyMessageResponseBean> companyMessageList = new ArrayList<CompanyMessageResponseBean>();
	private int bmpW;
	private int offset = 0;
	private int currIndex = 0;
	private TextView dynamic_activity_view_tv,dynamic_company_view_tv;
	private View dynamic_activity_view, dynamic_company_view;
	private ViewPager dynamic_v_pager;
	// A new receiver is created in each onResume and unregistered in onPause.
	private SysMsgReceiver sysMsgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Views must exist before listeners attach and before initData sets the header icon and
		// label. The first load asks for type "1", the company list shown on page 0.
		initView();
		initListener();
		initData();
		getDynamic("1");
	}
	
	@Override
	public Object initView() {
		setContentView(R.layout.activity_dynamic_parent);
		button_left = (ImageView) findViewById(R.id.button_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("动态");
		dynamic_activity_view_tv = (TextView)findViewById(R.id.dynamic_activity_view);
		dynamic_company_view_tv =  (TextView)findViewById(R.id.dynamic_company_view);
		dynamic_v_pager = (ViewPager) findViewById(R.id.dynamic_v_pager);

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Both pages are inflated from the same layout, so each list is looked up under the same
		// id inside its own inflated view.
		dynamic_activity_view = mInflater.inflate(R.layout.activity_dynamic_activity, null);
		dynamic_company_view = mInflater.inflate(R.layout.activity_dynamic_activity,null);
		dynamic_activity_scrollListView = (MyListView) dynamic_activity_view.findViewById(R.id.dynamic_scroll_list_activity);
		dynamic_company_scrollListView=(MyListView)dynamic_company_view.findViewById(R.id.dynamic_scroll_list_activity);

		// This order fixes the page index: company is page 0 and activity is page 1, the indices
		// MyOnClickListener passes to setCurrentItem.
		listViews.add(dynamic_company_scrollListView);
		listViews.add(dynamic_activity_scrollListView);

		dynamic_v_pager.setAdapter(new ProductPaperAdapter(listViews));
		dynamic_v_pager.setCurrentItem(0);

		dynamicActivitysAdapter = new DynamicDetailsAdapter(context,activityMessageList);
		dynamic_activity_scrollListView.setAdapter(dynamicActivitysAdapter);
		dynamicCompanyAdapter = new DynamicDetailsAdapter(context,companyMessageList);
		dynamic_company_scrollListView.setAdapter(dynamicCompanyAdapter);
		
		return null;
	}

	@Override
	public Object initListener() {
		// Both header views route to this activity's onClick.
		button_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		dynamic_company_view_tv.setOnClickListener(new MyOnClickListener(0));
		dynamic_activity_view_tv.setOnClickListener(new MyOnClickListener(1));

		// One listener class serves both lists and tells them apart by the parent view.
		dynamic_activity_scrollListView.setOnItemClickListener(new scrollListOnItemClickListener());
		dynamic_company_scrollListView.setOnItemClickListener(new scrollListOnItemClickListener());

		// Repeats the type 3 fetch of getDynamic, but puts the type as a number rather than a
		// string, with no network check and no progress dialog. A null result sends code 1 and
		// replaces the screen with the error layout.
		dynamic_activity_scrollListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type",3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dynamicActivityHttpResult = NetAide.postHttpData(jo.toString(),"messages/companyMessage");
						if (dynamicActivityHttpResult != null) {
							dynamicHandler.sendEmptyMessage(0);
						} else
							dynamicHandler.sendEmptyMessage(1);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the main thread after the request, ending the refresh state
						// whatever the result.
						dynamic_activity_scrollListView.onRefreshComplete();
					}

				}.execute(null, null, null);
			}
		});
		// Same refresh for the company list, with type 1 and handler code 2.
		dynamic_company_scrollListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("type",1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dynamicCompanyHttpResult = NetAide.postHttpData(jo.toString(),"messages/companyMessage");
						if (dynamicCompanyHttpResult != null) {
							dynamicHandler.sendEmptyMessage(2);
						} else
							dynamicHandler.sendEmptyMessage(1);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						dynamic_company_scrollListView.onRefreshComplete();
					}

				}.execute(null, null, null);
			}
		});
		return null;
	}

	@Override
	public void initData() {
		if(Global.hasNewSysMsg){
			button_left.setImageResource(R.drawable.msg_notify_new);
		}else{
			button_left.setImageResource(R.drawable.selector_msg_notify);
		}
		// Shows the log-out label when logged in and the log-in label otherwise. onResume reruns
		// this, so the label follows changes made on other screens.
		if (Global.loginStatus) {
			tv_right.setText("注销");
		} else {
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("登录");
		}
	}
	
	@Override
	public void onPause() {
		// Pairs with the receiver created in onResume.
		if(sysMsgReceiver != null){
			sysMsgReceiver.unregister();
		}
		super.onPause();
	}

	// Index 0 is the company tab and 1 the activity tab. Each tap swaps the two tab backgrounds,
	// re-attaches that list's adapter and fetches the list again, so repeated taps refetch. Any
	// other index only moves the pager.
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {
				dynamic_activity_view_tv.setBackgroundResource(R.drawable.dynamic_activity);
				dynamic_company_view_tv.setBackgroundResource(R.drawable.dynamic_company_selector);
				dynamic_company_scrollListView.setAdapter(dynamicCompanyAdapter);
				getDynamic("1");
			} else if (index == 1) {
				dynamic_activity_view_tv.setBackgroundResource(R.drawable.dynamic_activity_selector);
				dynamic_company_view_tv.setBackgroundResource(R.drawable.dynamic_company);
				dynamic_activity_scrollListView.setAdapter(dynamicActivitysAdapter);
				getDynamic("3");
			}
			dynamic_v_pager.setCurrentItem(index);
			currIndex = index;
		}
	}

	public class scrollListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			CompanyMessageResponseBean companyMessageResponseBean;

			// The tapped list picks the backing list (currIndex follows taps on the tabs, not swipes).
			if (parent == dynamic_company_scrollListView) {
				// The code assumes row 0 of the list view holds no bean: tapping position 3 opens
				// the bean at index 2, while position 0 would ask for index -1 and throw.
				companyMessageResponseBean = companyMessageList.get(position - 1);
			}else{
				companyMessageResponseBean = activityMessageList.get(position - 1);
			}
			
			Bundle bu = new Bundle();
			// The bean is passed as a Serializable extra under "dynamic_contents".
			bu.putSerializable("dynamic_contents", companyMessageResponseBean);
			Utils.startActivity(context, DynamicDetailsActivity.class, bu);
		}
	}
	// Appends one bean per array element. A missing field or a wrong type throws and is caught
	// here, so the elements before it stay in the list, the rest are skipped and the user is told.
	protected void parseJsonToBean(String jsonArray, List list) {
		try {
			JSONArray dynamicJa = new JSONArray(jsonArray);
			if (dynamicJa != null) {
				// Example: for three objects where the second lacks "praiseCount", the first bean
				// is added, the second throws before its add, and the third is never read.
				for (int i = 0; i < dynamicJa.length(); i++) {
					JSONObject dynamicJo = dynamicJa.getJSONObject(i);
					CompanyMessageResponseBean companyMessageResponseBean = new CompanyMessageResponseBean();
					companyMessageResponseBean.setContents(dynamicJo.getString("contents"));
					companyMessageResponseBean.setCreateDate(dynamicJo.getString("createDate"));
					companyMessageResponseBean.setImgURL(dynamicJo.getString("imgURL"));
					companyMessageResponseBean.setTitle(dynamicJo.getString("title"));
					companyMessageResponseBean.setCompanyID(dynamicJo.getInt("companyID"));
					companyMessageResponseBean.setPraiseCount(dynamicJo.getInt("praiseCount"));
					list.add(companyMessageResponseBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
		}
	}
	

	// Created with the activity on the main thread, so handleMessage runs there and may touch
	// views. The worker threads only store a result field and send a code.
	private Handler dynamicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On success the adapter is cleared, parsed beans are appended to
				// activityMessageList, and that list is handed back to the adapter. On failure,
				// error code "505" shows the generic network message and any other code shows the
				// server's errorMessage.
				if (dynamicActivityHttpResult.success) {
					dynamicActivitysAdapter.clearList();
					parseJsonToBean(
							dynamicActivityHttpResult.message,activityMessageList);
					dynamicActivitysAdapter.setList(activityMessageList);
					dynamicActivitysAdapter.notifyDataSetChanged();
				} else {
					if ("505".equals(dynamicActivityHttpResult.errorCode))
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
					else
						ToastUtil.showShortToast(context,dynamicActivityHttpResult.errorMessage);
				}
				break;
			case 1:
				// Code 1 means postHttpData returned null. The whole content view is replaced, so
				// the old view fields no longer match the screen until the retry button rebuilds
				// them.
				setContentView(R.layout.activity_net_error);
				setNetErrorRefresh();
				break;
			case 2:
				// Same handling as code 0, for the company list and its adapter.
				if (dynamicCompanyHttpResult.success) {
					dynamicCompanyAdapter.clearList();
					parseJsonToBean(
							dynamicCompanyHttpResult.message,companyMessageList);
					dynamicCompanyAdapter.setList(companyMessageList);
					dynamicCompanyAdapter.notifyDataSetChanged();
				} else {
					if ("505".equals(dynamicCompanyHttpResult.errorCode))
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
					else
						ToastUtil.showShortToast(context,dynamicCompanyHttpResult.errorMessage);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		// Refreshes the header icon and label after returning from other screens.
		initData();
		sysMsgReceiver = new SysMsgReceiver(context,button_left);
		super.onResume();
	}

	// 网络错误时重新连接的处理事件
	protected void setNetErrorRefresh() {
		// These views are looked up again because the error layout replaced the content view. The
		// retry button routes to the net_error_bt case of onClick.
		Button bt = (Button) findViewById(R.id.net_error_bt);
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("首页");
		button_left.setVisibility(View.GONE);
		bt.setOnClickListener(this);
	}
	
	// Any type other than "3" fetches company messages. The result goes to dynamicHandler, never
	// straight to the views.
	protected void getDynamic(final String type) {
		if (Utils.isNetworkAvailable(context)){
			// The progress dialog shows only while at least one list is empty. The first loads
			// show it, but tab taps after both lists are filled do not.
			if(activityMessageList.size() <= 0 || companyMessageList.size() <= 0)
				Utils.showProgressDialog(context, R.string.please_wait,R.string.getinfo);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("type", type);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only "3" selects activity messages, and the result field and handler code
					// follow that choice.
					if(type.equals("3")){
						dynamicActivityHttpResult = NetAide.postHttpData(jo.toString(),"messages/companyMessage");
						if (dynamicActivityHttpResult != null) {
							dynamicHandler.sendEmptyMessage(0);
						} else
							dynamicHandler.sendEmptyMessage(1);
					} else { // 默认为公司动态
						dynamicCompanyHttpResult = NetAide.postHttpData(jo.toString(),"messages/companyMessage");
						if (dynamicCompanyHttpResult != null) {
							dynamicHandler.sendEmptyMessage(2);
						} else
							dynamicHandler.sendEmptyMessage(1);
					}
					// The dialog is dismissed after the handler code is sent, for success and
					// failure alike.
					Utils.dismissDialog();
				}
			});
			thread.start();
		} else{
			// When offline, only a dialog is shown and no request is made, so the lists keep their
			// current rows.
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error_bt:
			// Retry rebuilds the views and listeners from scratch and loads the company list
			// again.
			setContentView(R.layout.activity_dynamic_parent);
			initView();
			initListener();
			initData();
			getDynamic("1");
			break;
		case R.id.button_left:
			Utils.startActivity(context, SystemMsgActivity.class);
			break;
		case R.id.tv_right:
			// Logging out clears the flag, wipes the "user_info" preferences and calls
			// storeFirstStart(false). Taps both logged in and logged out then switch the parent to
			// screen 3, so the parent must be a MainActivityGroup or the cast throws.
			if (Global.loginStatus) {
				Global.loginStatus = false;
				SharedPreferences sp = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
				sp.edit().clear().commit();
				BasicSetting.getInstance(context).storeFirstStart(false);
			}
			((MainActivityGroup) getParent()).ChangeActivity(3);
			break;
		default:
			break;
		}
		// The base class also receives every click, after this switch.
		super.onClick(v);
	}
}
