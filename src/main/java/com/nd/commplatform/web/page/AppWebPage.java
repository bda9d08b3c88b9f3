/*
 * A frame page that shows a web view for an app key. The static entry points open it either
 * through the control center (category 3, view 4) or as a page in the current frame, and pass the
 * app key in ViewParams 3010, which configureFrameView reads and removes. inflate has a
 * WebPageViewHelper build the layout, and initView adds a separately inflated WebView to it. In
 * the foreground, _initContent loads the helper-built URL at once when a token exists. Otherwise
 * it first requests a token and retries on failure until the error text is shown.
 */
package com.nd.commplatform.web.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;

public class AppWebPage extends NdFrameInnerContent
{
    /**
     * With 2, at most two token requests in a row are made; after the second failure the error
     * text is shown.
     */
    private final static int MAX_RETRY_COUNT = 2;
    private final static String APP_KEY_EXTRA = "APP_KEY";
    
    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private LayoutInflater layoutInflater;
    private WebPageViewHelper viewHelper;
    private int appKey;
    /**
     * Counts failed token requests in a row and is reset to 0 on success.
     */
    private int retryCount = 0;

    public AppWebPage(Context context)
    {
        super(context);
    }
    
    public static void startWithAppKey(Context context, int appKey)
    {
        // The same params id 3010 is read back and removed by readAppKey.
        ViewParams params = new ViewParams(3010);
        params.putParam(APP_KEY_EXTRA, appKey);
        FrameManager.openControlCenter(context, 3, 4, params);
    }
    
    /**
     * The floating entry of the platform opens the app page; the flag is not used.
     */
    public static void show(Context context, int flag)
    {
        start(context);
    }

    /**
     * Closes the app page when the platform shows it.
     */
    public static void close(Context context)
    {
        // Dismisses view 4, the view that start and startWithAppKey open.
        FrameManager.dismiss(4);
    }

    public static void start(Context context)
    {
        FrameManager.openControlCenter(context, 3, 4, null);
    }
    
    private void loadPage(int i)
    {
        // Shows the web view again after loadWithRetry hid it.
        webView.setVisibility(View.VISIBLE);
        // The URL is built by the helper from the app key and the frame state index passed in by
        // _initContent.
        webView.loadUrl(viewHelper.buildUrl(appKey, i));
    }
    
    public static void openFromPanel(int appKey)
    {
        ViewParams params = new ViewParams(3010);
        params.putParam(APP_KEY_EXTRA, appKey);
        FrameManager.showPage(4, params);
    }
    
    // 先获取令牌再加载页面，失败时重试，超过次数则显示错误提示
    private void loadWithRetry(final int index)
    {
        webView.setVisibility(View.INVISIBLE);
        // Worked example: the first failure makes the count 1 and retries, the second makes it 2,
        // and the next call shows LOAD_FAILED and makes no request.
        if (retryCount >= MAX_RETRY_COUNT) {
            TextView t = (TextView) rootView.findViewById(AppResourceIds.Id.ERROR_TEXT);
            t.setText(AppResourceIds.StringIds.LOAD_FAILED);
            rootView.setVisibility(View.VISIBLE);
            return;
        }
        
        NdCallbackListener<ArrayList<String>> listener = new NdCallbackListener<ArrayList<String>>() {
            @Override
            public void callback(int code, ArrayList<String> info) {
                // The loading state is turned off before checking the code, on success and failure
                // alike.
                notifyLoadStatus(false);
                if (code == 0) {
                    retryCount = 0;
                    loadPage(index);
                } else {
                    retryCount++;
                    loadWithRetry(index);
                }
            }
        };
        add(listener);
        notifyLoadStatus(true);
        PlatformFacade.getInstance().requestToken(getContext(), listener);
    }
    
    private boolean hasToken()
    {
        String token = PlatformFacade.getInstance().getToken();
        // A null or whitespace-only token counts as missing, and a request is made.
        return (token != null)  && (! token.trim().equals(""));
    }
    
    private void readAppKey()
    {
        ViewParams params = FrameManager.getParams(3010);
        if (params != null) {
            appKey = (Integer) params.getParam(APP_KEY_EXTRA);
        }
        // The params are removed even when absent; if none were passed, appKey keeps its earlier
        // value, 0 at first.
        FrameManager.removeParams(3010);
    }
    
    @Override
    protected void _initContent(boolean isForegroud, int currentState)
    {
        // Nothing loads while the page is in the background.
        if (! isForegroud)
            return;
        
        if (! hasToken()) {
            loadWithRetry(currentState);
        } else {
            loadPage(currentState);
        }
    }

    @Override
    protected void configureFrameView()
    {
        readAppKey();
        
        // After the app key is read, the title bar and content scrolling are turned off and the
        // bottom bar is turned on.
        mTitleBarEnable = false;
        mIsBottomBarEnable = true;
        mIsContentScroll = false;
    }

    @Override
    protected View inflate(LayoutInflater inflater)
    {
        // Kept because initView inflates the WebView on its own with this inflater.
        layoutInflater = inflater;
        
        viewHelper = new WebPageViewHelper(this);
        return viewHelper.createView(inflater);
    }

    @Override
    protected void initView(View view)
    {
        LinearLayout contentLayout = (LinearLayout) findViewById(AppResourceIds.Id.CONTENT_LAYOUT);
        
        // The WebView is not in the helper's layout; it is set up and bound, then added to the
        // content layout to fill it.
        webView = (WebView) layoutInflater.inflate(AppResourceIds.Layout.WEB_VIEW_LAYOUT, null);
        progressBar = (ProgressBar) findViewById(AppResourceIds.Id.PROGRESS_BAR);
        rootView = findViewById(AppResourceIds.Id.ROOT_VIEW);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0x00000000);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        
        // The last argument is false here and true in WebPageContent.
        viewHelper.bindViews(rootView, webView, progressBar, false);
        
        contentLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }
    
    @Override
    public NdFrameInnerContent onConfigurationChanged(int orientation)
    {
        // The helper adjusts first, then the base class handles the new orientation and gives the
        // content to return.
        viewHelper.onConfigurationChanged(orientation);
        
        return super.onConfigurationChanged(orientation);
    }
}
