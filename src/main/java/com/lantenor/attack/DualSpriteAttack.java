/*
 * Keeps a looping attack sprite attached to its owner for a limited time. execute places the
 * sprite at the owner's offset and loops it. update re-places it every tick from the owner's
 * current position while counting duration down. isActive stops it when duration runs out, the
 * owner dies or the sprite reaches state 4.
 */
package com.lantenor.attack;

import com.lantenor.attack2.AttackProp;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.combat.AttackEffectManager;
import com.lantenor.sprite.Region;
import com.lantenor.sprite.Sprite;

public class DualSpriteAttack extends BaseAttack{

	public DualSpriteAttack() {
		super();
	}
	
	/**
	 * Unlike the base version, this does not rewind to frame 0 and always loops.
	 */
	public int execute() {
		Vector2 vec = new Vector2();
		if (facing == 0) {
			vec.set(owner.position.x + attackData.offsetY,
					owner.position.y + attackData.width);
		} else {
			vec.set(owner.position.x - attackData.offsetY,
					owner.position.y + attackData.width);
		}
		sprite.position = vec;
		sprite.loop = true;
		sprite.play();
		return 1;
	}
	
	public void update(float dt) {
		this.duration -= dt;
		if (sprite != null) {
			Vector2 vec = new Vector2();
			if (facing == 0) {
				vec.set(owner.position.x + attackData.offsetY,
						owner.position.y + attackData.width);
			} else {
				vec.set(owner.position.x - attackData.offsetY,
						owner.position.y + attackData.width);
			}
			sprite.position = vec;
			sprite.update(dt);

			this.position = sprite.position;
		}
	}
	/**
	 * Both sprites are always loaded, even when specialSpriteId is 0, and each starts animation 1
	 * advanced by one frame. Only types 0 and 7 flip here.
	 */
	public void loadSprites(AttackProp mp) {
		String fileStr = String.format("spr/att_%d.spr", mp.spriteId);
		
		this.idleSprite = new Sprite();
		this.idleSprite.load(fileStr);
		this.idleSprite.playAnimation(1);
		this.idleSprite.nextFrame();
		
		fileStr = String.format("spr/att_%d.spr", mp.specialSpriteId);
		
		this.altSprite = new Sprite();
		this.altSprite.load(fileStr);
		this.altSprite.playAnimation(1);
		this.altSprite.nextFrame();

		if (facing == 1) {
			if (attackType == 0 || attackType == 7) {
				if (idleSprite != null)
					idleSprite.setFlipX(true);
				if (altSprite != null)
					altSprite.setFlipX(true);
			}
		}
		setUseAltSprite(false);
	}
	
	/**
	 * Always requests knockback and never spawns a crash actor.
	 */
	public void applyHit(Region damagePt, CharacterModel target) {
		if (damagePt == null)
			return;
		Vector2 counter = damagePt.getCenter();
		target.takeAttack(owner, counter, useAltSprite, true);
		
		int damage = useAltSprite ? damageAlt : damageNormal;
		AttackEffectManager.getInstance().spawn(owner, target, facing,
				counter, damage);
	}
	
	public boolean isActive() {
		if (owner.isDead())
			return false;
		if (sprite == null)
			return false;
		if (sprite.state == 4)
			return false;
		if (duration <= 0) {
			return false;
		}
		return true;
	}
}
