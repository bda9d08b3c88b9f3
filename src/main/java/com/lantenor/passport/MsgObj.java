package com.lantenor.passport;

import android.content.Context;

/**
 * A push message handed to the class named by the LANTENOR_MSG_REV meta-data.
 */
public class MsgObj {
	public final String title;
	public final String msg;
	public final Context context;

	public MsgObj(String title, String msg, Context context) {
		this.title = title;
		this.msg = msg;
		this.context = context;
	}
}
