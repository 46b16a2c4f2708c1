/*
 * Shows one order's details from a string map passed in the launching intent under "map", and lets
 * the user apply for renewal or repayment at maturity. onCreate runs initView, initListener and
 * initData in that order, because initData writes into the views that initView looks up. Each
 * action button opens a dialog that sets renewType. getRenewApplication then posts orderIdStr and
 * renewType on a worker thread and stores the reply in myProduct. myProducthandler reads that
 * reply on the main thread: on success it broadcasts a refresh action and closes, otherwise it
 * shows the error in a toast.
 */
package com.velnonor.group.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.config.Global;
import com.velnonor.group.entity.SerializableMap;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的产品详情页面
 */
public class MyProductDetialActivity extends BaseActivity {
	private Context context;
	/**
	 * Order fields as strings, keyed by the server's field names; set only when the intent carries
	 * extras.
	 */
	private Map<String, String> pro;
	private ImageView button_left;
	private TextView titletext;

	private TextView productName;
	private TextView orderID;
	private TextView contractNumber;
	private TextView totalAmountAndInterest;
	private TextView rate;
	private TextView duration;
	private TextView amount;
	private TextView totalBeforeInterest;
	private TextView totalAfterInterest;
	private TextView totalInterest;
	private TextView confirmTS;
	private TextView startDate;
	private TextView endDate;
	private TextView renewalStatus;

	private TextView confirmAmount;
	private TextView orderStatus;
	private Button continueInsterest;
	private Button btnRedemption;

	private TextView settlementType;
	private TextView monthlyInterest;
	private TextView remarks;

	/**
	 * Shared by both dialogs: each button click inflates and shows a fresh one, and its listeners
	 * dismiss whichever dialog is current.
	 */
	private Dialog dialog;
	private View view;

	private String orderIdStr;
	/**
	 * "0" or "1" from the renewal choice dialog, "2" for repayment; read later by the worker
	 * thread when it builds the request.
	 */
	private String renewType;

