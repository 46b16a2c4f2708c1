/*
 * Builds the More screen, whose rows open help, a finance calculator, feedback, about and
 * system-message screens, a hotline call dialog and online support. The hotline label and call
 * dialog show the sales contact stored in preferences, or the default customer-service number when
 * none is stored. Online support starts ListenChat on a worker thread. That thread connects
 * anonymously over XMPP and posts codes 0, 1 or 2 to handler, which on the UI thread shows the
 * waiting dialog, then opens a chat or info screen, or reports that support is offline. onPause
 * tears down the connection and workgroup shared with that thread.
 */
package com.velnonor.group.activitygroup;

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

import com.velnonor.group.ChatBaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.activityclient.AboutUsActivity;
import com.velnonor.group.activityclient.ClientFeedBackActivity;
import com.velnonor.group.activityclient.FinaceCounterActivity;
import com.velnonor.group.activityclient.HelpInfoActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.onlineservice.ChatRoomActivity;
import com.velnonor.group.onlineservice.CheckInfoActivity;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.workgroup.user.Workgroup;

public class MoreActivity extends ChatBaseActivity {

	private ImageView button_left; // 消息通知
	private TextView titletext;
	private RelativeLayout rl_online; // 网络客服
	private RelativeLayout rl_help; // 帮助中心
	private RelativeLayout rl_calculator; // 财务计算器
	private RelativeLayout rl_suggestion; // 客户反馈
	private RelativeLayout rl_about_us; // 关于我们
	private RelativeLayout rl_hot_line; // 400热线
	
	private SysMsgReceiver sysMsgReceiver;
	private Context context;
	private Dialog dialogCall;
	private Button dialog_call_confirm_bt;
	private Button dialog_call_cancel_bt;
	private TextView call_dialog_name_tv;
	private TextView call_dialog_phone_tv;
	private String salePhone;
	private TextView sale_phone;

	private ListenChat listenChat;
	/**
	 * Gets ListenChat's codes on the main thread, so dialogs and activity starts stay on the UI
	 * thread. With code 1, a logged-in user goes to ChatRoomActivity with loginID and the stored
	 * phone in the bundle, and a guest goes to CheckInfoActivity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showQueueDialog("正在连接客服，请稍候…");
				break;
			case 1:
				closeQueueDialog();
				if (Global.loginStatus) {
					Bundle bundle = new Bundle();
					bundle.putString("name", Global.loginID);
					bundle.putString("phone",
							BasicSetting.getInstance(context).getPhone());
					Utils.startActivity(context, ChatRoomActivity.class, bundle);
				} else {
					Utils.startActivity(context, CheckInfoActivity.class);
				}
				break;
			case 2:
				closeQueueDialog();
				// Code 2 is sent both when the workgroup is unavailable and when connecting fails,
				// so the user sees the same offline message either way.
				showDialog("目前客服不在线，请在工作日的9:00-17:00咨询", "确定");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		context = this;
		initView();
		initListener();
		initData();
	}

	/**
	 * onResume also calls this, so each return to the screen refreshes the notification icon and
	 * the contact label.
	 */
	@Override
	public Object initView() {
		
		
		button_left = (ImageView) findViewById(R.id.button_left);
		// Global.hasNewSysMsg picks the highlighted icon; onResume hands this same view to
		// SysMsgReceiver.
		if(Global.hasNewSysMsg){
			button_left.setImageResource(R.drawable.msg_notify_new);
		}else{
			button_left.setImageResource(R.drawable.selector_msg_notify);
		}
		
		
		rl_online = (RelativeLayout) findViewById(R.id.rl_online);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_calculator = (RelativeLayout) findViewById(R.id.rl_calculator);
		rl_suggestion = (RelativeLayout) findViewById(R.id.rl_suggestion);
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_hot_line = (RelativeLayout) findViewById(R.id.rl_hot_line);
		titletext = (TextView) findViewById(R.id.titletext);
		sale_phone = (TextView) findViewById(R.id.sale_phone);
		// Cached for onClick, which dials it when the call dialog is confirmed.
		salePhone = PreferencesUtils.getString(context, "SALE_PHONE");
		titletext.setText("更多");
		// The sales contact shows only when a name is stored and the user is logged in; a guest,
		// or a stored phone with no name, gets the default hotline text. Example: SALE_NAME "A",
		// logged in, SALE_PHONE empty shows "A" followed by five spaces and nothing.
		if (!StringUtils.checkNull(
				PreferencesUtils.getString(context, "SALE_NAME")).isEmpty()
				&& Global.loginStatus) {
			sale_phone.setText(StringUtils.checkNull(PreferencesUtils.getString(context, "SALE_NAME")) + "     " +StringUtils.checkNull(salePhone));
		} else {
			sale_phone.setText(StringUtils.checkNull("客服           4000-123-456"));
		}
		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		rl_hot_line.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_calculator.setOnClickListener(this);
		rl_suggestion.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_online.setOnClickListener(this);

		return null;
	}

