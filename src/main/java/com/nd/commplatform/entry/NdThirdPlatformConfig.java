package com.nd.commplatform.entry;

/**
 * Where a third-party login starts (the login page) and the callback URL it ends on.
 */
public class NdThirdPlatformConfig {

	private String url;
	private String redirectUrl;

	public NdThirdPlatformConfig(String url, String redirectUrl) {
		this.url = url;
		this.redirectUrl = redirectUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
