/*
 * Routes page navigation through one static FrameHost and keeps a static map of ViewParams keyed
 * by type code, so params stored by one call can be read later with getParams. The host-forwarding
 * methods store the given params, hide the soft keyboard and call the host; they do nothing while
 * no host is set. openPage skips the keyboard step, and refreshPage ignores its params. When no
 * host is set, openControlCenterWith starts SNSControlCenterActivity instead. setHost(null) drops
 * the whole map, and the login checks report a change in login state to the host.
 */
package com.nd.commplatform.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.nd.commplatform.CommPlatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.common.PlatformConfig;
import com.nd.commplatform.web.page.WebPageContent;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.HashMap;

public class FrameManager {
	
	public static final String INTENT_VIEW_KEY = "intent_view";

	public static final String INTENT_CONTROL_CENTER_KEY = "intent_control_center";
	
	public static final String INTENT_CATEGORY_KEY = "intent_category";

	
	/**
	 * Created on the first putParams and set back to null by setHost(null). It holds one entry per
	 * type, so a second params of the same type replaces the first without release being called on
	 * it.
	 */
	protected static HashMap<Integer, ViewParams> views;
	
	protected static FrameHost host;

	
	public static ViewParams getParams(int type) {
		return null == views ? null : views.get(type);
	}
	
	public static ViewParams putParams(ViewParams params) {
		if (null != params) {
			if (null == views) {
				views = new HashMap<Integer, ViewParams>();
			}
			views.put(params.getType(), params);
		}
		return params;
	}

	public static void switchView(int type, int extra, ViewParams params) {
		if (null != host) {
			hideKeyboard();
			putParams(params);
			// The host receives both ints. openControlCenterWith calls this method with its
			// category as type and its view code as extra.
			host.showView(type, extra);
		}
	}
	
	public static void startControlCenter(int type, Context context, Intent intent) {
		openControlCenterWith(context, -1, type, null, intent);
	}

	public static void openView(int type, ViewParams params) {
		if (null != host) {
			hideKeyboard();
			putParams(params);
			host.pushView(type);
		}
	}

	public static void switchWithFlag(int type, boolean extra, ViewParams params) {
		if (null != host) {
			hideKeyboard();
			putParams(params);
			host.showViewWithFlag(type, extra);
		}
	}
	
	public static void openControlCenter(Context context, int category, int type,
			ViewParams params) {
		openControlCenterWith(context, category, type, params, null);
	}
	
	private static void openControlCenterWith(Context context, int category, int type,
	        ViewParams params, Intent oldIntent) {
		// With no host, the params go into the static map first and then the activity is launched.
		// With a host, no activity starts and the request goes to switchView.
		if (null == host) {
			putParams(params);
			Intent intent;
			if (null != oldIntent) {
				// Copying keeps the old intent's extras and action; the two putExtra calls below
				// then overwrite any category and view already in it.
				intent = new Intent(oldIntent);
			} else {
				intent = new Intent();
			}
			intent.setClass(context, SNSControlCenterActivity.class);
			intent.putExtra(INTENT_CATEGORY_KEY, category);
			intent.putExtra(INTENT_VIEW_KEY, type);
			// setFlags replaces any flags copied from oldIntent with NEW_TASK alone, which Android
			// requires when startActivity is called from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			switchView(category, type, params);
		}
	}
	
	public static void openControlCenterWithIntent(Context context, Intent intent, int category, int view) {
		openControlCenterWith(context, category, view, null, intent);
	}

