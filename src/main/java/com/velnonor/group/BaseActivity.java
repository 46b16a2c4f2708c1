/*
 * Supplies a common base for the app's screens. On creation each activity joins a static list,
 * sets up MobclickAgent page tracking and a progress dialog, and, while the static ipUrl or p2pUrl
 * is still empty, starts one background thread per URL to fetch it. Each thread stores its
 * HttpResult in a field and posts 0 (got a result) or 1 (no result) to a Handler, which copies the
 * result's message into the static URL or toasts the server's error. Because the URLs are static,
 * once one is set, later activities skip that request. Subclasses implement the three init methods
 * and inherit the dialog helpers and the stack-clearing methods.
 */
package com.velnonor.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Activity基类,作用：拥有抽象方法：{@link BaseActivity#initView()} , {@link BaseActivity#initListener()},
 * {@link BaseActivity#initData()}
 */
@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	public abstract Object initView();
	
	public abstract Object initListener();
	
	public abstract void initData();
	
	/** Activity堆栈 */
	public static ArrayList<Activity> activityHolder = new ArrayList<Activity>();
	/** 注册页面堆栈 */
	public static ArrayList<Activity> registerHolder = new ArrayList<Activity>();
	/**
	 * One dialog per activity, reused by showProgressDialog, which dismisses it first so only the
	 * new message shows.
	 */
	private ProgressDialog progressdialog;
	/**
	 * Shared by every activity. An empty value makes the next onCreate request it again, and
	 * ipInfoHandler fills it on success.
	 */
	protected static String ipUrl;
	protected static String p2pUrl;
	protected static boolean isProduct = false;
	
	private Context context;
	/**
	 * Written on the worker thread before the message is sent and read only by the handler, so the
	 * handler always sees the result of the same request.
	 */
	private HttpResult ipInfo;
	private HttpResult p2pInfo;

	/**
	 * @return the progressdialog
	 */
	public ProgressDialog getProgressdialog() {
		return progressdialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every created activity joins the shared static list so clearActivity can finish it
		// later; onDestroy takes it out again.
		activityHolder.add(this);
		
		MobclickAgent.setDebugMode(true);
		// 关闭Activity自带的页面统计，页面统计由onResume/onPause中的onPageStart/onPageEnd完成
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		progressdialog = new ProgressDialog(this);
		progressdialog.setCanceledOnTouchOutside(false);
		context = this;
		
		if (StringUtils.isEmpty(ipUrl)) { // ip
			getServiceUrl();
		}
		if (StringUtils.isEmpty(p2pUrl)) { // p2p
			getServiceP2pUrl();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroyed activity leaves both lists, so they hold no closed screens.
		activityHolder.remove(this);
		registerHolder.remove(this);
	}

	/**
	 * 清除堆栈的所有活动
	 */
	public void clearActivity() {
		// finish() doesn't remove an entry straight away, since onDestroy removes it later, so the
		// explicit clear() is what empties the list here.
		for (Activity acti : activityHolder) {
			if (acti != null)
				acti.finish();
		}
		
		activityHolder.clear();
	}
	
	protected void showProgressDialog(String msg) {
		if (progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
		progressdialog.setMessage(msg);
		progressdialog.show();
	}

	protected void closeProgressDialog() {
		if (progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
	}
	
	/**
	 * Finishes the given activity, which need not be this one, after hiding this activity's
	 * dialog.
	 */
	protected void closeProgressDialog(Activity ac) {
		if (progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
		ac.finish();
	}
	
	/**
	 * 清除注册的所有活动
	 */
	public void clearRegister() {
		// This class never adds to registerHolder itself; it only finishes, removes and clears
		// entries.
		for (Activity act : registerHolder) {
			if (act != null) {
				act.finish();
			}
		}
		
		registerHolder.clear();
	}

	@Override
	public void onClick(View v) {
	}

	public void onResume() {
		super.onResume();
		// The page name is the runtime subclass name, so a subclass named LoginActivity is tracked
		// as "LoginActivity".
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 屏蔽字体大小设置
	 */
	public Resources getResources() {
		// setToDefaults resets every field, including fontScale to 1, so text ignores the system
		// font size. This runs on every getResources call.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	// 获取URL
	private void getServiceUrl() {
		// With no network nothing is fetched and the URL stays empty, so the next activity created
		// tries again.
		if (Utils.isNetworkAvailable(context)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ipInfo = NetAide.getHttpData("appMessage/getDomain");

					if (ipInfo != null) { // 获取Domain成功
						ipInfoHandler.sendEmptyMessage(0);
					} else { // 获取Domain失败
						ipInfoHandler.sendEmptyMessage(1);
					}

					Utils.dismissDialog();
				}
			});
			thread.start();
		}
	}
	
	//获取p2pUrl
	private void getServiceP2pUrl() {
		if (Utils.isNetworkAvailable(context)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					p2pInfo = NetAide.getHttpData("appMessage/getP2pDomain");

					if (p2pInfo != null) { // 获取Domain成功
						p2pInfoHandler.sendEmptyMessage(0);
					} else { // 获取Domain失败
						p2pInfoHandler.sendEmptyMessage(1);
					}

					Utils.dismissDialog();
				}
			});
			thread.start();
		}
	}
	
	private Handler ipInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			String errorMessage = "";
			switch (msg.what) {
			case 0: // 获取Domain成功
				// Message 0 is only sent when ipInfo is non-null. On success the result's message
				// text becomes the shared ipUrl; the error code "505" is replaced by a fixed text,
				// and any other failure shows the server's errorMessage.
				if (ipInfo.success) {
					ipUrl = ipInfo.message;
				} else {
					if ("505".equals(ipInfo.errorCode)) {
						errorMessage = "网络错误，请联系客服：4000-000-000";
					} else {
						errorMessage = ipInfo.errorMessage;
					}
					ToastUtil.showShortToast(context, errorMessage);
				}
				break;
			// No result leaves ipUrl empty, so a later onCreate retries.
			case 1: // 获取Domain失败
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Mirrors ipInfoHandler for p2pInfo and p2pUrl.
	 */
	private Handler p2pInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			String errorMessage = "";
			switch (msg.what) {
			case 0: // 获取Domain成功
				if (p2pInfo.success) {
					p2pUrl = p2pInfo.message;
				} else {
					if ("505".equals(p2pInfo.errorCode)) {
						errorMessage = "网络错误，请联系客服：4000-000-000";
					} else {
						errorMessage = p2pInfo.errorMessage;
					}
					ToastUtil.showShortToast(context, errorMessage);
				}
				break;
			case 1: // 获取Domain失败
				break;
			default:
				break;
			}
		}
	};
}
