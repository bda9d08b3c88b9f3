package com.boku.mobile.api;

/**
 * Stand-in for the carrier-billing vendor's type (not the vendor's code): the availability named
 * in an availability answer's status element.
 */
public enum BokuAvailability {
	AVAILABLE,
	ERROR
}
