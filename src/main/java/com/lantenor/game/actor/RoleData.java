package com.lantenor.game.actor;

/**
 * One row of data/player.csv: a job's base stats, walking speed, attack speed and the ids of
 * its starting equipment.
 */
public class RoleData {
	public int id;
	public int baseStr;
	public int baseDex;
	public int baseInt;
	public int weaponId;
	public int speed;
	public int weaponId2;
	public int weaponId3;
	public int armorId;
	public int accessoryId;
	public float attackSpeed;
}
