/*
 * Lists the signed-in user's messages. getMessage calls "messages/myMessage" with the login token
 * on a worker thread and stores the result in myMessage, then posts what 0 (result present) or 1
 * (null) to myMessagehandler. On the main thread, what 0 with a successful result runs setData.
 * setData parses the JSON array, converts it to beans, caches their contents locally and binds the
 * list adapter. Unsuccessful results produce a toast, and what 1 falls through to the default
 * case.
 */
package com.velnonor.group.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.adapter.MessageAdapter;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.MessageUtils;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.torrorio.service.responseBean.MyMessageResponseBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的消息
 * 
 */
@SuppressLint("HandlerLeak")
public class MessageActivity extends BaseActivity {

	private ListView message_list;
	private ImageView button_left;
	private TextView titletext;
	private List<MyMessageResponseBean> myMessageList;
	/**
	 * Written by the worker thread before it posts to the handler. The handler reads it afterwards
	 * on the main thread.
	 */
	private HttpResult myMessage;

	private ListAdapter adapter;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		context = this;
		initView();
		initData();
		initListener();
		getDataFormHttp();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		message_list = (ListView) findViewById(R.id.message_list);
		titletext = (TextView) findViewById(R.id.titletext);

		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		return null;
	}

	@Override
	public void initData() {
		titletext.setText("我的消息");
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataFormHttp() {
		getMessage();
	}

	/**
	 * 数据拼装
	 */
	protected void setData() {
		// If parsing fails, messageArray stays null and is still handed to the converter.
		JSONArray messageArray = null;
		try {
			messageArray = new JSONArray(myMessage.message);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		myMessageList = MessageUtils.convertJsonToMessageBean(messageArray);
		saveMsgToLocal();
		adapter = new MessageAdapter(context, myMessageList, 0);
		message_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.button_left:
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取我的消息
	 * 
	 */
	protected void getMessage() {
		// Without a network connection only an alert is shown and no request is started.
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.getinfo);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					myMessage = NetAide.getHttpData("messages/myMessage",
							Global.loginToken);

					if (myMessage != null) {
						myMessagehandler.sendEmptyMessage(0);
					} else {
						myMessagehandler.sendEmptyMessage(1);
					}
					// Runs after the message is posted, whether the result was null or not, so the
					// progress dialog closes in both cases.
					Utils.dismissDialog();
				}
			});
			thread.start();
		} else {
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}

	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage may touch views.
	 */
	private Handler myMessagehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (myMessage.success) {// 网络获取数据成功
					setData();
				} else {
					// Error code "505" gets a fixed support message, and any other failure shows
					// the server's errorMessage.
					if("505".equals(myMessage.errorCode)){
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
					}else {
						ToastUtil.showShortToast(context, myMessage.errorMessage);
					}
				}
				break;

			default:
				break;
			}
		};

	};
	
	/**
	 * 保存消息内容到本地
	 */
	protected void saveMsgToLocal() {
		// Joins every message's content with a leading ";". For example, contents "a" and "b" give
		// ";a;b", and an empty list stores "".
		String chatMsg = "";
		for (MyMessageResponseBean msg : myMessageList) {
			chatMsg = chatMsg + ";" + msg.getContent();
		}
		PreferencesUtils.putString(context, "MY_MSG_KEY", chatMsg);
		// Caching the list marks the messages as seen, so the new-message flag is cleared.
		Global.hasNewMyMsg = false;
	}
}
