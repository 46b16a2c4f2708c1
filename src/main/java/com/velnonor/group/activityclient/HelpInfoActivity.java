/*
 * Screen that shows the help page in a WebView. onCreate sets the layout and title, then runs
 * initView, initListener and initData in that order, because the listener and the page load both
 * need the views already found. The URL is the inherited ipUrl with web/help.html appended. The
 * back button finishes the screen.
 */
package com.velnonor.group.activityclient;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;

/**
 * 帮助中心：显示后台域名下的帮助页面 web/help.html
 */
public class HelpInfoActivity extends BaseActivity {
	private ImageView button_left;
	private WebView help_info_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_info);
		TextView mText = (TextView) findViewById(R.id.titletext);
		mText.setText("帮 助 中 心");
		mText.setTextSize(19);
		initView();
		initListener();
		initData();
	}

	@Override
	public Object initView() {
		button_left = (ImageView) findViewById(R.id.button_left);
		help_info_wv = (WebView) findViewById(R.id.help_info_wv);
		return null;
	}

	@Override
	public Object initListener() {
		button_left.setOnClickListener(this);
		return null;
	}

	@Override
	public void initData() {
		// 页面内的链接仍在本页打开
		help_info_wv.setWebViewClient(new WebViewClient());
		// The path is appended with no separator, so ipUrl must already end with a slash.
		help_info_wv.loadUrl(ipUrl + "web/help.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		}
		// Called for every click, including the back button after finish.
		super.onClick(v);
	}
}
