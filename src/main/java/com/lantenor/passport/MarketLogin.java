/*
 * Abstract hook for sending an account's name, id, integer token and source to a server from an
 * activity.
 */
package com.lantenor.passport;

import android.app.Activity;

public abstract class MarketLogin {

    /**
     * 向服务器发送id信息
     * @param context activity的实例对象
     */
    public abstract void sendToServer(final Activity context, final String accountName, final String accountId, final int token, final String source);

}
