package com.nd.commplatform.entry;

/**
 * A short friend activity message (no member is read yet).
 */
public class NdTinyActivityMsgInfo {
}
