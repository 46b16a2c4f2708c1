/*
 * Checks once, on its own thread, whether a different app version is offered. It posts an empty
 * body to messages/appVersion, reads versionID and loadURL from the returned JSON, and compares
 * versionID with the installed versionName. On a mismatch it messages a Handler that shows the
 * new-version dialog with loadURL. The Handler is made when the object is constructed, so
 * construction needs a thread with a Looper such as the main thread, while run() executes on the
 * new thread.
 */
package com.velnonor.group;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck extends Thread {
	private Context context;
	/**
	 * Written in run() before message 0 is sent, so the handler reads the URL of the same
	 * response.
	 */
	private String loadURL;

	public VersionCheck(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		HttpResult httpResult = getVersionMsg();

		if (httpResult != null && !(StringUtils.isNull(httpResult.message))) {
			String version = "";
			try {
				JSONObject messageObject = new JSONObject(httpResult.message);
				// If parsing fails, no update is offered.
				version = messageObject.getString("versionID");
				loadURL = messageObject.getString("loadURL");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			if (hasNewVersion(getVersionName(), version)) {
				versionResultHandler.sendEmptyMessage(0);
			}
		}
	}

	private Handler versionResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 版本升级
				Utils.showNewVersionDialog(context, "您有新版本!", "版本提示", loadURL);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Any difference counts as new, lower versions included: "1.2" against "1.1" gives true, and
	 * "1.2" against "1.2" gives false.
	 */
	protected boolean hasNewVersion(String oldVersion, String newVersion) {
		boolean result = true;
		
		if (oldVersion.equals(newVersion)) {
			result = false;
		}
		
		return result;
	}

	// 获取版本信息
	protected HttpResult getVersionMsg() {
		HttpResult httpResult = null;

		if (Utils.isNetworkAvailable(context)) {
			// Sends an empty request body.
			httpResult = NetAide.postHttpData("", "messages/appVersion");
		}

		return httpResult;
	}
	
	private String getVersionName() {
		// 从包管理器获取应用信息
		PackageManager packageManager = MyApplication.getInstance().getPackageManager();

		// 从应用程序信息中获取版本名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 返回版本名
		return packInfo.versionName;
	}
}
