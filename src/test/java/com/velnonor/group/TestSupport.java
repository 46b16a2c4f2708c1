package com.velnonor.group;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.Utils;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.ChatServer;

/**
 * Test helpers: the stand-ins on this machine at the addresses the build sets (velnonor.api,
 * velnonor.chat.port), a clean session between tests, and waiting for the app's worker threads.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The backend stand-in at Global.addressapi, started once per test JVM. */
	public static Backend backend() {
		return Backend.start(URI.create(Global.addressapi).getPort());
	}

	/** A backend stand-in started afresh from its data file. */
	public static Backend freshBackend() {
		backend().stop();
		return backend();
	}

	public static ChatServer chat() {
		return ChatServer.start(Global.port);
	}

	/** The process-wide state that a new app process starts with. */
	public static void reset() {
		Global.loginStatus = false;
		Global.loginID = "";
		Global.loginToken = "";
		Global.userpwd = "";
		Global.userphone = "";
		Global.isSettingGestureKey = false;
		Global.passGesture = false;
		Global.isBaseTab = true;
		Global.hasNewSysMsg = false;
		Global.hasNewMyMsg = false;
		Global.activationCount = Global.count;
		BasicSetting.basicSetting = null;
		BaseActivity.activityHolder.clear();
		BaseActivity.registerHolder.clear();
		BaseActivity.isProduct = false;
		// the shared progress dialog belongs to the last test's windows
		ReflectionHelpers.setStaticField(Utils.class, "progressDialog", null);
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Whether a worker thread still runs code of the class's anonymous or inner classes. */
	public static boolean workerRuns(Class<?> owner) {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$"));
	}

	/** Logs in through the backend as MyCenterActivity does and keeps the session in Global. */
	public static void login(String loginID, String password) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("loginID", loginID);
		jo.put("password", password);
		HttpResult result = NetAide.postHttpData(jo.toString(), "client/login");
		if (result == null || !result.success) {
			throw new AssertionError("login failed");
		}
		Global.loginStatus = true;
		Global.loginToken = result.message;
		Global.loginID = loginID;
		Global.userpwd = password;
	}

	/** The texts of the visible TextViews under a view, one per line, in layout order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
