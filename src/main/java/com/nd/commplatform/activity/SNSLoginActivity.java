/*
 * Hosts the platform's panel frame much as SNSControlCenterActivity does. It builds a helper
 * window and a ControlCenter, makes that ControlCenter the FrameManager host, switches to the
 * intent's category and view, and forwards result, key and configuration events. It differs in
 * three ways. It records the intent_control_center extra and keeps the FrameManager host on
 * destroy when that extra was true. It starts the notification service when the pending slot 1
 * code is 0. It has no onResume, so it sets the host only in onCreate.
 */
package com.nd.commplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.common.PlatformConfig;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.CommPlatform;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ControlCenter;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

public class SNSLoginActivity extends Activity
{
	protected NdPlatformPanelHelper mHelper;
	protected ControlCenter mControlCenter;
	
	/**
	 * Read from the intent in onCreate and false if the extra is absent or creation was skipped;
	 * onDestroy uses it to decide whether to clear the host.
	 */
	private boolean mFromControlCenter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (mControlCenter != null) {
			NdFrameInnerContent view = mControlCenter.getCurrentContent();
			if (view != null)
				view.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mControlCenter != null) {
			mControlCenter.onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		requestOrientation();
		
		super.onCreate(savedInstanceState);
		
		// 初始化检查
		if (NdCommplatform.getInstance().getAppId() <= 0) {
			// Without a positive app id the platform is initialised with id 0 and only a toast is
			// shown, so mControlCenter stays null for every later callback.
			NdAppInfo appInfo = new NdAppInfo();
			appInfo.setCtx(this);
			NdCommplatform.getInstance().initial(0, appInfo);
			Toast.makeText(this,
					AppResourceIds.StringIds.APP_ID_MISSING,
					Toast.LENGTH_LONG).show();
		} else {
			mHelper = new NdPlatformPanelHelper();
			mHelper.init(this);
			setContentView(mHelper.getWindow());
			
			mControlCenter = new ControlCenter(this, mHelper);
			// The host must be set before the category mapping and the first switchView.
			FrameManager.setHost(mControlCenter);
			
			// Categories 0 to 4 map to views 1 to 5.
			mControlCenter.setCategoryView(0, 1);
			mControlCenter.setCategoryView(1, 2);
			mControlCenter.setCategoryView(2, 3);
			mControlCenter.setCategoryView(3, 4);
			mControlCenter.setCategoryView(4, 5);
			
			mFromControlCenter = getIntent().getBooleanExtra("intent_control_center", false);
			
			// A missing extra gives -1 for both the category and the view.
			int category = getIntent().getIntExtra("intent_category", -1);
			int viewId = getIntent().getIntExtra("intent_view", -1);
			mHelper.setCategory(category);
			FrameManager.switchView(category, viewId, null);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (mHelper != null) {
			mHelper.destory();
			mHelper = null;
		}
		
		mControlCenter = null;
		// Opened with intent_control_center true, this activity leaves the FrameManager host as it
		// is; otherwise the host is set to null.
		if (mFromControlCenter == false) {
			FrameManager.setHost((ControlCenter) null);
		}
		
		// Runs after the host is handled, so the pending callbacks run whether or not the host was
		// kept.
		notifyProcess();
		
		if (PlatformConfig.platformListener != null) {
            PlatformConfig.platformListener.onPlatformBackground();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 如果keyDown事件没有被ControlCenter处理，则执行
		if (mControlCenter != null) {
			NdFrameInnerContent view = mControlCenter.getCurrentContent();
			// A key the current page consumes stops here.
			if (view != null && view.onKeyDown(keyCode, event)) {
				return true;
			}
			switch (keyCode) {
			// 处理源于物理按键
			case KeyEvent.KEYCODE_BACK:
				// An unconsumed back key refreshes the frame and is consumed rather than passed to
				// the superclass.
				FrameManager.refreshPage(null);
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// If no session id is left after restoring, the activity finishes.
		PlatformFacade.getInstance().restoreState(savedInstanceState);
		reInitSys(savedInstanceState);
		
		super.onRestoreInstanceState(savedInstanceState);
		
		if (PlatformFacade.getInstance().getSessionId() == null) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		PlatformFacade.getInstance().saveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	private void notifyProcess()
	{
		// Slot 1 clears slots 1 and 3 before its callback; slot 2 clears only itself.
		ProcessStatus.refresh();
		if (ProcessStatus.isPending(1)) {
			int code = ProcessStatus.getResultCode(1);
			ProcessStatus.clear(1);
			ProcessStatus.clear(3);
			if (code == 0) {
				// as after an automatic login: a login made on the pages starts the message service too
				CommPlatform.getInstance().startNotificationService();
			}
			// The login callback gets the code whether or not the service was started.
			NdMiscCallbackListener.finishLoginProcess(code);
		}
		if (ProcessStatus.isPending(2)) {
			int code = ProcessStatus.getResultCode(2);
			ProcessStatus.clear(2);
			NdMiscCallbackListener.finishPayProcess(code);
		}
	}

	private void reInitSys(Bundle savedInstanceState) {
		// The saved bundle is ignored; this only re-initialises the platform with id 0.
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(this);
		NdCommplatform.getInstance().initial(0, appInfo);
	}
	
	private void requestOrientation() {
		// 0 requests portrait, 1 landscape, anything else the sensor.
		switch (PlatformConfig.screenOrientation) {
		case 0: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
		case 1: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		default: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
		}
	}
}
