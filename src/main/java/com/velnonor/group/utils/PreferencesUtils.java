/*
 * Reads and writes string and boolean values in one private SharedPreferences file. Writes use
 * commit, so they reach disk before returning and report success as a boolean. A key never written
 * reads as null, or the given default, for strings and as false for booleans.
 */
package com.velnonor.group.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用自己的设置文件(手势密码、签到日期、销售联系人等)；与登录信息"user_info"分开，退出登录不会清除
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "velnonor_settings";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有存过时返回null
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有存过时返回false
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}
}
