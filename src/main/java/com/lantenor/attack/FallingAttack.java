/*
 * Plays a falling effect and, on its third frame, launches one follow-up attack 150 units left of
 * its own position through ActorManager. Nothing is launched if that point would have a negative
 * x.
 */
package com.lantenor.attack;

import com.lantenor.sprite.FrameMark;

public class FallingAttack extends BaseAttack{
	/** Frame 3 spawns the next attack once. */
	boolean spawned;

	@Override
	public void update(float dt) {
		//移动坐标
		if (sprite != null) {
			sprite.update(dt);
			position.set(sprite.position.x, sprite.position.y);
		}
		
		//第3帧从天而降
		if (sprite.getFrameIndex() == 3 && !spawned) {
			// Set before the bounds check, so a rejected spawn is never retried.
			spawned = true;
			float fx = position.x-150;
			if(fx<0){return ;}
			FrameMark attFrameMark = new FrameMark();
			attFrameMark.reset();
			if (owner.facing == 1) {
				// The offset is mirrored by the owner's facing so that, added back by the owner's
				// setup, it lands at fx.
				attFrameMark.offsetX  =(short)(owner.position.x-fx);
			}else{
				attFrameMark.offsetX  =(short)(fx-owner.position.x);
			}
			
			attFrameMark.offsetY = (short)(owner.position.y-position.y);
			
			//获取攻击管理器调用
			ActorManager.getInstance().createActor(owner, attFrameMark, useAltSprite);
		}
	}
}
