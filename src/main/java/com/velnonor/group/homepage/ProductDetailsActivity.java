/*
 * Shows one product's details, filled either from a full detail bean passed in the intent or, when
 * only a summary bean arrives, from a detail request posted on a worker thread. onCreate finds
 * views, attaches listeners and binds data in that order, then starts a separate advert request.
 * Both worker threads store their HttpResult in a field and post a code to
 * productHttpResultHandler, which parses and binds on the UI thread. setData keys each deadline by
 * its month count, and the private initData rebuilds a header row of term labels plus one column
 * of five rate cells per term, sorted by month. Clicks open a call dialog once Global.loginStatus
 * is true, launch ProductACSActivity with one text section, or share a snapshot of share_ll
 * through ShareSDK.
 */
package com.velnonor.group.homepage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.ConvertUtil;
import com.velnonor.group.utils.FileUtils;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyTextView;
import com.torrorio.service.responseBean.DetailProductResponseBean;
import com.torrorio.service.responseBean.ProductsDeadlineResponseBean;
import com.torrorio.service.responseBean.SimpleProductResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情页
 */
@SuppressLint("ResourceAsColor")
public class ProductDetailsActivity extends BaseActivity {
	/**
	 * Text views that setData fills from homePageProductDetails; product_three_month is only shown
	 * or hidden, never given text here.
	 */
	private TextView titletext, product_details_prod_tv,
			product_details_scale, product_details_type,
			product_details_bank, product_details_investment, product_three_month, product_remark,
			product_details_extended;
	/**
	 * Each of these three entries opens ProductACSActivity with a different section of the detail
	 * bean.
	 */
	private LinearLayout home_page_product_advantage, home_page_product_contrast, home_page_product_safe;
	/**
	 * monthsLayout gets one term label per deadline and monthsBottomLayout one vertical column of
	 * rate cells per deadline; both are cleared and rebuilt on each bind.
	 */
	private LinearLayout monthsLayout, monthsBottomLayout;
	private Context context;
	private ImageView button_left, product_details_call;
	private ImageView button_right;//分享按钮
	private FileUtils fileUtils;
	private Button cancel;// 取消按钮
	private View sina, wechat, wechatmoments;
	private LinearLayout share_ll;//分享内容组件
	/**
	 * Stays empty until the first share; after that every share target reuses this saved image, so
	 * the snapshot of share_ll is taken only once per activity instance.
	 */
	private String pic_SavePath = "";
	private Animation animation;
	private ImageView productDetial;
	private TextView product_amount_10m50;
	private TextView product_amount_50m100;
	private TextView product_amount_100m300;
	private TextView product_amount_300m;
	private TextView product_amount_5m10;
	private Button dialog_call_confirm_bt;
	private Button dialog_call_cancel_bt;
	private TextView call_dialog_name_tv;
	private TextView call_dialog_phone_tv;
	private Dialog dialogCall;
	/**
	 * Read from preferences each time the call dialog opens and used by the confirm button of that
	 * dialog.
	 */
	private String salePhone;
	private PopupWindow mPopupWindow;
	/**
	 * Null until it arrives in the intent or is parsed from the detail response; the three section
	 * clicks check for null before reading it.
	 */
	private DetailProductResponseBean homePageProductDetails;
	/**
	 * Set only on the summary path, and read by the detail request thread to build its request
	 * body.
	 */
	private SimpleProductResponseBean simpleProductResponseBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListener and initData, because those attach listeners to
		// and write into the views it finds; the advert request starts on both data paths.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_product_details);
		context = this;
		initView();
		initListener();
		initData();
		getAdResult();

	}

	@Override
	public Object initView() {
		// adMsg keeps its layout state until handler code 2 or 3 makes it visible.
		adMsg = (MyTextView) findViewById(R.id.product_ad_msg);
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		button_right = (ImageView) findViewById(R.id.button_right);
		// The right header button is reused as the share button that opens mPopupWindow.
		button_right.setImageResource(R.drawable.share_icon);
		button_right.setVisibility(View.VISIBLE);
		/** 产品名称 */
		product_details_prod_tv = (TextView) findViewById(R.id.product_details_prod_tv);
		/** 联系客服 */
		product_details_call = (ImageView) findViewById(R.id.product_details_call);
		/** 产品总规模 */
		product_details_scale = (TextView) findViewById(R.id.product_details_scale);
		/** 产品类型 */
		product_details_type = (TextView) findViewById(R.id.product_details_type);
		product_details_bank = (TextView) findViewById(R.id.product_details_bank);
		product_details_investment = (TextView) findViewById(R.id.product_details_investment);
		/** 延期对象 */
		product_details_extended = (TextView) findViewById(R.id.product_details_extended);
		
		product_three_month = (TextView) findViewById(R.id.product_three_month);
		
		product_amount_5m10 = (TextView) findViewById(R.id.product_amount_5m10);
		product_amount_10m50 = (TextView) findViewById(R.id.product_amount_10m50);
		product_amount_50m100 = (TextView) findViewById(R.id.product_amount_50m100);
		product_amount_100m300 = (TextView) findViewById(R.id.product_amount_100m300);
		product_amount_300m = (TextView) findViewById(R.id.product_amount_300m);
		
		product_remark = (TextView) findViewById(R.id.product_details_remark);
		/** 产品优势 */
		home_page_product_advantage = (LinearLayout) findViewById(R.id.home_page_product_advantage);
		/** 产品对比 */
		home_page_product_contrast = (LinearLayout) findViewById(R.id.home_page_product_contrast);
		/** 安全保障 */
		home_page_product_safe = (LinearLayout) findViewById(R.id.home_page_product_safe);
		/** 分享布局 */
		share_ll = (LinearLayout) findViewById(R.id.share_ll);
		/** 推荐布局 */
		productDetial = (ImageView) findViewById(R.id.product_detail_iv);
		
		monthsLayout = (LinearLayout)findViewById(R.id.product_month_layout);
		
		monthsBottomLayout = (LinearLayout)findViewById(R.id.product_amount_left_layout);

		// The share sheet is inflated once with no parent and owned by the popup for the
		// activity's lifetime; its buttons get listeners in initListener.
		View view = LayoutInflater.from(this).inflate(
				R.layout.share_bottom_dialog, null);
		cancel = (Button) view.findViewById(R.id.share_btn_cancel);
		sina = (LinearLayout) view.findViewById(R.id.share_btn_sinaweibo);
		wechat = (LinearLayout) view.findViewById(R.id.share_btn_wechat);
		wechatmoments = (LinearLayout) view
				.findViewById(R.id.share_btn_wechatmoments);
		// The fourth argument makes the popup focusable, so it takes key events such as back while
		// shown.
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// An empty background drawable goes with setOutsideTouchable; on older Android versions a
		// PopupWindow dismisses on outside touch only when it has a background.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		// 加载动画资源
		animation = AnimationUtils.loadAnimation(this, R.anim.welcome_loading);

		// The returned value carries nothing; callers ignore it.
		return null;
	}

	@Override
	public Object initListener() {
		// Every listener is this activity, so all clicks go to onClick, which switches on the view
		// id; the call dialog's buttons are wired later in showCallDialog, because they do not
		// exist yet.
		button_left.setOnClickListener(this);
		product_details_call.setOnClickListener(this);
		home_page_product_advantage.setOnClickListener(this);
		home_page_product_contrast.setOnClickListener(this);
		home_page_product_safe.setOnClickListener(this);
		button_right.setOnClickListener(this);
		cancel.setOnClickListener(this);
		sina.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechatmoments.setOnClickListener(this);
		return null;
	}
	@Override
	public void initData() {
		// Fixed labels for the five amount bands; the padding spaces are part of the text.
		titletext.setText("产品详情");
		product_amount_5m10.setText(" 5万≤M<10万  ");
		product_amount_10m50.setText(" 10万≤M<50万    ");
		product_amount_50m100.setText(" 50万≤M<100万  ");
		product_amount_100m300.setText("100万≤M<300万   ");
		product_amount_300m.setText("          M≥300万");

		// Only a product_flag equal to "DETAIL_FLAG", ignoring case, skips the network; any other
		// value, or no extra at all, takes the request path.
		String detailFlag = getIntent().getStringExtra("product_flag");

		// 1.已传入完整的产品详情，直接显示
		if ("DETAIL_FLAG".equalsIgnoreCase(detailFlag)) {
			// The cast expects a DetailProductResponseBean; if the extra is absent the bean is
			// null and setData leaves the views untouched.
			homePageProductDetails = (DetailProductResponseBean) getIntent()
					.getSerializableExtra("product_bean");
			setData();
		} else {
			// 2.只传简要信息，向服务器查询详情
			simpleProductResponseBean = (SimpleProductResponseBean) getIntent()
					.getSerializableExtra("product_bean");
			// The request runs asynchronously, so the views stay unfilled until the handler
			// receives code 0.
			getHomePageProductDetails();
		}
	}

	/**
	 * 网络数据解析
	 */
	protected void getHomePageProductDetailsBean() {
		// If the message is not valid JSON the exception is only printed, and messageObject
		// reaches ConvertUtil as null.
		JSONObject messageObject = null;
		try {
			// Called only from handler code 0 after a successful response, so productHttpResult is
			// already set.
			messageObject = new JSONObject(productHttpResult.message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		homePageProductDetails = ConvertUtil
				.convertJsonToProductBean(messageObject);
	}

	/**
	 * 数据绑定
	 */
	protected void setData() {
		// With no bean nothing is bound and the views keep their layout defaults.
		if (homePageProductDetails != null) {
			/** 推荐显示标志 */
			if (homePageProductDetails.getRecommend() == 1) {
				productDetial.setVisibility(View.VISIBLE);
			}
			/** 产品名称 */
			product_details_prod_tv.setText(homePageProductDetails.getProductNameAb());
			/** 产品规模 */
			product_details_scale.setText(homePageProductDetails.getDescription());
			/** 产品类型 */
			product_details_type.setText(homePageProductDetails.getProductType());
			product_details_bank.setText(homePageProductDetails.getFeature() );
			product_details_investment.setText(homePageProductDetails.getSettlementType());
			/** 延长期 */
			product_details_extended.setText(homePageProductDetails.getExtendedObject());
			
			/** 备注 */
			product_remark.setText("备注:" + homePageProductDetails.getRemarks());
			
			List<ProductsDeadlineResponseBean> productsDeadlineList = homePageProductDetails.getDeadlineList();

			Map<Integer,ProductsDeadlineResponseBean> newProductsDeadlineList = new HashMap<Integer, ProductsDeadlineResponseBean>();
			
			List<Integer> months = new ArrayList<Integer>();
			
			// 期限形如 "N个月"，取出月数作为键
			for(int i = 0; i < productsDeadlineList.size(); i++)
			{
				ProductsDeadlineResponseBean responseBean = productsDeadlineList.get(i);
				Integer month = Integer.parseInt(responseBean.getDeadLine().substring(0,responseBean.getDeadLine().indexOf("个")));
				// Two entries with the same month keep only the later bean in the map while the
				// month appears twice in the list, so that term is shown twice with the later
				// entry's rates.
				newProductsDeadlineList.put(month, responseBean);
				months.add(month);
			}
			
			initData(months, newProductsDeadlineList);
		}
	}
	
	/**
	 * Rebuilds the term header and rate columns; months and the map must come from the same
	 * deadline list, so every sorted month finds its bean.
	 */
	private void initData(List<Integer> months, Map<Integer, ProductsDeadlineResponseBean> newProductsDeadlineList) {

		// Ascending sort puts both rows in the same order; e.g. months [12, 3, 6] show as 3, 6, 12
		// in the header and in the columns below.
		Collections.sort(months);
		
		//显示项目剩余额度和月份
		monthsLayout.removeAllViews();
		// Both rows are cleared before filling, so binding again does not append duplicates;
		// weight 1 lets each term label take an equal share of the row's spare width.
		for(int i =0; i < months.size(); i++)
		{
			ProductsDeadlineResponseBean response = newProductsDeadlineList.get(months.get(i));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.gravity = Gravity.CENTER_HORIZONTAL;
			
			TextView tv1 = new TextView(context);
			tv1.setGravity(Gravity.CENTER_HORIZONTAL);
			tv1.setText(response.getDeadLine());
			tv1.setTextColor(getResources().getColor(R.color.font_gray));
			tv1.setLayoutParams(params);
			
			monthsLayout.addView(tv1);
		}
		
		
		//显示各月对应金额的收益
		monthsBottomLayout.removeAllViews();
		for(int i =0; i < months.size(); i++)
		{
			// One vertical column per term with weight 1, so the columns line up under the header
			// labels; each column stacks five cells with equal weight.
			LinearLayout layout = new LinearLayout(context);
			
			ProductsDeadlineResponseBean response = newProductsDeadlineList.get(months.get(i));
			
			LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			paramLayout.weight = 1;
			
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(paramLayout);
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params1.weight = 1;
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			
			TextView tv1 = new TextView(context);
			tv1.setGravity(Gravity.CENTER);
			// The rate getters return text; only this first cell swaps "0.0" for "--", e.g. "0.0"
			// shows "--" and "6.5" shows "6.5%".
			tv1.setText(response.getRate5M10().equals("0.0")?"--":response.getRate5M10()+"%");
			tv1.setTextColor(Color.parseColor("#DEA700"));
			// Cell backgrounds alternate between two colours down the column: cells one, three and
			// five share one, cells two and four the other.
			tv1.setBackgroundColor(Color.parseColor("#fefef6"));
			tv1.setLayoutParams(params1);
			
			layout.addView(tv1);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			
			params2.weight = 1;
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			
			TextView tv2 = new TextView(context);
			tv2.setGravity(Gravity.CENTER);
			tv2.setText(response.getRate10M50()+"%");
			tv2.setTextColor(Color.parseColor("#DEA700"));
			tv2.setBackgroundColor(Color.parseColor("#F7F6F2"));
			tv2.setLayoutParams(params2);
			
			layout.addView(tv2);
			
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params3.weight = 1;
			params3.gravity = Gravity.CENTER_HORIZONTAL;
			
			TextView tv3 = new TextView(context);
			tv3.setGravity(Gravity.CENTER);
			tv3.setText(response.getRate50M100()+"%");
			tv3.setTextColor(Color.parseColor("#DEA700"));
			tv3.setBackgroundColor(Color.parseColor("#fefef6"));
			tv3.setLayoutParams(params3);
			
			layout.addView(tv3);
			
			
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params4.weight = 1;
			params4.gravity = Gravity.CENTER_HORIZONTAL;
			
			TextView tv4 = new TextView(context);
			tv4.setGravity(Gravity.CENTER);
			tv4.setText(response.getRate100M300()+"%");
			tv4.setTextColor(Color.parseColor("#DEA700"));
			tv4.setBackgroundColor(Color.parseColor("#F7F6F2"));
			tv4.setLayoutParams(params4);
			
			layout.addView(tv4);
			
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params5.weight = 1;
			params5.gravity = Gravity.CENTER_HORIZONTAL;
			
			TextView tv5 = new TextView(context);
			tv5.setGravity(Gravity.CENTER);
			tv5.setText(response.getRateM300()+"%");
			tv5.setTextColor(Color.parseColor("#DEA700"));
			tv5.setBackgroundColor(Color.parseColor("#fefef6"));
			tv5.setLayoutParams(params5);
			
			layout.addView(tv5);
			
			monthsBottomLayout.addView(layout);
			
		}
		
	}



	/**
	 * Appends a percent sign to the number's default string form, e.g. 4.5 becomes "4.5%".
	 */
	protected String getRate(Double _rate) {
		return _rate + "%";
	}

	protected void removeThreeMonth() {
		product_three_month.setVisibility(View.GONE);
	}

	protected void showThreeMonth() {
		product_three_month.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a progress dialog, then posts productName, productStatus and recommend from the
	 * summary bean to products/detailProduct on a worker thread.
	 */
	protected void getHomePageProductDetails() {
		if (Utils.isNetworkAvailable(context)) {
			if (Utils.isNetworkAvailable(context)) {
				Utils.showProgressDialog(context, R.string.please_wait, R.string.getinfo);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject jo = new JSONObject();
						try {
							jo.put("productName",simpleProductResponseBean.getProductName());
							jo.put("productStatus",simpleProductResponseBean.getProductStatus());
							jo.put("recommend",simpleProductResponseBean.getRecommend());
							jo.put("deadLine","");
							jo.put("subscriptionAmount","");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// postHttpData blocks on this worker thread; the result goes into the
						// field before the code is posted, so the handler reads it only after
						// delivery.
						productHttpResult = NetAide.postHttpData(jo.toString(),"products/detailProduct");
						if (productHttpResult != null) {
							productHttpResultHandler.sendEmptyMessage(0);
						} else {
							productHttpResultHandler.sendEmptyMessage(1);
						}
						Utils.dismissDialog();
					}
				});
				thread.start();
			}
		} else {
			// Offline, only a notice dialog appears; no request is made and nothing retries later.
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}

	/**
	 * Written by the advert thread and read by the handler under code 2.
	 */
	private HttpResult adResult;

	/**
	 * Unlike the detail request it shows no progress dialog and does nothing when offline, leaving
	 * adMsg as the layout defines it.
	 */
	private void getAdResult() {
		if (Utils.isNetworkAvailable(context)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					adResult = NetAide.getHttpData("messages/advertisement");
					if (adResult != null) {
						productHttpResultHandler.sendEmptyMessage(2);
					} else {
						productHttpResultHandler.sendEmptyMessage(3);
					}
					Utils.dismissDialog();
				}
			});
			thread.start();
		}
	}

	/**
	 * 点击拨打销售电话
	 */
	protected void showCallDialog() {
		// A new dialog and view are built on every call, so the phone number and name are read
		// fresh from preferences each time.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_call_dialog, null);

		dialog_call_confirm_bt = (Button) view
				.findViewById(R.id.dialog_call_confirm_bt);
		dialog_call_cancel_bt = (Button) view
				.findViewById(R.id.dialog_call_cancel_bt);
		this.call_dialog_name_tv = (TextView) view
				.findViewById(R.id.call_dialog_name_tv);
		call_dialog_phone_tv = (TextView) view
				.findViewById(R.id.call_dialog_phone_tv);
		salePhone = PreferencesUtils.getString(context, "SALE_PHONE");
		String saleName = PreferencesUtils.getString(context, "SALE_NAME");
		// checkNull feeds isEmpty so that a missing or empty stored value shows the fallback label
		// instead.
		call_dialog_name_tv.setText(StringUtils.checkNull(saleName).isEmpty() ? "客服" : saleName);
		call_dialog_phone_tv.setText(StringUtils.checkNull(salePhone).isEmpty() ? "4000-000-000" : salePhone);
		// These buttons exist only inside this dialog view, so they are wired here rather than in
		// initListener.
		dialog_call_confirm_bt.setOnClickListener(this);
		dialog_call_cancel_bt.setOnClickListener(this);

		dialogCall = new Dialog(ProductDetailsActivity.this, R.style.dialog);
		dialogCall.setContentView(view);
		dialogCall.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_call_confirm_bt:
				// Dials the number read when the dialog opened, or the fixed number when it is
				// empty; ACTION_CALL dials directly, and the dialog stays open after the call
				// starts.
				if (StringUtils.isEmpty(StringUtils.checkNull(salePhone))) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + salePhone));
					startActivity(intent);
				}
				break;
			case R.id.dialog_call_cancel_bt:
				dialogCall.dismiss();
				break;
			case R.id.product_details_call:
				// 呼叫客服前，先判断是否登录
				if (!Global.loginStatus) {
					isProduct = true;
					// 未登录，则跳到我的中心
					Utils.startActivity(context, MyCenterActivity.class);
				} else {
					// 已登录，直接拨打电话
					showCallDialog();
				}
				break;
			case R.id.home_page_product_advantage:
				Bundle bu = new Bundle();
				// With no details yet, the bundle lacks product_bundle and the target gets only
				// the title and isIntegral.
				if(homePageProductDetails != null){
				bu.putString("product_bundle", homePageProductDetails.getProductAdvantage());
				}
				bu.putString("product_title", "产品优势");
				bu.putBoolean("isIntegral", false);
				Utils.startActivity(ProductDetailsActivity.this,
						ProductACSActivity.class, bu);
				break;
			case R.id.home_page_product_contrast:
				Bundle bu2 = new Bundle();
				if(homePageProductDetails != null){
				bu2.putString("product_bundle", homePageProductDetails.getProductComparison());
				}
				bu2.putBoolean("isIntegral", false);
				bu2.putString("product_title", "产品对比");
				Utils.startActivity(ProductDetailsActivity.this,
						ProductACSActivity.class, bu2);
				break;
			case R.id.home_page_product_safe:
				Bundle bu3 = new Bundle();
				if(homePageProductDetails != null){
					bu3.putString("product_bundle", homePageProductDetails.getSecurityGuarantees());
				}
				bu3.putBoolean("isIntegral", false);
				bu3.putString("product_title", "安全保障");
				Utils.startActivity(ProductDetailsActivity.this,
						ProductACSActivity.class, bu3);
				break;
			case R.id.button_left:
				finish();
				break;
			case R.id.button_right:
				// Shows the share sheet anchored to the bottom of the window, full width.
				mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
				break;
			case R.id.share_btn_sinaweibo:
				shareSinaWeibo();
				break;
			case R.id.share_btn_wechat:
				// Tag 1 shares to a Wechat chat; any other tag shares to Wechat Moments.
				shareWechat(1);
				break;
			case R.id.share_btn_wechatmoments:
				shareWechat(2);
				break;

			case R.id.share_btn_cancel:
				mPopupWindow.dismiss();
				break;
		}
		// super.onClick runs after every click, including ids handled above.
		super.onClick(v);
	}

	/**
	 * 页面恢复时将登录标识设为false
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the foreground, so the flag set before
		// MyCenterActivity lasts only while the user is away.
		isProduct = false;
	}

	private void shareWechat(int tag) {
		// 保存图片
		if (StringUtils.isEmpty(pic_SavePath)) {
			fileUtils = new FileUtils();
			Bitmap bitmap = fileUtils.convertBitmap(share_ll);
			pic_SavePath = fileUtils.saveBitmap(bitmap);
		}
		// Both branches send only the saved image path; no text is attached, unlike the Weibo
		// share.
		if (tag == 1) {// 分享朋友

			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.imagePath = pic_SavePath;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			/** 分享图片 */
			wechat.share(sp);
		} else {// 分享朋友圈

			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.imagePath = pic_SavePath;
			Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
			/** 分享图片 */
			wechat.share(sp);
		}
	}

	/**
	 * 新浪分享
	 */
	private void shareSinaWeibo() {
		// 保存图片
		if (StringUtils.isEmpty(pic_SavePath)) {
			fileUtils = new FileUtils();
			Bitmap bitmap = fileUtils.convertBitmap(share_ll);
			pic_SavePath = fileUtils.saveBitmap(bitmap);
		}
		// Weibo gets the same cached image plus a fixed text line.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.imagePath = pic_SavePath;
		sp.setText("产品详情");
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		/** 分享图片 */
		weibo.share(sp);
	}

	private HttpResult productHttpResult;

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * on the UI thread. Worker threads store their result in a field first and then post a code. 0
	 * means the detail request returned a result, 1 that it returned nothing, 2 means the advert
	 * request returned a result, and 3 means the advert request returned nothing.
	 */
	private Handler productHttpResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://有网络
					// Parsing must come before setData, since setData reads the
					// homePageProductDetails that parsing sets.
					if (productHttpResult.success) {
						getHomePageProductDetailsBean();
						setData();
					} else {
						// Error code "505" gets a fixed notice with a contact number; every other
						// failure shows the server's errorMessage.
						if ("505".equals(productHttpResult.errorCode)) {
							ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
						}else{
							if (!productHttpResult.success) {
								ToastUtil.showShortToast(context,productHttpResult.errorMessage);
							}
						}
					}
					break;
				case 1:
					ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
					break;
				case 2:
					// Code 2 means a response arrived; its message is shown only when success is
					// true, otherwise the fixed fallback text is used, as in code 3.
					adMsg.setVisibility(View.VISIBLE);
					if (adResult.success) {
						adMsg.setText(adResult.message);
					} else {
						adMsg.setText("注册送积分，积分享好礼");
					}
					break;
				case 3:
					adMsg.setVisibility(View.VISIBLE);
					adMsg.setText("注册送积分，积分享好礼");
					break;
			}
		}
	};

	/**
	 * Declared here but assigned first in initView, before any handler message can read it.
	 */
	private MyTextView adMsg;
}
