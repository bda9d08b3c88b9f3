/*
 * Item configuration record bound to an owning ItemDataManager: id and name, level and job, base
 * stats, weight, speed, price, drop rate, slot and two gem slots.
 */
package com.lantenor.game.item;

public class ItemConfig {
	public ItemConfig(ItemDataManager owner){
		this.owner = owner;
	}
	final ItemDataManager owner;

	int id;
	String name;

	int level;
	int job;

	int attack;
	int defense;
	int hp;
	int mp;

	int weight;
	float speed;
	int price;
	float dropRate;
	int slot;

	int gemSlotOne;
	int gemSlotTwo;
}
