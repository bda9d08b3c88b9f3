/*
 * Runs one combat actor: it holds stats, three equipment slots, an attack definition
 * (monsterProp), a PlayerModel sprite and a set of countdown timers, and it steps a small state
 * machine each frame. updateTimers is the per-frame entry. It counts down the hit, flash and
 * knockback timers, then dispatches on the state stored in index to the movement, attack, death,
 * chase or knockback handlers, and advances the sprites. loadPlayerFile picks a target through
 * findNearestTarget and switches between idle, moving and attacking, while takeAttack applies
 * another model's hit. Stats come through getValue, and loadPlayers and loadFromStrings share one
 * field order.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.math.MathUtil;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.sprite.FrameMark;
import com.lantenor.sprite.Region;
import com.lantenor.sprite.Sprite;
import com.lantenor.sprite.SpriteCache;
import com.lantenor.game.MonsterData;
import com.lantenor.game.MonsterDropTable;
import com.lantenor.game.PlayerModel;
import com.lantenor.game.World;
import com.lantenor.b.actor.GameObject;
import com.lantenor.b.actor.Rect;
import com.lantenor.game.actor.RoleData;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.actor.Vector2;
import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.combat.AttackEffectManager;
import com.lantenor.b.effect.EffectManager;
import com.lantenor.b.effect.NumDirection;
import com.lantenor.game.item.ItemBag;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemDropManager;
import com.lantenor.game.item.ItemGroupManager;
import com.lantenor.game.item.ItemIconManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.attack.ActorManager;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameConfig;
import com.lantenor.util.GameRecord;
import com.lantenor.util.GlColor;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class CharacterModel extends GameObject {

    /**
     * Lengths scaled by the device's screen factor; with screenScale.x of 1.5, WIDTH_UNIT is 450.
     * getAuraRange starts from WIDTH_UNIT, and drawSkillEffect offsets the priest aura by half of
     * SMALL_HEIGHT_UNIT.
     */
    public static final int WIDTH_UNIT = (int) (300.0f * DeviceInfo.screenScale.x);
    public static final int HEIGHT_UNIT = (int) (200.0f * DeviceInfo.screenScale.y);
    public static final int SMALL_HEIGHT_UNIT = (int) (168.0f * DeviceInfo.screenScale.y);
    
    /**
     * Read by draw: when set, every living model with attack type 0 outlines its attack rectangle,
     * blue for side 1 and red otherwise.
     */
    static boolean showAttackRange = false;
    
    public static boolean isShowAttackRange() {
        return showAttackRange;
    }

    public static void setShowAttackRange(boolean showAttackRange) {
        CharacterModel.showAttackRange = showAttackRange;
    }

    /**
     * Acceleration added to y with time squared in the hop arc of updateMove and in the arc of
     * updateKnockback.
     */
    static float gravity = 600.0f;
    /**
     * Pause in seconds between hops; resetWanderDirection loads it into bounceTimer.
     */
    static float moveSpeedFactor = 0.5f;
    /**
     * Gain on the remaining x and y offset to wanderTarget in updateChase, so the speed falls as
     * the model nears the point.
     */
    static float chaseAccelX = 4.0f;
    static float chaseAccelY = 4.0f;
    /**
     * Gain applied once in setState(5) to the offset to wanderTarget to give the launch velocity.
     */
    static float knockbackAccelX = 1.5f;
    static float knockbackAccelY = 1.5f;
    /**
     * Fill, warning and border colours that drawHpBar hands to drawBorderedRect.
     */
    static final GlColor hpBarFillColor = new GlColor(1.0f, 0.0f, 0.0f, 0.8f);
    static final GlColor hpBarWarnColor = new GlColor(1.0f, 0.9f, 0.0f, 0.5f);
    static final GlColor hpBarBorderColor = new GlColor(0.0f, 0.0f, 0.0f, 1.0f);
    /**
     * Shared by all models: loadArrowSprites creates them once, drawDamageSprite picks one by
     * priority 1, 2 or 3, and releaseArrowSprites frees them.
     */
    static Texture2D arrowSpriteOne = null;
    static Texture2D arrowSpriteTwo = null;
    static Texture2D arrowSpriteThree = null;
    static Texture2D auraSprite = null;
    /**
     * Shared source for the wander offsets in randomizeWander and the shake jitter in draw.
     */
    static Random random = new Random();
    
	/**
	 * Display name for a job number. Jobs 3, 4 and 5 all read as Priest, and any other value gets
	 * a generated label, for example 7 becomes Job_7.
	 */
	public static String getJobName(int job) {
		String str;
	
		switch (job) {
		case 0:
			str = "Warrior";
			break;
			
		case 1:
			str = "Thief";
			break;
			
		case 2:
			str = "Mage";
			break;
			
		case 3:
			str = "Priest";
			break;
			
		case 4:
			str = "Priest";
			break;
			
		case 5:
			str = "Priest";
			break;
			
		default:
			str = String.format("Job_%d", job);
			break;
		}
		
		return str;
	}

	/**
	 * Head portrait path for jobs 0 to 5, or null for any other job, which callers must handle.
	 */
	public static String getHeadImagePath(int job) {
		switch (job) {
		case 0:
			return "UI/SD/player_head1.png";
			
		case 1:
			return "UI/SD/player_head2.png";
			
		case 2:
			return "UI/SD/player_head4.png";
			
		case 3:
			return "UI/SD/player_head3.png";
			
		case 4:
			return "UI/SD/player_head5.png";
			
		case 5:
			return "UI/SD/player_head6.png";
			
		default:
			return null;
		}
	}

	/**
	 * 0 marks the side whose stats getValue derives from equipment. isEnemyOf treats any model
	 * with a different value as a foe, and several targeting and death branches apply only to 1.
	 */
	public  int side;
	public  int job;
	/**
	 * Four sprite part ids. first comes from the third slot's icon, second from the second slot's
	 * icon, and third and fourth from the first slot's icon and icon variant. The weapon slot of
	 * third decides whether a new weapon needs rebuildSprite.
	 */
	public  Quad appearance;
	public  PlayerModel sprite;
	/**
	 * Animation sub-state, played through setSubState. 0 is paired with idle and 1 with moving, 3
	 * is set on death, and 2, 6 and 7 count as attacking in printPlayers.
	 */
	public  int subState;
	/**
	 * Movement mode for updateMove: 0 stands, 1 walks along x, 2 hops in arcs, and 3 and 4 fly
	 * (isFlying). Only 4 drifts between random points when not chasing.
	 */
	public  int moveState;
	/**
	 * When true, a model whose target is out of reach walks toward it; when false, it idles. Saved
	 * as 1 or -1.
	 */
	public  boolean facingEnemy;
	/**
	 * Flying steering: 1 re-aims at the nearest enemy every second, and 0 drifts between random
	 * points. Change it through setChaseState so that the matching velocity is set.
	 */
	public  int chaseState;
	/**
	 * x is the movement speed, used for walking, flying speed and wander leg timing. y is the
	 * vertical launch speed that setState(5) uses when no wanderTarget is set.
	 */
	public  Vector2 size;
	public  int level;
	public  int hp;
	/**
	 * hp value that hpRatio was last computed for; -1 forces drawHpBar to recompute it.
	 */
	public  int lastHp;
	public  float hpRatio;
	public  int baseStr;
	public  int baseDex;
	public  int baseInt;
	/**
	 * Countdown to the next special attack. tickAttackCounter subtracts getValue(2) per attack and
	 * reloads it from monsterProp.attackLimit when it reaches zero.
	 */
	public  int attackCount;
	/**
	 * Result of the last tickAttackCounter. When true, the attack's actors and hits use the
	 * special sprites and the special path in takeAttack.
	 */
	public  boolean attacking;
	public  boolean attackFinished;
	Sprite effectSprite;
	public AttackProp monsterProp;
	/**
	 * Cooldown before the next attack, decreased by updateAi. Entering state 2 sets it to a fifth
	 * of getAttackX, and each finished attack sets it to the full getAttackX.
	 */
	public  float stateTimer;
	public  float attackSpeed;
	/**
	 * While positive, updateSprite freezes the sprite and its effects. Type 2 attacks set it from
	 * monsterProp.param on the attacking model itself.
	 */
	public  float frozenTimer;
	/**
	 * Set to 0.1 s by each hit. draw tints the model red while it is positive, and updateTimers
	 * holds back the knockback slide until it has run out.
	 */
	public  float redFlashTimer;
	/**
	 * Hit shake: draw jitters the sprite, updateMove stops, and setSubState lets side-1 models
	 * take sub-state 5 only while it runs.
	 */
	public  float shakeTimer;
	/**
	 * Critical-hit slide. For knockbackTimer seconds after the red flash, updateTimers moves the
	 * model 800 units per second; a knockbackDir (the attacker's facing) of 1 moves it toward
	 * smaller x.
	 */
	public  float knockbackTimer;
	public  int knockbackDir;
	public  boolean extraFlag;
	/**
	 * Marks a large health bar: drawHpBar uses width 120 instead of 56, hits cause no shake, and
	 * below 30% of maxHp updateTimers turns on isBoss.
	 */
	public  boolean wideHpBar;
	/**
	 * Distance from position at which drawDamageSprite draws the arrow, scaled by the screen
	 * factor. setJob sets it for jobs 0 to 3; otherwise it keeps the 100 from getInstance.
	 */
	public  float hpBarOffsetY;
	/**
	 * sprite.scale.x that the bounds offset was last computed for; -1 forces the first computation
	 * in updateTimers.
	 */
	public  float lastSpriteScale;
	/**
	 * While positive, takeAttack ignores hits and draw blinks the sprite; setInvincibleTimer
	 * starts 3 seconds.
	 */
	float invincibleTimer;
	/**
	 * Drawn-frame counter for the invincibility blink, cycling from 1 to 10.
	 */
	public  int blinkCounter;
	public  Vector2 spawnPosition;
	/**
	 * One-shot effects loaded by loadPriestEffects and started by playEffectA, B and C. They are
	 * updated and drawn only while playing.
	 */
	Sprite hitEffectOne;
	Sprite hitEffectTwo;
	Sprite hitEffectThree;
	/**
	 * Aura texture and its scale for job 3, set up by loadSkillEffects and drawn by
	 * drawSkillEffect.
	 */
	Texture2D priestAuraSprite;
	Vector2 priestAuraScale;
	Sprite auraEffectA;
	/**
	 * Whether auraEffectA was loaded in its buffed form. loadSkillEffects reloads the sprite only
	 * when hasAuraBuff no longer matches.
	 */
	boolean auraActive;
	Sprite levelUpEffectA;
	Sprite levelUpEffectB;
	Sprite buffEffect;
	/**
	 * Turns on the drawFlash colour cycle in draw.
	 */
	public  boolean isBoss;
	/**
	 * Drawn-frame counter for drawFlash, cycling up to 20.
	 */
	public float flashTimer;
	/**
	 * Lets a flying model fall back to a job 0 or 4 enemy when findNearestTarget finds no other.
	 */
	public  boolean canPursue;
	/**
	 * Animation frame that updateAi last spawned attacks for; -1 means none yet.
	 */
	public int lastAttackCount;
	public CharacterModel target;
	
	/**
	 * Key into MonsterDropTable for the experience and loot given on death.
	 */
	public int monsterId;
	/**
	 * One-shot guards in updateAttackState: deathHandled for the kill record and experience,
	 * dropDone for the loot roll.
	 */
	public boolean dropDone;
	public boolean deathHandled;
	/**
	 * When slowed is set, updateTimers multiplies the frame time by slowScale for the state
	 * handler, status effects and sprites, except in states 3 and 5.
	 */
	public boolean slowed;
	public float slowScale;
	/**
	 * While set, updateTimers skips the state handler except in states 3 and 5, and state 4
	 * switches to 5. takeAttack also records the hit side then.
	 */
	public  boolean aggressive;
	/**
	 * In findNearestTarget, side-1 models skip enemies farther than this unless chaseSide points
	 * toward them.
	 */
	public  float targetRange;
	/**
	 * 0 when no side is recorded, 1 after a hit from smaller x, and 2 after a hit from the same or
	 * larger x.
	 */
	int chaseSide;
	/**
	 * Set when castTimer runs out in updateAttackState; after that, drawAttackAnim no longer
	 * pauses the sprite in state 4.
	 */
	public boolean attackEnded;
	/**
	 * Blink timer of state 3 for side-1 models: drawAttackAnim starts it at 1.5 s and
	 * updateAttackState counts it down. -1 means it has not started.
	 */
	public float castTimer;
	
	/**
	 * Three item slots whose totals feed getValuePlayer. loadFromStrings and equipItem create them
	 * when absent, and addDefaultEquip replaces them.
	 */
	public AttachmentSlots equip;
	/**
	 * Active status effects, created by the first addSkillEffect.
	 */
	public StatusEffectManager skillEffect;
	/**
	 * Shared clock: elapsed time in hop and knockback arcs, remaining time of a wander leg, and
	 * the one-second re-aim timer of a chase. setState zeroes it.
	 */
	public  float jumpTime;
	/**
	 * Start point of the current arc, recorded by setState and resetWanderDirection.
	 */
	public float jumpStartY;
	public float jumpStartX;
	/**
	 * Hop velocity that resetWanderDirection copies into origin, mirrored in x when facing 1.
	 */
	public float velocityX;
	public float velocityY;
	/**
	 * Time left before the next hop in moveState 2.
	 */
	public float bounceTimer;
	/**
	 * Point used for wandering and by updateChase. In setState(5), an x of -1 means no point, and
	 * a used point is cleared back to -1.
	 */
	public Vector2 wanderTarget;
	/**
	 * Stored stats that getValueMonster returns for types 3, 4, 8 and 5. In calcDamage they serve
	 * as the low and high attack roll, the minimum-damage threshold and the defense.
	 */
	public int monsterValue3;
	public int monsterValue4;
	public int monsterValue8;
	public int monsterValue5;
	/**
	 * Max hp returned for stat 9 by getValueMonster; also the base of the 30% boss threshold in
	 * updateTimers.
	 */
	public int maxHp;
	/**
	 * Attack rectangle relative to position, measured by loadAttackEffect from the attack sprite's
	 * collision bounds. It is used for melee reach, targeting and the debug outline.
	 */
	public float attackOffsetX;
	public float attackOffsetY;
	public float attackWidth;
	public float attackHeight;
	/** Set by a status of kind 1. */
	public boolean invulnerable;
	/** A type 14 attack spawned a flying monster. */
	public boolean flyerSpawned;
	/** The next animation a boss plays loops. */
	public boolean looping;
	/** Where a touch drags this model (state 4). */
	public Vector2 touchPosition = new Vector2();
	/** Not shown to touches. */
	public boolean hidden;
	/** 1: touchable while the guide runs. */
	public int kind;
	public boolean enabled = true;
	/** Save slot id (1..3) of a player, passed to initNewPlayer. */
	public int savedSlot;
	public int levelCap;

	/**
	 * Loads each shared arrow texture only while its slot is null, so repeated calls reuse the
	 * loaded ones; after releaseArrowSprites, a call loads them again.
	 */
	public static void loadArrowSprites() {
		if (arrowSpriteOne == null) {
		    arrowSpriteOne = new Texture2D();
		    arrowSpriteOne = Texture2D.fromPath("UI/SD/player-arrow1.png");
		}
		if (arrowSpriteTwo == null) {
            arrowSpriteTwo = new Texture2D();
            arrowSpriteTwo = Texture2D.fromPath("UI/SD/player-arrow2.png");
        }
        if (arrowSpriteThree == null) {
            arrowSpriteThree = new Texture2D();
            arrowSpriteThree = Texture2D.fromPath("UI/SD/player-arrow3.png");
        }
	}
	
	/**
	 * Frees the shared arrow textures and nulls them, so drawDamageSprite draws nothing for any
	 * model until they are loaded again.
	 */
	public static void releaseArrowSprites() {
		if (arrowSpriteOne != null) {
		    arrowSpriteOne.release();
		    arrowSpriteOne = null;
		}
		if (arrowSpriteTwo != null) {
            arrowSpriteTwo.release();
            arrowSpriteTwo = null;
        }
		if (arrowSpriteThree != null) {
            arrowSpriteThree.release();
            arrowSpriteThree = null;
        }
	}

    /**
     * Delay between attacks: the attack's cooldown, minus equipment bonus 12 for models not on
     * side 1. For example, a cooldown of 1.2 with a bonus of 0.3 gives 0.9 s. updateAi and
     * setState(2) load it into stateTimer.
     */
    public float getAttackX() {
		float x = monsterProp.cooldown;
		
		if (side != 1 && equip != null) {
			x -= equip.totalScale(12);
		}
		
		return x;
	}
	
	/**
	 * Reach radius: the attack's range, plus equipment bonus 13 for models not on side 1, used by
	 * the circular check in isTargetInReach. For example, a range of 150 plus 20 gives 170.
	 */
	public float getAttackY() {
		float y = monsterProp.range;
		
		if (side != 1 && equip != null) {
			y += equip.totalScale(13);
		}

		return y;
	}

	/**
	 * Aura radius of a job 3 model: WIDTH_UNIT plus twice stat 2; any other job gets 0. At screen
	 * scale 1 with a stat 2 of 40, the radius is 300 + 80 = 380.
	 */
	public float getAuraRange() {
	    if (job != 3) {
	        return 0.0f;
	    }
        
        float baseRange = CharacterModel.WIDTH_UNIT;
        float extra = getValuePlayer(2);
        baseRange += (extra * 2);
        
        return baseRange;
	}

	/**
	 * Loads the attack sprite only to read its collision bounds, shrinking the width and height by
	 * 5 each. setMonsterProp calls it for attack type 0, whose hits are checked as rectangles.
	 */
	public void loadAttackEffect() {
		String fileName = String.format("spr/att_%d.spr", monsterProp.spriteId);
		Sprite sprite = new Sprite();
		sprite.load(fileName);
		Rect rc = sprite.getCollisionBounds();
		attackOffsetX = rc.position.x;
		attackOffsetY = rc.position.y;
		attackWidth = rc.size.width - 5.0f;
		attackHeight = rc.size.height - 5.0f;
	}
	
	/**
	 * Requests from SpriteCache each sprite path the current attack refers to, skipping ids of 0.
	 * It also requests the status-effect sprite when StatusEffect gives a path for the effect
	 * type.
	 */
	public void loadMonsterSprites() {
		AttackProp prop = this.monsterProp;
		String path;
		
		if (prop.spriteId != 0) {
			path = String.format("spr/att_%d.spr", prop.spriteId);
			SpriteCache.getSprite(path);
		}
			
		if (prop.specialSpriteId != 0) {
			path = String.format("spr/att_%d.spr", prop.specialSpriteId);
			SpriteCache.getSprite(path);
		}
	
		if (prop.collisionSpriteId != 0) {
			path = String.format("spr/col_%d.spr", prop.collisionSpriteId);
			SpriteCache.getSprite(path);
		}
		
		if (prop.specialCollisionSpriteId != 0) {
			path = String.format("spr/col_%d.spr", prop.specialCollisionSpriteId);
			SpriteCache.getSprite(path);
		}
		
		path = StatusEffect.spritePath(prop.effectType);
		if (path != null) {
			SpriteCache.getSprite(path);
		}
	}
	
	/**
	 * Starts a hop. It restarts the arc clock from the current point, takes velocityX and
	 * velocityY as the launch velocity (x mirrored when facing 1), and waits moveSpeedFactor
	 * before the next hop. With getInstance's velocity (141, -212) and gravity 600, y = -212t +
	 * 300t², which is back at the start height after about 0.71 s.
	 */
	public void resetWanderDirection() {
		jumpTime = 0.0f;
		jumpStartX = position.x;
		jumpStartY = position.y;
        origin.y = velocityY;
        if (facing == 1) {
            origin.x = -velocityX;
        } else {
            origin.x = velocityX;
        }
		bounceTimer = moveSpeedFactor;
	}

	/**
	 * Picks a point up to 60 units away on each axis (nextInt(120) - 60 spans -60 to 59), and a
	 * velocity that reaches it as jumpTime counts down to zero. The leg time depends only on size:
	 * with (80, 400), sqrt(6400 + 160000) / 80 / 4 ≈ 1.27 s.
	 */
	public void randomizeWander() {
		wanderTarget.x = position.x + random.nextInt(120) - 60.0f;
		wanderTarget.y = position.y + random.nextInt(120) - 60.0f;
		
		float speed = size.x;
		float distance = (float) Math.sqrt(speed * speed + size.y * size.y);
		jumpTime = distance / size.x / 4.0f;
		origin.x = (wanderTarget.x - position.x) / jumpTime;
		origin.y = (wanderTarget.y - position.y) / jumpTime;
	}
	
	/**
	 * Aims origin at the nearest enemy at speed size.x. For example, an enemy at offset (30, 40)
	 * with speed 80 gives (48, 64). With no enemy, it switches to wandering through
	 * setChaseState(0).
	 */
	public void setVelocityTowardTarget() {
        CharacterModel nearest = findNearestTarget();
		
		if (nearest == null) {
			setChaseState(0);
			return;
		}
		
		float dx = nearest.position.x - position.x;
		float dy = nearest.position.y - position.y;
		double angle = Math.atan2(dy, dx);
		origin.x = (float) (size.x * Math.cos(angle));
		origin.y = (float) (size.x * Math.sin(angle));
	}

	/**
	 * True for priority 1, 2 or 3, the same values that select an arrow in drawDamageSprite. These
	 * models advance the round on death, heal through addAuraHp, keep steady under hits, and load
	 * skill effects.
	 */
	public boolean isSpecialMonster() {
		return priority == 1 || priority == 2 || priority == 3;
	}
	
	public boolean isDead() {
		return hp <= 0;
	}
	
	/**
	 * Compares against the max hp from getValue(9), which for side 0 is derived from the current
	 * stats.
	 */
	public boolean isFullHp() {
		return hp == getValue(9);
	}
	
	public boolean isMoveState() {
        return subState == 1;
    }

    public boolean isIdleState() {
        return subState == 0;
    }
	
	public boolean isFlying() {
        return moveState == 3 || moveState == 4;
    }

	/**
	 * Awards the monster's experience, raised by the percentage aura bonus 14 and truncated: 40
	 * exp with a 25% bonus gives 50. An unknown monsterId does nothing, and the gain popup appears
	 * only for a positive amount.
	 */
	public void dropGold() {
		MonsterData data = MonsterDropTable.getInstance().getMonster(monsterId);
		
		if (data != null) {
			float percent = World.getInstance().getAuraBonus(14);
			int exp = (int) (data.exp * (percent / 100.0f + 1.0f));
			World.getInstance().advanceTime(exp);

			if (exp > 0) {
				EffectManager.getInstance().addExpGain(exp, this);
			}
		}
	}
	
	/**
	 * Rolls this monster's loot with aura bonus 15 truncated to an int. rollDrop returns the kind
	 * in x and the amount or group in y; kinds other than 1 and 2 drop nothing.
	 */
	public void dropRandomLoot() {
	    MonsterDropTable monsterDrops = MonsterDropTable.getInstance();
	    MonsterData data = monsterDrops.getMonster(monsterId);
	    
	    if (data != null) {
            float percent = World.getInstance().getAuraBonus(15);
            
            Vector2 drop = monsterDrops.rollDrop(data, (int) percent);
            int dropType = (int) drop.x;
            int dropValue = (int) drop.y;
            
            AssetUtil.logVerbose(String.format("percent = %f,  type = %d, value = %d", percent, dropType, dropValue));
            
            if (dropType == 1) {
                // gold
                int gold = (int) (dropValue * (World.getInstance().getAuraBonus(0) + 1.0f) + 0.5f);
                
                // The pickup shows the World-scaled amount, while the record adds the unscaled
                // gold.
                int scaledGold = World.getInstance().getScaledValue(gold);
                
                ItemDropManager.getInstance().spawnDrop(scaledGold, position);
                
                GameRecord.getInstance().addGold(gold);
            } else if (dropType == 2) {
                // item
                int job = World.getInstance().getRandomPlayerJob();
                // The item comes from the group for the job that World.getRandomPlayerJob
                // returned.
                int itemID = ItemGroupManager.getInstance().getItemIdByJob(job, dropValue);
                
                // Ids without item data are logged and skipped instead of spawned.
                if (ItemDataManager.getInstance().getItemData(itemID) == null) {
                    AssetUtil.log(String.format("item data is nil, itemID=%d", itemID));
                } else {
                    ItemDropManager.getInstance().spawnDropAtEnd(itemID, position);
                }
            }
        }
	}
	
	/**
	 * Runs after each hp change in takeAttack. At hp 0, a special model advances the round unless
	 * World is upgrading. Models in states 4 or 5 keep their state, since updateChase and
	 * updateKnockback handle death themselves; all others enter state 3.
	 */
	public void checkDeath() {
		if (hp <= 0) {
			if (!World.getInstance().isUpgrading && isSpecialMonster()) {
				World.getInstance().tryAdvanceRound();
			}

			if (index != 4 && index != 5) {
				setState(3);
			}
			
			setSubState(3);
		}
	}
	
	/**
	 * Restores full hp, returns to idle, reloads the special-attack counter and restarts the
	 * sprite.
	 */
	public void revive() {
		hp = getValue(9);
		setState(0);
		setSubState(0);
		resetAttackCount();
		sprite.play();
	}
	
	public void resetHp() {
		hp = getValue(9);
	}
	  
	public void setInvincibleTimer() {
		invincibleTimer = 3.0f;
	}
    
    /**
     * Replaces the sprite with one built for the current job and appearance. The new sprite takes
     * the old sprite's position, scale and size objects, so effects that share that position stay
     * attached. A living model then enters state 5 and sub-state 5; a dead one plays animation 3
     * once.
     */
    public void rebuildSprite() {
        PlayerModel newSprite = new PlayerModel();
        newSprite.setModel(job, appearance);
        
        newSprite.position = sprite.position;
        newSprite.scale = sprite.scale;
        newSprite.size = sprite.size;
        
        newSprite.position.set(sprite.position.x, sprite.position.y);
        sprite = newSprite;
        setFacing(facing);
        sprite.applyParts(appearance);
        
        if (!isDead()) {
            setState(5);
            setSubState(5);
        } else {
            sprite.playAnimation(3);
            sprite.loop = false;
        }
    }

    /**
     * Light reset of the transient combat state (timers, target, status effects); hp, stats and
     * equipment stay.
     */
    public void reset() {
        target = null;
        stateTimer = 0.0f;
        frozenTimer = 0.0f;
        redFlashTimer = 0.0f;
        shakeTimer = 0.0f;
        knockbackTimer = 0.0f;
        // -1 makes updateAi treat the next animation frame as new and makes drawHpBar recompute
        // its ratio.
        lastAttackCount = -1;
        lastHp = -1;
        attacking = false;
        if (skillEffect != null) {
            skillEffect.removeAll();
        }
    }

    /** A light reset that also puts a living model back to idle. */
    public void resetState() {
        reset();
        if (!isDead()) {
            setState(0);
            setSubState(0);
        }
    }

    /**
     * Pushes the current position to the sprite and the attached effects again, for use after
     * position was changed directly.
     */
    public void refreshPosition() {
        setPositionVector(position);
    }

    /**
     * Reloads the special-attack countdown from the current attack definition.
     */
    public void resetAttackCount() {
        attackCount = monsterProp.attackLimit;
    }

	/**
	 * Removes every status effect, as reset does, without touching any other state.
	 */
	public void updateSkill() {
	    if (skillEffect != null) {
	        skillEffect.removeAll();
	    }
	}
	
	/**
	 * Counts one attack toward the next special attack and returns true when this attack is the
	 * special one. Attacks without both special sprite ids, and types 8, 9, 10 and 14, are never
	 * special and keep the counter full.
	 */
	public boolean tickAttackCounter() {
		if (monsterProp.specialSpriteId == 0 || monsterProp.specialCollisionSpriteId == 0) {
            resetAttackCount();
            return false;
        }
        
		switch (monsterProp.type) {
		case 8:
		case 9:
		case 10:
		case 14:
			resetAttackCount();
			return false;

		default:
			break;
		}

		// For example, a limit of 100 with getValue(2) of 30 goes 70, 40, 10, then -20, so every
		// fourth attack is special. A getValue(2) of 0 never brings the counter down.
		attackCount -= getValue(2);
        
        if (attackCount <= 0) {
            resetAttackCount();
            return true;
        }

        return false;
	}

	/**
	 * True when equipment bonus 25 is positive, and false without equipment. loadSkillEffects
	 * picks the aura sprite by it.
	 */
	public boolean hasAuraBuff() {
		float auraValue = equip != null ? equip.totalScale(25) : 0.0f;
		return auraValue > 0.0f;
	}

	/**
	 * Restores a model from the string list written by loadPlayers, starting at index. The order
	 * is job, facing flag, level, attack count, hp, three base stats, speed and attack speed, then
	 * item id and two gem ids for each of three slots. It returns the 19 entries consumed, or -1
	 * for a null list or a start past the end; the list must hold all 19 entries from index.
	 */
	public int loadFromStrings(String[] strings, int index) {
		if (strings == null) {
            AssetUtil.log("Model updateArray, array is null");
            return -1;
        }

        if (index >= strings.length) {
            AssetUtil.log("Model updateArray, index out of bound" + index + "/" + strings.length);
            return -1;
        }

        AssetUtil.logVerbose("Model updateArray: array[] length = " + strings.length);
        
        int offset = index;
        int value = 0;
        float weight = 0.0f;

        // job
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        // setJob can run before the sprite exists, since it only sets the arrow offset.
        setJob(value);
        
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        // Saved as 1 or -1; only 1 turns the flag on.
        facingEnemy = value == 1;
        
        // level
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        level = value;
        
        // attack count
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        attackCount = value;
        
        // hp
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        hp = value;

        // base strength
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        baseStr = value;

        // base agility
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        baseDex = value;

        // base magic
        value = AssetUtil.parseIntOrNegOne(strings[offset++]);
        baseInt = value;

        // move speed
        float speed = AssetUtil.parseFloatOrNegOne(strings[offset++]);

        // attack speed
        weight = AssetUtil.parseFloatOrNegOne(strings[offset++]);
        attackSpeed = weight;

        int itemId = -1;
        // Creates equipment only when absent; the three attach calls below replace its items.
        if (equip == null) {
            AttachmentSlots slots = new AttachmentSlots();
            slots.handle(this);
            equip = slots;
        }
        ItemInstance newItem = new ItemInstance();
        
        // slot 0 item
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        int primaryId = itemId;
        
        // slot 0 main gem
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        int weight1 = itemId;
        
        // slot 0 side gem
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        int weight2 = itemId;
        
        newItem = ItemDataManager.getInstance().newItemInstance(primaryId);
        newItem.gem1Id = weight1;
        newItem.gem2Id = weight2;
		// The first slot supplies the body and back part ids and the attack definition, so it is
		// attached before setMonsterProp.
		equip.attachFirst(newItem);

		int bodyId = newItem.iconId;
        int backId = newItem.iconVariant;
		
		AttackProp attProp = AttackManager.getInstance().getAttack(newItem.attackPropId);
        // If the attack definition is not found, this is logged and the previous monsterProp stays
        // in place.
        if (attProp == null) {
            AssetUtil.log("updateByArray, attProp is nil");
        } else {
            setMonsterProp(attProp);
        }

        // slot 1 item
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        primaryId = itemId;
        
        // slot1 main gem
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        weight1 = itemId;

        // slot1 side gem
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        weight2 = itemId;

        newItem = ItemDataManager.getInstance().newItemInstance(primaryId);
        newItem.gem1Id = weight1;
        newItem.gem2Id = weight2;
		equip.attachSecond(newItem);

	    int feetId = newItem.iconId;

        // slot 2 item
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        primaryId = itemId;
        
        // slot2 main gem
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        weight1 = itemId;

        // slot2 side gem
        itemId = AssetUtil.parseIntOrNegOne(strings[offset++]);
        weight2 = itemId;

        newItem = ItemDataManager.getInstance().newItemInstance(primaryId);
        newItem.gem1Id = weight1;
        newItem.gem2Id = weight2;
		equip.attachThird(newItem);

		int legId = newItem.iconId;
		
		// Parts in sprite order: the third slot's icon, the second slot's icon, then the first
		// slot's icon and variant.
		appearance = Quad.of(legId, feetId, bodyId, backId);
        
        PlayerModel newSprite = new PlayerModel(); 

        newSprite.setModel(job, appearance);

        if (newSprite == null) {
            AssetUtil.log("load player, sprite is nil");
            return -1;
        }

        sprite = newSprite;
        sprite.applyParts(appearance);
        
        // Reloads the counter from the new attack, so the attack count read above does not carry
        // over.
        resetAttackCount();

        // The saved speed becomes size.x; the vertical launch speed is fixed at 400.
        size = new Vector2(speed, 400.0f);
        
        // Always 19 on success, which lets callers step to the next record.
        return offset - index;
    }

	/**
	 * Sets every per-model field to its starting value and loads the shared effect sprite att_6400
	 * in a stopped state. It has to run before the model is used, because randomizeWander,
	 * loadMonsterFile and setState use wanderTarget, effectSprite and monsterProp without null
	 * checks.
	 */
	public void getInstance() {
		size = new Vector2(80.0f, 400.0f);
		// Walking speed equals size.x, which is 80 by default.
		origin.x = size.x;

		facingEnemy = true;
		jumpTime = 0.0f;
		bounceTimer = 0.0f;
		jumpStartY = 0.0f;
		jumpStartX = 0.0f;
		dropDone = false;
		deathHandled = false;
		monsterProp = new AttackProp();
		slowed = false;
		slowScale = 1.0f;
		aggressive = false;
		moveState = 1;
		// -45 degrees with speeds 200 and 300 gives about (141, -212) as the hop launch velocity.
		setVelocityByAngle(200.0f, 300.0f, MathUtil.toRadians(-45.0));

		wanderTarget = new Vector2(-1.0f, -1.0f);
		equip = null;
		attacking = false;
		attackFinished = false;
		effectSprite = new Sprite();
		effectSprite.load("spr/att_6400.spr");
		effectSprite.stop();
		skillEffect = null;
		chaseSide = 0;
		attackSpeed = 1.0f;
		lastAttackCount = -1;
		castTimer = -1.0f;
		attackEnded = false;
		redFlashTimer = 0.0f;
		shakeTimer = 0.0f;
		knockbackTimer = 0.0f;
		extraFlag = false;
        invincibleTimer = 0.0f;
		wideHpBar = false;
		lastHp = -1;
		hpBarOffsetY = 100.0f;
		lastSpriteScale = -1.0f;

		hitEffectOne = null;
		hitEffectTwo = null;
		hitEffectThree = null;
		isBoss = false;
		canPursue = false;
		priestAuraSprite = null;
		auraEffectA = null;
		auraActive = false;
		levelUpEffectA = null;
		levelUpEffectB = null;
		buffEffect = null;
	}	
	
	/**
	 * State 2 handler. It counts down the cooldown and starts an attack through loadMonsterFile
	 * when it expires. While an attack sub-state plays, it spawns attacks frame by frame. After
	 * the animation wraps, it returns to sub-state 0 and restarts the full cooldown.
	 */
	public void updateAi(float deltaTime) {
		reduceStateTimer(deltaTime);
		
		if (printPlayers()) {
			boolean readyForNewAttack = false;
			
			// While attacking, each change of animation frame runs spawnFrameAttacks once, so each
			// frame's marks fire once. A lastAttackCount of -1 makes the first frame count as new.
			int attackCount = sprite.getFrameIndex();
			// the frame index wrapped around, so the attack animation is over
			readyForNewAttack = attackCount < lastAttackCount;
			
			if (readyForNewAttack) {
				// Assigned directly rather than through setSubState, so no idle animation is
				// requested and the side-1 restrictions do not apply.
				subState = 0;
				lastAttackCount = -1;
				stateTimer = getAttackX();
			} else if (lastAttackCount != attackCount) {
				spawnFrameAttacks();
				lastAttackCount = attackCount;
			}
		} else if (monsterProp.type != 14 
				|| World.getInstance().getDefaultValue() < 20) {
			if (stateTimer <= 0) {
				loadMonsterFile();
			}
		}
	}

    /**
     * Moves the model, its sprite, and the attached aura and level effects together. buffEffect
     * and the hit effects take position at draw time instead.
     */
    @Override
    public void setPosition(float x, float y) {
        position.set(x, y);
        sprite.position.set(x, y);
        if (auraEffectA != null) {
            auraEffectA.position.set(x, y);
        }
        if (levelUpEffectA != null) {
            levelUpEffectA.position.set(x, y);
        }
        if (levelUpEffectB != null) {
            levelUpEffectB.position.set(x, y);
        }
    }
    
    /**
     * Splits two speeds by one angle, x from the cosine and y from the sine; see getInstance for
     * the default launch velocity.
     */
    public void setVelocityByAngle(float speedX, float speedY, double angle) {
        velocityX = (float) (speedX * Math.cos(angle));
        velocityY = (float) (speedY * Math.sin(angle));
    }

	/**
	 * Facing 1 flips the sprite horizontally, and any other value shows it unflipped. facing is
	 * stored even when there is no sprite yet.
	 */
	@Override
	public void setFacing(int direction) {
		facing = direction;
		
		if (sprite == null) {
			AssetUtil.log("setDir, sprite is null");
			return;
		}
		
		if (direction == 1) {
			sprite.setFlipX(true);
		} else {
            sprite.setFlipX(false);
		}
	}
	
	/**
	 * Creates the status-effect manager on first use.
	 */
	public void addSkillEffect(int type, int value, float duration) {
		if (skillEffect == null) {
			skillEffect = new StatusEffectManager();
			skillEffect.init(this);
		}

		skillEffect.add(type, value, duration);
	}

	/**
	 * Shows value as a floating number on this model, drifting left when lookLeft is set and right
	 * otherwise.
	 */
	public void showDamageNumber(int value, Vector2 pos, boolean lookLeft) {
	    EffectManager.getInstance().addFloatingEffect(value, this, lookLeft ? NumDirection.NUM_LEFT : NumDirection.NUM_RIGHT);
	}
	
	/**
	 * Heals a special attacker by part of the damage it dealt; other attackers and zero damage are
	 * ignored. The amount is truncated and at least 1: 15% of 30 damage gives 4, and 5% of 10
	 * gives 0.5, raised to 1.
	 */
	public void addAuraHp(CharacterModel attacker, int damage) {
	    if (!attacker.isSpecialMonster()) {
            return;
        }

        if (damage == 0) {
            return;
        }
        
        // In challenge mode only a job 3 attacker heals, using its equipment bonus 0 as a fraction
        // of the damage, through World.applyAuraEffects.
        if (World.getInstance().challengeMode) {
            if (attacker.job != 3) {
                return;
            }
            
            AttachmentSlots equip = attacker.equip;
            if (equip == null) {
                AssetUtil.log("addAuraHP, MODEL_JOB_PRIEST, equip is null");
            } else {
                float heal = equip.totalScale(0);
                if (heal > 0.0f) {
                    int value = (int) (heal * damage);
                    if (value < 1) {
                        value = 1;
                    }
                    
                    World.getInstance().applyAuraEffects(value);
                }
            }
        } else {
            // Outside challenge mode the percentage comes from World, and it applies only while
            // the attacker is below full hp.
            if (!attacker.isFullHp()) {
                float auraPercent = World.getInstance().getHpAuraPercent(attacker);
                float auraRatio = auraPercent * 0.01f;
                AssetUtil.logVerbose("Model addAuraHP:auraPercent is " + auraRatio);
                if (auraRatio > 0.0f) {
                    int gainHP = (int) (auraRatio * damage);
                    if (gainHP < 1) {
                        gainHP = 1;
                    }
                    AssetUtil.logVerbose("Model addAuraHP:gainHP is " + gainHP);
                    World.getInstance().applyHitEffect(attacker, gainHP);
                }
            }
        }
    }
	
	/**
	 * Applies one hit from attacker at point, and does nothing while this model is invincible.
	 * Damage is rolled from the attacker's stats 3 and 4. The model then flashes red, shows the
	 * number, loses hp and checks for death before the attacker's heal. A surviving model may
	 * shake, receive a status effect and record the hit side.
	 */
	public void takeAttack(CharacterModel attacker, Vector2 point, boolean special, boolean critical) {
		if (attacker == null) {
            AssetUtil.log(String.format("model (%s) is under attack, attacker is nil", name));
            return;
        }
	    
        if (invincibleTimer > 0.0f) {
            return;
        }
        
		AttackProp prop = attacker.monsterProp;
		int effect = prop.effectType;
		int damage = calcDamage(attacker.getValue(3), attacker.getValue(4));

		// On special hits, effect 5 adds its value as flat bonus damage instead of a status
		// effect.
		if (special && effect == 5) {
			damage += prop.effectValue;
		}

		this.redFlashTimer = 0.1f;

		// A critical hit pushes the model along the attacker's facing for 0.1 s after the red
		// flash, and World.onTargetLost is called for it.
		if (critical) {
			knockbackTimer = 0.1f;
			knockbackDir = attacker.facing;
			World.getInstance().onTargetLost(this);
		}

		// An attacker at smaller x makes the number drift left.
		showDamageNumber(damage, point, attacker.position.x < position.x);
		addHp(-damage);
		// checkDeath has to follow the hp change; the early return below then skips shake and
		// status effects on a model that has just died.
		checkDeath();
        addAuraHp(attacker, damage);

		if (isDead()) {
			return;
		}
		    
		// shakeTimer is set before setSubState(5) because side-1 models accept sub-state 5 only
		// while shaking.
		if (!isSpecialMonster() && !wideHpBar) {
			shakeTimer = 0.2f;
			setSubState(5);
		}

		// Effects 1 to 4 become status effects. effectValue is the status value and effectTime its
		// duration, and a special attacker's equipment bonus for that effect raises each of them.
		if (special) {
			if (effect == 0 || effect == 5) {
				return;
			}

			int duration = prop.effectValue;
			float multiplier = prop.effectTime;
			float scaleAdd = 0.0f;
			float durationAdd = 0.0f;

			if (attacker.isSpecialMonster()) {
				AttachmentSlots equip = attacker.equip;
				if (effect == 1) {
					scaleAdd = equip.totalScale(21);
				} else if (effect == 2) {
					durationAdd = equip.totalScale(20);
					scaleAdd = equip.totalScale(24);
				} else if (effect == 3) {
					durationAdd = equip.totalScale(19);
					scaleAdd = equip.totalScale(23);
				} else if (effect == 4) {
					durationAdd = equip.totalScale(18);
					scaleAdd = equip.totalScale(22);
				}
	            
	            // Compound assignment to the int truncates, so a value of 3 plus 1.7 becomes 4.
	            duration += durationAdd;
	            multiplier += scaleAdd;
	        }
			    
			addSkillEffect(effect, duration, multiplier);
		}
		    
		// chaseSide records which side the hit came from. findNearestTarget then keeps out-of-range
		// targets only on that side, and entering state 2 resets it.
		if (aggressive && this.index == 0) {
			if (attacker.position.x >= this.position.x) {
				this.chaseSide = 2;
			} else {
				this.chaseSide = 1;
			}
		}
	}
	
	/**
	 * Replaces the equipment with the job's starting weapon, armor and accessory from RoleData and
	 * copies their icons into appearance. Jobs 0 and 1 choose among weapon ids by the weapon slot
	 * of the current appearance. When none matches, it logs and returns with empty slots and the
	 * sprite parts unchanged.
	 */
	public void addDefaultEquip(RoleData baseData) {
        equip = new AttachmentSlots();
        equip.handle(this);

        ItemInstance newItem = null;
        ItemDataManager dataManager = ItemDataManager.getInstance();

        int weaponSlot = PlayerModel.weaponSlotOf(appearance.third);

        if (job == 0) {
            if (weaponSlot == 0) {
                newItem = dataManager.newItemInstance(baseData.weaponId);
            } else if (weaponSlot == 1) {
                newItem = dataManager.newItemInstance(baseData.weaponId2);
            } else if (weaponSlot == 2) {
                newItem = dataManager.newItemInstance(baseData.weaponId3);
            }
            
            if (newItem == null) {
                AssetUtil.log("Model addDefaultEquip: MODEL_JOB_WARRIOR item is null");
                return;
            }
            
            // The weapon goes to the first slot and sets parts three and four, the armor goes to
            // the third slot and part one, and the accessory goes to the second slot and part two.
            equip.attachFirst(newItem);
            appearance.third = newItem.iconId;
            appearance.fourth = newItem.iconVariant;
            
            newItem = dataManager.newItemInstance(baseData.armorId);
            equip.attachThird(newItem);
            appearance.first = newItem.iconId;
            
            newItem = dataManager.newItemInstance(baseData.accessoryId);
            equip.attachSecond(newItem);
            appearance.second = newItem.iconId;
        } else if (job == 1) {
            if (weaponSlot == 3) {
                newItem = dataManager.newItemInstance(baseData.weaponId);
            } else if (weaponSlot == 4) {
                newItem = dataManager.newItemInstance(baseData.weaponId2);
            }
            
            if (newItem == null) {
                AssetUtil.log("Model addDefaultEquip: MODEL_JOB_THIEF item is null");
                return;
            }
            
            equip.attachFirst(newItem);
            appearance.third = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.armorId);
            equip.attachThird(newItem);
            appearance.first = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.accessoryId);
            equip.attachSecond(newItem);
            appearance.second = newItem.iconId;
        } else if (job == 2) {
            newItem = dataManager.newItemInstance(baseData.weaponId);
            if (newItem == null) {
                AssetUtil.log("Model addDefaultEquip: MODEL_JOB_MAGE item is null");
                return;
            }
            
            equip.attachFirst(newItem);
            appearance.third = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.armorId);
            equip.attachThird(newItem);
            appearance.first = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.accessoryId);
            equip.attachSecond(newItem);
            appearance.second = newItem.iconId;
        } else if (job == 3) {
            newItem = dataManager.newItemInstance(baseData.weaponId);
            equip.attachFirst(newItem);
            appearance.third = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.armorId);
            equip.attachThird(newItem);
            appearance.first = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.accessoryId);
            equip.attachSecond(newItem);
            appearance.second = newItem.iconId;
        } else if (job == 4) {
            newItem = dataManager.newItemInstance(baseData.weaponId);
            equip.attachFirst(newItem);
            appearance.third = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.armorId);
            equip.attachThird(newItem);
            appearance.first = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.accessoryId);
            equip.attachSecond(newItem);
            appearance.second = newItem.iconId;
            // Job 4 clears part four instead of taking the weapon's icon variant; jobs 1, 2, 3 and
            // 5 leave it as it was.
            appearance.fourth = 0;
        } else if (job == 5) {
            newItem = dataManager.newItemInstance(baseData.weaponId);
            equip.attachFirst(newItem);
            appearance.third = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.armorId);
            equip.attachThird(newItem);
            appearance.first = newItem.iconId;
            newItem = dataManager.newItemInstance(baseData.accessoryId);
            equip.attachSecond(newItem);
            appearance.second = newItem.iconId;
        }
        
        // Any other job gets an empty equipment set, but the parts are still applied.
        sprite.applyParts(appearance);
    }

	/**
	 * Vector form of setPosition, which keeps the same attached effects aligned.
	 */
	@Override
	public void setPositionVector(Vector2 vec) {
	    position.set(vec.x, vec.y);
	    sprite.position.set(vec.x, vec.y);
	    if (auraEffectA != null) {
	        auraEffectA.position.set(vec.x, vec.y);
	    }
	    if (levelUpEffectA != null) {
	        levelUpEffectA.position.set(vec.x, vec.y);
	    }
	    if (levelUpEffectB != null) {
	        levelUpEffectB.position.set(vec.x, vec.y);
	    }
	}

	/**
	 * Switches the attack definition, requests its sprites and, for type 0, measures the attack
	 * rectangle. newProp must not be null, since loadMonsterSprites reads it right away.
	 */
	public void setMonsterProp(AttackProp newProp) {
		this.monsterProp = newProp;
		loadMonsterSprites();
		
		if (monsterProp.type == 0) {
            loadAttackEffect();
        }
	}

	/**
	 * Draws the model in layers: the optional range outline, then the tinted sprite with aura,
	 * level and buff effects, then the shared effect sprite and the status effects. Tints for the
	 * red flash, boss flash and invincibility blink are set before the sprite and reset to opaque
	 * white afterwards. Side-1 models in state 3 hand off to drawAttackAnim.
	 */
	public void draw(GL10 gl) {
        PlayerModel sprite = this.sprite;
        
        if (sprite == null) {
            AssetUtil.log(String.format("draw model, model sprite is nil %s", name));
            return;
        }
        
        boolean paused = World.getInstance().isPaused();
        float attackOffsetX = this.attackOffsetX;
        float attackOffsetY = this.attackOffsetY;
        float attackWidth = this.attackWidth;
        float attackHeight = this.attackHeight;
        
        if (showAttackRange) {
            if (!isDead()) {
                if (monsterProp.type == 0) {
                    // Facing 1 mirrors the rectangle across position: an offset of 20 with width
                    // 60 becomes -80, spanning -80 to -20.
                    if (facing == 1) {
                        attackOffsetX = 0.0f - (attackOffsetX + attackWidth);
                    }
                    if (side == 1) {
                        GlPrimitives.drawOutline(gl, position.x+attackOffsetX, position.y+attackOffsetY, attackWidth, attackHeight, GlColor.BLUE);
                    } else {
                        GlPrimitives.drawOutline(gl, position.x+attackOffsetX, position.y+attackOffsetY, attackWidth, attackHeight, GlColor.RED);
                    }
                } else {
                    if (auraSprite == null) {
                    }
                    
                    float scale = monsterProp.range / 50;
                }
            }
        }
        
        if (index == 3) {
            if (side == 1) {
                drawAttackAnim(gl);
                return;
            }
            
            // Other models in state 3 pause once their sprite reports state 4.
            if (sprite.state == 4) {
                sprite.pause();
            }
        }
        
        // The tints are applied in this order, so the boss flash and the invincibility blink
        // override the red flash colour.
        if (redFlashTimer > 0) {
            GlPrimitives.setColor(gl, 0.8f, 0.0f, 0.0f, 1.0f);
        }
        
        if(!paused && isBoss) {
            drawFlash(gl);
        }
        
        // Counts drawn frames, not time: counts 1 to 5 draw at 0.8 alpha, 6 to 10 at 0.1, and then
        // the cycle restarts.
        if(!paused && invincibleTimer > 0) {
            ++blinkCounter;
            
            if (blinkCounter <= 5) {
                GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 0.8f);
            } else if (blinkCounter >= 5) {
                GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 0.1f);
                if (blinkCounter >= 10) {
                    blinkCounter = 0;
                }
            }
        }
        
        // Jitters by up to 5 units in x and 2 in y around position, moving only the sprite;
        // updateTimers puts it back when the shake ends.
        if (!paused && shakeTimer > 0) {
            float randomX = (position.x + random.nextFloat() * 10 - 5);
            float randomY = (position.y + random.nextFloat() * 4 - 2);
            sprite.position.set(randomX, randomY);
        }
        
        if (auraEffectA != null && job == 3 && !isDead()) {
            auraEffectA.drawAtDefaultSize(gl);
        }
        
        sprite.draw(gl);
        
        // World's aura level 1 or 2 selects which level effect is drawn; other levels draw none.
        int auraLVL = World.getInstance().getAuraLevel(this);
        if(levelUpEffectA != null && auraLVL == 1 && !isDead()) {
            levelUpEffectA.drawAtDefaultSize(gl);
        } else if(levelUpEffectB != null && auraLVL == 2 && !isDead()) {
            levelUpEffectB.drawAtDefaultSize(gl);
        }
        
        if(buffEffect != null && buffEffect.isPlaying() && !isDead()) {
            // Assigning the position object makes the buff effect follow the model.
            buffEffect.position = position;
            buffEffect.drawAtDefaultSize(gl);
        }
        
        // Resets the colour only when one of the tints above may have been set.
        if (redFlashTimer > 0 || invincibleTimer > 0 || isBoss) {
            GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
        }
        
        if (effectSprite != null) {
            effectSprite.drawAtDefaultSize(gl);
        }
        
        if (skillEffect != null) {
            skillEffect.draw(gl);
        }
    }

	/**
	 * Draws each hit effect that is playing, at the model's position with the given scale.
	 */
	public void drawHitEffects(GL10 gl, Vector2 rotateScaleVector) {
	    if (hitEffectOne != null && hitEffectOne.isPlaying()) {
	        hitEffectOne.scale = rotateScaleVector;
	        hitEffectOne.position = position;
	        hitEffectOne.drawAtDefaultSize(gl);
	    }
	    
	    if (hitEffectTwo != null && hitEffectTwo.isPlaying()) {
	        hitEffectTwo.scale = rotateScaleVector;
            hitEffectTwo.position = position;
	        hitEffectTwo.drawAtDefaultSize(gl);
	    }
	    
	    if (hitEffectThree != null && hitEffectThree.isPlaying()) {
	        hitEffectThree.scale = rotateScaleVector;
	        hitEffectThree.position = position;
	        hitEffectThree.drawAtDefaultSize(gl);
	    }
	}
	
	/**
	 * Moves item from the bag into its slot, returns the replaced item to the bag, then updates
	 * the parts and the attack definition. Returns false when getEquipFlag rejects the item or
	 * there is no bag. A flag of 2 means a weapon for another weapon slot, so the sprite is
	 * rebuilt.
	 */
	public boolean equipItem(ItemInstance item) {
        if (equip == null) {
            equip = new AttachmentSlots();
            equip.handle(this);
        }

        int equipFlag = getEquipFlag(item);
        if (equipFlag <= 0) {
            return false;
        }
        
        ItemBag bag = World.getInstance().itemBag;
        if (bag == null) {
            return false;
        }
        
        bag.removeItem(item);
        ItemInstance replaced;
        
        if (item.isAttackItem()) {
            appearance.third = item.iconId;
            appearance.fourth = item.iconVariant;
            replaced = equip.firstSlot;
            bag.addItem(replaced);
            equip.attachFirst(item);
        } else if (item.isAccessory()) {
            appearance.second = item.iconId;
            replaced = equip.secondSlot;
            bag.addItem(replaced);
            equip.attachSecond(item);
        } else {
            appearance.first = item.iconId;
            replaced = equip.thirdSlot;
            bag.addItem(replaced);
            equip.attachThird(item);
        }
        
        if (equipFlag == 2) {
            rebuildSprite();
        } else if (sprite != null) {
            sprite.applyParts(appearance);
        }

        AssetUtil.logVerbose("Model equipItem equipFlag = " + equipFlag);
        // The attack is re-read from the first slot after every change, including armor and
        // accessories.
        AttackProp attProp = AttackManager.getInstance().getAttack(equip.firstSlot.attackPropId);
        setMonsterProp(attProp);
        
        return true;
    }
	
	/**
	 * True when the model faces the target or is within a small band around it; loadPlayerFile
	 * turns the model around when it is false. For example, at screen scale 1, a target 50 units
	 * toward larger x counts for facing 0 but not for facing 1, since 50 exceeds the 10-unit band.
	 */
	public boolean isInAttackRange(CharacterModel target) {
        int distance = (int) (target.position.x - position.x);
		float attackRange = 10.0f * DeviceInfo.screenScale.y;
		
		// A blocked target widens the band to 78 units; isBlocked in this class returns false.
		if (target.isBlocked()) {
		    attackRange = 78.0f * DeviceInfo.screenScale.y;
        }

		if (Math.abs(distance) <= attackRange) {
		    return true;
        }
        
		if (distance > 0 && this.facing == 0) {
		    return true;
        }
        
		if (distance < 0 && this.facing == 1) {
		    return true;
        }
		
		return false;
    }
	
	/**
	 * Appends this model's 19 fields as strings in the order loadFromStrings reads them. Without
	 * equipment it returns false after the first ten entries have already been appended.
	 */
	public boolean loadPlayers(ArrayList output) {
        if (output == null) {
            return false;
        }
        
        output.add(String.format("%d", job));
        // Stored as 1 or -1; loadFromStrings tests for 1.
        output.add(facingEnemy ? String.format("%d", 1) : String.format("%d", -1));
        output.add(String.format("%d", level));
        output.add(String.format("%d", attackCount));
        output.add(String.format("%d", hp));
        output.add(String.format("%d", baseStr));
        output.add(String.format("%d", baseDex));
        output.add(String.format("%d", baseInt));
        // %f writes six decimal places; loadFromStrings reads speed and attack speed back as
        // floats.
        output.add(String.format("%f", size.x));
        output.add(String.format("%f", attackSpeed));
        
        if (equip == null) {
            return false;
        }
        
        output.add(String.format("%d", equip.firstSlot.itemId));
        output.add(String.format("%d", equip.firstSlot.gem1Id));
        output.add(String.format("%d", equip.firstSlot.gem2Id));
        output.add(String.format("%d", equip.secondSlot.itemId));
        output.add(String.format("%d", equip.secondSlot.gem1Id));
        output.add(String.format("%d", equip.secondSlot.gem2Id));
        output.add(String.format("%d", equip.thirdSlot.itemId));
        output.add(String.format("%d", equip.thirdSlot.gem1Id));
        output.add(String.format("%d", equip.thirdSlot.gem2Id));
        
        return true;
    }
	
	/**
	 * Checks whether item fits this job. It returns -1 for null and 0 when the item's kind or icon
	 * range does not match the job. It returns 1 when the item can be worn, and 2 for a weapon
	 * whose weapon slot differs from the current one, which needs rebuildSprite. For example, job
	 * 0 with icon 4050 gives 1 or 2, depending on weaponSlotOf.
	 */
	public int getEquipFlag(ItemInstance item) {
        if (item == null) {
            return -1;
        }
        
        if (job == 0) {
            if (item.isAttackItem()) {
                if (!MathUtil.inRange(item.iconId, 4001, 4200)) {
                    return 0;
                }
                
                int itemSlot = PlayerModel.weaponSlotOf(item.iconId);
                int modelSlot = PlayerModel.weaponSlotOf(appearance.third);
                
                return itemSlot == modelSlot ? 1 : 2;
            } else if (item.isAccessory()) {
                if (!MathUtil.inRange(item.iconId, 2001, 2100)) {
                    return 0;
                }
        
               return 1;
            } else if (item.isArmor()) {
                if(!MathUtil.inRange(item.iconId, 1001, 1100)) {
                    return 0;
                }
                
                return 1;
            }
        } else if (job == 1) {
            if (item.isAttackItem()) {
                if(!MathUtil.inRange(item.iconId, 4501, 4700)) {
                    return 0;
                }
                
                int itemSlot = PlayerModel.weaponSlotOf(item.iconId);
                int modelSlot = PlayerModel.weaponSlotOf(appearance.third);
                
                return itemSlot == modelSlot ? 1 : 2;
            } else if (item.isAccessory()) {
                if (!MathUtil.inRange(item.iconId, 2501, 2600)) {
                    return 0;
                }
                
                return 1;
            } else if (item.isArmor()) {
                if (!MathUtil.inRange(item.iconId, 1201, 1300)) {
                    return 0;
                }
                
                return 1;
            }
        } else if (job == 2) {
            if (item.isAttackItem()) {
                if (!MathUtil.inRange(item.iconId, 5001, 5200)) {
                    return 0;
                }
                
                int itemSlot = PlayerModel.weaponSlotOf(item.iconId);
                int modelSlot = PlayerModel.weaponSlotOf(appearance.third);
                
                return itemSlot == modelSlot ? 1 : 2;
            } else if (item.isAccessory()) {
                if (!MathUtil.inRange(item.iconId, 3001, 3500)) {
                    return 0;
                }
                
                return 1;
            } else if(item.isArmor()) {
                if (!MathUtil.inRange(item.iconId, 1401, 1600)) {
                    return 0;
                }
                
                return 1;
            }
        } else if (job == 3) {
            if (item.isAttackItem()) {
                if (!MathUtil.inRange(item.iconId, 5201, 5400)) {
                    return 0;
                }
                
                int itemSlot = PlayerModel.weaponSlotOf(item.iconId);
                int modelSlot = PlayerModel.weaponSlotOf(appearance.third);
                
                return itemSlot == modelSlot ? 1 : 2;
            } else if (item.isAccessory()) {
                if (!MathUtil.inRange(item.iconId, 3501, 4000)) {
                    return 0;
                }
                
                return 1;
            } else if (item.isArmor()) {
                if (!MathUtil.inRange(item.iconId, 1601, 1800)) {
                    return 0;
                }
                
                return 1;
            }
        }
        
        // Jobs 4 and 5 use their own icon ranges. An item kind that is not handled for the job
        // ends at 0.
        if (job == 4) {
            if (item.isAttackItem()) {
                if (!MathUtil.inRange(item.iconId, 4201, 4400)) {
                    return 0;
                }
                
                int itemSlot = PlayerModel.weaponSlotOf(item.iconId);
                int modelSlot = PlayerModel.weaponSlotOf(appearance.third);
                
                return itemSlot == modelSlot ? 1 : 2;
            } else if (item.isAccessory()) {
                if (!MathUtil.inRange(item.iconId, 2101, 2200)) {
                    return 0;
                }
                
                return 1;
            } else if (item.isArmor()) {
                if (!MathUtil.inRange(item.iconId, 1101, 1150)) {
                    return 0;
                }
                
                return 1;
            }
        }
        
        if (job == 5) {
            if (item.isAttackItem()) {
                if (!MathUtil.inRange(item.iconId, 4701, 5000)) {
                    return 0;
                }
                
                int itemSlot = PlayerModel.weaponSlotOf(item.iconId);
                int modelSlot = PlayerModel.weaponSlotOf(appearance.third);
                
                return itemSlot == modelSlot ? 1 : 2;
            } else if (item.isAccessory()) {
                if (!MathUtil.inRange(item.iconId, 2601, 3000)) {
                    return 0;
                }
                
                return 1;
            } else if (item.isArmor()) {
                if (!MathUtil.inRange(item.iconId, 1301, 1400)) {
                    return 0;
                }
                
                return 1;
            }
        }
        
        return 0;
    }
	
	/**
	 * Per-frame decision for targeting and state. Dead models, sliding models, models in states 4
	 * and 5, and attacking models are left alone. Once the wave is cleared, side 0 faces toward
	 * larger x and walks or idles. Otherwise a target is chosen, the model turns toward it, and it
	 * moves, idles or enters state 2 depending on reach.
	 */
	public void loadPlayerFile() {
        if (isDead()) {
            return;
        }

        if (knockbackTimer > 0.0f) {
            return;
        }
        
        if (index == 4 || index == 5) {
            return;
        }
        
        if (printPlayers()) {
            return;
        }
        
        if (World.getInstance().waveCleared && this.side == 0) {
            if (this.facing != 0) {
                setFacing(0);
            }
            
            if (facingEnemy) {
                setState(1);
                setSubState(1);
            } else {
                setState(0);
                setSubState(0);
            }
            
            return;
        }
        
        CharacterModel nearest = findNearestTarget();
        boolean selectNew = true;
        
        // The current target is kept unless the two x distances differ by more than 15 units or
        // the target has died; with the nearest at 100 and the target at 110, it stays. A null
        // nearest always clears the target.
        if (nearest != null && target != null) {
            
            float currentDistance =  Math.abs(Math.abs(position.x - nearest.position.x) - Math.abs(position.x - target.position.x));
            
            if (currentDistance > 15 || target.isDead()) {
                selectNew = true;
            } else {
                selectNew = false;
            }
        }

        if (selectNew) {
            target = nearest;
        }
        
        CharacterModel target = this.target;
        // Without a target, flyers keep moving in wander mode and visible ground models idle.
        if (target == null) {
            if (isFlying()) {
                setState(1);
                setChaseState(0);
                setSubState(1);
            } else if (visible) {
                setState(0);
                setSubState(0);
            }
            
            return;
        }
        
        // isInAttackRange being false means the model faces away, so it turns; otherwise the flip
        // is re-applied to match facing.
        if (!isInAttackRange(target)) {
            toggleFacing();
        } else if (facing == 1) {
            sprite.setFlipX(true);
        } else {
            sprite.setFlipX(false);
        }
        
        // Out of reach, the model walks toward the target if facingEnemy, with flyers steering
        // straight at it, or idles if visible. In reach, it attacks by entering state 2.
        if (!isTargetInReach()) {
            if (facingEnemy) {
                setState(1);
                setSubState(1);
                if (isFlying()) {
                    setChaseState(1);
                }
            } else if (visible) {
                setState(0);
                setSubState(0);
            }
        } else {
            if (visible || isFlying()) {
                setState(2);
            }
        }
    }
	
	public void reduceStateTimer(float time) {
	    stateTimer -= time;
	}

	/**
	 * Sets up a side-0 model with id as priority, the name m_<id> and the default parts for
	 * startJob, then sets its facing and idle state. Equipment, stats and hp are not set here;
	 * updateNewPlayer fills them from RoleData.
	 */
	public void initNewPlayer(int id, int startJob) {
	    this.priority = id;
        name = String.format("m_%d", id);
        side = 0;
        
        Quad model = PlayerModel.modelForJob(startJob);
        appearance = Quad.of(model.first, model.second, model.third, model.fourth);
        
        PlayerModel newSprite = new PlayerModel();
        newSprite.setModel(startJob, appearance);
        if (newSprite == null) {
            AssetUtil.logVerbose("initNewPlayer, sprite is nil");
            return;
        }
        
        sprite = newSprite;
        setJob(startJob);
        setFacing(0);
        setState(0);
        setSubState(0);
	}

	/**
	 * Draws a health bar centred on x, 5 units past position.y, 8 units tall and 56 or 120 wide.
	 * The ratio is recomputed only when hp changes: 30 of 120 gives 0.25.
	 */
	public void drawHpBar(GL10 gl) {
	    if (isDead()) {
            return;
        }

        if (lastHp != this.hp) {
            lastHp = this.hp;
            hpRatio = (float) this.hp / getValue(9);
        }

        float xOffset = 56.0f;
        if (wideHpBar) {
            xOffset = 120.0f;
        }
        
        GlPrimitives.drawBorderedRect(gl, hpRatio, position.x - 0.5f * xOffset, position.y + 5.0f, xOffset, 8.0f, 1.0f, hpBarFillColor, hpBarWarnColor, hpBarBorderColor);
	}

	/**
	 * Draws the arrow for priority 1, 2 or 3 at hpBarOffsetY scaled units toward smaller y from
	 * position, moved 60 back once dead; other priorities draw nothing. For example, job 0 at
	 * screen scale 1 puts it 125 units away.
	 */
	public void drawDamageSprite(GL10 gl, Vector2 scale) {
	    Texture2D spriteToDraw = null;
	    float yOffset = 0.0f;

	    if(priority == 1) {
            spriteToDraw = arrowSpriteOne;
        } else if(priority == 2) {
            spriteToDraw = arrowSpriteTwo;
        } else if(priority == 3) {
            spriteToDraw = arrowSpriteThree;
        }
	    
	    if (spriteToDraw != null) {
	        yOffset = position.y - hpBarOffsetY * DeviceInfo.screenScale.y;
	        if(isDead()) {
	            yOffset += 60;
	        }
	        spriteToDraw.drawScaled(gl, (int) position.x, (int) yOffset,  scale.x, scale.y);
	    }
	}
	
	public boolean isEnemyOf(CharacterModel other) {
		return this.side != other.side;
	}

	/**
	 * Rolls an attack value between attackerStr and attackerDex (the attacker's stats 3 and 4),
	 * subtracts this model's stat 5, and never returns less than 1. A result at or under stat 8
	 * also becomes 1: a roll of 25 with defense 10 gives 15, but with stat 8 at 15 the hit does 1.
	 */
	public int calcDamage(int attackerStr, int attackerDex) {
        int damage = attackerStr == attackerDex ? attackerDex : MathUtil.randomInt(attackerStr, attackerDex);
		damage -= getValue(5);
		
		if (damage < 1) {
		    damage = 1;
		}
		
		if (damage <= getValue(8)) {
		    damage = 1;
		}

		return damage;
	}
	
	/**
	 * State 3 drawing for side-1 models. When the sprite reports state 4 before attackEnded, it is
	 * paused and castTimer starts at 1.5 s. While the sprite reports state 2, it is drawn only on
	 * alternate intervals of castTimer.
	 */
	public void drawAttackAnim(GL10 gl) {
        if (sprite.state == 2) {
            float update = 0.2f;
            // The interval is 0.2 s above 1 s left, 0.1 s from 0.5 to 1 s, and 0.05 s below that.
            // The sprite is drawn when castTimer divided by the interval truncates to an odd
            // number, for example 0.75 / 0.1 gives 7.
            if (castTimer > 0.5 && castTimer <= 1.0f) {
                update = 0.1f;
            }
            
            update = castTimer <= 0.5 ? 0.05f : update;
            
            // blink faster as the timer runs out
            int anim = (int) (castTimer / update);
            if (anim % 2 != 0) {
                sprite.draw(gl);
            }
		} else {
            if (!attackEnded && sprite.state == 4) {
                sprite.pause();
                castTimer = 1.5f;
            }
            
            sprite.draw(gl);
		}
	}
    
    /**
     * Rates testItem against the worn item of the same kind: 1 when it is better, 2 when it is
     * worse, and 0 when equal, unwearable or null. Icon categories decide first through
     * getJobAttackBonus. Equal categories fall back to attackMax, then attackMin, for weapons, and
     * to defense for the others. For example, in the same category, an attack max of 45 against 40
     * gives 1.
     */
    public int getEquipCompare(ItemInstance testItem) {
        if (testItem == null) {
            return 0;
        }
        
        if (getEquipFlag(testItem) < 1) {
            return 0;
        }
        
        ItemIconManager iconManager = ItemIconManager.getInstance();
        int testType = iconManager.getIconId(testItem.iconId);
        
        ItemInstance targetItem = null;
        if (testItem.isAttackItem()) {
            targetItem = equip.firstSlot;
        } else if (testItem.isAccessory()) {
            targetItem = equip.secondSlot;
        } else if (testItem.isArmor()) {
            targetItem = equip.thirdSlot;
        }
        
        // equip must exist here. A flag of 1 or more means the item is a weapon, accessory or
        // armor, so targetItem is set.
        int result = getJobAttackBonus(testType, iconManager.getIconId(targetItem.iconId));
        
        if (result == 0) {
            if (testItem.isAttackItem()) {
                if (equip.firstSlot.attackMax < testItem.attackMax) {
                    return 1;
                }
                
                if (equip.firstSlot.attackMax > testItem.attackMax) {
                    return 2;
                }
                
                if (equip.firstSlot.attackMax == testItem.attackMax) {
                    if (equip.firstSlot.attackMin < testItem.attackMin) {
                        return 1;
                    }
                    
                    if (equip.firstSlot.attackMin > testItem.attackMin) {
                        return 2;
                    }
                }
            } else if (testItem.isAccessory()) {
                if (equip.secondSlot.defense < testItem.defense) {
                    return 1;
                }
                
                if (equip.secondSlot.defense > testItem.defense) {
                    return 2;
                }
            } else if (testItem.isArmor()) {
                if (equip.thirdSlot.defense < testItem.defense) {
                    return 1;
                }
                
                if (equip.thirdSlot.defense > testItem.defense) {
                    return 2;
                }
            }
        }
        
        return result;
    }

    /**
     * Returns the closest enemy by straight-line distance, with extra filters for side-1 models.
     * Melee ground models skip targets they cannot reach vertically, and targets beyond
     * targetRange are skipped unless chaseSide favours their side. A flyer with canPursue gets its
     * fallback only if nothing else qualifies.
     */
    public CharacterModel findNearestTarget() {
        CharacterModel fallback = null;
        int nearestDistance = 99999;
        CharacterModel nearest = null;

        // Candidates are enemies (models on the other side). Null and dead models are skipped.
        for (Map.Entry entry : (Set<Map.Entry>) World.getInstance().getModels().entrySet()) {
            CharacterModel model = (CharacterModel) entry.getValue();
            if (model == null || model.isDead() || !isEnemyOf(model)) {
                continue;
            }

            // flying pursuers remember a melee target to use when nothing else is found
            if (isFlying() && canPursue && (model.job == 0 || model.job == 4)) {
                fallback = model;
                continue;
            }

            // Skips a target whose first collision box top has smaller y than the attack
            // rectangle's top edge, when the target is in state 4 or has y below 400.
            if (side == 1 && monsterProp.type == 0 && !isFlying()) {
                float reachY = attackOffsetY + position.y;
                ArrayList regions = model.sprite.getCollisionBoxes();
                float top = regions != null && regions.size() > 0 ? ((Region) regions.get(0)).top : 0.0f;
                if (top + model.position.y < reachY && (model.index == 4 || model.position.y < 400.0f)) {
                    continue;
                }
            }

            float dx = model.position.x - position.x;
            float dy = model.position.y - position.y;
            // Truncated to an int, so candidates within one unit of each other tie.
            int distance = (int) Math.sqrt(dy * dy + dx * dx);
            if (side == 1 && targetRange < distance
                    && (chaseSide == 0 || dx >= 0.0f && chaseSide == 1 || dx < 0.0f && chaseSide == 2)) {
                continue;
            }

            // Keeps the closer of the previous best and this candidate; on equal distance, the
            // later candidate wins.
            if (distance > nearestDistance) {
                distance = nearestDistance;
                model = nearest;
            }
            nearestDistance = distance;
            nearest = model;
        }

        // The melee fallback is returned only to a flyer that found nothing else.
        return nearest == null && isFlying() ? fallback : nearest;
    }

    // Returns 1 when the first category ranks higher, 2 when the second does, 0 otherwise.
    public int getJobAttackBonus(int testType, int currentType) {
        // Category 6 beats any other, category 2 loses to any other, and 7 beats 5; other pairs
        // tie. For example, test 3 against current 2 gives 1.
        if (testType == currentType) {
            return 0;
        }
        if (testType == 6) {
            return 1;
        }
        if (currentType == 6) {
            return 2;
        }
        if (testType == 2) {
            return 2;
        }
        if (currentType == 2) {
            return 1;
        }
        if (testType == 7 && currentType == 5) {
            return 1;
        }
        if (testType == 5 && currentType == 7) {
            return 2;
        }
        return 0;
    }
    
    /**
     * Starts one attack. It picks the attack sub-state, decides through tickAttackCounter whether
     * the attack is special, and plays the action once. A special attack plays the effect sprite
     * at the model and sound 16, and uses sub-state 6 for special models or 4 for sprites with at
     * least 5 frames. Job 1 needs a target, and the sub-state is assigned without setSubState's
     * side-1 checks.
     */
    public void loadMonsterFile() {
        if (job == 1) {
            float dx = target.position.x - position.x;
            float dy = target.position.y - position.y;
            double angle = MathUtil.toDegrees(Math.atan2(dy, dx));
            // Job 1 uses sub-state 7 for targets between -150 and -30 degrees. An offset of (10,
            // -50) is about -79 degrees and gives 7; an offset of (-100, -20) is about -169
            // degrees and gives 2.
            if(angle >= -150 && angle <= -30) {
                subState = 7;
            } else {
                subState = 2;
            }
        } else {
            subState = 2;
        }
        
        attacking = tickAttackCounter();
        if (attacking) {
            effectSprite.loop = false;
            effectSprite.position.set(position.x, position.y);
            effectSprite.play();
            
            SoundManager.getInstance().playSoundById(16);
            
            if (isSpecialMonster()) {
                subState = 6;
            } else if (sprite.getFrameCount() >= 5) {
                subState = 4;
            }
            
            attackFinished = true;
        }
        
        sprite.playAction(subState, false, 0);
    }
    
    /**
     * Cycles the boss tint by drawn frames: counts 1 to 10 use a pale tint, 11 to 20 a red one,
     * and then the counter restarts.
     */
    public void drawFlash(GL10 gl) {
        ++flashTimer;
        
        if (flashTimer <= 10) {
            GlPrimitives.setColor(gl, 0.9f, 1.0f, 1.0f, 1.0f);
        } else if (flashTimer >= 10) {
            GlPrimitives.setColor(gl, 0.8f, 0.3f, 0.3f, 1.0f);
            if (flashTimer >= 20) {
                flashTimer = 0;
            }
        }
    }
    
    /**
     * Stored stats for models not on side 0. Types 3, 4, 5 and 8 come from the monsterValue
     * fields, 9 from maxHp, and 2 from baseInt, which sets the special-attack pace. Any other type
     * logs and gives 0.
     */
    public int getValueMonster(int valueType) {
        switch (valueType) {
        case 3:
            return monsterValue3;
        case 4:
            return monsterValue4;
        case 5:
            return monsterValue5;
        case 9:
            return maxHp;

        case 8:
            return monsterValue8;

        case 2:
            return baseInt;
            
        default:
            AssetUtil.logVerbose(String.format("getValueMonster, unknown type: %d", valueType));
            break;
        }
        
        return 0;
    }

    /**
     * Fires the type-0 marks of the current animation frame. Types 1 and 3 fire at most param
     * marks per frame, and type 6 hits the target directly. Types 8, 9, 10 and 14 create
     * non-special actors, and other types create actors that are special when attacking is set.
     */
    public void spawnFrameAttacks() {
        ArrayList<FrameMark> skillPoints = sprite.getPoints();
        if (skillPoints == null) {
            return;
        }
        
        // For example, type 3 with param 3 and five marks fires the first three; a param of 1 or
        // less allows one.
        int maxCommonAttacks = 1;
        if ((monsterProp.type == 3 || monsterProp.type == 1)
                && monsterProp.param > 1) {
            maxCommonAttacks = (int) monsterProp.param;
        }
        
        for (int i = 0; i < skillPoints.size(); i++) {
            FrameMark point = skillPoints.get(i);
            
            if (point.type != 0) {
                continue;
            }
            
            // Type 2 freezes this model's own animation for param seconds.
            if (monsterProp.type == 2) {
                frozenTimer = monsterProp.param;
            }
            
            if (monsterProp.type == 6) {
                if (target != null) {
                    // The hit lands at the target's x, at its y minus half its sprite height. The
                    // hit sprite depends on whether the attack is special.
                    Vector2 v = new Vector2(target.position.x, target.position.y - target.sprite.size.y / 2.0f);
                    target.takeAttack(this, v, attacking, false);
                    
                    int attID = attacking ? monsterProp.specialCollisionSpriteId : monsterProp.collisionSpriteId;
                    AttackEffectManager.getInstance().spawn(this, target, facing, v, attID);
                }
                
                continue;
            }
            
            if (monsterProp.type == 8
                    || monsterProp.type == 9
                    || monsterProp.type == 10
                    || monsterProp.type == 14) {
                ActorManager.getInstance().createActor(this, point, false);
                continue;
            }
            
            ActorManager.getInstance().createActor(this, point, attacking);
            if (monsterProp.type == 3 || monsterProp.type == 1) {
                --maxCommonAttacks;
                if (maxCommonAttacks <= 0) {
                    break;
                }
            }
        }
    }
	
	/**
	 * Per-frame update. The invincibility, shake, red flash and knockback timers use the unscaled
	 * deltaTime; slowing then scales the rest. While the model is aggressive or sliding, the state
	 * handler is skipped except in states 3 and 5. Afterwards it dispatches on the state,
	 * refreshes the bounds and advances the status effects, sprites and hit effects.
	 */
	public void updateTimers(float deltaTime) {
	    float dt = deltaTime;
        if(invincibleTimer > 0) {
            invincibleTimer -= dt;
        }
        
        if (shakeTimer > 0) {
            shakeTimer -= dt;
            
            // Ending the shake puts the sprite back on position. If the cooldown is still running
            // on a living model, it also returns to sub-state 0, which setSubState now allows.
            if (shakeTimer <= 0) {
                sprite.position.set(position.x, position.y);
                
                if(stateTimer > 0 && !isDead()) {
                    setSubState(0);
                }
            }
        }
        
        if (redFlashTimer > 0) {
            redFlashTimer -= dt;
        } else if (knockbackTimer > 0) {
            knockbackTimer -= dt;
            float x = position.x;
            
            if (knockbackDir == 1) {
                x -= 800 * dt;
            } else {
                x += 800 * dt;
            }
            
            setPosition(x, position.y);
        }
        
        if (slowed && index != 5 && index != 3) {
            dt *= slowScale;
        }

        if (aggressive || knockbackTimer > 0) {
            // State 4 switches to state 5 and continues to the handler below.
            if (index == 4) {
                setState(5);
                setSubState(0);
            } else if (index != 3 && index != 5) {
                if (skillEffect != null) {
                    skillEffect.update(dt);
                }
                return;
            }
        }
        
        // For example, a maxHp of 1000 makes the model a boss once hp drops below 300; nothing
        // here clears the flag again.
        if (wideHpBar && !isBoss) {
            if (hp < (maxHp * 0.3f)) {
                AssetUtil.logVerbose(String.format("mIsBoss mHP = %d mHPMax = %d", hp, maxHp));
                isBoss = true;
            }
        }
        
		switch (index) {
		case 0:
			break;

		case 1:
			updateMove(dt);
			break;

        case 2:
            updateAi(dt);
            break;

        case 3:
            updateAttackState(dt);
            break;

        case 4:
            updateChase(dt);
            break;

        case 5:
            updateKnockback(dt);
            break;
            
        default:
            AssetUtil.logVerbose(String.format("model update, unknown state = %d", index));
            break;
		}
		
		// The bounds size is recomputed only when the sprite scale changes: iconSize wide and
		// panelHeight tall, each multiplied by the scale.
		if (lastSpriteScale != sprite.scale.x) {
            lastSpriteScale = sprite.scale.x;
            offset.set(sprite.scale.x * GameConfig.iconSize, sprite.scale.y * GameConfig.panelHeight);
        }
		
		// The bounds are centred on x and span y from position.y - offset.y to position.y.
		float minX = position.x - offset.x * 0.5f;
        float maxX = position.x + offset.x * 0.5f;
        float minY = position.y - offset.y;
        float maxY = position.y;
        
        bounds.set(minX, minY, maxX, maxY);
        
		if (skillEffect != null) {
			skillEffect.update(dt);
		}
		
		updateSprite(dt);
		updateHitEffects(dt);
	}
	
	/**
	 * Draws the job 3 aura texture half of SMALL_HEIGHT_UNIT from the model's y, at the scale that
	 * loadSkillEffects computed. Nothing is drawn until loadSkillEffects has loaded it.
	 */
	public void drawSkillEffect(GL10 gl) {
		if (job == 3 && !isDead() && priestAuraSprite != null) {
			float ydiff = position.y - SMALL_HEIGHT_UNIT * 0.5f;
			Vector2 v = new Vector2(position.x, ydiff);
			priestAuraSprite.drawAtSize(gl, v, priestAuraScale);
		}
	}
	
	/**
	 * Advances only the hit effects that are playing.
	 */
	public void updateHitEffects(float deltaTime) {
	    if (hitEffectOne != null && hitEffectOne.isPlaying()) {
            hitEffectOne.update(deltaTime);
        }
        
        if (hitEffectTwo != null && hitEffectTwo.isPlaying()) {
            hitEffectTwo.update(deltaTime);
        }
        
        if (hitEffectThree != null && hitEffectThree.isPlaying()) {
            hitEffectThree.update(deltaTime);
        }
	}
	
	/**
	 * True in the attack sub-states 2, 6 and 7. updateAi then tracks frames, and loadPlayerFile
	 * leaves the model alone.
	 */
	public boolean printPlayers() {
		return subState == 2 || subState == 6
				|| subState == 7;
	}
	
	/**
	 * Empty hook; updateAttackState calls it once per death.
	 */
	public void onAttackHit() {
		// no op
	}
	
	/**
	 * Advances the sprite and its attached effects. While frozenTimer is positive, it only counts
	 * that timer down, so every effect pauses with the sprite.
	 */
	public void updateSprite(float deltaTime) {
	    if (sprite == null) {
	        AssetUtil.log(String.format("draw model, model sprite is nil, id=%d, monsterID=%d, name=%s", priority, monsterId, name));
	        return;
	    }
	    
	    if (frozenTimer > 0) {
	        frozenTimer -= deltaTime;
	        return;
	    }
	    
        sprite.update(deltaTime);

        if (auraEffectA != null) {
            auraEffectA.update(deltaTime);
        }
        
        if (levelUpEffectA != null) {
            levelUpEffectA.update(deltaTime);
        }
        
        if (levelUpEffectB != null) {
            levelUpEffectB.update(deltaTime);
        }
        
        if (buffEffect != null && buffEffect.isPlaying()) {
            buffEffect.update(deltaTime);
        }
        
        if (effectSprite != null) {
            effectSprite.update(deltaTime);
        }
	}
	
	/**
	 * Whether the current target, which must be set, is close enough to attack. For side-1 attack
	 * type 0, it checks whether the attack rectangle, mirrored for facing 1, overlaps the target's
	 * first collision box, and it is false without boxes. Job 0 against a blocked target compares
	 * x, and everything else uses a circle of radius getAttackY.
	 */
	public boolean isTargetInReach() {
	    boolean result = false;
	    
		if (side == 1 && monsterProp.type == 0) {
			ArrayList<Region> regions = target.sprite.getCollisionBoxes();
			if(regions != null && regions.size() >= 1) {
				Rect targetRect = regions.get(0).getShape();
				targetRect.position.x = targetRect.position.x + target.position.x;
				targetRect.position.y = targetRect.position.y + target.position.y;

				float attackOffsetX = this.attackOffsetX;
				
				if (facing == 1) {
					attackOffsetX = 0.0f - (attackOffsetX + attackWidth);
				}
				
				Rect attackRect = new Rect(position.x + attackOffsetX, position.y + attackOffsetY, attackWidth, attackHeight);
				
				result = Rect.overlaps(targetRect, attackRect);
			}
		} else if (target.isBlocked() && job == 0) {
			// Facing 0 needs this model at larger x than the target. Facing 1 needs more than 70
			// units, and facing is then set to 0 directly, without flipping the sprite.
			if (facing == 0) {
                result =  position.x > target.position.x;
            } else {
                result = (position.x - target.position.x > 70);
                
                if (result) {
                    facing = 0;
                }
            }
        } else {
            // Squared distances avoid a square root: a radius of 170 reaches a target at offset
            // (100, 120), since 10000 + 14400 = 24400 is at most 28900.
            float dx = getAttackY();
            
            float ox = target.position.x - position.x;
            float oy = target.position.y - position.y;
            
            result = ox * ox + oy * oy <= dx * dx;
		}
		
		return result;
	}
	
	/**
	 * Moves the model for its moveState and keeps it inside the map. x is clamped to [half sprite
	 * width, view width - half width], for example [50, 910] for width 100 in a 960 view. A
	 * visible ground model reaching either edge idles, and nothing moves during a shake.
	 */
	public void updateMove(float deltaTime) {
        if (shakeTimer > 0.0f) {
            return;
        }

        float dt = deltaTime;
        float newX = position.x;
        float newY = position.y;

        switch (moveState) {
            case 0:
                return;
    
            case 1:
                if (facing == 0) {
                    newX += origin.x * dt;
                } else {
                    newX -= origin.x * dt;
                }
                break;
    
            // Hop: a visible model waits out bounceTimer, then starts a hop and clears visible.
            // From then on, the arc advances each frame from jumpStartY.
            case 2:
                if (visible) {
                    bounceTimer -= dt;
                    if (bounceTimer > 0) {
                        return;
                    }
                    
                    resetWanderDirection();
                    visible = false;
                }
                
                jumpTime += dt;
                newX += origin.x * dt;
    
                newY = origin.y * jumpTime + gravity * 0.5f * jumpTime * jumpTime + jumpStartY;
                break;
    
            // Flyers: when chasing, a flyer re-aims every second and moves straight. When
            // wandering, only moveState 4 moves, toward the current random point, and it picks a
            // new one when the leg time runs out.
            case 3:
            case 4:
                if (chaseState == 1) {
                    jumpTime += dt;
                    if (jumpTime >= 1.0f) {
                        jumpTime = 0.0f;
                        setVelocityTowardTarget();
                    }
    
                    newX += origin.x * dt;
                    newY += origin.y * dt;
                } else if (chaseState == 0) {
                    if (moveState == 3) {
                        break;
                    }
                    
                    jumpTime -= dt;
                    
                    if (jumpTime <= 0) {
                        randomizeWander();
                    }
                    
                    newX += origin.x * dt;
                    newY += origin.y * dt;
    
                    // Keeps y at least half the bounds height, so the upper half of the bounds
                    // never goes past y 0.
                    if ((newY - offset.y * 0.5f) < 0) {
                        newY = offset.y * 0.5f;
                    }
                }
                break;

            default:
                break;
        }

        float halfWidth = sprite.size.x / 2.0f;
        float maxX = World.getInstance().tileMap.viewSize.width;
        float rightLimit = maxX - halfWidth;
        
        if (newX <= halfWidth) {
            if (!isFlying() && visible) {
                setState(0);
                setSubState(0);
            }

            newX = halfWidth;
        } else if (newX >= rightLimit) {
            if (!isFlying() && visible) {
                setState(0);
                setSubState(0);
            }
            
            newX = rightLimit;
        }

        setPosition(newX, newY);
	}
	
	/**
	 * Side 0 derives stats from equipment; other sides use stored values.
	 */
	public int getValue(int valueType) {
		return (side == 0) ? getValuePlayer(valueType) : getValueMonster(valueType);
	}

	/**
	 * State 4 handler: eases toward wanderTarget with a velocity of four times the remaining
	 * offset. For example, 100 units away at dt 0.016 gives a velocity of 400 and a 6.4-unit step.
	 * A dead model switches to state 5 with sub-state 3.
	 */
	public void updateChase(float time) {
	    if(isDead()) {
            setState(5);
            setSubState(3);
        } else {
            origin.x = (wanderTarget.x - position.x) * chaseAccelX;
            origin.y = (wanderTarget.y - position.y) * chaseAccelY;

            position.x += origin.x * time;
            position.y += origin.y * time;

            // Called with position itself so that the sprite and the attached effects follow.
            setPosition(position.x, position.y);
        }
	}

	/**
	 * Derives a side-0 stat from base values and equipment; every stat is 0 without equipment.
	 * Types 0 to 2 are base plus equipment, 3 and 4 the low and high attack, 5 the defense, 8 an
	 * equipment total and 9 the max hp. Other types log and give 0.
	 */
	public int getValuePlayer(int valueType) {
        if (equip == null) {
            AssetUtil.log("Model getValuePlayer: mEquip is null");
            return 0;
        }
        
        switch (valueType) {
            case 0: {
                int value = baseStr;
                value += equip.totalFor(0);
                return value;
            }
                
            case 1: {
                int value = baseDex;
                value += equip.totalFor(1);
                return value;
            }
                
            case 2: {
                int value = baseInt;
                value += equip.totalFor(2);
                return value;
            }

            // Low attack: a base plus a job-scaled stat term that grows with the percentage
            // bonuses. For example, job 0 with base 15, a 10% bonus and stat 1 of 12 gives 15 +
            // 1.1 × 12 = 28.
            case 3: {
                int base = equip.totalPower() + equip.totalFor(3);
                float bonus = equip.totalScale(8) * 0.01f + World.getInstance().getAttackBonusPercent(this) * 0.01f;
                int value;
                switch (job) {
                    case 0:
                    case 4:
                        value = (int) (base + (bonus + 1.0f) * getValuePlayer(1));
                        break;
                    case 1:
                    case 5:
                        value = (int) (base + (bonus + 1.0f) * getValuePlayer(1) / 4.0f);
                        break;
                    case 2:
                        value = (int) (base + (bonus + 1.0f) * getValuePlayer(2) / 4.0f);
                        break;
                    case 3:
                        value = (int) (base * (bonus + 1.0f));
                        break;
                    default:
                        value = 0;
                        break;
                }

                // the low end never exceeds the high end
                int max = getValuePlayer(4);
                if (value > max) {
                    value = max;
                }
                return value;
            }

            case 4: {
                // High attack, of the same form with different stats and divisors. For example,
                // job 0 with base 20, a 10% bonus and stat 0 of 30 gives 53; job 1 with stat 1 of
                // 30 gives 20 + 33 / 3 = 31.
                int base = equip.totalDefense() + equip.totalFor(4);
                float bonus = equip.totalScale(8) * 0.01f + World.getInstance().getAttackBonusPercent(this) * 0.01f;
                switch (job) {
                    case 0:
                    case 4:
                        return (int) (base + (bonus + 1.0f) * getValuePlayer(0));
                    case 1:
                    case 5:
                        return (int) (base + (bonus + 1.0f) * getValuePlayer(1) / 3.0f);
                    case 2:
                        return (int) (base + (bonus + 1.0f) * getValuePlayer(2) / 3.0f);
                    case 3:
                        return (int) (base * (bonus + 1.0f));
                    default:
                        break;
                }
            }
            // an unknown job falls through to the defense value

            case 5:
                // Defense: the weight total plus bonus 5, multiplied by one plus equipment bonus
                // 10 and World's defense percentage. For example, 40 with 5% and 10% gives 46.
                return (int) ((equip.totalWeight() + equip.totalFor(5))
                        * (equip.totalScale(10) * 0.01f + World.getInstance().getDefenseBonusPercent(this) * 0.01f + 1.0f));

            case 8:
                return equip.totalFor(8);

            // Max hp from the three stats, weighted per job. For example, job 2 with 10, 15 and 30
            // gives (10 + 30 + 15) × 2 = 110.
            case 9: {
                int str = getValuePlayer(0);
                int dex = getValuePlayer(1);
                int intel = getValuePlayer(2);
                switch (job) {
                    case 0:
                    case 4:
                        return (str + dex) * 4 + intel * 2;
                    case 1:
                    case 5:
                        return (str + intel) * 2 + dex * 3;
                    case 2:
                        return (str + intel + dex) * 2;
                    case 3:
                        return str + dex + intel;
                    default:
                        AssetUtil.log(String.format("getValuePlayer, unknown type: %d", valueType));
                        return 0;
                }
            }
    
            default:
            AssetUtil.log(String.format("getValuePlayer, unknown type: %d", valueType));
        }
        return 0;
    }
	
	/**
	 * State 5 handler: moves along a launch arc from jumpStartY, with gravity scaled by
	 * attackSpeed; flyers do not move. With origin.y 400, attackSpeed 1 and t 0.5, the offset is
	 * 200 + 75 = 275.
	 */
	public void updateKnockback(float deltaTime) {
		if (isFlying()) {
			return;
		}
		
		if (isDead() && subState != 3) {
			setSubState(3);
		}
		
		jumpTime += deltaTime;
		float newX = position.x + origin.x * deltaTime;
		float newY = origin.y * jumpTime + 0.5f * gravity * attackSpeed * jumpTime * jumpTime + jumpStartY;

		// A step of more than 100 units toward larger y at once is replaced by a fixed offset of
		// twice MapIconState.ICON_HEIGHT minus 1.
		if (newY - position.y > 100) {
			newY = position.y + MapIconState.ICON_HEIGHT * 2 - 1.0f;
		}
		
		setPosition(newX, newY);
	}

	/**
	 * Stores the job and sets the arrow offset for jobs 0 to 3; other jobs keep the previous
	 * offset.
	 */
	public void setJob(int newJob) {
		job = newJob;

		if (job == 0) {
			hpBarOffsetY = 125;
		} else if (job == 1) {
			hpBarOffsetY = 118;
		} else if (job == 2) {
			hpBarOffsetY = 122;
		} else if (job == 3) {
			hpBarOffsetY = 132;
		}
	}

	/**
	 * Returns false here, so the blocked branches in isInAttackRange and isTargetInReach do not
	 * apply to these models.
	 */
	public boolean isBlocked() {
		return false;
	}
	
	/**
	 * State 3 handler for side-1 models in sub-state 3. It counts castTimer down and stops the
	 * sprite when it runs out, pausing World if the wave is complete. It records the kill, runs
	 * onAttackHit and awards experience once, and rolls loot once when the sprite reports state 2.
	 */
	public void updateAttackState(float deltaTime) {
		if (index != 3 || subState != 3 || side != 1) {
			return;
		}
		
		if (castTimer > 0.0f) {
			castTimer -= deltaTime;
			
			if (castTimer < 0.0f) {
				sprite.stop();
				attackEnded = true;
				
				if(World.getInstance().isWaveComplete()) {
				    World.getInstance().paused = true;
				}
			}
		}

		if (!deathHandled) {
            GameRecord.getInstance().addKill();
            
			onAttackHit();
			dropGold();
			deathHandled = true;
			
			if (!World.getInstance().waveCleared) {
				World.getInstance().checkWaveCleared();
			}
		}
		
		if (sprite == null) {
		    return;
		}
		
		if (sprite.state == 2 && !dropDone) {
            dropDone = true;
            dropRandomLoot();
        }
	}

	/**
	 * Changing to moveState 2 starts a hop at once. Setting the same state does nothing, so a
	 * running hop is not restarted.
	 */
	public void setMoveState(int newMoveState) {
		if (this.moveState == newMoveState) {
			return;
		}

		this.moveState = newMoveState;

		switch (newMoveState) {
		case 2:
			resetWanderDirection();
			break;

		default:
			break;
		}
	}

	public boolean isStunned() {
		return false;
	}

	/**
	 * Same-state calls do nothing, so an ongoing wander leg or chase keeps its timing. 0 picks a
	 * new wander point; 1 aims at the nearest enemy and restarts the one-second re-aim clock.
	 */
	public void setChaseState(int newChaseState) {
		if (this.chaseState == newChaseState) {
		    return;
		}
		
		this.chaseState = newChaseState;

		if (newChaseState == 0) {
			randomizeWander();
		} else if (newChaseState == 1) {
            setVelocityTowardTarget();
			jumpTime = 0.0f;
		}
	}

	/**
	 * True for hopping models and for states 4 and 5.
	 */
	@Override
	public boolean isPickable() {
        return moveState == 2 || index == 5
                || index == 4;
    }

	/**
	 * Changing the state restarts the arc clock from the current point and runs one entry step;
	 * setting the same state does nothing. Entering 2 clears chaseSide and lets the first attack
	 * come after a fifth of the cooldown, 0.2 s for a 1 s cooldown.
	 */
	public void setState(int newState) {
		if (index == newState) {
		    return;
		}
		
		index = newState;
		jumpTime = 0.0f;
		jumpStartY = position.y;
		jumpStartX = position.x;
		
		switch (newState) {
		case 2:
			chaseSide = 0;
			stateTimer = getAttackX() / 5.0f;
			lastAttackCount = -1;
			break;
        // The special-attack counter is reloaded only when there are status effects to clear.
        case 3:
            if (skillEffect != null) {
                skillEffect.removeAll();
                resetAttackCount();
            }
            break;
		case 1:
			// A flyer aims its velocity at the target at speed size.x; without a target, it
			// returns with the state already changed. Ground models walk at size.x.
			if (isFlying()) {
                if (target == null) {
                    AssetUtil.logVerbose("MODEL_STATE_MOVE, canFly, nearEnemy is null");
                    return;
                }
                
                float dx = target.position.x - position.x;
                float dy = target.position.y - position.y;
                float len = (float)Math.sqrt(dx * dx + dy * dy);
                origin.x = dx / len * size.x;
                origin.y = dy / len * size.x;
            } else {
                origin.x = size.x;
            }
			break;
		
		// Launch velocity: 1.5 times the offset to wanderTarget, used once, or otherwise (0,
		// size.y).
		case 5:
			if (wanderTarget.x != -1) {
				origin.x = (wanderTarget.x - position.x) * knockbackAccelX;
				origin.y = (wanderTarget.y - position.y) * knockbackAccelY;
				wanderTarget.x = -1;
			} else {
                origin.x = 0.0f;
                origin.y = size.y;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Changes the animation sub-state and its looping: 2 and 3 play once, and the others loop.
	 * Side-1 models refuse 0 and 1 while shaking and refuse 5 unless shaking, so takeAttack sets
	 * shakeTimer first. Same-value calls leave the animation running.
	 */
	public void setSubState(int newSubState) {
		if (subState == newSubState) {
			return;
		}

		if (this.side == 1) {
			boolean denyState = false;
			if (shakeTimer > 0) {
				if (newSubState == 0 || newSubState == 1) {
					denyState = true;
				}
			} else if (newSubState == 5) {
				denyState = true;
			}

			if (denyState) {
				return;
			}
		}

		subState = newSubState;
		this.sprite.playAnimation(subState);

		if (subState == 3 || subState == 2) {
            sprite.loop = false;
        } else {
            sprite.loop = true;
        }
	}

	/**
	 * Adds amount, then passes hp to MathUtil.clampInt with the bounds 0 and the max hp from
	 * getValue(9).
	 */
	public void addHp(int amount) {
		hp += amount;
		hp = MathUtil.clampInt(0, getValue(9), hp);
	}

	/**
	 * Frees every sprite and texture this model owns and drops its target, equipment and status
	 * effects. The shared arrow textures stay, and releaseArrowSprites frees them. Afterwards,
	 * draw and updateSprite only log.
	 */
	public void release() {
	    if (sprite != null) {
	        sprite.clearSpriteData();
	        sprite = null;
	    }
	    
	    if (hitEffectOne != null) {
	        hitEffectOne.clearSpriteData();
	        hitEffectOne = null;
	    }
	    
	    if (hitEffectTwo != null) {
            hitEffectTwo.clearSpriteData();
            hitEffectTwo = null;
        }
	    
	    if (hitEffectThree != null) {
            hitEffectThree.clearSpriteData();
            hitEffectThree = null;
        }
	    
	    if (effectSprite != null) {
            effectSprite.clearSpriteData();
            effectSprite = null;
        }
	    
	    target = null;
	    equip = null;
	    
	    if (skillEffect != null) {
	        skillEffect.clear();
	        skillEffect = null;
	    }
	    
	    if (auraEffectA != null) {
            auraEffectA.clearSpriteData();
            auraEffectA = null;
        }

        if (levelUpEffectA != null) {
            levelUpEffectA.clearSpriteData();
            levelUpEffectA = null;
        }

        if (levelUpEffectB != null) {
            levelUpEffectB.clearSpriteData();
            levelUpEffectB = null;
        }

        if (buffEffect != null) {
            buffEffect.clearSpriteData();
            buffEffect = null;
        }
        
        if (priestAuraSprite != null) {
            priestAuraSprite.release();
            priestAuraSprite = null;
        }
	}
	
	/**
	 * Loads the three hit effects in a stopped state, replacing any loaded before; playEffectA, B
	 * and C start them.
	 */
	public void loadPriestEffects() {
        hitEffectTwo = new Sprite();
        hitEffectTwo.load("spr/att_6491.spr");
        hitEffectTwo.stop();

        hitEffectThree = new Sprite();
        hitEffectThree.load("spr/att_6492.spr");
        hitEffectThree.stop();
        
        hitEffectOne = new Sprite();
        hitEffectOne.load("spr/att_6493.spr");
        hitEffectOne.stop();
    }

    /**
     * Loads the skill visuals of a special model. Job 3 gets the aura texture scaled to
     * getAuraRange (380 / 277 ≈ 1.37), a buff sprite, and an aura sprite chosen by hasAuraBuff.
     * Other jobs get two level effects and a buff sprite. Later calls keep what is loaded, except
     * for an aura whose buff state changed.
     */
    public void loadSkillEffects() {
        if (!isSpecialMonster()) {
            return;
        }
        
        if (job == 3) {
            if (priestAuraSprite == null) {
                priestAuraSprite = Texture2D.fromPath("other/priestArua.png");
            }
            
            float auraRange = getAuraRange();
            float scale = auraRange / 277.0f;
            priestAuraScale = new Vector2(scale, scale);
            
            if (buffEffect == null) {
                buffEffect = new Sprite();
                buffEffect.load("spr/att_6219.spr");
                buffEffect.stop();
            }
            
            boolean hasAura = hasAuraBuff();
            if (hasAura != auraActive || auraEffectA == null) {
                String path = hasAura ? "spr/att_6218.spr" : "spr/att_6217.spr";
                auraEffectA = new Sprite();
                auraEffectA.load(path);
                // Sharing the sprite's position object keeps the aura on the model.
                auraEffectA.position = sprite.position;
            }
            
            auraActive = hasAura;
        } else {
            if (levelUpEffectA == null) {
                levelUpEffectA = new Sprite();
                levelUpEffectA.load("spr/eff_20021.spr");
                levelUpEffectA.position = sprite.position;
            }
            
            if (levelUpEffectB == null) {
                levelUpEffectB = new Sprite();
                levelUpEffectB.load("spr/eff_20022.spr");
                levelUpEffectB.position = sprite.position;
            }
            
            if (buffEffect == null) {
                buffEffect = new Sprite();
                buffEffect.load("spr/eff_20023.spr");
                buffEffect.stop();
            }
        }
    }
    
    /**
     * Starts a one-shot hit effect; drawHitEffects and updateHitEffects handle it only while it
     * plays.
     */
    public void playEffectA() {
        if (hitEffectOne != null) {
            hitEffectOne.loop = false;
            hitEffectOne.play();
        }
    }

    public void playEffectB() {
        if (hitEffectTwo != null) {
            hitEffectTwo.loop = false;
            hitEffectTwo.play();
        }
    }

    /**
     * Stops the effect before playing it, as playEffectD does and playEffectA and B do not.
     */
    public void playEffectC() {
        if (hitEffectThree != null) {
            hitEffectThree.stop();
            hitEffectThree.loop = false;
            hitEffectThree.play();
        }
    }

    public void playEffectD() {
        if (buffEffect != null) {
            buffEffect.stop();
            buffEffect.loop = false;
            buffEffect.play();
        }
    }

    /**
     * Gives the model its job's starting kit and stats from RoleData. The order is equipment
     * first, then the attack from the first slot, then base stats, full hp, speed and attack
     * speed, facing and idle. Without role data or an attack definition, it logs and returns
     * early.
     */
    public void updateNewPlayer() {
        int newJob = job;
        
        RoleData baseData = RoleDataManager.getInstance().getPlayerData(newJob);
        if (baseData == null) {
            AssetUtil.log("updateNewPlayer, baseData is nil");
            return;
        }
        
        resetAttackCount();

        addDefaultEquip(baseData);
        
        AttackProp attProp = AttackManager.getInstance().getAttack(equip.firstSlot.attackPropId);
        if (attProp == null) {
            AssetUtil.log("updateNewPlayer, attProp is nil");
            return;
        }
        
        setMonsterProp(attProp);

        baseStr = baseData.baseStr;
        baseDex = baseData.baseDex;
        baseInt = baseData.baseInt;
        // hp is set after the base stats because max hp is derived from them.
        hp = getValue(9);
        // The base speed becomes size.x; the vertical launch speed is 400.
        size.setInts(baseData.speed, 400);
        attackSpeed = baseData.attackSpeed;
        setFacing(0);
        setState(0);
        setSubState(0);
    }
}
