package messaging;

import android.net.UrlQuerySanitizer;
import android.os.Handler;

import com.boku.mobile.android.ui.PanelState;
import com.boku.mobile.android.ui.PanelType;
import com.boku.mobile.android.ui.ReplaceDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.payment.AppConfig;
import logging.Logger;
import model.UpdateItem;

public final class MessagingHandler {

	private PanelState state;
	private Handler handler;
	private UrlQuerySanitizer.IllegalCharacterValueSanitizer sanitizer;

	public MessagingHandler() {
	}

	public MessagingHandler(PanelState state, Handler handler, UrlQuerySanitizer.IllegalCharacterValueSanitizer sanitizer) {
		this.state = state;
		this.handler = handler;
		this.sanitizer = sanitizer;
	}

	public static String signUrl(final String address, final Map<String, String> params, final String secret) {
		UrlBuilder url = new UrlBuilder(address);
		Map<String, String> updatedParams = params;
		if (params == null) {
			updatedParams = new HashMap<String, String>();
		}
		updatedParams.put("client-type", "android");
		updatedParams.put("client-version", AppConfig.getInstance().getClientVersion());
		updatedParams.put("timestamp", "" + System.currentTimeMillis() / 1000L);

		Map<String, String> treeMap = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : updatedParams.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();

			// leave off the signature from the sorted parameter set
			if (!name.equals("sig")) {
				if (value == null) {
					value = "";
				}

				if (!value.trim().equals("")) {
					treeMap.put(name, value);
				}

				url.addParam(name, value);
			}
		}

		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : treeMap.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();

			data.append(name)
					.append(value);
		}

		data.append(secret);

		url.addParam("sig", md5Hex(data.toString().getBytes()));

		return url.toString();
	}

	private String toJson(final Collection<UpdateItem> items, final PanelType type) {
		String message;
		try {
			JSONObject json = new JSONObject();
			json.put("type", type.toString());

			JSONObject updates = new JSONObject();
			for (UpdateItem item : items) {
				updates.put(item.getKey(), sanitizer.sanitize(item.getValue()));
			}
			json.put("updates", updates);

			message = json.toString();
		} catch (Exception exp) {
			Logger.debug("Acmepay Client Messaging",
					"Exception converting client messaging to JSON: "
							+ exp);

			message = "{}";
		}
		return message;
	}

	/**
	 * Obtains the MD5 hash of the given byte array as lowercase hex.
	 *
	 * @param data the bytes to hash
	 * @return The MD5 hash, or null if data is null
	 */
	public static String md5Hex(final byte[] data) {
		if (data == null) {
			return null;
		}

		StringBuffer buff = new StringBuffer();

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			byte[] messageDigest = digest.digest();

			for (int i = 0; i < messageDigest.length; ++i) {
				String f = Integer.toHexString(messageDigest[i] & 0xFF);

				while (f.length() < 2) {
					f = "0" + f;
				}

				buff.append(f);
			}

		} catch (NoSuchAlgorithmException exp) {
			exp.printStackTrace();
		}

		return buff.toString();
	}


	/**
	 * Handles a messaging prepare.
	 * <p/>
	 * Publishes the items as a panel initialization update, followed by the
	 * sending order progress step.
	 *
	 * @param messages The response message.
	 */
	public final void handlePrepare(final Map<String, UpdateItem> messages) {
		Collection<UpdateItem> items = messages.values();

		String message = toJson(items,
				PanelType.PanelInitialization);

		Logger.debug("Acmepay Client Messaging", "Handling prepare messaging: "
				+ message);
		handler
				.obtainMessage(5,
						message).sendToTarget();

		UpdateItem updateItem = messages.get("SENDING_ORDER");

		String orderStr = "";
		if (updateItem != null) {
			orderStr = updateItem.getValue();
		}
		handler.obtainMessage(42, orderStr)
				.sendToTarget();
	}

	/**
	 * Handles an in-progress messaging update.
	 * <p/>
	 * Publishes either a progress step, a dialog replacement or a panel
	 * overwrite, depending on the items and the current panel state.
	 *
	 * @param messages The response message.
	 */
	public final void handleUpdate(final Map<String, UpdateItem> messages) {

		PanelType panelType = PanelType.OneButtonDialog;
		if (messages.containsKey("INPROGRESS")) {
			panelType = PanelType.Progress;
		} else if (messages.containsKey("DIALOG_BUTTON2")) {
			panelType = PanelType.TwoButtonDialog;
		}

		Logger.debug("Acmepay Client Messaging",
				"Handling messaging update of type: " + panelType);

		if (panelType == PanelType.Progress) {
			// If it just progress, the processing is easy
			String progress = messages.get("INPROGRESS").getValue();
			handler
					.obtainMessage(42,
							progress).sendToTarget();

		} else {

			// A shown dialog is replaced; otherwise the panel is overwritten from JSON.
			if (state.isShowingDialog()) {
				ReplaceDialog replaceDialog = new ReplaceDialog(messages);
				handler.obtainMessage(43, replaceDialog).sendToTarget();

			} else {
				String message = toJson(messages.values(), panelType);

				handler.obtainMessage(41,
						message).sendToTarget();
			}
		}
	}
}
