package com.feelingk.iap.net;

/**
 * Stand-in for the Korean store's item use record (not the vendor's code).
 */
public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
