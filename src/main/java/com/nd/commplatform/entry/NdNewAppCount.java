package com.nd.commplatform.entry;

/**
 * Count of new apps (no member is read yet).
 */
public class NdNewAppCount {
}
