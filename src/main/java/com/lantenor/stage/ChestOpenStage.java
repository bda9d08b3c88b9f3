/*
 * Runs the chest-opening screen shown after a chapter. onLeave copies the world's dropped items
 * into chests and builds a CompleteChapterView over them. update turns a tap into a gold check, a
 * bag-space check and a confirm MessageDialog, and onResult takes the answer and calls openChest.
 * Each entry is an ItemInstance whose price is its gold cost and whose effect1Value is its chest
 * table ID; a level of -1 marks it opened. The stage and view share state through view fields such
 * as goldDelta, chestOpened and pendingView.
 */
package com.lantenor.stage;

import com.lantenor.callback.ValueCallback;
import com.lantenor.game.ChestEntry;
import com.lantenor.game.ChestTable;
import com.lantenor.game.World;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.game.item.ItemGroupManager;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.iap.IapManager;
import com.lantenor.ui.CompleteChapterView;
import com.lantenor.ui.MessageDialog;
import com.lantenor.ui.ShopView2;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.GameRecord;
import com.lantenor.util.SoundManager;
import com.lantenor.herocn.R;

import java.util.ArrayList;

public class ChestOpenStage extends Stage implements ValueCallback {
	/**
	 * Static, so every instance shares it; setReturnStage sets it before this stage runs, and the
	 * world-map action leads here.
	 */
	static StageType returnStage = StageType.STAGE_WORLD_MAP;
	ArrayList chests;
	/**
	 * Set when any chest opened on this visit yields an item; it gates the one-time onClosed call
	 * in openChest.
	 */
	boolean gotItem;
	
	public static void setReturnStage(StageType s){
		returnStage = s;
	}
	
	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#update(com.lantenor.ui2.ActionState, float)
	 */
	@Override
	public StageType update(ActionState s, float dt) {
		StageType rc = StageType.STAGE_NONE;
		
		// While the view is still opening, every action is ignored.
		if (((CompleteChapterView)view).opening) {
			return rc;
		}
		if (s.action == ActionType.ACTION_TO_WORLD_MAP) {
			rc = returnStage;
		} else if(s.action == ActionType.ACTION_BAG){
			// With chests still closed, the bag screen comes back here; once all are open it goes
			// straight to returnStage.
			if( countUnopened() > 0) ItemActionStage.setBackStage(StageType.STAGE_COMPLETE_CHAPTER);
			else ItemActionStage.setBackStage(returnStage);
			rc = StageType.STAGE_EQUIP;
		} else if( s.action == ActionType.ACTION_OPEN_CHEST) {
			int position = s.startX;
			if (position < 0 || position >=chests.size()) {
				AssetUtil.log("ACTION_OPEN_CHEST, index out of bound");
				return rc;
			}
			
			ItemInstance item = (ItemInstance)chests.get(position);
			if (item == null) {
				AssetUtil.logVerbose("ACTION_OPEN_CHEST, nil item");
				return rc;
			}
			// Level -1 is the opened marker set by openChest, so a second tap on the same chest
			// does nothing.
			if (item.level == -1) {
				//had opened yet
				return rc;
			}
			
			// Too little gold shows the IAP purchase dialog instead, loading products first if the
			// manager is not initialized.
			if( item.price > World.getInstance().gold) {
				//for iap
				if (!IapManager.getInstance().initialized) {
					IapManager.getInstance().loadProducts();
				}
				ArrayList data = IapManager.getInstance().products;
				
				String desc = GameResources.getLocalizedString(R.string.OPEN_CHEST_IAP_INFO);
				purchaseDialog = new ShopView2(MainController.context);
				purchaseDialog.showPurchaseDialog(data, desc);
				purchaseDialog.parent = (CompleteChapterView)view;
				((CompleteChapterView)view).pendingView = true;
				
				return rc;
			}
			
			//check bag space
			if( World.getInstance().itemBag.freeSlotCount() < 1) {
				// A picked item is added to the bag without a further check, so at least one free
				// slot is required before opening.
				String msg = GameResources.getLocalizedString(R.string.BAG_IS_FULL);
				view.showInfo(msg, true);
				((CompleteChapterView)view).chestOpened = false;
				return rc;
			}
			
			//reconfirm open
			String msg = String.format(GameResources.getLocalizedString(R.string.CON_OPEN_CHEST), item.price);
			// The dialog reports back through dialogManager, and its tag carries the chest index
			// for onResult.
			MessageDialog dlg = new MessageDialog(MainController.context);
			dlg.show(msg);
			
			((CompleteChapterView)view).overlay = dlg;
			((CompleteChapterView)view).overlayAdded = false;
			dlg.dialogManager = this;
			dlg.setTag(new Integer(position));
		}
		return rc;
	}

	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onEnter()
	 */
	@Override
	public void onEnter() {
		chests.clear();
	}

