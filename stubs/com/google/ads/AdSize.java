package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad size (vendor jar, not on a registry).
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
