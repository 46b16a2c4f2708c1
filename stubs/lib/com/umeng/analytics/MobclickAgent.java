// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry).
// Nothing is sent anywhere: the page and resume/pause events it is given are kept in EVENTS,
// in order, for a reader to inspect.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MobclickAgent {

	/** Events in the order they came, e.g. "pageStart:HomeActivity", "resume:HomeActivity". */
	public static final List<String> EVENTS = new ArrayList<String>();

	public static boolean debugMode;
	/** Whether activities are counted as pages by themselves (the app counts pages itself). */
	public static boolean activityDurationTrack = true;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void openActivityDurationTrack(boolean open) {
		activityDurationTrack = open;
	}

	/** There is no online config to fetch here. */
	public static void updateOnlineConfig(Context context) {
	}

	public static synchronized void onPageStart(String page) {
		EVENTS.add("pageStart:" + page);
	}

	public static synchronized void onPageEnd(String page) {
		EVENTS.add("pageEnd:" + page);
	}

	public static synchronized void onResume(Context context) {
		EVENTS.add("resume:" + context.getClass().getSimpleName());
	}

	public static synchronized void onPause(Context context) {
		EVENTS.add("pause:" + context.getClass().getSimpleName());
	}
}
