/*
 * A popup that shows an item's description through InfoView.showInfo and can add an action button:
 * an equip button for the equipment panel (sourceType 1) or a buy or sell button for the shop
 * panel (sourceType 2), wired to that panel's touch listener. Releasing a touch anywhere on it
 * dismisses the panel's popups and clears the panel field, so equipPanel or buyPanel has to be set
 * again before the next showItem. Any other sourceType shows nothing.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.herocn.R;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

public class ItemInfoView extends InfoView {
	public static final int itemWidth = (int) (260 * DeviceInfo.screenScale.x);
	public static final int itemHeight = (int) (50 * DeviceInfo.screenScale.y);
	ItemInstance item;
	public EquipView equipPanel;
	public ShopView buyPanel;

	public ItemInfoView(Context context) {
		super(context);
	}

	public void showItem(ItemInstance item, boolean showBuySnelButton, int sourceType) {
		if (item == null)
			return;
		this.item = item;

		// Levels 0 to 99 narrow p by the 212-wide button frame; at scale 1 that gives 260 - 212 =
		// 48.
		boolean enchanced = item.level >= 0 && item.level < 100;
		
		Vector2 p = null;
		if (enchanced) {
			p = new Vector2(itemWidth - 60 - 152, itemHeight);
		} else {
			p = new Vector2(itemWidth, itemHeight);
		}

		String fullText = null;
		// A negative level asks buildDescription for its shop form.
		boolean forShop = item.level < 0;

		String desc = item.buildDescription(forShop);
		AssetUtil.logVerbose("ItemInfoView initWithItem  item desc is :\n"
				+ desc);

		if (showBuySnelButton) {
			// With a button, two line breaks are added after the text.
			fullText = String.format("%s%s", item.buildDescription(forShop),
					"\n\n");
		} else {
			fullText = desc;
		}

		if (sourceType == 1) {
			showInfo(fullText, item.itemName, p, equipPanel, false);
		} else if (sourceType == 2) {
			super.showInfo(fullText, item.itemName, p, buyPanel, false);
		}

		if (showBuySnelButton) {

			if (sourceType == 1) {
				// clampedHeight is read after showInfo above has run.
				Rect frame = new Rect(p.x, p.y, 60 + 152, clampedHeight);

				float w = 80 * DeviceInfo.screenScale.x;
				float h = 30 * DeviceInfo.screenScale.y;
				// Puts the button in the frame's bottom-right corner, for example x = 48 + 212 -
				// 80 = 180 at scale 1.
				float x = (p.x + frame.size.width - w);
				float y = (p.y + frame.size.height - h);

				int fc = Color.argb(255, 241, 226, 180);
				int sc = Color.argb(255, 39, 8, 38);
				String buySell = GameResources
						.getLocalizedString(R.string.EQUIP_BUTTON);
				float fontSize = 16;

				equipPanel.popupDetailView = WidgetFactory.addLabeledImageButton(this,
						equipPanel.touchListener, buySell, (int) fontSize,
						2.0f, fc, sc, x, y, equipPanel.buyBitmap1,
						"font/MAFT____.TTF");
				equipPanel.popupDetailView.setTag(ViewTag.TAG_ITEM_INFO);
				// The button's id carries the item's level.
				equipPanel.popupDetailView.setId(item.level);
			} else if (sourceType == 2) {
				Rect frame = new Rect(p.x, p.y, 60 + 152, clampedHeight);

				float w = 80 * DeviceInfo.screenScale.x;
				float h = 30 * DeviceInfo.screenScale.y;
				float x = (p.x + frame.size.width - w);
				float y = (p.y + frame.size.height - h);

				int fc = Color.argb(255, 241, 226, 180);
				int sc = Color.argb(255, 39, 8, 38);
				String buySell = GameResources
						.getLocalizedString(R.string.BUY_BUTTON);

				float fontSize = 16;
				String btnText = buySell;
				// A non-negative level marks an owned item, so both the label and the tag switch
				// from buy to sell.
				if (item.level >= 0) {
					btnText = GameResources
							.getLocalizedString(R.string.SELL_BUTTON);
				}

				buyPanel.popupButton = WidgetFactory.addLabeledImageButton(this, buyPanel.touchListener, btnText,
						(int) fontSize, 2.0f, fc, sc, x, y, buyPanel.buyBitmap1,
						"font/MAFT____.TTF");
				buyPanel.popupButton.setTag(ViewTag.TAG_BUY);
				if (item.level >= 0) {
					buyPanel.popupButton.setTag(ViewTag.TAG_SELL);
				}
			}

		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed by returning true, but only a finger release dismisses the
		// popups.
		if(event.getAction()  == MotionEvent.ACTION_UP) {
			if(equipPanel != null){
				equipPanel.dismissPopups();
				equipPanel = null;
			}
			if(buyPanel != null){
				buyPanel.clearPopups();
				buyPanel = null;
			}
		}
		return true;
	}
}
