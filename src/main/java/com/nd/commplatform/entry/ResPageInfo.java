package com.nd.commplatform.entry;

/**
 * A resource page of the platform (no member is read yet).
 */
public class ResPageInfo {
}
