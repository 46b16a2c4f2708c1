/*
 * Robolectric tests for the MoreActivity tab: the online service row, the hot line row and the
 * rows that open other screens. setUp builds a fresh tab after TestSupport.reset(). The click
 * helper clicks a row, polls until a started intent appears, and then pauses and resumes the tab.
 * The online service tests switch the availability of the chat server from TestSupport.chat().
 * They also point the tab's private port at a socket that never replies, to check the waiting
 * dialog and the offline message.
 */
package com.velnonor.group.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activityclient.AboutUsActivity;
import com.velnonor.group.activityclient.ClientFeedBackActivity;
import com.velnonor.group.activityclient.FinaceCounterActivity;
import com.velnonor.group.activityclient.HelpInfoActivity;
import com.velnonor.group.activitygroup.MoreActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.onlineservice.ChatRoomActivity;
import com.velnonor.group.onlineservice.CheckInfoActivity;
import com.velnonor.group.utils.PreferencesUtils;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.jivesoftware.smack.SmackConfiguration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * The controller drives the tab's lifecycle in the helper and the tests; more is the activity
	 * it built.
	 */
	private ActivityController<MoreActivity> controller;
	private MoreActivity more;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
		controller = Robolectric.buildActivity(MoreActivity.class).setup();
		more = controller.get();
	}

	/**
	 * Clicks a row and returns the intent it starts, polling because the online row reaches the
	 * desk off the main thread before it starts anything; the one-cell array lets the lambda hand
	 * the intent out.
	 */
	private Intent click(int row) throws Exception {
		more.findViewById(row).performClick();
		final Intent[] next = new Intent[1];
		TestSupport.waitUntil(() -> (next[0] = shadowOf(more).getNextStartedActivity()) != null);
		// After the pause and resume, each later click starts from a resumed tab.
		controller.pause().resume(); // the next screen covers the tab
		return next[0];
	}

	/** Logged out the user first gives name and phone, logged in the chat opens at once; a closed desk says so. */
	@Test
	public void onlineServiceAsksTheWorkgroupFirst() throws Exception {
		ChatServer chat = TestSupport.chat();
		chat.setAvailable(true);
		// With no login, the online row sends the user to the name and phone form first.
		assertEquals(CheckInfoActivity.class.getName(), click(R.id.rl_online).getComponent().getClassName());

		// After login with a stored phone, the chat opens directly with the login name and stored
		// phone as extras.
		TestSupport.login("zhangsan01", "123456");
		BasicSetting.getInstance(more).storePhone("13800138001");
		Intent intent = click(R.id.rl_online);
		assertEquals(ChatRoomActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("zhangsan01", intent.getStringExtra("name"));
		assertEquals("13800138001", intent.getStringExtra("phone"));
		// The connecting dialog is dismissed once the chat intent has been started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在连接客服

		// With the desk closed, the row shows the offline alert and starts nothing; finally
		// reopens the desk for the steps below.
		chat.setAvailable(false);
		try {
			more.findViewById(R.id.rl_online).performClick();
			// The alert appears asynchronously, so the poll checks both that it exists and that
			// its message matches.
			TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "目前客服不在线，请在工作日的9:00-17:00咨询".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			assertNull(shadowOf(more).getNextStartedActivity());
		} finally {
			chat.setAvailable(true);
		}
		controller.pause().resume();

		// Back on the wait for the desk goes to the dialog, and the tab lives on
		Dialog wait = more.getBacktrackdialog();
		// A full down and up Back press goes to the wait dialog, and the assertion checks that the
		// tab does not finish.
		wait.show();
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(more.isFinishing());
	}

	/** The call dialog names the stored sales contact, else the service line; the other rows open their screens. */
	@Test
	public void hotLineAndRows() throws Exception {
		TextView label = (TextView) more.findViewById(R.id.sale_phone);
		// With no stored sales contact, the label shows the service name and number joined by
		// spaces.
		assertEquals("客服           4000-123-456", label.getText().toString());
		more.findViewById(R.id.rl_hot_line).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("客服\n4000-123-456\n取消\n呼叫\n", TestSupport.texts(call.getWindow().getDecorView()));
		// Confirm dials with ACTION_CALL, and the number loses its hyphens: "4000-123-456" becomes
		// "tel:4000123456".
		call.findViewById(R.id.dialog_call_confirm_bt).performClick();
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());
		// Cancel only closes the dialog.
		call.findViewById(R.id.dialog_call_cancel_bt).performClick();
		assertFalse(call.isShowing());

		// After the SALE_NAME and SALE_PHONE preferences are stored and the user logs in, the
		// pause and resume lead the label and the dialog to show that contact instead of the
		// service line.
		PreferencesUtils.putString(more, "SALE_NAME", "李经理");
		PreferencesUtils.putString(more, "SALE_PHONE", "13911112222");
		TestSupport.login("zhangsan01", "123456");
		controller.pause().resume();
		assertEquals("李经理     13911112222", label.getText().toString());
		more.findViewById(R.id.rl_hot_line).performClick();
		call = ShadowDialog.getLatestDialog();
		assertEquals("李经理\n13911112222\n取消\n呼叫\n", TestSupport.texts(call.getWindow().getDecorView()));
		call.findViewById(R.id.dialog_call_confirm_bt).performClick();
		assertEquals("tel:13911112222", shadowOf(more).getNextStartedActivity().getDataString());

		// Each remaining row goes through the click helper, which also resumes the tab before the
		// next row is clicked.
		assertEquals(HelpInfoActivity.class.getName(), click(R.id.rl_help).getComponent().getClassName());
		assertEquals(FinaceCounterActivity.class.getName(), click(R.id.rl_calculator).getComponent().getClassName());
		assertEquals(ClientFeedBackActivity.class.getName(), click(R.id.rl_suggestion).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), click(R.id.rl_about_us).getComponent().getClassName());
	}

	/** The desk is reached off the main thread, so the wait shows meanwhile; a desk that doesn't answer is told. */
	@Test
	public void theWaitShowsWhileTheDeskIsReachedAndNoAnswerIsTold() throws Exception {
		// The global reply timeout is saved here so that finally can restore it for other tests.
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		SmackConfiguration.setPacketReplyTimeout(500); // the connect gives up after 1.5 s
		// Port 0 binds any free port; the socket is never accepted or written to, so the connect
		// waits until it times out.
		try (ServerSocket silent = new ServerSocket(0)) {
			// The activity's private port field is pointed at the silent socket.
			ReflectionHelpers.setField(more, "port", silent.getLocalPort());
			more.findViewById(R.id.rl_online).performClick();
			// The dialog is seen showing after the click has returned, which shows the connect
			// runs off the main thread; the next poll waits for it to close on timeout.
			TestSupport.waitUntil(() -> more.getBacktrackdialog().isShowing()); // 正在连接客服
			TestSupport.waitUntil(() -> !more.getBacktrackdialog().isShowing());
		} finally {
			SmackConfiguration.setPacketReplyTimeout(timeout);
		}
		// A desk that never replies ends with the same offline message as a closed desk.
		assertEquals("目前客服不在线，请在工作日的9:00-17:00咨询", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
