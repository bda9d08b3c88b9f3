/*
 * Holds one login listener and one pay listener in static fields and passes result codes on to
 * them. Login codes are first translated through ErrorCodeMapper, while pay codes pass through
 * unchanged. The pay listener is cleared after one call, so each payment needs a fresh
 * setOnPayProcessListener.
 */
package com.nd.commplatform;

import com.nd.commplatform.util.ErrorCodeMapper;

public class NdMiscCallbackListener {

	private static OnPayProcessListener mOnPayProcessListener;
	/**
	 * Public, so it can also be assigned directly; unlike the pay listener, it stays set after
	 * each call.
	 */
	public static OnLoginProcessListener mOnLoginProcessListener;
	
	public static void finishLoginProcess(int errorCode) {
		if(mOnLoginProcessListener != null ) {
			errorCode = ErrorCodeMapper.mapCode(errorCode);
			mOnLoginProcessListener.finishLoginProcess(errorCode);
		}
	}

	
	public static void finishPayProcess(int errorCode) {
		if(mOnPayProcessListener != null) {
			mOnPayProcessListener.finishPayProcess(errorCode);
			mOnPayProcessListener = null;
		}
	}
	
	public static void setOnLoginProcessListener(OnLoginProcessListener listener) {
		mOnLoginProcessListener = listener;
	}
	
	public static void setOnPayProcessListener(OnPayProcessListener listener) {
		mOnPayProcessListener = listener;
	}
	
	
	public interface OnLoginProcessListener {
		void finishLoginProcess(int resultCode);
	}
	
	public interface OnPayProcessListener {
		void finishPayProcess(int resultCode);
	}
	
	public interface OnPlatformBackground{
		void onPlatformBackground();
	}
	
}
