/*
 * Lets the user reset a password: they ask for an SMS code for a phone number, then submit the
 * account, phone, code and new password. Clicks validate input on the UI thread. Each request runs
 * on a new thread through NetAide.postHttpData, stores its HttpResult in a field and posts a code
 * to handler, which reads that field on the main thread. The code button stays disabled from the
 * request until a failure, or until the 61-second MyCount countdown re-enables it. On success the
 * account and new password go back to the caller with RESULT_OK.
 */
package com.velnonor.group.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView button_left; // 返回
	private TextView titletext; // 标题

	private EditText et_username, et_phone, et_login_pwd, et_confirm_pwd, et_dy_pwd;
	private Button btn_confirm, btn_get_dy_pwd;
	/**
	 * Written by the worker threads before they post to handler; handler reads them only after the
	 * matching message.
	 */
	private HttpResult getDyPwd, getFindPwd;
	private Context context;

	/**
	 * Captured in onClick; goFindPwd's worker thread reads these fields rather than the views.
	 */
	private String loginID, phone, login_pwd, confirm_pwd, dy_pwd;

	/**
	 * 61,000 ms total with 1,000 ms ticks; the single instance is restarted for each successful
	 * code request.
	 */
	private MyCount myCount = new MyCount(1000 * 61, 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		context = this;
		initView();
		initListener();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("找回密码");

		et_username = (EditText) findViewById(R.id.et_username);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		
		btn_get_dy_pwd = (Button) findViewById(R.id.btn_get_dy_pwd);
		et_dy_pwd = (EditText) findViewById(R.id.et_dy_pwd);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		return this;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_get_dy_pwd.setOnClickListener(this);
		return this;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_left:// 返回
			finish();
			break;
		case R.id.btn_confirm:
			loginID = et_username.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			login_pwd = et_login_pwd.getText().toString().trim();
			confirm_pwd = et_confirm_pwd.getText().toString().trim();
			dy_pwd = et_dy_pwd.getText().toString().trim();
			
			// Checked in this order; the first check that fails shows a toast and breaks out of
			// the switch without sending anything, and super.onClick still runs.
			if (StringUtils.isEmpty(loginID)) {
				ToastUtil.showShortToast(context ,"账号不能为空!");
				break;
			}
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShortToast(context ,"手机号码不能为空!");
				break;
			}
			if (StringUtils.isEmpty(login_pwd)) {
				ToastUtil.showShortToast(context ,"新密码不能为空!");
				break;
			}
			if (StringUtils.isEmpty(confirm_pwd)) {
				ToastUtil.showShortToast(context ,"请输入确认密码!");
				break;
			}
			// Compares the trimmed texts exactly, so case and inner spaces must match.
			if (!confirm_pwd.equals(login_pwd)) {
				ToastUtil.showShortToast(context ,"确认密码与新密码不一致，请确认!");
				break;
			}
			if (StringUtils.isEmpty(dy_pwd)) {
				ToastUtil.showShortToast(context ,"请输入手机动态码!");
				break;
			}
				goFindPwd();
			break;
		case R.id.btn_get_dy_pwd:
			// Clears the previous reply so handler never sees a stale result from an earlier
			// request.
			getDyPwd = null;
			phone = et_phone.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShortToast(context ,"请输入手机号码!");
				break;
			}
			// The phone format is checked through Utils.isMobileNO only on this path; the confirm
			// path checks only that the phone is non-empty.
			if (!Utils.isMobileNO(phone)) {
				ToastUtil.showShortToast(context ,"输入的手机号码格式有误!");
				break;
			}
			getDynaPwd();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取动态码
	 */
	public void getDynaPwd() {
		if (Utils.isNetworkAvailable(context)) {
			// Disabled here so the code cannot be requested twice; handler or MyCount enables it
			// again.
			btn_get_dy_pwd.setClickable(false);
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.get_activation);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						// The account is read from the input when the thread runs and is sent even
						// if empty.
						jo.put("loginID", et_username.getText().toString().trim());
						jo.put("mobile", phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A null reply (no connection, a non-200 status or an unreadable envelope)
					// posts 1; any parsed reply posts 0, whether or not it succeeded.
					getDyPwd = NetAide.postHttpData(jo.toString(),
							"client/mobileCodeOfFindPassword");
					if (getDyPwd != null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();

				}
			});
			thread.start();
		} else {
			// With no network the button was never disabled, so the user can simply try again.
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}
	
	public void goFindPwd() {
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.get_find_pwd);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("loginID", loginID);
						jo.put("mobile", phone);
						jo.put("mobileCode", dy_pwd);
						jo.put("newPassword", login_pwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getFindPwd = NetAide.postHttpData(jo.toString(),
							"client/findPassword");
					// 2 hands the parsed reply to handler; 1 reports that no usable reply came
					// back.
					if (getFindPwd != null) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();

				}
			});
			thread.start();
		} else {
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}

	/**
	 * 倒计时
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		// 计时完毕时触发
		@Override
		public void onFinish() {
			btn_get_dy_pwd.setText("免费获取");
			Global.activationCount = Global.count;
			btn_get_dy_pwd.setClickable(true);
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left minus one; for example, 45,300 ms left gives 45 - 1 = 44,
			// shown as "44秒".
			long showNum = (millisUntilFinished / 1000) - 1;
			btn_get_dy_pwd.setText(showNum + "秒");
			// Global.activationCount is shared state stepped once per tick; if it reaches 0 before
			// onFinish, the button is reset early and the counter goes back to Global.count.
			Global.activationCount--;
			if (Global.activationCount == 0) {
				btn_get_dy_pwd.setText("免费获取");
				Global.activationCount = Global.count;
				btn_get_dy_pwd.setClickable(true);
			}
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. Codes: 0 =
	 * code-request reply, 1 = no usable reply, 2 = password-reset reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getDyPwd.success) {
					ToastUtil
							.showShortToast(context ,"请注意查收短信验证码，收到请5分钟内输入，谢谢!");
					// If the shared counter is already 0, the button is reset at once instead of
					// starting the countdown.
					if (Global.activationCount == 0) {
						btn_get_dy_pwd.setText("免费获取");
						Global.activationCount = Global.count;
						btn_get_dy_pwd.setClickable(true);
						myCount.cancel();
					} else {
						myCount.start();
					}
				} else {
					// Error code "505" gets a fixed message; any other error shows the server's
					// errorMessage. Both cases re-enable the code button.
					if ("505".equals(getDyPwd.errorCode)) {
						ToastUtil.showShortToast(context ,
								"网络错误，请联系客服：400-000-0000");
						btn_get_dy_pwd.setClickable(true);
					} else {
						ToastUtil.showShortToast(context ,getDyPwd.errorMessage);
						btn_get_dy_pwd.setClickable(true);
					}
				}
				break;

			// Also posted by goFindPwd, where re-enabling the code button has no effect on the
			// countdown.
			case 1:
				ToastUtil.showShortToast(context ,"网络断开连接，请检查后重试!");
				btn_get_dy_pwd.setClickable(true);
				break;
			case 2:
				if (getFindPwd.success) {
					ToastUtil
					.showShortToast(context ,"恭喜您，注册成功!!");
					// The account and new password go back to the activity that started this one.
					Intent intent = new Intent();
					intent.putExtra("loginID", loginID);
					intent.putExtra("login_pwd", login_pwd);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showShortToast(context ,getFindPwd.errorMessage);
				}
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and resets the shared counter so the next screen that uses it starts
		// from Global.count.
		myCount.cancel();
		Global.activationCount = Global.count;
	}
}
