package com.lantenor.game;

/**
 * <code>ChestEntry</code> 宝箱
 */
public class ChestEntry {

	/**
	 * 宝箱id
	 */
	int chestId;

	/**
	 * 物品个数
	 */
	int count;

	/**
	 * 宝箱物品ID的数组
	 */
	int[] itemIds;

	/**
	 * 掉落各物品的概率(百分比)
	 */
	float[] weights;

	/**
	 * itemIds and weights above are parallel arrays, both of length count.
	 */
	final ChestTable owner;

	public ChestEntry(ChestTable o) {
		owner = o;
	}

}
