package com.lantenor.game.item;

import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.herocn.R;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;

/**
 * Runtime copy of one item row plus two gem slots. copyFrom fills it, and the description and
 * bonus code read it.
 */
public class ItemInstance {
	// attributes
	public int itemId;			// id
	public String itemName;		// 名称

	/**
	 * Type values tested below: 1 blood, 2 chest, 4 material, 5 accessory, 6 armor, 7 to 13 attack
	 * items.
	 */
	public int type;			// 一级类别
	public int subType;			// 二级类别

	public int attackPropId;    // 攻击属性表索引
	public int attackMin;		// 最小攻击力
	public int attackMax;		// 最大攻击力
	public int defense;			// 防御力

	public int effect1Type;		// 效果1下标
	public float effect1Value;	// 效果1数值

	public int effect2Type;		// 效果2下标
	public float effect2Value;	// 效果2数值

	public int level;			// 等级
	/**
	 * A gem id of 0 means the slot is empty. getGemDescription treats any id of 0 or less as
	 * empty, while getGemBonus skips only 0.
	 */
	public int gem1Id;			// 宝石1的itemId
	public int gem2Id;			// 宝石2的itemId

	public int iconId;			// 物品图标
	public int iconVariant;

	public int price;			// 物品售价

	public boolean isBlood() {
		return type == 1;
	}

	public boolean isChest() {
		return type == 2;
	}

	public boolean isAttackItem() {
		return type >= 7 && type <= 13;
	}

	public boolean isMaterial() {
		return type == 4;
	}

	public boolean isAccessory() {
        return type == 5;
    }

	public boolean isArmor() {
	    return type == 6;
	}

	public boolean isEquipment() {
	    return isAttackItem() || isAccessory() || isArmor();
	}

	public boolean isLimited() {
		return level > 100;
	}

	/**
	 * Equipment icons come from iconId. Variant 5504, or icon 4001 with variant 5503, takes the
	 * "_2" file. Materials and other types get fixed or id-derived paths.
	 */
	public String getIconPath() {
		boolean isEquipment = isEquipment();
		if (isEquipment) {
			if (iconId == 4001 && iconVariant == 5503) {
				return String.format("item/SD/i_%d_2.png", iconId);
			}

			if (iconVariant == 5504) {
				return String.format("item/SD/i_%d_2.png", iconId);
			}

			return String.format("item/SD/i_%d.png", iconId);
		}

		boolean isMaterial = isMaterial();
		if (isMaterial) {
			// Material icons group ids by hundreds, e.g. id 1234 gives i3_0_2.png and id 1750
			// gives i3_1_2.png.
			if (itemId >= 1000 && itemId <= 1499) {
				return String.format("item/SD/i3_0_%d.png", (itemId - 1000) / 100);
			}
			else if (itemId >= 1500 && itemId <= 1999) {
				return String.format("item/SD/i3_1_%d.png", (itemId - 1500) / 100);
			}
			else {
				// Material ids outside 1000..1999 fall back to the first material icon.
				return "item/SD/i3_0_0.png";
			}
		}

		boolean isBlood = isBlood();
		if (isBlood) {
			return "pickitem/icon_blood.png";

		}

		boolean isChest = isChest();
		if (isChest) {
			return "pickitem/icon_chest.png";

		}

		// Any type not matched above, such as 3, gets this fixed icon.
		return "item/SD/i_1002.png";
	}

	public String getDescription() {
		String description = buildDescription(false);

		return description;
	}


