/*
 * Drives a MessagingHandler whose UI handler is a main-looper Handler that copies each message
 * into a list, so a test step can idle the looper and read message codes and payloads in posting
 * order. The dialog flag is read through a lambda, so flipping the field changes what a later
 * update produces.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.boku.mobile.android.ui.ReplaceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.payment.Localization;
import model.UpdateItem;

/** The messaging handler's panel updates, and its signed URLs. */
@RunWith(RobolectricTestRunner.class)
public class MessagingHandlerTest {

	private final List<Message> panel = new ArrayList<Message>();
	private boolean showingDialog;
	private final MessagingHandler messaging = new MessagingHandler(() -> showingDialog,
			new Handler(Looper.getMainLooper(), msg -> {
				// Copied because the looper recycles a message once its callback returns;
				// returning true marks it handled.
				panel.add(Message.obtain(msg));
				return true;
			}), new UrlQuerySanitizer.IllegalCharacterValueSanitizer(
					UrlQuerySanitizer.IllegalCharacterValueSanitizer.ALL_BUT_NUL_LEGAL));

	private Message next() {
		// Runs what was posted; remove(0) throws and fails the test when nothing arrived.
		shadowOf(Looper.getMainLooper()).idle();
		return panel.remove(0);
	}

	@Test
	public void panelUpdatesReachTheUiHandler() throws Exception {
		Map<String, UpdateItem> prepare = new HashMap<String, UpdateItem>();
		prepare.put("SENDING_ORDER", new UpdateItem("SENDING_ORDER", "Sending your order"));
		messaging.handlePrepare(prepare);
		Message init = next();
		assertEquals(5, init.what);
		JSONObject json = new JSONObject((String) init.obj);
		assertEquals("PanelInitialization", json.getString("type"));
		assertEquals("Sending your order", json.getJSONObject("updates").getString("SENDING_ORDER"));
		// Here the prepare is followed by a second message, 42, carrying the SENDING_ORDER text
		// alone.
		Message order = next();
		assertEquals(42, order.what);
		assertEquals("Sending your order", order.obj);

		Localization english = new Localization(Locale.US);
		messaging.handleUpdate(english.getProgressDialogs());
		Message progress = next();
		assertEquals(42, progress.what);
		assertEquals("This is taking longer than usual. Please wait...", progress.obj);

		Map<String, UpdateItem> network = english.getNetworkDialogs();
		messaging.handleUpdate(network);
		Message overwrite = next();
		assertEquals(41, overwrite.what);
		json = new JSONObject((String) overwrite.obj);
		assertEquals("OneButtonDialog", json.getString("type"));
		assertEquals("Network error", json.getJSONObject("updates").getString("DIALOG_HEADER"));

		// The supplier reads this field at each call, so the same network update now gives 43 with
		// a ReplaceDialog instead of 41.
		showingDialog = true;
		messaging.handleUpdate(network);
		Message replace = next();
		assertEquals(43, replace.what);
		assertSame(network, ((ReplaceDialog) replace.obj).getUpdates());
	}

	@Test
	public void signedUrlCarriesTheSignatureOfItsSortedParameters() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("msisdn", "US00");
		// An empty value still appears in the URL but adds nothing to the signed string below.
		params.put("empty", "");
		Uri url = Uri.parse(MessagingHandler.signUrl("http://127.0.0.1/pay", params, "s3cret"));

		assertEquals("android", url.getQueryParameter("client-type"));
		assertEquals("1.0", url.getQueryParameter("client-version"));
		assertTrue(url.getQueryParameterNames().contains("empty"));
		// Keys and values joined with no separator, in key order (client-type, client-version,
		// msisdn, timestamp), then the secret appended; sig itself is left out.
		String data = "client-typeandroidclient-version1.0msisdnUS00timestamp"
				+ url.getQueryParameter("timestamp") + "s3cret";
		assertEquals(MessagingHandler.md5Hex(data.getBytes()), url.getQueryParameter("sig"));
	}
}
