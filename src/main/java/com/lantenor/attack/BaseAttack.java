/*
 * Runs one attack as a game object with its own sprite, driven by a small state machine on the
 * inherited index. setupAt copies the owner's attack properties and loads the sprites. After that,
 * each tick calls runState: execute places and starts the sprite, checkCollisions tests the
 * sprite's collision boxes against every living enemy in the world and applies hits, tickDelay
 * pauses before checking again, and finish deactivates the attack. update keeps this object on the
 * sprite, and isActive decides whether a tick runs at all.
 */
package com.lantenor.attack;

import com.lantenor.attack2.AttackProp;
import com.lantenor.b.actor.GameObject;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.actor.ai.SoldierActor;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.combat.AttackEffectManager;
import com.lantenor.game.World;
import com.lantenor.sprite.FrameMark;
import com.lantenor.sprite.Region;
import com.lantenor.sprite.Sprite;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

//攻击效果基类 是一个gameobject 有自己绘制精灵
public class BaseAttack extends GameObject {
	//对于可以是主动攻击 也可以是被动攻击的技能，使用两个不同的sprite
	Sprite idleSprite;
	Sprite altSprite;
	public Sprite sprite;
	public CharacterModel owner;
	FrameMark attackData; //攻击精灵信息	
	int attackType;
	int flags;
	float duration;
	//攻击力
	int damageNormal;
	int damageAlt;
	
	/**
	 * Picks which sprite is shown and whether damageAlt or damageNormal is dealt.
	 */
	boolean useAltSprite;
	/**
	 * When true, execute leaves the sprite where it is instead of placing it relative to the
	 * owner.
	 */
	boolean fixedPosition;
	/**
	 * Counts down in tickDelay after a hit and is reloaded from delayDuration.
	 */
	float delayRemaining;
	//持续时间    
	float delayDuration;
	
	public BaseAttack() {

	}

	/**
	 * Places the sprite relative to the owner: offsetY is added to x (subtracted when facing is
	 * not 0) and width is added to y. So owner (100, 200), offsetY 30, width 10 and facing 1 give
	 * (70, 210). Playback restarts from frame 0 without looping, and state 1 (collision check)
	 * comes next.
	 */
	public int execute() {
		if (!fixedPosition) {
			Vector2 vec;
			if (facing == 0) {
				vec = new Vector2(owner.position.x + attackData.offsetY,
						owner.position.y + attackData.width);
			} else {
				vec = new Vector2(owner.position.x - attackData.offsetY,
						owner.position.y + attackData.width);
			}
			sprite.position.set(vec.x, vec.y);
		}
		sprite.loop = false;
		sprite.setFrameIndex(0);
		sprite.play();
		return 1;
	}

	/**
	 * Moves the animation forward and copies the sprite position onto this object, so later
	 * collision areas follow the sprite.
	 */
	public void update(float dt) {
		if (sprite != null) {
			sprite.update(dt);
			this.position.set(sprite.position.x,
					sprite.position.y);
		}
	}

	public void setup(CharacterModel owner, FrameMark mountPoint) {
		this.setupAt(owner, mountPoint, false, new Vector2(0, 0));
	}

	/**
	 * Does nothing when owner or mountPoint is null. reset runs first so fresh sprites exist
	 * before loadSprites. attackType and position are set before loading because flipping and
	 * sprite placement read them. A fixed position forces attackType 0, which also turns off crash
	 * spawns in applyHit.
	 */
	public void setupAt(CharacterModel owner, FrameMark mountPoint,
			boolean fixedPosition, Vector2 attPos) {
		if (owner == null || mountPoint == null)
			return;

		reset();
		attackData = mountPoint;
		this.owner = owner;
		this.facing = owner.facing;

		// Prepare run-time datas
		AttackProp mp = owner.monsterProp;

		this.attackType = mp.type;
		this.duration = mp.duration;
		this.flags = mp.flags;
		this.damageNormal = mp.collisionSpriteId;
		this.damageAlt = mp.specialCollisionSpriteId;

		if (fixedPosition) {
			position.set(attPos.x, attPos.y);
			this.fixedPosition = true;
			this.attackType = 0;
		}

		loadSprites(mp);
	}

