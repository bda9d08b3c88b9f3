/*
 * Orders items by price from highest to lowest, treating a null on either side as equal; works
 * through the raw Comparator interface.
 */
package com.lantenor.game;

import com.lantenor.game.item.ItemInstance;

import java.util.Comparator;

/**
 * <code>RankComparator</code> Item 对比类
 */
final class RankComparator implements Comparator {

	public int compareByRank(ItemInstance x, ItemInstance y) {
		if (x == null || y == null) {
			return 0;
		}
		if (x.price > y.price) {
			return -1;
		}
		if (x.price < y.price) {
			return 1;
		}
		return 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByRank((ItemInstance) o1, (ItemInstance) o2);
	}

}
