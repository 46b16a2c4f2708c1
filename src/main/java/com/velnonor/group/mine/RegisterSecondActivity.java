/*
 * Collects the password, optional name and optional referrer on the second registration screen,
 * checks them, then posts a register request together with the phone, code and account passed in
 * by the previous screen. A plain Thread does the network call, stores its HttpResult in
 * getRegister and sends message 1 or 2 to the main-thread handler. The handler shows a toast or,
 * on success, opens RegisterSuccessActivity with the account and password. checkInput must pass
 * before goRegister runs, because goRegister reads the s* fields that checkInput fills.
 */
package com.velnonor.group.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondActivity extends BaseActivity{
	private Context context;
	private ImageView button_left;
	private TextView titletext;
	
	private Button completeRegister;	//完成注册
	private EditText pwd,apwd,name,recommend;
	/**
	 * sPhone, sCode and sAccount come from the launching Intent in initData; the rest are filled
	 * by checkInput and read later by the worker thread and the handler.
	 */
	private String sPhone,sCode,sAccount,sPwd,sApwd,sName,sRecommend;
	
	/**
	 * Written by the worker thread before it posts message 2, and read by the handler only for
	 * that message, so the handler does not see it as null there.
	 */
	private HttpResult getRegister;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);
		initView();
		initListener();
		initData();
		// context is only read on click and handler paths, which run after onCreate returns, so
		// assigning it last still sets it in time.
		context=this;
		registerHolder.add(this);
	}
	
	@Override
	public Object initView() {
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("注册");
		button_left = (ImageView) findViewById(R.id.button_left);
		completeRegister = (Button)findViewById(R.id.submit_register);
		pwd = (EditText)findViewById(R.id.register_s_pwd);
		apwd = (EditText)findViewById(R.id.register_s_apwd);
		name = (EditText)findViewById(R.id.register_s_name);
		recommend = (EditText)findViewById(R.id.register_s_recommend);
		return this;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		completeRegister.setOnClickListener(this);
		return this;
	}

	@Override
	public void initData() { 
		// Without extras the three fields stay null; org.json's put with a null value removes the
		// key, so the request would then lack loginID, mobile and mobileCode.
		if(getIntent().getExtras()!=null){
        	Bundle bundle = getIntent().getExtras();
        	sPhone = bundle.getString("phone");
        	sCode = bundle.getString("code");
        	sAccount = bundle.getString("account");
        }
	}
	
	/**
	 * 注册信息检查
	 */
	private boolean checkInput(){
		boolean bRet = false;
		sPwd = pwd.getText().toString().trim();
		sApwd = apwd.getText().toString().trim();
		sName = name.getText().toString().trim();
		sRecommend = recommend.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast shows; an empty
		// password with an empty confirmation shows only the password toast. Name and referrer are
		// never required.
		if(StringUtils.isEmpty(sPwd)){
			ToastUtil.showShortToast(this, "密码不能为空!");
		}else if(StringUtils.isEmpty(sApwd)){
			ToastUtil.showShortToast(this, "确认密码不能为空!");
		}else if(!sPwd.equals(sApwd)){
			ToastUtil.showShortToast(this, "两次输入的密码不一致!");
		}else{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 注册
	 */
	public void goRegister(){
		if(Utils.isNetworkAvailable(context)){
			Utils.showProgressDialog(context,R.string.please_wait,R.string.registration_wait);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Name and referrer are added only when non-empty, so blank optional fields
					// are left out of the request rather than sent as empty strings.
					JSONObject jo = new JSONObject();
					try {
						jo.put("loginID", sAccount);
						jo.put("mobile", sPhone);
						jo.put("mobileCode", sCode);
						jo.put("password", sPwd);
						if(!StringUtils.isEmpty(sName))
							jo.put("clientName", sName);
						if(!StringUtils.isEmpty(sRecommend))
							jo.put("reference", sRecommend);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Blocking call on the worker thread; the field is set before the message is
					// sent so the handler can read it.
					getRegister = NetAide.postHttpData(jo.toString(), "client/register");
					if(getRegister!=null){
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(1);
					}
					// The dialog is dismissed from the worker thread after the message is queued,
					// whatever the outcome.
					Utils.dismissDialog();
				}
			});
			thread.start();
		}else{
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit_register:
			// goRegister runs only when validation passes, which also refreshes sPwd, sName and
			// sRecommend from the fields.
			if(checkInput())
				goRegister();
			break;
		case R.id.button_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			case 2:
				// On success the account and password are handed on under the keys loginId and
				// pwd, which RegisterSuccessActivity reads to log in automatically.
				if(getRegister.success){
					ToastUtil.showShortToast(context, "恭喜您，注册成功!!");
					Bundle bd = new Bundle();
					bd.putString("loginId", sAccount);
					bd.putString("pwd", sPwd);
					Utils.startActivity(context, RegisterSuccessActivity.class,bd);
				}else{
					// Error code 505 gets a fixed support message and returns early; any other
					// failure shows the server's errorMessage.
					if("505".equals(getRegister.errorCode)){
						ToastUtil.showShortToast(context, "网络错误，请联系客服：400-000-0000");
						return;
					}
					ToastUtil.showShortToast(context, getRegister.errorMessage);
				}
				break;
			default:
				break;
			}
		};
	};
}
