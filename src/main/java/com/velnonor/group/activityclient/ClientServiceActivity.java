/*
 * Shows the stored sales phone, lets the user submit a service message, and opens call dialogs.
 * getMessage posts the text with Global.loginToken to "messages/serversMessage" on a worker thread
 * and reports through myMessagehandler. Two icons build a call dialog that sets salePhone, either
 * to the fixed service number or to the stored SALE_PHONE. onClick later reads salePhone to dial,
 * or shows a warning when it is empty. initData hides the sales block when no SALE_NAME is stored.
 */
package com.velnonor.group.activityclient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientServiceActivity extends BaseActivity {
	private ImageView button_left;
	private TextView mcontent;
	private TextView sprinttext;
	private RelativeLayout sprintcontent;
	private String salePhone;
	private Button submit;
	private Context context;
	String mcontentq;
	String mtelq;
	private Button dialog_call_confirm_bt;
	private Button dialog_call_cancel_bt;
	
	private ImageView today_mileage_image_q;
	private ImageView today_mileage_image_q1;
	private Dialog dialogCall;

	private TextView call_dialog_name_tv;
	private TextView call_dialog_phone_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set first because initData and the toasts read it.
		context = this;
		setContentView(R.layout.activity_client_service);
		mcontent = (TextView) findViewById(R.id.service_contentq);
		sprinttext = (TextView) findViewById(R.id.sprinttext);
		sprintcontent = (RelativeLayout) findViewById(R.id.sprintcontent);
		// salePhone starts as the stored sales number, and showCallDialog replaces it each time a
		// dialog opens.
		salePhone = PreferencesUtils.getString(this, "SALE_PHONE");
		sprinttext.setText("销售电话：  " + StringUtils.checkNull(salePhone));
		submit = (Button) findViewById(R.id.service_buttonq);
		button_left = (ImageView) findViewById(R.id.button_left);
		today_mileage_image_q = (ImageView) findViewById(R.id.today_mileage_image_q);
		today_mileage_image_q1 = (ImageView) findViewById(R.id.today_mileage_image_q1);
		mcontentq = "";
		TextView mText = (TextView) findViewById(R.id.titletext);
		mText.setText("客户服务");
		mText.setTextSize(19);
		initData();
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMessage();
			}
		});
		
		today_mileage_image_q.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCallDialog(false);
			}
		});
		
		today_mileage_image_q1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCallDialog(true);
			}
		});

	}

	/**
	 * Builds a fresh view and Dialog on every call and keeps only the latest in dialogCall, which
	 * the cancel button dismisses. Both buttons send their clicks to this activity's onClick. With
	 * isService true, the fixed service number is used. Otherwise SALE_PHONE is read again from
	 * preferences, so a number saved since onCreate is picked up, and the name and phone pass
	 * through checkNull for display.
	 */
	protected void showCallDialog(boolean isService) {
		LayoutInflater inflater = (LayoutInflater) ClientServiceActivity.this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.activity_call_dialog, null);
		dialog_call_confirm_bt = (Button) view
				.findViewById(R.id.dialog_call_confirm_bt);
		dialog_call_cancel_bt = (Button) view
				.findViewById(R.id.dialog_call_cancel_bt);
		call_dialog_name_tv = (TextView) view
				.findViewById(R.id.call_dialog_name_tv);
		call_dialog_phone_tv = (TextView) view
				.findViewById(R.id.call_dialog_phone_tv);
		if(isService){
			salePhone = "4000123456";
			call_dialog_name_tv	.setText("服务员");
			call_dialog_phone_tv.setText("4000-123-456");
		}else{
			salePhone = PreferencesUtils.getString(this, "SALE_PHONE");
			call_dialog_name_tv	.setText(StringUtils.checkNull(PreferencesUtils.getString(context,
					"SALE_NAME")));
			call_dialog_phone_tv.setText(StringUtils.checkNull(PreferencesUtils.getString(context,
					"SALE_PHONE")));
		}
		dialog_call_confirm_bt.setOnClickListener(this);
		dialog_call_cancel_bt.setOnClickListener(this);
		dialogCall = new Dialog(this, R.style.dialog);
		dialogCall.setContentView(view);
		dialogCall.show();
	}

	/**
	 * Only blank or whitespace-only text is rejected. The worker reads mcontentq, which is set
	 * here before the thread starts.
	 */
	protected void getMessage() {
		mcontentq = mcontent.getText().toString();
		if (mcontentq == null || mcontentq.trim().equals("")) {
			ToastUtil.showShortToast(context, "评论不能为空");
			return;
		}

		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.getinfo);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("content", mcontentq);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The body sent is the plain text mcontentq, together with the login token
					// held in Global.
					myMessage = NetAide.postHttpData(mcontentq,
							"messages/serversMessage",Global.loginToken);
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

	protected void getTelephone() {

		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.getinfo);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("content", mcontentq);
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
				// what 0 is sent only when myMessage is non-null. Success finishes the screen,
				// while "505" and other errors only show a toast.
				if (myMessage.success) {
					ToastUtil.showShortToast(context, "提交成功！");
					finish();
				} else {
					if ("505".equals(myMessage.errorCode)) {
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-123-456");
					} else {
						ToastUtil
								.showShortToast(context, myMessage.errorMessage);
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
	private HttpResult myMessage;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// salePhone comes from the last showCallDialog call, and if checkNull leaves it empty, a
		// toast appears instead of a call. Otherwise ACTION_CALL dials at once, which Android
		// allows only with the CALL_PHONE permission, and the dialog stays open.
		case R.id.dialog_call_confirm_bt:
			if (StringUtils
					.isEmpty(StringUtils
							.checkNull(salePhone))) {
				ToastUtil.showShortToast(context,
						"未分配销售电话！");
				break;
			}
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:"
							+ salePhone));
			startActivity(intent);
			break;
		case R.id.dialog_call_cancel_bt:
			dialogCall.dismiss();
			break;
		}
		// super.onClick still runs for every click, including the dialog buttons.
		super.onClick(v);
	}

	@Override
	public Object initView() {
		return null;
	}

	@Override
	public Object initListener() {
		return null;
	}

	@Override
	public void initData() {
		// Runs from onCreate after sprintcontent is found. A missing or empty SALE_NAME hides the
		// sales phone row, while a stored name leaves it visible.
		if (StringUtils
				.checkNull(
						PreferencesUtils.getString(context,
								"SALE_NAME")).isEmpty()) {
			sprintcontent.setVisibility(View.GONE);
		} 
	}
}
