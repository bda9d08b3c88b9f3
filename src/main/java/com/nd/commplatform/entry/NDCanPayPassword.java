package com.nd.commplatform.entry;

/**
 * Whether paying asks the pay password: 1 = yes, 0 = no.
 */
public class NDCanPayPassword {

	private int value;

	public NDCanPayPassword(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
