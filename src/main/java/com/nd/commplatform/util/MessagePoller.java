package com.nd.commplatform.util;

import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;

/**
 * Asks the server for the new-message counts {user messages, system messages} at a fixed period,
 * skipping a round while the pause condition holds. Results reach the listener on the main thread.
 */
public class MessagePoller {

	public interface PauseCondition {
		boolean isPause();
	}

	private final Context context;
	private final NdCallbackListener<int[]> listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PauseCondition pauseCondition;
	private Timer timer;

	public MessagePoller(Context context, NdCallbackListener<int[]> listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setPauseCondition(PauseCondition condition) {
		pauseCondition = condition;
	}

	public synchronized void start(int periodMs, int delayMs) {
		stop();
		timer = new Timer("nd-message-poller", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						poll();
					}
				});
			}
		}, Math.max(0, delayMs), Math.max(1, periodMs));
	}

	private void poll() {
		if (pauseCondition != null && pauseCondition.isPause()) {
			return;
		}
		if (!PlatformFacade.getInstance().isLoggedIn()) {
			return;
		}
		PlatformFacade.getInstance().getMessageCounts(context, listener);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
