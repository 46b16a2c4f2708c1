/*
 * Drives the gesture lock screen through its three uses: setting a pattern after login, unlocking
 * with a stored pattern, and changing or cancelling it from the mine screen. Patterns are entered
 * by draw, which turns point indexes into touch events on the lock view. The stored key is those
 * indexes as a digit string, as the "048" and "345" assertions show. Each test starts from
 * TestSupport.reset, so the Global flags and the BasicSetting singleton begin as in a new process,
 * while each test sets its own stored preferences.
 */
package com.velnonor.group.account;

import static com.velnonor.group.account.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MainActivityGroup;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.mine.GestureActivity;
import com.velnonor.group.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * The application context used to read and write the gesture preferences.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
		app = RuntimeEnvironment.getApplication();
	}

	/** Draws through the 3x3 points (0 top left .. 8 bottom right) on the lock view. */
	private static void draw(Activity gesture, int... points) {
		View gv = gesture.findViewById(R.id.gv);
		// Cells are square, sized from the shorter side, and the grid is centred. For example, a
		// 300x450 view gives cell 100, so point 5 lands at x = 0 + 100*2.5 = 250 and y = 75 +
		// 100*1.5 = 225.
		float cell = Math.min(gv.getWidth(), gv.getHeight()) / 3f;
		// Runs one step past the last point: step 0 is ACTION_DOWN, the final step repeats the
		// last point as ACTION_UP, and the rest are ACTION_MOVE. At least one point is needed, or
		// the index becomes -1.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = (gv.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f);
			float y = (gv.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
			gv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	private static GestureActivity open(Intent intent) {
		GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, intent).setup().get();
		TestSupport.idle();
		return gesture;
	}

	@Test
	public void setupIsDrawnTwiceWithMismatchesStartingOverOrSkipped() {
		// This flag, which a login sets, makes the screen open in setup mode with a skip button on
		// the right.
		Global.isSettingGestureKey = true;
		GestureActivity gesture = open(null);
		assertEquals("跳过", text(gesture, R.id.tv_right));
		assertEquals(0, gesture.findViewById(R.id.layout_info_rl).getVisibility());
		// Drawing starts only after this button; before it, the info layout is visible (0).
		gesture.findViewById(R.id.gesture_bt).performClick();
		TestSupport.idle();

		draw(gesture, 0, 1, 2, 5);
		assertEquals("请再次输入手势密码", text(gesture, R.id.gesture_tv));
		// A second drawing that differs from the first is rejected, and the next drawing counts as
		// a new first one. That is why 048 must then be drawn twice more.
		draw(gesture, 0, 4, 8);
		assertEquals("两次密码输入不一致,请重新输入", text(gesture, R.id.gesture_tv));
		draw(gesture, 0, 4, 8);
		assertEquals("请再次输入手势密码", text(gesture, R.id.gesture_tv));
		draw(gesture, 0, 4, 8);
		assertTrue(gesture.isFinishing());
		// Confirming saves the pattern and turns the gesture requirement on.
		assertEquals("048", PreferencesUtils.getString(app, Global.GESTURE_KEY));
		assertTrue(PreferencesUtils.getBoolean(app, Global.NEED_GESTURE));

		Global.isSettingGestureKey = true;
		gesture = open(null);
		// Skip closes setup without a pattern and turns the requirement off.
		gesture.findViewById(R.id.tv_right).performClick();
		assertTrue(gesture.isFinishing());
		assertFalse(PreferencesUtils.getBoolean(app, Global.NEED_GESTURE));
	}

	@Test
	public void unlockAllowsFiveTriesThenLogsOut() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		BasicSetting.getInstance(app).storeLoginID("zhangsan01");
		PreferencesUtils.putString(app, Global.GESTURE_KEY, "0125");
		PreferencesUtils.putBoolean(app, Global.NEED_GESTURE, true);
		GestureActivity gesture = open(null);
		// Four wrong drawings count the remaining tries down from 4 to 1. The fifth drawing is
		// correct and still unlocks, so the fifth try is the last one allowed.
		for (int left = 4; left >= 1; left--) {
			draw(gesture, 0, 1, 2);
			assertEquals("密码错误,还可输入" + left + "次", text(gesture, R.id.gesture_tv));
		}
		draw(gesture, 0, 1, 2, 5);
		assertTrue(gesture.isFinishing());
		assertTrue(Global.passGesture);
		assertTrue(Global.loginStatus);

		Global.passGesture = false;
		// A new screen starts its count again. Five wrong drawings here end the session, clear the
		// stored login ID and hand back an empty loginID in the result.
		gesture = open(null);
		for (int i = 0; i < 5; i++) {
			draw(gesture, 6, 7, 8);
		}
		assertTrue(gesture.isFinishing());
		assertFalse(Global.loginStatus);
		assertEquals("", BasicSetting.getInstance(app).getLoginID());
		assertEquals("", shadowOf(gesture).getResultIntent().getStringExtra("loginID"));
	}

	@Test
	public void aSetGestureIsAskedEachTimeTheMineTabComesBack() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		ActivityController<MainActivityGroup> started = Robolectric.buildActivity(MainActivityGroup.class).setup();
		MainActivityGroup group = started.get();
		RadioGroup bar = (RadioGroup) group.findViewById(R.id.tab_items);
		bar.check(R.id.tab_item_mycenter);
		// With no gesture stored, showing the mine tab starts nothing.
		assertNull("none set", shadowOf(group).getNextStartedActivity());

		PreferencesUtils.putString(app, Global.GESTURE_KEY, "0125");
		PreferencesUtils.putBoolean(app, Global.NEED_GESTURE, true);
		// Each return to the mine tab from another tab asks again, not only the first one.
		for (int i = 0; i < 2; i++) {
			bar.check(R.id.tab_item_homepage);
			bar.check(R.id.tab_item_mycenter);
			assertEquals(GestureActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
		}
		// back from a screen opened over the tabs: no new unlock
		started.pause().resume();
		assertNull(shadowOf(group).getNextStartedActivity());
	}

	@Test
	public void theMineScreenChangesAndCancelsTheGesture() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		PreferencesUtils.putString(app, Global.GESTURE_KEY, "0125");
		PreferencesUtils.putBoolean(app, Global.NEED_GESTURE, true);
		MyCenterActivity mine = LoginTest.mine();
		mine.findViewById(R.id.rl_gesture_update).performClick();
		Intent change = shadowOf(mine).getNextStartedActivity();
		// The mine screen's intent opens the change mode, titled for gesture settings with a
		// cancel action on the right. Here two matching drawings save the pattern without the
		// setup button.
		GestureActivity gesture = open(change);
		assertEquals("手势设置", text(gesture, R.id.titletext));
		assertEquals("取消手势", text(gesture, R.id.tv_right));
		draw(gesture, 3, 4, 5);
		draw(gesture, 3, 4, 5);
		assertTrue(gesture.isFinishing());
		assertEquals("345", PreferencesUtils.getString(app, Global.GESTURE_KEY));

		// Reopened with the same intent, cancel turns the requirement off but keeps the login.
		gesture = open(change);
		gesture.findViewById(R.id.tv_right).performClick();
		assertTrue(gesture.isFinishing());
		assertFalse(PreferencesUtils.getBoolean(app, Global.NEED_GESTURE));
		assertTrue("changing is not a logout", Global.loginStatus);
	}
}