	/**
	 * Hits the target at the center of the overlap region, with knockback when the owner's
	 * knockback is non-zero. It then spawns the hit effect with the damage of the active sprite.
	 */
	public void applyHit(Region damagePt, CharacterModel target) {
		if (damagePt == null)
			return;

		Vector2 counter = damagePt.getCenter();
		target.takeAttack(owner, counter, useAltSprite, owner.monsterProp.knockback != 0);

		int damage = useAltSprite ? damageAlt : damageNormal;
		AttackEffectManager.getInstance().spawn(owner, target, facing,
				counter, damage);
		
		// crashing projectiles spawn an actor at the target's position
		if (owner.getClass() != SoldierActor.class) {
			// Only types 8, 9 and 10 on the normal sprite crash. The enclosing check compares
			// exact classes, so SoldierActor subclasses are not excluded.
			if (!useAltSprite && (attackType == 8
					|| attackType == 9
					|| attackType == 10) && 
					!target.isBlocked()) {
				// The FrameMark carries the target position in offsetY and width, truncated to
				// short.
				FrameMark mp = new FrameMark();
				mp.reset();
				mp.offsetY = (short)target.position.x;
				mp.width = (short)target.position.y;
				ActorManager.getInstance().createActor(owner, mp, true, target.position);  						
			}	
		}
	}

	/**
	 * The file name comes from the id, so spriteId 12 loads spr/att_12.spr. The alternate sprite
	 * loads only for a non-zero specialSpriteId. With facing 1, types 0, 7 and 15 are flipped. It
	 * ends by selecting the idle sprite, since reset leaves sprite null.
	 */
	public void loadSprites(AttackProp mp) {
		// load sprite
		String spriteFileName = String.format("spr/att_%d.spr", mp.spriteId);

		this.idleSprite.load(spriteFileName);

		if (mp.specialSpriteId != 0) {
			String altSpriteFileName = String.format("spr/att_%d.spr",
					mp.specialSpriteId);
			this.altSprite.load(altSpriteFileName);
		}

		if (facing == 1) {
			if (attackType == 0 || attackType == 7
					|| attackType == 15) {
				if (idleSprite != null)
					idleSprite.setFlipX(true);
				if (altSprite != null)
					altSprite.setFlipX(true);
			}
		}

		idleSprite.position.set(this.position.x,
				this.position.y);
		altSprite.position.set(this.position.x,
				this.position.y);

		setUseAltSprite(false);
	}

	public void draw(GL10 gl) {
		if (sprite == null) {
			AssetUtil.log("AttObj draw : mSprite is null");
		} else {
			sprite.drawAtDefaultSize(gl);
		}
	}

	/**
	 * Asking for the alternate sprite while altSprite is null still sets the flag, so damageAlt
	 * applies, but the current sprite is kept.
	 */
	public void setUseAltSprite(boolean newValue) {
		if (!newValue) {
			useAltSprite = false;
			sprite = idleSprite;
		} else {
			useAltSprite = true;
			if (altSprite != null) {
				sprite = altSprite;
			}
		}
	}

	/**
	 * Any phase from 0 to 7 except 1 counts as a map hit; phase 1 and values above 7 return false.
	 */
	public boolean checkCollision(MapIconState cs) {
		//检测是否与地图有碰撞,碰撞类型符合时返回true
		if (World.getInstance().getMapManager().checkCollision(this, cs))
		{
			if (cs.phase == 0
					|| cs.phase == 6
					|| cs.phase == 7
					|| cs.phase == 4
					|| cs.phase == 5
					|| cs.phase == 2
					|| cs.phase == 3) {
				return true;
			}
		}
		return false;
	}

