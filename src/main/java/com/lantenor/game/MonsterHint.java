/*
 * Five hint constants; copyValues returns a fresh clone of values() on each call.
 */
package com.lantenor.game;

public enum MonsterHint {
	MONSTER_HINT_NONE,
	MONSTER_HINT_START,
	MONSTER_HINT_MOVE,
	MONSTER_HINT_WAIT,
	MONSTER_HINT_MOVE_BACK;

	public static MonsterHint[] copyValues(){
		return values().clone();
	}
	
}
