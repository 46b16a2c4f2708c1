/*
 * A WebView that builds its own page layout when it is constructed and puts itself inside that
 * layout, so callers display getLayout() rather than the view itself. Its chrome client moves the
 * page's full-screen video view into a container in that layout and takes it out again. The
 * current custom view and its callback are kept in fields that the show and hide handlers share.
 */
package com.velnonor.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velnonor.group.R;

/**
 * 能全屏播放HTML5视频的WebView。getLayout()给出整页的布局(activity_dynamic_detail：
 * 标题栏、动态标题/日期/点赞，以及放这个WebView的main_content)，供setContentView使用。
 * 网页要求全屏(视频)时，视频视图盖在fullscreen_custom_content里，退出全屏时移除。
 * 它自己带着布局，所以只用代码创建，不放进布局文件。
 */
public class MyHTML5WebView extends WebView {

	private View mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public MyHTML5WebView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		// The layout is inflated with no parent, so its root layout params only take effect once
		// the caller attaches it.
		mLayout = LayoutInflater.from(context).inflate(R.layout.activity_dynamic_detail, null);
		mContentView = (FrameLayout) mLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.fullscreen_custom_content);
		// Once added here the view already has a parent, so it cannot also be added to another
		// container.
		mContentView.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		// A wide viewport together with overview mode makes pages laid out for wider screens fit
		// the view's width when they load.
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		// 链接在本视图里打开
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new MyWebChromeClient());
	}

	public View getLayout() {
		return mLayout;
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// Only one custom view is allowed at a time. A second request is refused at once by
			// telling its callback that the view is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomViewContainer.removeView(mCustomView);
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomView = null;
			// The stored callback is told the view is gone, so the page can leave its full-screen
			// state.
			mCustomViewCallback.onCustomViewHidden();
		}

		@Override
		public View getVideoLoadingProgressView() {
			// A new progress view is inflated on every call, with no parent.
			return LayoutInflater.from(getContext()).inflate(R.layout.video_loading_progress, null);
		}
	}
}
