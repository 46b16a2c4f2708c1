/*
 * Customer-service chat screen: it opens an XMPP connection on a background thread, logs in
 * anonymously, joins a workgroup queue with the name and phone from the launching intent, and
 * waits to be placed in a multi-user chat room. A packet filter reads the raw XML of each incoming
 * packet to pick up the wait time and queue position, the room to join, and busy errors. The
 * filter and listener threads never touch views; they post numbered messages to the UI handler.
 * Once joined, agent messages and the customer's own sent messages go through addMessage, and a
 * participant listener ends the session when the customer is left alone. The connection, workgroup
 * and timer are shared across these threads and released in onDestroy.
 */
package com.velnonor.group.onlineservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonor.group.ChatBaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.adapter.ChatListAdapter;
import com.velnonor.group.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.workgroup.user.Workgroup;
import org.jivesoftware.smackx.workgroup.util.ModelUtil;

// 聊天室
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility" })
public class ChatRoomActivity extends ChatBaseActivity implements
		PacketListener {
	private ListView listview;
	private TextView sendMsg;
	private ImageView button_left;
	private EditText msgText;
	// Backing list for the adapter; only UI-thread code (the handler and sendMessage) appends to
	// it, through addMessage.
	private List<ChatMessage> chatmessages = new ArrayList<ChatMessage>();
	private TextView titletext;
	private AlertDialog.Builder dialog;
	private Context context;
	private ConnectionChangeReceiver myReceiver;
	private ChatListAdapter adapter;
	private MultiUserChat groupChat;

	// time and position are written by the packet filter on the connection thread and read when
	// the handler processes message 1.
	private String time, position, nickname, phone; // 排队时间，排队人数，昵称，手机号
	// Replaced on each participant change and cancelled when the session ends or the activity is
	// destroyed.
	private Timer timer;

	// Runs on the UI thread and maps the codes posted from network threads: 0 agent message, 1
	// queued, 2 joined, 3 failure, 4 busy, 5 session over.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 收到客服消息
				addMessage(msg.getData().getString("content"), "示例金融客服"
						+ msg.getData().getString("from"), 0);
				break;
			case 1: // 当前客服正忙，提示用户排队
				closeProgressDialog();
				getBacktrackdialog().setActivity(ChatRoomActivity.this);
				showQueueDialog("目前客服正忙，在您之前还有" + position + "人排队，大概需要"
						+ time + "秒，请稍作等待…");
				break;
			case 2:
				// Closed here, after case 1 has shown the queue dialog.
				closeProgressDialog();
				closeQueueDialog();
				Toast.makeText(context, "你已连接客服,可开始对话", Toast.LENGTH_LONG)
						.show();
				break;
			case 3: // 连接失败
				// A failure that arrives after the user has left shows nothing.
				if (isFinishing()) {
					break;
				}
				closeProgressDialog();
				closeQueueDialog();
				// Dismissing this dialog closes the screen.
				dialog = new AlertDialog.Builder(context);
				dialog.setMessage("客服连接失败，也可通过拨打客服电话：4000-000-000咨询。");
				dialog.setNegativeButton("确定", null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						finish();
					}
				});
				dialog.show();
				break;
			case 4: // 客服繁忙
				dialog = new AlertDialog.Builder(context);
				dialog.setMessage("客服正忙，也可通过拨打客服电话：4000-000-000咨询。");
				dialog.setNegativeButton("确定", null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
				break;
			case 5: // 咨询结束
				// timer is set here, since message 5 is only sent from checkForEmptyRoom, which
				// only the timer task calls.
				timer.cancel();
				dialog = new AlertDialog.Builder(context);
				dialog.setMessage("本次咨询已结束,欢迎下次使用");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.setNegativeButton("确定", null);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registered before the layout is set; its prompt only needs this activity's window, not
		// the views.
		registerReceiver();
		setContentView(R.layout.activity_chat_room);
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			nickname = bundle.getString("name");
			phone = bundle.getString("phone");
		}
		// Stays up until the handler gets message 1, 2 or 3, or the filter sees a busy error.
		showProgressDialog("正在连接客服，请稍候…");
		initView();
		initListener();
		// Started after the views exist, because handler messages write to the list and adapter.
		initConnection();
	}

	@Override
	public Object initView() {
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("聊天");
		button_left = (ImageView) findViewById(R.id.button_left);
		// Header row stamped with the date and time the screen opened.
		final TextView tv = new TextView(this);
		tv.setText(DateFormat.format("MM月dd日 HH:mm", new Date()).toString());
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setBackgroundResource(R.color.base_color);
		sendMsg = (TextView) findViewById(R.id.chat_send);
		msgText = (EditText) findViewById(R.id.chat_edit);
		listview = (ListView) findViewById(R.id.chatroom_list);
		listview.addHeaderView(tv);
		adapter = new ChatListAdapter(this);
		adapter.setMessagelist(chatmessages);
		listview.setAdapter(adapter);
		listview.setOnTouchListener(new View.OnTouchListener() { // 去掉ListView点击时软键盘的问题

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The list's own window token works even when no view holds focus.
						manager.hideSoftInputFromWindow(arg0.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Returning false lets the list still scroll and handle taps.
						return false;
					}

				});
		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		return null;
	}

	@Override
	public void initData() {

	}

	// 连接服务器
	private void initConnection() {
		// Network calls run off the UI thread; results come back only through the handler.
		new Thread() {
			public void run() {
				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						host, port);
				connection = new XMPPConnection(connConfig);
				PacketListener listener;
				try {
					// Receives nothing, because the filter below returns false for every packet;
					// the filter exists only for its side effects.
					listener = new PacketListener() {

						@Override
						public void processPacket(Packet packet) {

						}
					};

					PacketFilter filter = new PacketFilter() {

						@Override
						public boolean accept(Packet packet) {

							String xml = packet.toXML();
							Log.i("xml", xml);
							if (xml.contains("time")
									&& xml.contains("position")) {
								// Example: for "<time>30</time>" at index 0, timeEnd is 8 and
								// substring(6, 8) gives "30"; 6 and 10 are the lengths of the
								// opening tags.
								int timeStart = xml.indexOf("<time>");
								int timeEnd = xml.indexOf("</time>");
								int positionStart = xml.indexOf("<position>");
								int positionEnd = xml.indexOf("</position>");
								if (timeStart >= 0 && timeEnd >= timeStart + 6
										&& positionStart >= 0
										&& positionEnd >= positionStart + 10) {
									time = xml.substring(timeStart + 6, timeEnd);

									position = xml.substring(positionStart + 10,
											positionEnd);

									handler.sendEmptyMessage(1);
								}
							}
							// Room name is the text after the six characters `from="` up to three
							// characters before the first "workgroup"; once a room is joined this
							// block is skipped.
							if ((groupChat == null || !groupChat.isJoined())
									&& xml.contains("from")
									&& xml.contains("@conference.")) {
								int groupStart = xml.indexOf("from=");
								int groupEnd = xml.indexOf("workgroup");
								if (groupStart >= 0
										&& groupEnd - 3 > groupStart + 6) {
									String roomName = xml.substring(
											groupStart + 6, groupEnd - 3);
									joinRoom(roomName);
								}
							}
							// Any packet containing "error", "code" and "50" anywhere is treated
							// as the service being busy.
							if (xml.contains("error") && xml.contains("code")
									&& xml.contains("50")) {
								closeProgressDialog();
								handler.sendEmptyMessage(4);
							}
							return false;
						}
					};

					connection.addPacketListener(listener, filter);
					connection.connect();
					connection.loginAnonymously();
					// Left while connecting: onDestroy found no workgroup to leave, so the connection
					// closes here instead of joining the queue.
					if (isFinishing()) {
						connection.disconnect();
						return;
					}
					workgroup = new Workgroup(groupName, connection);
					final Map<String, Object> map = new HashMap<String, Object>();
					map.put("username", nickname);
					map.put("email", phone);
					if (workgroup == null) {
						return;
					}
					try {
						// The nickname and phone go into the queue form as "username" and "email".
						workgroup.joinQueue(map, null);
					} catch (XMPPException e) {
						// Errors coded 50x already reach the packet filter above, which shows the
						// service as busy.
						if (e.getXMPPError() == null || e.getXMPPError().getCode() / 10 != 50) {
							// Example: code 503 gives 50 and sends nothing here; code 404 gives 40
							// and shows the failure dialog.
							handler.sendEmptyMessage(3);
						}
					}

				} catch (XMPPException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	// Called from the packet filter, so it runs on the connection's thread; the customer's room
	// nickname is the name plus "(客户)".
	private void joinRoom(String roomName) {
		try {
			groupChat = new MultiUserChat(connection, roomName);
			groupChat.join(nickname + "(客户)");
			groupChat.addParticipantListener(new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					// The newest check replaces a pending one, so only one timer runs.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					// Each presence change restarts a one-second wait, so the room is counted only
					// after changes settle.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							checkForEmptyRoom();
						}
					}, 1000);

				}
			});
			if (groupChat.isJoined()) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}

			listenForMessages(connection, groupChat);
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}

	private void checkForEmptyRoom() {
		if (groupChat != null) {
			int size = groupChat.getOccupantsCount();
			// One occupant means only this customer is left, so the session ends.
			if (size == 1) {
				if (connection.isConnected()) {
					groupChat.leave();
					connection.removePacketListener(this);
					connection.disconnect();
				}
				// Nulling these makes onClick stop sending and onDestroy skip the disconnect.
				groupChat = null;
				connection = null;
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * 添加消息监听，把他人发来的非空消息显示到界面上
	 */
	public void listenForMessages(XMPPConnection con, MultiUserChat chat) {

		// Runs on a connection thread and forwards each message with a body to the handler,
		// skipping this customer's own.
		PacketListener packetListener = new PacketListener() {

			public void processPacket(Packet packet) {
				final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				boolean hasBody = ModelUtil.hasLength(message.getBody());
				if (hasBody) {
					String from = StringUtils.parseResource(message.getFrom());
					String nick = nickname + "(客户)";
					// Example: with name "Li", a resource "Li(客户)" ends with the room nickname and
					// is skipped, as is plain "li".
					if (!from.equalsIgnoreCase(nickname)) {
						if (from.contains(nick)
								&& from.subSequence(
										from.length() - nick.length(),
										from.length()).equals(nick)) {
							// 自己发送的消息不重复显示
						} else {
							Bundle b = new Bundle();
							b.putString("content", message.getBody());
							b.putString("from", from);
							Message m = new Message();
							m.setData(b);
							m.what = 0;
							handler.sendMessage(m);
						}
					}
				}
			}
		};
		groupChat.addMessageListener(packetListener);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.chat_send:
			// Empty text and emoticons are rejected before anything is sent.
			String content = msgText.getText().toString();
			
			if (com.velnonor.group.utils.StringUtils.isEmpty(content)) {
				Toast.makeText(context, "消息内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!com.velnonor.group.utils.StringUtils.isNotEmoticons(content)) {
				Toast.makeText(context, "消息内容不能包含特殊字符或表情", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Before a room is joined, or after it ends, the send button does nothing.
			if (groupChat != null && connection.isConnected()) {
				sendMessage();
			}
			break;
		}
	}

	private void sendMessage() {
		// 发送消息到多点聊天，把消息显示到界面上
		try {
			String content = msgText.getText().toString();
			groupChat.sendMessage(msgText.getText().toString());
			msgText.setText("");
			// Shown locally, since the message listener drops echoes of this customer's nickname.
			addMessage(content, nickname, 1); // 自己的消息
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}

	// isService is 0 for agent messages and 1 for the customer's own; the list is rebound and
	// scrolled to the newest row.
	public void addMessage(String content, String nickname, int isService) {
		ChatMessage chatm = new ChatMessage();
		chatm.setContent(content);
		chatm.setIsService(isService);
		chatm.setNickname(nickname);
		chatmessages.add(chatm);
		adapter.setMessagelist(chatmessages);
		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);
		listview.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection is closed only when a workgroup exists; a null one is handled by the
		// connecting thread's isFinishing check.
		if (connection != null && connection.isConnected()) {
			if (workgroup != null) { // 离开排队
				try {
					workgroup.departQueue();
				} catch (XMPPException e) {
					e.printStackTrace();
				} finally {
					workgroup = null;
					connection.disconnect();
					connection = null;
				}
			}
		}

		// Stops a pending empty-room check from firing after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (myReceiver != null) {
			unregisterReceiver();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A down event that reaches the activity hides the keyboard and is consumed; other events
		// fall through.
		if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return super.onTouchEvent(motionEvent);
	}

	@Override
	public void processPacket(Packet packet) {

	}

	// Watches connectivity broadcasts while the screen is alive; registered in onCreate and
	// unregistered in onDestroy.
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A non-cancelable prompt appears only when both mobile and Wi-Fi are down; dismissing
			// it ends the chat. A device without mobile data (a Wi-Fi-only tablet) has no mobile info.
			if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
				dialog = new AlertDialog.Builder(context);
				dialog.setMessage("网络断开连接，可通过拨打客服电话：4000-000-000咨询。");
				dialog.setNegativeButton("确定", null);
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * 注册广播接收
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 注销广播接收
	 */
	private void unregisterReceiver() {
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
}
