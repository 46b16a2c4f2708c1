/*
 * Finds an activity's views by their resource id names. Each name is resolved to an id by
 * reflection over R.id. The last three characters of the name pick the view type to cast to.
 * initViewMap runs both steps for a list of names and returns a map from name to view.
 */
package com.velnonor.group.utils;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewUtils {
	/**
	 * Each suffix is exactly three characters, to be compared with the last three characters of a
	 * view name.
	 */
	private static final String textViewSuffix = "_tv";
	private static final String imageViewSuffix = "_iv";
	private static final String buttonSuffix = "_bt";
	private static final String relativeLayoutSuffix = "_rl";
	private static final String linearLayoutSuffix = "_ll";
	private static final String viewPagerSuffix = "_vp";

	/**
	 * @Title: initViewMap
	 * @Description: 初始化viewMap
	 * @param activity
	 * @param viewList
	 * @return Map<String,View>
	 */
	public static Map<String, View> initViewMap(Activity activity,List<String> viewList) {
		Map<String, View> map = new HashMap<String, View>();
		// A repeated name overwrites its earlier entry; a name absent from R.id is looked up with
		// id 0.
		for (String viewStr : viewList) {
			int viewInt = getIdByName(viewStr);
			View view = getViewByType(activity, viewStr, viewInt);
			map.put(viewStr, view);
		}
		return map;
	}

	/**
	 * @Title: getViewByType
	 * @Description: 获取view
	 * @param activity
	 * @param viewName
	 * @param viewId
	 * @return View
	 */
	protected static View getViewByType(Activity activity, String viewName,int viewId) {
		// A name shorter than three characters throws StringIndexOutOfBoundsException. Example:
		// "title_tv" ends in "_tv" and is cast to TextView; an unknown ending also falls back to
		// TextView.
		String lastThreeStr = viewName.substring(viewName.length() - 3);
		View view;
		if (textViewSuffix.equals(lastThreeStr)) {
			// Each cast throws ClassCastException if the found view is not of that type, although
			// the result is returned as a plain View.
			view = (TextView) activity.findViewById(viewId);
		} else if (imageViewSuffix.equals(lastThreeStr)) {
			view = (ImageView) activity.findViewById(viewId);
		} else if (buttonSuffix.equals(lastThreeStr)) {
			view = (Button) activity.findViewById(viewId);
		} else if (linearLayoutSuffix.equals(lastThreeStr)) {
			view = (LinearLayout) activity.findViewById(viewId);
		} else if (relativeLayoutSuffix.equals(lastThreeStr)) {
			view = (RelativeLayout) activity.findViewById(viewId);
		} else if(viewPagerSuffix.equals(lastThreeStr)){
			view = (ViewPager) activity.findViewById(viewId);
		}else {
			view = (TextView) activity.findViewById(viewId);
		}
		return view;
	}

	/**
	 * @Title: getIdByName
	 * @Description: 根据视图名称取得对应的id
	 * @param viewName
	 * @return int
	 */
	public static int getIdByName(String viewName) {
		int result = 0;
		try {
			Class idClass = R.id.class;// 反射
			Field field = idClass.getField(viewName);
			// viewName must match a public field of R.id exactly; since the field is static, the
			// instance passed to getInt is ignored. Any failure is logged and 0 is returned.
			result = field.getInt(new R.drawable());
		} catch (Exception e) {
			Log.e("ViewUtils","can not find view name: " + viewName);
		}
		return result;
	}
	
}
