/*
 * Robolectric tests of the app's start. Before each test, TestSupport clears shared state and
 * starts the backend. The tests then check the application's global setup, drive MainActivityGroup
 * as launched from the manifest's launcher intent, or check that the sales contact fetch fills
 * preferences. The tab checks rely on tab activities living in the group's LocalActivityManager
 * and being shown in its body.
 */
package com.velnonor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velnonor.group.activitygroup.DynamicActivity;
import com.velnonor.group.activitygroup.HomepageActivity;
import com.velnonor.group.activitygroup.MainActivityGroup;
import com.velnonor.group.activitygroup.MoreActivity;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.activitygroup.ProductActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.exception.CrashHandler;
import com.velnonor.group.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from reset state with the backend up.
		TestSupport.reset();
		TestSupport.backend();
	}

	private MainActivityGroup launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest's launcher is MainActivityGroup before building it from that same
		// intent.
		assertEquals(MainActivityGroup.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivityGroup.class, launch).setup().get();
	}

	@Test
	public void launcherStartsTheAppAndSwitchesItsFiveTabs() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// Scans every thread for a live SystemMsgListener, which the application's start is
		// expected to have launched.
		boolean polling = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			polling |= thread instanceof SystemMsgListener && thread.isAlive();
		}
		assertTrue("system-message poller runs", polling);

		MainActivityGroup group = launch();
		LocalActivityManager tabs = group.getLocalActivityManager();
		RelativeLayout body = (RelativeLayout) group.findViewById(R.id.rl_body);
		assertTrue(tabs.getCurrentActivity() instanceof HomepageActivity);
		RadioGroup bar = (RadioGroup) group.findViewById(R.id.tab_items);
		// The homepage is checked last because it is already the current tab. RadioGroup.check on
		// the id that is already checked fires no change.
		int[] ids = { R.id.tab_item_dynamic, R.id.tab_item_product, R.id.tab_item_mycenter, R.id.tab_item_more,
				R.id.tab_item_homepage };
		Class<?>[] screens = { DynamicActivity.class, ProductActivity.class, MyCenterActivity.class,
				MoreActivity.class, HomepageActivity.class };
		for (int i = 0; i < ids.length; i++) {
			bar.check(ids[i]);
			assertSame(screens[i], tabs.getCurrentActivity().getClass());
			// After each switch the body holds exactly one child, the current tab's decor view, so
			// the previous tab's view was replaced rather than stacked.
			assertEquals(1, body.getChildCount());
			assertSame(tabs.getCurrentActivity().getWindow().getDecorView(), body.getChildAt(0));
		}
	}

	@Test
	public void salesContactIsFetchedWithTheStoredToken() throws Exception {
		// Login fills Global.loginToken, and storing it lets the contact request send it.
		TestSupport.login("zhangsan01", "123456");
		BasicSetting.getInstance(RuntimeEnvironment.getApplication()).storeToken(com.velnonor.group.config.Global.loginToken);
		MyApplication.getInstance().getSercivePhone();
		final Context context = RuntimeEnvironment.getApplication();
		// The fetch completes in the background, so the test polls until the phone preference
		// appears and only then checks the name.
		TestSupport.waitUntil(() -> "13700137000".equals(PreferencesUtils.getString(context, "SALE_PHONE")));
		assertEquals("王经理", PreferencesUtils.getString(context, "SALE_NAME"));
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() {
		MainActivityGroup group = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed and only shows the exit hint toast, and the activity keeps
		// running.
		assertTrue(group.dispatchKeyEvent(back));
		assertEquals(group.getString(R.string.clickexitapp), ShadowToast.getTextOfLatestToast());
		assertFalse(group.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// This security manager allows everything except exit, which turns System.exit into an
		// exception the test can catch while the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			group.dispatchKeyEvent(back);
			// Reached only if the second back did not call System.exit.
			throw new AssertionError("the second back within three seconds must leave");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The group is finishing as well, so finish() ran before the exit call threw.
		assertTrue(group.isFinishing());
	}
}
