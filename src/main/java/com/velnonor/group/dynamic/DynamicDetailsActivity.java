/*
 * Shows one company news item in a web view with its title, date and like count, and lets the user
 * like it or share it to Weibo, WeChat or WeChat Moments. The item arrives as a serialized bean in
 * the launching intent; onCreate builds the views, wires the clicks, reads the bean and then loads
 * its contents URL. Each onResume rebuilds the like state from the local dynamic store. A like is
 * posted on a worker thread, and its reply goes to the main-thread handler, which updates the
 * counter, the icon and the store.
 */
package com.velnonor.group.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.Global;
import com.velnonor.group.entity.Dynamic;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.sql.DateBaseUtils;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyHTML5WebView;
import com.torrorio.service.responseBean.CompanyMessageResponseBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "NewApi", "InflateParams", "SimpleDateFormat", "HandlerLeak" })
public class DynamicDetailsActivity extends BaseActivity {

	// Title
	private ImageView button_left,button_right;
	private TextView titletext;

	// WebView
	private MyHTML5WebView mWebView;

	// Set in initData from the "dynamic_contents" extra and read by every later step, so it must
	// be in place before the web view loads.
	private CompanyMessageResponseBean responseBean;
	// Local like record for this item; replaced by the store's copy in setPraiseData and written
	// back after a successful like.
	private Dynamic dynamic;
	private ImageView dynamicProfile;
	private TextView dynamicTitle,dynamicDate,dynamicNum;
	private PopupWindow mPopupWindow;
	// Once true, tapping the like icon sends no further requests on this screen instance. Also true
	// while a like request is on its way; a request that gets no reply clears it again.
	private boolean isPraise = false;
	// Produces day-only year-month-day strings, stored under PRAISE_DATE and compared in
	// initPraise.
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	// Written by the worker thread in praise and read by the handler once the message arrives.
	private HttpResult praiseResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mWebView = new MyHTML5WebView(this);
		setContentView(mWebView.getLayout());

		// initView must run first, because initListener and initData use the views it finds, and
		// loadUrl needs the bean that initData reads.
		initView();
		initListener();
		initData();
		mWebView.loadUrl(responseBean.getContents());

	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object initView() {

		// 标题按钮
		button_left = (ImageView) findViewById(R.id.button_left);
		button_right = (ImageView) findViewById(R.id.button_right);
		button_right.setImageResource(R.drawable.share_icon);
		button_right.setVisibility(View.VISIBLE);
		
		// 标题文字
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("动态详情");
		
		dynamicTitle = (TextView) findViewById(R.id.dynamic_detial_title);
		dynamicDate = (TextView) findViewById(R.id.dynamic_date);
		dynamicNum = (TextView) findViewById(R.id.dynamic_some_praise_num);
		dynamicProfile = (ImageView) findViewById(R.id.dynamic_some_praise);
		
		//获得布局文件
		View view  = LayoutInflater.from(this).inflate(R.layout.share_bottom_dialog, null);
		cancel = (Button) view.findViewById(R.id.share_btn_cancel);
		sina = (LinearLayout) view.findViewById(R.id.share_btn_sinaweibo);
		wechat = (LinearLayout) view.findViewById(R.id.share_btn_wechat);
		wechatmoments = (LinearLayout) view.findViewById(R.id.share_btn_wechatmoments);
		// Focusable popup holding the share buttons; shown from the share icon in the title bar
		// and dismissed by its cancel button.
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		
		//点击窗口以外的部分，可以使窗口消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Played on the like icon after a successful like.
		animation = AnimationUtils.loadAnimation(this, R.anim.welcome_loading);
		return null;
	}

