/*
 * Callback that returns an integer result together with the MessageDialog that produced it.
 */
package com.lantenor.callback;

import com.lantenor.ui.MessageDialog;

public interface ValueCallback {
	public void onResult(int result, MessageDialog dialog);
}
