/*
 * Plain record for one drop-table row: experience and money rewards, a money rate, and four item
 * ids, each paired with its own rate.
 */
package com.lantenor.game;

/**
 * <code>MonsterData</code> 怪物掉落数据模型
 */
public class MonsterData {

	public int monsterId; // 怪物ID

	public int exp; // 怪物经验

	public int money; // 怪物金币

	public byte moneyRate; // 出现money概率

	public int itemId1;

	public byte rate1;

	public int itemId2;

	public byte rate2;

	public int itemId3;

	public byte rate3;

	public int itemId4;

	public byte rate4;

}
