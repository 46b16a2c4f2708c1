/*
 * Shows the account tab, switching between a login form and a logged-in panel of shortcuts
 * according to Global.loginStatus. Login, the advertisement fetch, gift conversion and the profile
 * fetch each run on a new thread, store their HttpResult in a field and, except for the profile
 * fetch, post a code to handler, which updates views on the main thread. onResume creates the
 * message receivers and refreshes the screen through initData; onPause unregisters the receivers
 * and clears the gesture flags. Replies from the register, find-password and scanner screens
 * arrive in onActivityResult, and a scan opens a gift dialog whose confirm button calls
 * convertGift.
 */
package com.velnonor.group.activitygroup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.MessageListener;
import com.velnonor.group.MyApplication;
import com.velnonor.group.R;
import com.velnonor.group.activityclient.ClientServiceActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.mine.BasicInfoAcitvity;
import com.velnonor.group.mine.CaptureActivity;
import com.velnonor.group.mine.FindPwdActivity;
import com.velnonor.group.mine.GestureActivity;
import com.velnonor.group.mine.MessageActivity;
import com.velnonor.group.mine.MyAssetsActivity;
import com.velnonor.group.mine.MyProductActivity;
import com.velnonor.group.mine.PwdUpdateActivity;
import com.velnonor.group.mine.RegisterFirstActivity;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.utils.ConvertUtil;
import com.velnonor.group.utils.ImageLoader;
import com.velnonor.group.utils.PreferencesUtils;
import com.velnonor.group.utils.StringUtils;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view is wired to this activity in initListener, so one switch in onClick
 * dispatches all taps by view id.
 */
