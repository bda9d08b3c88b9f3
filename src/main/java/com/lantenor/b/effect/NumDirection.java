/*
 * Chooses the sideways drift passed to FloatingEffect.launch.
 */
package com.lantenor.b.effect;

public enum NumDirection {
	NUM_LEFT, NUM_RIGHT, NUM_RANDOM
}
