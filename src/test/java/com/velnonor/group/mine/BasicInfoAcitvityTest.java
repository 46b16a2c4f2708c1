/*
 * Drives the basic-info screen under Robolectric against a local backend started through
 * TestSupport. Each test logs in, builds the activity and waits for the score text to fill, then
 * acts through clicks, edit dialogs and synthetic touch events. Results are checked on screen and
 * also by fetching the client info from the server again. TestSupport.reset runs before every
 * test, and each test calls backend() or freshBackend() first. Stopping the backend makes requests
 * go unanswered; a finally block starts it again.
 */
package com.velnonor.group.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.config.Global;
import com.velnonor.group.homepage.ProductACSActivity;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.PreferencesUtils;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoAcitvityTest {

	/**
	 * Set by open and by the no-response test. Every view helper reads this field, so the activity
	 * must be built first.
	 */
	private BasicInfoAcitvity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Logs in first so the activity's client-info request carries a token. The score text filling
	 * in is what the wait takes as the reply having been applied, so callers can read the info
	 * views once this returns.
	 */
	private void open(String loginID, String pwd) throws Exception {
		TestSupport.login(loginID, pwd);
		activity = Robolectric.buildActivity(BasicInfoAcitvity.class).setup().get();
		TestSupport.waitUntil(() -> text(R.id.my_score).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the client info straight from the server with the login token, bypassing the screen.
	 * Tests use it to see what an edit or a switch tap actually stored.
	 */
	private static JSONObject server() throws Exception {
		return new JSONObject(NetAide.getHttpData("client/clientInfo", Global.loginToken).message);
	}

	/**
	 * Clicks an editable row, takes the newest AlertDialog, fills its single input and presses the
	 * positive button. Any reply is handled later, so callers wait for a view or a toast
	 * afterwards.
	 */
	private void edit(int note, String value) {
		activity.findViewById(note).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.input_diaalog_et)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Down time and event time are both set to time, and meta state is 0. Calls that start from
	 * the same t therefore read as one gesture.
	 */
	private static void touch(View v, int action, float x, float y, long time) {
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	@Test
	public void showsTheMaskedInfoAndBankCardsAndTheScoreOpensTheGiftList() throws Exception {
		TestSupport.backend();
		open("zhangsan01", "123456");
		// These are the leading lines of the scroll view's text in view order: score, tier, QR
		// link, then label and value pairs. The id number and the mobile keep only their ends,
		// with asterisks in the middle. Only this prefix is compared because the bank cards follow
		// it.
		String info = "320积分\n黄金会员\n我的二维码\n姓名\n张三\n账号\nzhangsan01\n性别\n男\n证件号码\n110101********1234\n手机号码\n138****8001\n";
		assertEquals(info, TestSupport.texts(activity.findViewById(R.id.baseInfoScrollView)).substring(0, info.length()));
		// The referrer row is still shown here. editsAreSentAndShown expects it hidden once a
		// referrer is saved.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.note_reference).getVisibility());

		ViewPager cards = (ViewPager) activity.findViewById(R.id.adv_pager_vp);
		assertEquals(2, cards.getChildCount());
		String[] pages = { "招商银行\n62258801****5678\n", "中国工商银行\n62220202001****3445\n" };
		// The pager's child order is not assumed to match the page order, so each child is matched
		// to its expected text first. The first card hides its left arrow and the second hides its
		// right arrow.
		for (int c = 0; c < 2; c++) {
			View page = cards.getChildAt(c);
			int i = TestSupport.texts(page).equals(pages[0]) ? 0 : 1;
			assertEquals(pages[i], TestSupport.texts(page));
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, page.findViewById(R.id.basic_bank_left_iv).getVisibility());
			assertEquals(i == 1 ? View.GONE : View.VISIBLE, page.findViewById(R.id.basic_bank_right_iv).getVisibility());
		}

		activity.findViewById(R.id.my_score).performClick();
		final Intent[] started = new Intent[1];
		// The start may come after the click returns, so the wait polls getNextStartedActivity.
		// The one-element array lets the lambda keep the intent it finds.
		TestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(ProductACSActivity.class.getName(), started[0].getComponent().getClassName());
		// The leading slash makes resolve replace any path in Global.addressapi, so only its
		// scheme, host and port are kept.
		assertEquals(URI.create(Global.addressapi).resolve("/images/giftlist.png").toString(),
				started[0].getStringExtra("product_bundle"));
		assertEquals("积分详情", started[0].getStringExtra("product_title"));
		assertTrue(started[0].getBooleanExtra("isIntegral", false));
	}

	@Test
	public void editsAreSentAndShown() throws Exception {
		TestSupport.freshBackend();
		open("zhangsan01", "123456");
		// Each edit waits for its own view before the next one starts, so only one update is in
		// flight at a time.
		edit(R.id.note_email, "zs@example.com");
		TestSupport.waitUntil(() -> text(R.id.user_email).equals("zs@example.com"));
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		edit(R.id.note_code, "200120");
		TestSupport.waitUntil(() -> text(R.id.user_mail_code).equals("200120"));
		edit(R.id.note_reference, "13900139002");
		TestSupport.waitUntil(() -> text(R.id.user_reference_code).equals("13900139002"));
		assertEquals(View.GONE, activity.findViewById(R.id.note_reference).getVisibility());

		JSONObject now = server();
		assertEquals("zs@example.com", now.getString("email"));
		assertEquals("200120", now.getString("postcode"));
		// The referrer is entered as a mobile number, yet the server reports it back by name in
		// recommendName.
		assertEquals("李四", now.getString("recommendName"));
		// the push switch shows on until it is touched, and an edit keeps it on at the server
		assertEquals(1, now.getInt("isSendMessage"));
	}

	@Test
	public void pushSwitchIsSavedAndSent() throws Exception {
		TestSupport.freshBackend();
		open("zhangsan01", "123456");
		View slip = activity.findViewById(R.id.msg_switch);
		// Each tap flips the switch: the first turns it from on to 0 and the second back to 1. The
		// preference is checked right after the tap, while the server value is polled because it
		// arrives later.
		for (final int state : new int[] { 0, 1 }) {
			long t = SystemClock.uptimeMillis();
			// Down and up at the same point, 50 ms apart, form a tap rather than a drag.
			touch(slip, MotionEvent.ACTION_DOWN, 10, 10, t);
			touch(slip, MotionEvent.ACTION_UP, 10, 10, t + 50);
			assertEquals(String.valueOf(state), PreferencesUtils.getString(activity, "MSG_SWITCH"));
			TestSupport.waitUntil(() -> server().getInt("isSendMessage") == state);
		}
	}

	@Test
	public void flingShowsTheBubbleThatOpensTheShareQrCode() throws Exception {
		TestSupport.backend();
		open("zhangsan01", "123456");
		View page = activity.findViewById(R.id.baseInfoScrollView);
		View bubble = activity.findViewById(R.id.popimg_room);
		long t = SystemClock.uptimeMillis();
		// A 140 px leftward swipe along one row over 40 ms is the gesture that reveals the bubble.
		touch(page, MotionEvent.ACTION_DOWN, 160, 20, t);
		touch(page, MotionEvent.ACTION_MOVE, 100, 20, t + 20);
		touch(page, MotionEvent.ACTION_UP, 20, 20, t + 40);
		assertEquals(View.VISIBLE, bubble.getVisibility());

		activity.findViewById(R.id.popimg).performClick();
		assertEquals(View.GONE, bubble.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.qrimg_room).getVisibility());
		// The share URL carries the login id in standard Base64, and the QR image must decode to
		// exactly this string.
		String url = URI.create(Global.addressapi).resolve("/").toString()
				+ "web/scanQRCode?ciphertextLoginID=" + java.util.Base64.getEncoder().encodeToString("zhangsan01".getBytes());
		// The bitmap's pixels are copied into an int array and fed through ZXing's luminance
		// source and hybrid binarizer. The check is therefore on the encoded text, not on the
		// image itself.
		Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		// Read by reflection, since the activity has no getter for it. It is already showing after
		// the QR click.
		PopupWindow share = ReflectionHelpers.getField(activity, "mPopupWindow");
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_btn_wechat).performClick();
		// LAST_PLATFORM and LAST_SHARED hold the most recent share call. The first platform is
		// given the URL, and the second is given an image saved to a file.
		assertEquals("Wechat", Platform.LAST_PLATFORM);
		assertEquals(url, Platform.LAST_SHARED.getUrl());
		share.getContentView().findViewById(R.id.share_btn_sinaweibo).performClick();
		assertEquals("SinaWeibo", Platform.LAST_PLATFORM);
		assertTrue(new File(Platform.LAST_SHARED.imagePath).isFile());
		// Cancel closes both the popup and the QR overlay.
		share.getContentView().findViewById(R.id.share_btn_cancel).performClick();
		assertFalse(share.isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.qrimg_room).getVisibility());
	}

	@Test
	public void maskingAndFormatRules() throws Exception {
		// the middle four digits, even where they repeat
		assertEquals("186****1234", BasicInfoAcitvity.hideInfo("18612341234", 4));

		// a login id that is the mobile is masked like it; one card shows no arrows; a referrer can't be changed
		TestSupport.backend();
		// This account's login id is its mobile number, so it gets the same masking. It also has a
		// referrer already set and a single bank card.
		open("13900139002", "abc123");
		assertEquals("139****9002 女 张三", text(R.id.user_login_id) + " " + text(R.id.user_sex) + " " + text(R.id.user_reference_code));
		assertEquals(View.GONE, activity.findViewById(R.id.note_reference).getVisibility());
		View card = ((ViewPager) activity.findViewById(R.id.adv_pager_vp)).getChildAt(0);
		assertEquals(View.GONE, card.findViewById(R.id.basic_bank_left_iv).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.basic_bank_right_iv).getVisibility());

		// Each pair is an input and the toast it should raise. The field is chosen from the
		// message's first characters, so the email message goes to the email row and the others to
		// the postcode row. A six-digit postcode starting with 0 and a seven-digit one are both
		// refused.
		String[][] rejected = { { "zs@example", "电子邮件格式不正确" }, { "012345", "邮编格式不正确" }, { "1000221", "邮编格式不正确" } };
		for (String[] r : rejected) {
			edit(r[1].startsWith("电子") ? R.id.note_email : R.id.note_code, r[0]);
			// There is no wait on the server here; the toast is read once pending main-thread work
			// has run.
			TestSupport.idle();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused emails reached the server, which still holds an empty email.
		assertEquals("", server().getString("email"));
	}

	@Test
	public void noResponseIsToldAndEditsOrShareWaitForTheInfo() throws Exception {
		final String lost = "网络断开连接，请检查后重试!";
		TestSupport.backend();
		// The login happens while the backend is up, and the backend is stopped right after. Only
		// the activity's own requests then go unanswered.
		TestSupport.login("zhangsan01", "123456");
		TestSupport.backend().stop();
		try {
			// no client info: told, no spinner left; an edit and the share link do nothing yet
			activity = Robolectric.buildActivity(BasicInfoAcitvity.class).setup().get();
			TestSupport.waitUntil(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog must be dismissed on the failure path as well.
			assertFalse(activity.getProgressdialog().isShowing());
			// With no info loaded, both the email edit and the share link are expected to do
			// nothing; the popup staying hidden is what gets checked.
			edit(R.id.note_email, "zs@example.com");
			activity.findViewById(R.id.share_url).performClick();
			assertFalse(((PopupWindow) ReflectionHelpers.getField(activity, "mPopupWindow")).isShowing());

			// an update with no response is told
			TestSupport.backend();
			// The backend is started again and the screen reopened so the info loads, then stopped
			// so that only the update fails.
			open("zhangsan01", "123456");
			TestSupport.backend().stop();
			// Clears the earlier network toast so that it cannot satisfy the next wait.
			ShadowToast.reset();
			edit(R.id.note_address, "上海");
			TestSupport.waitUntil(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Started again in finally so that later tests find a server.
			TestSupport.backend();
		}
	}
}
