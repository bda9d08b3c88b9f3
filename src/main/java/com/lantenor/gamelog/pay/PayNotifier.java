/*
 * Callback contract for delivering a bought item or coin amount, each with a command line and pay
 * info, returning a boolean.
 */
package com.lantenor.gamelog.pay;

import android.content.Context;

public interface PayNotifier {
	public boolean itemNotfiy(Context context, String itemName, String cmdLine, String payInfo);
	public boolean coinNotfiy(Context context, int coin, String cmdLine, String payInfo);
}