	/**
	 * Written by the worker thread and read by myProducthandler only after message 0, so it is
	 * non-null there.
	 */
	private HttpResult myProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproductdetial);
		if (getIntent().getExtras() != null) {
			pro = ((SerializableMap) getIntent().getExtras().get("map"))
					.getMap();
		}
		context = this;
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titletext = (TextView) findViewById(R.id.titletext);
		productName = (TextView) findViewById(R.id.productName);
		orderID = (TextView) findViewById(R.id.orderID);
		contractNumber = (TextView) findViewById(R.id.contractNumber);
		totalAmountAndInterest = (TextView) findViewById(R.id.totalAmountAndInterest);
		rate = (TextView) findViewById(R.id.rate);
		duration = (TextView) findViewById(R.id.duration);
		amount = (TextView) findViewById(R.id.amount);
		totalBeforeInterest = (TextView) findViewById(R.id.totalBeforeInterest);
		totalAfterInterest = (TextView) findViewById(R.id.totalAfterInterest);
		totalInterest = (TextView) findViewById(R.id.totalInterest);
		confirmTS = (TextView) findViewById(R.id.confirmTS);
		startDate = (TextView) findViewById(R.id.startDate);
		endDate = (TextView) findViewById(R.id.endDate);
		renewalStatus = (TextView) findViewById(R.id.renewal_status);
		confirmAmount = (TextView) findViewById(R.id.confirmAmount);
		orderStatus = (TextView) findViewById(R.id.order_status);
		continueInsterest = (Button) findViewById(R.id.continue_insterest);
		btnRedemption = (Button) findViewById(R.id.continue_redemption);
		settlementType = (TextView) findViewById(R.id.settlementType);
		monthlyInterest = (TextView) findViewById(R.id.monthlyInterest);
		remarks = (TextView) findViewById(R.id.remarks);
		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		continueInsterest.setOnClickListener(this);
		btnRedemption.setOnClickListener(this);
		return null;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the switch picks the action for this
		// screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.continue_insterest:// 续存
			view = LayoutInflater.from(this).inflate(
					R.layout.dialog_choice_renenw_method, null);
			final RadioButton rb1 = (RadioButton) view
					.findViewById(R.id.rg_choice_1);
			dialog = new Dialog(context, R.style.signinDialog);
			dialog.setContentView(view);
			dialog.show();
			Button confirm = (Button) view.findViewById(R.id.choice_btn1);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first radio option sends type "0" and any other choice sends "1", so
					// renewType is set before the emptiness check runs.
					if (rb1.isChecked()) {
						renewType = "0";
					} else {
						renewType = "1";
					}
					if (!StringUtils.isEmpty(renewType)) {
						getRenewApplication();
					}
					// The dialog closes right after the request starts; the request shows its own
					// progress dialog.
					dialog.dismiss();
				}
			});
			Button cancel = (Button) view.findViewById(R.id.choice_btn2);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.continue_redemption:// 到期还款
			// 弹出提示框
			view = LayoutInflater.from(this).inflate(R.layout.dialog_hint, null);
			((TextView) view.findViewById(R.id.dialog_hint_title)).setText("提示");
			((TextView) view.findViewById(R.id.dialog_hint_message))
					.setText("您可选择到期续存继续投资，或者选择到期还款赎回本金及利息。是否确认申请到期还款？");
			dialog = new Dialog(context, R.style.signinDialog);
			dialog.setContentView(view);
			dialog.show();
			Button confirm1 = (Button) view
					.findViewById(R.id.dialog_hint_confrim);
			confirm1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Repayment has no options, so it always sends type "2".
					renewType = "2";
					getRenewApplication();
					dialog.dismiss();
				}
			});
			Button cancel1 = (Button) view.findViewById(R.id.dialog_hint_cancel);
			cancel1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		titletext.setText("我的产品");

		// checkNull turns the text "null" into "", so a missing status falls through to the hidden
		// "not renewed" branch; for example, "2" shows the renewed label.
		String renewal_status = checkNull(pro.get("renewalStatus"));

		if (renewal_status.equals("1")) {
			renewalStatus.setText("续存中");
			renewalStatus.setBackgroundResource(R.drawable.order_renewing);
			renewalStatus.setVisibility(View.VISIBLE);
		} else if (renewal_status.equals("2")) {
			renewalStatus.setText("已续存");
			renewalStatus.setBackgroundResource(R.drawable.order_renewed);
			renewalStatus.setVisibility(View.VISIBLE);
		} else {
			renewalStatus.setText("未续存");
			renewalStatus.setVisibility(View.GONE);
		}

		String settlementStatus = checkNull(pro.get("settlementStatus"));
		String order_status = checkNull(pro.get("orderStatus"));
		// Settlement status "4" takes priority over the order status: settlementStatus "4" with
		// orderStatus "0" shows the settled label, not the confirming one.
		if (settlementStatus.equals("4")) {
			orderStatus.setText("已结算");
			orderStatus.setBackgroundResource(R.drawable.order_settle);
			orderStatus.setVisibility(View.VISIBLE);
		} else if (order_status.equals("0")) {
			orderStatus.setText("确认中");
			orderStatus.setBackgroundResource(R.drawable.order_sure);
			orderStatus.setVisibility(View.VISIBLE);
		} else if (order_status.equals("1") || order_status.equals("2")) {
			orderStatus.setText("已生效");
			orderStatus.setBackgroundResource(R.drawable.order_force);
			orderStatus.setVisibility(View.VISIBLE);
		} else {
			orderStatus.setText("");
			orderStatus.setVisibility(View.GONE);
		}

		productName.setText(checkNull(pro.get("productName")));
		orderID.setText("订单号:" + checkNull(pro.get("orderID")));
		// Stores the raw value, not the checkNull result, because this is what the request sends
		// as "orderID".
		orderIdStr = pro.get("orderID");
		contractNumber.setText(checkNull("合同编号:"
				+ pro.get("contractNumber")));
		endDate.setText(checkNull(pro.get("endDate")));
		startDate.setText(checkNull(pro.get("startDate")));
		confirmTS.setText(checkNull(pro.get("confirmTS")));

		totalInterest.setText(checkNull(pro.get("totalInterest")));
		totalAfterInterest.setText(checkNull(pro.get("totalAfterInterest")));
		totalBeforeInterest.setText(checkNull(pro.get("totalBeforeInterest")));
		amount.setText(checkNull(pro.get("amount")));
		duration.setText(checkNull(pro.get("duration")));
		rate.setText(checkNull(pro.get("rate")));
		totalAmountAndInterest
				.setText(checkNull(pro.get("totalAmountAndInterest")));

		// checkMoney keeps only the integer part, so "1000.50" is shown as "1000".
		confirmAmount.setText(checkMoney(pro.get("confirmAmount")));

		settlementType.setText(checkMoney(pro.get("settlementType")));
		// The remarks row stays visible only when the settlement type text equals the
		// monthly-interest label.
		if (!pro.get("settlementType").equals("按月付息")) {
			remarks.setVisibility(View.GONE);
		}
		monthlyInterest.setText(checkMoney(pro.get("monthlyInterest")));

		// "0" shows both buttons enabled; "1" greys out and disables renewal and hides repayment;
		// "2" does the reverse; any other value hides both.
		if (pro.get("renewApplicationStatus").equals("0")) {// 续存或还款 按钮都可以点
			continueInsterest.setText("到期续存");
			continueInsterest.setBackgroundResource(R.drawable.register_bg);
			continueInsterest.setEnabled(true);
			continueInsterest.setVisibility(View.VISIBLE);
			btnRedemption.setText("到期还款");
			btnRedemption.setBackgroundResource(R.drawable.login_button_bg);
			btnRedemption.setEnabled(true);
			btnRedemption.setVisibility(View.VISIBLE);
		} else if (pro.get("renewApplicationStatus").equals("1")) {// 其中的“续存”按钮点不了
			continueInsterest.setText("已申请续存");
			continueInsterest
					.setBackgroundResource(R.drawable.button_gray_bg);
			continueInsterest.setEnabled(false);
			btnRedemption.setVisibility(View.GONE);
		} else if (pro.get("renewApplicationStatus").equals("2")) {// 其中的“还款”按钮点不了
			btnRedemption.setText("已申请还款");
			btnRedemption.setBackgroundResource(R.drawable.button_gray_bg);
			btnRedemption.setEnabled(false);
			continueInsterest.setVisibility(View.GONE);
		} else {// 两个按钮都不显示
			continueInsterest.setVisibility(View.GONE);
			btnRedemption.setVisibility(View.GONE);
		}

	}

	/**
	 * 申请到期续存或者还款
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void getRenewApplication() {
		// Without a network the request is not started and a notice dialog appears instead.
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.getinfo);

			// The HTTP call runs off the main thread; its result reaches the UI only through
			// myProducthandler.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("orderID", orderIdStr);
						jo.put("type", renewType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Posts to the renewal application endpoint with the session token from
					// Global.loginToken.
					myProduct = NetAide.postHttpData(jo.toString(),
							"products/renewApplication", Global.loginToken);

					// A null result means no response and sends 1.
					if (myProduct != null) {
						myProducthandler.sendEmptyMessage(0);
					} else {
						myProducthandler.sendEmptyMessage(1);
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
	 * Runs on the main thread. Message 0 means a reply object arrived, whether it reports success
	 * or failure; message 1 means no reply came back.
	 */
	private Handler myProducthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (myProduct.success) {
					// Broadcasts the refresh action before closing, so receivers registered for it
					// can reload.
					Intent intent = new Intent("com.velnonor.group.REFRESH_PRODUCT");
					sendBroadcast(intent);
					finish();
				} else {
					// Error code "505" gets a fixed support message; any other failure shows the
					// server's errorMessage.
					if ("505".equals(myProduct.errorCode)) {
						ToastUtil
								.showShortToast(context,
										"网络错误，请联系客服：4000-000-000");
					} else {
						ToastUtil.showShortToast(context,
								myProduct.errorMessage);
					}
				}

				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Returns "" only when the argument equals the string "null"; otherwise it concatenates the
	 * value. For example, "12" gives "12", and a Java null gives the text "null".
	 */
	protected String checkNull(Object object) {
		String result = "";
		if (!"null".equals(object)) {
			result += object;
		}
		return result;
	}

	/**
	 * Returns "0" for the string "null"; otherwise cuts at the first '.' when it is past position
	 * 0. For example, "2500.75" gives "2500", while ".5" stays ".5" because its index is 0.
	 */
	protected String checkMoney(Object obj) {
		String result = "0";
		if (!"null".equals(obj)) {
			String money = String.valueOf(obj);
			if (money.indexOf(".") > 0) {
				money = money.substring(0, money.indexOf("."));
			}
			result = money;
		}
		return result;
	}
}
