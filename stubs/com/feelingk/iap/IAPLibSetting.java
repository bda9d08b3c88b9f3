package com.feelingk.iap;

/**
 * Stand-in for the Korean store's billing settings (not the vendor's code). The stand-in never
 * connects to BP_IP/BP_Port.
 */
public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
