/*
 * Tests the three-step registration, its countdown success screen, the single-page registration
 * and their SMS-code buttons. Codes come from the backend's record of what it sent. idleFor
 * advances the main looper's clock, so delayed steps such as the code countdown and the auto-login
 * delay run without real waiting. The backend is reloaded before and after each test, so accounts
 * registered here never reach other tests. TestSupport.reset restores Global, including the
 * activation counter that the countdown changes.
 */
package com.velnonor.group.account;

import static com.velnonor.group.account.LoginTest.checks;
import static com.velnonor.group.account.LoginTest.next;
import static com.velnonor.group.account.LoginTest.text;
import static com.velnonor.group.account.LoginTest.toastAfterClick;
import static com.velnonor.group.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.mine.GestureActivity;
import com.velnonor.group.mine.RegisterActivity;
import com.velnonor.group.mine.RegisterFirstActivity;
import com.velnonor.group.mine.RegisterSecondActivity;
import com.velnonor.group.mine.RegisterSuccessActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The toast shown when a code request is accepted.
	 */
	private static final String SENT = "请注意查收短信验证码，收到请5分钟内输入，谢谢!";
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

	private static void idleFor(int seconds) {
		// Unlike TestSupport.idle, this also runs tasks posted with a delay of up to the given
		// number of seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void threeStepsRegisterThenTheSuccessScreenCountsDownAndLogsIn() throws Exception {
		MyCenterActivity mine = LoginTest.mine();
		mine.findViewById(R.id.btn_register).performClick();
		RegisterFirstActivity first = next(mine, RegisterFirstActivity.class);
		type(first, R.id.register_f_phone, "13600136003");
		assertEquals(SENT, toastAfterClick(first, R.id.btn_get_f_dy_pwd));
		type(first, R.id.register_f_code, backend.lastCode("13600136003"));
		// The phone, code and account travel from the first step to the second in the intent, as
		// the extras built for the second step elsewhere in this class show.
		type(first, R.id.register_f_account, "li_si_2026");
		first.findViewById(R.id.register_next).performClick();

		RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
		type(second, R.id.register_s_pwd, "pass01");
		type(second, R.id.register_s_apwd, "pass01");
		type(second, R.id.register_s_name, "李四");
		// The referrer is an existing account, and it is stored with the new client, as the
		// clientInfo check shows.
		type(second, R.id.register_s_recommend, "zhangsan01");
		assertEquals("恭喜您，注册成功!!", toastAfterClick(second, R.id.submit_register));

		RegisterSuccessActivity success = next(second, RegisterSuccessActivity.class);
		// Reaching the success screen closes both earlier steps.
		assertTrue(first.isFinishing() && second.isFinishing());
		TestSupport.idle();
		String left = text(success, R.id.img_num);
		// The countdown shows 6 or 5, depending on whether its first tick has run. The label
		// repeats the same number.
		assertTrue(left.matches("[56]"));
		assertEquals(left + "秒后自动登录", text(success, R.id.reg_success_time));
		// Six seconds of looper time end the countdown. The login then runs on a worker thread and
		// is awaited.
		idleFor(6);
		TestSupport.waitUntil(() -> Global.loginStatus);
		assertEquals("li_si_2026", Global.loginID);
		assertTrue(Global.isSettingGestureKey);
		assertEquals(GestureActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		assertTrue(success.isFinishing());
		// Reads the new client's details with the fresh token, to prove the second step's name and
		// referrer reached the server.
		JSONObject info = new JSONObject(NetAide.getHttpData("client/clientInfo", Global.loginToken).message);
		assertEquals("李四", info.getString("clientName"));
		assertEquals("zhangsan01", info.getString("recommend"));
	}

	/** Taps the button with the network off; says whether it can be tapped again. */
	static boolean offlineClickLeavesItOn(View button) {
		// Reports no network only for the click and puts the previous network info back before
		// reading the button, so later steps see the network as it was.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		shadowOf(cm).setActiveNetworkInfo(online);
		return button.isClickable();
	}

	@Test
	public void successScreenStillLogsInAfterTheUserLeavesAndComesBack() throws Exception {
		Intent intent = new Intent().putExtra("loginId", "zhangsan01").putExtra("pwd", "123456");
		BasicSetting.getInstance(RuntimeEnvironment.getApplication()); // as the mine tab has, before registering
		ActivityController<RegisterSuccessActivity> success = Robolectric.buildActivity(RegisterSuccessActivity.class, intent).setup();
		idleFor(2);
		// The screen goes to the background two seconds in and comes back. The remaining seven
		// seconds must still trigger the login.
		success.pause().stop().restart().start().resume();
		idleFor(7);
		TestSupport.waitUntil(() -> Global.loginStatus);
	}

	/** No code sent (no network, no response): the code button can be tapped again. */
	@Test
	public void codeButtonComesBackWhenNoCodeIsSent() throws Exception {
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		type(first, R.id.register_f_phone, "13600136003");
		assertTrue(offlineClickLeavesItOn(first.findViewById(R.id.btn_get_f_dy_pwd)));
		RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View code = page.findViewById(R.id.btn_get_dy_pwd);
		type(page, R.id.et_phone, "13600136004");
		assertTrue(offlineClickLeavesItOn(code));
		// With the server stopped, the request fails, the network toast shows and the button stays
		// usable.
		backend.stop();
		assertEquals("网络断开连接，请检查后重试!", toastAfterClick(code));
		assertTrue(code.isClickable());
	}

	@Test
	public void firstStepChecksThePhoneCountsDownAndAppliesTheAccountRule() throws Exception {
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		Button code = (Button) first.findViewById(R.id.btn_get_f_dy_pwd);
		int phone = R.id.register_f_phone;
		// Phone checks run before any code is sent: empty, then a ten-digit number starting with 2
		// rejected as badly formed, then a phone the backend already has.
		checks(first, code.getId(), new int[] { phone, phone }, new String[] { "2360013600", "13800138001" },
				"请输入手机号码!", "输入的手机号码格式有误!", "该手机号已注册");
		assertTrue(code.isClickable());
		type(first, phone, "13600136003");
		assertEquals(SENT, toastAfterClick(code));
		// After a code is sent, the button counts down in seconds and shows 60 or 59 by the time
		// it is read.
		assertTrue(code.getText().toString().matches("(59|60)秒"));
		// After 58 more seconds, one or two seconds remain and the button is still disabled. One
		// more second restores the label and makes it clickable.
		idleFor(58);
		assertTrue(code.getText().toString().matches("[12]秒"));
		assertFalse(code.isClickable());
		idleFor(1);
		assertEquals("免费获取", code.getText().toString());
		assertTrue(code.isClickable());
		idleFor(2);
		// Two seconds later the shared counter is back at 60, so the next countdown starts full.
		assertEquals(60, Global.activationCount);

		type(first, phone, "");
		checks(first, R.id.register_next, new int[] { phone, R.id.register_f_code }, new String[] { "13600136003", "123456" },
				"手机号码不能为空!", "请输入手机动态码!", "账号不能为空!");
		// Each breaks the account rule: 5 characters, 21 characters, a hyphen, and Chinese
		// characters. The accepted account below has exactly 20 characters, the upper limit,
		// including an underscore.
		for (String bad : new String[] { "abc12", "abcdefghij0123456789x", "abc-123", "张三abcdef" }) {
			type(first, R.id.register_f_account, bad);
			assertEquals(bad, "用户账号请输入6至20位的数字，字母或下划线", toastAfterClick(first, R.id.register_next));
		}
		// No refused account moved on to the second step.
		assertNull(shadowOf(first).getNextStartedActivity());
		type(first, R.id.register_f_account, "abcdefghij012345678_");
		first.findViewById(R.id.register_next).performClick();
		// The accepted account reaches the second step in its intent extra.
		assertEquals("abcdefghij012345678_", next(first, RegisterSecondActivity.class).getIntent().getStringExtra("account"));
	}

	@Test
	public void secondStepChecksThePasswordsThenShowsTheServerText() throws Exception {
		Intent intent = new Intent().putExtra("phone", "13600136003").putExtra("code", "000000").putExtra("account", "li_si_2026");
		RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class, intent).setup().get();
		int pwd = R.id.register_s_pwd, again = R.id.register_s_apwd;
		// Trace: empty password, then empty confirm, then pass01 against pass02. With matching
		// passwords, the server then rejects the code 000000.
		checks(second, R.id.submit_register, new int[] { pwd, again, again }, new String[] { "pass01", "pass02", "pass01" },
				"密码不能为空!", "确认密码不能为空!", "两次输入的密码不一致!", "验证码错误或已过期");
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void onePageRegisterChecksInOrderAndHandsTheLoginBack() throws Exception {
		RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Six errors for five values. The confirm field gets pass02 to draw the mismatch, then
		// pass01. The last click fails only for the missing code, which is fetched next.
		checks(page, R.id.btn_register,
				new int[] { R.id.et_username, R.id.et_phone, R.id.et_login_pwd, R.id.et_confirm_pwd, R.id.et_confirm_pwd },
				new String[] { "wang_wu_01", "13600136004", "pass01", "pass02", "pass01" },
				"账号不能为空!", "手机号码不能为空!", "登录密码不能为空!", "请输入确认密码!", "确认密码与登录密码不一致，请确认!", "请输入手机动态码!");
		assertEquals(SENT, toastAfterClick(page, R.id.btn_get_dy_pwd));
		type(page, R.id.et_dy_pwd, backend.lastCode("13600136004"));
		assertEquals("恭喜您，注册成功!!", toastAfterClick(page, R.id.btn_register));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The result hands the account and password back to the screen that started the
		// registration.
		assertEquals("wang_wu_01", shadowOf(page).getResultIntent().getStringExtra("loginID"));
		assertEquals("pass01", shadowOf(page).getResultIntent().getStringExtra("login_pwd"));
	}
}
