/*
 * Holds up to 32 items in a HashMap keyed by slot index 0–31, and each item's level field mirrors
 * the slot it occupies so that removeItem can find it. Items enter through addItem (first free
 * slot) or putItemAt (a chosen slot). They leave through removeItem, discardItem or attachGem, and
 * sortItems repacks them into slots 0..n-1. saveTo and loadFrom convert the bag to and from a flat
 * string list: a count, then four fields per item.
 */
package com.lantenor.game.item;

import com.lantenor.util.AssetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//item bag contain an array of items.
public class ItemBag
{
	public ItemBag()
	{
	}

	/**
	 * Returns the slot index on success, -1 for a null item, and -2 when slots 0–31 are all
	 * occupied.
	 */
	public int addItem(ItemInstance item) {
		int slotIndex;
		if (item == null) {
			AssetUtil.log("addItem to bag, item is nil");
			return -1; //failed, input item is nil.
		} else {
			slotIndex = findEmptySlot();
			if (slotIndex < 0) {
				AssetUtil.log("addItem to bag, not enough slot");
				return -2; //failed, not enough empty slot.
			} else {
				slots.put(slotIndex, item);
				item.level = slotIndex;// update the level, which use as bag's slot index.
			}
		}
		return slotIndex;
	}

	/**
	 * Returns -1 for a null equip, -2 for a null gem, -3 for a slot other than 1 or 2, and 1 when
	 * canInlayGem rejects the gem. Returns 0 after writing the gem's itemId into gem1Id or gem2Id,
	 * replacing any earlier id there, and taking the gem out of the bag.
	 */
	public int attachGem(ItemInstance equip, int slot, ItemInstance item) {
		if (equip == null) {
			AssetUtil.log("gemItem, equip is nil");
			return -1;
		} else if (item == null) {
			AssetUtil.log("gemItem, gem is nil");
			return -2;
		} else if ((slot != 1) && (slot != 2)) {
			AssetUtil.log(String.format("gemItem, attachIndex is wrong, %d", slot));
			return -3;
		} else if (equip.canInlayGem(item) == false) {
			AssetUtil.logVerbose("gemItem, item and gem not match");
			return 1;
		} else {
			if (slot == 1) {
				equip.gem1Id = item.itemId;
				removeItem(item);
			} else {
				equip.gem2Id = item.itemId;
				removeItem(item);
			}
			return 0;
		}
	}

	public ItemInstance getItem(int level) {
		return (ItemInstance) slots.get(level);
	}

	public void clear() {
		slots.clear();
	}

	/**
	 * Rejects a null item or an occupied slot. location is not range-checked, so a key outside
	 * 0–31 is stored but skipped by the loops that scan 0–31.
	 */
	public boolean putItemAt(int location, ItemInstance item) {
		if (item == null) {
			AssetUtil.log("addItem to slot, item is nil");
			return false;//failed, input item is nil.
		} else {
			ItemInstance getItem = getItem(location);
			if(getItem != null)
			{
				return false;
			}
			
			slots.put(location, item);
			item.level = location; // update the level, which use as bag's slot index.
		}
		
		return true;
	}

	public boolean saveTo(ArrayList data) 
	{
		if(data == null)
		{
			return false;
		}
		// stuff all items.
		data.add( String.format("%d", countItems()) );
		for (int i = 0; i < 32; i++) {
			ItemInstance item = getItem(i);
			if (item == null) {
				continue;
			}
			
			data.add(String.format("%d", item.itemId));
			data.add(String.format("%d", item.level));
			data.add(String.format("%d", item.gem1Id));
			data.add(String.format("%d", item.gem2Id));
		}
		return true;
	}

