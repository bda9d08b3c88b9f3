package com.nd.commplatform.account;

/**
 * An account that logged in on this device.
 */
public class Account {

	private final String name;
	private final String uin;

	public Account(String name, String uin) {
		this.name = name;
		this.uin = uin;
	}

	public String getName() {
		return name;
	}

	public String getUin() {
		return uin;
	}
}
