/*
 * Drives a player sprite's appearance from four part ids: head, body, weapon and a fourth fragment
 * part. Static helpers map a weapon part id to a weapon slot, a job and slot to a sprite file, and
 * a sprite file or job to a template model. setModel ties these together: it picks the sprite from
 * the job and weapon, copies the matching template into currentModel, loads the sprite, then
 * applies the requested parts. Each part setter remaps only the fragment whose id changed.
 */
package com.lantenor.game;

import com.lantenor.sprite.FragmentPartData;
import com.lantenor.sprite.Sprite;
import com.lantenor.b.actor.ai.Quad;
import com.lantenor.util.AssetUtil;

/**
 * <code>PlayerModel</code> 用于控制玩家模型的类
 */
public class PlayerModel extends Sprite {

	/**
	 * Template models as head, body, weapon and fragment part ids; they are static and shared, and
	 * setModel copies them rather than using them directly.
	 */
	public static Quad warrior1Model = Quad.of(1001, 2001, 4001, 5501);

	public static Quad warrior2Model = Quad.of(1101, 2101, 4201, 0);

	public static Quad warrior3Model = Quad.of(1001, 2001, 4401, 0);

	public static Quad thief1Model = Quad.of(1201, 2501, 4501, 0);

	public static Quad thief2Model = Quad.of(1301, 2601, 4701, 0);

	public static Quad mageModel = Quad.of(1401, 3001, 5001, 0);

	public static Quad priestModel = Quad.of(1601, 3501, 5201, 0);

	public Quad currentModel;

	/**
	 * 由武器局部编号获取武器种类编号,即武器slot
	 * 
	 * @param fp
	 *            the weapon part id.
	 * @return the weapon slot id.
	 */
	public static int weaponSlotOf(int fp) {
		// Ranges are inclusive; slot 6 goes to 5001-5200 and slot 5 to 5201-5400, matching
		// spritePathOf where job 2 uses slot 6 and job 3 slot 5. Ids outside all ranges give slot
		// 0.
		if (fp >= 4001 && fp <= 4200) {
			return 0;
		} else if (fp >= 4201 && fp <= 4400) {
			return 1;
		} else if (fp >= 4401 && fp <= 4500) {
			return 2;
		} else if (fp >= 4501 && fp <= 4700) {
			return 3;
		} else if (fp >= 4701 && fp <= 5000) {
			return 4;
		} else if (fp >= 5001 && fp <= 5200) {
			return 6;
		} else if (fp >= 5201 && fp <= 5400) {
			return 5;
		} else {
			return 0;
		}
	}

	/**
	 * 由Fragment精灵名取得模型
	 * 
	 * @param sprPath
	 *            the sprite path.
	 * 
	 * @return the quad.
	 */
	public static Quad modelForSprite(String sprPath) {
		if (sprPath == null) {
			return warrior1Model;
		} else if (sprPath.equals("spr/warrior1.spr")) {
			return warrior1Model;
		} else if (sprPath.equals("spr/warrior2.spr")) {
			return warrior2Model;
		} else if (sprPath.equals("spr/warrior3.spr")) {
			return warrior3Model;
		} else if (sprPath.equals("spr/thief1.spr")) {
			return thief1Model;
		} else if (sprPath.equals("spr/thief2.spr")) {
			return thief2Model;
		} else if (sprPath.equals("spr/mage.spr")) {
			return mageModel;
		} else if (sprPath.equals("spr/priest.spr")) {
			return priestModel;
		} else {
			return warrior1Model;
		}
	}

	/**
	 * 由职业和武器取得Fragment精灵名
	 * 
	 * @param job
	 *            the job.
	 * @param weaponSlot
	 *            the weapon slot.
	 * 
	 * @return the sprite path.
	 */
	public static String spritePathOf(int job, int weaponSlot) {
		// Jobs 4 and 5 reuse the second warrior and thief sprites; any other job and slot pair is
		// logged and gives null.
		if (job == 0) {
			if (weaponSlot == 0) {
				return "spr/warrior1.spr";
			} else if (weaponSlot == 1) {
				return "spr/warrior2.spr";
			} else if (weaponSlot == 2) {
				return "spr/warrior3.spr";
			}
		} else if (job == 1) {
			if (weaponSlot == 3) {
				return "spr/thief1.spr";
			} else if (weaponSlot == 4) {
				return "spr/thief2.spr";
			}
		} else if (job == 2) {
			if (weaponSlot == 6) {
				return "spr/mage.spr";
			}
		} else if (job == 3) {
			if (weaponSlot == 5) {
				return "spr/priest.spr";
			}
		} else if (job == 4) {
			if (weaponSlot == 1) {
				return "spr/warrior2.spr";
			}
		} else if (job == 5) {
			if (weaponSlot == 4) {
				return "spr/thief2.spr";
			}
		}

		AssetUtil.log("Error get Sprite ID by model, job = " + job
				+ ", weapon =" + weaponSlot);
		return null;
	}

