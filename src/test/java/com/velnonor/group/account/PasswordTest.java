/*
 * Tests finding a lost password from the login form and changing it while logged in. Both need an
 * SMS code, taken from the backend's record of the last code sent to a phone. Each test starts and
 * ends with a backend reloaded from its data file, so a changed password never outlives its test.
 * LoginTest.checks walks each form's validation errors in order before any server answer.
 */
package com.velnonor.group.account;

import static com.velnonor.group.account.LoginTest.checks;
import static com.velnonor.group.account.LoginTest.text;
import static com.velnonor.group.account.LoginTest.toastAfterClick;
import static com.velnonor.group.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.mine.FindPwdActivity;
import com.velnonor.group.mine.PwdUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * The confirm field appears twice because checks types values[i] into FORM[i]. The third value
	 * differs from the new password to draw the mismatch error, and the fourth overwrites it with
	 * the matching one.
	 */
	private static final int[] FORM = { R.id.et_phone, R.id.et_login_pwd, R.id.et_confirm_pwd, R.id.et_confirm_pwd };
	private Backend backend;

	@Before
	public void setUp() {
		TestSupport.reset();
		backend = TestSupport.freshBackend();
	}

	/** Leaves the seed data for the tests that run next. */
	@After
	public void tearDown() {
		TestSupport.freshBackend();
	}

	/** Asks for the SMS code and fills it in with the new password. */
	private void fill(Activity screen, String password) throws Exception {
		type(screen, R.id.et_phone, "13800138001");
		assertEquals("请注意查收短信验证码，收到请5分钟内输入，谢谢!", toastAfterClick(screen, R.id.btn_get_dy_pwd));
		// The code the backend last sent to this phone, so the form passes the server's code
		// check.
		type(screen, R.id.et_dy_pwd, backend.lastCode("13800138001"));
		type(screen, R.id.et_login_pwd, password);
		type(screen, R.id.et_confirm_pwd, password);
	}

	@Test
	public void findPasswordSetsANewOneAndRefillsTheLoginForm() throws Exception {
		MyCenterActivity mine = LoginTest.mine();
		mine.findViewById(R.id.tv_get_pwd).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		// Built from the very intent the mine screen sent, so the result can be routed back to it
		// below.
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, started.intent).setup().get();
		type(find, R.id.et_username, "zhangsan01");
		fill(find, "newpw1");
		toastAfterClick(find, R.id.btn_confirm);
		assertTrue(find.isFinishing());

		// Playing the result back fills the login form with the account and the new password, and
		// a login with them succeeds.
		shadowOf(mine).receiveResult(started.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		assertEquals("zhangsan01", text(mine, R.id.et_username));
		assertEquals("newpw1", text(mine, R.id.et_pwd));
		assertEquals("登录成功!", toastAfterClick(mine, R.id.btn_login));
	}

	@Test
	public void changePasswordWithTheSmsCode() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		MyCenterActivity mine = LoginTest.mine();
		mine.findViewById(R.id.rl_pwd_update).performClick();
		PwdUpdateActivity update = LoginTest.next(mine, PwdUpdateActivity.class);
		fill(update, "newpw2");
		assertEquals("密码修改成功!", toastAfterClick(update, R.id.btn_confirm));
		assertTrue(update.isFinishing());
		// Logging in through the backend with the new password proves the change;
		// TestSupport.login fails otherwise.
		TestSupport.login("zhangsan01", "newpw2");
	}

	/** No code sent (no network, refused, no response): the code button can be tapped again. */
	@Test
	public void codeButtonComesBackWhenNoCodeIsSent() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.et_phone, "13800138001");
		// Offline, the code button stays tappable instead of starting a countdown.
		assertTrue(RegisterTest.offlineClickLeavesItOn(find.findViewById(R.id.btn_get_dy_pwd)));
		TestSupport.login("zhangsan01", "123456");
		PwdUpdateActivity update = Robolectric.buildActivity(PwdUpdateActivity.class).setup().get();
		View code = update.findViewById(R.id.btn_get_dy_pwd);
		// This phone is not zhangsan01's, so the server refuses the code and the button again
		// stays tappable.
		type(update, R.id.et_phone, "13900139002");
		assertTrue(RegisterTest.offlineClickLeavesItOn(code));
		assertEquals("账号与手机号不匹配", toastAfterClick(code));
		assertTrue(code.isClickable());
		// With the server gone, the request fails and the network error shows, still leaving the
		// button tappable.
		backend.stop();
		assertEquals("网络断开连接，请检查后重试!", toastAfterClick(code));
		assertTrue(code.isClickable());
	}

	/** Both forms: the checks in their order, then the server's refusals. */
	@Test
	public void checksComeInTheirOrderThenTheServerSays() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		assertEquals("账号不能为空!", toastAfterClick(find, R.id.btn_confirm));
		type(find, R.id.et_username, "zhangsan01");
		// The first value is a phone not linked to the account. After all local checks pass, the
		// server therefore refuses both the code request and the confirm.
		String[] values = { "13900139002", "newpw1", "newpw9", "newpw1" };
		checks(find, R.id.btn_confirm, FORM, values, "手机号码不能为空!", "新密码不能为空!", "请输入确认密码!",
				"确认密码与新密码不一致，请确认!", "请输入手机动态码!");
		assertEquals("账号与手机号不匹配", toastAfterClick(find, R.id.btn_get_dy_pwd));
		assertTrue(find.findViewById(R.id.btn_get_dy_pwd).isClickable());
		type(find, R.id.et_dy_pwd, "123456");
		assertEquals("账号与手机号不匹配", toastAfterClick(find, R.id.btn_confirm));
		assertFalse(find.isFinishing());

		TestSupport.login("zhangsan01", "123456");
		PwdUpdateActivity update = Robolectric.buildActivity(PwdUpdateActivity.class).setup().get();
		// The code button has its own phone checks: first empty, then a ten-digit number rejected
		// as badly formed.
		checks(update, R.id.btn_get_dy_pwd, FORM, new String[] { "1380013800" }, "请输入手机号码!", "输入的手机号码格式有误!");
		type(update, R.id.et_phone, "");
		// The shared values array is reused with the account's own phone. The last refusal then
		// comes from the code: 000000 is rejected as wrong or expired.
		values[0] = "13800138001";
		checks(update, R.id.btn_confirm, FORM, values, "手机号码不能为空!", "新密码不能为空!", "请输入确认密码!",
				"确认密码与新密码不一致，请确认!", "请输入手机动态码!");
		type(update, R.id.et_dy_pwd, "000000");
		assertEquals("验证码错误或已过期", toastAfterClick(update, R.id.btn_confirm));
		assertFalse(update.isFinishing());
	}
}
