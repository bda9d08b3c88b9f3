package com.nd.commplatform.util;

/**
 * Events of an upload or download shown by a progress dialog.
 */
public class Transfer {

	public interface Listener {
		/** a platform message code the server sent with the transfer (-1 none) */
		void onMessage(int http, int msg);

		void onProgress(int sent, long current, long total);

		void onResponseCode(int id, int code);
	}
}
