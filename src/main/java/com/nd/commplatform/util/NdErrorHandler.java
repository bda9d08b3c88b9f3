/*
 * Turns a request result code or a text into a short toast; each method does nothing for a null
 * context or empty text.
 */
package com.nd.commplatform.util;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.config.SessionState;

/**
 * Shows request errors and short messages to the user.
 */
public class NdErrorHandler {

	public static void showError(Context context, int errorCode) {
		// Code 0 is success and shows nothing.
		if (context == null || errorCode == 0) {
			return;
		}
		String name;
		switch (errorCode) {
		case -2:
			name = "nd_core_error_network";
			break;
		case -3:
			name = "nd_core_error_data";
			break;
		case 2:
		case -11:
			name = "nd_core_error_session";
			break;
		default:
			name = "nd_core_error_format";
			break;
		}
		// The message is looked up by name at run time. When the app lacks it, the bare code is
		// shown; otherwise the code fills the string's format argument, so -2 picks
		// nd_core_error_network.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		showText(context, id == 0 ? String.valueOf(errorCode) : context.getString(id, errorCode));
	}

	public static void showMessage(Context context, int stringResId) {
		if (context != null && stringResId != 0) {
			showText(context, context.getString(stringResId));
		}
	}

	public static void showMessage(Context context, String message) {
		showText(context, message);
	}

	public static void showText(Context context, String text) {
		if (context != null && text != null && text.length() > 0) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** Greets the user after an automatic login. */
	public static void onLoginSuccess(Context context) {
		if (context == null) {
			return;
		}
		int id = context.getResources().getIdentifier("nd_core_login_welcome", "string", context.getPackageName());
		// The nickname wins over the user name; with neither, or with no welcome string, nothing
		// is shown.
		String name = SessionState.nickName != null ? SessionState.nickName : SessionState.userName;
		if (id != 0 && name != null) {
			showText(context, context.getString(id, name));
		}
	}
}
