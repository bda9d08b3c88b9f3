package com.feelingk.iap.net;

/**
 * Stand-in for the Korean store's item record (not the vendor's code).
 */
public class ItemAuth {
	public String pId;
	public String pName;
}
