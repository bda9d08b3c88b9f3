/*
 * Holds up to three items in fixed slots and sums their stats. Every total skips null slots, so
 * with nothing attached each one returns 0. Items enter through the attach methods, which accept
 * only one item kind per slot. Each attach method writes that slot's code (101, 102 or 103) into
 * the item's level field, and getSlot maps the same codes back to a slot.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.game.item.ItemInstance;

public class AttachmentSlots
{
	public ItemInstance firstSlot;
	public ItemInstance secondSlot;
	public ItemInstance thirdSlot;
	/**
	 * Sums attackMin of the filled slots; for example 5, empty and 7 give 12.
	 */
	public int totalPower()
	{
		int total = 0;
		if (firstSlot!=null)
		{
			total += firstSlot.attackMin;
		}
		if (secondSlot!=null)
		{
			total += secondSlot.attackMin;
		}
		if (thirdSlot!=null)
		{
			total += thirdSlot.attackMin;
		}
		return total;
	}
	/**
	 * Sums attackMax of the filled slots.
	 */
	public int totalDefense()
	{
		int total = 0;
		if (firstSlot!=null)
		{
			total += firstSlot.attackMax;
		}
		if (secondSlot!=null)
		{
			total += secondSlot.attackMax;
		}
		if (thirdSlot!=null)
		{
			total += thirdSlot.attackMax;
		}
		return total;
	}
	/**
	 * Sums the defense field of the filled slots.
	 */
	public int totalWeight()
	{
		int total = 0;
		if (firstSlot!=null)
		{
			total += firstSlot.defense;
		}
		if (secondSlot!=null)
		{
			total += secondSlot.defense;
		}
		if (thirdSlot!=null)
		{
			total += thirdSlot.defense;
		}
		return total;
	}
	public int totalFor(int attrType)
	{
		int total = 0;
		if (firstSlot != null)
		{
			total += firstSlot.getAttrBonus(attrType);
		}
		if (secondSlot != null)
		{
			total += secondSlot.getAttrBonus(attrType);
		}
		if (thirdSlot!=null)
		{
			total += thirdSlot.getAttrBonus(attrType);
		}
		return total;
	}
	public float totalScale(int attrType)
	{
		float total = 0f;
		if (firstSlot!=null)
		{
			total += firstSlot.getGemBonus(attrType);
		}
		if (secondSlot!=null)
		{
			total += (float)secondSlot.getGemBonus(attrType);
		}
		if (thirdSlot!=null)
		{
			total += thirdSlot.getGemBonus(attrType);
		}
		return total;
	}
	/**
	 * A null item, or one that is not an attack item, is ignored and the slot keeps its current
	 * item.
	 */
	public void attachFirst(ItemInstance item)
	{
		if (item!=null && item.isAttackItem())
		{
			this.firstSlot = item;
			this.firstSlot.level = 101;
		}
	}
	public void attachSecond(ItemInstance item)
	{
		if (item!=null && item.isAccessory())
		{
			this.secondSlot = item;
			this.secondSlot.level = 102;
		}
	}
	public void attachThird(ItemInstance item)
	{
		if (item!=null && item.isArmor())
		{
			this.thirdSlot = item;
			this.thirdSlot.level = 103;
		}
	}
	public void handle(CharacterModel model)
	{
	}
	/**
	 * Any other code returns null, as does an empty slot.
	 */
	public ItemInstance getSlot(int slot)
	{
		if (slot==101)
		{
			return firstSlot;
		}
		else if (slot==102)
		{
			return secondSlot;
		}
		else if (slot==103)
		{
			return thirdSlot;
		}
		return null;
	}
}
