package com.lantenor.attack2;

import com.lantenor.util.AssetUtil;

/**
 * One row of data/attack.csv: how an attack moves, looks and what it does on a hit. The loader
 * fills the fields by the header names of the table.
 */
public class AttackProp {
	public int id;
	/** 0 melee, 1 point to point, 2 beam, 3 arrow, 4 seek, 6 direct hit, 7 dual sprite,
	 * 8/9/10/14 crash projectiles (14 also spawns monsterType), 11 rain, 13 directed, 15 falling. */
	public int type;
	/** Reach radius. */
	public float range;
	/** Idle time after an attack. */
	public float cooldown;
	/** Lifetime of a projectile, beam or dual sprite. */
	public float duration;
	/** Projectile or dash speed. */
	public float speed;
	/** spr/att_<id>.spr of the normal and the special attack. */
	public int spriteId;
	public int specialSpriteId;
	/** spr/col_<id>.spr hit effects (also keys of the sound table). */
	public int collisionSpriteId;
	public int specialCollisionSpriteId;
	/** Status of a special hit: 1..4 status sprites, 5 flat extra damage, 7 wolf sneak. */
	public int effectType;
	public int effectValue;
	public float effectTime;
	/** Types 1 and 3: shots per frame; type 2: freeze seconds. */
	public float param;
	/** Drops of a rain attack. */
	public int count;
	/** Special-attack charge. */
	public int attackLimit;
	/** Monster spawned by type 14. */
	public int monsterType;
	/** 1: a projectile keeps flying after a hit; 0: a beam is cut at the target. */
	public int flags;
	/** Non-zero: a hit knocks the target back. */
	public int knockback;

	/**
	 * Sets the field named by a header cell; unknown names are ignored.
	 */
	public void setField(String name, String value) {
		if (name == null) {
			return;
		}
		String key = name.trim();
		if (key.equals("id")) {
			id = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("type")) {
			type = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("range")) {
			range = AssetUtil.parseFloatOrNegOne(value);
		} else if (key.equals("cooldown")) {
			cooldown = AssetUtil.parseFloatOrNegOne(value);
		} else if (key.equals("duration")) {
			duration = AssetUtil.parseFloatOrNegOne(value);
		} else if (key.equals("speed")) {
			speed = AssetUtil.parseFloatOrNegOne(value);
		} else if (key.equals("spriteId")) {
			spriteId = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("specialSpriteId")) {
			specialSpriteId = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("collisionSpriteId")) {
			collisionSpriteId = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("specialCollisionSpriteId")) {
			specialCollisionSpriteId = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("effectType")) {
			effectType = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("effectValue")) {
			effectValue = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("effectTime")) {
			effectTime = AssetUtil.parseFloatOrNegOne(value);
		} else if (key.equals("param")) {
			param = AssetUtil.parseFloatOrNegOne(value);
		} else if (key.equals("count")) {
			count = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("attackLimit")) {
			attackLimit = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("monsterType")) {
			monsterType = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("flags")) {
			flags = AssetUtil.parseIntOrNegOne(value);
		} else if (key.equals("knockback")) {
			knockback = AssetUtil.parseIntOrNegOne(value);
		}
	}
}
