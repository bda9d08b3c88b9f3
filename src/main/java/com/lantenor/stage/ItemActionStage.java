/*
 * Handles equipment-screen actions: update hands each ActionState to handleAction, which switches
 * on its action type to equip, socket a gem, drop, sell, sort or leave. Every branch except
 * ACTION_BACK_TO_GAME returns STAGE_NONE, so the screen stays up. Most branches finish by asking
 * the EquipView held in view to reset its flags or refresh. Bag contents and gold are changed
 * through the World singleton, and onLeave creates the EquipView that the branches cast view to.
 */
package com.lantenor.stage;

import com.lantenor.game.World;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.herocn.R;
import com.lantenor.ui.EquipView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

public class ItemActionStage extends Stage {

	/**
	 * Stage returned for ACTION_BACK_TO_GAME; it is shared by all instances and null until
	 * setBackStage is called.
	 */
	static StageType backStage;
	
	public static void setBackStage(StageType value) {
		backStage = value;
	}
	
	/**
	 * A null action or ACTION_NONE returns before the switch, so the branches below can read
	 * act.extra and act.data without a null check on act itself.
	 */
	public StageType handleAction(ActionState act) {
		if (act == null || act.action == ActionType.ACTION_NONE) {
			return StageType.STAGE_NONE;
		}
		
		switch (act.action) {
		case ACTION_BACK_TO_GAME:
			return ItemActionStage.backStage;
		case ACTION_ITEM_EQUIP:
		{
			ItemInstance item = (ItemInstance) act.extra;
			CharacterModel player = (CharacterModel) act.data;
			// A flag of zero or less means the item cannot be equipped: the bag view is refreshed
			// and nothing else changes.
			int flag = player.getEquipFlag(item);
			if (flag <= 0) {
				AssetUtil.logVerbose("can not equip");
				((EquipView)view).requestBagRefresh();
				return StageType.STAGE_NONE;
			}
			// equip
			int slotId;
			// The slot id and its current occupant are read before equipItem runs, so startSwap
			// can be given the old item. Attack items map to 101 and firstSlot, accessories to 102
			// and secondSlot, and anything else to 103 and thirdSlot.
			ItemInstance itemInSlot;
			if (item.isAttackItem()) {
				slotId = 101;
				itemInSlot = player.equip.firstSlot;
			} else if (item.isAccessory()) {
				slotId = 102;
				itemInSlot = player.equip.secondSlot;
			} else {
				slotId = 103;
				itemInSlot = player.equip.thirdSlot;
			}
			
			player.equipItem(item);
			// An empty slot needs no swap, so only the flags are reset; otherwise startSwap gets
			// the old item's level and the slot id.
			if (itemInSlot == null) {
				((EquipView)view).resetFlags();
			} else {
				((EquipView)view).startSwap(itemInSlot.level, slotId, slotId, itemInSlot.level);
			}
			((EquipView)view).refreshAvatar();
			((EquipView)view).requestStatRefresh();
			
			// restore hp
			player.hp = player.getValuePlayer(9);
			((EquipView)view).requestBarRefresh();
			
			SoundManager.getInstance().playSoundById(1003);

		}
			return StageType.STAGE_NONE;
			
		case ACTION_ITEM_GEM:
		{
			ItemInstance item = (ItemInstance) act.extra;
			CharacterModel player = (CharacterModel) act.data;
			if (item == null) {
				AssetUtil.logVerbose("Gem item, gem is nil");
				return StageType.STAGE_NONE;
			}
			if (player == null) {
				AssetUtil.logVerbose("Gem item, player is nil");
				return StageType.STAGE_NONE;
			}
			// startX carries the equip slot id and startY the gem socket; only sockets 1 and 2 get
			// the replace log, and the attach runs in any case.
			int slotId = act.startX;
			int gemSlot = act.startY; // 1, pos1
			ItemInstance target = player.equip.getSlot(slotId);
			if (target == null) {
				AssetUtil.logVerbose("Gem item, equip is nil");
				return StageType.STAGE_NONE;
			}
			// replace or not?
			if (gemSlot == 1) {
				if (target.gem1Id >0) {
					AssetUtil.logVerbose("replace 1");
				}
			} else if (gemSlot == 2) {
				if (target.gem2Id >0) {
					AssetUtil.logVerbose("replace 2");
				}
			}
			
			// A negative result is only logged, 1 shows the cannot-gem hint, and 0 is success. The
			// bag is sorted whatever the result, and sorted again on success.
			int result = World.getInstance().itemBag.attachGem(target, gemSlot, item);
			World.getInstance().itemBag.sortItems();
			if (result < 0) {
				AssetUtil.log("gem wrong");
				// do nothing
			} else if (result == 1) {
				String hint = GameResources.getLocalizedString(R.string.EQUIP_INFO_CAN_NOT_GEM);
				
				view.showInfoWithCancel(hint, true, true);
			} else if (result == 0) {
				SoundManager.getInstance().playSoundById(1003);
				
				// restore hp
				player.hp = player.getValuePlayer(9);
				
				World.getInstance().itemBag.sortItems();
				((EquipView)view).resetFlags();
				((EquipView)view).requestStatRefresh();
				
				String hint = GameResources.getLocalizedString(R.string.EQUIP_INFO_GEM_SUCCESS);
				
				view.showInfoWithCancel(hint, true, true);
			}
			
		}
			return StageType.STAGE_NONE;
		
		case ACTION_ITEM_DROP:
		{
			ItemInstance item = (ItemInstance) act.extra;
			
			World.getInstance().itemBag.discardItem(item);
			
			((EquipView)view).resetFlags();
		}
			return StageType.STAGE_NONE;
			
		case ACTION_ITEM_SELL:
		{
			ItemInstance item = (ItemInstance) act.extra;
			
			World.getInstance().itemBag.removeItem(item);

			World.getInstance().itemBag.sortItems();
			
			// The sale pays a quarter of the price with integer division, for example price 150
			// gives 37 gold. The same amount is also added to the view's statScroll.
			int money = item.price / 4;
			World.getInstance().gold += money;
			((EquipView)view).statScroll += money;
			
			SoundManager.getInstance().playSoundById(1002);
			
			((EquipView)view).resetFlags();
		}
			return StageType.STAGE_NONE;
		case ACTION_ITEM_UNEQUIP:
			// Every slot stays filled (saving and attacks read all three), so the dragged item
			// goes back to its slot.
			((EquipView)view).resetFlags();
			return StageType.STAGE_NONE;
		case ACTION_ITEM_SORT:
		{
			World.getInstance().itemBag.sortItems();
			
			((EquipView)view).resetFlags();
		}
			return StageType.STAGE_NONE;
			
		default:
			return StageType.STAGE_NONE;
		}
		
	}
	/**
	 * dt is not used; each frame's action goes straight to handleAction.
	 */
	@Override
	public StageType update(ActionState act, float dt) {
		return handleAction(act);
	}

	@Override
    public void onEnter() {
		
	}

	@Override
    public void onLeave() {
		view = new EquipView(MainController.context);
	}

}
