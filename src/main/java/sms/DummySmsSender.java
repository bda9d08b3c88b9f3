/*
 * Stands in for real SMS sending by turning an outgoing message into an HTTP GET against the
 * configured server's /mo/test endpoint.
 */
package sms;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.payment.AppConfig;
import http.HttpRequester;

public final class DummySmsSender implements SmsSender {

	private String network;

	public DummySmsSender() {
	}

	public DummySmsSender(String network) {
		this.network = network;
	}

	@Override
	public final void send(Context context, OutgoingSms message) {
		// Text, origin and destination are URI-encoded, but network is appended as given. The
		// no-argument constructor leaves network null, so the URL then carries the literal text
		// null.
		String text = Uri.encode(message.getText());
		Log.i("Dummy", "Send Dummy MO: " + message);
		HttpRequester httpRequester = new HttpRequester();
		String urlString = AppConfig.getInstance().getServerUrl() + "/mo/test?";
		urlString += "submit=true";
		urlString += "&oa=" + Uri.encode(message.getOrigin());
		urlString += "&da=" + Uri.encode(message.getDestination());
		// sessionId, command and tariff are always sent with empty values.
		urlString += "&sessionId=";
		urlString += "&command=";
		urlString += "&tariff=";
		urlString += "&network=" + network;
		urlString += "&msg=" + text;
		httpRequester.request(urlString);
	}
}
