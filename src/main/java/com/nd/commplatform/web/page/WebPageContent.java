/*
 * A frame page, view 601, that loads a URL built from PlatformConfig.webPageUrl. An optional app
 * id comes in ViewParams 119 from startWithAppId or openWithAppId and is read and removed in
 * _initContent. openUrl instead stores a URL in the static overrideUrl and asks FrameManager to
 * check login for this content. When logged in, the session id is appended to the base URL, then
 * either the override URL or the app id. When logged out, a token takes the session id's place,
 * and with no token the query part of the base URL is dropped.
 */
package com.nd.commplatform.web.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.commplatform.common.PlatformConfig;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class WebPageContent extends NdFrameInnerContent
{
	private final static String APP_ID_EXTRA = "appId";
	/**
	 * Static, so it is shared by all instances; it is read and cleared only in the logged-in
	 * branch, so it stays set after a logged-out load.
	 */
	private static String overrideUrl = null;
    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private LayoutInflater layoutInflater;
    private WebPageViewHelper viewHelper;
    
    public WebPageContent(Context context) {
        super(context);
    }
    
    public static void startWithAppId(Context context, String appId)
    {
    	// A null or empty id opens category 3 with no params; any other id opens category -1 with
    	// the id in params 119.
    	if (appId == null || appId.length() == 0) {
    		FrameManager.openControlCenter(context, 3, 601, null);
    	} else {
    		ViewParams params = new ViewParams(119);
        	params.putParam(APP_ID_EXTRA, appId);
        	FrameManager.openControlCenter(context, -1, 601, params);
    	}
    }
    
    public static void openWithAppId(String appId)
    {
    	// Same rule, but the page opens in the current frame.
    	if (appId == null || appId.length() == 0) {
    		FrameManager.showPage(601, null);
    	} else {
    		ViewParams params = new ViewParams(119);
        	params.putParam(APP_ID_EXTRA, appId);
        	FrameManager.showPage(601, params);
    	}
    }
    
    private void setOverrideUrl(String url)
    {
    	WebPageContent.overrideUrl = url;
    }
    
    @Override
    protected void _initContent(boolean isForegroud, int currentState)
    {
        // Only a foreground page builds and loads a URL.
        if (! isForegroud)
            return;
        
        String appId = null;
        ViewParams params = FrameManager.getParams(119);
        if (params != null) {
        	appId = (String) params.getParam(APP_ID_EXTRA);
        	// The params are removed only when present, and so are read once per opening.
        	FrameManager.removeParams(119);
        }
        
        StringBuilder sb;
        if (PlatformFacade.getInstance().isLoggedIn()) {
            sb = new StringBuilder(PlatformConfig.webPageUrl);
            // The session id is appended straight to webPageUrl with no separator, and each later
            // value is joined with &.
            sb.append(PlatformFacade.getInstance().getSessionId());
            // The override URL wins over the app id: with override x and app id 7 the result is
            // base, session id, then &Url=x, and the id is left out; the value is appended as
            // given.
            if (overrideUrl != null) {
            	sb.append("&Url=");
            	sb.append(overrideUrl);
            	clearOverrideUrl();
            } else {
            	if (appId != null) {
            		sb.append("&appID=");
            		sb.append(appId);
            	}
            }
        } else {
            String token = PlatformFacade.getInstance().getToken();
            if (token == null || token.trim().equals("")) {
                // 无令牌时去掉查询参数部分
                String tmp[] = PlatformConfig.webPageUrl.split("\\?");
                sb = new StringBuilder(tmp[0]);
                if (appId != null) {
                	sb.append("?appID=");
            		sb.append(appId);
                }
            } else {
                sb = new StringBuilder(PlatformConfig.webPageUrl);
                // With a token, the token fills the place of the session id and the app id follows
                // as &appID.
                sb.append(token);
                if (appId != null) {
                	sb.append("&appID=");
            		sb.append(appId);
                }
            }
        }
        String url = sb.toString();
        webView.loadUrl(url);
    }

    @Override
    protected void configureFrameView()
    {
        mTitleBarEnable = false;
        mIsBottomBarEnable = true;
        mIsContentScroll = false;
    }
    
    public void openUrl(String url)
    {
    	// The URL is stored before the login check, so the next logged-in _initContent uses it.
    	setOverrideUrl(url);
    	FrameManager.checkLoginForContent(this);
    }

    @Override
    protected View inflate(LayoutInflater inflater)
    {
        layoutInflater = inflater;
        
        viewHelper = new WebPageViewHelper(this);
        return viewHelper.createView(inflater);
    }

    @Override
    protected void initView(View view)
    {
        LinearLayout contentLayout = (LinearLayout) findViewById(AppResourceIds.Id.CONTENT_LAYOUT);
        
        webView = (WebView) layoutInflater.inflate(AppResourceIds.Layout.WEB_VIEW_LAYOUT, null);
        progressBar = (ProgressBar) findViewById(AppResourceIds.Id.PROGRESS_BAR);
        rootView = findViewById(AppResourceIds.Id.ROOT_VIEW);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0x00000000);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        
        // Passes true, where AppWebPage passes false.
        viewHelper.bindViews(rootView, webView, progressBar, true);
        
        contentLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }
    
    @Override
    public NdFrameInnerContent onConfigurationChanged(int orientation)
    {
        viewHelper.onConfigurationChanged(orientation);
        
        return super.onConfigurationChanged(orientation);
    }
    
    public void clearOverrideUrl()
    {
    	// Called after an override URL has been used, so the next load falls back to the app id.
    	WebPageContent.overrideUrl = null;
    }
}