	//检测与怪物的碰撞
	public int checkCollisions() {
		// Ends the attack (state 3) when there is no sprite or once the sprite state leaves 1.
		// Type 14, and frames without collision boxes, stay in state 1 without testing.
		if (sprite == null) {
			AssetUtil.log(String.format(
					"doCollisonCheck, sprite is nil, model = %s",
					owner.name));
			return 3;
		}

		if (sprite.state != 1) {
			return 3;
		}

		if (attackType == 14) {
			return index;
		}

		ArrayList<Region> currentSpritePvs = sprite.getCollisionBoxes(); 
		if(currentSpritePvs == null || currentSpritePvs.size() == 0){
			return index;
		}
		
		// Every overlapping pair of boxes calls applyHit, so a target that overlaps two attack
		// boxes is hit twice in one check. Any hit moves to state 2 with a reloaded delay.
		boolean hasHit = false;
		for (int i = 0; i < currentSpritePvs.size(); i++) {
			Region damagePt = getWorldArea(currentSpritePvs.get(i));
			Iterator<Map.Entry<String, CharacterModel>> monsterIt = World.getInstance().getMonsters().entrySet().iterator();
			while (monsterIt.hasNext()) {
				CharacterModel theM = monsterIt.next().getValue();
				if (theM == null || theM.isDead()) {
					continue;
				}
				if (!owner.isEnemyOf(theM)) {
					continue;
				}

				ArrayList<Region> otherSpritePvs = theM.sprite.getCollisionBoxes(); 
				if(otherSpritePvs == null){
					continue;
				}
				for (int j = 0; j < otherSpritePvs.size(); j++) {

					Region meetingPt = damagePt.intersection(theM
							.getWorldArea(otherSpritePvs.get(j)));

					if (meetingPt != null) {
						this.applyHit(meetingPt, theM);
						hasHit = true;
					}
				}				

			}
		}

		if (hasHit) {
			delayRemaining = delayDuration;
			return 2;
		} else {
			return index;
		}
	}

	/**
	 * Nothing runs while isActive is false. A slowed owner scales dt, for example 0.016 with
	 * slowScale 0.5 becomes 0.008. update is skipped during state 0, and the next state is stored
	 * only after update.
	 */
	public void tick(float dt) {
		active = isActive();
		if (active) {

			if (owner.slowed) {
				dt *= owner.slowScale;
			}

			int next = runState(dt);

			if (index != 0) {
				update(dt);
			}

			this.index = next;
		}

	}

	public boolean isActive() {
		if (sprite == null)
			return false;
		if (sprite.state == 4)
			return false;
		return true;
	}

	/**
	 * Returning 3 keeps the machine in finish on later ticks.
	 */
	public int finish() {

		this.active = false;
		return 3;
	}

	// states: 0 execute, 1 collision check, 2 delay, 3 finish
	public int runState(float t) {
		int nextState = index;
		switch (index) {
		case 0:
			nextState = execute();
			break;
		case 1:
			nextState = checkCollisions();
			break;
		case 2:
			nextState = tickDelay(t);
			break;
		case 3:
			nextState = finish();
			break;
		default:
			nextState = 0;
			break;
		}
		return nextState;
	}

	/**
	 * Goes back to collision checking once the delay drops below zero; 0.1 at 0.016 per tick takes
	 * 7 ticks.
	 */
	public int tickDelay(float t) {

		this.delayRemaining -= t;
		if (this.delayRemaining < 0) {
			return 1;
		} else {
			return index;
		}
	}

	/**
	 * Allocates new sprites and vectors rather than reusing them, and sets a 0.1 pause between hit
	 * rounds. sprite stays null until loadSprites selects one.
	 */
	public void reset() {
		index = 0;

		sprite = null;
		active = true;
		value = 1;

		idleSprite = new Sprite();
		altSprite = new Sprite();

		position = new Vector2(0.0f, 0.0f);
		origin = new Vector2(0.0f, 0.0f);
		anchor = new Vector2(0.0f, 0.0f);
		delayDuration = 0.1f;

		useAltSprite = false;
		fixedPosition = false;
	}

	/**
	 * Frees both sprites' data and drops the sprite, mount point and owner references. setupAt
	 * must run again before the object is used.
	 */
	public void release() {
		if (idleSprite != null) {
			idleSprite.clearSpriteData();
			idleSprite = null;
		}
		if (altSprite != null) {
			altSprite.clearSpriteData();
			altSprite = null;
		}
		attackData = null;
		owner = null;
	}
}
