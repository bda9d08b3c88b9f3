package com.lantenor.pay;

/**
 * Pay form settings read by the HTTP helpers in LantenorToolsUtils.
 */
public class PayForm {

	/**
	 * True when requests go through the carrier's WAP proxy, which then needs the X-Online-Host
	 * header. Off unless a caller sets it.
	 */
	public static boolean isProxy = false;
}
