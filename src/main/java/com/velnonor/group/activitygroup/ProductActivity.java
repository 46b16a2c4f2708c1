/*
 * Shows two product lists, fetched with argument "1" (on-sale) and "0" (past), as the two pages of
 * a ViewPager with a tappable tab for each page. onCreate builds views and adapters, and
 * getProduct then fetches both lists on a background thread and posts to productHandler. On the
 * main thread that handler either calls setData, which parses the JSON into the bean lists and
 * rebinds the adapters, or swaps in a network-error layout whose button rebuilds the whole screen.
 * Pull-to-refresh on either list refetches only that list. currIndex is shared by the page
 * listener, the tab clicks and the item clicks to track the visible page.
 */
package com.velnonor.group.activitygroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.adapter.ProductAdapter;
import com.velnonor.group.adapter.ProductPaperAdapter;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.homepage.ProductDetailsActivity;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.mine.SystemMsgActivity;
import com.velnonor.group.utils.ToastUtil;
import com.velnonor.group.utils.Utils;
import com.velnonor.group.view.MyListView;
import com.torrorio.service.responseBean.SimpleProductResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「产品」 页
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ProductActivity extends BaseActivity {

    // Set to this in onCreate; every toast, dialog, adapter, receiver and activity start here uses
    // it.
    private Context context;

    // The refresh tasks swap these fields for new empty lists on a background thread; setData then
    // parses into whichever instance is current and hands it to the adapter.
    private List<SimpleProductResponseBean> simpleNowProductList = new ArrayList<SimpleProductResponseBean>();
    private List<SimpleProductResponseBean> simpleOldProductList = new ArrayList<SimpleProductResponseBean>();

    private View product_now_view;
    private View product_old_view;

    private ViewPager product_v_pager;
    // Holds the two MyListViews themselves, not the inflated parents, so each page of the pager is
    // a list view.
    private List<View> listViews;

    private int offset = 0;
    private int bmpW;
    // Index of the visible page, 0 for on-sale and 1 for past; written by the page listener and
    // the tab clicks, read by item clicks.
    private int currIndex = 0;

    private TextView product_now_view_tv;
    private TextView product_old_view_tv;

    private ImageView button_left;
    private TextView tv_right;

    private TextView titletext;

    // Written by background threads and read by productHandler on the main thread, which uses
    // success, errorCode, errorMessage and message.
    private HttpResult productNowHttpResult;
    private HttpResult productOldHttpResult;

    private ProductAdapter productNowAdapter;
    private ProductAdapter productOldAdapter;

    // Set from arg1 by productHandler and read by setData to decide which lists to rebuild.
    // getProduct's empty message leaves arg1 at 0, so both become true.
    private boolean oldFlag = true;
    private boolean newFlag = true;

    private SysMsgReceiver sysMsgReceiver;

    private MyListView product_now_scrollListView;//在售产品
    private MyListView product_old_scrollListView;//往期已售产品

    // A Handler built without a Looper binds to the constructing thread, here the main thread,
    // because field initializers run when the activity is created. A what of 0 means results
    // arrived; 1 means a fetch returned null.
    private Handler productHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // arg1 names the list a pull-to-refresh fetched (1 on-sale, 2 past; 0 both), so
                // only the results fetched for this message are checked and their lists rebuilt.
                newFlag = msg.arg1 != 2;
                oldFlag = msg.arg1 != 1;
                // Example: arg1 1 gives newFlag true and oldFlag false, so only
                // productNowHttpResult.success is checked and the past result is ignored.
                if ((!newFlag || productNowHttpResult.success) && (!oldFlag || productOldHttpResult.success)) {
                    // 获取产品成功
                    setData();
                } else if (newFlag && "505".equals(productNowHttpResult.errorCode)
                        || oldFlag && "505".equals(productOldHttpResult.errorCode)) {
                    // An errorCode of "505" on either fetched result gets this fixed text instead
                    // of the server's message.
                    ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
                } else {
                    // Otherwise the on-sale error message wins if that fetch failed, else the past
                    // one is shown.
                    if (newFlag && !productNowHttpResult.success)
                        ToastUtil.showShortToast(context, productNowHttpResult.errorMessage);
                    else if (!productOldHttpResult.success)
                        ToastUtil.showShortToast(context, productOldHttpResult.errorMessage);
                }
                break;
            case 1:// 网络异常
                // Replacing the content view drops both list views; only the retry button path in
                // onClick rebuilds them.
                setContentView(R.layout.activity_net_error);
                setNetErrorRefresh();
                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initView finds views, initListener needs
        // the fields initView assigns, initData needs button_left, and the fetch comes last.
        setContentView(R.layout.activity_product);
        context = this;
        initView();
        initListener();
        initData();
        getProduct();
    }

    @Override
    public Object initView() {
        button_left = (ImageView) this.findViewById(R.id.button_left);

        tv_right = (TextView) this.findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);

        titletext = (TextView) this.findViewById(R.id.titletext);
        titletext.setText("产品");

        product_now_view_tv = (TextView) this.findViewById(R.id.product_now_view);
        product_old_view_tv = (TextView) this.findViewById(R.id.product_old_view);

        product_v_pager = (ViewPager) this.findViewById(R.id.product_v_pager);

        listViews = new ArrayList<View>();

        LayoutInflater mInflater = getLayoutInflater();
        // Both pages inflate the same layout, so each list is looked up on its own inflated view,
        // not on the activity, where the shared id would be ambiguous.
        product_now_view = mInflater.inflate(R.layout.activity_product_common, null);

        product_old_view = mInflater.inflate(R.layout.activity_product_common, null);

        product_now_scrollListView = (MyListView) product_now_view.findViewById(R.id.product_scrollview);
        product_old_scrollListView = (MyListView) product_old_view.findViewById(R.id.product_scrollview);

        listViews.add(product_now_scrollListView);
        listViews.add(product_old_scrollListView);

        product_v_pager.setAdapter(new ProductPaperAdapter(listViews));
        product_v_pager.setCurrentItem(0);
        currIndex = 0;
        // The listener computes its one and two offsets from offset and bmpW at this moment.
        product_v_pager.setOnPageChangeListener(new MyOnPageChangeListener());

        // The adapters wrap the initial empty lists and are not attached to the list views until
        // setData runs.
        productNowAdapter = new ProductAdapter(context, simpleNowProductList);
        productOldAdapter = new ProductAdapter(context, simpleOldProductList);

        return null;
    }

    @Override
    public Object initListener() {
        // Both top-bar controls route to this activity's onClick.
        button_left.setOnClickListener(this);

        tv_right.setOnClickListener(this);

        // The index passed in matches the pager page each tab shows.
        product_now_view_tv.setOnClickListener(new MyOnClickListener(0));
        product_old_view_tv.setOnClickListener(new MyOnClickListener(1));

        product_now_scrollListView.setOnItemClickListener(new scrollListOnItemClickListener());
        product_old_scrollListView.setOnItemClickListener(new scrollListOnItemClickListener());

        // Pulling to refresh on-sale products sends arg1 1, so setData rebuilds just that list.
        product_now_scrollListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                // doInBackground runs the request off the main thread; onPostExecute runs on the
                // main thread and ends the refresh indicator.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // 初始化数据
                        simpleNowProductList = new ArrayList<SimpleProductResponseBean>();
                        // The result replaces the on-sale field that productHandler reads.
                        productNowHttpResult = NetAide.postHttpData("1", "products/allProducts");
                        if (productNowHttpResult != null) {
                            // 获取产品成功
                            productHandler.obtainMessage(0, 1, 0).sendToTarget();
                        } else {
                            // A null result leads to the network-error layout.
                            productHandler.sendEmptyMessage(1);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        product_now_scrollListView.onRefreshComplete();
                    }
                }.execute(null, null, null);
            }
        });

        product_old_scrollListView.setonRefreshListener(new MyListView.OnRefreshListener() {

            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Mirror of the on-sale refresh: arg1 2, so only the past-products list
                        // is rebuilt.
                        // 初始化数据
                        simpleOldProductList = new ArrayList<SimpleProductResponseBean>();
                        productOldHttpResult = NetAide.postHttpData("0", "products/allProducts");
                        if (productOldHttpResult != null) {
                            // 获取产品成功
                            productHandler.obtainMessage(0, 2, 0).sendToTarget();
                        } else {
                            productHandler.sendEmptyMessage(1);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        product_old_scrollListView.onRefreshComplete();
                    }
                }.execute(null, null, null);
            }
        });

        return null;
    }

    @Override
    public void initData() {
        // The icon is chosen from the global new-message flag each time initData runs.
        if (Global.hasNewSysMsg) {
            button_left.setImageResource(R.drawable.msg_notify_new);
        } else {
            button_left.setImageResource(R.drawable.selector_msg_notify);
        }
        // Logged in shows 注销 (log out); logged out shows 登录 (log in).
        if (Global.loginStatus) {
            tv_right.setText("注销");
        } else {
            tv_right.setText("登录");
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Worked once at construction: with offset 10 and bmpW 100, one is 120 and two is 240;
         * with offset 0, one equals bmpW.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;

        /**
         * Each branch builds its animation from the old currIndex, so currIndex is updated only
         * after the switch. Page 0 highlights the on-sale tab and page 1 the past tab.
         */
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                product_now_view_tv.setBackgroundResource(R.drawable.product_now_pic);
                product_old_view_tv.setBackgroundResource(R.drawable.product_old_pic);
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
                product_now_view_tv.setBackgroundResource(R.drawable.product_now_default);
                product_old_view_tv.setBackgroundResource(R.drawable.product_old_select);
                break;
            }
            currIndex = position;
            animation.setFillAfter(true);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        /**
         * The page number this tab switches the pager to.
         */
        private int index = 0;

        public MyOnClickListener(int pager_index) {
            index = pager_index;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                product_now_view_tv.setBackgroundResource(R.drawable.product_now_pic);
                product_old_view_tv.setBackgroundResource(R.drawable.product_old_pic);
            } else if (index == 1) {
                product_now_view_tv.setBackgroundResource(R.drawable.product_now_default);
                product_old_view_tv.setBackgroundResource(R.drawable.product_old_select);
            }

            // When the page actually changes, ViewPager also calls onPageSelected, which sets the
            // same backgrounds and currIndex.
            product_v_pager.setCurrentItem(index);
            currIndex = index;
        }
    };

    public class scrollListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击后跳转产品详细页面
            SimpleProductResponseBean simpleProductResponseBean;
            // currIndex selects which list the clicked row is taken from, so it has to match the
            // visible page. The row is read from the adapter, which keeps the rows shown while a
            // pull-to-refresh has already replaced the list field.
            if (currIndex == 0) {
                // position is shifted down by one, so row 1 of the list view maps to adapter item
                // 0.
                simpleProductResponseBean = (SimpleProductResponseBean) productNowAdapter.getItem(position - 1);
            } else {
                simpleProductResponseBean = (SimpleProductResponseBean) productOldAdapter.getItem(position - 1);
            }

            Bundle bu = new Bundle();

            // putSerializable takes the bean directly, so SimpleProductResponseBean implements
            // Serializable; the detail page reads it under "product_bean".
            bu.putSerializable("product_bean", simpleProductResponseBean);
            Utils.startActivity(context, ProductDetailsActivity.class, bu);
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume, which registers a new receiver each time, so each one is
        // unregistered once on the next pause.
        if (sysMsgReceiver != null)
            sysMsgReceiver.unregister();// 取消广播接收消息
        super.onPause();
    }

    protected void setData() {
        if (newFlag) {
            // The adapter is cleared before parsing, because parseJsonToBean appends into the
            // current list field, which setList then hands back to the adapter.
            productNowAdapter.clearList();
            parseJsonToBean(productNowHttpResult.message, simpleNowProductList);
            productNowAdapter.setList(simpleNowProductList);
            // setAdapter runs on every call, so the list view always shows this adapter after a
            // refresh.
            product_now_scrollListView.setAdapter(productNowAdapter);
            productNowAdapter.notifyDataSetChanged();
        }
        if (oldFlag) {
            productOldAdapter.clearList();
            parseJsonToBean(productOldHttpResult.message, simpleOldProductList);
            productOldAdapter.setList(simpleOldProductList);
            product_old_scrollListView.setAdapter(productOldAdapter);
            productOldAdapter.notifyDataSetChanged();
        }

        // Each list gets its own footer, since a view has only one parent. The count checks keep
        // repeated setData calls from adding more footers. The false argument makes the footer
        // unselectable.
        LinearLayout footerView = (LinearLayout) LayoutInflater.from(ProductActivity.this).inflate(
                R.layout.list_footer, null, false);
        if (product_now_scrollListView.getFooterViewsCount() == 0) {
            product_now_scrollListView.addFooterView(footerView, null, false);
        }
        if (product_old_scrollListView.getFooterViewsCount() == 0) {
            product_old_scrollListView.addFooterView(LayoutInflater.from(ProductActivity.this).inflate(
                    R.layout.list_footer, null, false), null, false);
        }
    }
    
    // Appends to list without clearing it. If any field is missing or has the wrong type, parsing
    // stops, the items added before it stay in the list and the user is told.
    protected void parseJsonToBean(String jsonArray, List list) {
        try {
            // A message that is not a JSON array throws JSONException here and goes to the catch
            // below.
            JSONArray productJa = new JSONArray(jsonArray);
            if (productJa != null) {
                for (int i = 0; i < productJa.length(); i++) {
                    JSONObject productJo = productJa.getJSONObject(i);
                    SimpleProductResponseBean simpleProductResponseBean = new SimpleProductResponseBean();
                    // The revenue is read as a double and turned into text, so a value of 5 is
                    // stored as "5.0".
                    simpleProductResponseBean.setAnnualRevenue("" + productJo.getDouble("annualRevenue"));
                    simpleProductResponseBean.setProductName(productJo.getString("productName"));
                    simpleProductResponseBean.setProductNameAb(productJo.getString("productNameAb"));
                    simpleProductResponseBean.setCustodianBank(productJo.getString("custodianBank"));
                    simpleProductResponseBean.setProductSize(productJo.getString("productSize"));
                    simpleProductResponseBean.setProductType(productJo.getString("productType"));
                    simpleProductResponseBean.setProductStatus(productJo.getString("productStatus"));
                    // getInt also accepts a numeric string such as "1"; other text throws and ends
                    // parsing.
                    simpleProductResponseBean.setRecommend(productJo.getInt("recommend"));
                    simpleProductResponseBean.setSettlementType(productJo.getString("settlementType"));

                    list.add(simpleProductResponseBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShortToast(context, "网络错误，请联系客服：4000-000-000");
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the icon and login text follow changes made
        // elsewhere; building the receiver registers it.
        initData();
        sysMsgReceiver = new SysMsgReceiver(context, button_left);
        super.onResume();
    }

    protected void setNetErrorRefresh() {
        // These ids come from activity_net_error, which productHandler set just before calling
        // this.
        Button bt = (Button) findViewById(R.id.net_error_bt);
        button_left = (ImageView) this.findViewById(R.id.button_left);

        titletext = (TextView) this.findViewById(R.id.titletext);
        titletext.setText("首页");
        button_left.setVisibility(View.GONE);

        bt.setOnClickListener(this);
    }

    protected void getProduct() {
        // Without a connection no dialog or thread starts, and the user only sees the notice.
        if (Utils.isNetworkAvailable(context)) {
            Utils.showProgressDialog(context, R.string.please_wait, R.string.getinfo);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // Both requests run one after the other on this thread; message 0 is sent only
                    // if both are non-null, and its arg1 of 0 rebuilds both lists.
                    productNowHttpResult = NetAide.postHttpData("1", "products/allProducts");
                    productOldHttpResult = NetAide.postHttpData("0", "products/allProducts");
                    if (productNowHttpResult != null && productOldHttpResult != null) {
                        // 获取产品成功
                        productHandler.sendEmptyMessage(0);
                    } else {
                        productHandler.sendEmptyMessage(1);
                    }
                    // The progress dialog is dismissed whether the fetch succeeded or not.
                    Utils.dismissDialog();
                }
            });
            thread.start();
        } else {
            Utils.showDialog2(context, "您的网络无连接", "提示");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.net_error_bt:// 点击刷新按钮
            // Rebuilds the screen from scratch after the error layout: the product layout is
            // restored, then views, listeners, adapters and data are set up again and both lists
            // are refetched.
            setContentView(R.layout.activity_product);
            initView();
            initListener();
            initData();
            getProduct();
            break;
        case R.id.button_left:
            Utils.startActivity(context, SystemMsgActivity.class);
            break;
        case R.id.tv_right:
            // Logging out clears the global flag, wipes the user_info preferences and stores a
            // false first-start setting; in either state, the parent MainActivityGroup is then
            // told to switch to activity 3.
            if (Global.loginStatus) {
                Global.loginStatus = false;
                SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                sp.edit().clear().commit();
                BasicSetting.getInstance(context).storeFirstStart(false);
            }
            ((MainActivityGroup)this.getParent()).ChangeActivity(3);           
            break;
        }
        // The base class's onClick runs after every click handled here.
        super.onClick(v);
    }
}