public class MyCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_get_pwd;
    private Context context;
    private EditText et_username, et_pwd;
    private Button btn_login, btn_register, logout_button;
    private ImageView iv_my_zichan, red_dot_iv, button_left, zxing;
    private TextView titletext;
    private ImageView iv_my_product;
    private RelativeLayout rl_pwd_update, rl_basic_info, rl_my_msg, rl_customer_service, rl_gesture_update;
    private LinearLayout login_ll, login_my_ll;
    /**
     * Written by worker threads and read later by handler, so each field holds only the latest
     * reply of its kind.
     */
    private HttpResult getLogin, myInfo, adResult;
    private BasicSetting basicSetting;
    private SysMsgReceiver sysMsgReceiver;
    private MessageReceiver messageReceiver;
    /**
     * Filled from the trimmed form text just before goLogin runs; convertGift later overwrites
     * loginID with the stored login ID.
     */
    private String loginID, login_pwd;
    private MyTextView adMsg;
    /**
     * FIND_PWD serves both find-password and password-update launches, so a RESULT_OK reply from
     * either one refills the login form the same way.
     */
    private final int GET_REGISTER = 2, FIND_PWD = 3, RESULT_ZXING = 5;
    private HttpResult convertGift;
    /**
     * Created anew by returnsGift for each scanned gift; handler closes it after a conversion
     * reply.
     */
    private Dialog dialog;
    /**
     * Copied from the scan text in returnsGift and read by convertGift when the confirm button is
     * pressed.
     */
    private String giftID;
    private String giftType;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before initView can find its views, and initView must run before
        // initListener attaches listeners to them.
        setContentView(R.layout.activity_mycenter);
        initView();
        initListener();
        imageLoader = ImageLoader.getInstance(context);
        // Runs only with network; otherwise adMsg keeps whatever visibility the layout gives it.
        getAdResult();
    }

    @Override
    public Object initView() {
        adMsg = (MyTextView) findViewById(R.id.login_ad_msg);
        zxing = (ImageView) findViewById(R.id.tv_zxing);
        button_left = (ImageView) findViewById(R.id.button_left);
        titletext = (TextView) findViewById(R.id.titletext);
        titletext.setText("我的");
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        rl_pwd_update = (RelativeLayout) findViewById(R.id.rl_pwd_update);
        tv_get_pwd = (TextView) findViewById(R.id.tv_get_pwd);
        iv_my_zichan = (ImageView) findViewById(R.id.iv_my_zichan);
        iv_my_product = (ImageView) findViewById(R.id.iv_my_product);
        red_dot_iv = (ImageView) findViewById(R.id.red_dot_iv);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        rl_basic_info = (RelativeLayout) findViewById(R.id.rl_basic_info);
        rl_my_msg = (RelativeLayout) findViewById(R.id.rl_my_msg);
        rl_customer_service = (RelativeLayout) findViewById(R.id.rl_customer_service);
        rl_gesture_update = (RelativeLayout) findViewById(R.id.rl_gesture_update);
        logout_button = (Button) findViewById(R.id.logout_button);
        login_ll = (LinearLayout) findViewById(R.id.login_ll);
        login_my_ll = (LinearLayout) findViewById(R.id.login_my_ll);
        // Shared settings object used by logout, the login reply, convertGift and getMyInfo to
        // store or read the login ID, token and phone.
        basicSetting = BasicSetting.getInstance(context);
        return this;
    }

    @Override
    public Object initListener() {
        zxing.setOnClickListener(this);
        button_left.setOnClickListener(this);
        rl_pwd_update.setOnClickListener(this);
        tv_get_pwd.setOnClickListener(this);
        iv_my_zichan.setOnClickListener(this);
        iv_my_product.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        logout_button.setOnClickListener(this);
        rl_basic_info.setOnClickListener(this);
        rl_customer_service.setOnClickListener(this);
        rl_my_msg.setOnClickListener(this);
        rl_gesture_update.setOnClickListener(this);
        return this;
    }

    @Override
    public void initData() {
        // isProduct comes from BaseActivity; when set, the left button becomes a back button and a
        // tap finishes the activity instead of opening system messages.
        if (isProduct) {
            button_left.setImageResource(R.drawable.selector_top_back);
        } else {
            if (Global.hasNewSysMsg) {
                button_left.setImageResource(R.drawable.msg_notify_new);
            } else {
                button_left.setImageResource(R.drawable.selector_msg_notify);
            }
        }
        // Logged in: the form is hidden, the shortcut panel shown, and the red dot follows
        // Global.hasNewMyMsg.
        if (Global.loginStatus) {
            login_ll.setVisibility(View.GONE);
            login_my_ll.setVisibility(View.VISIBLE);
            // 获取客服电话
            MyApplication.getInstance().getSercivePhone();
            // 启动定时器获取新消息
            new MessageListener().start();
            if (Global.hasNewMyMsg) {
                red_dot_iv.setVisibility(View.VISIBLE);
            } else {
                red_dot_iv.setVisibility(View.GONE);
            }
            // 登陆成功后显示二维码
            zxing.setVisibility(View.VISIBLE);
        } else {
            // Logged out: the form is shown and the scanner icon hidden, so a gift scan can only
            // start after login.
            login_ll.setVisibility(View.VISIBLE);
            login_my_ll.setVisibility(View.GONE);
            // 隐藏二维码
            zxing.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // 需要手势解锁，并且登陆了
        if (Global.loginStatus && !Global.passGesture && Global.isBaseTab && PreferencesUtils.getBoolean(context, "NEED_GESTURE")) {
            Utils.startActivityForResult(this, GestureActivity.class, null, 2);
        }

        // Receivers are created only outside product mode, matching the unregister check in
        // onPause, and they update button_left and red_dot_iv directly.
        if (!isProduct) {
            sysMsgReceiver = new SysMsgReceiver(context, button_left);
            messageReceiver = new MessageReceiver(context, red_dot_iv);
        }
        // Refreshing here lets a login or logout made on another screen show up when this tab
        // returns.
        initData();
        super.onResume();
    }

    @Override
    public void onPause() {
        // 回到后台了
        Global.passGesture = false;
        Global.isBaseTab = false;
        if (!isProduct) {
            // The null checks cover a pause that happens before any onResume has created the
            // receivers.
            if (sysMsgReceiver != null) {
                sysMsgReceiver.unregister();
            }

            if (messageReceiver != null) {
                messageReceiver.unregister();
            }
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_pwd:
                Utils.startActivityForResult(this, FindPwdActivity.class, null, FIND_PWD);
                break;
            case R.id.btn_login:
                // Both fields are trimmed, so input made only of spaces counts as empty and stops
                // with a toast before any request is sent.
                loginID = et_username.getText().toString().trim();
                login_pwd = et_pwd.getText().toString().trim();
                if (StringUtils.isEmpty(loginID)) {
                    ToastUtil.showShortToast(context, "用户名不能为空!");
                    break;
                }
                if (StringUtils.isEmpty(login_pwd)) {
                    ToastUtil.showShortToast(context, "密码不能为空!");
                    break;
                }
                goLogin();
                break;

            case R.id.btn_register:
                Utils.startActivityForResult(this, RegisterFirstActivity.class, null, GET_REGISTER);
                break;
            case R.id.iv_my_zichan:
                Utils.startActivity(context, MyAssetsActivity.class);
                break;
            case R.id.iv_my_product:
                Utils.startActivity(context, MyProductActivity.class);
                break;
            case R.id.rl_basic_info:
                Utils.startActivity(context, BasicInfoAcitvity.class);
                break;
            case R.id.rl_pwd_update:
                // Uses FIND_PWD, so a RESULT_OK reply carrying loginID and login_pwd prefills the
                // form just as find-password does.
                Utils.startActivityForResult(this, PwdUpdateActivity.class, null, FIND_PWD);
                break;
            case R.id.rl_gesture_update:
                Bundle bu = new Bundle();
                // IS_CHANGE_PWD tells GestureActivity it was opened to change the gesture, unlike
                // the unlock launch in onResume.
                bu.putBoolean("IS_CHANGE_PWD", true);
                Utils.startActivity(context, GestureActivity.class, bu);
                break;
            case R.id.rl_customer_service:
                Utils.startActivity(context, ClientServiceActivity.class);
                break;
            case R.id.rl_my_msg:
                Utils.startActivity(context, MessageActivity.class);
                break;
            case R.id.logout_button:
                // Logout clears the global session, wipes the user_info preferences, blanks the
                // stored sales name and phone, then initData switches the screen back to the login
                // form.
                Global.loginStatus = false;
                Global.loginToken = null;
                Global.loginID = null;
                SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                sp.edit().clear().commit();
                //清空业务员信息
                PreferencesUtils.putString(context, "SALE_NAME", "");
                PreferencesUtils.putString(context, "SALE_PHONE", "");
                basicSetting.storeFirstStart(false);
                initData();
                break;
            case R.id.button_left:
                // The left button has two roles that match the icon initData chose for isProduct.
                if (isProduct) {
                    finish();
                } else {
                    Utils.startActivity(context, SystemMsgActivity.class);
                }
                break;
            case R.id.tv_zxing:
                Utils.startActivityForResult(this, CaptureActivity.class, null, RESULT_ZXING);
                break;
            default:
                break;
        }
        // The base class also sees each click after the switch has handled it.
        super.onClick(v);
    }

    public void goLogin() {
        if (Utils.isNetworkAvailable(context)) {
            // The progress dialog opens on the main thread and is closed by the worker thread once
            // the reply has been posted to handler.
            Utils.showProgressDialog(context, R.string.please_wait, R.string.login_wait);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("loginID", loginID);
                        jo.put("password", login_pwd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getLogin = NetAide.postHttpData(jo.toString(), "client/login");
                    if (getLogin != null) {
                        // Code 0 hands the reply to handler's login branch; a null reply posts
                        // code 1, the no-connection toast.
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

    /**
     * Fetches the advertisement line for adMsg; it opens no progress dialog but still calls
     * Utils.dismissDialog when done.
     */
    private void getAdResult() {
        if (Utils.isNetworkAvailable(context)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    adResult = NetAide.getHttpData("messages/advertisement");
                    if (adResult != null) {
                        // A reply posts FIND_PWD, which shows either the server text or the
                        // default slogan; a null reply posts FIND_PWD + 1, which always shows the
                        // slogan.
                        handler.sendEmptyMessage(FIND_PWD);
                    } else {
                        handler.sendEmptyMessage(FIND_PWD + 1);
                    }
                    Utils.dismissDialog();
                }
            });
            thread.start();
        }
    }

    /**
     * Created in a field initializer, so this handler is bound to the main thread's looper and its
     * branches can touch views. Each worker thread stores its result in a field first and then
     * posts a bare code, so every branch reads that field. The codes reuse the request-code
     * constants: 0 is the login reply, GET_REGISTER (2) the gift conversion reply, FIND_PWD (3)
     * the advertisement reply and FIND_PWD + 1 (4) the advertisement fallback. Code 1 means a
     * login or gift conversion got no reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On success the reply's message field is used as the token, kept both in
                    // Global and in basicSetting, after the previous user's user_info preferences
                    // are wiped.
                    if (getLogin.success) {
                        ToastUtil.showShortToast(context, "登录成功!");
                        Global.loginStatus = true;
                        Global.loginToken = getLogin.message;
                        Global.loginID = loginID;
                        // 清除上一个用户sp文件
                        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        sp.edit().clear().commit();

                        basicSetting.storeFirstStart(false);
                        basicSetting.storeLoginID(loginID);
                        basicSetting.storeToken(getLogin.message);
                        Global.isSettingGestureKey = true;
                        // In product mode the flag is reset and the activity finishes; otherwise
                        // GestureActivity opens so a gesture key can be set, and the screen
                        // switches to the logged-in panel.
                        if (isProduct) {
                            isProduct = false;
                            finish();
                        } else {
                            Utils.startActivity(context, GestureActivity.class);
                            initData();
                        }
                        // Called after either branch; it relies on Global.loginToken having just
                        // been set above.
                        getMyInfo();
                    } else {
                        // Error code "505" gets a fixed message with a service number; every other
                        // failure shows the server's errorMessage.
                        if ("505".equals(getLogin.errorCode)) {
                            ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
                        } else {
                            ToastUtil.showShortToast(context, getLogin.errorMessage);
                        }
                    }
                    break;
                case 1:
                    ToastUtil.showShortToast(context, "网络断开连接，请检查后重试!");
                    break;

                case GET_REGISTER:
                    if (convertGift.success) {
                        ToastUtil.showShortToast(context, convertGift.message);
                    } else {
                        if ("505".equals(convertGift.errorCode)) {
                            ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
                        } else {
                            ToastUtil.showShortToast(context, convertGift.errorMessage);
                        }
                    }
                    // The gift dialog closes whether or not the conversion succeeded; the code 1
                    // branch only shows a toast.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case FIND_PWD:
                    // Both advertisement branches make adMsg visible, so it shows only after the
                    // fetch has finished.
                    adMsg.setVisibility(View.VISIBLE);
                    if (adResult.success) {
                        adMsg.setText(adResult.message);
                    } else {
                        adMsg.setText("注册送积分，积分享好礼");
                    }
                    break;
                case FIND_PWD + 1:
                    adMsg.setVisibility(View.VISIBLE);
                    adMsg.setText("注册送积分，积分享好礼");
                    break;
                default:
                    break;
            }
        }
    };

    public void convertGift() {
        if (Utils.isNetworkAvailable(context)) {
            // Like goLogin, the progress dialog opens here and the worker closes it after posting
            // the result code.
            Utils.showProgressDialog(context, R.string.please_wait, R.string.convert_gift_wait);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jo = new JSONObject();
                    try {
                        // The login ID is read from basicSetting, not from the form, so the
                        // request uses the ID stored at login.
                        loginID = basicSetting.getLoginID();
                        jo.put("loginID", loginID);
                        // The operate value is a fixed text; objectID carries the gift ID taken
                        // from the scan.
                        jo.put("operate", "兑换礼品");
                        jo.put("objectID", giftID);
                        // Only the exact text "TYPE_GIFT" from the fifth scan field sends type
                        // "0"; any other value sends "1". giftType is set in returnsGift, which
                        // runs before the dialog button that leads here.
                        if (giftType.equals("TYPE_GIFT")) {
                            jo.put("type", "0");
                        } else {
                            jo.put("type", "1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    convertGift = NetAide.postHttpData(jo.toString(), "clientScore/scoreOperate");
                    if (convertGift != null) {
                        // A reply goes to handler's GET_REGISTER branch; a null reply shares code
                        // 1 with login failures.
                        handler.sendEmptyMessage(GET_REGISTER);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled here; every reply, handled or not, is then passed to
        // the base class.
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_REGISTER) {
                // These locals hide the fields of the same name, so only the form text changes;
                // the fields are refilled from the form on the next login tap.
                String loginID = data.getStringExtra("loginID");
                String login_pwd = data.getStringExtra("login_pwd");
                et_username.setText(loginID);
                et_pwd.setText(login_pwd);
            } else if (requestCode == FIND_PWD) {
                String loginID = data.getStringExtra("loginID");
                String login_pwd = data.getStringExtra("login_pwd");
                et_username.setText(loginID);
                et_pwd.setText(login_pwd);

            } else if (requestCode == RESULT_ZXING) {// 扫码返回成功，弹出兑换框
                //兑换礼品
                returnsGift(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the client profile with the current token to get the mobile number; no message is
     * posted to handler.
     */
    protected void getMyInfo() {
        if (Utils.isNetworkAvailable(context)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    myInfo = NetAide.getHttpData("client/clientInfo", Global.loginToken);
                    if (myInfo != null) {
                        // The reply's message text is converted to a profile bean, and its mobile
                        // number goes into Global.userphone and basicSetting; a null reply leaves
                        // both unchanged.
                        Global.userphone = ConvertUtil.convertToClientInfoResponseBean(myInfo.message).getMobile();
                        basicSetting.storePhone(Global.userphone);
                    }
                    Utils.dismissDialog();
                }
            });
            thread.start();
        } else {
            // Without network only a dialog is shown, so after a login in that state the stored
            // phone is not refreshed.
            Utils.showDialog2(context, "您的网络无连接", "提示");
        }
    }

    private void returnsGift(Intent data) {
        // The scanner screen returns its decoded text in the resultZxing extra.
        String string = data.getExtras().getString("resultZxing");
        // The scanned text holds fields joined by "@@@": id, title, the value shown in
        // gift_integral, detail, type, and an optional image address. For example,
        // "g7@@@Mug@@@100@@@none@@@TYPE_GIFT" gives giftID "g7" and giftType "TYPE_GIFT". A text
        // with fewer than five fields is no gift code: a toast says so and no dialog opens.
        String[] split = string.split("@@@");
        if (split.length < 5) {
            ToastUtil.showShortToast(context, "无法识别该二维码!");
            return;
        }
        // Kept in fields because convertGift runs later, when the confirm button is tapped.
        giftID = split[0];
        giftType = split[4];
        //弹出框显示对应的礼物
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null);
        TextView giftName = (TextView) view.findViewById(R.id.gift_name);
        TextView giftCode = (TextView) view.findViewById(R.id.gift_integral);
        TextView giftDetail = (TextView) view.findViewById(R.id.gift_detial);
        Button returns = (Button) view.findViewById(R.id.gift_returns);
        // The confirm button does not close the dialog itself; handler closes it once the
        // conversion reply arrives.
        returns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                convertGift();
            }
        });
        Button cencle = (Button) view.findViewById(R.id.gift_cencle);
        cencle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        String title = split[1];
        // An empty title or the literal text "null" both leave the name blank.
        if (!StringUtils.isEmpty(title) && !title.equals("null")) {
            giftName.setText(title);
        } else {
            giftName.setText("");
        }
        String code = getResources().getString(R.string.gift_code);
        // The gift_code string is formatted with the third field, so a scan
        // "g7@@@Mug@@@100@@@none@@@TYPE_GIFT" puts "100" into that format.
        giftCode.setText(String.format(code, split[2]));
        String detial = split[3];
        // An empty detail or the text "null" shows a fixed "no description" message instead.
        if (!StringUtils.isEmpty(detial) && !detial.equals("null")) {
            giftDetail.setText(detial);
        } else {
            giftDetail.setText("暂无描述信息");
        }
        ImageView giftImg = (ImageView) view.findViewById(R.id.gift_default_img);
        // The image is loaded only when a sixth field exists; otherwise the layout's default image
        // stays.
        if (split.length > 5) {
            imageLoader.DisplayImage(split[5], giftImg);
        }

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(view);
        // Touching outside does not cancel the dialog, so only the confirm reply or the cancel
        // button closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
