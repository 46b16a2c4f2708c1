/*
 * Collects a feedback text and a contact entry and checks that neither is blank. It then posts
 * them as the JSON fields "contents" and "links" to "messages/suggestionMessage" on a background
 * thread. The worker stores the response in myMessage and signals myMessagehandler with what 0
 * when a result came back, or 1 when none did. The handler is created on the main thread and turns
 * that signal into a toast, closing the screen on success.
 */
package com.velnonor.group.activityclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ClientFeedBackActivity extends Activity {
	private TextView mText;
	private TextView mcontent;
	private TextView mtel;
	private Button  submit;
	private ImageView btn_left;
	private Context context;
	String mcontentq;
	String mtelq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_feedback);
		mText = (TextView) findViewById(R.id.titletext);
		mcontent = (TextView) findViewById(R.id.client_content);
		mtel = (TextView) findViewById(R.id.client_content_tel);
		submit = (Button) findViewById(R.id.feed_in_button);
		btn_left = (ImageView)findViewById(R.id.button_left);
		mcontentq="";
		mtelq="";
		mText.setText("客户反馈"); 
		mText.setTextSize(19);
		context = this;
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMessage();
			}
		});
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	
	}
	  
	  /**
	   * Copies both fields into mcontentq and mtelq before starting the worker, so the thread
	   * reads fixed strings rather than the live views. Blank or whitespace-only input shows a
	   * toast and sends nothing.
	   */
	  protected void getMessage() {
		  mcontentq  = mcontent.getText().toString();
		  mtelq = mtel.getText().toString();
		  System.out.println("======"+mcontentq);
		  System.out.println("------"+mtelq);
		  if(mcontentq==null||mcontentq.trim().equals("")){
			  ToastUtil.showShortToast(context, "评论不能为空");
			  return;
		  }
		  if(mtelq==null||mtelq.trim().equals("")){
			  ToastUtil.showShortToast(context, "联系方式不能为空");
			  return;
		  }
		  
			// Without a network, a notice dialog appears and no thread starts. Otherwise the
			// progress dialog stays up until the worker dismisses it after signalling the handler.
			if (Utils.isNetworkAvailable(context)) {
				Utils.showProgressDialog(context,
						R.string.please_wait,
						R.string.getinfo);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						JSONObject jo = new JSONObject();
						try {
							jo.put("contents", mcontentq);
							jo.put("links", mtelq);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						myMessage = NetAide.postHttpData(jo.toString(),"messages/suggestionMessage");
						if (myMessage != null)
							myMessagehandler.sendEmptyMessage(0);
						else
							myMessagehandler.sendEmptyMessage(1);
						Utils.dismissDialog();
					}
				});
				thread.start();
			} else {
				Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	  }
	  
	  
		private Handler myMessagehandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A successful result shows a toast and finishes the screen. Error code "505"
					// gets the fixed network-error text, and any other failure shows the server's
					// errorMessage.
					if (myMessage.success) {
						ToastUtil.showShortToast(context, "提交成功！");
						finish();
					}else {
						if ("505".equals(myMessage.errorCode)) {
							ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-123-456");
						} else {
							ToastUtil.showShortToast(context, myMessage.errorMessage);
						}
					}
					break;
				case 1:
					// sent when the request returned no result
					if (myMessage != null) {
						ToastUtil.showShortToast(context, myMessage.errorMessage);
					} else {
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-123-456");
					}
					break;
				}
			}
		};
		/**
		 * Written by the worker thread and read by the handler only after the message it sends
		 * arrives.
		 */
		private HttpResult myMessage;
}