	/**
	 * Always writes both slots, gem 1 first. A gem id with no item record is shown as "??".
	 */
	public String getGemDescription() {
		StringBuffer buf = new StringBuffer();

		if (gem1Id > 0) {
			ItemConfig gemData = ItemDataManager.getInstance().getItemData(gem1Id);
			if (gemData != null) {
				String gemName = gemData.name;
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_GEM1), gemName));
			} else {
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_GEM1), "??"));
			}
		} else {
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_GEM1), GameResources.getLocalizedString(R.string.ITEM_DESC_GEM_NONE)));
		}


		if (gem2Id > 0) {
			ItemConfig gemData = ItemDataManager.getInstance().getItemData(gem2Id);
			if (gemData != null) {
				String gemName = gemData.name;
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_GEM2), gemName));
			} else {
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_GEM2), "??"));
			}
		} else {
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_GEM2), GameResources.getLocalizedString(R.string.ITEM_DESC_GEM_NONE)));
		}

		return buf.toString();
	}

	/**
	 * With buy true, the gem lines are left out and the full price is shown. Otherwise the gem
	 * lines and the sell price are shown.
	 */
	public String buildDescription(boolean buy) {
		StringBuffer buf = new StringBuffer();

		// 武器
		if (isAttackItem()) {
			// 最小攻击力 最大攻击力
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_ATK), attackMin, attackMax));

			AttackProp aProp = AttackManager.getInstance().getAttack(attackPropId);

			// The attack count appears only for types 10 and 11, and only above 1. attackCount is
			// cut to int, so 1.9 counts as 1.
			if ((this.type == 10 || this.type == 11) && aProp != null) {
				int atkNum = (int)aProp.param;
				if (atkNum > 1) {
					buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_ATK_NUM), atkNum));
				}
			}

			buf.append("\n");

			// 防御力
			if (defense != 0) {
				String defDesStr = GameResources.getLocalizedString(R.string.ITEM_DESC_DEF).trim();
				buf.append(String.format(defDesStr, defense));
				buf.append("\n");
			}

			if (effect1Type > 0) {
				String effDesc = describeEffect(effect1Type, effect1Value);
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_EFF), effDesc));
			}

			if (effect2Type > 0) {
				String effDesc = describeEffect(effect2Type, effect2Value);
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_EFF), effDesc));
			}

			// Skill text is added only when the attack prop record exists.
			if (aProp != null) {
				buf.append(describeSkill(aProp.effectType, aProp.effectValue, aProp.effectTime));
			}
			
			if (buy == false) {
				buf.append(String.format("%s", getGemDescription()));
			}

		} else if (isAccessory() || isArmor()) {  // 装备的描述

			// 最小攻击力 最大攻击力
			if (attackMin != 0 || attackMax != 0) {
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_ATK), attackMin, attackMax));
			}

			// 防御力
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_DEF), defense));

			if (effect1Type > 0) {
				String effDesc = describeEffect(effect1Type, effect1Value);
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_EFF), effDesc));
			}

			if (effect2Type > 0) {
				String effDesc = describeEffect(effect2Type, effect2Value);
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_EFF), effDesc));
			}

			if (buy == false) {
				buf.append(String.format("%s", getGemDescription()));
			}
		} else if (isMaterial()) {
			if (effect1Type > 0) {
				String effDesc = describeEffect(effect1Type, effect1Value);
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_EFF), effDesc));
			}

			if (effect2Type > 0) {
				String effDesc = describeEffect(effect2Type, effect2Value);
				buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_EFF), effDesc));
			}
		}

		// 购买
		if (buy) {
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_PRICE), price));
		} else {
			// Sell value is a quarter of the price, truncated, e.g. price 130 gives 32.5 and shows
			// 32.
			float sell = price * 0.25f;
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_SELL), (int) sell));
		}

		return buf.toString();
	}

	/**
	 * Type 0 yields an empty string.
	 */
	public String describeEffect(int effectType, float value) {
		StringBuffer buf = new StringBuffer();

		switch (effectType) {
		case 0:
			break;
		case 1:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE1), (int)value));
			break;
		case 2:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE2), (int)value));
			break;
		case 4:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE4), (int)value));
			break;
		case 5:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE5), (int)value));
			break;
		case 6:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE6), (int)value));
			break;
		case 7:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE7), (int)value));
			break;
		case 8:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE8), (int)value));
			break;
		case 9:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE9), (int)value));
			break;
		case 10:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE10), (int)value));
			break;
		case 11:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE11), (int)value));
			break;
		case 12:
			// Types 12, 13 and 21 to 24 pass the raw float so the format can show fractions. The
			// others truncate toward zero, so 2.9 shows as 2.
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE12), value));
			break;
		case 13:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE13), value));
			break;
		case 14:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE14), (int)value));
			break;
		case 15:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE15), (int)value));
			break;
		case 16:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE16), (int)value));
			break;
		case 17:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE17), (int)value));
			break;
		case 18:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE18), (int)value));
			break;
		case 19:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE19), (int)value));
			break;
		case 20:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE20), (int)value));
			break;
		case 21:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE21), value));
			break;
		case 22:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE22), value));
			break;
		case 23:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE23), value));
			break;
		case 24:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE24), value));
			break;
		case 25:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITME_POWER_TYPE25), (int)value));
			break;
		default:
			// Type 3 and any type above 25 or below 0 reach this line.
			buf.append(String.format("unknown: type=%d value=%.2f", effectType, value));
			break;
		}

		return buf.toString();
	}

	/**
	 * A skill type other than 1 to 5 yields an empty string.
	 */
	public String describeSkill(int type, int hurt, float duration) {
		StringBuffer buf = new StringBuffer();

		switch (type) {
		case 1:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_POWER_ATK1), GameResources.getLocalizedString(R.string.ATK_EXT_1)));
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_HURT), hurt));
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_DURATION), duration));
			break;
		case 2:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_POWER_ATK2), GameResources.getLocalizedString(R.string.ATK_EXT_2), hurt));
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_DURATION), duration));
			break;
		case 3:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_POWER_ATK1), GameResources.getLocalizedString(R.string.ATK_EXT_3)));
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_HURT), hurt));
			buf.append(String.format(" (%.2fs)\n", duration));
			break;
		case 4:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_POWER_ATK1), GameResources.getLocalizedString(R.string.ATK_EXT_4)));
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_HURT), hurt));
			buf.append(String.format(" (%.2fs)\n", duration));
			break;
		case 5:
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_POWER_ATK1), GameResources.getLocalizedString(R.string.ATK_EXT_5)));
			buf.append(String.format(GameResources.getLocalizedString(R.string.ITEM_DESC_HURT_2), hurt));
			break;
		}

		return buf.toString();
	}

	/**
	 * Maps an attribute index to an effect type: 0→4, 1→5, 2→6, 3 and 4→7, 5→9, 8→11. Any other
	 * index gives 0.
	 */
	public int getAttrBonus(int attrib) {
	    int bonus = 0;

	    switch (attrib) {
	    case 0:
	        bonus = getGemBonus(4);
	        break;
	    case 1:
	        bonus = getGemBonus(5);
	        break;
	    case 2:
	        bonus = getGemBonus(6);
	        break;
	    case 3:
	    case 4:
	        bonus = getGemBonus(7);
	        break;
	    case 5:
	        bonus = getGemBonus(9);
	        break;
	    case 8:
	        bonus = getGemBonus(11);
	        break;
	    default:
	        break;
	    }

	    return bonus;
	}

	/**
	 * Fields are taken by column position, not by name. They follow the order ItemDataManager
	 * reads the row, so type comes from item.level, attackMin from item.defense, price from
	 * item.gemSlotTwo. A null item leaves every field unchanged.
	 */
	public void copyFrom(ItemConfig item) {
        if (item == null) {
            return ;
        }

        this.itemId = item.id;
        this.itemName = item.name;
        this.type = item.level;
        this.subType = item.job;

        this.attackPropId = item.attack;
        this.attackMin = item.defense;
        this.attackMax = item.hp;
        this.defense = item.mp;

        this.effect1Type = item.weight;
        this.effect1Value = item.speed;
        this.effect2Type = item.price;
        this.effect2Value = item.dropRate;

        this.iconId = item.slot;
        this.iconVariant = item.gemSlotOne;
        this.price = item.gemSlotTwo;

        // A fresh copy always starts with both gem slots empty.
        this.gem1Id = 0;
        this.gem2Id = 0;
	}

	/**
	 * 检测是否可以镶嵌宝石
	 * @param gem		宝石
	 * @return
	 */
	public boolean canInlayGem(ItemInstance gem) {
		// Gem effect types 18 to 24 tie the gem to the host's skill type. 18/22 need skill 4,
		// 19/23 need 3, 20/24 need 2, and 21 needs 5. Other effects fit any equipment.
		if (gem == null) {
			return false;
		}

		if (! isEquipment()) {
			return false;
		}

		AttackProp aProp = AttackManager.getInstance().getAttack(this.attackPropId);
		// Equipment whose non-zero attackPropId has no record is refused.
		if (aProp == null && this.attackPropId != 0) {
			AssetUtil.log("canGem, item attprop is nil , the mAttackPropID is" + this.attackPropId);
			return false;
		}

		if (gem.effect1Type == 18 || gem.effect2Type == 18
				|| gem.effect1Type == 22 ||gem.effect2Type == 22)	{
			if (aProp == null || aProp.effectType != 4) {
				return false;
			}
		}

		if (gem.effect1Type == 19 || gem.effect2Type == 19
				|| gem.effect1Type == 23 ||gem.effect2Type == 23)	{
			if (aProp == null || aProp.effectType != 3) {
				return false;
			}
		}

		if (gem.effect1Type == 20 || gem.effect2Type == 20
				|| gem.effect1Type == 24 ||gem.effect2Type == 24)	{
			if (aProp == null || aProp.effectType != 2) {
				return false;
			}
		}

		if (gem.effect1Type == 21 || gem.effect2Type == 21)	{
			if (aProp == null || aProp.effectType != 5) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sums the item's own effects and both gems' effects that match attrType. Each addition
	 * truncates to int, e.g. 2.7 + 2.7 gives 2 then 4, not 5.
	 */
	public int getGemBonus(int attrType) {
		int bonus = 0;

		if (effect1Type == attrType) {
			bonus += effect1Value;
		}

		if (effect2Type == attrType) {
			bonus += effect2Value;
		}

		// gem 1
		if (gem1Id != 0) {
			ItemConfig data = ItemDataManager.getInstance().getItemData(gem1Id);
			if (data == null) {
				AssetUtil.log(String.format("item data is nil, mAttachItemID1 = %d", gem1Id));
				// A missing gem 1 record returns here, so gem 2 is not counted.
				return bonus;
			}

			if (data.weight == attrType) {
				bonus += data.speed;
			}

			if (data.price == attrType) {
				bonus += data.dropRate;
			}
		}

		// gem 2
		if (gem2Id != 0) {
			ItemConfig data = ItemDataManager.getInstance().getItemData(gem2Id);
			if (data == null) {
				AssetUtil.log(String.format("item data is nil, mAttachItemID2 = %d", gem2Id));
				return bonus;
			}

			if (data.weight == attrType) {
				bonus += data.speed;
			}

			if (data.price == attrType) {
				bonus += data.dropRate;
			}
		}

		return bonus;
	}
}
