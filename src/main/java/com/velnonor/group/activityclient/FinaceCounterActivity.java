/*
 * Runs a savings calculator screen. It loads the product list from the server, then loads the term
 * and rate tiers for the chosen product, and shows the expected interest for an amount the user
 * enters. Network calls run on plain worker threads and report back through myMessagehandler,
 * which fills spinner1 with products and spinner2 with terms and rebuilds the rate map. Picking a
 * product calls getMonth again, and typing an amount shows the matching tier rate at once. The
 * submit button runs calcResult, which also computes interest and total, and every rate lookup
 * needs a detail reply first because spinner2 and rate are set together.
 */
package com.velnonor.group.activityclient;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinaceCounterActivity extends BaseActivity{
	private ImageView button_left;
	private Button submitbutton;
	private Button refreshbutton;
	private Spinner spinner1,spinner2;
	private EditText my_capital;
	private TextView my_capital_display,total_profit_display,total_all_profit,rate_profit;
	/**
	 * time holds the term digits taken from spinner2's item by StringUtils.getNum; calcResult and
	 * the text watcher each overwrite it before reading it.
	 */
	private String time,zeroNorm;
	private String selectProduct = "";
	private Context context;
	/**
	 * Set in handler case 2 to the rate5M10 value of the last term in the reply. When it is empty
	 * or "0.00", the product is treated as starting at 100,000 rather than 50,000, both for the
	 * amount hint and for the submit warnings.
	 */
	String rate5m10 = "";
	/**
	 * applicationNames keeps product abbreviations in reply order, so an index equals a spinner1
	 * position; deadLines does the same for the term labels in spinner2.
	 */
	private String[] applicationNames,deadLines;
	private HttpResult myMessage1,myMessage2;
	/**
	 * Set true by the submit button and false in onStart and onPause; calcResult shows the
	 * minimum-amount warnings only while it is true.
	 */
	private boolean isFirst = false;
	List<String> status0 = new ArrayList<String>();
	List<String> status1 = new ArrayList<String>();//全部产品
	
	List<String> recommend0 = new ArrayList<String>();//recommend为0的产品
	List<String> recommend1 = new ArrayList<String>();//recommend不为0的产品
	/**
	 * Maps a term's digits, such as "6", to its five tier rates under the keys rate5M10,
	 * rate10M50, rate50M100, rate100M300 and rateM300, each held as a decimal string. The whole
	 * map is replaced on every detail reply.
	 */
	Map<String, HashMap<String, String>> rate;
	/**
	 * Maps each displayed abbreviation to the full product name that getMonth sends to the server;
	 * if an abbreviation repeats, the later product's name wins.
	 */
	private Map<String,String> productList = new HashMap<String,String>();
	
	/**
	 * 获取产品
	 */
	protected void getProduction(){
		// Without a network it only shows a dialog. Otherwise it shows a progress dialog and calls
		// products/allProducts on a new thread. The handler gets what 0 whenever a result came
		// back, success or not, and what 1 when the call returned null.
		if(Utils.isNetworkAvailable(context)){
			Utils.showProgressDialog(context,R.string.please_wait,R.string.getinfo);
			Runnable runnable = new Runnable() {
				public void run() {
					// spinner1 is looked up here, before either message is sent, so the handler
					// and getMonth find it already set.
					spinner1 = (Spinner) findViewById(R.id.rem_product);
					myMessage1 = NetAide.postHttpData("1","products/allProducts");
					if(myMessage1 != null){
						myMessagehandler.sendEmptyMessage(0);
					}else{
						myMessagehandler.sendEmptyMessage(1);
					}
					// Closes the progress dialog shown above once the request has finished,
					// whatever the outcome.
					Utils.dismissDialog();
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}else{
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}
	/**
	 * Created as a field while the activity is built on the UI thread, so messages are handled
	 * there. The worker threads in getProduction and getMonth post here because views may only be
	 * touched on that thread. what 0 means the product list arrived, 1 means a request returned
	 * null, and 2 means the deadline rates arrived, with the result in obj and the position of the
	 * product they belong to in arg1.
	 */
	private Handler myMessagehandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On success, each product's abbreviation becomes a spinner1 entry, and its full
				// name and recommend flag are recorded for getMonth to send later.
				if (myMessage1.success) {
					try {
						JSONArray products = new JSONArray(myMessage1.message);
						applicationNames = new String[products.length()];
						for(int i=0;i<products.length();i++){
							JSONObject product = products.getJSONObject(i);
							String productname1 = product.getString("productNameAb");
							applicationNames[i] = productname1;
							productList.put(productname1, product.getString("productName"));
							status1.add(productname1);
							// The flag is compared as the string "0"; any other value, including
							// "1", puts the product in recommend1.
							if(product.getString("recommend").equals("0")){
								recommend0.add(productname1);
							}else{
								recommend1.add(productname1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ArrayAdapter<String> aaAdapter = new ArrayAdapter<String>(
							FinaceCounterActivity.this,
							R.layout.activity_finance_counter_item, applicationNames);
					aaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner1.setAdapter(aaAdapter);
					// getMonth runs once directly for the first product. The listener is attached
					// afterwards, so each later selection fetches the terms for that product.
					getMonth();
					spinner1.setSelection(0,false);
					spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							getMonth();
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}else {
					// Error code "505" gets a fixed contact message; any other failure shows the
					// server's own errorMessage. Case 2 handles failures the same way.
					if("505".equals(myMessage1.errorCode)){
						ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
					}else{
						ToastUtil.showShortToast(context, myMessage1.errorMessage);
					}
				}
				break;
			case 1:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			case 2:
				// Rates that arrive after the user has chosen another product are dropped.
				if(msg.arg1 != spinner1.getSelectedItemPosition()){
					break;
				}
				myMessage2 = (HttpResult) msg.obj;
				if(!myMessage2.success){
					ToastUtil.showShortToast(context, "505".equals(myMessage2.errorCode) ? "网络错误，请联系客服：4000-000-000" : myMessage2.errorMessage);
					break;
				}
				try {
					JSONObject messageObject2 = new JSONObject(myMessage2.message);
					// deadlineList is read as text and then parsed again as an array.
					String deadlineList = messageObject2.getString("deadlineList");
					JSONArray messageObject3 = new JSONArray(deadlineList);
					// A fresh map is built for each reply so that terms of the previously selected
					// product never linger.
					rate = new HashMap<String,HashMap<String,String>>();
					deadLines = new String[messageObject3.length()];
					for(int z = 0; z < messageObject3.length(); z++){
						JSONObject deadline = messageObject3.getJSONObject(z);
						HashMap<String, String> tierRates = new HashMap<String,String>();
						String label = deadline.getString("deadLine");
						deadLines[z] = label;
						// Overwritten on every pass, so after the loop it holds the last term's
						// value, which decides the hint below.
						rate5m10 = deadline.getString("rate5M10");
						tierRates.put("rate5M10", deadline.getString("rate5M10"));
						tierRates.put("rate10M50", deadline.getString("rate10M50"));
						tierRates.put("rate50M100", deadline.getString("rate50M100"));
						tierRates.put("rate100M300", deadline.getString("rate100M300"));
						tierRates.put("rateM300", deadline.getString("rateM300"));
						// The key goes through StringUtils.getNum, the same call that calcResult
						// and the watcher apply to spinner2's item, so a selected label finds its
						// own entry.
						rate.put(StringUtils.getNum(label),tierRates);
					}
					ArrayAdapter<String> aaAdapter = new ArrayAdapter<String>(FinaceCounterActivity.this, R.layout.activity_finance_counter_item, deadLines);
					aaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The new adapter replaces the previous product's terms, and its first term
					// becomes the selection.
					spinner2.setAdapter(aaAdapter);
					
					// For example, a last term with rate5M10 "3.80" gives the 50,000 hint, while
					// "0.00" or an empty value gives the 100,000 hint.
					if(!StringUtils.isEmpty(rate5m10)&&!rate5m10.equals("0.00")){
						my_capital.setHint("请输入5万元以上金额");
					}else{
						my_capital.setHint("请输入10万元以上金额");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView finds the views that initListener and initData use, and initData
		// starts the product request.
		setContentView(R.layout.activity_finance_counter);
		context=this;
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		button_left = (ImageView)findViewById(R.id.button_left);
		TextView mText = (TextView)findViewById(R.id.titletext);
		mText.setText("理财计算器");
		mText.setTextSize(19);
		submitbutton = (Button)findViewById(R.id.submit_button);
		refreshbutton = (Button)findViewById(R.id.refresh_button);
		spinner2 = (Spinner) findViewById(R.id.time_limit);
		my_capital = (EditText)findViewById(R.id.my_capital);
		my_capital.setInputType(InputType.TYPE_CLASS_NUMBER);
		my_capital_display = (TextView)findViewById(R.id.my_capital_display);
		total_profit_display = (TextView)findViewById(R.id.total_profit_display);
		total_all_profit = (TextView)findViewById(R.id.total_all_profit);
		rate_profit = (TextView)findViewById(R.id.client_contentq);
		// Every result label starts as a highlighted zero with a plain unit.
		SpannableStringBuilder style=formatStr("0元");
		my_capital.setText("");
		my_capital_display.setText(style);
		total_profit_display.setText(style);
		total_all_profit.setText(style);
		return this;
	}
	
	/**
	 * Colors and enlarges every character except the last, so in "2250.00元" the number is
	 * highlighted and the unit stays plain. str needs at least one character, since the span end
	 * is its length minus one.
	 */
	private SpannableStringBuilder formatStr(String str){
		SpannableStringBuilder style=new SpannableStringBuilder(str);  
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#DEA700")), 0, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new RelativeSizeSpan(1.5f), 0, str.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return style;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		refreshbutton.setOnClickListener(this);
		submitbutton.setOnClickListener(this);
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// The three buttons share this handler, and BaseActivity's onClick still runs after the
		// switch.
		switch (v.getId()) {
		case R.id.submit_button:
			// calcResult is called only from here, right after the flag is set, so its warnings
			// can show.
			isFirst = true;
			calcResult();
			break;
		case R.id.refresh_button:
			SpannableStringBuilder style=formatStr("0元");
			// Clearing the amount fires the text watcher. With an amount of 0 no tier matches, so
			// the rate label becomes "0.0%".
			my_capital.setText("");
			my_capital_display.setText(style);
			total_profit_display.setText(style);
			total_all_profit.setText(style);
			Utils.closeKeyboard(this);
			break;
		case R.id.button_left:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	
	/**
	 * Reads the term from spinner2 and the amount from the field, checks both, picks the tier rate
	 * for that term and amount, and shows the amount, interest and total.
	 */
	private void calcResult(){
		Utils.closeKeyboard(this);
		// spinner2 has no item until handler case 2 has filled it; in that case time is "" and the
		// first check below stops the calculation.
		time = spinner2.getSelectedItem() == null ? "" : StringUtils.getNum(spinner2.getSelectedItem().toString());//期限
		String capital = my_capital.getText().toString();
		if(capital.equals("")){
			capital="0";
		}
		// The field is set to number input and the watcher caps it at 8 characters, so the value
		// fits an int. The round trip through parseInt drops leading zeros: "007" becomes "7".
		int input_num = Integer.parseInt(capital);
		capital=String.valueOf(input_num);
		if(time.equals("")||time==null){
			my_capital.setText("");
			ToastUtil.showShortToast(context, "期限请输入期限");
		}else{
			if(StringUtils.isEmpty(capital)){
				my_capital.setText("");
				ToastUtil.showShortToast(context, "期限请输入本金");
			}else{
				if(!isNumber(time)){
					my_capital.setText("");
					ToastUtil.showShortToast(context, "期限请输入大于0的整数");
				}else{
					// These warnings only inform. The result below is still computed and shown for
					// the smaller amount.
					if(Integer.parseInt(capital)<50000&&isFirst){
						if(!StringUtils.isEmpty(rate5m10)&&!rate5m10.equals("0.00")){
							ToastUtil.showShortToast(context, "产品金额5万元起售");
						}
					}
					if(Integer.parseInt(capital)<100000&&isFirst){
						if(StringUtils.isEmpty(rate5m10)||rate5m10.equals("0.00")){
							ToastUtil.showShortToast(context, "产品金额10万元起售");
						}
					}
					my_capital_display.setText(formatStr(capital+"元"));
					float zz  = 0.0f;
					// rate is assigned together with spinner2's items, so once time is non-empty,
					// rate is not null. For example, a 6-month term with 100,000 uses rate10M50.
					// The 18 and 24 month terms have no 5-10 tier, so below 100,000 their rate
					// stays 0. Any amount below 50,000, and any term other than 3, 6, 12, 18 or
					// 24, also gives 0.
					if(rate.size()!=0){
						Set<String> set = rate.keySet();
						if(set.contains("6")&&Integer.parseInt(time)==6){
							int cap = Integer.parseInt(capital);
							if(cap>=50000&&cap<100000){
								zz = Float.parseFloat(rate.get("6").get("rate5M10"));
							}
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("6").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("6").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("6").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("6").get("rateM300"));
							}
						}else if(set.contains("12")&&Integer.parseInt(time)==12){
							int cap = Integer.parseInt(capital);
							if(cap>=50000&&cap<100000){
								zz = Float.parseFloat(rate.get("12").get("rate5M10"));
							}
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("12").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("12").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("12").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("12").get("rateM300"));
							}
						}else if(set.contains("3")&&Integer.parseInt(time)==3){
							int cap = Integer.parseInt(capital);
							if(cap>=50000&&cap<100000){
								zz = Float.parseFloat(rate.get("3").get("rate5M10"));
							}
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("3").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("3").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("3").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("3").get("rateM300"));
							}
						}else if(set.contains("18")&&Integer.parseInt(time)==18){
							// The 18 and 24 month branches read the field again instead of using
							// capital; parseInt yields the same number either way.
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("18").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("18").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("18").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("18").get("rateM300"));
							}
						}else if(set.contains("24")&&Integer.parseInt(time)==24){
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("24").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("24").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("24").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("24").get("rateM300"));
							}
						}else{
							zz = 0.0f;
						}
					}else{
						zz = 0.0f;
					}
					final BigDecimal capital_num = new BigDecimal(capital);
					final BigDecimal time_num = new BigDecimal(time);
					// Simple interest: total = capital × (1 + term/12 × rate/100). For 100,000 at
					// 4.5 for 6 months: 0.5 × 4.5 / 100 + 1 = 1.0225, the total is 102250 and the
					// interest is 2250. divide without a MathContext needs an exact quotient; the
					// terms 3, 6, 12, 18 and 24 give 0.25, 0.5, 1, 1.5 and 2.
					BigDecimal time_num_temp = time_num.divide(new BigDecimal(12)).multiply(new BigDecimal(zz)).divide(new BigDecimal(100)).add(new BigDecimal(1));
					BigDecimal profit = capital_num.multiply(time_num_temp);
					BigDecimal profit_display = profit.subtract(capital_num);
					// "#.00" omits the leading zero, so zero formats as ".00", which is replaced
					// by "0元" below; 0.5 would show as ".50".
					final DecimalFormat profitnew_format = new DecimalFormat("#.00");
					final String profit_display_str = profitnew_format.format(profit_display);
					final String profitnew = profitnew_format.format(profit);
					if(profit_display_str.equals(".00")){
						total_profit_display.setText(formatStr("0元"));
					}else{
						total_profit_display.setText(formatStr(profit_display_str+"元"));
					}
					if(profitnew.equals(".00")){
						total_all_profit.setText(formatStr("0元"));
					}else{
						total_all_profit.setText(formatStr(profitnew+"元"));
					}
					// Shows the float's string form, for example "4.5%", or "0.0%" when no tier
					// matched.
					rate_profit.setText(zz+"%");
				}
			}
		}
	}

	@Override
	public void initData() {
		// The product request starts before the watcher is attached; the watcher reads rate only
		// after handler case 2 has set it.
		getProduction();
		my_capital.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				time = spinner2.getSelectedItem() == null ? "" : StringUtils.getNum(spinner2.getSelectedItem().toString());//期限
				String capital = my_capital.getText().toString();
				if(capital.equals("")){
					capital = "0";
				}
				// With more than 8 characters the last one is dropped. setText calls this method
				// again with the shorter text, so a longer paste is trimmed one character per call
				// until 8 remain, and that inner call shows the rate.
				if(capital.length()>8){
					my_capital.setText(capital.substring(0, capital.length()-1));
					my_capital.setSelection(8);
				}else{
			
					// Uses the same tier table as calcResult, but updates only the rate label;
					// interest and totals wait for the submit button.
					float zz  = 0.0f;
					// rate is assigned only when the detail response is handled (what 2), which is
					// also when spinner2 gets its items. This listener reads both on every
					// keystroke; before that, rate is null and the rate shown is 0.
					if(rate != null && rate.size()!=0){
						Set<String> set = rate.keySet();
						if(set.contains("6")&&Integer.parseInt(time)==6){
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=50000&&cap<100000){
								zz = Float.parseFloat(rate.get("6").get("rate5M10"));
							}
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("6").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("6").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("6").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("6").get("rateM300"));
							}
						}else if(set.contains("12")&&Integer.parseInt(time)==12){
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=50000&&cap<100000){
								zz = Float.parseFloat(rate.get("12").get("rate5M10"));
							}
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("12").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("12").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("12").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("12").get("rateM300"));
							}
						}else if(set.contains("3")&&Integer.parseInt(time)==3){
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=50000&&cap<100000){
								zz = Float.parseFloat(rate.get("3").get("rate5M10"));
							}
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("3").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("3").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("3").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("3").get("rateM300"));
							}
						}else if(set.contains("18")&&Integer.parseInt(time)==18){
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("18").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("18").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("18").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("18").get("rateM300"));
							}
						}else if(set.contains("24")&&Integer.parseInt(time)==24){
							String cap_temp = my_capital.getText().toString();
							if(cap_temp.equals("")){
								cap_temp="0";
							}
							int cap = Integer.parseInt(cap_temp);
							if(cap>=100000&&cap<500000){
								zz = Float.parseFloat(rate.get("24").get("rate10M50"));
							}
							if(cap>=500000&&cap<1000000){
								zz = Float.parseFloat(rate.get("24").get("rate50M100"));
							}
							if(cap>=1000000&&cap<3000000){
								zz = Float.parseFloat(rate.get("24").get("rate100M300"));
							}
							if(cap>=3000000){
								zz = Float.parseFloat(rate.get("24").get("rateM300"));
							}
						}else{
							zz = 0.0f;
						}
					}else{
						zz = 0.0f;
					}
					rate_profit.setText(zz+"%");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	public boolean isNumber(String str){
		// The alternation splits into "^[1-9]\d*" or "0$", and matches() needs the whole string to
		// fit one side, so "12" and "0" pass while "012" and "" fail.
		Pattern pattern = Pattern.compile("^[1-9]\\d*|0$");
		Matcher match= pattern.matcher(str);
		return match.matches();
	}
	/**
	 * 获取月份
	 */
	protected void getMonth(){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Built on the worker thread from spinner1's current selection. It sends the full
				// product name, productStatus and recommend, with deadLine and subscriptionAmount
				// left empty.
				JSONObject jo_detail = new JSONObject();
				int position = spinner1.getSelectedItemPosition();
				try {
					int p = 1,r = 1;
					selectProduct = spinner1.getSelectedItem().toString();
					jo_detail.put("productName", productList.get(spinner1.getSelectedItem().toString()));
					//确定产品状态和推荐标志
					if(status0.contains(spinner1.getSelectedItem().toString())){
						p=0;
					}
					// Every product from the list response is in status1, so p ends at 1 for any
					// listed name. r is 0 or 1 from the recommend flag stored with that name.
					if(status1.contains(spinner1.getSelectedItem().toString())){
						p=1;
					}
					
					if(recommend0.contains(spinner1.getSelectedItem().toString())){
						r=0;
					}
					if(recommend1.contains(spinner1.getSelectedItem().toString())){
						r=1;
					}
					jo_detail.put("productStatus",""+p);
					// recommend is put as a number, while productStatus goes in as a string.
					jo_detail.put("recommend", r);
					jo_detail.put("deadLine","");
					jo_detail.put("subscriptionAmount","");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs off the UI thread. The result goes to the handler in the message, with the
				// position of the product it was asked for.
				HttpResult result = NetAide.postHttpData(jo_detail.toString(),"products/detailProduct");
				if(result != null){
					myMessagehandler.obtainMessage(2, position, 0, result).sendToTarget();
				}else{
					myMessagehandler.sendEmptyMessage(1);
				}
				// Runs after every detail request, including those started by a selection change,
				// whether or not a dialog is showing.
				Utils.dismissDialog();
			}
		
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resetting here and in onPause means the minimum-amount warnings show only after submit
		// is pressed again.
		isFirst = false;
	}
	@Override
	public void onPause() {
		super.onPause();
		isFirst = false;
	};
}