	public static void startLogin(Context context, boolean isFromControlCenter) {
		Intent intent = new Intent();
		intent.setClass(context, SNSLoginActivity.class);
		intent.putExtra(INTENT_CATEGORY_KEY,-1);
		// Always opens on CODE_1004, which both ContentFactory tables map to PasswordLoginContent,
		// with category -1. This runs whether or not a host is set.
		intent.putExtra(INTENT_VIEW_KEY, ContentCodes.CODE_1004);
		intent.putExtra(INTENT_CONTROL_CENTER_KEY, isFromControlCenter);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void setHost(FrameHost host) {
		FrameManager.host = host;
		// Clearing happens only when the host is set to null, so params stored before any host
		// existed, such as those from openControlCenterWith, stay in the map for the next host.
		if (null == host && null != views) {
			views.clear();
			views = null;
		}
	}


	public static void checkLoginForContent(final WebPageContent content) {
		// The state before login is captured so the callback can tell whether it changed.
		final boolean isLogin = PlatformFacade.getInstance().isLoggedIn();
		final Context context = content.getContext();
		content.notifyLoadStatus(true);
		CommPlatform.getInstance().login(context, true, new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code) {
				content.notifyLoadStatus(false);
				// Result code 0 counts as logged in and any other code as not. For example,
				// starting logged out and getting 0 makes login true, unlike isLogin, so the host
				// is told onLoginChanged(true). A failure while already logged out changes
				// nothing.
				boolean login = code == 0;
				if (!login) {
					content.clearOverrideUrl();
				}
				if (isLogin != login) {
					setPortrait(login);
				}
			}
		});
	}

	public static void checkLogin(final NdFrameInnerContent content) {
		final boolean isLogin = PlatformFacade.getInstance().isLoggedIn();
		final Context context = content.getContext();
		content.notifyLoadStatus(true);
		CommPlatform.getInstance().login(context, true, new NdMiscCallbackListener.OnLoginProcessListener() {

            @Override
			public void finishLoginProcess(int code) {
				// Same as checkLoginForContent, except that nothing is cleared on failure.
				content.notifyLoadStatus(false);
				boolean login = code == 0;
				if (isLogin != login) {
					setPortrait(login);
				}
			}
		});
	}
	
	public static void setPortrait(boolean login) {
		if (null != host) {
			// Forwards the login flag to host.onLoginChanged and does nothing without a host.
			host.onLoginChanged(login);
		}
	}

	/**
	 * The orientation the game set (0 portrait, 1 landscape), as the platform activities request
	 * it; otherwise the display's, and true with no host. A square display counts as landscape
	 * because the comparison is strict.
	 */
	public static boolean isPortrait() {
		boolean portrait = PlatformConfig.screenOrientation != 1;
		if (PlatformConfig.screenOrientation > 1 && null != host) {
			Display display = host.getHostActivity()
					.getWindow().getWindowManager().getDefaultDisplay();
			// Example: a display 1080 wide and 1920 high gives true.
			portrait = display.getHeight() > display.getWidth();
		}
		return portrait;
	}
	
	public static int indexOfContent(NdFrameInnerContent content) {
		return null == host ? -1 : host.getContentIndex(content);
	}
	
	public static Intent getIntent2() {
		return null == host ? null : host.getHostActivity().getIntent();
	}

	public static ViewParams removeParams(int type) {
		// The stored params are released, which sets their map to null, before removal. The
		// returned object is that released instance, so calling its get or put afterwards throws
		// NullPointerException.
		ViewParams pages = null == views ? null : views.get(type);
		if (null != pages) {
			pages.release();
		}
		return null == views ? null : views.remove(type);
	}
	
	public static void showPageAt(int index, ViewParams params) {
		if (null != host) {
			hideKeyboard();
			putParams(params);
			host.showPage(index);
		}
	}

	public static void removeParamsFor(ViewParams params) {
		if (null != views) {
			// params must be non-null. Only its type is used, so a different instance with the
			// same type removes the stored one.
			ViewParams pages = views.get(params.getType());
			if (null != pages) {
				pages.release();
			}
			views.remove(params.getType());
		}
	}

	public static Activity getActivity() {
		return null == host ? null : host.getHostActivity();
	}

	public static void dismiss(int type) {
		if (null != host) {
			host.closeView(type);
		}
	}

	public static void switchPageWith(int type, ViewParams params) {
		if (null != host) {
			hideKeyboard();
			putParams(params);
			host.replaceView(type);
		}
	}

	public static void showDefault(ViewParams params) {
		if (null != host) {
			hideKeyboard();
			putParams(params);
			host.showDefaultView();
		}
	}

	public static void hideKeyboard() {
		if (null != host) {
			InputMethodManager imm = (InputMethodManager)
					host.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the content root's window token; with flags 0, hideSoftInputFromWindow hides
			// the keyboard however it was shown.
			imm.hideSoftInputFromWindow(
					host.getContentRoot().getWindow().getWindowToken(), 0);
		}	
	}

	public static void openPage(int type, ViewParams params) {
		if (null != host) {
			putParams(params);
			// Unlike the other host-forwarding calls, this one leaves the soft keyboard as it is.
			host.nextView(type);
		}
	}

	public static int getCurrentPage() {
		return null == host ? -1 : host.getCurrentIndex();
	}

	public static void resume() {
		if (null != host) {
			host.resumeFrame();
		}
	}

	public static void pause() {
		if (null != host) {
			host.pauseFrame();
		}
	}

	/**
	 * Callers' names for openView: the view opens above the current page.
	 */
	public static void showPage(int type, ViewParams params) {
		openView(type, params);
	}

	public static void show(int type, ViewParams params) {
		openView(type, params);
	}

	public static void showFrame(int type, ViewParams params) {
		openView(type, params);
	}

	public static void showInContext(Context context, int category, int type, ViewParams params) {
		openControlCenter(context, category, type, params);
	}

	public static void openFrame(Context context, int category, int type, ViewParams params) {
		openControlCenter(context, category, type, params);
	}

	public static void startFrame(Context context, Intent intent, int category, int view) {
		openControlCenterWithIntent(context, intent, category, view);
	}

	/**
	 * Goes back one page; at the first page the platform pages close. The params are not used.
	 */
	public static void refreshPage(ViewParams params) {
		if (null != host) {
			hideKeyboard();
			host.back();
		}
	}

	public static Intent getCurrentIntent() {
		return getIntent2();
	}

	public static ViewParams clearParams(int type) {
		return removeParams(type);
	}

}
