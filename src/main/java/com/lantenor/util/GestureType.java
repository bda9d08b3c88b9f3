/*
 * Lists the gesture kinds: none, pan and pinch.
 */
package com.lantenor.util;

public enum GestureType {
	GESTURE_TYPE_NONE,
	GESTURE_TYPE_PAN,
	GESTURE_TYPE_PINCH
}
