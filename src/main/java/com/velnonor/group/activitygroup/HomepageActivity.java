/*
 * Builds the home tab screen. It sizes three layout bands from the screen height, then fetches a
 * recommended product and a list of carousel pictures on two worker threads. Each result goes to
 * its own Handler, which updates the views on the main thread. The fields homePageProduct,
 * homePageImg and signinResult are written by a worker before it sends its message and are read by
 * the handler afterwards. The header shows a sign-in button or a login link depending on
 * Global.loginStatus, and whether the user has signed in today is kept in preferences as a
 * yyyy-MM-dd string under SIGN_IN_DATE. If getPicUrl finds no network, or the product request
 * returns null, the content is swapped for an error layout whose retry button rebuilds the screen
 * in onCreate's order.
 */
package com.velnonor.group.activitygroup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.VersionCheck;
import com.velnonor.group.config.Global;
import com.velnonor.group.homepage.ProductDetailsActivity;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.utils.ConvertUtil;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyViewPager;
import com.torrorio.service.responseBean.CarouselPicturesResponseBean;
import com.torrorio.service.responseBean.DetailProductResponseBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("SimpleDateFormat")
public class HomepageActivity extends BaseActivity {
	/**
	 * Passed as product_flag in the bundle when the profit oval opens ProductDetailsActivity.
	 */
	public static final String DETAIL_FLAG = "DETAIL_FLAG";

	private ImageView button_left;
	private TextView titletext, tv_right;
	private TextView signin_dialog;

	private Context context;

	private ViewPager advPager;
	private MyViewPager myViewPager;
	private ViewGroup group;// 图片下面点

	private ImageView home_view_pager_df_iv;

	private TextView profitNum;
	private ImageView rpOval;
	private TextView home_page_recommend_title;
	private TextView home_page_recommend_name;
	private TextView home_page_recommend_company;
	private TextView custodianBank;
	// 轮播图片类结果解析
	private List<CarouselPicturesResponseBean> carouselPicturesList = new ArrayList<CarouselPicturesResponseBean>();

	private HttpResult homePageProduct;// 首页产品http请求返回数据
	private HttpResult homePageImg;// 首页轮播http请求返回数据

	private RelativeLayout layoutTop, layoutCenter, layoutBottom;// 设置页面分布的layout

	private HttpResult signinResult;
	private SysMsgReceiver sysMsgReceiver;
	/**
	 * Day-level pattern shared by signinLog and the sign-in handler, so two moments on the same
	 * calendar day format to equal strings and compare with equals.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private Dialog signinDialog;
	private Button signin_dialog_close;

	private DetailProductResponseBean homePageProductDetails;// 首页产品的相关数据

	/**
	 * VersionCheck starts first. initView must come before initListener and initData because both
	 * dereference views it binds, and getDataFormHttp needs the myViewPager that initViewPager
	 * creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		context = this;
		new VersionCheck(context).start();
		initView();
		initListener();
		initData();
		getDataFormHttp();
	}

	/**
	 * The error layout has its own title bar, so button_left and titletext are looked up again to
	 * point at its views. A retry click is handled in onClick under net_error_bt.
	 */
	protected void setNetErrorRefresh() {
		Button retry = (Button) findViewById(R.id.net_error_bt);
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);

		titletext.setText("首页");
		button_left.setVisibility(View.GONE);

