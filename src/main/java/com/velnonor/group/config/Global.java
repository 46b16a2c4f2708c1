package com.velnonor.group.config;

/**
 * Process-wide constants and mutable statics. The statics return to these initial values whenever
 * the process restarts, so the login fields hold only in-memory session state.
 */
public class Global {
	/* 数据库key*/
	public static final String VERSION_URL = "VERSION_URL";//版本更新地址
	public static final String PRAISE_DATE = "PRAISE_DATE";//点赞日期
	public static final String SIGN_IN_DATE = "SIGN_IN_DATE";//签到日期
	public static final String MSG_SEND_TAG = "MSG_SEND_TAG";//系统消息红点显示标示
	public static final String MY_MSG_SEND_TAG = "MY_MSG_SEND_TAG";//我的消息红点显示标示
	/**
	 * Separator placed between entries when a message list is stored as one string.
	 */
	public static final String MSG_SPLIT = ";";//消息间隔符
	public static final String MSG_KEY = "MSG_KEY";
	public static final String MY_MSG_KEY = "MY_MSG_KEY";
	public static final String NEED_GESTURE =  "NEED_GESTURE";//是否需要手势密码
	public static final String GESTURE_KEY =  "GESTURE_KEY";//手势密钥
	public static final String IS_CHANGE_PWD =  "IS_CHANGE_PWD";//是否提示修改密码
	public static final String MSG_OPEN_TAG = "MSG_OPEN_TAG";//推送开关标示
	public static final String SALE_NAME = "SALE_NAME";
	public static final String SALE_PHONE = "SALE_PHONE";
	
	/** 接口地址; the system property velnonor.api points a run at another backend. */
	public static final String addressapi = System.getProperty("velnonor.api", "http://appservice.example/webservice/");//接口地址
	
	// 刷新产品列表关键字
	public static final String REFRESH_PRODUCT = "com.velnonor.group.REFRESH_PRODUCT";
	public static final String MSG_SWITCH = "MSG_SWITCH"; // 关闭或开启系统消息推送
	
	/*公共错误码*/
	public static final String ERROR_505 = "505";
	public static final String ERROR_505_MSG = "网络错误，请联系客服：4000-000-000";
	
	/* String Encoding Const */
	public static String encoding = "UTF-8";
	
	/* 验证码计时 Const */
	public static final int count = 60;
	/**
	 * Mutable counterpart of the final count. Both start at 60.
	 */
	public static int activationCount = count;
	
	/*用户登录状态*/
	public static boolean loginStatus = false;
	
	/*用户登录名与token*/
	public static String loginID = "";
	/**
	 * Kept apart from the values saved through BasicSetting. Both must be set for a session to
	 * carry over.
	 */
	public static String loginToken = "";
	
	/*用户密码*/
	public static String userpwd = "";
	/*用户手机号*/
	public static String userphone = "";
	
	/* 是否处于手势密码设置界面 */
	public static boolean isSettingGestureKey = false;
	
	public static boolean passGesture = false;
	
	public static boolean isBaseTab = true;
	
	/** The chat server; the system properties velnonor.chat.host and velnonor.chat.port point a run elsewhere. */
	public static final String host=System.getProperty("velnonor.chat.host", "192.168.21.156");
	public static final int port = Integer.getInteger("velnonor.chat.port", 5222);
	/**
	 * Embeds the host value.
	 */
	public static final String groupName="service@workgroup." + host;
	/*系统是否有新消息*/
	public static boolean hasNewSysMsg = false;
	public static boolean hasNewMyMsg = false;
	
}
