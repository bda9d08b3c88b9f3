package com.nd.commplatform.entry;

/**
 * Sex of a user; NULL when not given.
 */
public enum NdSex {
	NULL, Male, Female
}
