/*
 * Builds a WebView in code inside the web layout, with a progress bar shown from page start to
 * page finish. A forced init sets LoadingState pending and loads the recharge URL from
 * PlatformFacade. A non-forced init does nothing, so the loaded page stays as it is.
 */
package com.nd.commplatform.privacy.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.LoadingState;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The recharge page (1121): the platform's recharge web page for the logged-in session. While it
 * is open the balances count as changed (LoadingState), so the pages shown again afterwards ask
 * for them anew.
 */
public class PrivacyRecoveryContent extends NdFrameInnerContent {

	private WebView webView;
	private ProgressBar progressBar;

	public PrivacyRecoveryContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.web, null);
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_privacy_recovery_content);
		mIsBottomBarEnable = false;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
		progressBar = (ProgressBar) view.findViewById(AppResourceIds.Id.web_progress);
		LinearLayout container = (LinearLayout) view.findViewById(AppResourceIds.Id.web_container);
		// Created here rather than declared in the layout, then added to web_container so that it
		// fills it in both directions.
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on every page start, including links followed inside the WebView.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		container.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		if (force) {
			// Set before the URL is even known, so balances count as changed even when no page
			// loads.
			LoadingState.setPending();
			String url = PlatformFacade.getInstance().getWebRechargeUrl(getContext());
			// A null URL leaves the WebView empty, with the title bar still offering back.
			if (url != null) {
				webView.loadUrl(url);
			}
		}
	}
}
