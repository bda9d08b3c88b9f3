/*
 * Plain holder of seven equipment stat fields, bound to an owning ItemGroupManager.
 */
package com.lantenor.game.item;

public class EquipStats{
	public EquipStats(ItemGroupManager owner){
		this.owner = owner;
	}
	
	int attack;
	int defense;
	int hp;
	int mp;
	int speed;
	int luck;
	int critical;
	
	final ItemGroupManager owner;
}
