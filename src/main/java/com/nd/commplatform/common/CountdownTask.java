/*
 * Schedules one message-count request on the main looper after a delay; the request is skipped if
 * the listener is already destroyed by then, and cancel drops it before it fires.
 */
package com.nd.commplatform.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;

/**
 * Fetches the new-message counts {user messages, system messages} once the time is up, unless
 * cancelled before.
 */
public class CountdownTask {

	private final Context context;
	private final NdCallbackListener<int[]> listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable fire = new Runnable() {
		@Override
		public void run() {
			if (!listener.isDestroy()) {
				PlatformFacade.getInstance().getMessageCounts(context, listener);
			}
		}
	};

	public CountdownTask(Context context, NdCallbackListener<int[]> listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start(int ms) {
		// Drops any run still queued so that a repeated start restarts the delay instead of
		// queuing a second fetch.
		handler.removeCallbacks(fire);
		handler.postDelayed(fire, ms);
	}

	public void cancel() {
		handler.removeCallbacks(fire);
	}
}
