/*
 * Holds shop rows in load order and answers which item ids a player may buy. loadShopCsv reads a
 * CSV into rows, loadShop turns each four-column row into a ShopItem, and collectItems filters
 * them by class, weapon type and level.
 */
package com.lantenor.game;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * <code>ShopTable</code> 商店配置表
 */
public class ShopTable {

	/**
	 * 单例模式
	 */
	private static ShopTable instance = null;

	/**
	 * 构造方法
	 */
	private ShopTable() {
	}

	/**
	 * 获取ShopTable的唯一实例
	 */
	public static ShopTable getInstance() {
		if (instance == null) {
			instance = new ShopTable();
		}
		return instance;
	}

	Vector items = new Vector(); // 商店表数据数组

	/**
	 * 按下标获取商店中的物品
	 */
	public ShopItem getItem(int i) {
		// Out-of-range indexes give null.
		return (i < 0 || i >= items.size()) ? null : (ShopItem) items
				.elementAt(i);
	}

	public boolean loadShop(ArrayList data) {
		if (data == null || data.size() == 0) {
			AssetUtil.log("load shop, no data");
			return false;
		}

		clearItems();
		for (int i = 1; i < data.size(); i++) {
			String[] row = (String[]) data.get(i);
			// Row 0 is a header; malformed rows are logged and skipped.
			if (row == null || row.length != 4) {
				AssetUtil.log(String.format(
						"Load itemGroup, i=%d wrong count:%d", i,
						row == null ? -1 : row.length));
				continue;
			}

			ShopItem si = new ShopItem(this);
			int j = 0;
			si.itemId = AssetUtil.parseIntOrNegOne(row[j++]);
			si.minLevel = AssetUtil.parseIntOrNegOne(row[j++]);
			si.type = AssetUtil.parseIntOrNegOne(row[j++]);
			si.subType = AssetUtil.parseIntOrNegOne(row[j++]);
			items.addElement(si);
		}
		return true;
	}

	public boolean collectItems(ArrayList out, int level, int classType,
			int warType) {
		// Gives false for a null list or an empty table, and true otherwise, even when nothing
		// matched.
		if (out == null) {
			return false;
		}
		int cnt = count();
		if (cnt <= 0) {
			return false;
		}
		for (int i = 0; i < cnt; i++) {
			ShopItem si = getItem(i);
			// An item is kept only when type and subtype match exactly and level reaches minLevel:
			// with minLevel 10, level 9 skips it and 10 adds it. Matches are appended to out
			// without clearing it.
			if (si == null || (si.type != classType)
					|| (si.subType != warType) || (level < si.minLevel)) {
				continue;
			}
			out.add(Integer.valueOf(si.itemId));
		}
		return true;
	}

	public boolean loadShopCsv() {
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("data/shop.csv", rows);
		boolean b = loadShop(rows);
		rows.clear();
		return b;
	}

	public void clearItems() {
		items.clear();
	}

	public int count() {
		return items.size();
	}

}
