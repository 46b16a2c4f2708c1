/*
 * Robolectric tests that build MainActivityGroup, take its embedded HomepageActivity from the
 * LocalActivityManager and check what the home page shows and where its taps lead: the recommended
 * product, the picture carousel with its dots, the login label, daily sign-in, the new-version
 * offer, the system-message icon and the network-error screen. Every test starts from
 * TestSupport.reset() and a running backend. All but one get the page through home(), which
 * returns only once the recommended product's name is filled, so assertions do not race the
 * asynchronous load. Tests that stop the backend start it again before they finish.
 */
package com.velnonor.group.activitygroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.SystemMsgListener;
import com.velnonor.group.TestSupport;
import com.velnonor.group.homepage.ProductDetailsActivity;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.utils.PreferencesUtils;
import com.torrorio.service.responseBean.DetailProductResponseBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

	/**
	 * Set by home() and by the network-error test; loginLabelSwitchesToTheMineTab reads it
	 * afterwards to see which embedded activity is current.
	 */
	private MainActivityGroup group;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
	}

	/**
	 * setup() runs the full create, start and resume cycle. A non-empty product name is the
	 * readiness signal, because the product reply arrives asynchronously. A second call builds a
	 * fresh group, which signsInOnceADay uses to bring the page back.
	 */
	private HomepageActivity home() throws Exception {
		group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		final HomepageActivity home = (HomepageActivity) group.getLocalActivityManager().getActivity("HomepageActivity");
		TestSupport.waitUntil(() -> text(home, R.id.home_page_recommend_name).length() > 0);
		return home;
	}

	/**
	 * Casts without a check, so the view must exist in the current layout; the error-screen test
	 * checks for null before calling it.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRecommendedProductAndOpensItsDetail() throws Exception {
		HomepageActivity home = home();
		assertEquals("鑫盈稳健一号", text(home, R.id.home_page_recommend_name));
		TextView rate = (TextView) home.findViewById(R.id.home_page_profit_persent);
		assertEquals("8.5", rate.getText().toString());
		// getTextSize() returns pixels, and dividing by scaledDensity turns it back into sp, so
		// the rate must be drawn at 75sp at any density, within 0.01.
		assertEquals(75f, rate.getTextSize() / home.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_bottom_msg).getVisibility());
		assertTrue(text(home, R.id.homepage_bottom_msg).length() > 0);

		// The tap must start ProductDetailsActivity with the detail flag and the same product,
		// read back as a serializable extra.
		home.findViewById(R.id.home_page_profit_oval).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(HomepageActivity.DETAIL_FLAG, detail.getStringExtra("product_flag"));
		assertEquals("鑫盈稳健一号", ((DetailProductResponseBean) detail.getSerializableExtra("product_bean")).getProductNameAb());
	}

	@Test
	public void carouselPicturesTurnWithTheirDots() throws Exception {
		final HomepageActivity home = home();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
		// The adapter is set only once the pictures have loaded, so counts are read after it
		// appears.
		TestSupport.waitUntil(() -> pager.getAdapter() != null);
		assertEquals(View.GONE, home.findViewById(R.id.home_view_pager_df_iv).getVisibility());
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		int pages = pager.getAdapter().getCount();
		assertTrue(pages > 1);
		assertEquals(pages, dots.getChildCount());
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
		// This is the resource id of dot 0 while page 0 is showing, which is the selected look;
		// dot 1 must carry it after the turn.
		int selected = shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId();

		// Advancing the main looper by four seconds lets the timed turn fire, after which the
		// pager must sit on page 1.
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loginLabelSwitchesToTheMineTab() throws Exception {
		HomepageActivity home = home();
		TextView login = (TextView) home.findViewById(R.id.tv_right);
		assertEquals("登录", login.getText().toString());
		// The tap switches the group's current activity to MyCenterActivity, rather than starting
		// a new activity.
		login.performClick();
		assertSame(MyCenterActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void signsInOnceADay() throws Exception {
		// A fresh backend has no sign-in recorded for today. Logging in before home() builds the
		// page logged in, which shows the sign-in label and hides tv_right.
		TestSupport.freshBackend();
		TestSupport.login("zhangsan01", "123456");
		HomepageActivity home = home();
		final TextView signin = (TextView) home.findViewById(R.id.signin_dialog);
		assertEquals(View.VISIBLE, signin.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tv_right).getVisibility());
		assertEquals("签到", signin.getText().toString());

		signin.performClick();
		// The label changes only when the server replies, so the dialog is looked up after that.
		TestSupport.waitUntil(() -> "已签到".equals(signin.getText().toString()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.signin_dialog_close).performClick();
		// Closing the dialog leaves today's date in yyyy-MM-dd form under SIGN_IN_DATE.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PreferencesUtils.getString(home, "SIGN_IN_DATE"));

		// the stored date keeps today signed in when the page comes back
		HomepageActivity again = home();
		assertEquals("已签到", text(again, R.id.signin_dialog));
		// A page built on a signed day has no click listener on the label, so it cannot send a
		// second sign-in.
		assertTrue(!again.findViewById(R.id.signin_dialog).hasOnClickListeners());
	}

	@Test
	public void offersTheNewVersionWithItsDownloadLink() throws Exception {
		HomepageActivity home = home();
		// The version check answers asynchronously, so the test waits for any alert dialog before
		// reading its message.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有新版本!", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// After the positive button, pending work is run and the started intent must be a VIEW
		// intent whose URL ends in the download page path.
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("web/download.html"));
	}

	@Test
	public void newSystemMessageTurnsTheIconRedAndTheIconOpensTheMessages() throws Exception {
		final HomepageActivity home = home();
		// Once the listener finds the backend's messages the icon turns to msg_notify_new, and
		// tapping it starts SystemMsgActivity.
		new SystemMsgListener().start();
		final ImageView icon = (ImageView) home.findViewById(R.id.button_left);
		TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.msg_notify_new);
		icon.performClick();
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backendDownShowsTheNetworkErrorScreenWhoseRetryRebuildsThePage() throws Exception {
		TestSupport.backend().stop();
		// home() is not used because its wait reads the product name view, which the error layout
		// may lack.
		group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		final HomepageActivity home = (HomepageActivity) group.getLocalActivityManager().getActivity("HomepageActivity");
		TestSupport.waitUntil(() -> home.findViewById(R.id.net_error_bt) != null);
		assertEquals("首页", text(home, R.id.titletext));

		// The backend is restarted before retry. The wait checks that the product view exists
		// again before reading it, since retry rebuilds the layout.
		TestSupport.backend();
		home.findViewById(R.id.net_error_bt).performClick();
		TestSupport.waitUntil(() -> home.findViewById(R.id.home_page_recommend_name) != null
				&& text(home, R.id.home_page_recommend_name).length() > 0);
		assertEquals("鑫盈稳健一号", text(home, R.id.home_page_recommend_name));
	}

	/** Pictures loaded and the product got no answer: the retry shows each picture once. */
	@Test
	public void retryAfterTheProductFailedShowsEachPictureOnce() throws Exception {
		HomepageActivity home = home();
		// A one-element array lets the lambdas see the new pager after retry inflates a fresh
		// layout; the old reference would still point at the discarded view.
		final ViewPager[] pager = { (ViewPager) home.findViewById(R.id.adv_pager) };
		TestSupport.waitUntil(() -> pager[0].getAdapter() != null);
		int pages = pager[0].getAdapter().getCount();
		((Handler) ReflectionHelpers.getField(home, "homePageProductHandler")).sendEmptyMessage(1);
		TestSupport.idle();
		home.findViewById(R.id.net_error_bt).performClick();
		pager[0] = (ViewPager) home.findViewById(R.id.adv_pager);
		TestSupport.waitUntil(() -> pager[0].getAdapter() != null);
		// The same page count after retry means no picture was added twice.
		assertEquals(pages, pager[0].getAdapter().getCount());
	}

	/** A sign-in that gets no answer says so and leaves today unsigned. */
	@Test
	public void aSignInWithoutAnswerIsTold() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		HomepageActivity home = home();
		// The backend is stopped only after home(), so the page loads normally and only the
		// sign-in request goes unanswered.
		TestSupport.backend().stop();
		try {
			// Clearing earlier toasts makes the wait see only a toast raised by this tap.
			ShadowToast.reset();
			home.findViewById(R.id.signin_dialog).performClick();
			TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络断开连接，请检查后重试!", ShadowToast.getTextOfLatestToast());
			assertEquals("签到", text(home, R.id.signin_dialog));
		} finally {
			// The restart sits in finally, so the backend comes back even when an assertion fails.
			TestSupport.backend();
		}
	}
}
