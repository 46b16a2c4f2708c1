/*
 * Shows a registration-success screen with a six-second countdown, then logs in automatically with
 * the account and password from the Intent extras. MyTimer starts in onStart and is cancelled and
 * dropped in onPause, so the countdown restarts from the top each time the screen comes back. When
 * it finishes, goLogin posts a login request on a worker thread, stores the HttpResult in getLogin
 * and signals the main-thread handler with message 0 or 1. On success the handler records the
 * login in Global and BasicSetting, clears the user_info preferences and opens GestureActivity
 * before finishing.
 */
package com.velnonor.group.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity{
	private Context context;
	private ImageView button_left;
	private TextView msg,time,num,titletext;
	private MyTimer myTimer;
	/**
	 * Read from the extras keys loginId and pwd set by the registration screen; both stay null if
	 * the Intent carries no extras.
	 */
	private String loginID,login_pwd;
	private BasicSetting basicSetting;
	private HttpResult getLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		if(getIntent().getExtras()!=null){
        	Bundle bundle = getIntent().getExtras();
        	loginID = bundle.getString("loginId");
        	login_pwd = bundle.getString("pwd");
        }
		initView();
		initListener();
		// Six seconds in total with one-second ticks; the timer is built here and again in onStart
		// if onPause has cleared it.
		myTimer = new MyTimer(6*1000, 1000);
		clearRegister();
		context = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onPause nulls the timer, so a return to the screen makes it anew and counts down again.
		if(myTimer == null) myTimer = new MyTimer(6*1000, 1000);
		myTimer.start();
	}
	
	public class MyTimer extends CountDownTimer{
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so for example 5999 ms left shows 5 in
			// both the formatted text and the number view.
			long showNum = millisUntilFinished/1000;
			String t = getResources().getString(R.string.register_time);
			time.setText(String.format(t, showNum));
			num.setText(showNum+"");
		}

		@Override
		public void onFinish() {
			// Runs once the countdown ends unless onPause cancelled it first, so login proceeds
			// without any user input.
			goLogin();
		}
	}
	
	@Override
	public void initData() { }

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("注册");
		msg = (TextView)findViewById(R.id.reg_success_msg);
		time = (TextView)findViewById(R.id.reg_success_time);
		num = (TextView)findViewById(R.id.img_num);
		
		String m = getResources().getString(R.string.register_msg);
		// Formats register_msg with the constant 8; the countdown length is set separately when
		// the timer is built.
		msg.setText(String.format(m, 8));
		
		basicSetting = BasicSetting.getInstance(context);
		return this;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		return this;
	}
	
	public void goLogin(){
		if(Utils.isNetworkAvailable(context)){
			Utils.showProgressDialog(context,R.string.please_wait,R.string.login_wait);
			Thread loginThread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("loginID", loginID);
						jo.put("password",login_pwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Blocking post on the worker thread; getLogin is set before the message is
					// sent so the handler can read it.
					getLogin = NetAide.postHttpData(jo.toString(), "client/login");
					// A null result means no response and sends message 1, which shows the
					// connection toast.
					if(getLogin!=null){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
					// The dialog is dismissed from the worker thread after the message is queued,
					// on both outcomes.
					Utils.dismissDialog();
				}
			});
			loginThread.start();
		}else{
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling stops onFinish from firing while the screen is hidden; nulling the field lets
		// onStart build a fresh timer with the full six seconds.
		if(myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(getLogin.success){
					ToastUtil.showShortToast(context , "登录成功!");
					// The result's message field carries the token, which is kept in Global for
					// this process and also passed to BasicSetting.storeToken.
					Global.loginStatus=true;
					Global.loginToken = getLogin.message;
					Global.loginID = loginID;
					
					// The user_info preferences are wiped with a synchronous commit before the new
					// login details are stored.
					SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					sp.edit().clear().commit();
					basicSetting.storeFirstStart(false);
					basicSetting.storeLoginID(loginID);
					basicSetting.storeToken(getLogin.message);
					// The flag is set before GestureActivity opens, and finish then removes this
					// screen so back does not return to it.
					Global.isSettingGestureKey = true;
					Utils.startActivity(context, GestureActivity.class);
					
					finish();
				}else{
					// Error code 505 gets a fixed support message and returns early; other
					// failures show the server's errorMessage.
					if("505".equals(getLogin.errorCode)){
						ToastUtil.showShortToast(context, "网络错误，请联系客服：400-000-0000");
						return;
					}
					ToastUtil.showShortToast(context, getLogin.errorMessage);
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing back is routed through the back button's click, which finishes the activity;
		// the key event still passes to the superclass afterwards.
		if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
			button_left.performClick();
		}
		return super.onKeyUp(keyCode, event);
	}
}
