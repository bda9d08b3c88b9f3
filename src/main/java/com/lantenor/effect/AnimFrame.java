/*
 * Holds one keyframe for Animation2: which texture to draw, where, with what offset, rotation and
 * alpha, and for how long.
 */
package com.lantenor.effect;

import com.lantenor.b.actor.Vector2;

class AnimFrame{
	final  Animation2 owner;
	int index;
	Vector2 position;
	float duration;
	Vector2 offset;
	float rotation;
	float alpha;
	AnimFrame(final Animation2 owner){
		this.owner = owner;
		index = 0;
		position = new Vector2(0,0);
		duration = 0;
		offset = new Vector2(0,0);
		rotation = 0.0f;
		alpha = 1;
	}
}
