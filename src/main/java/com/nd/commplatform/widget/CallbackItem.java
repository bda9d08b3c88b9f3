package com.nd.commplatform.widget;

import com.nd.commplatform.NdCallbackListener;

/**
 * Pairs an integer id with a callback listener, both set by the constructor.
 */
class CallbackItem {

	public CallbackItem(int id, NdCallbackListener<?> lis) {
		mId = id;
		mListener = lis;
	}
	
	public int                     mId;
	public NdCallbackListener<?>   mListener;
}
