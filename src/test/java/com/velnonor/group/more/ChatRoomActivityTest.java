/*
 * Drives the chat screen against the ChatServer that TestSupport provides. The screen joins with
 * the name and phone from its intent and waits in a queue dialog until it is routed to an agent.
 * It then exchanges messages until the agent leaves. setRouteDelay sets how long routing takes: 0
 * routes at once and 60000 keeps the user queued. tearDown destroys any open screen and sets the
 * delay back to 2000.
 */
package com.velnonor.group.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.onlineservice.ChatRoomActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {
	/**
	 * Taken from TestSupport in setUp, and again after the unreachable-server test stops it.
	 */
	private ChatServer chat;
	/**
	 * Set by open and destroyed in tearDown. A test that destroys the screen itself sets this to
	 * null.
	 */
	private ActivityController<ChatRoomActivity> controller;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
		chat = TestSupport.chat();
		chat.setAvailable(true);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Restores the routing delay that tests change.
		chat.setRouteDelay(2000);
	}

	private ChatRoomActivity open() {
		// The name is expected as the join form's username, and the phone in its email field.
		Intent intent = new Intent().putExtra("name", "王五").putExtra("phone", "13700137000");
		controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
		return controller.get();
	}

	/** Queue, room, both ways of talking and the agent's leaving; the agent may take the user at once. */
	@Test
	public void chatsWithTheAgentUntilItLeaves() throws Exception {
		chat.setRouteDelay(0);
		ChatRoomActivity room = open();
		// the main thread is still busy when the room is joined: the queue dialog is shown late
		Field field = ChatRoomActivity.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(room);
		// Polls in real time, up to 10 s and 20 ms at a time, until the private handler holds a
		// message whose what is 2.
		for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(2) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		TestSupport.waitUntil(() -> "你已连接客服,可开始对话".equals(ShadowToast.getTextOfLatestToast()));
		Dialog queue = ShadowDialog.getLatestDialog();
		// With no routing wait, the dialog reports 0 people ahead and about 1 second, and it is
		// already closed.
		assertTrue(TestSupport.texts(queue.getWindow().getDecorView()).contains("在您之前还有0人排队，大概需要1秒"));
		assertFalse(queue.isShowing());
		assertEquals("王五", chat.lastJoinForm().get("username"));
		assertEquals("13700137000", chat.lastJoinForm().get("email"));

		EditText edit = (EditText) room.findViewById(R.id.chat_edit);
		View send = room.findViewById(R.id.chat_send);
		edit.setText("");
		send.performClick();
		assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
		// A surrogate pair (an emoji) is refused before anything is sent.
		edit.setText("你好\uD83D\uDE00");
		send.performClick();
		assertEquals("消息内容不能包含特殊字符或表情", ShadowToast.getTextOfLatestToast());
		edit.setText("我想了解产品");
		send.performClick();
		// A valid message reaches the server and clears the input box.
		assertEquals("我想了解产品", chat.awaitUserMessage(5000));
		assertEquals("", edit.getText().toString());

		chat.agentSay("您好，请问有什么可以帮您？");
		ListView list = (ListView) room.findViewById(R.id.chatroom_list);
		// The count reaches 3 once the reply is shown; rows 1 and 2 hold the user's message and
		// the agent's message.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		View mine = list.getAdapter().getView(1, null, list), agent = list.getAdapter().getView(2, null, list);
		assertEquals("王五\n我想了解产品\n", TestSupport.texts(mine));
		// The agent's full-width comma and question mark are shown as ASCII ones, and the sender
		// line is a fixed prefix plus ChatServer.AGENT.
		assertEquals("示例金融客服" + ChatServer.AGENT + "\n您好,请问有什么可以帮您?\n", TestSupport.texts(agent));

		chat.agentLeave();
		// ProgressDialog extends AlertDialog, so the wait skips past it to reach the end dialog.
		TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次咨询已结束,欢迎下次使用", shadowOf(end).getMessage().toString());
		// The negative button of the end dialog closes the screen.
		end.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertTrue(room.isFinishing());
	}

	/** Back on the queue dialog leaves the screen, and leaving takes the user out of the queue. */
	@Test
	public void leavingWhileQueuedDepartsTheQueue() throws Exception {
		chat.setRouteDelay(60000);
		final ChatRoomActivity room = open();
		// Waits until exactly one user is queued and the showing dialog contains the
		// queue-position text.
		TestSupport.waitUntil(() -> chat.queueSize() == 1 && ShadowDialog.getLatestDialog().isShowing()
				&& TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("人排队"));
		// Back is sent straight to the dialog's onKeyDown.
		ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(room.isFinishing());
		controller.pause().stop().destroy();
		controller = null;
		// Destroying the screen must take the user out of the queue.
		assertEquals(0, chat.queueSize());
	}

	/** With no focused view a touch on the list passes; a Wi-Fi-only device off Wi-Fi is told the network is down. */
	@Test
	public void listTouchAndNetworkLossWithoutFocusOrMobileData() throws Exception {
		ChatRoomActivity room = open();
		long now = SystemClock.uptimeMillis();
		// A down event while no view has focus must not throw.
		room.findViewById(R.id.chatroom_list).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ConnectivityManager cm = (ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the mobile network info leaves a device with Wi-Fi only, and the broadcast
		// makes the screen react to the change.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		// Any shown AlertDialog carrying the network-lost message counts, since other dialogs may
		// be shown after it.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "网络断开连接，可通过拨打客服电话：4000-000-000咨询。".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
	}

	/** An unreachable chat server ends the wait with the failure message. */
	@Test
	public void unreachableServerIsReported() throws Exception {
		// The chat server is stopped so the connection fails, and finally takes a server from
		// TestSupport again for later tests.
		chat.stop();
		try {
			open();
			TestSupport.waitUntil(() -> "客服连接失败，也可通过拨打客服电话：4000-000-000咨询。"
					.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			chat = TestSupport.chat();
		}
	}

	/** Leaving while still connecting: the late connection closes instead of joining the queue. */
	@Test
	public void leavingWhileConnectingJoinsNoQueue() throws Exception {
		chat.setRouteDelay(60000);
		Intent intent = new Intent().putExtra("name", "王五").putExtra("phone", "13700137000");
		// Only create runs, so the screen is still connecting when it is finished and destroyed.
		ActivityController<ChatRoomActivity> connecting = Robolectric.buildActivity(ChatRoomActivity.class, intent).create();
		connecting.get().finish();
		connecting.destroy();
		// Waits up to 3 s for a late join; the queue must still be empty at the end.
		for (long end = System.currentTimeMillis() + 3000; chat.queueSize() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(0, chat.queueSize());
	}
}
