package com.lantenor.game;

/**
 * <code>ShopItem</code> 商店出售的物品
 */
public class ShopItem {

	/**
	 * 物品ID
	 */
	int itemId;

	/**
	 * 最低等级
	 */
	int minLevel;

	/**
	 * 限制属性:类型
	 */
	int type;

	/**
	 * 限制属性:子类型
	 */
	int subType;

	/**
	 * Table that created this item; set once in the constructor.
	 */
	final ShopTable owner;

	public ShopItem(ShopTable o) {
		owner = o;
	}
}
