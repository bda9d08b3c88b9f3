package com.boku.mobile.android;

/**
 * Stand-in for the carrier-billing vendor's sender plug-in type (not the vendor's code), made by
 * name through sms.ReceiverFactory.loadSender.
 */
public class SenderPlugin {
}
