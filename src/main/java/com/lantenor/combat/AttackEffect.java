/*
 * Plays one non-looping hit sprite at a point in the world and reports itself finished when the
 * sprite does. AttackEffectManager calls init once, then update and draw each frame, and drops the
 * object once active turns false.
 */
package com.lantenor.combat;

import com.lantenor.b.actor.GameObject;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.sprite.Sprite;
import com.lantenor.util.AssetUtil;

import javax.microedition.khronos.opengles.GL10;

public class AttackEffect extends GameObject {
	Sprite effect;
	CharacterModel attacker;
	CharacterModel defender;

	public void release() {
		if (null == effect) return;

		effect.clearSpriteData();
		effect = null;
	}

	public void update(float dt) {
		// A missing sprite (init bailed out, or release ran) and a sprite in state 4 both end the
		// effect.
		if (null == effect || effect.state == 4) {
			active = false;
			return;
		}

		effect.update(dt);
	}

	/**
	 * If either model is null, init logs and returns without loading a sprite, so the first update
	 * marks the effect inactive.
	 */
	public void init(CharacterModel attacker, CharacterModel defender, int facing, Vector2 pos, int attackEffect) {
		if (null == attacker || null == defender) {
			AssetUtil.log("init collision obj, attacker or defender is nil");
			return;
		}

		active = true;
		position.set(pos.x, pos.y);
		origin = new Vector2(0, 0);
		anchor = new Vector2(0, 0);

		this.attacker = attacker;
		this.defender = defender;

		{
			// The effect number selects the sprite file: 7 loads "spr/col_7.spr".
			String file = String.format("spr/col_%d.spr", attackEffect);
			effect = new Sprite();
			effect.load(file);
			effect.position = new Vector2(pos.x, pos.y);
			effect.loop = false;
			effect.play();
		}
		
		// Only facing value 1 mirrors the sprite horizontally.
		if (facing == 1) {
			effect.setFlipX(true);
		}
		
	}

	public void draw(GL10 gl) {
		if (null == effect) return;

		effect.drawAtDefaultSize(gl);
	}

}
