package com.nd.commplatform.web.page;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.common.PlatformConfig;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The view of the platform's web pages: a web view with a spinner while a page loads and an
 * error block in front of it.
 */
public class WebPageViewHelper {

	private final NdFrameInnerContent content;

	public WebPageViewHelper(NdFrameInnerContent content) {
		this.content = content;
	}

	public View createView(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.WEB_PAGE, null);
	}

	/**
	 * showErrors: a page that fails to load puts its error in the error block.
	 */
	public void bindViews(final View rootView, WebView webView, final ProgressBar progressBar,
			final boolean showErrors) {
		progressBar.setVisibility(View.GONE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				rootView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				progressBar.setVisibility(View.GONE);
				if (showErrors) {
					TextView text = (TextView) rootView.findViewById(AppResourceIds.Id.ERROR_TEXT);
					text.setText(description);
					rootView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onConfigurationChanged(int orientation) {
		content.requestLayout();
	}

	/**
	 * The app centre page (the user centre page unless a debug file named one) for the session
	 * token, for the given app when appKey is set.
	 */
	public String buildUrl(int appKey, int index) {
		StringBuilder sb = new StringBuilder(String.valueOf(PlatformConfig.actAppCenterUrl != null
				? PlatformConfig.actAppCenterUrl : PlatformConfig.webPageUrl));
		sb.append(PlatformFacade.getInstance().getToken());
		if (appKey != 0) {
			sb.append("&appID=").append(appKey);
		}
		return sb.toString();
	}
}
