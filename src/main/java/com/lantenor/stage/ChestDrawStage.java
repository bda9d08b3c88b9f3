/*
 * Extends ChestOpenStage. Each time onLeave runs, it fills chests with five random item instances,
 * sets gold to 3000, trims the list to eight by price and builds a DemoListView over it.
 */
package com.lantenor.stage;

import com.lantenor.math.MathUtil;
import com.lantenor.game.World;
import com.lantenor.game.item.ItemConfig;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.demo.DemoListView;
import com.lantenor.ui2.MainController;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;

public class ChestDrawStage extends ChestOpenStage {
	
	@Override
	public void onLeave() {
		chests = new ArrayList<ItemInstance>();
		
		ItemDataManager idm = ItemDataManager.getInstance();
		idm.items.entrySet().iterator();
		
		chests.clear();

		// Ids with no ItemConfig are drawn again, so the loop needs at least one configured id
		// that MathUtil.randomInt(2000, 2020) can return; the same id may be picked more than
		// once.
		while (chests.size() < 5) {
			int id = MathUtil.randomInt(2000, 2020);
			ItemInstance ii = new ItemInstance();
			ItemConfig item_config = (ItemConfig)idm.items.get(id);
			if (item_config != null) {
				ii.copyFrom(item_config);
				chests.add(ii);
			}
		}
		
		World.getInstance().gold = 3000;
		for (int i = 0; i < chests.size(); ++i) {
			AssetUtil.logVerbose(String.format("chests index = %d" + ",mPrice =  %d", i, ((ItemInstance)chests.get(i)).price));
		}
		
		AssetUtil.logVerbose("============filterChestItem===========");
		
		filterChestItems();
		

		gotItem = false;
		
		view = new DemoListView(MainController.context, chests);

		for (int i = 0; i < chests.size(); ++i) {
			AssetUtil.logVerbose(String.format("%d", ((ItemInstance)chests.get(i)).price));
		}
	}
	
	// keep at most 8 items, dropping the cheapest
	public void filterChestItems() {
		if (chests != null) {
			if (chests.size() > 8) {
				int removeNum = chests.size() - 8;
				if (removeNum > 0) {
					// Sorting cheapest-first makes removing index 0 drop the cheapest; with 10
					// items, removeNum is 2 and the two lowest prices go.
					sortChestItemsByPrice();
					for (int i = 0; i < removeNum; ++i) {
						chests.remove(0);
					}
				}
			}
		}
	}
	
	public void sortChestItemsByPrice() {
		Object[] itemList = chests.toArray();
		// Bubble sort of an array copy, ascending by price; equal prices keep their order, then
		// the list is rebuilt from the array.
		for (int i = 0; i < itemList.length - 1; ++i) {
			for (int j = 0; j < itemList.length - 1 - i; ++j) {
				if (((ItemInstance)itemList[j]).price > ((ItemInstance)itemList[j + 1]).price) {
					ItemInstance item = (ItemInstance)itemList[j + 1];
					itemList[j + 1] = itemList[j];
					itemList[j] = item;
				}
			}
		}
		
		chests.clear();
		
		for (int i = 0; i < itemList.length; ++i) {
			chests.add((ItemInstance)itemList[i]);
		}
	}
}
