/*
 * Hosts five tab screens inside one window. Each tab's activity is started through the
 * LocalActivityManager under a fixed string id, and its decor view is placed into rl_body in place
 * of whatever was shown. The home page is shown on create. ChangeActivity(3) rebuilds the layout
 * with MyCenter shown instead and checks its tab. The back key is consumed here; two presses
 * within three seconds finish every activity in BaseActivity.activityHolder and end the process.
 */
package com.velnonor.group.activitygroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.config.Global;
import com.velnonor.group.utils.ToastUtil;

/**
 * MainActivity底部TAB，页面跳转管理类
 */
public class MainActivityGroup extends ActivityGroup {
	private RadioGroup tabItems;// 底部tab
	private RelativeLayout rl_body;// 底部子界面布局管理器
	private Intent toHomepageIntent;
	private Intent toDynamicIntent;
	private Intent toProductIntent;
	private Intent toMyCenterIntent;
	private Intent toMoreIntent;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always lands in the toast branch.
	 */
	private long exitTime = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainactivitygroup);
		// 初始化控件
		initViews();
		// 初始化监听器
		initListener();

	}

	/**
	 * 初始化控件，默认显示首页
	 */
	private final void initViews() {
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		toHomepageIntent = new Intent(this, HomepageActivity.class);
		toHomepageIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		toDynamicIntent = new Intent(this,
				DynamicActivity.class);
		toDynamicIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		toProductIntent = new Intent(this,
				ProductActivity.class);
		toProductIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		toMyCenterIntent = new Intent(this,
				MyCenterActivity.class);
		toMyCenterIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		toMoreIntent = new Intent(this, MoreActivity.class);
		toMoreIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		tabItems = (RadioGroup) findViewById(R.id.tab_items);

		// rl_body gets the home page directly. The listener is attached afterwards in
		// initListener, so this first add does not go through it.
		rl_body.addView(getLocalActivityManager().startActivity(
				"HomepageActivity", toHomepageIntent)
				.getDecorView());
	}

	/**
	 * 初始化控件，默认显示个人中心
	 */
	private final void initViewsForMyCenter() {
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		toHomepageIntent = new Intent(this, HomepageActivity.class);
		toHomepageIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		toDynamicIntent = new Intent(this,
				DynamicActivity.class);
		toDynamicIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		toProductIntent = new Intent(this,
				ProductActivity.class);
		toProductIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		toMyCenterIntent = new Intent(this,
				MyCenterActivity.class);
		toMyCenterIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		toMoreIntent = new Intent(this, MoreActivity.class);
		toMoreIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		tabItems = (RadioGroup) findViewById(R.id.tab_items);

		rl_body.addView(getLocalActivityManager().startActivity(
				"MyCenterActivity", toMyCenterIntent)
				.getDecorView());
	}

	/**
	 * 初始化监听器
	 */
	public void initListener() {
		tabItems.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing first keeps exactly one tab view in rl_body.
				rl_body.removeAllViews();
				switch (checkedId) {
				case R.id.tab_item_homepage:
					rl_body.addView(getLocalActivityManager().startActivity(
							"HomepageActivity", toHomepageIntent)
							.getDecorView());
					break;
				case R.id.tab_item_dynamic:
					rl_body.addView(getLocalActivityManager().startActivity(
							"DynamicActivity", toDynamicIntent)
							.getDecorView());
					break;
				case R.id.tab_item_product:
					rl_body.addView(getLocalActivityManager().startActivity(
							"ProductActivity",
							toProductIntent).getDecorView());
					break;
				case R.id.tab_item_mycenter:
					Global.isBaseTab = true; // 切回我的tab时需要手势解锁
					rl_body.addView(getLocalActivityManager().startActivity(
							"MyCenterActivity",
							toMyCenterIntent).getDecorView());
					break;
				case R.id.tab_item_more:
					rl_body.addView(getLocalActivityManager().startActivity(
							"MoreActivity",
							toMoreIntent).getDecorView());
					break;

				}
			}
		});
	}

	/**
	 * 拦截返回键，连续按两次退出程序
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		   
	    // Every back event is consumed, including key-up and repeats, so child activities never
	    // receive back. Only a first key-down counts toward exiting.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        
	        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
	        {
	            
	                 exitApp();
	                        
	        }
	        return true;
	    }
	    else{
	           return super.dispatchKeyEvent(event);
	    }
	 
	}
	/**
	 * Example: a press at 10000 ms and another at 12500 ms are 2500 ms apart, so the second one
	 * exits. A second press at 13500 ms would instead show the toast again and restart the window.
	 */
	private void exitApp() {
		//连续按返回键退出程序
		if(System.currentTimeMillis() - exitTime <= 3000){
			finish();


			// 清空activityHolder中存储的Activity,退出程序
			for (Activity activity : BaseActivity.activityHolder) {
				if (activity != null) {
					activity.finish();
				}
			}
			BaseActivity.activityHolder.clear();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());

		}else{
			ToastUtil.showShortToast(this, getString(R.string.clickexitapp));
			exitTime = System.currentTimeMillis();
		}
	}

	// 跳转
	public void ChangeActivity(int id) {
		// currentId is only ever 1 (a child is current) or -1. So any id other than 1 switches
		// while some child is current; id 1, or no current child, does nothing.
		int currentId = -1;
		if (getCurrentActivity() != null) {
			currentId = 1;
		} else {
			currentId = -1;
		}
		if ((id != currentId) && (currentId != -1)) {
			setActivity(id);
		}
	}

	/**
	 * Only id 3 is handled. The layout is inflated again and rebuilt with MyCenter in rl_body. The
	 * MyCenter radio is then checked, which fires the tab listener if it was not already checked.
	 */
	private void setActivity(int id) {
		switch (id) {

		case 3:
			tabItems.removeAllViews();
			rl_body.removeAllViews();
			setContentView(R.layout.layout_mainactivitygroup);
			initViewsForMyCenter();
			initListener();
			tabItems.check(R.id.tab_item_mycenter);// 指定选择
			break;
		}
	}

}
