/*
 * Fetches the system message list from the server when the screen is created, shows it in a
 * ListView and keeps a copy of the message texts in preferences. getMessage posts an empty time
 * range on a worker thread, stores the HttpResult in myMessage and signals myMessagehandler. On
 * success the handler calls setData on the main thread. setData parses the result's message field
 * as a JSON array, converts it to beans, saves their contents through saveMsgToLocal and binds a
 * MessageAdapter.
 */
package com.velnonor.group.mine;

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
import org.json.JSONObject;

public class SystemMsgActivity extends BaseActivity{
	private ImageView button_left;
	private TextView titletext;
	private ListView message_list;
	
	private Context context;
	private List<MyMessageResponseBean> myMessageList;
	private ListAdapter adapter;
	private HttpResult myMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		context=this;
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
		titletext.setText("系统消息");
		
	}
	
	
	private void getDataFormHttp() {
		getMessage();
	}
	
	protected void setData() {
		JSONArray messageArray = null;
		try {
			// If the message field is not a JSON array, the exception is printed and messageArray
			// stays null when it reaches MessageUtils.
			messageArray = new JSONArray(myMessage.message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		myMessageList = MessageUtils.convertJsonToMessageBean(messageArray);
		saveMsgToLocal();
		adapter = new MessageAdapter(context, myMessageList, 1);
		message_list.setAdapter(adapter);
	}
	
	protected void saveMsgToLocal() {
		// Each content gets a leading semicolon, so two messages a and b are stored as ;a;b.
		String msgContents = "";
		for (MyMessageResponseBean myMessageResponseBean : myMessageList) {
			msgContents += ";"+myMessageResponseBean.getContent();
		}
		PreferencesUtils.putString(context, "MSG_KEY", msgContents);
		// The new-message flag is cleared once the fetched list has been saved.
		Global.hasNewSysMsg = false;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here, and this override does not call super.onClick,
		// unlike the registration screens.
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		}
	}

	
	protected void getMessage() {
		if(Utils.isNetworkAvailable(context)){
			Utils.showProgressDialog(context,R.string.please_wait,R.string.getinfo);
			
			Thread thread  = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					
					try {
						// Both bounds are sent as empty strings, the same on every request from
						// this screen.
						jo.put("beginTime","");
						jo.put("endTime", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Blocking post on the worker thread; myMessage is set before the message is
					// sent so the handler can read it.
					myMessage = NetAide.postHttpData(jo.toString(), "messages/systemMessage");
					// A null response sends message 1.
					if(myMessage!=null){
						myMessagehandler.sendEmptyMessage(0);
					}else{
						myMessagehandler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();
				}
			});
			thread.start();
		}else{
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}

	private Handler myMessagehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This runs on the main thread, so setData can replace the ListView's adapter
				// directly.
				if(myMessage.success){
					setData();
				}else {
					// Error code 505 gets a fixed support message and returns early; any other
					// failure shows the server's errorMessage.
					if("505".equals(myMessage.errorCode)){
						ToastUtil.showShortToast(context, "网络错误，请联系客服：400-000-0000");
						return;
					}
					ToastUtil.showShortToast(context, myMessage.errorMessage);
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			}
		}
	};
}
