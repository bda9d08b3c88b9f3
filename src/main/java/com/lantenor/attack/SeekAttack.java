/*
 * Plays a one-shot attack sprite placed on the owner's target.
 */
package com.lantenor.attack;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.AssetUtil;

public class SeekAttack extends BaseAttack {
	public SeekAttack() {
		super();
	}
	
	public int execute() {
		if (owner == null || owner.target == null) {
			AssetUtil.log("OnEnemyAttObj, nil owner or enemy");
			return 3;
		}

		followEnemy();
		sprite.loop = false;
		sprite.play();

		return 1;
	}

	// 跟踪被攻击对象	
	public void followEnemy() {
		// A special monster's blocked target gets a copy shifted 100 in x. A stunned owner uses
		// the target's x and its own y. Otherwise the sprite shares the target's position vector,
		// so it moves with the target.
		if (owner.isSpecialMonster() && owner.target.isBlocked()) {
			Vector2 pos = new Vector2(owner.target.position.x, owner.target.position.y);
			pos.x +=  + 100;
			sprite.position = pos;
		} else if (owner.isStunned()) {
			sprite.position.set(owner.target.position.x, owner.position.y);
		} else {
			sprite.position = owner.target.position;
		}
	}

}
