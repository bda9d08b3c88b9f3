package com.lantenor.b.actor;

/**
 * One row of data/monster.csv. attack and range are the low and high ends of the damage roll;
 * the sprite is spr/npc_<npcId>.spr.
 */
public class MonsterData {
	public int id;
	public String name;
	public int hp;
	public int attack;
	public int defense;
	public int speed;
	public int range;
	public int exp;
	public int gold;
	public int dropRate;
	public int level;
	public int moveType;
	public int attackType;
	public int soundId;
	public float scale;
	public int npcId;
}
