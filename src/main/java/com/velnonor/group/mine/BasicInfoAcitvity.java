/*
 * Shows the signed-in client's profile and lets the user edit a few fields. onCreate finds the
 * views, attaches listeners, then fetches client info on a worker thread; myInfohandler receives
 * the result and setData and setBankPage render it into views looked up by key in viewMap. Tapping
 * a note_* field opens showEditDialog, which checks the input and passes it to commitData;
 * commitData posts the whole profile with that one field replaced, and updatehandler writes the
 * accepted value back onto the screen. The share link turns the login ID into a QR code that can
 * go to Weibo or WeChat from a bottom PopupWindow, and a fling on the upper third of the scroll
 * area shows a floating QR image that opens the same flow. The editText, loginID and result fields
 * are shared between the dialogs, worker threads and handlers.
 */
package com.velnonor.group.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.adapter.MyOnPageChangeListener;
import com.velnonor.group.adapter.ProductPaperAdapter;
import com.velnonor.group.config.Global;
import com.velnonor.group.homepage.ProductACSActivity;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.Base64;
import com.velnonor.group.utils.ConvertUtil;
import com.velnonor.group.utils.EncodingHandler;
import com.velnonor.group.utils.FileUtils;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.utils.ViewUtils;
import com.velnonor.group.view.SlipButton;
import com.torrorio.service.responseBean.CardResponseBean;
import com.torrorio.service.responseBean.ClientInfoResponseBean;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 客户基本信息，可编辑
 * 
 */
@SuppressLint({ "InflateParams", "NewApi" })
public class BasicInfoAcitvity extends BaseActivity {

	private Context context;
	private ImageView button_left;
	private PopupWindow mPopupWindow;
	private SlipButton msg_switch;
	private ClientInfoResponseBean clientInfoResponseBean;
	private HttpResult myInfo, updateResult;
	private TextView titleText, score, shareURL;
	private Button cancel;
	private String editText, loginID;
	private View sina, wechat, wechatmoments;
	// Pages for the bank-card ViewPager. setBankPage appends to this list without clearing it
	// first.
	private List<View> listViews = new ArrayList<View>();
	private Map<String, View> viewMap = new HashMap<String, View>();
	// Keys passed to ViewUtils.initViewMap. Every viewMap.get call in this class uses one of these
	// names, so a new view read through viewMap needs its key added here.
	private List<String> initTextViewList = Arrays.asList("my_score",
			"user_name", "user_login_id", "user_sex", "user_code",
			"user_mobile", "user_email", "user_address", "user_mail_code",
			"card_number", "card_bank", "note_email", "note_address",
			"note_code", "adv_pager_vp", "my_level", "user_reference_code",
			"note_reference");
	// True while the QR panel built by showShareURL is visible. onFling ignores flings while it is
	// set, and only the cancel button clears it.
	private boolean qrimgShow = false;
	private Bitmap qrBitMap, shareBitmap;
	private RelativeLayout popimg_relativeLayout;
	private LinearLayout scrollEvent;
	// A fling counts only if it travels more than 120 pixels along one axis and is faster than 200
	// pixels per second along that axis.
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ImageView popimg;
	private String qrPath, url;
	// Receives every touch from scrollEvent and passes it to GestureListener.
	final GestureDetector gdt = new GestureDetector(new GestureListener());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initListener attaches to views that initView has found, and initData
		// comes last because its reply reaches setData, which needs viewMap to be filled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info);
		context = this;
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		titleText = (TextView) findViewById(R.id.titletext);
		msg_switch = (SlipButton) findViewById(R.id.msg_switch);
		viewMap = ViewUtils.initViewMap(BasicInfoAcitvity.this,
				initTextViewList);
		score = (TextView) findViewById(R.id.my_score);
		// A missing preference counts as on, the same default that commitData uses when it reads
		// the value.
		if (PreferencesUtils.getString(BasicInfoAcitvity.this, "MSG_SWITCH",
				"1").equals("1")) {
			msg_switch.NowChoose = true;
		} else {
			msg_switch.NowChoose = false;
		}
		shareURL = (TextView) findViewById(R.id.share_url);

