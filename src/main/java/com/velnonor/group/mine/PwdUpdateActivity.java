/*
 * Changes the login password after an SMS code check. The code button validates the phone number,
 * and getDynaPwd posts it with Global.loginID on a worker thread. The confirm button checks the
 * fields in order, and updatePwd posts the new password and code with Global.loginToken. Both
 * workers store their reply in a field and message the handler on the main thread: 0 for the code
 * reply, 2 for the update reply, and 1 when either got nothing back. MyCount runs the resend
 * countdown and shares Global.activationCount with the handler; each path that ends the wait
 * resets it to Global.count.
 */
package com.velnonor.group.mine;

import android.content.Context;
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

public class PwdUpdateActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ImageView button_left;
	private TextView titletext;
	private Button btn_get_dy_pwd;
	private Button btn_confirm;
	private EditText et_phone;
	private EditText et_login_pwd;
	private EditText et_confirm_pwd;
	private EditText et_dy_pwd;
	/**
	 * Runs for 61 s with 1 s ticks, so it drives a countdown of about sixty seconds on the code
	 * button.
	 */
	private MyCount myCount = new MyCount(61000, 1000);

	/**
	 * Replies written by the worker threads and read by the handler after messages 0 and 2.
	 */
	private HttpResult getDyPwd;
	private HttpResult updatePwd;

	/**
	 * Field values are captured on the main thread at click time, and the worker threads read them
	 * later.
	 */
	private String phone;
	private String login_pwd;
	private String confirm_pwd;
	private String dy_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_update);
		context = this;
		initView();
		initListener();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("密码修改");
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
		return null;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_dy_pwd:
			// Clears the previous reply so that a stale result is not read while the new request
			// runs.
			getDyPwd = null;
			phone = et_phone.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShortToast(context, "请输入手机号码!");
				break;
			}
			if (!Utils.isMobileNO(phone)) {
				ToastUtil.showShortToast(context, "输入的手机号码格式有误!");
				break;
			}
			// getDynaPwd disables the button only when it sends the request. It becomes clickable
			// again when the request fails or the countdown ends.
			getDynaPwd();
			break;
		case R.id.btn_confirm:
			phone = et_phone.getText().toString().trim();
			login_pwd = et_login_pwd.getText().toString().trim();
			confirm_pwd = et_confirm_pwd.getText().toString().trim();
			dy_pwd = et_dy_pwd.getText().toString().trim();
			// Checks run in order, and the first failure shows its toast and stops. The
			// confirmation must equal the new password before the dynamic code is checked.
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShortToast(context, "手机号码不能为空!");
				break;
			}
			if (StringUtils.isEmpty(login_pwd)) {
				ToastUtil.showShortToast(context, "新密码不能为空!");
				break;
			}
			if (StringUtils.isEmpty(confirm_pwd)) {
				ToastUtil.showShortToast(context, "请输入确认密码!");
				break;
			}
			if (!confirm_pwd.equals(login_pwd)) {
				ToastUtil.showShortToast(context, "确认密码与新密码不一致，请确认!");
				break;
			}
			if (StringUtils.isEmpty(dy_pwd)) {
				ToastUtil.showShortToast(context, "请输入手机动态码!");
				break;
			}
			updatePwd();
			break;
		case R.id.button_left:
			finish();
			break;
		default:
			break;
		}
		// The base class sees the click only after this screen's switch has run.
		super.onClick(v);
	}

	public void getDynaPwd() {
		if (Utils.isNetworkAvailable(context)) {
			// Made unclickable before the request so that repeated taps cannot send several codes.
			btn_get_dy_pwd.setClickable(false);
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.get_activation);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("loginID", Global.loginID);
						jo.put("mobile", phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}

	public void updatePwd() {
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.get_find_pwd);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						// Sends confirm_pwd, which equals login_pwd once validation has passed.
						jo.put("newPassword", confirm_pwd);
						jo.put("mobileCode", dy_pwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					updatePwd = NetAide.postHttpData(jo.toString(),
							"client/updatePassword", Global.loginToken);
					if (updatePwd != null) {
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On success, a counter already at zero restores the button at once; otherwise the
				// countdown starts.
				if (getDyPwd.success) {
					ToastUtil.showShortToast(context, "请注意查收短信验证码，收到请5分钟内输入，谢谢!");
					if (Global.activationCount == 0) {
						btn_get_dy_pwd.setText("免费获取");
						Global.activationCount = Global.count;
						btn_get_dy_pwd.setClickable(true);
						myCount.cancel();
					} else {
						myCount.start();
					}
				} else {
					if ("505".equals(getDyPwd.errorCode)) {
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
					} else {
						ToastUtil.showShortToast(context, getDyPwd.errorMessage);
					}
					// A failed code request makes the button clickable again so the user can
					// retry.
					btn_get_dy_pwd.setClickable(true);
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				// Both requests use message 1, so any empty reply makes the code button clickable
				// again.
				btn_get_dy_pwd.setClickable(true);
				break;
			case 2:
				// A successful update closes the screen; a failure keeps it open and shows the
				// server's message.
				if (updatePwd.success) {
					ToastUtil.showShortToast(context, "密码修改成功!");
					finish();
				} else {
					ToastUtil.showShortToast(context, updatePwd.errorMessage);
				}
				break;
			default:
				break;
			}
		}
	};

	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button's normal background, label and click state, and resets the
			// shared counter.
			btn_get_dy_pwd.setBackgroundResource(R.drawable.login_button_bg);
			btn_get_dy_pwd.setText("免费获取");
			Global.activationCount = Global.count;
			btn_get_dy_pwd.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Global.activationCount drops by one per tick and is reset to 60 at zero, when the
			// countdown finishes and when the screen is destroyed.
			long showNum = (millisUntilFinished / 1000) - 1;
			btn_get_dy_pwd.setText(showNum + "秒");
			btn_get_dy_pwd.setBackgroundResource(R.drawable.check_code_gray_bg);
			Global.activationCount--;
			// When the counter reaches zero, the label is restored, the counter is reset to
			// Global.count and the button is clickable again.
			if (Global.activationCount == 0) {
				btn_get_dy_pwd.setText("免费获取");
				Global.activationCount = Global.count;
				btn_get_dy_pwd.setClickable(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Puts the normal background back on the code button when the screen leaves the
		// foreground.
		btn_get_dy_pwd.setBackgroundResource(R.drawable.login_button_bg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and resets the shared counter so the next opening of this screen starts
		// a full count.
		myCount.cancel();
		Global.activationCount = Global.count;
	}
}
