package com.feelingk.iap.net;

/**
 * Stand-in for the Korean store's item licence record (not the vendor's code).
 */
public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
