/*
 * Checks the user's own messages and the system messages, and how each list records in preferences
 * which messages were read. The record is one string with a semicolon before every message.
 * Opening a list rewrites that string in the list's order and clears the matching Global
 * new-message flag. The second test then runs a SystemMsgListener with overrides that count its
 * polls and broadcasts. A message missing from the read string must raise the flag again.
 */
package com.velnonor.group.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.SystemMsgListener;
import com.velnonor.group.TestSupport;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.utils.PreferencesUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	private static final String MY1 = "您的续存申请已受理，请留意后续通知。", MY2 = "您认购的鑫盈稳健一号已确认成功，起息日以订单为准。",
			SYS1 = "春节期间（2月16日至2月22日）暂停产品认购，节后恢复。", SYS2 = "鑫盈稳健一号新一期开放认购，欢迎咨询您的理财经理。",
			SYS3 = "APP新版本已上线，请及时更新。";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.backend();
	}

	/**
	 * The adapter is set only after the reply arrives, so this polls for it.
	 */
	private static ListAdapter listed(android.app.Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.message_list);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private static int icon(View row) {
		// Returns the resource id the row's icon drawable was created from, via the Robolectric
		// drawable shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.message_item_icon_pic)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myMessagesAreListedAndStoredAsRead() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		// read before in another order, so no poller marks them new meanwhile
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "MY_MSG_KEY", ";" + MY2 + ";" + MY1);
		Global.hasNewMyMsg = true;
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListAdapter rows = listed(activity);
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, null), second = rows.getView(1, null, null);
		assertEquals("02月01日\n" + MY1 + "\n", TestSupport.texts(first));
		assertEquals(R.drawable.msgicon, icon(first));
		// The second row carries the blue background color resource.
		assertEquals(activity.getResources().getColor(R.color.bg_blue),
				((ColorDrawable) second.findViewById(R.id.message_item_bg).getBackground()).getColor());
		assertEquals(";" + MY1 + ";" + MY2, PreferencesUtils.getString(activity, "MY_MSG_KEY"));
		assertFalse(Global.hasNewMyMsg);
	}

	@Test
	public void systemMessagesStoredAsReadAreNotNewToThePoller() throws Exception {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "MSG_KEY", ";" + SYS3 + ";" + SYS2 + ";" + SYS1);
		Global.hasNewSysMsg = true;
		SystemMsgActivity activity = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		ListAdapter rows = listed(activity);
		assertEquals(3, rows.getCount());
		assertEquals(R.drawable.msg_horn, icon(rows.getView(0, null, null)));
		assertEquals("系统消息", ((TextView) activity.findViewById(R.id.titletext)).getText().toString());
		String read = PreferencesUtils.getString(activity, "MSG_KEY");
		assertEquals(";" + SYS1 + ";" + SYS2 + ";" + SYS3, read);
		assertFalse(Global.hasNewSysMsg);

		final AtomicInteger polls = new AtomicInteger(), sent = new AtomicInteger();
		final SystemMsgListener listener = new SystemMsgListener() {
			@Override
			protected HttpResult getSysMsg() {
				HttpResult result = super.getSysMsg();
				polls.incrementAndGet();
				return result;
			}

			@Override
			protected void sendBroadcast() {
				sent.incrementAndGet();
				super.sendBroadcast();
			}
		};
		listener.start();
		// One poll done and the thread in TIMED_WAITING means the poller is sleeping between
		// polls. Nothing was new, so no broadcast has been sent.
		TestSupport.waitUntil(() -> polls.get() == 1 && listener.getState() == Thread.State.TIMED_WAITING);
		assertEquals(0, sent.get());

		// one message not among the read ones: marked new (an interrupt makes the poller look again at once)
		PreferencesUtils.putString(activity, "MSG_KEY", read.substring(0, read.lastIndexOf(';')));
		listener.interrupt();
		// Exactly one broadcast follows, and the system flag is set again.
		TestSupport.waitUntil(() -> sent.get() == 1);
		assertTrue(Global.hasNewSysMsg);
	}
}
