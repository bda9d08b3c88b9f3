package com.nd.commplatform.entry;

/**
 * An app a friend uses (no member is read yet).
 */
public class NdFriendAppInfo {
}
