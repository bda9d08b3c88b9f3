/*
 * Moves transfer events from worker threads to the main looper and hands each one to the listener
 * set for its kind. post packs the kind into what, the transfer id into arg1, the kind's value
 * into arg2 and any exception into obj; handleMessage unpacks them. Events whose transfer has been
 * cancelled by the time the message runs are dropped, so a cancel on the main thread also stops
 * events already queued. An event kind with no listener set is discarded.
 */
package com.nd.net.netengine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the events of a transfer on the main thread, after the call that started it returned.
 */
public class MessageHandler extends Handler {

	public interface OnProcessCompleteListener {
		void onProcessComplete(int id, int size);
	}

	public interface OnBuildConnectListener {
		void onBuildConnect(int id, int state);
	}

	public interface OnProcessErrorListener {
		void onProcessError(int id, int code, Exception e);
	}

	public interface OnProcessUpdateListener {
		void onProcessUpdate(int id, int percent);
	}

	/**
	 * The message kinds that CNetHttpTransfer passes to post; handleMessage switches on them.
	 */
	static final int MSG_COMPLETE = 1;
	static final int MSG_CONNECT = 2;
	static final int MSG_ERROR = 3;
	static final int MSG_UPDATE = 4;

	private OnProcessCompleteListener completeListener;
	private OnBuildConnectListener connectListener;
	private OnProcessErrorListener errorListener;
	private OnProcessUpdateListener updateListener;

	public MessageHandler() {
		// Bound to the main looper whichever thread builds it, so every listener runs on the main
		// thread.
		super(Looper.getMainLooper());
	}

	public void setOnProcessCompleteListener(OnProcessCompleteListener listener) {
		completeListener = listener;
	}

	public void setOnBuildConnectListener(OnBuildConnectListener listener) {
		connectListener = listener;
	}

	public void setOnProcessErrorListener(OnProcessErrorListener listener) {
		errorListener = listener;
	}

	public void setOnProcessUpdateListener(OnProcessUpdateListener listener) {
		updateListener = listener;
	}

	void post(int what, int id, int arg, Exception e) {
		sendMessage(obtainMessage(what, id, arg, e));
	}

	@Override
	public void handleMessage(Message msg) {
		int id = msg.arg1;
		// The sender checks for cancellation before posting. This second check catches a cancel
		// that lands after the message was queued but before it runs.
		if (CNetHttpTransfer.getInstance().isCancelled(id)) {
			return;
		}
		switch (msg.what) {
		case MSG_COMPLETE:
			if (completeListener != null) {
				completeListener.onProcessComplete(id, msg.arg2);
			}
			break;
		case MSG_CONNECT:
			if (connectListener != null) {
				connectListener.onBuildConnect(id, msg.arg2);
			}
			break;
		case MSG_ERROR:
			if (errorListener != null) {
				// obj holds the exception passed to post; for the other kinds it is null and is
				// not read.
				errorListener.onProcessError(id, msg.arg2, (Exception) msg.obj);
			}
			break;
		case MSG_UPDATE:
			if (updateListener != null) {
				updateListener.onProcessUpdate(id, msg.arg2);
			}
			break;
		default:
			break;
		}
	}
}