	/**
	 * Inflates a new dialog view on each hotline tap and re-reads salePhone, so confirm dials the
	 * latest stored number. Each label falls back on its own: a stored name with no phone shows
	 * that name next to the default number.
	 */
	protected void showCallDialog() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_call_dialog, null);

		dialog_call_confirm_bt = (Button) view
				.findViewById(R.id.dialog_call_confirm_bt);
		dialog_call_cancel_bt = (Button) view
				.findViewById(R.id.dialog_call_cancel_bt);

		call_dialog_name_tv = (TextView) view
				.findViewById(R.id.call_dialog_name_tv);
		call_dialog_phone_tv = (TextView) view
				.findViewById(R.id.call_dialog_phone_tv);
		salePhone = PreferencesUtils.getString(context, "SALE_PHONE");
		String saleName = PreferencesUtils.getString(context, "SALE_NAME");
		call_dialog_name_tv.setText(StringUtils.checkNull(saleName).isEmpty() ? "客服"
				: saleName);
		call_dialog_phone_tv
				.setText(StringUtils.checkNull(salePhone).isEmpty() ? "4000-123-456"
						: salePhone);

		dialog_call_confirm_bt.setOnClickListener(this);
		dialog_call_cancel_bt.setOnClickListener(this);

		// The activity, not the application context, is passed, since a Dialog must be attached to
		// a window-owning context to show.
		dialogCall = new Dialog(this, R.style.signinDialog);
		dialogCall.setContentView(view);
		dialogCall.show();

	}

	@Override
	public void initData() {

	}

	/**
	 * ListenChat runs on its own thread, so the connect and login keep off the UI thread while the
	 * waiting dialog shows.
	 */
	private void initConnection() {
		listenChat = new ListenChat();
		new Thread(listenChat).start();
	}
	
	@Override
	public void onResume() {
		// initView runs before the receiver is built, so the receiver gets the current button_left
		// with its current icon.
		initView();
		sysMsgReceiver = new SysMsgReceiver(context, button_left);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume: the receiver is unregistered on each pause and recreated on each
		// resume.
		if(sysMsgReceiver!=null)sysMsgReceiver.unregister();
		
		// Because the session is dropped here, the next tap on the online row builds a fresh
		// connection and workgroup.
		if(connection!=null&&connection.isConnected())connection.disconnect();
		workgroup = null;
		connection =null;
		listenChat = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_call_confirm_bt:
			// The branch is chosen by SALE_NAME, not by salePhone, and salePhone holds whatever
			// showCallDialog last read. With no name stored, the fixed parts join into
			// tel:4000123456. ACTION_CALL places the call directly instead of opening the dialer.
			if (!StringUtils.checkNull(
					PreferencesUtils.getString(context, "SALE_NAME"))
					.isEmpty()) {
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ StringUtils.checkNull(salePhone)));
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + "4000" + "123" + "456"));
				startActivity(intent);
			}
			break;
		case R.id.dialog_call_cancel_bt:
			// Only cancel dismisses dialogCall; confirm starts the call and leaves the dialog
			// open.
			dialogCall.dismiss();
			break;
		case R.id.rl_hot_line: // 电话咨询
			showCallDialog();
			break;
		case R.id.rl_online: // 在线咨询
			initConnection();
			break;
		case R.id.rl_help://帮助中心
			Utils.startActivity(context, HelpInfoActivity.class);
			break;
		case R.id.rl_calculator://计算器
			Utils.startActivity(context, FinaceCounterActivity.class);
			break;
		case R.id.rl_suggestion://客户反馈
			Utils.startActivity(context, ClientFeedBackActivity.class);
			break;
		case R.id.rl_about_us://关于我们
			Utils.startActivity(context, AboutUsActivity.class);
			break;
		case R.id.button_left://系统消息
			Utils.startActivity(context, SystemMsgActivity.class);
		default:
			break;
		}
		// Every click is also passed to ChatBaseActivity.onClick, including the ones handled
		// above.
		super.onClick(v);
	}

	/**
	 * Runnable that opens an anonymous XMPP session and reports through handler: 0 before
	 * connecting, then 1 if the workgroup is available or 2 if not or if it can't be reached.
	 */
	class ListenChat implements Runnable {
		@Override
		public void run() {
			// Posted before connecting, so the waiting dialog is up during the blocking connect
			// and login.
			handler.sendEmptyMessage(0);
			// 获得连接
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					host, port);
			connection = new XMPPConnection(connConfig);
			try {
				// 连接与登录
				connection.connect();
				connection.loginAnonymously();
				// host, port and groupName are not set in this class. connection and workgroup are
				// shared with onPause, which nulls them.
				workgroup = new Workgroup(groupName, connection);
				closeProgressDialog();
				if (workgroup.isAvailable()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// An XMPPException, or onPause dropping the connection while this thread still uses it
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		}
	}
}
