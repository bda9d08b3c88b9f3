/*
 * Maps touches on the shop screen to ShopView actions using the ViewTag on each view. Press swaps
 * in a pressed image or effect; release restores the normal image and calls the matching owner
 * method. Untagged views return false, leaving the touch to others, while every event on a tagged
 * view is consumed, including tags with no case here.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.b.actor.Rect;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;

class ShopTouchListener implements View.OnTouchListener {
	final ShopView owner;

	ShopTouchListener(ShopView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewTag tag = (ViewTag) v.getTag();
		if ( tag == null ) {
			return false;
		}
		
		int viewId = v.getId();
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			switch ( tag ) {
			// Sell and buy share the single popup button, so both show the same pressed bitmap and
			// differ only on release.
			case TAG_SELL:
			case TAG_BUY:
				// set button to keyDown image
				owner.popupButton.setImageBitmap(owner.buyBitmap2);
				AssetUtil.logVerbose("ShopView onTouch :  mItemInfoButton is keyDown");
				return true;
				
			case TAG_BAG_NEXT:
				owner.pressEffect(v);
				return true;
				
			case TAG_BAG_BACK:
				owner.pressEffect(v);
				return true;
				
			case TAG_DROP:
				owner.dropButton.setImageBitmap(owner.dropBitmap2);
				return true;
				
			case TAG_BACK:
				owner.backButton.setImageBitmap(GameResources.backIcon1);
				return true;
				
			case TAG_BAG:
				owner.bagButton.setImageBitmap(GameResources.bagIcon1);
				return true;
				
			case TAG_GET_IAP_COINS:
				// The coin button reacts on press by showing a selection built from the view's
				// left, top, width and height.
				Rect rectSrc = new Rect(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
				owner.showSelection(rectSrc, false);
				return true;
			}
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			switch ( tag ) {
			case TAG_SELL:
				owner.popupButton.setImageBitmap(owner.buyBitmap1);
				owner.onSellClicked();
				AssetUtil.logVerbose("ShopView onTouch :  mItemInfoButton (SELL) is up");
				return true;
				
			case TAG_BUY:
				owner.popupButton.setImageBitmap(owner.buyBitmap1);
				owner.onBuyClicked();
				AssetUtil.logVerbose("ShopView onTouch :  mItemInfoButton (BUY) is up");
				return true;
				
			case TAG_BAG_NEXT:
				// Clears any animation on the arrow before the page turns.
				v.clearAnimation();
				owner.nextPage();
				return true;
				
			case TAG_BAG_BACK:
				v.clearAnimation();
				owner.prevPage();
				return true;
				
			case TAG_DROP:
				// Release only restores the drop image; no owner method is called here.
				owner.dropButton.setImageBitmap(owner.dropBitmap1);
				return true;
				
			case TAG_BACK:
				owner.backButton.setImageBitmap(GameResources.backIcon2);
				owner.exitToGame();
				return true;
				
			case TAG_BAG:
				owner.bagButton.setImageBitmap(GameResources.bagIcon2);
				owner.onBagClicked();
				return true;
				
			case TAG_GET_IAP_COINS:
				owner.startItemPay(v);
				return true;
				
			// Pandora has no pressed state and acts on release only.
			case TAG_OPEN_PANDORA:
				owner.onPandoraClicked(v);
				return true;		
			}
		}
		return true;
	}
}
