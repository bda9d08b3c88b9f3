/*
 * Axis-aligned rectangle kept as four edges, with bottom larger than top because
 * setPositionAndSize adds the height to top. Both intersects methods count touching edges as
 * contact and return false for null.
 */
package com.lantenor.game;

import com.lantenor.b.actor.Vector2;

public class Rect {
	public float left;

	public float right;

	public float top;

	public float bottom;

	public Rect() {
		left = 0.0f;
		right = 0.0f;
		top = 0.0f;
		bottom = 0.0f;
	}

	/**
	 * Arguments come in left, top, right, bottom order.
	 */
	public Rect(float left1, float top1, float right1, float bottom1) {
		left = left1;
		right = right1;
		top = top1;
		bottom = bottom1;
	}

	public void set(float left1, float top1, float right1, float bottom1) {
		left = left1;
		right = right1;
		top = top1;
		bottom = bottom1;
	}

	public boolean intersects(Vector2 p) {
		if (p == null) {
			return false;
		}
		return !(left > p.x || right < p.x || top > p.y || bottom < p.y);
	}

	public boolean intersects(Rect r) {
		if (r == null) {
			return false;
		}
		return !(left > r.right || right < r.left || top > r.bottom || bottom < r.top);
	}

	public void setPositionAndSize(float x, float y, float w, float h) {
		left = x;
		top = y;
		right = x + w;
		bottom = y + h;
	}
}
