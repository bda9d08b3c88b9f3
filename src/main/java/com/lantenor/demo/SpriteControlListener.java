/*
 * Drives SpriteDemoView from its buttons, with each id selecting one action on the view or on its
 * current sprite1. Every sprite action is skipped while sprite1 is null. Id 0 returns to the title
 * screen. Ids 1 and 2 go to the view's nextSprite and nextFrame, and ids 3 to 10 call play, pause,
 * stop, a replay and the overlay toggles directly on the sprite.
 */
package com.lantenor.demo;

import android.view.View;

import com.lantenor.ui2.ActionType;

class SpriteControlListener implements View.OnClickListener {
	final SpriteDemoView demoView;
	
	 SpriteControlListener(SpriteDemoView spritedemoview)
    {
        demoView = spritedemoview;
    }
	 @Override
	 public void onClick(View view)
	{
		switch (view.getId()) {
			default:
				break;
				

			 case 0:
				demoView.touchState.action = ActionType.ACTION_TO_TITLE;
				demoView.removeAllViews();
					/**sprite exit*/
					break;
					
			case 1:
			    if (demoView.sprite1 != null) {
					// nextSprite can leave sprite1 unchanged if the next file fails to load.
					demoView.nextSprite();
				}
				break;
				
			case 2:
				if(demoView.sprite1 != null)
				{
					// The view's nextFrame steps the animation index; id 7 below steps the
					// sprite's own frame instead.
					demoView.nextFrame();
				}
				break;
				
			 case 3:
				if(demoView.sprite1 != null)
				{
					demoView.sprite1.play();
				}
				break;
				
			 case 4:
				 if(demoView.sprite1 != null)
					{
						demoView.sprite1.pause();
					}
					break;
			 case 5:
				 if(demoView.sprite1 != null)
					{
						demoView.sprite1.stop();
					}
					break;
					
			 case 6:
				//一次播放完怎么实现?
				 demoView.playOnce = true;
				 demoView.playOnceTime = 0;
				 if(demoView.sprite1 != null)
				 {
					// The index is read before stop. The same animation is then set again with
					// false and -1 and played.
					int curAnimIndex = demoView.sprite1.getAnimationIndex();
					demoView.sprite1.stop();
					demoView.sprite1.setAnimation(curAnimIndex, false, -1);
					demoView.sprite1.play();
				 }
				 break;
					
			 case 7:
				if(demoView.sprite1 != null)
				{
					demoView.sprite1.nextFrame();
				}
				break;
				
			 case 8:
				 if(demoView.sprite1 != null)
					{
						// Each toggle flips the sprite's current flag, so a second press restores
						// it.
						demoView.sprite1.setShowBox(!demoView.sprite1.isShowBox());
					}
					break;
				
 			case 9:
 				if(demoView.sprite1 != null)
					{
						demoView.sprite1.setShowCollisionBoxes(!demoView.sprite1.isShowCollisionBoxes());
					}
					break;
					
			case 10:
				if(demoView.sprite1 != null)
				{
					demoView.sprite1.setShowPoints(!demoView.sprite1.isShowPoints());
				}
				break;
		}
	}
}