	/**
	 * 由职业和模型取得Fragment精灵名
	 * 
	 * @param job
	 *            the job.
	 * @param q
	 *            the quad.
	 * @return the sprite path.
	 */
	public static String spritePathForModel(int job, Quad q) {
		// Example: job 2 with mageModel has weapon 5001, which maps to slot 6 and so to the mage
		// sprite.
		return spritePathOf(job, weaponSlotOf(q.third));
	}

	/**
	 * 由jobID取得模型
	 * 
	 * @param job
	 *            the job.
	 * @return the quad.
	 */
	public static Quad modelForJob(int job) {
		if (job == 0) {
			return warrior1Model;
		} else if (job == 1) {
			return thief1Model;
		} else if (job == 2) {
			return mageModel;
		} else if (job == 3) {
			return priestModel;
		} else if (job == 4) {
			return warrior2Model;
		} else if (job == 5) {
			return thief2Model;
		} else {
			return warrior1Model;
		}
	}

	public void playAction(int index, boolean loop, int nextAnimationIndex) {
		setAnimation(index, loop, nextAnimationIndex);
	}

	/**
	 * 由职业和武器改变模型
	 */
	public void setModel(int job, Quad value) {
		// Nothing changes when the job and weapon give no sprite.
		String sprPath = spritePathForModel(job, value);
		if (sprPath != null) {
			Quad model = modelForSprite(sprPath);
			// A fresh copy keeps the part setters below from writing into the shared static
			// template.
			currentModel = Quad.of(model.first, model.second, model.third,
					model.fourth);
			// The sprite is loaded before the parts are applied because updateFragmentPart reads
			// its fragment data; parts equal to the template are skipped, so a value matching the
			// template remaps nothing.
			loadSprite(sprPath, false);
			applyParts(value);
		}
	}

	public boolean applyParts(Quad value) {
		// Each setter runs whatever the others report, and the method returns true in every case.
		setWeaponPart(value.third);
		setHeadPart(value.first);
		setBodyPart(value.second);
		setFragmentPart(value.fourth);
		return true;
	}

	public boolean setFragmentPart(int value) {
		if (value == currentModel.fourth) {
			return false;
		}
		final int old = currentModel.fourth;
		// The new id is stored before the remap, so currentModel holds it even when the remap
		// fails.
		currentModel.fourth = value;
		return updateFragmentPart(old, value);
	}

	public boolean updateFragmentPart(int oldPId, int newPId) {

		FragmentPartData fpromSprite = spriteData.fragmentPart;
		if (fpromSprite == null) {
			AssetUtil.log(String.format(
					"updateFragmentPart frPart is nil, old=%d, new=%d", oldPId,
					newPId));
			return false;
		}
		// The fragment is found by the part id it currently shows, then remapped from the old id
		// to the new one.
		int frIndex = fpromSprite.getFragmentIndex(oldPId);
		if (frIndex < 0) {
			AssetUtil.log(String.format(
					"updateFragmentPart no frIndex(%d), old=%d, new=%d",
					frIndex, oldPId, newPId));
			return false;
		}

		return fpromSprite.updateFragmentMap(frIndex, oldPId, newPId);
	}

	public boolean setBodyPart(int value) {
		if (value == currentModel.second) {
			return false;
		}
		final int old = currentModel.second;
		currentModel.second = value;
		return updateFragmentPart(old, value);
	}

	public boolean setHeadPart(int value) {
		if (value == currentModel.first) {
			return false;
		}
		final int old = currentModel.first;
		currentModel.first = value;
		return updateFragmentPart(old, value);
	}

	public boolean setWeaponPart(int value) {
		if (value == currentModel.third) {
			return false;
		}
		final int old = currentModel.third;
		currentModel.third = value;
		return updateFragmentPart(old, value);
	}

}
