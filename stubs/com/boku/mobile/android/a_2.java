package com.boku.mobile.android;

/**
 * Stand-in for the carrier-billing vendor's payment callback type (not the vendor's code); the
 * payment arguments only hold it.
 */
public interface a_2 {
}
