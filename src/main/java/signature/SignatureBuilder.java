package signature;

import messaging.MessagingHandler;

/**
 * Signs a payment request the way the messaging URLs are signed: the MD5 hex of the values in
 * order, the merchant's API key (the secret) last. A missing value counts as empty.
 */
public final class SignatureBuilder {

	private SignatureBuilder() {
	}

	public static String build(String requestId, String productName, String merchantId,
			String apiKey) {
		StringBuilder data = new StringBuilder();
		for (String value : new String[] { requestId, productName, merchantId, apiKey }) {
			if (value != null) {
				data.append(value);
			}
		}
		try {
			return MessagingHandler.md5Hex(data.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
