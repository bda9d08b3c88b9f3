/*
 * Drops a series of hits around a target point. Each pass through execute plays the sprite at a
 * random x within 350 of the target, plays the sound when soundId is positive, and uses up one
 * drop. finish returns to execute until remaining reaches 0.
 */
package com.lantenor.attack;

import com.lantenor.b.actor.Vector2;
import com.lantenor.math.MathUtil;
import com.lantenor.util.SoundManager;

public class RainAttack extends BaseAttack {
	public int remaining;
	public int soundId;
	public Vector2 target;//弹着点
	
	public int execute() {
		float randomanglex = MathUtil.randomFloat(-350, 350);
		sprite.position.set(randomanglex + target.x, target.y);
		sprite.loop = false;
		sprite.play();
		
		if (this.soundId > 0) {
			SoundManager.getInstance().playSoundById(soundId);
		}
		
		remaining--;
		
		return 1;
	}

	public boolean isActive() {
		if(remaining > 0) return true;
		if (sprite == null)
			return false;
		if (sprite.state == 4)
			return false;

		return true;
	}
	
	public int finish() {
		if (remaining > 0) {
			return 0;
		}
		active = false;
		return 3;					
	}
	
}
