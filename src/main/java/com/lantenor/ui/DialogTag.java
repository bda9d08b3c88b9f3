/*
 * Two dialog tags; copyValues returns a fresh clone of values(), so callers may change it freely.
 */
package com.lantenor.ui;

public enum DialogTag {
	TAG_BUT,
	TAG_CANCE;
	
	public static DialogTag[] copyValues() {
		return (DialogTag[]) values().clone();
	}
}
