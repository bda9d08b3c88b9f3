/*
 * Lets touches grab characters. onTouchDown maps each touching pointer id to the monster under it,
 * and onTouchMove updates that character's touchPosition. sweepAll moves held characters toward
 * that position while checking map collisions, and onTouchUp drops the mapping and restores a
 * resting state. pointerTargets is the shared state and holds at most one pointer per character.
 * Screen coordinates are converted through the game view's camera.
 */
package com.lantenor.util;

import android.view.MotionEvent;

import com.lantenor.b.actor.Transform;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.game.World;
import com.lantenor.ui.GameView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TouchManager {

	public static TouchManager instance = null;

	public static TouchManager getInstance() {
		if (instance == null) {
			instance = new TouchManager();

			return instance;
		} else {
			return instance;
		}
	}

	Iterator pendingIterator;
	HashMap pointerTargets = new HashMap();

	private TouchManager() {

	}

	public Vector2 toScreenPoint(Vector2 point, Transform transform) {
		return MapView.toScreenPoint(point, transform);
	}

	/**
	 * Every pointer present in the event is released, not only the one that lifted.
	 */
	public void onTouchUp(MotionEvent motionEvent) {
		CharacterModel obj;
		Vector2 point = new Vector2();
		for (int i = 0; i < motionEvent.getPointerCount(); i++) {
			int pointerId = motionEvent.getPointerId(i);
			point.setInts((int) motionEvent.getX(i),
					(int) motionEvent.getY(i));
			obj = findByPointerId(new Integer(pointerId));

			removePointer(new Integer(pointerId));

			if (obj != null) {
				resetState(obj);
			}
		}

	}

	public void onTouchDown(MotionEvent motionEvent, GameView gameView) {
		if (motionEvent.getPointerCount() == 0) {
			return;
		}

		Vector2 screenPos = new Vector2();
		CharacterModel obj;
		Vector2 point;

		for (int i = 0; i < motionEvent.getPointerCount(); i++) {
			int pointerId = motionEvent.getPointerId(i);
			screenPos.setInts((int) motionEvent.getX(i),
					(int) motionEvent.getY(i));
			point = toScreenPoint(screenPos, gameView.camera);
			obj = gameView.findMonsterAt(point);

			if (obj != null) {
				// A character already held by another pointer loses that mapping first, keeping
				// one pointer per character.
				if (findPointerId(obj) != null) {
					removePointer(findPointerId(obj));
				}

				putPointer(new Integer(pointerId), obj);

				if (obj.monsterProp.type == 2) {
					World.getInstance().onTargetLost(obj);
				}

				World.getInstance().setFocus(obj, false);
				// State and sub-state 4 are set on grab, and resetState replaces them on release.
				obj.setState(4);
				obj.setSubState(4);
				obj.touchPosition = point;
			}

		}
	}

	public void onTouchMove(MotionEvent motionEvent, GameView gameView) {
		Vector2 screenPos = new Vector2();
		CharacterModel obj;
		Vector2 point;

		for (int i = 0; i < motionEvent.getPointerCount(); i++) {
			int pointerId = motionEvent.getPointerId(i);
			screenPos.setInts((int) motionEvent.getX(i),
					(int) motionEvent.getY(i));

			obj = findByPointerId(new Integer(pointerId));

			if (obj != null) {
				point = toScreenPoint(screenPos, gameView.camera);
				// Copies into the existing touchPosition rather than replacing it; pointers with
				// no grabbed character are ignored.
				obj.touchPosition.set(point.x, point.y);
			}
		}
	}

	// Steps the character towards its touch position and stops at the first blocked spot.
	public void sweepObject(CharacterModel character) {

		if (character != null) {
			character.wanderTarget = new Vector2(character.touchPosition.x,
					character.touchPosition.y);

			Vector2 startPoint = new Vector2(character.position.x,
					character.position.y);

			// f and f1 are the offsets to the target. Facing is 0 when the target lies to the
			// right and 1 otherwise, including straight above or below.
			float f = character.wanderTarget.x - character.position.x;
			float f1 = character.wanderTarget.y - character.position.y;
			float f2 = f1 * f1 + f * f;
			MapIconState state;
			character.setFacing((f > 0.0F) ? 0 : 1);

			f2 = (float) Math.sqrt(f2);

			state = new MapIconState();
			// Probes every 10 units along the line, stopping short of the target. From (0,0) to
			// (30,40) the length is 50, so i runs 1 to 4 and tests (6,8), (12,16), (18,24) and
			// (24,32). A distance under 10, including zero, runs no probe, which also avoids
			// dividing by f2.
			for (int i = 1;; i++) {
				if ((float) i >= f2 / 10F) {
					break;
				}

				character.setPosition(startPoint.x + f / f2 * 10F * (float) i,
						startPoint.y + f1 / f2 * 10F * (float) i);

				state.reset();

				// On the first collision, the character and its wanderTarget both take the
				// position reported in state.
				if (World.getInstance().getMapManager()
						.checkCollision(character, state)) {
					character.setPositionVector(state.position);
					character.wanderTarget = state.position;
					return;
				}

				// Without a collision, the character is put back at its start before the next
				// probe.
				character.setPositionVector(startPoint);
			}
		}
	}

	public void removePointer(Integer key) {
		if (pointerTargets != null && pointerTargets.containsKey(key)) {
			pointerTargets.remove(key);
		}
	}

	/**
	 * A null key or character is ignored, and an existing key is overwritten.
	 */
	public void putPointer(Integer key, CharacterModel character) {
		if (key != null && character != null) {
			pointerTargets.put(key, character);
		}
	}

	public CharacterModel findByPointerId(Integer errorMove) {
		Map.Entry e;

		for (Iterator it = pointerTargets.entrySet().iterator(); it.hasNext();) {

			e = (Map.Entry) it.next();

			if (((Integer) e.getKey()).equals(new Integer(errorMove))) {
				return (CharacterModel) e.getValue();
			}

		}

		return null;
	}

	/**
	 * Walks the live values, so pointerTargets must not change while a sweep runs.
	 */
	public void sweepAll() {
		pendingIterator = pointerTargets.values().iterator();

		CharacterModel character;

		while (pendingIterator.hasNext()) {
			character = (CharacterModel) (pendingIterator.next());

			if (character != null) {
				sweepObject(character);
			}

		}
	}

	/**
	 * A flying character gets state 1. Others get 5 when invisible, else 3 when dead, else 1, so
	 * visibility is checked before death.
	 */
	public void resetState(CharacterModel character) {
		if (!character.isFlying()) {
			if (!character.visible) {
				character.setState(5);
				character.setSubState(5);
			} else if (character.isDead()) {
				character.setState(3);
				character.setSubState(3);
			} else {
				character.setState(1);
				character.setSubState(1);
			}
		} else {
			character.setState(1);
			character.setSubState(1);
		}
	}

	public Integer findPointerId(CharacterModel character) {
		Map.Entry e;

		for (Iterator it = pointerTargets.entrySet().iterator(); it.hasNext();) {

			e = (Map.Entry) it.next();

			if (((CharacterModel) e.getValue()).equals(character)) {
				return (Integer) e.getKey();
			}
		}

		return null;
	}

	public boolean hasPointers() {
		if (pointerTargets.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

}