	/**
	 * 设置监听
	 */
	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		sina.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechatmoments.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dynamicProfile.setOnClickListener(this);
		return null;
	}

	@Override
	public void onStop() {
		super.onStop();
		mWebView.stopLoading();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Switches the web view to loading without its cache before pausing it.
		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		mWebView.onPause();
	}

	/**
	 * 读取传递的数据
	 */
	@Override
	public void initData() {
		Intent intent = getIntent();
		responseBean = (CompanyMessageResponseBean) intent.getSerializableExtra("dynamic_contents");
		dynamic = new Dynamic();
		dynamic.setDynamicId(""+responseBean.getCompanyID());
		dynamic.setLogin_id(Global.loginID);
		if (!StringUtils.isEmpty(responseBean.getTitle())) {
			dynamicTitle.setText(responseBean.getTitle());
		}
		if (!StringUtils.isEmpty(responseBean.getCreateDate())) {
			// Keeps only the text before the first space, so a date that has a time part shows
			// just the day.
			dynamicDate.setText(responseBean.getCreateDate().split(" ")[0]);
		}	
	}

	private void setPraiseData() {
		// When initPraise returns true, every stored dynamic record is cleared before this item is
		// looked up.
		if(initPraise()){
			DateBaseUtils.removeAllDynamic(this);
		}
		dynamic.setLogin_id(Global.loginID);
		// Replaces the field with the stored record, or with null when there is none; the id is
		// set again below for either outcome.
		dynamic = DateBaseUtils.querySingleDynamic(this, dynamic);
		if(dynamic == null){
			dynamic = new Dynamic();
			dynamic.setIsPraise(0);
			dynamic.setPraiseNum(responseBean.getPraiseCount());
		}else{
			// Shows the larger of the stored and server counts: stored 5 with server 3 shows 5,
			// and stored 2 with server 4 shows 4.
			if(dynamic.getPraiseNum()<responseBean.getPraiseCount()){
				dynamic.setPraiseNum(responseBean.getPraiseCount());
			}
		}
		dynamic.setDynamicId(""+responseBean.getCompanyID());
		dynamicNum.setText(String.valueOf(dynamic.getPraiseNum()));
		// When logged out, the stored liked flag is ignored, so the icon is not switched to liked
		// here.
		if(!Global.loginStatus) dynamic.setIsPraise(0);
		if(dynamic.getIsPraise() == 1){
			dynamicProfile.setImageResource(R.drawable.profile_btn_like);
			isPraise = true;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamic_some_praise:
			// A logged-out tap opens the personal-center screen instead of liking; onResume clears
			// isProduct again.
			if(!Global.loginStatus){
				isProduct = true;
				Utils.startActivity(this, MyCenterActivity.class);
				break;
			}
			if(!isPraise){
				praise();
			}
			break;
		case R.id.button_left:
			finish();
			break;
		case R.id.button_right:
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			break;
		case R.id.share_btn_sinaweibo:
			shareSinaWeibo();
			break;
		case R.id.share_btn_wechat:
			shareWechat(1);
			break;
		case R.id.share_btn_wechatmoments:
			shareWechat(2);
			break;	
		case R.id.share_btn_cancel:
			//关闭分享弹窗
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
		// Runs for every click, after this screen's own handling.
		super.onClick(v);
	}

	public boolean initPraise(){
		// Compares the day of the last successful like with today through Utils.compare_date.
		String oldDate = PreferencesUtils.getString(this, Global.PRAISE_DATE);
		String newDate = format.format(new Date());
		return Utils.compare_date(oldDate, newDate);
	}
	/**
	 * 重载mWebView的Resume方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		isProduct = false;
		mWebView.onResume();
		setPraiseData();
	};
	
	// Created on the thread that builds the activity, so its messages run there and may touch
	// views; what 0 means a reply arrived, and what 1 means none did.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(praiseResult.success){
					PreferencesUtils.putString(DynamicDetailsActivity.this, Global.PRAISE_DATE, format.format(new Date()));
					// Shows the server count plus one, e.g. 7 becomes 8, and stores that same
					// number along with the liked flag.
					dynamicNum.setText(String.valueOf(responseBean.getPraiseCount()+1));
					dynamicProfile.setImageResource(R.drawable.profile_btn_like);
					dynamicProfile.startAnimation(animation);
					dynamic.setDynamicId(""+responseBean.getCompanyID());
					dynamic.setIsPraise(1);
					dynamic.setLogin_id(Global.loginID);
					dynamic.setPraiseNum(responseBean.getPraiseCount()+1);
					DateBaseUtils.addDynamics(DynamicDetailsActivity.this, dynamic);
				}else{
					Toast.makeText(DynamicDetailsActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
				// Set even when the reply reports failure, so after any reply further taps send
				// nothing; only the no-reply case reopens liking.
				isPraise = true;
				break;
			case 1:
				isPraise = false;
				Toast.makeText(DynamicDetailsActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	private void praise(){
		if (Utils.isNetworkAvailable(this)) {
			// Set before the thread starts, so a second tap during the request sends nothing.
			isPraise = true;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					/*提交点赞请求*/
					praiseResult = NetAide.postHttpData(""+responseBean.getCompanyID(), "messages/praiseDynamic");
					Utils.dismissDialog();
					if (praiseResult!=null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			});
			thread.start();
		} else {
			Toast.makeText(this, "网络未连接,请检查后重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 分享到微信
	 * @param tag 1：分享到微信；2，分享到微信朋友圈
	 */
	private void shareWechat(int tag){
		// Downloads the cover image to attach as the share thumbnail. Any exception, network
		// failures included, is printed and told to the user, and nothing is shared.
		try {
			URL myFileUrl =new URL(responseBean.getImgURL());
			HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is=conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			// A tag of 1 shares to a WeChat chat with the title as text; any other value shares to
			// Moments with the title as the title.
			if(tag == 1){
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.shareType = Platform.SHARE_WEBPAGE;
				sp.setUrl(responseBean.getContents());
				sp.setText(responseBean.getTitle());
				sp.imageData = bitmap;
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.share(sp);
			}else{
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.shareType = Platform.SHARE_WEBPAGE;
				sp.setUrl(responseBean.getContents());
				sp.setTitle(responseBean.getTitle());
				sp.imageData = bitmap;
				Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
				wechat.share(sp);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 分享到新浪微博
	 */
	private void shareSinaWeibo(){
		 SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		 sp.imageUrl = responseBean.getImgURL();
	     // The title and the contents URL are joined with no separator.
	     sp.setText(responseBean.getTitle() + responseBean.getContents());
	     Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		 weibo.share(sp);
	}
	// Views of the share popup, found in initView; the three share entries are held as plain
	// Views, since only clicks are set on them.
	private Button cancel;
	private View sina,wechat,wechatmoments;
	private Animation animation;
}