		retry.setOnClickListener(this);
	}

	/**
	 * Binds every view field from the current content view, so it has to run again after each
	 * setContentView, as the retry path does. The null return carries nothing.
	 */
	public Object initView() {

		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("首页");
		tv_right = (TextView) findViewById(R.id.tv_right);
		signin_dialog = (TextView) findViewById(R.id.signin_dialog);
		home_view_pager_df_iv = (ImageView) findViewById(R.id.home_view_pager_df_iv);

		profitNum = (TextView) findViewById(R.id.home_page_profit_persent);
		home_page_recommend_title = (TextView) findViewById(R.id.home_page_recommend_title);
		home_page_recommend_title.setText("推荐产品");
		// 首页动态产品的相关数据
		home_page_recommend_name = (TextView) findViewById(R.id.home_page_recommend_name);
		home_page_recommend_company = (TextView) findViewById(R.id.home_page_recommend_company);
		custodianBank = (TextView) findViewById(R.id.homepage_bottom_msg);
		rpOval = (ImageView) findViewById(R.id.home_page_profit_oval);
		initLayout();
		initViewPager();
		return null;
	}

	// 按屏幕高度设置各区域的高度
	private void initLayout() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		// Worked numbers for a 1920-pixel-tall screen: the top band gets 384, the center 274
		// (integer division drops the remainder) and the bottom 640 pixels.
		LinearLayout.LayoutParams paramTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height / 5);
		layoutTop = (RelativeLayout) findViewById(R.id.homepage_layout_top);
		layoutTop.setLayoutParams(paramTop);
		LinearLayout.LayoutParams paramCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height / 7);
		layoutCenter = (RelativeLayout) findViewById(R.id.homepage_layout_center);
		layoutCenter.setLayoutParams(paramCenter);
		LinearLayout.LayoutParams paramBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height / 3);
		layoutBottom = (RelativeLayout) findViewById(R.id.homepage_layout_bottom);
		layoutBottom.setLayoutParams(paramBottom);
	}

	/**
	 * MyViewPager gets the pager and the dot container. setPicData later adds images to it, and
	 * the picture handler calls show.
	 */
	private void initViewPager() {
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);

		myViewPager = new MyViewPager(context, advPager, group);
	}

	/**
	 * Returns this. Only the three header views are wired here; signin_dialog gets its listener in
	 * initData and the retry button gets its listener in setNetErrorRefresh.
	 */
	public Object initListener() {
		tv_right.setOnClickListener(this);
		button_left.setOnClickListener(this);
		rpOval.setOnClickListener(this);
		return this;
	}

	/**
	 * Runs on create and on every resume, so the header follows login changes and sign-ins. A
	 * logged-in user sees signin_dialog, which is clickable only if signinLog finds no record for
	 * today. A logged-out user sees the 登录 link instead.
	 */
	public void initData() {
		if (Global.hasNewSysMsg) {
			button_left.setImageResource(R.drawable.msg_notify_new);
		} else {
			button_left.setImageResource(R.drawable.selector_msg_notify);
		}
		if (Global.loginStatus) {
			boolean siginFlag = signinLog();
			if (!siginFlag) {
				signin_dialog.setText("签到");
				signin_dialog.setOnClickListener(this);
			} else {
				signin_dialog.setText("已签到");
			}
			tv_right.setVisibility(View.GONE);
			signin_dialog.setVisibility(View.VISIBLE);
		} else {
			signin_dialog.setVisibility(View.GONE);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("登录");
		}
	}

	@Override
	public void onResume() {
		initData();
		// A new receiver is built on each resume with the message button, and the unregister in
		// onPause removes it, so each resume/pause pair adds and removes one receiver.
		sysMsgReceiver = new SysMsgReceiver(context, button_left);

		super.onResume();
	}

	@Override
	public void onPause() {

		if (sysMsgReceiver != null) {
			sysMsgReceiver.unregister();
		}
		super.onPause();
	}

	/**
	 * 从网络获取首页推荐产品和轮播图片
	 */
	private void getDataFormHttp() {
		// The two requests run on separate threads, so their handlers can fire in either order.
		getProduct();
		getPicUrl();
	}

	@SuppressLint("NewApi")
	protected void setPicData() {

		// A retry loads the pictures again into a new pager, so the old list goes first.
		carouselPicturesList.clear();
		try {
			// message is expected to be a JSON array of objects, each with imgIndex and imgURL. A
			// parse error stops the loop at the failing element, and the pictures parsed before it
			// are kept and still shown.
			JSONArray ja = new JSONArray(homePageImg.message);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				CarouselPicturesResponseBean carouselPicturesResponseBean = new CarouselPicturesResponseBean();
				carouselPicturesResponseBean.setImgIndex(jo
						.getString("imgIndex"));
				carouselPicturesResponseBean
						.setImgURL(jo.getString("imgURL"));
				carouselPicturesList.add(carouselPicturesResponseBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs on the getPicUrl worker thread, so each getHttpBitmap download happens there, one
		// picture after another. Pager order is the array order; imgIndex is stored but not used
		// for ordering.
		for (CarouselPicturesResponseBean carouselPictures : carouselPicturesList) {
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			ImageView image = new ImageView(context);
			Bitmap bitmap = MyViewPager.getHttpBitmap(context, carouselPictures.getImgURL());
			image.setImageBitmap(bitmap);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(imageParams);
			myViewPager.addImageView(image);
		}
	}

	/**
	 * 设置首页推荐产品数据
	 */
	protected void setData() {
		JSONObject jo= null;
		try {
			// If message is not a JSON object, the stack trace is printed and jo reaches
			// ConvertUtil as null.
			jo = new JSONObject(homePageProduct.message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		homePageProductDetails = ConvertUtil
				.convertJsonToProductBean(jo );
		home_page_recommend_name.setText(homePageProductDetails
				.getProductNameAb());
		home_page_recommend_company
				.setText("期限灵活、流动性高、收益稳健");
		// When the description is empty, the view keeps the visibility set in the layout.
		if (!StringUtils.isEmpty(homePageProductDetails.getDescription())) {
			custodianBank.setVisibility(View.VISIBLE);
			custodianBank.setText(homePageProductDetails.getDescription());
		}
		
		// annualRevenue is parsed as a number only to pick a text size in sp. For example, 12.5 is
		// at least 10 and gets 60, while 8.2 gets 75. The original string is what gets displayed.
		double anulRev = Double.parseDouble(homePageProductDetails
				.getAnnualRevenue());
		if (anulRev >= 10) {
			profitNum.setTextSize(60f);
		} else {
			profitNum.setTextSize(75f);
		}
		profitNum.setText("" + homePageProductDetails.getAnnualRevenue());// 为年化收益率
	}

	/**
	 * Without a network, only a dialog is shown and nothing is fetched. Otherwise {"recommend":1}
	 * is posted to products/detailProduct. Message 0 means a response object came back, which may
	 * still report failure; message 1 means none came back. The worker dismisses the progress
	 * dialog after it queues the message.
	 */
	protected void getProduct() {
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.getinfo);
			Thread loadThread = new Thread(new Runnable() {
				public void run() {
					// 建立请求方式，地址，传递信息
					
					JSONObject json = new JSONObject();
					try {
						json.put("recommend", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					homePageProduct = NetAide.postHttpData(json.toString(), "products/detailProduct");
					if( homePageProduct != null){ 
						// 查看返回
						homePageProductHandler.sendEmptyMessage(0);
					}else{
						homePageProductHandler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();
				}
			});
			loadThread.start();
		} else {
			Utils.showDialog2(context, "您的网络无连接",
					"提示");
		}
	}

	/**
	 * Unlike getProduct, no progress dialog is shown, and a missing network swaps the whole screen
	 * to the error layout. The pictures are parsed and added to the pager on the worker before
	 * message 0 is sent, so the handler only has to reveal them.
	 */
	protected void getPicUrl() {
		if (Utils.isNetworkAvailable(context)) {
			Thread loadThread = new Thread(new Runnable() {
				public void run() {
					// 建立请求方式，地址，传递信息
					homePageImg = NetAide.getHttpData("messages/carouselPictures");
					if( homePageImg != null){
						//图片加载
						setPicData();
						// 查看返回
						homePageImgHandler.sendEmptyMessage(0);
					}else{
						homePageImgHandler.sendEmptyMessage(1);
					}
				}
			});
			loadThread.start();
		} else {
			setContentView(R.layout.activity_net_error);
			setNetErrorRefresh();
		}
	}

	/**
	 * Runs on the main thread. Error code 505 gets a fixed text; any other failure shows the
	 * server's errorMessage. A null response (message 1) replaces the screen with the error
	 * layout.
	 */
	private Handler homePageProductHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (homePageProduct.success) {
					setData();
				} else {
					if ("505".equals(homePageProduct.errorCode)) {
						ToastUtil.showShortToast(context,
								"网络错误，请联系客服：4000-000-000");
					} else {
						ToastUtil.showShortToast(context,
								homePageProduct.errorMessage);
					}
				}
				break;

			case 1:
				setContentView(R.layout.activity_net_error);
				setNetErrorRefresh();
				break;
			}
		}
	};

	/**
	 * Only message 0 is handled. A null picture response (message 1) does nothing here, so the
	 * default image home_view_pager_df_iv stays visible.
	 */
	private Handler homePageImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (homePageImg.success) {
					home_view_pager_df_iv.setVisibility(View.GONE);
					myViewPager.show();
				} else {
					ToastUtil.showShortToast(context,
							homePageImg.errorMessage);
				}
				break;

			}
		}
	};
	
	/**
	 * On success, today's date is saved under SIGN_IN_DATE, which signinLog compares against. Both
	 * branches write the same value. Message 1, a null result, says the network is down.
	 */
	private Handler signinResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (signinResult.success) {
					String siginTime = PreferencesUtils.getString(context,
							"SIGN_IN_DATE");
					if (siginTime == null || siginTime.equals("")) {
						PreferencesUtils.putString(context, "SIGN_IN_DATE",
								format.format(new Date()));
					} else {
						PreferencesUtils.putString(context, "SIGN_IN_DATE",
								format.format(new Date()));
					}
					// A new dialog is inflated on each successful sign-in. Back or its close
					// button dismisses it, but a touch outside does not.
					View dialogView = LayoutInflater.from(context).inflate(
							R.layout.dialog, null);
					signinDialog = new Dialog(HomepageActivity.this,
							R.style.signinDialog);
					signinDialog.setContentView(dialogView);
					signinDialog.setCanceledOnTouchOutside(false);
					signinDialog.setCancelable(true);
					signinDialog.show();
					signin_dialog_close = (Button) dialogView
							.findViewById(R.id.signin_dialog_close);
					signin_dialog_close
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									signinDialog.dismiss();
								}
							});
					// Relabels the header and drops its listener, so another tap cannot sign in
					// again. On later resumes the same day, initData keeps it unclickable through
					// signinLog.
					signin_dialog.setText("已签到");
					signin_dialog.setOnClickListener(null);
				} else {
					ToastUtil.showLongToast(context, signinResult.errorMessage);
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			}
		}
	};

	/**
	 * super.onClick runs after the local switch for every click, so BaseActivity also receives
	 * these ids.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 需要ID的跳转详情页
		case R.id.home_page_profit_oval:
			Bundle bundle = new Bundle();
			// homePageProductDetails stays null until setData has run, so a tap before the product
			// loads puts null in the bundle.
			bundle.putSerializable("product_bean", homePageProductDetails);
			bundle.putString("product_flag", DETAIL_FLAG);
			Utils.startActivity(context, ProductDetailsActivity.class, bundle);
			break;
		case R.id.net_error_bt:

			// Retry repeats onCreate's sequence without the version check and rebinds every view
			// field to the fresh layout.
			setContentView(R.layout.activity_home_page);
			initView();
			initListener();
			initData();
			getDataFormHttp();
			break;
		// 跳转页面
		case R.id.button_left:
			Utils.startActivity(context, SystemMsgActivity.class);
			break;
		case R.id.tv_right:
			((MainActivityGroup) this.getParent()).ChangeActivity(3);
			break;
		case R.id.signin_dialog:
			if (Global.loginStatus) {
				signin();
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * Returns true only when the stored SIGN_IN_DATE equals today's yyyy-MM-dd string. A missing
	 * value or an earlier day gives false, so the button becomes clickable again once the local
	 * date changes.
	 */
	public boolean signinLog() {
		boolean issign = false;
		String siginTime = PreferencesUtils.getString(context, "SIGN_IN_DATE");
		String today = format.format(new Date());
		if (siginTime != null && siginTime.equals(today)) {
			issign = true;
		} else {
			issign = false;
		}
		return issign;
	}

	// 签到板块

	public void signin() {
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.singin_now);
			Thread loadThread = new Thread(new Runnable() {
				public void run() {
					signinResult = NetAide.getHttpData("client/signIn",Global.loginToken);
					if(signinResult != null){
						signinResultHandler.sendEmptyMessage(0);
					}else{
						signinResultHandler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();
				}
			});
			loadThread.start();
		} else {
			Utils.showDialog2(context, "您的网络无连接",
					"提示");
		}
	}

}
