/*
 * Collects the customer's name and phone, checks both are non-empty after trimming, and opens
 * ChatRoomActivity with them as the "name" and "phone" extras, which that screen uses as its
 * nickname and queue form.
 */
package com.velnonor.group.onlineservice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.ChatBaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

public class CheckInfoActivity extends ChatBaseActivity {
	private ImageView button_left;
	private TextView titletext;
	private Button nextBtn;
	private EditText name, phone;
	private String sName, sPhone;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkinfo);
		initView();
		initListener();
		// Set after the listeners, but no click can arrive before onCreate returns.
		context = this;
	}

	@Override
	public Object initView() {
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("验证");
		button_left = (ImageView) findViewById(R.id.button_left);
		nextBtn = (Button) findViewById(R.id.register_next);
		phone = (EditText) findViewById(R.id.chat_f_phone);
		name = (EditText) findViewById(R.id.chat_f_name);
		return this;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		return this;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.register_next:
			if (checkInput()) {
				Bundle b = new Bundle();
				b.putString("name", sName);
				b.putString("phone", sPhone);
				// Only valid input reaches here; this screen stays open underneath the chat room.
				Utils.startActivity(context, ChatRoomActivity.class, b);
			}
			break;
			
		}
	}

	/**
	 * Checks the name first, so only the first empty field is reported; the trimmed values are
	 * kept for the launch extras.
	 */
	private boolean checkInput() {
		boolean isOk = false;
		sPhone = phone.getText().toString().trim();
		sName = name.getText().toString().trim();
		if (StringUtils.isEmpty(sName)) {
			ToastUtil.showShortToast(CheckInfoActivity.this, "姓名不用为空");
		} else if (StringUtils.isEmpty(sPhone)) {
			ToastUtil.showShortToast(CheckInfoActivity.this, "手机号不能为空!");
		} else {
			isOk = true;
		}
		return isOk;
	}
}
