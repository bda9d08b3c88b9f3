package com.nd.commplatform.entry;

/**
 * A third-party platform the user can log in with: type (a number as text), name, icon checksum
 * and whether it logs in through the client (1) or a web page.
 */
public class NdThirdPartyPlatform {

	private String type;
	private String name;
	private String checkSum;
	private int clientLogin;

	public NdThirdPartyPlatform(String type, String name, String checkSum, int clientLogin) {
		this.type = type;
		this.name = name;
		this.checkSum = checkSum;
		this.clientLogin = clientLogin;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public int getClientLogin() {
		return clientLogin;
	}
}
