/*
 * Keeps the user's phone number, token, login ID and first-start state in the private "user_info"
 * preferences, behind one shared instance made on the first getInstance call. Each store method
 * writes one key and commits synchronously, and the string getters return an empty string when
 * nothing was stored. storeFirstStart also records the installed version code and name.
 * getFirstStart compares those against the current package to decide whether this launch counts as
 * a first start.
 */
package com.velnonor.group.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BasicSetting {

	// 单例模式
	public static BasicSetting basicSetting;
	private SharedPreferences settings;
	private PackageInfo pinfo;
	private Context context;
	
	private BasicSetting(Context context) {
		settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		this.context = context;
	}

	/**
	 * The first caller's Context is the one kept; later calls ignore their argument.
	 */
	public static BasicSetting getInstance(Context context) {
		// 判断当前类对象是否创建
		if (basicSetting == null) {
			basicSetting = new BasicSetting(context);
		}
		return basicSetting;
	}
	
	/**
	 * 保存手机号
	 * @param phone
	 */
	public void storePhone(String phone) {
		// 保存数据
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("phone", phone);
		edit.commit();
	}

	/**
	 * 获得手机号
	 */
	public String getPhone() {
		return settings.getString("phone","");
	}
	
	/**
	 * 保存Token
	 * @param token
	 */
	public void storeToken(String token){
		// 保存数据
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("token", token);
		edit.commit();
	}
	
	/**
	 * 获得Token
	 * @return
	 */
	public String getToken(){
		return settings.getString("token","");
	}

	/**
	 * 存储登录ID
	 * @param loginID
	 */
	public void storeLoginID(String loginID){
		// 保存数据
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("loginID", loginID);
		edit.commit();
	}
	
	/**
	 * 获得登录ID
	 * @return
	 */
	public String getLoginID(){
		return settings.getString("loginID","");
	}
	
	/**
	 * 存入打开状态
	 */
	public void storeFirstStart(boolean isFirst) {
		try {
			pinfo = context.getPackageManager().getPackageInfo("com.velnonor.group", PackageManager.GET_CONFIGURATIONS);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("firststart", isFirst);
			edit.putInt("versionCode", pinfo.versionCode);
			edit.putString("versionName", pinfo.versionName);
			edit.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 读取打开状态
	 */
	public boolean getFirstStart() {
			try {
				pinfo = context.getPackageManager().getPackageInfo("com.velnonor.group", PackageManager.GET_CONFIGURATIONS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// True when no first-start flag was stored, when it was stored as true, when no
			// version was recorded, or when the installed code is greater or the name differs;
			// e.g. stored code 3 with installed code 4 returns true even after
			// storeFirstStart(false).
			if(pinfo.versionCode > settings.getInt("versionCode", 1) || settings.getBoolean("firststart", true) || settings.getInt("versionCode",0) == 0 || settings.getString("versionName",null) == null || !settings.getString("versionName",null).equals(pinfo.versionName)){
				return true;
			}
			return false;
	}
	
}
