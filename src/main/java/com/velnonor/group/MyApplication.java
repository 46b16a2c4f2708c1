/*
 * Sets up the process when it starts: it configures ImageLoader, records the singleton,
 * initializes ShareSDK and the crash handler, and then starts two background jobs. One job fetches
 * the sales manager's name and phone into preferences once; the other is a SystemMsgListener that
 * polls for system messages for as long as the process lives. getInstance is the static accessor
 * that the listeners and threads use for a Context.
 */
package com.velnonor.group;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.exception.CrashHandler;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	boolean m_bKeyRight = true;
	private static MyApplication myApplication;

	@Override
	public void onCreate() {
		super.onCreate();

		initImageLoader(this);
		// Set before getSercivePhone runs, which calls getInstance, so that call gets this
		// instance.
		myApplication = this;

		// ShareSDK初始化
		ShareSDK.initSDK(this);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		getSercivePhone();
		
		// 首页：新消息提醒(每20秒请求新数据)
		 SystemMsgListener systemMsgListener = new SystemMsgListener();
		 // Started once per process; its loop never exits.
		 systemMsgListener.start();
	}

	public static void initImageLoader(Context context) {
		// The thread priority is NORM_PRIORITY - 2, which is 3. LIFO order loads the most recently
		// requested image first, and disk cache files are named by the MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public static MyApplication getInstance() {
		if (null == myApplication) {
			myApplication = new MyApplication();
		}
		return myApplication;
	}
	
	//获取销售经理电话
	public void getSercivePhone() {
		if (Utils.isNetworkAvailable(getInstance())) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String storeToken = BasicSetting.getInstance(MyApplication.getInstance()).getToken();
					// The stored token wins and Global.loginToken is the fallback. For example,
					// stored null and login "t" sends "t". When both are null, no request is made.
					if (storeToken != null || Global.loginToken != null) {
						String token = "";
						if (storeToken == null) {
							token = Global.loginToken;
						} else {
							token = storeToken;
						}
						
						HttpResult result = NetAide.getHttpData("client/clientInfo", token);
						
						if (result != null) {
							try {
								// Expects a JSON object with saleName and saleMobile. If
								// saleMobile is missing, SALE_NAME is already saved but SALE_PHONE
								// is not.
								JSONObject jo = new JSONObject(result.message);
								PreferencesUtils.putString(getInstance(), "SALE_NAME", jo.getString("saleName"));
								PreferencesUtils.putString(getInstance(), "SALE_PHONE", jo.getString("saleMobile"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			thread.start();
		}
	}
}
