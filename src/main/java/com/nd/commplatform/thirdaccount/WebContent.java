/*
 * Shows a server page in a WebView that initView builds in code and adds to the web_container
 * layout, and that _initContent loads on first show. The address starts as ServerConfig.PAGE_URL
 * and either gets the platform session token appended or loses its query. It then gets an optional
 * account read from FrameManager's parameters under key 7001, which are removed after reading.
 * WebChromeHandler turns JavaScript alerts and confirms into dialogs, drives the progress bar and
 * refreshes the frame when the page closes its window. WebErrorClient swaps in an error layout on
 * load errors, cancels on SSL errors, and turns two action URLs into frame navigation.
 */
package com.nd.commplatform.thirdaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class WebContent extends NdFrameInnerContent {
	/**
	 * Created in initView rather than inflated. _initContent relies on it and on url being set
	 * there.
	 */
	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private WebViewClient webViewClient;
	public WebContent(Context context) {
		super(context);
	}

	@Override
	protected void _initContent(boolean isFirstShow, int flags) {
		// Clients, listeners and the load are set up once; later shows keep the current page.
		if(isFirstShow) {
			webViewClient = new WebErrorClient();
			webView.setWebViewClient(webViewClient);
			// Downloads are handed to whichever activity handles an ACTION_VIEW intent for the
			// URL, instead of being saved by the WebView.
			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webView.getContext().startActivity(intent);
				}
			});
			webView.setWebChromeClient(new WebChromeHandler());
			// As the other web pages: the session follows PAGE_URL's "SessionId=", and without one
			// the query is dropped.
			String session = PlatformFacade.getInstance().getToken();
			boolean noSession = session == null || session.trim().equals("");
			// split on "?" keeps everything before the first "?", or the whole string if there is
			// none. With a token "t1", the token is appended directly to the URL.
			url = noSession ? url.split("\\?")[0] : url + session;
			ViewParams param = FrameManager.getParams(7001);
			if(param != null) {
				String account = (String)param.getParam("account");
				if(account != null && account.length() > 0) {
					// The account is added as the "usr" query parameter only when it is non-empty.
					// For example, "abc" gives "&usr=abc" after the session. The value is URL-encoded.
					url += ((noSession ? "?usr=" : "&usr=") + Uri.encode(account));
				}
			}
			// Removed whether or not an account was found, so the parameters are read only once.
			FrameManager.removeParams(7001);
			webView.loadUrl(url);
		}
	}
	
	private class WebChromeHandler extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			FrameManager.refreshPage(null);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
	        // Non-cancelable, so the page resumes only through OK, which confirms the JsResult.
	        // Returning true tells the WebView the alert is handled here.
	        new AlertDialog.Builder(getContext())
	        	.setMessage(message)
	        	.setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        result.confirm();
	                    }
	                }).setCancelable(false).create().show();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(getContext());
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// Cancel is a neutral button that calls cancel, so the script's confirm() returns
			// false; OK makes it return true.
			b.setNeutralButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows while loading, for example at 45, and hides at 100 or at a negative
			// value.
			if(newProgress < 0 || newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class WebErrorClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Removes every child of this content, the inflated web layout included, and puts the
			// error layout in its place filling the parent. error_text then shows the WebView's
			// description.
			removeAllViews();
			addView(LayoutInflater.from(WebContent.this.getContext())
					.inflate(com.nd.commplatform.res.AppResourceIds.Layout.web_error, null), 
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			((TextView)WebContent.this.findViewById(com.nd.commplatform.res.AppResourceIds.Id.error_text)).setText(description);
		}
		
		@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load instead of proceeding.
            handler.cancel();
    	}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matches the action prefix plus name anywhere in the URL, and returning true keeps
			// the WebView from loading it. BackToClient refreshes the frame with no target, and
			// QueryConsumeRecord opens page 1107.
			if(url.indexOf(ServerConfig.ACTION_URL_PREFIX + "BackToClient") != -1) {
				FrameManager.refreshPage(null);
				return true;
			} else if(url.indexOf(ServerConfig.ACTION_URL_PREFIX + "QueryConsumeRecord") != -1) {
				FrameManager.showPage(1107, null);
				return true;
			}
			// Other URLs get the default handling.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	protected void configureFrameView() {
		// All frame chrome is off, and the frame does not scroll the content, so the WebView fills
		// the area itself.
		mTitleBarEnable 	= false;
		mLeftBtnEnable 		= false;
		mTitle 				= null;
		mRightBtnEnable 	= false;
		mRightBtnTxt 		= null;
		mRightAction 		= null;
		mIsBottomBarEnable 	= false;
		mIsContentScroll 	= false;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(com.nd.commplatform.res.AppResourceIds.Layout.web, null);
	}

	@Override
	protected void initView(View view) {
		progressBar=(ProgressBar)view.findViewById(com.nd.commplatform.res.AppResourceIds.Id.web_progress);
		LinearLayout ll = (LinearLayout)findViewById(com.nd.commplatform.res.AppResourceIds.Id.web_container);
		webView = new WebView(getContext());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Fully transparent background, so what lies behind shows until the page paints.
		webView.setBackgroundColor(0x00000000);
		webView.setVerticalScrollBarEnabled(true);	
		url = ServerConfig.PAGE_URL;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		webView.requestFocus();
		webView.clearHistory();
		ll.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Down and up events give the WebView focus if it lacks it, which page input fields need
		// in order to take typing. Returning false lets the WebView still handle the touch.
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.isFocused()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
	}

}