	/**
	 * Charges the price to World gold, GameRecord and the view's goldDelta together, rolls the
	 * chest, applies the result and passes the message and icon to the view.
	 */
	public void openChest(int position) {
		int n = chests.size();
		if (position < 0 || position >= n ) return;			
		ItemInstance item = (ItemInstance)chests.get(position);
		if (item == null) return;
		
		int chestID = (int)item.effect1Value;
		
		//consume money
		World.getInstance().gold -= item.price;
		GameRecord.getInstance().deduct(item.price);
		((CompleteChapterView)view).goldDelta -= item.price;
		
		//open the chest and drop item
		ChestTable chestTable = ChestTable.getInstance();
		StringBuffer sb = new StringBuffer();
		ChestEntry chest = chestTable.getChest(chestID);
		String iconFileName = null;
		if (chest == null) {
			sb.append(String.format("no chestID = %d", chestID));
		} else {
			// pickItem returns -10000 for nothing, a negative number for gold, or a group value
			// that is mapped to an item ID for a random party member's job.
			int value = chestTable.pickItem(chest);
			// -10000 means nothing was picked
			boolean isPicked = (value != -10000);
			
			if (!isPicked) {
				sb.append(GameResources.getLocalizedString(R.string.OPEN_CHEST_GET_NOTHING));
			} else if (value < 0){ //money
				// Gold is stored negated: -50 adds 50 gold, and goldDelta -= -50 raises the shown
				// delta by 50.
				sb.append(String.format(GameResources.getLocalizedString(R.string.OPEN_CHEST_GET_MONEY), -value));
				World.getInstance().gold += -value;
				((CompleteChapterView)view).goldDelta -= value;
				iconFileName = "UI/SD/icon_gold.png";
			} else { //item
				int playerJob = World.getInstance().getRandomPlayerJob();
				int id = ItemGroupManager.getInstance().getItemIdByJob(playerJob, value);
				AssetUtil.logVerbose(String.format("jobID = %d,  value = %d,  itemID = %d ", playerJob, value, id));
				
				ItemInstance newItem = ItemDataManager.getInstance().newItemInstance(id);
				if (newItem == null) {
					sb.append(String.format("Item is nil, ID=%d\n", id));
				} else {
					gotItem = true;
					iconFileName = newItem.getIconPath();
					sb.append(String.format(GameResources.getLocalizedString(R.string.OPEN_CHEST_GET_ITEM), newItem.itemName));
					World.getInstance().itemBag.addItem(newItem);
				}
			}
		}
		// The chest is marked opened in every case, even a missing entry or empty roll, so it
		// cannot be paid for twice.
		item.level = -1; //mark as opened
		
		// When the last chest opens and an item was won, onClosed runs once per save record,
		// guarded by stats.value going from 0 to 1.
		if (countUnopened() == 0){
			RecordSlot record = GameRecordMgr.getInstance().currentRecord();
			if (gotItem && record.stats.value == 0){
				gotItem = false;
				((CompleteChapterView)view).onClosed();
				record.stats.value = 1;
			}
		}

		//show message
		((CompleteChapterView)view).openChest(sb, iconFileName);
	}

	@Override
	public void onResult(int result, MessageDialog dialog) {
		// chestOpened is cleared for any result; 1 confirms and opens the chest, 0 only closes the
		// dialog.
		if( dialog == null) return;		
		((CompleteChapterView)view).chestOpened = false;
		
		if( result == 1) {
			int position = (Integer)dialog.getTag();
			view.removeView(dialog);
			openChest(position);
			SoundManager.getInstance().playSoundById(1000);	
		}
		else if( result == 0) {
			SoundManager.getInstance().playSoundById(1001);
			view.removeView(dialog);
		}
	}

	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onLeave()
	 */
	@Override
	public void onLeave() {
		World.getInstance().reviveAll();
		World.getInstance().player1.reset();
		World.getInstance().player2.reset();
		World.getInstance().player3.reset();
		
		World.sortAndTrim( World.droppedItems);
		
		chests = new ArrayList();
		for (int i=0; i<World.droppedItems.size(); i++) { //World's list is static and will be re-used
			chests.add( World.droppedItems.get(i) );
		}
		
		gotItem = false;
		view = new CompleteChapterView(MainController.context, chests);
		view.stage = this;
		SoundManager.getInstance().playSoundById(1000);
	}

	/**
	 * Counts entries whose level is not the -1 opened marker; zero means all are open.
	 */
	public int countUnopened() {
		int n = 0;
		for(int i=0; i< chests.size(); i++) {
			ItemInstance it = (ItemInstance)chests.get(i);
			if (it.level != -1) n++;
		}
		return n;
	}
	
	public ShopView2 purchaseDialog;
}
