package com.nd.commplatform.common;

import java.util.List;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

/**
 * Result store of the platform processes: kind 1 login, 2 pay, 3 third-party login.
 * CommPlatform marks a process pending with its "cancelled" code, the pages set the real code,
 * and the platform activities deliver it when they close.
 */
public class ProcessStatus {

	private static final int KINDS = 4;
	private static final boolean[] pending = new boolean[KINDS];
	private static final int[] codes = new int[KINDS];
	private static NdCallbackListener<NdVirtualPayResult> payListener;

	/** accounts the third-party bind page offers */
	public static List<String> accountList;

	public static synchronized void setStatus(int kind, int code) {
		if (kind <= 0 || kind >= KINDS) {
			return;
		}
		pending[kind] = true;
		codes[kind] = code;
	}

	public static synchronized void notifyResult(int kind, int code) {
		if (kind <= 0 || kind >= KINDS) {
			return;
		}
		codes[kind] = code;
	}

	public static synchronized void setPayListener(NdCallbackListener<NdVirtualPayResult> listener) {
		payListener = listener;
	}

	public static synchronized void reset() {
		for (int i = 0; i < KINDS; i++) {
			pending[i] = false;
			codes[i] = 0;
		}
		payListener = null;
	}

	/** Hands a finished pay result to the listener that the virtual pay left here. */
	public static void refresh() {
		NdCallbackListener<NdVirtualPayResult> listener;
		int code;
		synchronized (ProcessStatus.class) {
			if (!pending[2] || payListener == null) {
				return;
			}
			listener = payListener;
			payListener = null;
			code = codes[2];
		}
		if (!listener.isDestroy()) {
			listener.callback(code, null);
		}
	}

	public static synchronized boolean isPending(int kind) {
		return kind > 0 && kind < KINDS && pending[kind];
	}

	public static synchronized int getResultCode(int kind) {
		return kind > 0 && kind < KINDS ? codes[kind] : 0;
	}

	public static synchronized void clear(int kind) {
		if (kind > 0 && kind < KINDS) {
			pending[kind] = false;
			codes[kind] = 0;
		}
	}
}
