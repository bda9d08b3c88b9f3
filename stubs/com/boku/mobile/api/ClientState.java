package com.boku.mobile.api;

/**
 * Stand-in for the carrier-billing vendor's type (not the vendor's code): the client state named
 * in a client-config answer.
 */
public enum ClientState {
	ACTIVE,
	INACTIVE
}
