/*
 * Polls for system messages every 20 seconds in an endless loop, started from
 * MyApplication.onCreate. Each round posts empty beginTime and endTime to messages/systemMessage
 * without a token and compares the returned contents with the semicolon-separated MSG_KEY
 * preference. The first unseen content sets Global.hasNewSysMsg and sends one MSG_SEND_TAG
 * broadcast; with no saved preference, any non-empty list counts as new.
 */
package com.velnonor.group;

import android.content.Intent;

import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.MessageUtils;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.Utils;
import com.torrorio.service.responseBean.MyMessageResponseBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgListener extends Thread {

	@Override
	public void run() {
		while (true) {
			String localMsgNames = PreferencesUtils.getString(
					MyApplication.getInstance(), "MSG_KEY");
			if (localMsgNames != null) {
				// For example, "x;y" gives ["x", "y"], and a server message with content "z" is
				// new.
				String[] localMsgNameStrs = localMsgNames.split(";");
				HttpResult httpResult = getSysMsg();

				if (httpResult != null) {
					JSONArray messageArray = null;
					try {
						messageArray = new JSONArray(httpResult.message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					List<MyMessageResponseBean> myMessageList = MessageUtils
							.convertJsonToMessageBean(messageArray);

					// Breaks after the first unmatched content, so there is at most one broadcast
					// per round however many messages are new.
					for (MyMessageResponseBean myMessageResponseBean : myMessageList) {
						boolean difFlag = true;
						for (String localMsg : localMsgNameStrs) {
							if (localMsg.equals(myMessageResponseBean
									.getContent())) {
								difFlag = false;
								break;
							}
						}

						if (difFlag) {
							Global.hasNewSysMsg = true;

							sendBroadcast();
							break;
						}
					}
				}
			} else {
				// No saved list, so nothing can match and any returned message triggers the flag.
				HttpResult httpResult = getSysMsg();
				if (httpResult != null) {
					JSONArray messageArray = null;
					try {
						messageArray = new JSONArray(httpResult.message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					List<MyMessageResponseBean> myMessageList = MessageUtils
							.convertJsonToMessageBean(messageArray);
					if (myMessageList.size() > 0) {
						Global.hasNewSysMsg = true;

						sendBroadcast();
					}
				}
			}

			try {
				// A 20-second pause; an interrupt is logged and the polling continues.
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("MSG_SEND_TAG");
		MyApplication.getInstance().sendBroadcast(intent);
	}

	// 获取消息
	protected HttpResult getSysMsg() {
		HttpResult httpResult = null;

		if (Utils.isNetworkAvailable(MyApplication.getInstance())) {
			// Both time bounds are sent as empty strings; put only fails on a null key or
			// non-finite number, so the catch is never reached with these values.
			JSONObject jo = new JSONObject();
			try {
				jo.put("beginTime", "");
				jo.put("endTime", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			httpResult = NetAide.postHttpData(jo.toString(),
					"messages/systemMessage");
		}

		return httpResult;
	}
}
