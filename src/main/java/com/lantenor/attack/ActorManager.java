/*
 * Builds the attack objects a character fires, from the type code in its attack properties, and
 * owns every live attack through one shared instance. createActor picks and configures the
 * BaseAttack subclass and puts the result on objects or pending, then plays the configured sound.
 * updateAll ticks and prunes objects once per frame, drawAll renders them, and clear releases both
 * lists. Anything queued on pending starts ticking only after the current updateAll has finished
 * its loop, so objects is never appended to while it is being iterated.
 */
package com.lantenor.attack;

import com.lantenor.game.World;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.BossMonster;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.actor.ai.SoldierActor;
import com.lantenor.attack2.AttackProp;
import com.lantenor.sprite.FrameMark;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ActorManager {
	private static ActorManager instance = null;

	/**
	 * Live attacks, ticked by updateAll and drawn by drawAll in insertion order.
	 */
	public ArrayList objects;
	/**
	 * True only while updateAll is ticking objects, so createActor queues new attacks instead of
	 * growing the list under the loop.
	 */
	boolean updating;
	/**
	 * Attacks waiting to join objects; moved over at the end of each updateAll.
	 */
	ArrayList pending;

	private ActorManager() {
		initLists();
	}

	public static ActorManager getInstance() {
		if (instance == null) {
			instance = new ActorManager();
		}

		return instance;
	}

	//为AI创建的攻击和伤害效果
	public BaseAttack createActor(CharacterModel obj, FrameMark aniSection, boolean alt) {
		return createActor(obj, aniSection, alt, new Vector2(0,0));

	}
	
	//为AI创建的攻击和伤害效果
	public BaseAttack createActor(CharacterModel obj, FrameMark aniSection, boolean alt, Vector2 position) {
		return this.createActor(obj, aniSection, alt, false, position);
	}
	
	//为AI创建的攻击和伤害效果
	public BaseAttack createActor(CharacterModel obj, FrameMark aniSection, boolean alt, boolean pattern, Vector2 position) {
		if (obj == null || aniSection == null)
			return null;

		BaseAttack task = null;
		
		AttackProp attackData = obj.monsterProp;
		if (pattern && obj.getClass() == BossMonster.class) {
			attackData = ((BossMonster)obj).patternThree;
		}
		
		switch (attackData.type) {
		case 0:
			task = new BaseAttack();
			task.setup(obj, aniSection);
			break;
		// Type 13 shares the point-to-point setup with type 1 and also marks the projectile as
		// directed.
		case 13:
		case 1: //point to point 
			task = new ProjectileAttack();
			task.setup(obj, aniSection);
			((ProjectileAttack)task).type = ProjectileType.P_TYPE_POINT_TO_POINT;
			((ProjectileAttack)task).speed = attackData.speed;
			
			if (attackData.type == 13) {
				((ProjectileAttack)task).directed = true;
			}
			break;
		case 3: //arrow 
			task = new ProjectileAttack();
			task.setup(obj, aniSection);
			((ProjectileAttack)task).type = ProjectileType.P_TYPE_ARROW;
			((ProjectileAttack)task).speed = attackData.speed;
			break;
		case 5:
		case 6:
			task = null;
			break;
			
		// With alt, these types become a plain attack placed at position. Type 14 also spawns a
		// monster using the current id cursor and then advances the cursor. If that monster flies
		// and the advanced cursor is a multiple of 5, the owner gets flyerSpawned; for example,
		// spawning id 4 moves the cursor to 5 and sets the flag. Without alt they become
		// projectiles: point-to-point, arrow for 9 and 14, fall-down for 10, and directed only for
		// an exact SoldierActor owner.
		case 14:
		case 8:
		case 9:
		case 10:
			if (alt) {	
				task = new BaseAttack();
				task.setupAt(obj, aniSection, true,position);
				
				if (attackData.type == 14) {
					int nextId = World.getInstance().monsterIdCursor;
					CharacterModel nextMonster = World.getInstance().addMonster(nextId, attackData.monsterType,position);
					++World.getInstance().monsterIdCursor;
					
					if (nextMonster != null && nextMonster.isFlying()) {
						int monsterCount = World.getInstance().monsterIdCursor;
						if (monsterCount % 5 == 0) {
							obj.flyerSpawned = true;
						}
					}
				}
				
				break;
			}
			
			task = new ProjectileAttack();
			task.setup(obj, aniSection);
			((ProjectileAttack)task).type = ProjectileType.P_TYPE_POINT_TO_POINT;
			((ProjectileAttack)task).speed = attackData.speed;
			
			if (attackData.type == 9 || attackData.type == 14) {
				((ProjectileAttack)task).type = ProjectileType.P_TYPE_ARROW;
			}
			else if (attackData.type == 10) {
				((ProjectileAttack)task).type = ProjectileType.P_TYPE_FALL_DOWN;
			}
			
			if (obj.getClass() == SoldierActor.class) {
				((ProjectileAttack)task).directed = true;
			}
			
			break;
			
		case 15: //Falling... 
			task = new FallingAttack();
			task.setup(obj, aniSection);
			break;
			
		case 7: //dual sprite
			task = new DualSpriteAttack();
			task.setup(obj, aniSection);
			break;
		case 2: //ray Beam
			task = new BeamAttack();
			task.setup(obj, aniSection);
			break;
		case 4: // seek
			task = new SeekAttack();
			task.setup(obj, aniSection);
			break;
		// The volley count comes from monsterProp even when patternThree was selected, and is
		// raised to at least 1. The aim point takes the target's x at the owner's height.
		case 11:
		{
			if (obj.target == null) {
				task = null;
				break;
			}
			task = new RainAttack();
			task.setup(obj, aniSection);
			((RainAttack)task).remaining = obj.monsterProp.count;
			if (((RainAttack)task).remaining <= 0)
				((RainAttack)task).remaining = 1;
			
			Vector2 nextTarget = new Vector2(obj.target.position.x, obj.position.y);
			((RainAttack)task).target = nextTarget;
			
			int nextId = SoundManager.getInstance().getConfigSoundId(alt ? attackData.specialSpriteId : attackData.spriteId);
			((RainAttack)task).soundId = nextId;
			break;
		}
		default:
			task = null;
			break;
		}
		
		if (task == null) {
			return null;
		}
		
		//apply whether is alt
		task.setUseAltSprite(alt);
		
		//累成帧攻击，添加到pending
		if (attackData.type == 8 || attackData.type == 9 || attackData.type == 10 || attackData.type == 14) {
			// Alt multi-frame attacks always wait in pending, so they first tick on the update
			// after the one that comes next. Non-alt ones join objects at once unless a tick is
			// under way.
			if (alt) {
				pending.add(task);
				//add to pending array
				//see comments in update for details
			}
			else {
				
				if (updating) {
					pending.add(task);
				}
				else {
					objects.add(task);
				}
			}
		}
		else if(attackData.type == 15){//slow Falling
			// Slow falling attacks (type 15) are always deferred, even outside an update.
			pending.add(task);
		}
		else {
			if (updating) {
				pending.add(task);
			}
			else {
				objects.add(task);
			}
		}
		
		//attack 音效 ..
		int nextId = SoundManager.getInstance().getConfigSoundId(alt ? attackData.specialSpriteId : attackData.spriteId); 
		// A sound id of 0 or less means no sound is configured for this sprite.
		if (nextId > 0) {
			SoundManager.getInstance().playSoundById(nextId);
		} 
		
		return task;
	}

	/**
	 * Tasks that report inactive after their tick are collected first and removed after the loop,
	 * so removal never shifts the indices being walked. Null entries are skipped. Anything created
	 * during the ticks sits in pending and is appended at the end.
	 */
	public void updateAll(float elapsedSeconds) {
		ArrayList terminatedObjs = new ArrayList();

		updating = true;
		for (int i = 0; i < objects.size(); ++i) {
			BaseAttack task = (BaseAttack)objects.get(i);
			
			if (task == null) {
				continue;
			}
			task.tick(elapsedSeconds);
			if (!task.active) {
				terminatedObjs.add(task);
			}
		}
		updating = false;
		
		for (int i = 0; i < terminatedObjs.size(); ++i) {
			BaseAttack task = (BaseAttack)terminatedObjs.get(i);
			objects.remove(task);
		}
		terminatedObjs.clear();
		
		//add pending obj to object array
		//added obj during update, like multiframe attack
		for (int i = 0; i < pending.size(); ++i) {
			BaseAttack task = (BaseAttack)pending.get(i);
			objects.add(task);
		}
		pending.clear();
	}

	/**
	 * Pending attacks are not drawn until updateAll has moved them into objects.
	 */
	public void drawAll(GL10 gl) {
		if (objects == null)
			return;
		for (int i = 0; i < objects.size(); ++i) {
			BaseAttack task = (BaseAttack)objects.get(i);
			task.draw(gl);
		}
	}
	
	/**
	 * Replaces both lists without releasing what they held; use clear first to release existing
	 * attacks.
	 */
	public void initLists() {
		objects = new ArrayList();
		pending = new ArrayList();
		updating = false;
	}
	
	/**
	 * Releases attacks in both lists so that no queued attack is left unreleased, then empties
	 * both.
	 */
	public void clear() {
		BaseAttack obj;
		for (int i = 0; i < objects.size(); ++i) {
			obj = (BaseAttack)objects.get(i);
			obj.release();
		}
		objects.clear();
		for (int i = 0; i < pending.size(); ++i) {
			obj = (BaseAttack)pending.get(i);
			obj.release();
		}
		pending.clear();
	}
	
}
