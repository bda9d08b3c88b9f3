package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad request (vendor jar, not on a registry).
 */
public class AdRequest {

	public AdRequest() {
	}
}
