/*
 * Opens AppWebPage in the current frame for an app key given as an int or as decimal text; any
 * exception while parsing or opening is ignored.
 */
package com.nd.commplatform.web.page;

/**
 * 打开应用内WEB页面的静态入口。
 */
public class AppWebPageLauncher
{
    public static void openWithAppKey(int appKey)
    {
        AppWebPage.openFromPanel(appKey);
    }
    
    public static void openWithAppKeyText(String key)
    {
        try {
            int appKey = Integer.parseInt(key);
            openWithAppKey(appKey);
        } catch (Exception e) {}
    }
}
