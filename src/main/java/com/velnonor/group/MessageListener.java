/*
 * Polls the user's messages endpoint every 20 seconds in an endless loop on its own thread. When
 * the server returns a message whose content is not among the locally saved ones, it sets
 * Global.hasNewMyMsg and sends a MY_MSG_SEND_TAG broadcast. The saved list is the MY_MSG_KEY
 * preference, a semicolon-separated string of contents; when that preference is absent, any
 * non-empty server list counts as new. Each round broadcasts at most once.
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

public class MessageListener extends Thread {

	@Override
	public void run() {
		while (true) {
			String localMsgNames = PreferencesUtils.getString(
					MyApplication.getInstance(), "MY_MSG_KEY");
			if (localMsgNames != null) {
				// For example, the saved value "a;b" becomes ["a", "b"].
				String[] localMsgNameStrs = localMsgNames.split(";");
				// Null when offline, in which case this round does nothing and the thread just
				// sleeps.
				HttpResult httpResult = getMyMsg();

				if (httpResult != null) {
					JSONArray messageArray = null;
					try {
						messageArray = new JSONArray(httpResult.message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					List<MyMessageResponseBean> myMessageList = MessageUtils
							.convertJsonToMessageBean(messageArray);

					// Stops at the first server message with no matching saved content. With saved
					// "a;b" and server contents [a, c], "a" matches, "c" does not, and a single
					// broadcast follows.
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
							// The flag is only ever set to true here, and it is set before the
							// broadcast so receivers can read it.
							Global.hasNewMyMsg = true;

							sendBroadcast();
							break;
						}
					}
				}
			} else {
				HttpResult httpResult = getMyMsg();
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
						Global.hasNewMyMsg = true;

						sendBroadcast();
					}
				}
			}

			try {
				// 20000 ms is 20 seconds. An interrupt is only logged and the loop goes on, so
				// interrupting does not stop the thread.
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("MY_MSG_SEND_TAG");
		MyApplication.getInstance().sendBroadcast(intent);
	}

	// 获取消息
	protected HttpResult getMyMsg() {
		HttpResult httpResult = null;

		if (Utils.isNetworkAvailable(MyApplication.getInstance())) {
			System.out.println("******** My Message API **********");
			// Reads Global.loginToken afresh on each call, so a later login is picked up.
			httpResult = NetAide.getHttpData("messages/myMessage",
					Global.loginToken);
		}

		return httpResult;
	}
}
