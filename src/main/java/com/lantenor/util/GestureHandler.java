/*
 * Turns touch events into pan and pinch gestures. updateTouch records the starting point or
 * starting finger distance and restarts the timer when a touch begins; detectGesture compares
 * later events against that start while the pointer count stays the same; the getters return the
 * pan offset, pan speed and pinch scale.
 */
package com.lantenor.util;

import android.view.MotionEvent;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.UIView;

public class GestureHandler {
	/**
	 * Fixed at each updateTouch call; pan offsets are measured from here, so panDelta is the total
	 * offset, not the movement per event.
	 */
	Vector2 startPoint = new Vector2();

	public GestureType gestureType;

	Vector2 panDelta = new Vector2();
	int pointerCount;
	float startPinchDistance;
	float pinchDistance;

	FrameTimer frameTimer = new FrameTimer();

	/**
	 * Returns -1 unless exactly two pointers are down; otherwise returns the straight-line
	 * distance between pointers 0 and 1.
	 */
	public static float getPinchDistance(MotionEvent event, UIView view) {
		if (event.getPointerCount() != 2) {
			return -1;
		}
		
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		Vector2 touch0 = new Vector2(x0, y0);
		
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		Vector2 touch1 = new Vector2(x1, y1);
		
		float dx = touch0.x - touch1.x;
		float dy = touch0.y - touch1.y;
		float dis = (float) Math.sqrt(dx * dx + dy * dy);
		return dis;
	}
	
	public Vector2 getPanDelta() {
		return panDelta;
	}

	public void updateTouch(MotionEvent event, UIView view) {
		this.pointerCount = event.getPointerCount();
		if (this.pointerCount == 1) {
			float x = event.getX();
			float y = event.getY();
			startPoint.set(x, y);
		} else if (this.pointerCount == 2) {
			startPinchDistance = getPinchDistance(event, view);
		}
		
		frameTimer.start();
	}

	/**
	 * Each call ticks the timer, so the time measured runs from the previous call or from
	 * updateTouch. A pan of 40 pixels in 0.1 s gives 400 per second; a gap of 0.2 s or more gives
	 * zero.
	 */
	public Vector2 getPanVelocity() {
		frameTimer.tick();
		float seconds = frameTimer.deltaSeconds;
		Vector2 velocity;
		if (seconds >= 0.2f) {
			velocity = new Vector2(0, 0);
		} else {
			float vx = panDelta.x / seconds;
			float vy = panDelta.y / seconds;
			velocity = new Vector2(vx, vy);
		}

		return velocity;
	}

	/**
	 * If the pointer count has changed since updateTouch, the result is NONE and the stored pan
	 * and pinch values stay as they were.
	 */
	public GestureType detectGesture(MotionEvent event, UIView view) {
		gestureType = GestureType.GESTURE_TYPE_NONE;
		
		int curPointerCount = event.getPointerCount();

		if (pointerCount == 1 && curPointerCount == 1) {
			// Pan
			float x = event.getX();
			float y = event.getY();
			Vector2 point = new Vector2(x, y);

			float dx = point.x - startPoint.x;
			float dy = point.y - startPoint.y;

			panDelta.set(dx, dy);

			gestureType = GestureType.GESTURE_TYPE_PAN;
		} else if (pointerCount == 2 && curPointerCount == 2) {
			if (event.getPointerCount() != 2) {
				return GestureType.GESTURE_TYPE_NONE;
			}
			pinchDistance = getPinchDistance(event, view);
			gestureType = GestureType.GESTURE_TYPE_PINCH;
		}

		return gestureType;
	}

	/**
	 * With a starting distance of 100 and a current one of 150, the scale is 1.5; a zero starting
	 * distance gives 1.
	 */
	public float getPinchScale() {
		if (startPinchDistance == 0) {
			return 1;
		}
		
		float result = pinchDistance / startPinchDistance;
		return result;
	}
}
