/*
 * Shows a gesture-lock pad that either records a new gesture (when Global.isSettingGestureKey is
 * set or the IS_CHANGE_PWD extra is true) or checks a drawing against the key saved under
 * GESTURE_KEY. In setting mode the user must draw the same gesture twice. Only then is the key
 * stored, NEED_GESTURE set true and Global.passGesture raised. In checking mode the
 * GestureLockView decides success, and five failures lead to errorProcess. initListener must run
 * before initData, because initData reads the isChangePwd value that initListener loads from the
 * intent.
 */
package com.velnonor.group.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.MyApplication;
import com.velnonor.group.R;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.view.GestureLockView;

/**
 * 手势密码
 * 
 */
public class GestureActivity extends BaseActivity {

	/**
	 * Receives the saved key in initView, or "0" when none is stored, so the view can judge
	 * drawings in checking mode.
	 */
	private GestureLockView gv;
	
	private RelativeLayout layout_rl;
	private RelativeLayout layout_info_rl;
	
	private Button gesture_bt;
	/**
	 * 跳过
	 */
	private TextView tv_right;
	
	/**
	 * Counts the tries left in checking mode. It drops by one per failed drawing, and reaching 0
	 * logs the user out.
	 */
	private int errorCount = 5;
	
	private TextView gesture_tv;
	private TextView titletext;
	private ImageView button_left;
	
	/**
	 * Stays true until gesture_bt is tapped. While it is true in setting mode, the info panel is
	 * shown instead of the pad.
	 */
	private boolean gestureStartFlag = true;
	
	//第二次手势密码设置
	private boolean isChangePwd = false;//是否修改手势密码
	/**
	 * Counts drawings in setting mode: 1 records firstKey and 2 triggers the comparison. A
	 * mismatch resets it to 0, so the next drawing becomes the new firstKey.
	 */
	private int gestrueNum = 0;
	private String firstKey;
	
	/**
	 * 动画
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		gv = (GestureLockView) findViewById(R.id.gv);
		String key = PreferencesUtils.getString(MyApplication.getInstance(),
				"GESTURE_KEY", "0");
		gv.setKey(key);
		layout_rl = (RelativeLayout) findViewById(R.id.layout_rl);
		layout_info_rl = (RelativeLayout) findViewById(R.id.layout_info_rl);

		gesture_bt = (Button) findViewById(R.id.gesture_bt);
		tv_right = (TextView) findViewById(R.id.tv_right);
		titletext = (TextView) findViewById(R.id.titletext);
		button_left = (ImageView) findViewById(R.id.button_left);
		gesture_tv = (TextView) findViewById(R.id.gesture_tv);
		// Shake effect for the hint text. It moves between -10 and +10 px horizontally, 50 ms per
		// pass, and 10 repeats in REVERSE mode give 11 passes, about 550 ms in total.
		animation = new TranslateAnimation(-10, 10, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(10);
		animation.setRepeatMode(Animation.REVERSE);
		return null;
	}

	@Override
	public Object initListener() {
		gesture_bt.setOnClickListener(this);
		button_left.setOnClickListener(this);
		
		// Read here so that initData, called after this in onCreate, can choose the right title
		// and buttons.
		isChangePwd = getIntent().getBooleanExtra("IS_CHANGE_PWD", false);
		
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean success, String key) {
				// In setting or changing mode the view's success flag is ignored, and only the two
				// drawings are compared with each other.
				if (Global.isSettingGestureKey || isChangePwd) {
					gestrueNum++;
					if (gestrueNum == 2) {//第二次进行输入
						if(key.equals(firstKey)){
							PreferencesUtils.putBoolean(GestureActivity.this, "NEED_GESTURE", true);
							PreferencesUtils.putString(
									MyApplication.getInstance(),
									"GESTURE_KEY", key);
							Global.isSettingGestureKey = false;
							Global.passGesture = true;
							finish();
						}else{
							gesture_tv.setVisibility(View.VISIBLE);
							gesture_tv.setText("两次密码输入不一致,请重新输入");
							gesture_tv.startAnimation(animation);
							gestrueNum = 0;
						}
						
					}else{
						// Stores the first drawing, or the first one after a mismatch, and asks
						// for it again.
						firstKey = key;
						gesture_tv.setVisibility(View.VISIBLE);
						gesture_tv.setText("请再次输入手势密码");
						gesture_tv.startAnimation(animation);
					}
				} else {

					// Example: after three failures errorCount is 2 and the hint reads that 2
					// tries remain; the fifth failure reaches 0.
					if (!success) {
						errorCount--;
						if (errorCount == 0) {
							errorProcess();
							finish();
						} else {
							gesture_tv.setVisibility(View.VISIBLE);
							gesture_tv.setText("密码错误,还可输入" + errorCount + "次");
							gesture_tv.startAnimation(animation);
						}
					} else {
						Global.passGesture = true;
						finish();
					}
				}
			}
		});
		return null;
	}

	/**
	 * Logs the user out. It wipes the user_info preferences, clears Global.loginStatus, stores
	 * firstStart as false and returns RESULT_OK with empty loginID and login_pwd extras.
	 */
	private void errorProcess() {
		Global.passGesture = true;
		Global.loginStatus = false;
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences("user_info", 0);
		sp.edit().clear().commit();
		BasicSetting.getInstance(GestureActivity.this).storeFirstStart(false);
		Intent intent = new Intent();
		intent.putExtra("loginID", "");
		intent.putExtra("login_pwd", "");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void initData() {
		
		// Changing mode offers "取消手势", first-time setting offers "跳过", and checking mode shows no
		// right-hand button.
		if (Global.isSettingGestureKey && !isChangePwd) {
			tv_right.setText("跳过");
			titletext.setText("手势设置");
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(this);
		} else if (isChangePwd){
			tv_right.setText("取消手势");
			tv_right.setTextSize(16);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(this);
			titletext.setText("手势设置");
		}else {
			titletext.setText("输入手势");
		}
		if (Global.isSettingGestureKey && gestureStartFlag) {
			layout_rl.setVisibility(View.GONE);
			layout_info_rl.setVisibility(View.VISIBLE);
		} else {
			layout_rl.setVisibility(View.VISIBLE);
			layout_info_rl.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture_bt:
			gestureStartFlag = false;
			initData();
			break;
		case R.id.button_left:
			if (isChangePwd) {
				finish();
			} else {
				errorProcess();
			}
			break;
		case R.id.tv_right:
			// Turns off the gesture requirement without saving any key, then closes the screen.
			PreferencesUtils.putBoolean(GestureActivity.this, "NEED_GESTURE", false);
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Back is always consumed. It acts only on the first ACTION_DOWN with no repeats, so the
		// key-up or held-key events cannot trigger errorProcess again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN
					&&event.getRepeatCount() == 0){
				if (isChangePwd) {
					finish();
				} else {
					errorProcess();
				}
			}
			handled = true;
		}else{
			handled=super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
