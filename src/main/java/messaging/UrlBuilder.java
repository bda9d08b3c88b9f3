package messaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import logging.Logger;

/**
 * A builder/helper class for building messaging URLs.
 */
public final class UrlBuilder {

	private StringBuilder url;
	private boolean hasQuery;

	/**
	 * Constructs the UrlBuilder with the given address.
	 *
	 * @param address The base address
	 */
	public UrlBuilder(final String address) {
		this.url = new StringBuilder(address);
		hasQuery = address.contains("?");
	}

	/**
	 * Adds a new query parameter to the URL.
	 * <p/>
	 * This method safely encodes the incoming parameters.
	 *
	 * @param name  The name of the query parameter
	 * @param value The value of the query parameter
	 */
	public final void addParam(final String name, String value) {
		try {
			if (value != null) {
				url.append((hasQuery) ? "&" : "?");
				hasQuery = true;

				url.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException uee) {
			Logger.error("URL BUILDER", "unsupported encoding");
		}
	}

	/**
	 * Obtains the complete URL string.
	 *
	 * @return the URL
	 */
	@Override
	public final String toString() {
		return url.toString();
	}
}
