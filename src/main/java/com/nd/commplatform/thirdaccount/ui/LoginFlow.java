package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;

/**
 * The login of the login pages: a session from the server first, then the page's login request.
 * A login that succeeds stores result 0 for the game's listener and closes the platform pages.
 */
abstract class LoginFlow {

	/**
	 * Sends the login request with this callback; false when there is nothing to log in with.
	 */
	protected abstract boolean login(Context context, NdCallbackListener<Object> callback);

	/**
	 * What to tell when login() had nothing to log in with.
	 */
	protected abstract int getNothingToLoginMessage();

	/** The login with the name and password that a page holds. */
	static LoginFlow of(final NdLoginConfig config) {
		return new LoginFlow() {
			@Override
			protected boolean login(Context context, NdCallbackListener<Object> callback) {
				return PlatformFacade.getInstance().login(config, context, callback, null);
			}

			@Override
			protected int getNothingToLoginMessage() {
				return AppResourceIds.StringIds.login_account_empty;
			}
		};
	}

	void start(final NdFrameInnerContent page) {
		final Context context = page.getContext();
		final NdCallbackListener<Object> loginCallback = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object data) {
				page.notifyLoadStatus(false);
				if (status == 0) {
					ProcessStatus.notifyResult(1, 0);
					ProcessStatus.notifyResult(3, 0);
					FrameManager.resume();
				} else {
					NdErrorHandler.showError(context, status);
				}
			}
		};
		NdCallbackListener<ArrayList<String>> sessionCallback = new NdCallbackListener<ArrayList<String>>() {
			@Override
			public void callback(int status, ArrayList<String> accounts) {
				if (status != 0) {
					page.notifyLoadStatus(false);
					NdErrorHandler.showError(context, status);
				} else if (!login(context, loginCallback)) {
					page.notifyLoadStatus(false);
					NdErrorHandler.showMessage(context, getNothingToLoginMessage());
				}
			}
		};
		page.add(loginCallback);
		page.add(sessionCallback);
		page.notifyLoadStatus(true);
		PlatformFacade.getInstance().startLogin(context, sessionCallback);
	}
}
