/*
 * Runs the shop screen: onLeave builds the listing from ShopTable for the world level, chapter and
 * filter mode, and update applies shop actions to World's gold, the item bag and the ShopView.
 * Buy, sell, drop, sort and pandora actions stay on this stage; the first four refresh the view
 * through onPendingEmpty. Back returns the stage given to setReturnStage. The bag action goes to
 * equipment after telling ItemActionStage to come back here.
 */
package com.lantenor.stage;

import com.lantenor.game.ShopTable;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.iap.IapManager;
import com.lantenor.ui.ShopView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

public class ShopStage extends Stage {
	
	ArrayList itemList;
	/**
	 * Static so callers can set it before the stage is built; it stays null until setReturnStage
	 * is called, and until then update returns null for back.
	 */
	static StageType returnStage = null;
	
	public static void setFilterMode(int filterMode2) {
		filterMode = filterMode2;
	}

	/**
	 * Passed to ShopTable.collectItems when the listing is built, so a change takes effect the
	 * next time onLeave runs.
	 */
	static int filterMode = 1;
	
	public static void setReturnStage(StageType stage) {
		returnStage = stage;
	}
	
	@Override
	public StageType update(ActionState action, float delta) {
		if (action == null) return StageType.STAGE_NONE;
		if (action.action == ActionType.ACTION_NONE) return StageType.STAGE_NONE;
		
		if (action.action == ActionType.ACTION_BACK_TO_GAME) {
			return returnStage;
		}		
		
		if (action.action == ActionType.ACTION_ITEM_DROP) {
			ItemInstance ii = (ItemInstance)action.extra;
			World.getInstance().itemBag.discardItem(ii);
			((ShopView)view).onPendingEmpty();
		}
		else if (action.action == ActionType.ACTION_ITEM_BUY) {
			ItemInstance ii = (ItemInstance)action.extra;
			
			// Gold is taken at the listing's price, then the bag gets a new instance from
			// newItemInstance for the same itemId rather than the shop's negative-level listing.
			World.getInstance().gold -= ii.price;
			((ShopView)view).coinDelta -= ii.price;
			
			// fill in with a real ItemInstance
			ii = ItemDataManager.getInstance().newItemInstance(ii.itemId);
			
			World.getInstance().itemBag.addItem(ii);
			World.getInstance().itemBag.sortItems();
			
			SoundManager.getInstance().playSoundById(1002);
			((ShopView)view).onPendingEmpty();
			
			// hint
			RecordSlot rs = GameRecordMgr.getInstance().currentRecord();
			// The equip hint appears once per record, after its first purchase.
			if (rs.stats.equipHintShown == 0) {
				rs.stats.equipHintShown = 1;
				((ShopView)view).showEquipHint();
			}
		}
		else if (action.action == ActionType.ACTION_ITEM_SELL) {
			ItemInstance ii = (ItemInstance)action.extra;
			World.getInstance().itemBag.removeItem(ii);
			World.getInstance().itemBag.sortItems();
			
			// Selling returns a quarter of the price with integer division, e.g. 250 gives 62.
			int inc = ii.price / 4;
			World.getInstance().gold += inc;
			
			((ShopView)view).coinDelta += inc;
			
			SoundManager.getInstance().playSoundById(1002);
			((ShopView)view).onPendingEmpty();
		}
		else if (action.action == ActionType.ACTION_ITEM_SORT) {
			World.getInstance().itemBag.sortItems();
			((ShopView)view).onPendingEmpty();
		}
		else if (action.action == ActionType.ACTION_IAP_BUY) {
			int productId = action.startX;
		}
		else if (action.action == ActionType.ACTION_IAP_PANDORA) {
			int productId = action.startX;
			
			String productCode = null;
			
			// Only product ids 20001 to 20004 have a code; any other id leaves productCode null
			// and no purchase starts.
			switch (productId) {
			case 20001:
				productCode = "hw_pandora1_cn";
				break;
			case 20002:
				productCode = "hw_pandora2_cn";
				break;
			case 20003:
				productCode = "hw_pandora3_cn";
				break;
			case 20004:
				productCode = "hw_pandora4_cn";
				break;
			}
			
			if (productCode == null) return StageType.STAGE_NONE;
			IapManager.getInstance().buyItem(productCode);
		}
		else if (action.action == ActionType.ACTION_BAG) {
			ItemActionStage.setBackStage(StageType.STAGE_SHOP);
			return StageType.STAGE_EQUIP;
		}
		
		return StageType.STAGE_NONE;
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onLeave() {
		// init item list, items in item table
		ArrayList items = new ArrayList();
		final int chapterID = ChapterProgress.getInstance().chapterIndex;
		ShopTable.getInstance().collectItems(items, World.getInstance().level, chapterID,filterMode);
		
		
		itemList = new ArrayList();
		int total = items.size();
		final int baseID = 20000;
		int pandoraID = 0;
		
		for (int i = 0; i < total; ++i) {
			int id = (Integer)items.get(i);
			// Ids above 20000 are not item ids; the last one seen becomes the pandoraID passed to
			// the view, while 20000 itself still goes through newItemInstance.
			if (id > baseID) {
				pandoraID = id;
				// skip the following code
				continue;
			}
			
			ItemInstance ii = ItemDataManager.getInstance().newItemInstance(id);
			if (ii != null) {
				// Gives each listing a distinct negative level, e.g. index 2 gets -3; indices
				// skipped for pandora ids or failed lookups leave gaps.
				ii.level = -1 - i;
				itemList.add(ii);
			}
		}
		
		items.clear();
		if (itemList.size() == 0) {
			itemList.clear();
		}
		
		// Products are loaded only while IapManager is not yet initialized.
		if (!IapManager.getInstance().initialized) {
			
			IapManager.getInstance().loadProducts();
		}
		
		ArrayList products = IapManager.getInstance().products;
		
		view = new ShopView(MainController.context);
		((ShopView)view).open(itemList, products, pandoraID);
	}
}
