/*
 * Static helpers shared by screens: network check, a single progress dialog, alert dialogs,
 * navigation, input checks, keyboard hiding, date comparison and view drawing. The progress dialog
 * lives in one static field; showing and dismissing both go through runOnMain, so only the main
 * thread touches it and a new dialog replaces the old one.
 */
package com.velnonor.group.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共工具类：网络判断、对话框、页面跳转等
 */
public class Utils {

	/** 当前显示的进度框，showProgressDialog与dismissDialog共用 */
	private static ProgressDialog progressDialog;

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no network at all, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 显示进度框，已有的进度框先关闭；可在任意线程调用
	 */
	public static void showProgressDialog(final Context context, final int titleId, final int msgId) {
		runOnMain(new Runnable() {
			public void run() {
				// Closing first keeps at most one dialog, so the old one is not left showing with
				// no reference.
				closeProgressDialog();
				// The dialog needs a window, so context should be a running Activity.
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle(context.getString(titleId));
				progressDialog.setMessage(context.getString(msgId));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * 关闭进度框；工作线程调用时转到主线程执行
	 */
	public static void dismissDialog() {
		runOnMain(new Runnable() {
			public void run() {
				closeProgressDialog();
			}
		});
	}

	private static void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when not showing, so a dismissed dialog is not held.
		progressDialog = null;
	}

	private static void runOnMain(Runnable runnable) {
		// On the main thread it runs at once, in order with the caller; from other threads it is
		// posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * 提示框，只有一个确定按钮
	 */
	public static void showDialog2(Context context, String msg, String title) {
		// A null listener just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 新版本提示框，确定后用浏览器打开下载地址
	 */
	public static void showNewVersionDialog(final Context context, String msg, String title,
			final String loadURL) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// loadURL must be a full URL; with no app able to view it, startActivity
						// throws.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadURL));
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	/**
	 * 页面跳转，bundle可为null
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 带返回结果的页面跳转，bundle可为null
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 手机号验证：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string, so 12345678901 passes and the ten-digit 1234567890
		// fails; null input throws.
		return mobiles.matches("1\\d{10}");
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view the decor view's token is used, so there is still a window to
			// hide the keyboard from.
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 比较两个日期(yyyy-MM-dd)：DATE1早于DATE2的那天时返回true；DATE1为空(从未记录)也返回true
	 */
	public static boolean compare_date(String DATE1, String DATE2) {
		// Null or empty means never recorded, so it counts as earlier.
		if (DATE1 == null || DATE1.length() == 0) {
			return true;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			// Equal days give false.
			return dt1.getTime() < dt2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input gives false, the same as not earlier.
			return false;
		}
	}

	/**
	 * 把(未显示的)布局按自身大小绘制成位图
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED lets the view take its own wanted size, since it has no parent to limit it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 金额文字大小：不超过6个字符用maxSize，更长的按长度等比缩小
	 */
	public static float getTextSize(String amount, int maxSize) {
		int len = amount.length();
		if (len <= 6) {
			return maxSize;
		}
		// Example: maxSize 30 with 10 characters gives 30*6/10 = 18.
		return maxSize * 6f / len;
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5, and 4.5+0.5
		// casts to 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
