/*
 * Holds one view's pending touch input until MainController.updateFrame passes it to the stage and
 * then calls reset.
 */
package com.lantenor.ui2;

import java.util.Vector;

public class ActionState {
	public int startX;

	public int startY;

	public int pressTime;

	public ActionType action;

	public float scale;

	public String pendingTarget;

	public String pendingText;

	public Vector pendingEvents;

	public Object data;

	// 用于对象之间传递
	public Object extra;

	public ActionState() {
		reset();
	}

	/**
	 * Reuses the pendingEvents Vector, which is created only on the first call from the
	 * constructor, and clears every other field.
	 */
	public void reset() {
		action = ActionType.ACTION_NONE;
		pressTime = 0;
		startX = startY = 0;
		scale = 0;
		pendingText = pendingTarget = null;
		if (pendingEvents == null) {
			pendingEvents = new Vector();
		}
		pendingEvents.removeAllElements();
		data = extra = null;
	}
}
