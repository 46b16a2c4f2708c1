/*
 * Collects the first sign-up step, made up of phone number, SMS code and account name, and passes
 * the three values in a Bundle to RegisterSecondActivity. Asking for a code validates the phone
 * and posts it from a worker thread. The UI-thread Handler then shows the outcome and starts
 * MyCount, which greys the code button, counts down on it and decrements the static
 * Global.activationCount. onPause cancels the countdown and restores the button and counter, so
 * leaving this screen, including moving on to the next step, ends any countdown.
 */
package com.velnonor.group.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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

public class RegisterFirstActivity extends BaseActivity{
	private Context context;
	
	private String sPhone;
	private String sCode;
	private String sAccount;
	private HttpResult getDyPwd;
	
    private EditText phone;         // 手机号
    private EditText code;          // 验证码
    private EditText account;       // 账户名
	
	private ImageView button_left;	
	private Button nextBtn;
	private Button msgBtn;          // 获取验证码
	private TextView titletext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first);
		registerHolder.add(this);
		initView();
		initListener();
		// Set after initView and initListener, which do not use it; the click and Handler code
		// that read it run later.
		context = this;
	}

	@Override
	public Object initView() {
		titletext = (TextView)findViewById(R.id.titletext);
		titletext.setText("注册");
		button_left = (ImageView) findViewById(R.id.button_left);
		nextBtn = (Button) findViewById(R.id.register_next);
		msgBtn = (Button) findViewById(R.id.btn_get_f_dy_pwd);
		phone = (EditText)findViewById(R.id.register_f_phone);
		code = (EditText)findViewById(R.id.register_f_code);
		// Each touch on the code field copies the trimmed phone number into the account field,
		// overwriting it; account is assigned below, before any touch can occur. Returning false
		// leaves the touch unconsumed so the field still handles it normally.
		code.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				account.setText(phone.getText().toString().trim());
				return false;
			}
		});
		account = (EditText)findViewById(R.id.register_f_account);
		return this;
	}
	
	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		msgBtn.setOnClickListener(this);
		return this;
	}
	
	/**
	 * Reads and trims all three fields into sPhone, sCode and sAccount, which onClick then puts in
	 * the Bundle; returns false after the first failing check, with one toast.
	 */
	private boolean checkInput() {
	    sPhone = phone.getText().toString().trim();
	    sCode = code.getText().toString().trim();
	    sAccount = account.getText().toString().trim();
	    if (StringUtils.isEmpty(sPhone)) {
	        ToastUtil.showShortToast(this, "手机号码不能为空!");
	        return false;
	    } else if (StringUtils.isEmpty(sCode)) {
	        ToastUtil.showShortToast(this, "请输入手机动态码!");
	        return false;
	    } else if (StringUtils.isEmpty(sAccount)) {
	        ToastUtil.showShortToast(this, "账号不能为空!");
	        return false;
	    } else if (!sAccount.matches("^[a-zA-Z_0-9]{6,20}$")
				|| sAccount.length() < 6 
				|| sAccount.length() > 20) {
	        // The account must be 6 to 20 letters, digits or underscores: user_01 passes, while
	        // ab_12 (5 characters) and user.name fail.
	        ToastUtil.showShortToast(this, "用户账号请输入6至20位的数字，字母或下划线");
            return false;
        } else {
	        return true;
	    }
	}

    @Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Here BaseActivity sees the click before the branch below runs.
		super.onClick(v);
		switch (v.getId()){
        case R.id.btn_get_f_dy_pwd:
            getDyPwd = null;
            sPhone = phone.getText().toString().trim();
	        if (StringUtils.isEmpty(sPhone)) {
	            ToastUtil.showShortToast(context, "请输入手机号码!");
	        } else {
	            if (Utils.isMobileNO(sPhone)) {
	                getDynaPwd();
	            } else {
	                ToastUtil.showShortToast(context, "输入的手机号码格式有误!");
	            }
	        }
            break;
        case R.id.register_next:
            // Only when all three fields pass are they forwarded, keyed phone, code and account,
            // to the next step.
            if (checkInput()) {
                Bundle bundle = new Bundle();
                bundle.putString("phone", sPhone);
                bundle.putString("code", sCode);
                bundle.putString("account", sAccount);
                Utils.startActivity(this, RegisterSecondActivity.class, bundle);
            }
            break;
        case R.id.button_left:
            finish();
            break;
        }
	}
	public void getDynaPwd() {		
		if(Utils.isNetworkAvailable(context)){
			msgBtn.setClickable(false);
			Utils.showProgressDialog(context, R.string.please_wait, R.string.get_activation);
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Posts the bare phone string to the endpoint that checks the number and sends
					// the code; a null result means no response and becomes message 1.
					getDyPwd = NetAide.postHttpData(sPhone,"client/validateMobileAndSendCode");
					if (getDyPwd != null) {
						handler.sendEmptyMessage(0);
					}else{
						//请求无数据时
						handler.sendEmptyMessage(1);
					}
					Utils.dismissDialog();
				}
			});
			thread.start();
		}else{
            Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}
	
	private MyCount myCount = new MyCount(61000, 1000);
	// 用来处理客户端和服务端交互的结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取短信验证码
				if (getDyPwd.success) {
					ToastUtil.showShortToast(context, "请注意查收短信验证码，收到请5分钟内输入，谢谢!");
					// A counter already at 0 restores the button immediately instead of starting
					// MyCount.
					if(Global.activationCount == 0){
					    msgBtn.setText("免费获取");
						Global.activationCount = Global.count;
						msgBtn.setClickable(true);
						myCount.cancel();
					}else{
						myCount.start();
					}
				} else {
					// Both failure branches re-enable the button so the user can ask again.
					if("505".equals(getDyPwd.errorCode)){
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
						msgBtn.setClickable(true);
					}else{
						ToastUtil.showShortToast(context, getDyPwd.errorMessage);
						msgBtn.setClickable(true);
					}
				}	
				break;
			case 1:
				//网络断开
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				msgBtn.setClickable(true);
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
			msgBtn.setText("免费获取");
			msgBtn.setBackgroundResource(R.drawable.login_button_bg);
			Global.activationCount = Global.count;
			msgBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: with 30400 ms left, 30400/1000 is 30, minus 1, so the button shows 29秒; it
			// is greyed on every tick.
			long showNum = millisUntilFinished/1000 -1;
			msgBtn.setBackgroundResource(R.drawable.check_code_gray_bg);
			msgBtn.setText(showNum + "秒");
			// Decrements the counter shared through Global; reaching 0 restores the text, refills
			// from Global.count and re-enables the button, but the grey background stays until
			// onFinish or onPause.
			Global.activationCount --;
			
			if(Global.activationCount == 0){
			    msgBtn.setText("免费获取");
				Global.activationCount = Global.count;
				msgBtn.setClickable(true);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels on every pause, so a countdown does not outlive the screen going to the
		// background or to RegisterSecondActivity; the button and shared counter are then reset to
		// their idle state.
		if (null != myCount) {
            myCount.cancel();
        }
		msgBtn.setText("免费获取");
		msgBtn.setBackgroundResource(R.drawable.login_button_bg);
		Global.activationCount = Global.count;
		msgBtn.setClickable(true);
	}
	
}