		// The share sheet is inflated once and kept in mPopupWindow. Its four buttons send their
		// clicks to this activity's onClick.
		View view = LayoutInflater.from(this).inflate(
				R.layout.share_bottom_dialog, null);
		cancel = (Button) view.findViewById(R.id.share_btn_cancel);
		sina = (LinearLayout) view.findViewById(R.id.share_btn_sinaweibo);
		wechat = (LinearLayout) view.findViewById(R.id.share_btn_wechat);
		wechatmoments = (LinearLayout) view
				.findViewById(R.id.share_btn_wechatmoments);
		// The last argument makes the popup non-focusable.
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);

		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		// 气泡二维码
		popimg_relativeLayout = (RelativeLayout) findViewById(R.id.popimg_room);
		scrollEvent = (LinearLayout) findViewById(R.id.baseInfoScrollView);
		popimg = (ImageView) findViewById(R.id.popimg);
		return null;
	}

	// Builds one ViewPager page per card, masks the card numbers, and hides the arrow images at
	// the ends of the pager. At the end it gives the pager a ProductPaperAdapter over listViews,
	// selects the first page and sets a MyOnPageChangeListener.
	protected void setBankPage() {
		List<CardResponseBean> bankList = clientInfoResponseBean.getCardList();
		LayoutInflater mInflater = getLayoutInflater();
		int idx = 0;
		int bankListSize = bankList.size();
		for (CardResponseBean cardResponseBean : bankList) {
			View view = mInflater.inflate(R.layout.activity_bank_info_item,
					null);
			TextView card_number = (TextView) view
					.findViewById(R.id.card_number);
			TextView card_bank = (TextView) view.findViewById(R.id.card_bank);
			ImageView basic_bank_left_iv = (ImageView) view
					.findViewById(R.id.basic_bank_left_iv);
			ImageView basic_bank_right_iv = (ImageView) view
					.findViewById(R.id.basic_bank_right_iv);
			String cardNumber = cardResponseBean.getCardNumber();
			// Card numbers longer than eight characters have the four characters before the last
			// four masked. For example, "1234567890123456" (length 16) has indices 8 to 11
			// replaced and becomes "12345678****3456". Shorter numbers are shown unchanged.
			if (cardNumber.length() > 8) {
				int len = cardNumber.length();
				char[] chars = cardNumber.toCharArray();
				chars[len - 5] = '*';
				chars[len - 6] = '*';
				chars[len - 7] = '*';
				chars[len - 8] = '*';
				cardNumber = String.valueOf(chars);
			}
			card_number.setText(cardNumber);
			card_bank.setText(cardResponseBean.getBankName());

			// With one card, both arrows are hidden. With three cards, the first page hides its
			// left arrow, the last page hides its right arrow, and the middle page keeps both.
			if (bankListSize < 2) {
				basic_bank_left_iv.setVisibility(View.GONE);
				basic_bank_right_iv.setVisibility(View.GONE);
			} else {
				if (idx == 0) {
					basic_bank_left_iv.setVisibility(View.GONE);
				}
				if (idx == bankListSize - 1) {
					basic_bank_right_iv.setVisibility(View.GONE);
				}
			}

			listViews.add(view);
			idx++;
		}
		((ViewPager) viewMap.get("adv_pager_vp")).setAdapter(new ProductPaperAdapter(
				listViews));
		((ViewPager) viewMap.get("adv_pager_vp")).setCurrentItem(0);
		((ViewPager) viewMap.get("adv_pager_vp"))
				.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		score.setOnClickListener(this);
		shareURL.setOnClickListener(this);
		sina.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechatmoments.setOnClickListener(this);
		cancel.setOnClickListener(this);
		((TextView) viewMap.get("note_email")).setOnClickListener(this);
		((TextView) viewMap.get("note_address")).setOnClickListener(this);
		((TextView) viewMap.get("note_code")).setOnClickListener(this);
		((TextView) viewMap.get("note_reference")).setOnClickListener(this);

		// A toggle stores "1" or "0" and then resends the whole profile with commitData(-1). Type
		// -1 replaces no field, and no success message is sent for it; a null result still
		// produces message 3.
		msg_switch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					PreferencesUtils.putString(BasicInfoAcitvity.this,
							"MSG_SWITCH", "1");
				} else {
					PreferencesUtils.putString(BasicInfoAcitvity.this,
							"MSG_SWITCH", "0");
				}
				commitData(-1);
			}
		});

		// 气泡二维码
		scrollEvent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				// Every event goes to the detector. Returning true consumes the down event, so the
				// view keeps receiving the rest of the gesture and gdt can see complete flings.
				gdt.onTouchEvent(event);

				return true;
			}
		});

		scrollEvent.setLongClickable(true);

		popimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toShow();
			}
		});
		return null;
	}

	// Hides the floating QR image and reuses the share_url branch of onClick, so the same loginID
	// guard applies.
	public void toShow() {
		popimg_relativeLayout.setVisibility(View.GONE);
		onClick(shareURL);
	}

	/**
	 * 修改信息
	 * 
	 * @param type
	 *            0 修改email 1修改address 2修改postcode 3修改推荐人
	 */
	public void showEditDialog(final int type) {
		// The type picks the dialog title and the check used on confirm. Any type other than 0 to
		// 3 gets no title, and its confirm button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.input_dialog, null);
		final EditText input_diaalog_et = (EditText) textEntryView
				.findViewById(R.id.input_diaalog_et);
		if (type == 0) {
			builder.setTitle("请输入电子邮件");
		} else if (type == 1) {
			builder.setTitle("请输入地址");
		} else if (type == 2) {
			builder.setTitle("请输入邮编");
		} else if (type == 3) {
			builder.setTitle("请输入推荐人");
		}

		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The confirm button acts only once client info has loaded with a non-empty login
				// ID; otherwise the dialog just closes. The input is kept in the editText field
				// because commitData's thread and updatehandler read it later.
				if (clientInfoResponseBean != null
						&& clientInfoResponseBean.getLoginID() != null
						&& !clientInfoResponseBean.getLoginID().isEmpty()) {
					editText = input_diaalog_et.getText().toString();
					if (type == 0) {
						if (!StringUtils.isEmpty(editText.trim())) {
							// Accepts word characters with optional -, + or . separated parts,
							// then @, then a domain containing at least one dot. Blank input is
							// ignored silently; input that does not match shows a toast.
							if (!editText
									.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
								ToastUtil.showShortToast(context, "电子邮件格式不正确");
							} else {
								commitData(type);
							}
						}
					} else if (type == 2) {
						if (!StringUtils.isEmpty(editText.trim())) {
							// matches() requires the whole string to fit, so exactly six digits
							// with a non-zero first digit pass: "123456" is accepted, while
							// "012345" and "1234567" are rejected.
							if (editText.matches("[1-9]\\d{5}(?!\\d)")) {
								commitData(type);
							} else {
								ToastUtil.showShortToast(context, "邮编格式不正确");
							}
						}
					} else if (type == 1) {
						// Address is sent without any check, even when it is blank.
						commitData(type);
					} else if (type == 3) {
						if (!StringUtils.isEmpty(editText.trim())) {
							commitData(type);
						}
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 修改信息提交
	 * 
	 * @param type
	 *            -1 修改推送信息状态0 修改email 1修改address 2修改postcode 3修改推荐人
	 */
	protected void commitData(final int type) {
		// The JSON takes its email, address and postcode from the text currently shown, so fields
		// that were not edited are resent as displayed. Reference stays empty unless type is 3.
		if (Utils.isNetworkAvailable(context)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("email",
								((TextView) viewMap.get("user_email"))
										.getText());
						jo.put("address",
								((TextView) viewMap.get("user_address"))
										.getText());
						jo.put("postcode",
								((TextView) viewMap.get("user_mail_code"))
										.getText());
						jo.put("reference", "");
						// An unset value counts as "1", as in initView.
						jo.put("state", PreferencesUtils.getString(
								BasicInfoAcitvity.this, "MSG_SWITCH", "1"));
						if (type == 0) {
							jo.put("email", editText);
						} else if (type == 1) {
							jo.put("address", editText);
						} else if (type == 2) {
							jo.put("postcode", editText);
						} else if (type == 3) {
							jo.put("reference", editText);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The reply is stored in updateResult so that updatehandler can read it on the
					// main thread.
					updateResult = NetAide.postHttpData(jo.toString(),
							"client/update", Global.loginToken);
					if (updateResult != null) {
						// Type 3 maps to message 4, so the handler cases are 0, 1, 2 and 4 rather
						// than the type values. Message 3 means no result came back.
						if (type == 0) {
							updatehandler.sendEmptyMessage(0);
						} else if (type == 1) {
							updatehandler.sendEmptyMessage(1);
						} else if (type == 2) {
							updatehandler.sendEmptyMessage(2);
						} else if (type == 3) {
							updatehandler.sendEmptyMessage(4);
						}
					} else {
						updatehandler.sendEmptyMessage(3);
					}
				}
			});
			thread.start();
		} else {
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}

	@Override
	public void initData() {
		titleText.setText("基本信息");
		getMyInfo();
	}

	protected void setData() {
		// Parses the raw message from getMyInfo into the bean that later edits and sharing depend
		// on. The score is shown only when it is zero or more.
		clientInfoResponseBean = ConvertUtil.convertToClientInfoResponseBean(myInfo.message);
		if (clientInfoResponseBean.getScore() >= 0)
			((TextView) viewMap.get("my_score")).setText(clientInfoResponseBean
					.getScore() + "积分");
		if (!StringUtils.isEmpty(clientInfoResponseBean.getClientName())) {
			((TextView) viewMap.get("user_name")).setText(clientInfoResponseBean
					.getClientName());
		}

		loginID = clientInfoResponseBean.getLoginID();
		// The login ID is masked as an ID number when it equals the client ID, masked as a phone
		// number when it equals the mobile, and shown as is otherwise.
		if (loginID.equals(clientInfoResponseBean.getClientID())) {
			((TextView) viewMap.get("user_login_id")).setText(hideClientID(loginID));
		} else if (loginID.equals(clientInfoResponseBean.getMobile())) {
			((TextView) viewMap.get("user_login_id")).setText(hideInfo(loginID, 4));
		} else {
			((TextView) viewMap.get("user_login_id")).setText(loginID);
		}

		((TextView) viewMap.get("user_sex")).setText(getSex(clientInfoResponseBean
				.getSex()));
		if (!StringUtils.isEmpty(clientInfoResponseBean.getClientID())) {
			((TextView) viewMap.get("user_code")).setText(hideClientID(clientInfoResponseBean
					.getClientID()));
		}
		if (!StringUtils.isEmpty(clientInfoResponseBean.getMobile())) {
			((TextView) viewMap.get("user_mobile")).setText(hideInfo(
					clientInfoResponseBean.getMobile(), 4));
		}
		if (!StringUtils.isEmpty(clientInfoResponseBean.getEmail())) {
			((TextView) viewMap.get("user_email")).setText(clientInfoResponseBean
					.getEmail());
		}
		if (!StringUtils.isEmpty(clientInfoResponseBean.getAddress())) {
			((TextView) viewMap.get("user_address")).setText(clientInfoResponseBean
					.getAddress());
		}
		if (!StringUtils.isEmpty(clientInfoResponseBean.getPostcode())) {
			((TextView) viewMap.get("user_mail_code")).setText(clientInfoResponseBean
					.getPostcode());
		}
		if (!StringUtils.isEmpty(clientInfoResponseBean.getRankName())) {
			((TextView) viewMap.get("my_level")).setText(clientInfoResponseBean
					.getRankName());
		}

		String recommendName = clientInfoResponseBean.getRecommendName();
		((TextView) viewMap.get("user_reference_code")).setText(recommendName);
		// Once a recommender is set, the note_reference link is hidden so the recommender cannot
		// be edited again; updatehandler case 4 does the same after a successful edit.
		if (!recommendName.equals("")) {
			((TextView) findViewById(R.id.note_reference)).setVisibility(View.GONE);
		}
		
		// Bank pages are built last, after the text fields are filled.
		setBankPage();
	}

	protected String getSex(Integer sex) {
		// 1 maps to 男 and 2 maps to 女; any other value gives an empty string.
		return sex == 1 ? "男" : ((sex == 2) ? "女" : "");
	}

	/**
	 * 18位证件号码中间八位做掩码
	 * 
	 * @param clientID
	 *            证件号码
	 * @return 掩码后的证件号码
	 */
	public static String hideClientID(String clientID) {
		// The literal string "null" is treated like an empty value and returns "". Only
		// 18-character IDs are masked, at indices 6 to 13, so "ABCDEF12345678WXYZ" becomes
		// "ABCDEF********WXYZ"; IDs of any other length come back unchanged.
		if (clientID != null && !clientID.equals("null") && !clientID.equals("")) {
			if (clientID.length() == 18) {
				String hideStr = clientID.substring(6, 14);
				clientID = clientID.replace(hideStr, "********");
			}
		} else {
			clientID = "";
		}
		return clientID;
	}

	/**
	 * 取信息中间四位掩码
	 */
	public static String hideInfo(String info, int centerHide) {
		if (info != null && !info.equals("")) {
			// Values shorter than centerHide are returned unchanged.
			if (info.length() >= centerHide) {
				// The window of centerHide characters sits in the middle, rounded toward the
				// start. For an 11-digit value and centerHide 4, len = (11 - 4) / 2 = 3, so
				// "13812345678" becomes "138****5678". The replacement is always four asterisks,
				// whatever centerHide is.
				int len = (info.length() - centerHide) / 2;
				info = info.substring(0, len) + "****" + info.substring(centerHide + len);
			}
		} else {
			info = "";
		}
		return info;
	}

	@Override
	public void onClick(View v) {
		// The QR panel, which only the cancel branch uses.
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.qrimg_room);
		switch (v.getId()) {
		case R.id.share_url:
			// 客户信息未取到时没有二维码可分享
			if (loginID == null) {
				break;
			}
			showShareURL();
			popimg_relativeLayout.setVisibility(View.GONE);
			// 添加弹窗窗口位置以及对齐方式
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			break;
		case R.id.my_score:
			showGift();
			break;
		case R.id.note_reference:
			showEditDialog(3);// 修改推荐人;
			break;
		case R.id.note_email:
			showEditDialog(0);// 修改email;
			break;
		case R.id.note_address:
			showEditDialog(1);// 修改address;
			break;
		case R.id.note_code:
			showEditDialog(2);// 修改postcode;
			break;
		case R.id.button_left:
			mPopupWindow.dismiss();
			finish();
			break;
		case R.id.share_btn_sinaweibo:
			shareSinaWeibo();
			break;
		case R.id.share_btn_wechat:
			shareWechat(1);
			break;
		case R.id.share_btn_wechatmoments:
			shareWechat(2);
			break;
		case R.id.share_btn_cancel:
			ll.setVisibility(View.GONE);
			qrimgShow = false;
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
		// The base class also receives every click, after this class's own branch has run.
		super.onClick(v);
	}

	private void showGift() {
		if (Utils.isNetworkAvailable(context)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream in = null;
					try {
						// The worker thread cannot touch the UI, so the progress dialog is opened
						// through message 1.
						myInfohandler.sendEmptyMessage(1);
						// The image stream is opened only to check that the gift image can be
						// reached. If opening fails, no page is started and message 3 tells the
						// user. The finally block always sends message 2 to close the progress
						// dialog that message 1 opened.
						URL url = new URL(ipUrl
								+ "images/giftlist.png");
						in = url.openStream();
						Bundle bundle = new Bundle();
						bundle.putString("product_bundle", ipUrl
								+ "images/giftlist.png");
						bundle.putString("product_title", "积分详情");
						bundle.putBoolean("isIntegral", true);
						// Opens ProductACSActivity with the image URL, a title and the isIntegral
						// flag.
						Utils.startActivity(context, ProductACSActivity.class,
								bundle);
					} catch (Exception e) {
						myInfohandler.sendEmptyMessage(3);
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						myInfohandler.sendEmptyMessage(2);
					}
				}
			});
			thread.start();
		}
	}

	protected void getMyInfo() {
		if (Utils.isNetworkAvailable(context)) {
			Utils.showProgressDialog(context, R.string.please_wait,
					R.string.getinfo);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The result is kept in myInfo for case 0 of myInfohandler, and
					// Utils.dismissDialog closes the dialog opened above whether or not the
					// request succeeded.
					myInfo = NetAide.getHttpData("client/clientInfo",Global.loginToken);
					// A null result is reported as message 3.
					if (myInfo != null) {
						myInfohandler.sendEmptyMessage(0);
					} else {
						myInfohandler.sendEmptyMessage(3);
					}
					Utils.dismissDialog();
				}
			});
			thread.start();
		} else {
			Utils.showDialog2(context, "您的网络无连接", "提示");
		}
	}

	/*
	 * 生成分享二维码
	 */
	private void showShareURL() {
		FileUtils fileUtils = new FileUtils();
		RelativeLayout qrimg_room = (RelativeLayout) findViewById(R.id.qrimg_room);
		qrimg_room.setVisibility(View.VISIBLE);
		qrimgShow = true;

		// loginID is set in setData, so onClick calls this only once client info has loaded. The
		// login ID travels Base64-encoded in the query string.
		String base64_loginID = Base64.encode(loginID.getBytes());
		url = p2pUrl + "web/scanQRCode?ciphertextLoginID=" + base64_loginID;
		Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", url);
		Bitmap mIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_icon_2);
		// The URL is encoded into a QR bitmap with the app icon drawn on it. The bitmap is shown,
		// saved to a file for Weibo (qrPath) and kept in memory for WeChat (shareBitmap). Both are
		// set only here, and the share buttons become reachable only after onClick has called this
		// method.
		qrBitMap = EncodingHandler.cretaeBitmap(url, mIcon);
		ImageView img = (ImageView) findViewById(R.id.qr_img);
		img.setImageBitmap(qrBitMap);
		qrPath = fileUtils.saveQRBitmap(qrBitMap, "maidaiqr.JPEG");
		// 分享sdk
		shareBitmap = qrBitMap;
	}

	/**
	 * 微信分享
	 */
	private void shareWechat(int tag) {
		try {
			// Tag 1 shares to a WeChat chat using setText; any other tag shares to Moments using
			// setTitle. Both send the scan URL and the QR bitmap, and any exception is only
			// printed.
			if (tag == 1) {
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.shareType = Platform.SHARE_WEBPAGE;
				sp.setText("客户专享二维码,扫码快速注册");
				sp.setUrl(url);
				sp.imageData = shareBitmap;

				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.share(sp);
			} else {
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.shareType = Platform.SHARE_WEBPAGE;
				sp.setTitle("客户专享二维码,扫码快速注册");
				sp.setUrl(url);
				sp.imageData = shareBitmap;

				Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
				wechat.share(sp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微博分享
	 */
	private void shareSinaWeibo() {
		// Weibo receives the saved QR file path and a text, but no URL.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.imagePath = qrPath;
		sp.setText("客户专享二维码,扫码快速注册");
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.share(sp);
	}

	// 气泡二维码
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		// 按下的时候就隐藏起二维码
		@Override
		public boolean onDown(MotionEvent event) {
			// Any touch on the scroll area hides the floating QR image.
			popimg_relativeLayout.setVisibility(View.GONE);

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);

			// 屏幕高度的三分之一再加20像素
			int height = metric.heightPixels / 3 + 20;

			// 禁止二维码区域的点击事件冲突,并且限制滑动起点在屏幕上方三分之一
			if (!qrimgShow && e1.getY() - height < 0) {

				if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
						&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
					// Fling left

					popimg_relativeLayout.setVisibility(View.VISIBLE);

				} else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
						&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
					// Fling right

					popimg_relativeLayout.setVisibility(View.VISIBLE);

				} else if ((e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE)
						&& (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
					// Fling up

					popimg_relativeLayout.setVisibility(View.VISIBLE);

				} else if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)
						&& (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
					// Fling Down

					popimg_relativeLayout.setVisibility(View.VISIBLE);
				}
			}

			return false;

		}
	}

	// Created with the activity, so its messages run on the main thread, where the views may be
	// changed. It is shared by getMyInfo and showGift.
	private Handler myInfohandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Case 0 means the request returned a result. Cases 1 and 2 open and close the
				// progress dialog. Case 3 means no result came back.
				if (myInfo.success) {
					setData();
				} else {
					// One specific error code gets a fixed message; every other failure shows the
					// server's own error message.
					if ("505".equals(myInfo.errorCode)) {
						ToastUtil.showShortToast(context,
								"网络错误，请联系客服：4000-123-456");
					} else {
						ToastUtil.showShortToast(context, myInfo.errorMessage);
					}
				}
				break;
			case 1:
				showProgressDialog("正在请求积分奖品列表...");
				break;
			case 2:
				closeProgressDialog();
				break;
			case 3:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			default:
				break;
			}
		}
	};

	// Message numbers come from commitData. On success, each case puts editText into the matching
	// view; on failure, it shows the server's error message.
	private Handler updatehandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 修改email
				if (updateResult.success) {
					ToastUtil.showShortToast(context, "修改成功！");
					((TextView) viewMap.get("user_email")).setText(editText);
				} else {
					ToastUtil.showShortToast(context, updateResult.errorMessage);
				}
				break;
			case 1:// 修改address
				if (updateResult.success) {
					((TextView) viewMap.get("user_address")).setText(editText);
					ToastUtil.showShortToast(context, "修改成功！");
				} else {
					ToastUtil.showShortToast(context, updateResult.errorMessage);
				}
				break;
			case 2:// 修改postcode
				if (updateResult.success) {
					((TextView) viewMap.get("user_mail_code")).setText(editText);
					ToastUtil.showShortToast(context, "修改成功！");
				} else {
					ToastUtil.showShortToast(context, updateResult.errorMessage);
				}
				break;
			case 3:
				ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
				break;
			case 4:// 修改推荐人
				if (updateResult.success) {
					((TextView) viewMap.get("user_reference_code")).setText(editText);
					((TextView) findViewById(R.id.note_reference))
							.setVisibility(View.GONE);
					ToastUtil.showShortToast(context, "修改成功！");
				} else {
					ToastUtil.showShortToast(context, updateResult.errorMessage);
				}
				break;
			default:
				break;
			}
		}
	};
}