	public boolean loadFrom(String[] data) {
		if (data == null || data.length == 0) {
			return false;
		}

		clear();
		int index = 0;
		// The array must hold at least 1 + 4×count entries. All four fields are read before the
		// null check, so a skipped item still keeps the index aligned for the next one.
		int count =  AssetUtil.parseIntOrNegOne(data[index]);
		index += 1;
		for (int i = 0; i < count; i++) {
			
			int itemId = AssetUtil.parseIntOrNegOne(data[index]) ; index++;
			int loc	= AssetUtil.parseIntOrNegOne(data[index]) ; 		index++;
			int gem1	= AssetUtil.parseIntOrNegOne(data[index]) ;	 	index++;
			int gem2	= AssetUtil.parseIntOrNegOne(data[index]) ;		index++;

			ItemInstance item = ItemDataManager.getInstance().newItemInstance(itemId);
			if (item == null) {
				AssetUtil.log(String.format("Bag updateByArray, nil item(%d)", itemId));
				continue;
			}

			item.gem1Id = gem1;
			item.gem2Id = gem2;
			// A second item saved with the same loc is rejected by putItemAt and dropped without a
			// log.
			putItemAt(loc, item);
		}
		return true;
	}

	public int countItems() {
		int count = 0;
		for (int i = 0; i < 32; i++) {
			ItemInstance item = (ItemInstance) slots.get(i);
			if (item != null) {
				count++;
			}
		}

		return count;
	}

	public boolean removeItem(ItemInstance item) {
		if (item == null) {
			AssetUtil.log("removeItem, item is nil");
			return false;
		} else {
			// The item's level is used as the slot key, so it must still equal the slot that the
			// item occupies.
			int slotIndex = item.level;
			slots.remove(slotIndex);
		}
		return true;
	}

	public int freeSlotCount() {
		// Because countItems scans only slots 0–31, this is 32 minus the items in that range.
		return 32 - countItems();
	}

	/** Number of gems (materials) in the bag. */
	public int gemCount() {
		int count = 0;
		// Iterates every stored value, including any kept under keys outside 0–31.
		for (Object item : slots.values()) {
			if (((ItemInstance) item).isMaterial()) {
				count++;
			}
		}
		return count;
	}

	public boolean discardItem(ItemInstance item) {
		return removeItem(item);
	}

	public int findEmptySlot() {
		for (int i = 0; i < 32; i++) {
			ItemInstance item = (ItemInstance) slots.get(i);
			if (item == null) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Copies the items out, bubble-sorts them by type ascending and then by itemId ascending, and
	 * reinserts them at slots 0..n-1, closing gaps. For example, (type,id) pairs (2,5), (1,9),
	 * (1,3) end up as (1,3), (1,9), (2,5) in slots 0, 1 and 2.
	 */
	public void sortItems() {

		ItemInstance[] itemArray = new ItemInstance[slots.size()];
		Set set = slots.entrySet();
		Iterator iter = set.iterator();
		int i = 0;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			itemArray[i] = (ItemInstance) entry.getValue();
			i++;
		}

		ItemInstance temp;
		//tyep 1 < type 2 
		for (int j = 0; j < itemArray.length - 1; j++) {
			for (int k = 0; k < itemArray.length - j - 1; k++) {
				int a = itemArray[k].type;
				int b = itemArray[k + 1].type;
				if (a > b) {
					temp = itemArray[k + 1];
					itemArray[k + 1] = itemArray[k];
					itemArray[k] = temp;
				} else if (a == b) {
					//type == type, id < id
					if (itemArray[k].itemId > itemArray[k + 1].itemId) {
						temp = itemArray[k + 1];
						itemArray[k + 1] = itemArray[k];
						itemArray[k] = temp;
					}
				}
			}
		}
		
		// The map must be emptied first, otherwise putItemAt would refuse target slots that are
		// still occupied.
		slots.clear();

		for (int n = 0; n < itemArray.length; n++) {
			temp = itemArray[n];
			temp.level = n;
			putItemAt(n, temp);
		}
	}

	/**
	 * Raw map from Integer slot index to ItemInstance.
	 */
	HashMap slots = new HashMap();
}
