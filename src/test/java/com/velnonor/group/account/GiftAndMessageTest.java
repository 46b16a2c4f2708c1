/*
 * Covers the mine tab's gift scanning and its message poller, on a logged-in MyCenterActivity and
 * a backend reloaded from its data file before each test. scan plays the scanner's result back
 * into the mine screen, which shows a dialog; redeem taps its button and returns the toast. Point
 * totals carry across scans within one test: 320 - 100 = 220 after the cup, and 320 - 30 = 290
 * after the salon. Because redeeming changes points on the backend, tearDown reloads it so later
 * test classes see the seed data.
 */
package com.velnonor.group.account;

import static com.velnonor.group.account.LoginTest.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.Global;
import com.velnonor.group.mine.CaptureActivity;
import com.velnonor.group.mine.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The gift scan and the my-message poller on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class GiftAndMessageTest {

	private Backend backend;
	private MyCenterActivity mine;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// A fresh backend per test gives every test the same starting points.
		backend = TestSupport.freshBackend();
		mine = LoginTest.loggedIn(LoginTest.mine());
	}

	/** The scan button opens the scanner; its text comes back and shows the gift dialog. */
	private Dialog scan(String qrText) {
		mine.findViewById(R.id.tv_zxing).performClick();
		// The scanner is started for a result, so the test checks its class and then answers in
		// its place with the decoded text in resultZxing.
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(mine).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("resultZxing", qrText));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String redeem(Dialog dialog) throws Exception {
		// The dialog lives in its own window, hence the lookup through its decor view. A redeem
		// that gets an answer also closes the dialog.
		String answer = toastAfterClick(dialog.getWindow().getDecorView().findViewById(R.id.gift_returns));
		assertFalse(dialog.isShowing());
		return answer;
	}

	/** Leaves the seed data for the tests that run next. */
	@After
	public void tearDown() {
		TestSupport.freshBackend();
	}

	@Test
	public void aScannedGiftIsShownAndRedeemedForPoints() throws Exception {
		final Dialog dialog = scan(backend.qrText("1", "0"));
		assertEquals("保温杯", text(dialog, R.id.gift_name));
		assertEquals("所需积分：100", text(dialog, R.id.gift_integral));
		assertEquals("304不锈钢真空保温杯", text(dialog, R.id.gift_detial));
		// The gift picture arrives after the texts, so the test waits for a drawable before
		// redeeming.
		TestSupport.waitUntil(() -> ((ImageView) dialog.findViewById(R.id.gift_default_img)).getDrawable() != null);
		assertEquals("兑换成功：保温杯，扣除100积分，剩余220积分", redeem(dialog));
	}

	@Test
	public void activitiesEmptyTextsRefusalsAndCancel() throws Exception {
		Dialog dialog = scan(backend.qrText("1", "1"));
		assertEquals("报名成功：理财沙龙，扣除30积分，剩余290积分", redeem(dialog));

		// This code is written by hand rather than built by the backend. The dialog shows an empty
		// name and the default description, and the redeem is refused because 500 exceeds the 290
		// left after the signup above.
		dialog = scan("3@@@null@@@500@@@@@@TYPE_GIFT");
		assertEquals("", text(dialog, R.id.gift_name));
		assertEquals("暂无描述信息", text(dialog, R.id.gift_detial));
		assertEquals("积分不足：需要500积分，当前积分290", redeem(dialog));

		dialog = scan(backend.qrText("2", "0"));
		dialog.findViewById(R.id.gift_cencle).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theMessagePollerMarksANewMessageWithTheRedDot() throws Exception {
		// The poller runs in the background. waitUntil keeps idling the main looper until the red
		// dot is visible (0), failing after ten seconds.
		TestSupport.waitUntil(() -> mine.findViewById(R.id.red_dot_iv).getVisibility() == 0);
		assertTrue(Global.hasNewMyMsg);
	}

	/** A code that is no gift's is refused; a redeem that gets no answer says so and keeps the dialog for another try. */
	@Test
	public void aForeignCodeIsRefusedAndALostNetworkIsTold() throws Exception {
		mine.findViewById(R.id.tv_zxing).performClick();
		// Reset after the click, so the toast read next is the one for the scanned text.
		ShadowToast.reset();
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("resultZxing", "https://example.com/"));
		assertEquals("无法识别该二维码!", ShadowToast.getTextOfLatestToast());

		Dialog dialog = scan(backend.qrText("1", "0"));
		// Stopped after the dialog is up, so only the redeem request finds no server.
		backend.stop();
		assertEquals("网络断开连接，请检查后重试!", toastAfterClick(dialog.getWindow().getDecorView().findViewById(R.id.gift_returns)));
		assertTrue(dialog.isShowing());
	}

	/** A message row reused for another position takes that position's background. */
	@Test
	public void aReusedMessageRowTakesItsPositionsBackground() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.message_list);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		// Row 1's view reused for position 0 loses its background, and row 0's view reused for
		// position 1 gains one. The adapter therefore sets the background both ways instead of
		// keeping the reused row's.
		assertNull(rows.getView(0, rows.getView(1, null, null), null).findViewById(R.id.message_item_bg).getBackground());
		assertNotNull(rows.getView(1, rows.getView(0, null, null), null).findViewById(R.id.message_item_bg).getBackground());
	}
}
