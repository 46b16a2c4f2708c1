/*
 * Tests logging in and out from the mine screen, from another tab and from a product detail, and
 * holds the helpers the other account tests import. Screens are built with Robolectric and driven
 * by typing into fields and clicking. toastAfterClick is the main probe, since the app answers
 * with toasts after work on other threads. Visibility is compared as raw numbers: 0 for VISIBLE
 * and 8 for GONE.
 */
package com.velnonor.group.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnonor.group.MyApplication;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MainActivityGroup;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.homepage.ProductDetailsActivity;
import com.velnonor.group.mine.GestureActivity;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.utils.PreferencesUtils;
import com.torrorio.service.responseBean.SimpleProductResponseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
	}

	static MyCenterActivity mine() {
		// A fully set-up mine screen on its own, not inside the tab group.
		return Robolectric.buildActivity(MyCenterActivity.class).setup().get();
	}

	static MyCenterActivity loggedIn(MyCenterActivity mine) throws Exception {
		// The seed account, which the backend accepts with this password.
		type(mine, R.id.et_username, "zhangsan01");
		type(mine, R.id.et_pwd, "123456");
		assertEquals("登录成功!", toastAfterClick(mine, R.id.btn_login));
		return mine;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static String toastAfterClick(Activity a, int id) throws Exception {
		return toastAfterClick(a.findViewById(id));
	}

	static String toastAfterClick(View button) throws Exception {
		// Cleared first so that a toast from an earlier step cannot be taken for the answer.
		// waitUntil then idles the main looper until a toast exists, failing after ten seconds.
		ShadowToast.reset();
		button.performClick();
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the button: each error shows, then fields[i] gets values[i] and the next click follows. */
	static void checks(Activity a, int button, int[] fields, String[] values, String... errors) throws Exception {
		// There may be one more error than values; the last error answers a click made after the
		// last field is filled. Example with errors e0..e2 and two values: a click shows e0 and
		// fields[0] gets values[0]; a click shows e1 and fields[1] gets values[1]; a final click
		// shows e2.
		for (int i = 0; i < errors.length; i++) {
			assertEquals(errors[i], toastAfterClick(a, button));
			if (i < values.length) {
				type(a, fields[i], values[i]);
			}
		}
	}

	/** The screen that `from` started, built from the intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds the target from the exact intent, so the extras the sender put in reach it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void loginOpensGestureSetupShowsTheMenuAndStoresThePhone() throws Exception {
		MyCenterActivity mine = mine();
		// The spaces around the name are trimmed before login, as the stored loginID shows.
		type(mine, R.id.et_username, " zhangsan01 ");
		type(mine, R.id.et_pwd, "123456");
		assertEquals("登录成功!", toastAfterClick(mine, R.id.btn_login));

		assertEquals("zhangsan01", Global.loginID);
		assertEquals(GestureActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Global.isSettingGestureKey);
		// The form is gone (8), and the logged-in menu and scan button are visible (0).
		assertEquals(8, shown(mine, R.id.login_ll));
		assertEquals(0, shown(mine, R.id.login_my_ll));
		assertEquals(0, shown(mine, R.id.tv_zxing));
		final BasicSetting setting = BasicSetting.getInstance(mine);
		assertEquals("zhangsan01", setting.getLoginID());
		assertEquals(Global.loginToken, setting.getToken());
		// The phone comes from a later fetch, so it is awaited instead of read at once.
		TestSupport.waitUntil(() -> "13800138001".equals(setting.getPhone()));
		assertEquals("13800138001", Global.userphone);
	}

	@Test
	public void loginChecksEmptyFieldsFirstThenShowsTheServerText() throws Exception {
		MyCenterActivity mine = mine();
		// A name of only spaces counts as empty, so the checks start with the empty-name error.
		type(mine, R.id.et_username, "   ");
		checks(mine, R.id.btn_login, new int[] { R.id.et_username, R.id.et_pwd }, new String[] { "zhangsan01", "wrong" },
				"用户名不能为空!", "密码不能为空!", "用户名或密码错误");
		assertFalse(Global.loginStatus);
		assertEquals(0, shown(mine, R.id.login_ll));
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheSessionAndTheStoredUserInfo() throws Exception {
		final MyCenterActivity mine = loggedIn(mine());
		// the sales contact that the login fetched, once every fetch is over
		TestSupport.waitUntil(() -> "王经理".equals(PreferencesUtils.getString(mine, "SALE_NAME"))
				&& !TestSupport.workerRuns(MyApplication.class));
		mine.findViewById(R.id.logout_button).performClick();
		assertFalse(Global.loginStatus);
		// The token becomes null in Global but an empty string in BasicSetting.
		assertNull(Global.loginToken);
		assertEquals("", BasicSetting.getInstance(mine).getToken());
		assertEquals("", PreferencesUtils.getString(mine, "SALE_NAME"));
		assertEquals(0, shown(mine, R.id.login_ll));
		assertEquals(8, shown(mine, R.id.login_my_ll));
		assertEquals(8, shown(mine, R.id.tv_zxing));
	}

	@Test
	public void logoutOnAnotherTabShowsTheLoginFormOnTheMineTab() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		BasicSetting.getInstance(group).storeLoginID("zhangsan01");
		((RadioGroup) group.findViewById(R.id.tab_items)).check(R.id.tab_item_dynamic);
		LocalActivityManager tabs = group.getLocalActivityManager();
		// The right-hand button on the dynamic tab logs out from there. The group then switches to
		// the mine tab, which shows the login form.
		tabs.getActivity("DynamicActivity").findViewById(R.id.tv_right).performClick();
		assertFalse(Global.loginStatus);
		assertEquals("", BasicSetting.getInstance(group).getLoginID());
		Activity mine = tabs.getCurrentActivity();
		assertSame(tabs.getActivity("MyCenterActivity"), mine);
		assertEquals(0, shown(mine, R.id.login_ll));
		assertEquals(8, shown(mine, R.id.login_my_ll));
	}

	@Test
	public void fromAProductDetailTheLoginReturnsToTheDetail() throws Exception {
		SimpleProductResponseBean bean = new SimpleProductResponseBean();
		bean.setProductName("鑫盈稳健一号");
		bean.setProductStatus("1");
		ProductDetailsActivity detail = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra("product_bean", bean)).setup().get();
		// With no login, the call button on this product's detail opens the mine screen.
		detail.findViewById(R.id.product_details_call).performClick();
		MyCenterActivity mine = next(detail, MyCenterActivity.class);
		ImageView back = (ImageView) mine.findViewById(R.id.button_left);
		// Opened from the detail, the mine screen shows a back arrow in its left button. Logging
		// in there finishes it without starting gesture setup.
		assertEquals(R.drawable.selector_top_back, shadowOf(back.getDrawable()).getCreatedFromResId());
		loggedIn(mine);
		assertTrue(mine.isFinishing());
		assertNull("no gesture setup on the way back", shadowOf(mine).getNextStartedActivity());

		// A mine screen built on its own behaves as the tab: its left button opens system messages
		// instead of closing it.
		MyCenterActivity tab = mine();
		tab.findViewById(R.id.button_left).performClick();
		assertFalse("a later mine screen is a tab again", tab.isFinishing());
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAdvertLineShowsTheServerText() throws Exception {
		final MyCenterActivity mine = mine();
		// The advert text is fetched, so the line is awaited until it is visible.
		TestSupport.waitUntil(() -> shown(mine, R.id.login_ad_msg) == 0);
		assertEquals("新用户注册即送100积分，积分可兑换精美礼品", text(mine, R.id.login_ad_msg));
	}
}
