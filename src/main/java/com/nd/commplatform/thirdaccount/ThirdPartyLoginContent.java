/*
 * Runs a third-party authorization login inside an embedded WebView and turns the redirect into a
 * platform login. When the content becomes visible, _initContent takes the platform from frame
 * params 4002, fetches its config through PlatformFacade and loads the config URL.
 * LoginWebViewClient checks each page start. Once a URL matches the config's redirect URL or
 * carries a verifier or token, it stops loading, takes a credential from the query and fragment,
 * and calls loginThirdPlatform. A login that returns a session id completes at once; without one,
 * fetchAccountInfo runs first. Both paths save the login type, store the account info and resume
 * the frame.
 */
package com.nd.commplatform.thirdaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class ThirdPartyLoginContent extends NdFrameInnerContent {

    private NdThirdPartyPlatform platform;

    /**
     * Set only by the config callback, which also loads the first page, so handleRedirectUrl sees
     * it set for pages reached from that URL onward.
     */
    private NdThirdPlatformConfig platformConfig;

    /**
     * Created in initView rather than inflated, and added to the web_container layout.
     */
    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar progressBar;


    private class LoginWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Gives the WebView focus after every finished page.
            super.onPageFinished(view, url);
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, redirects included, is checked for the login callback.
            super.onPageStarted(view, url, favicon);
            handleRedirectUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) 
        {
            // Replaces all of this content's child views, the WebView included, with the error
            // layout and shows the error description.
            super.onReceivedError(view, errorCode, description, failingUrl);
            removeAllViews();
            addView(LayoutInflater.from(getContext()).inflate(AppResourceIds.Layout.web_error, null),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
            TextView txt = (TextView)findViewById(AppResourceIds.Id.error_text);
            txt.setText(description);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) 
        {
            // Any SSL error cancels the load; no prompt is shown.
            handler.cancel();
        }

        // Catches the authorization redirect and logs in with the returned verifier, token or code.
        private boolean handleRedirectUrl(WebView view, String url) {
            boolean handled;
            // For example, a URL whose query holds oauth_verifier matches even without the
            // redirect prefix.
            if (url.startsWith(platformConfig.getRedirectUrl())
                    || url.indexOf("oauth_verifier") >= 0 || url.indexOf("access_token") >= 0
            )
            {
                handled = true;

                webView.stopLoading();
                // A URL that contains both error= and denied is treated as a refusal: the page is
                // refreshed and no login is attempted.
                if (url.indexOf("error=") >= 0 && url.indexOf("denied") >=0) {
                    FrameManager.refreshPage(null);
                    return handled;
                }

                try {
                    // The fragment after '#' is parsed too, and a query value wins over a fragment one.
                    Bundle bundle = ThirdPartyLoginContent.parseUrlParams(new URL(url).getRef());
                    // For example, query code=abc with fragment state=x gives code abc and state
                    // x, and url ends up as the query string because putAll overwrites it.
                    bundle.putAll(ThirdPartyLoginContent.parseUrlParams(new URL(url).getQuery()));
                    // Credential priority is oauth_verifier, then access_token, then code; if none
                    // is present, an empty string is still sent to the login call.
                    String credential = bundle.getString("oauth_verifier");
                    if (credential == null) {
                        credential = bundle.getString("access_token");
                    }
                    if (credential == null) {
                        credential = bundle.getString("code");
                    }
                    if (credential == null) {
                        credential = "";
                    }

                    NdCallbackListener<NdThirdAccountTypeInfo> callback = new NdCallbackListener<NdThirdAccountTypeInfo>() 
                    {
						@Override
						public void callback(int status,NdThirdAccountTypeInfo param) 
						{
						    notifyLoadStatus(false);
							if (status == 0) 
							{
								//auto login
								String sessionId = PlatformFacade.getInstance().getSessionId();
								// A non-empty session id means the login is complete; otherwise
								// the account info is fetched before result 1 is reported.
								if(sessionId != null && sessionId.length() > 0)
								{
									ProcessStatus.notifyResult(1, status);
									//save login status;
									LoginPreferences accountHistory = new LoginPreferences(ThirdPartyLoginContent.this.getContext());
									accountHistory.saveLoginType(getContext(), String.valueOf(param.getAccountType()));
									NdAccountManager.getInstance().setThirdAccountInfo(param);
									FrameManager.resume();
								}
								else
								   fetchAccountInfo();
							} 
							else 
							{
								// On failure the frame page is refreshed and the error is shown.
								FrameManager.refreshPage(null);
								NdErrorHandler.showError(ThirdPartyLoginContent.this.getContext(),status);
							}
						}
					};
                    // The callback is registered with add() before the request, and the loading
                    // indicator is switched on after the request call returns.
                    add(callback);
                    notifyLoadStatus(false);
                    PlatformFacade.getInstance().loginThirdPlatform(getContext(), platform.getType(), 
                         credential, callback);
                    notifyLoadStatus(true);
                } catch (MalformedURLException e) {
                    // A malformed URL is only logged; loading has already stopped and no login is
                    // attempted.
                    e.printStackTrace();
                }
            } else {
                handled = false;
            }
            return handled;
        }
    }

    /**
     * Handles JavaScript dialogs, window closing and load progress for the login page.
     */
    private class LoginChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) 
        {
            // Closing the page's window refreshes the frame page.
            FrameManager.refreshPage(null);
        }

        @Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
		    // Returning true makes the WebView wait for result. The dialog cannot be dismissed
		    // without OK, so confirm() is always called.
		    new AlertDialog.Builder(getContext()).setMessage(message)
		            .setPositiveButton(android.R.string.ok,
		                    new AlertDialog.OnClickListener() {
		                        public void onClick(DialogInterface dialog,
		                                int which) {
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
            // OK confirms and the neutral button cancels. The dialog is not cancelable, so one of
            // the two always settles the result.
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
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
            // For example, progress 42 shows the bar and 100 hides it.
            if (newProgress >= 0 && newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public ThirdPartyLoginContent(Context clientContext) 
    {
        super(clientContext);
    }

    /**
     * Splits a query or fragment string on '&' and then '=' into a Bundle, and also stores the
     * whole input under the key url. A null input gives an empty Bundle. Values are URL-decoded
     * but keys are not. Pairs without a value are skipped, and for a=b=c only b is kept, because
     * the split yields three parts and only the second is read.
     */
    public static Bundle parseUrlParams(String url) {
        Bundle bundle = new Bundle();
        if (url != null) {
            bundle.putString("url", url);
            String[] params = url.split("&");
            for (String param : params)
            {
                String[] keyvalue = param.split("=");
                if (keyvalue.length > 1)
                    bundle.putString(keyvalue[0], URLDecoder.decode(keyvalue[1]));
            }
        }
        return bundle;
    }

    /**
     * Used when a login succeeds without a session id. On success it reports results 1 and 3,
     * saves the returned account type as the login type, stores the account info and resumes. On
     * failure it refreshes the page and shows the error.
     */
    private void fetchAccountInfo() 
    {
        NdCallbackListener<NdThirdAccountTypeInfo> callback = new NdCallbackListener<NdThirdAccountTypeInfo>()
        {
            @Override
            public void callback(int status, NdThirdAccountTypeInfo param) 
            {
                notifyLoadStatus(false);
                if (status == 0) 
                {
                    ProcessStatus.notifyResult(1, status);
                    ProcessStatus.notifyResult(3, status);
                    
                    LoginPreferences accountHistory = new LoginPreferences(getContext());
                    accountHistory.saveLoginType(getContext(), String.valueOf(param.getAccountType()));
                    
                    NdAccountManager.getInstance().setThirdAccountInfo(param);
                    FrameManager.resume();
				} 
				else 
				{
					FrameManager.refreshPage(null);
					NdErrorHandler.showError(getContext(),status);
				}
			}
        };
        add(callback);
        notifyLoadStatus(false);
        PlatformFacade.getInstance().getThirdAccountInfo(getContext(), callback);
        notifyLoadStatus(true);
    }

    @Override
    protected void _initContent(boolean onVisibleOrOnResume, int msgType) {
        // Runs on every call: clears saved form data and refocuses the WebView if it exists.
        if(webView != null) {
            webView.clearFormData();
            webView.requestFocus();
        }

        if (onVisibleOrOnResume) {
            // Clients, download handling and the config request are all set up again on each
            // visible/resume call.
            webViewClient = new LoginWebViewClient();
        	webView.setWebViewClient(webViewClient);
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String s1, String s2,
                        String s3, long l) {
                    // Downloads are not handled in the WebView; the URL is passed to whatever
                    // activity views it.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    webView.getContext().startActivity(intent);
                }
            });
            webView.setWebChromeClient(new LoginChromeClient());

            ViewParams params = FrameManager.getParams(4002);
            platform = (NdThirdPartyPlatform)params.getParam("platform");

            String platformType = platform.getType();
            // The platform name fills the title, which configureFrameView left null.
            mTitle = getContext().getString(AppResourceIds.StringIds.third_login_title, platform.getName());
            notifyTitleBarStatus();
            
            NdCallbackListener<NdThirdPlatformConfig> callback = new NdCallbackListener<NdThirdPlatformConfig>()
            {
				@Override
				public void callback(int status, NdThirdPlatformConfig param) 
				{
				    notifyLoadStatus(false);
					if (status == 0) 
					{
						platformConfig = param;
						// Loading the config URL starts the page flow that LoginWebViewClient
						// watches.
						webView.loadUrl(param.getUrl());
					}
					else 
					{
					    // On failure nothing is loaded and platformConfig keeps its earlier value.
					    NdErrorHandler.showError(getContext(), status);
					} 
				}
            };
            add(callback);
            notifyLoadStatus(false);
            PlatformFacade.getInstance().getThirdPlatformConfig(getContext(), platformType, callback);
            notifyLoadStatus(true);
        }

    }

    @Override
    protected void configureFrameView() 
    {
        // Title bar with only a back button; the frame does not scroll the content, and the
        // WebView has its own vertical scrollbar.
        mTitleBarEnable = true;
        mLeftBtnEnable = true;

        mTitle = null;
        mRightBtnEnable = false;
        mRightBtnTxt = null;
        mRightAction = null;

        mIsBottomBarEnable = false;
        mIsContentScroll = false;
    }

    @Override
    protected View inflate(LayoutInflater localInflater) {
        return localInflater.inflate(
                AppResourceIds.Layout.third_login_web, null);
    }

    @Override
    protected void initView(View view) {
        progressBar=(ProgressBar)view.findViewById(AppResourceIds.Id.progress_bar);
        // The container is found through this content's findViewById, while the progress bar comes
        // from the passed view.
        LinearLayout contentLayout = (LinearLayout) findViewById(AppResourceIds.Id.web_container);
        webView = new WebView(getContext());

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(0xFFFFFFFF);
        webView.setVerticalScrollBarEnabled(true);
        
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the login page, and its alerts and confirms go to
        // LoginChromeClient.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);

        contentLayout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // Whenever the content becomes invisible, the WebView cache is cleared, disk files
        // included.
        setOnInvisibleListener(new OnInvisibleListener() {
            @Override
            public void onInvisible(int type) {
                webView.clearCache(true);
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Passes every key to the base content unchanged; the WebView's back history is not used
        // here.
        return super.onKeyDown(keyCode, event);
    }


}
