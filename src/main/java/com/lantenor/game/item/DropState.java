/*
 * Four constants naming the stages a dropped object passes through.
 */
package com.lantenor.game.item;

public enum DropState {
	E_OS_NONE,
	E_OS_DROP,
	E_OS_ON_FLOOR,
	E_OS_PICKED;
}
