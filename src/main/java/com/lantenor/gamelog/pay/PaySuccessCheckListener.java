/*
 * Listener passed to ndCheckPaySuccess by NdPayChannel.checkPaySuccess; callback casts the result
 * object to Boolean and passes it, together with the code, to handleCheckResult.
 */
package com.lantenor.gamelog.pay;

import com.nd.commplatform.NdCallbackListener;

class PaySuccessCheckListener extends NdCallbackListener {

	final NdPayChannel channel;

	PaySuccessCheckListener(NdPayChannel channel) {
		this.channel = channel;
	}

	public void handleCheckResult(int paramInt, Boolean paramBoolean) {
		switch (paramInt) {
		case 0:
			if (paramBoolean) {

			} else {

			}
			return;
		default:
			break;
		}

	}

	@Override
	public void callback(int paramInt, Object paramT) {
		handleCheckResult(paramInt, (Boolean) paramT);
	}
}
