/*
 * Builds and drives the shop screen: purchase buttons and shop item tiles share one cell grid, the
 * player's bag is shown in pages of 16, and a gold counter and three party-member heads sit at the
 * top. open() loads bitmaps, creates every widget and fills the cells, so it must run before
 * anything else. onEnter applies work that other methods only flag (bag refresh, equip hint) and
 * advances the timed animations by MainController.deltaTime. User choices never change game state
 * here: they set touchState.action, with the item in extra or an id in startX, for another part of
 * the program to carry out. Confirm dialogs push their item onto pendingItems, and onResult pops
 * it.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.game.PandoraManager;
import com.lantenor.game.World;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.herocn.R;
import com.lantenor.iap.IapManager;
import com.lantenor.callback.TouchListener;
import com.lantenor.callback.ValueCallback;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;

import java.util.ArrayList;

/**
 * Serves as the dialogManager of the MessageDialogs it opens, which report back through onResult,
 * and as the callback of its HintWindows, which are removed in onClose and onRelease.
 */
public class ShopView extends UIView implements ValueCallback, TouchListener {

	/**
	 * Set through markBagDirty; onEnter rebuilds the bag tiles and clears it, so the bag is
	 * rebuilt at most once per onEnter call.
	 */
	public boolean bagDirty;
	
	/**
	 * Gap between the real gold and the number shown. updateCoinCounter shrinks it to zero step by
	 * step, and the label shows gold minus this gap.
	 */
	public int coinDelta;
	/**
	 * Its text is parsed back by updateCoinCounter as the amount currently shown, so it must hold
	 * a plain integer.
	 */
	TextLabel goldText;
	
	/**
	 * Set by showItemDetail. onBuyClicked and onSellClicked act on it, and clearPopups leaves it
	 * unchanged.
	 */
	ItemInstance selectedItem;
	ArrayList shopItems;
	/**
	 * Product name strings, each passed to IapManager.getItemImage by addIapButtons.
	 */
	ArrayList iapProducts;

	ImageButton backButton;
	ImageButton popupButton;

	ImageButton dropButton;
	Bitmap dropBitmap1, dropBitmap2;
	
	ImageButton prevButton;
	ImageButton nextButton;
	Bitmap backBitmap, nextBitmap;
	
	ImageButton bagButton;
	
	/**
	 * Created only when PandoraManager allows the box. Its id is the box id, which
	 * onPandoraClicked forwards.
	 */
	public ImageButton pandoraButton;
	Bitmap pandoraBitmap1, pandoraBitmap2;
	
	ImageButton player1Button;

	ImageButton player2Button;

	ImageButton player3Button;

	/**
	 * One up and one down arrow per player, stacked in the same spot. updateEquipState shows them,
	 * animateArrows bobs them and hideArrows hides them.
	 */
	ImageView arrowUp1;	
	ImageView arrowUp2;
	ImageView arrowUp3;
	
	ImageView arrowDown1;
	ImageView arrowDown2;
	ImageView arrowDown3;

	/**
	 * Drawn over a player's head when updateEquipState finds that player cannot equip the item.
	 */
	ImageView deadIcon1;
	ImageView deadIcon2;
	ImageView deadIcon3;

	ItemInfoView itemDetailView;
	
	/**
	 * Highlight frame, placed by showSelection and hidden by clearPopups.
	 */
	ImageView selectedFrame;
	float pulseTime;
	
	ImageView pageImage;
	/**
	 * Bag page, clamped by prevPage and nextPage to 0 or 1. Each page covers 16 bag slots.
	 */
	int pageIndex;
	
	/**
	 * Tiles are kept in these lists so they can be removed later. clearBagItems empties only
	 * bagItemViews.
	 */
	ArrayList shopItemViews;
	ArrayList bagItemViews;
	
	/**
	 * Stack of items waiting for a confirm dialog. The show methods push, onResult pops the last
	 * one, and onPendingEmpty checks for zero.
	 */
	ArrayList pendingItems;
	
	/**
	 * Phase of the arrow bounce. baseY is the arrows' resting top edge, set in createPlayerBars.
	 */
	float animTime;
	float baseY;
	
	/**
	 * When true, onEnter removes the bag tiles once and resets it.
	 */
	boolean shopRefresh = false;
	
	Bitmap buyBitmap1, buyBitmap2;
	
	HintWindow equipHint;
	/**
	 * Set by showEquipHint so that onEnter adds equipHint to the view on its next run.
	 */
	boolean equipHintPending = false;
	
	public ImageView pandoraLight;
	/**
	 * Animation frames for pandoraLight, recreated in open. lightTimer collects deltaTime, and
	 * lightIndex is the frame shown.
	 */
	ArrayList lightFrames;
	float lightTimer;
	int lightIndex;
    
	public ShopView(Context context) {
		super(context);
	}

	/**
	 * Places the box button in grid cell i, with the box id as its view id, and returns i+1, the
	 * next free cell.
	 */
	private int addPandoraButton (int i, int id) {
		Vector2 position = TileView.cellPosition(i);
		pandoraButton = WidgetFactory.addImageButtonAt(this, touchListener, position.x, position.y, pandoraBitmap1);
		pandoraButton.setId(id);
		pandoraButton.setTag(ViewTag.TAG_OPEN_PANDORA);
		return (i+1);
	}
	
	/**
	 * Shifts the given position in place by half an item width on both axes, which centres the
	 * hint on the cell. The caller's Vector2 is changed, so it cannot be reused. The text depends
	 * on the box id: 20001 to 20004 each have a string, and any other id leaves text null.
	 */
	private void addBuyHint (int id, Vector2 position) {	
		String text = null;
		// move the hint to the middle of the cell
		float offset = ItemDragView.itemWidth*0.5f;
		
		position.x += offset;
		position.y += offset;
		
		if (id == 20001) {
			text = GameResources.getLocalizedString(R.string.HINT_BUY_PANDORA_BOX1);
		} else if(id == 20002) {
			text = GameResources.getLocalizedString(R.string.HINT_BUY_PANDORA_BOX2);
		}
		else if(id == 20003) {
			text = GameResources.getLocalizedString(R.string.HINT_BUY_PANDORA_BOX3);
		}
		else if(id == 20004) {
			 text = GameResources.getLocalizedString(R.string.HINT_BUY_PANDORA_BOX4);
		}
		
		// The hint's callback is this view, so closing or releasing it removes it through onClose
		// or onRelease.
		HintWindow hintWindow = new HintWindow(MainController.context);
		hintWindow.showHintAt(text, position, 2);
		hintWindow.callback = this;
		addView(hintWindow);
	}
	
	/**
	 * Shows the first light frame at once, then loads frames 1 to 9. A frame that fails to load is
	 * logged and skipped, so the cycle holds only the frames that loaded. lightFrames is cleared
	 * first so a second call does not append duplicates. It needs lightFrames to exist, which open
	 * ensures.
	 */
	private void addPandoraLight(Vector2 position) {
		pandoraLight = WidgetFactory.addImageViewFromPath(this, "pandora/pandora_light1.png", position, false);
		lightIndex = 0;
		
		if (null != lightFrames) {
			lightFrames.clear();
		}
		
		for (int i = 1; i < 10; ++i) {
			String fileName = String.format("pandora/pandora_light%d.png", i);
			String imageName = GameResources.toPngName(fileName);
			
			Bitmap bmp = AssetUtil.loadBitmap(imageName);
			if (null == bmp) {
				AssetUtil.logVerbose(String.format("imageName = %s", imageName));
				continue;
			}
			
			lightFrames.add(bmp);
		}
	}
	
	final void exitToGame() {
		SoundManager.getInstance().playSoundById(1001);

		touchState.action = ActionType.ACTION_BACK_TO_GAME;
	}

	/**
	 * Recycles the bitmaps from loadBitmaps, so every one of those fields must already be set.
	 */
	@Override
	public void onInit() {
		recycleBitmaps();
	}

	/**
	 * Fills the grid in order: IAP buttons from cell 0, then the free-coins button, then the
	 * Pandora box, then shop items that are materials or usable by the world. Shop items are
	 * placed while i <= 16, and later ones are skipped. Example: 4 IAP buttons, free coins and a
	 * box take cells 0 to 5, so items fill cells 6 to 16, which is 11 items.
	 */
	public void initShopItem(int pandoraBoxID) {
		AssetUtil.logVerbose("shopView initShopItem: pandoraBoxID = " + pandoraBoxID);
		int i = addIapButtons(0);
		i = addFreeCoinsButton(i);
		
		if (PandoraManager.getInstance().canShowPandoraBox(pandoraBoxID)) {
			AssetUtil.logVerbose("shopView initShopItem: add pandora button");
			
			i = addPandoraButton(i, pandoraBoxID);
			// The light is placed on the pandora button's own cell, i - 1.
			Vector2 position = TileView.cellPosition(i-1);
			addPandoraLight(position);
			
			// Fetched again because the position in hand must not be reused, since addBuyHint
			// shifts it.
			position = TileView.cellPosition(i-1);
			addBuyHint(pandoraBoxID, position);
		}
		
		if (shopItems == null || shopItems.size() == 0) return;
		
		for (int j = 0; j < shopItems.size(); j++) {
			ItemInstance item = (ItemInstance)shopItems.get(j);
			
			if (item.isMaterial() || World.getInstance().canUseItem(item)) {
				if (i <= 16) {
					addShopItem(item, i);
					i++;
				}
			}
		}
	}
	
	
	/**
	 * Dialog id selects the flow: 0 is a sell confirm, 1 a buy confirm, and 1000 or more a coin
	 * purchase. Result 1 confirms and 0 cancels. For ids 0 and 1 the last pending item is popped
	 * before result is checked, so it is popped whatever the result is, and any result other than
	 * 0 or 1 leaves the dialog in place.
	 */
	@Override
	public void onResult(int result,  MessageDialog dialog) {
		SoundManager.getInstance().playSoundById(1001);

		if (dialog.getId() == 0) {
			if (this.pendingItems == null || this.pendingItems.size() == 0) {
				AssetUtil.logVerbose("confirmTouched:mCurItemArray is error!");
				return;
			}
			ItemInstance item = (ItemInstance)this.pendingItems.get(this.pendingItems.size() - 1);
			if (item != null) {
				this.pendingItems.remove(this.pendingItems.size() - 1);
				if (result == 0) {
					removeView(dialog);
				} else if (result == 1) {
					removeView(dialog);
					sellItem(item);
				}
			}	
			return;
		}
		
		if (dialog.getId() == 1) {
			if (pendingItems == null || pendingItems.size() == 0) {
				AssetUtil.logVerbose("confirmTouched: mCurItemArray is error!");
				return;
			} else {
			
				ItemInstance item = (ItemInstance)pendingItems.get(pendingItems.size() - 1);
				if (item != null) {
					pendingItems.remove(pendingItems.size() - 1);
					if (result == 0) {
						removeView(dialog);
					} else if (result == 1) {
						removeView(dialog);
						buyItem(item);
					}
				}	
				return;
			}
		} 
		
		// The product index is the id minus 1000 and travels in startX. Example: id 1002 sends
		// ACTION_IAP_BUY with startX 2.
		if (dialog.getId() >= 1000 /*buy coins*/) {
			if (result == 0) {
				removeView(dialog);
			} else if (result == 1) {
				int iapItem = dialog.getId() - 1000;
				removeView(dialog);
				touchState.action = ActionType.ACTION_IAP_BUY;
				touchState.startX = iapItem;
			}
			return;
		}
	}
	
	/**
	 * Replaces the layout params, keeping the view's current size and left edge and setting top to
	 * baseY - deltaY. A larger deltaY therefore lifts the arrow.
	 */
	public void moveArrow(ImageView image, float deltaY) {
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(image.getWidth(), image.getHeight(), image.getLeft(), (int)( baseY -deltaY));
		image.setLayoutParams(params);
	}
	
	@Override
	public void onClose(HintWindow hint) {
		removeView(hint);
	}
	
	/**
	 * Bag tiles are unlocked and report to this view. Tracking them in bagItemViews lets
	 * clearBagItems remove them on refresh or page change.
	 */
	public void addBagItem(ItemInstance item) {
		if (item != null) {
			TileView tileView = new TileView(MainController.context);
			tileView.setItem(item, false);
			tileView.locked = false;
			tileView.listener = this;
			addView(tileView);
			bagItemViews.add(tileView);
		}
	}
	
	/**
	 * Shop tiles are locked and placed at a grid cell index. They go into shopItemViews, which
	 * clearBagItems leaves alone.
	 */
	public void addShopItem(ItemInstance item, int index) {
		if (item != null) {
			TileView tileView = new TileView(MainController.context);
			tileView.setItem(item, index);
			tileView.locked = true;
			tileView.listener = this;
			addView(tileView);
			shopItemViews.add(tileView);
		}
	}
	
	/**
	 * Moves the frame to the rect's top-left corner and plays a 250 ms shrink from 1.2x to 1.0x
	 * around the frame's centre.
	 */
	public void showSelection (Rect rect, boolean isShopCell) {
		ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scale.setDuration(250);
        selectedFrame.startAnimation(scale);
        selectedFrame.setVisibility(View.VISIBLE); 
        
        selectedFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
        		(int)rect.position.x, (int)rect.position.y));
	}
	
	/**
	 * Order matters here. Bitmaps are loaded before the nav buttons and Pandora button that use
	 * them. The lists exist before refreshBag and initShopItem add tiles. The arrows exist before
	 * anything calls hideArrows. selectedFrame and the full-screen transparent view come last, so
	 * they sit above the tiles.
	 */
	public void open(ArrayList shopItems, ArrayList iapProducts, int pandoraBoxID) {
		this.shopItems = shopItems;
		this.iapProducts = iapProducts;

		lightFrames = new ArrayList();
		pandoraLight = null;
		lightTimer = 0;
		
		loadBitmaps();
		
		createBackground();
		
		String fileName;
		Rect r;
		
		itemDetailView = null;
		bagItemViews = new ArrayList();
		shopItemViews = new ArrayList();
		pendingItems = new ArrayList();

		pageIndex = 0;
	
		createNavButtons();
		createPlayerBars();
		
		// Sorted before refreshBag, so the pages show the sorted order.
		World.getInstance().itemBag.sortItems();
		refreshBag();
		initShopItem(pandoraBoxID);
		fileName = "UI/SD/selected.png";
		selectedFrame = WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y), new Vector2(0, 0), false);
		selectedFrame.setFocusable(false);
		selectedFrame.setVisibility(View.INVISIBLE); 
		
		pulseTime = 0;
		
		int textColor = Color.argb(0xff, 255, 250, 243);
		int outlineColor = Color.argb(0xff, 64, 38, 13);
		
		// The label starts at the real gold, so coinDelta starts at 0 and no count-up runs.
		String text = String.format("%d", World.getInstance().gold);
		
		// The position is scaled to the screen, but the 80x22 size is not.
		r = new Rect(290 * DeviceInfo.screenScale.x, 30*DeviceInfo.screenScale.y, 80, 22);
		goldText = WidgetFactory.addOutlineLabel(this, text, Paint.Align.LEFT, r, 14, 3.0f, textColor, outlineColor, "font/MAFT____.TTF");
	
		coinDelta = 0;	
	
		UIView space = new UIView(MainController.context);
		space.setBackgroundColor(Color.alpha(0));
		addView(space, new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0));
	}
		
	
	/**
	 * Adds a button only when GameResources.isEnabled() allows it; otherwise it returns
	 * currentCell unchanged. Id 1000 makes startItemPay open the free-coins store. Returns the
	 * next free cell.
	 */
	public int addFreeCoinsButton(int currentCell) {
		if (!GameResources.isEnabled()) {
			return currentCell;
		}
		
		String fileName = "purchase/shop_freecoins.png";
		Bitmap bm = AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
	
		int i = currentCell;
		Vector2 position = TileView.cellPosition(i);
		ImageButton b = WidgetFactory.addImageButtonAt(this, touchListener, position.x, position.y, bm);
		b.setTag(ViewTag.TAG_GET_IAP_COINS);
		b.setId(1000);
		i++;
		
		return i;
	}
	
	/**
	 * Every position is in the base layout, multiplied by DeviceInfo.screenScale. The page image
	 * starts at page1, which matches pageIndex 0.
	 */
	public void createNavButtons() {
		backButton = WidgetFactory.addImageButton(this, touchListener);
		backButton.setTag(ViewTag.TAG_BACK);
		
		float x = 420*DeviceInfo.screenScale.x;
		float y = 0*DeviceInfo.screenScale.y;
		bagButton = WidgetFactory.addImageButtonAt(this, touchListener, x, y, GameResources.bagIcon2);
		bagButton.setTag(ViewTag.TAG_BAG);		
		
		x = 301*DeviceInfo.screenScale.x;
		y = 271*DeviceInfo.screenScale.y;
		dropButton = WidgetFactory.addImageButtonAt(this, touchListener, x, y, dropBitmap1);
		dropButton.setTag(ViewTag.TAG_DROP);
		
		x = 358*DeviceInfo.screenScale.x;
		y = 275*DeviceInfo.screenScale.y;
		prevButton = WidgetFactory.addImageButtonAt(this, touchListener, x, y, backBitmap);
		prevButton.setTag(ViewTag.TAG_BAG_BACK);
	
		x = 437*DeviceInfo.screenScale.x;
		y = 275*DeviceInfo.screenScale.y;
		nextButton = WidgetFactory.addImageButtonAt(this, touchListener, x, y, nextBitmap);
		nextButton.setTag(ViewTag.TAG_BAG_NEXT);
		
		x = 401*DeviceInfo.screenScale.x;
		y = 282*DeviceInfo.screenScale.y;
		String fileName = "UI/SD/page1.png";
		pageImage = WidgetFactory.addImageViewFromPath(this, fileName, new Vector2(x, y), false);
	}
	
	/**
	 * Routes a coin button by its view id. 1000 opens the free-coins store, 10001 to 10004 buy
	 * fixed products, matching ids from addIapButtons, and any other id does nothing.
	 */
	public void startItemPay(View view) {
		
		int button_id = view.getId();
		AssetUtil.logVerbose("ShopView startItemPay: button's id = " + button_id);
		String iapName = null;
		switch(button_id) {
		case 1000:
			showIapStore();
			break;
		case 10001:
			iapName = "hw_5000coins_cn";
			break;
		case 10002:
			iapName = "hw_12000coins_cn";
			break;
		case 10003:
			iapName = "hw_40000coins_cn";
			break;
		case 10004:
			iapName = "hw_300000coins_cn";
			break;
		default:
            break;
		}
					
		if (iapName != null) {
			IapManager.getInstance().buyItem(iapName);
			AssetUtil.logVerbose("ShopView getIAPConins: id=" + button_id);
		}
		
	}

	@Override
	public void onRelease(HintWindow hintWindow) {
		removeView(hintWindow);
	}
	
	/**
	 * A null item does nothing. Otherwise any open detail view and popupButton are removed first,
	 * so only one detail view exists at a time. buyPanel points the new view back to this view.
	 */
	public void showItemDetail(ItemInstance item)
	{
		if (item != null) {
			if (itemDetailView != null) {
				removeView(itemDetailView);
				itemDetailView = null;
			}
			
			if (popupButton != null)
			{
				removeView(popupButton);
				popupButton = null;
			}

			itemDetailView = new ItemInfoView(MainController.context);
			itemDetailView.buyPanel = this;
			itemDetailView.showItem(item, true, 2);

			addView(itemDetailView);

			selectedItem = item;
		}
	}
	
	/**
	 * Adds one button per product whose image is known. The id is the product's list index plus
	 * 10001, so skipped products still use up an id but not a cell. Example: if product 0 has no
	 * image, product 1 gets id 10002 in currentCell. Returns the next free cell.
	 */
	public int addIapButtons(int currentCell)
	{
		String fileName;
		Bitmap bm;
	
		Vector2 p = new Vector2();
		for(int i = 0; i < iapProducts.size(); i++){
			fileName = IapManager.getItemImage((String)iapProducts.get(i));
			if(fileName == null){
				continue;
			}else{
				bm = AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
				
				Vector2 position = TileView.cellPosition(currentCell);
				ImageButton b = WidgetFactory.addImageButtonAt(this, touchListener, position.x, position.y, bm);
				b.setTag(ViewTag.TAG_GET_IAP_COINS);
				b.setId(i + 10001);
				
				AssetUtil.logVerbose("ShopView initIAPButton: id=" + i);
				currentCell++;
			}
		}
		return currentCell;
	}
	
	/**
	 * Builds three head slots, 65 unscaled pixels apart. Each has a background, a head button
	 * chosen by the player's job, a dead overlay, and up and down arrows 30 pixels to the right at
	 * baseY. Views are added in that order, so overlays and arrows draw above the head. Everything
	 * is hidden at the end until an item is inspected.
	 */
	public void createPlayerBars() {
		String frameName;
		
		frameName = GameResources.toPngName("UI/SD/player_bar.png");
		WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(65*DeviceInfo.screenScale.x, 2*DeviceInfo.screenScale.y), false);
		
		float xOffset = 67*DeviceInfo.screenScale.x;
		float yOffset = 7*DeviceInfo.screenScale.y;
		baseY = 20 + yOffset;
		
		frameName = GameResources.toPngName("UI/SD/player_head_bg1.png");
		WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset, yOffset), false);
		frameName = CharacterModel.getHeadImagePath(World.getInstance().player1.job);
		frameName = GameResources.toPngName(frameName);
		player1Button = WidgetFactory.addImageButtonFromPath(this, touchListener, xOffset, yOffset+2, frameName);
		player1Button.setFocusable(false);
		
		frameName = GameResources.toPngName("UI/SD/player_head_bg_dead.png");
		deadIcon1 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset, yOffset), false);
		deadIcon1.setFocusable(false);
		
		frameName = GameResources.toPngName("UI/SD/icon_arrowup.png");
		arrowUp1 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(30+xOffset, baseY), false);
		arrowUp1.setFocusable(false);

		frameName = GameResources.toPngName("UI/SD/icon_arrowdown.png");
		arrowDown1 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(30+xOffset, baseY), false);
		arrowDown1.setFocusable(false);

		xOffset += 65;
		
		frameName = GameResources.toPngName("UI/SD/player_head_bg2.png");
		WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset, yOffset), false);
		frameName = CharacterModel.getHeadImagePath(World.getInstance().player2.job);
		frameName = GameResources.toPngName(frameName);
		player2Button = WidgetFactory.addImageButtonFromPath(this, touchListener, xOffset, yOffset+2, frameName);
		player2Button.setFocusable(false);

		frameName = GameResources.toPngName("UI/SD/player_head_bg_dead.png");
		deadIcon2 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset, yOffset), false);
		deadIcon2.setFocusable(false);
		
		frameName = GameResources.toPngName("UI/SD/icon_arrowup.png");
		arrowUp2 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(30+xOffset, baseY), false);
		arrowUp2.setFocusable(false);

		frameName = GameResources.toPngName("UI/SD/icon_arrowdown.png");
		arrowDown2 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(30+xOffset, baseY), false);
		arrowDown2.setFocusable(false);

		xOffset += 65;
		frameName = GameResources.toPngName( "UI/SD/player_head_bg3.png");
		WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset, yOffset), false);
		frameName = CharacterModel.getHeadImagePath(World.getInstance().player3.job);
		frameName = GameResources.toPngName( frameName);
		player3Button = WidgetFactory.addImageButtonFromPath(this, touchListener, xOffset, yOffset+2, frameName);
		player3Button.setFocusable(false);

		frameName = GameResources.toPngName("UI/SD/player_head_bg_dead.png");
		deadIcon3 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset, yOffset), false);
		deadIcon3.setFocusable(false);
		
		frameName = GameResources.toPngName("UI/SD/icon_arrowup.png");
		arrowUp3 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(30+xOffset, baseY), false);
		arrowUp3.setFocusable(false);	

		frameName = GameResources.toPngName("UI/SD/icon_arrowdown.png");
		arrowDown3 = WidgetFactory.addImageViewFromPath(this, frameName, new Vector2(xOffset+30, baseY), false);
		arrowDown3.setFocusable(false);	
		
		hideArrows();
	}
	
	/**
	 * setFillAfter keeps the end state, scale 1.0, once the 250 ms animation finishes.
	 */
	public void pressEffect(View button)
	{
		ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(250);
        scale.setFillAfter(true);        
        button.startAnimation(scale);
        return;	
	}
	
	/**
	 * Clears popups even when item is null. The sell price shown is a quarter of item.price using
	 * integer division, so 150 shows 37. Language index 7 gets the price before the name, and
	 * other languages get the name before the price. Dialog id 0 sends the answer to the sell path
	 * in onResult.
	 */
	public void showSellConfirm(ItemInstance item) {
		
		clearPopups();
		
		String message;
		 
		if (item != null) {
			pendingItems.add(item);
		
			if (LanguageManager.getInstance().getLanguageIndex() == 7) {
				message = String.format(GameResources.getLocalizedString(R.string.SELL_ITEM_MESSAGE), 
						item.buildDescription(true),
						item.price/4,
						item.itemName
						);
			} else {
				message = String.format(GameResources.getLocalizedString(R.string.SELL_ITEM_MESSAGE),
						item.buildDescription(true),
						item.itemName,
						item.price/4
						);
			}
		
			MessageDialog dialog = new MessageDialog(MainController.context);
			dialog.show(message);
			addView(dialog);
			dialog.dialogManager = this;
			dialog.setId(0);
		}
	}
	
	/**
	 * Defers the rebuild to onEnter.
	 */
	public void markBagDirty() {
		bagDirty = true;
	}
	
	/**
	 * Same flow as showSellConfirm, but it shows the full price. Language indexes 7 and 3 get the
	 * price before the name, and dialog id 1 sends the answer to buyItem.
	 */
	public void showBuyConfirm(ItemInstance item) {
		
		clearPopups();
		
		String message;
		 
		if (item != null) {
			pendingItems.add(item);
		
			if (LanguageManager.getInstance().getLanguageIndex() == 7 || LanguageManager.getInstance().getLanguageIndex() == 3) {
				message = String.format(GameResources.getLocalizedString(R.string.BUY_ITEM_MESSAGE),
						item.buildDescription(true),
						item.price,
						item.itemName
						);
			} else {
				message = String.format(GameResources.getLocalizedString(R.string.BUY_ITEM_MESSAGE), 
						item.buildDescription(true),
						item.itemName,
						item.price
						);
			}
				
			MessageDialog dialog = new MessageDialog(MainController.context);
			dialog.show(message);
			addView(dialog);
			dialog.dialogManager = this;
			dialog.setId(1);
		}
	
	}
	
	/**
	 * Removes the current bag tiles, then adds one for each filled slot on the page. Page p covers
	 * slots 16p to 16p+15, so page 1 reads slots 16 to 31. Empty slots add no tile.
	 */
	public void refreshBag() {
		int index, count, count2;
		clearBagItems();
		if (World.getInstance().itemBag == null) {
			AssetUtil.log("initBagItem, bag is nil");
			return;
			
		}
		
		index  = pageIndex * 16;
		count2 = 16;
		count = pageIndex*16 + count2;
		
        for (int i = index; i < count; i++) {
        	ItemInstance item = World.getInstance().itemBag.getItem(i);
        	if (item != null) {
        		addBagItem(item);
        	}
        }

	}
	
	/**
	 * For each player: an equip flag of 1 or more means the player can equip the item. A compare
	 * result of 1 shows the up arrow, 2 the down arrow, and anything else no arrow. A player who
	 * cannot equip gets the dead overlay instead.
	 */
	public void updateEquipState(ItemInstance item) {
		boolean canEquip;
		int compareResult;
		World ctx;
	
		hideArrows();
		ctx = World.getInstance();
		canEquip = ctx.player1.getEquipFlag(item) >= 1;
		if (canEquip) {
			deadIcon1.setVisibility(View.INVISIBLE);
			compareResult = ctx.player1.getEquipCompare(item);
			if (compareResult == 1) {
				arrowUp1.setVisibility(View.VISIBLE);
			} else if (compareResult == 2) {
				arrowDown1.setVisibility(View.VISIBLE);
			}
		} else {
			deadIcon1.setVisibility(View.VISIBLE);
		}
		
		canEquip = ctx.player2.getEquipFlag(item)  >= 1;
		if (canEquip) {
			deadIcon2.setVisibility(View.INVISIBLE);
			compareResult = ctx.player2.getEquipCompare(item);
			if (compareResult == 1) {
				arrowUp2.setVisibility(View.VISIBLE);
			} else if (compareResult == 2) {
				arrowDown2.setVisibility(View.VISIBLE);
			}
		} else {
			deadIcon2.setVisibility(View.VISIBLE);
		}
		
	
		canEquip = ctx.player3.getEquipFlag(item) >= 1;
		if (canEquip) {
			deadIcon3.setVisibility(View.INVISIBLE);
			compareResult = ctx.player3.getEquipCompare(item);
			if (compareResult == 1) {
				arrowUp3.setVisibility(View.VISIBLE);
			} else if (compareResult == 2) {
				arrowDown3.setVisibility(View.VISIBLE);
			}
		} else {
			deadIcon3.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * The same bag panel image is loaded twice and placed at two positions. The merchant picture
	 * is taken from a localized file name.
	 */
	public void createBackground() {
		String fileName;
		Bitmap bm;
		Vector2 position;
		
		fileName = "UI/SD/bg_shop.png";
		bm = AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bm, new Vector2(0, 0), false);
		
		fileName = "UI/SD/bar_coin.png";
		bm = AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bm, new Vector2(260*DeviceInfo.screenScale.x, 26*DeviceInfo.screenScale.y), false);
		
		fileName = "UI/SD/bg_bag_bag.png";
		bm = AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bm, new Vector2(265*DeviceInfo.screenScale.x, 60*DeviceInfo.screenScale.y), false);
		bm = AssetUtil.loadScaledBitmap(fileName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bm, new Vector2(25*DeviceInfo.screenScale.x, 99*DeviceInfo.screenScale.y), false);
		
		String name = "Merchant.png";
		name = GameResources.toLocalizedPngName(name, true);
		fileName = GameResources.getOtherImagePath(name);
		position = new Vector2(130*DeviceInfo.screenScale.x,80*DeviceInfo.screenScale.y);
	    WidgetFactory.addImageViewFromPath(this, fileName, position, true);
	}
	
	/**
	 * Checks gold first, then free bag space, and shows a message if either fails. Only then does
	 * it request ACTION_ITEM_BUY with the item in extra; no gold changes here. Example: 90 gold
	 * and a price of 100 shows the not-enough-money message.
	 */
	public void buyItem(ItemInstance item) {
		
		if (World.getInstance().gold < item.price) {
			showInfo (GameResources.getLocalizedString(R.string.BUY_ITEM_NOT_ENOUGH_MONEY), true);
		} else if ( World.getInstance().itemBag.freeSlotCount() <= 0) {
			showInfo(GameResources.getLocalizedString(R.string.BAG_IS_FULL), true);
		} else {
			touchState.action = ActionType.ACTION_ITEM_BUY;
			touchState.extra = item;
			return;
		}
		
	}
	
	@Override
	public void onEnter() {
		if (bagDirty) {
			refreshBag();
			bagDirty = false;
		}
		
		// dialogShown and dialog are inherited. The dialog is added here and brought to the front
		// so it draws above everything.
		if (dialogShown) {
			addView(dialog);
			dialog.bringToFront();
			dialogShown = false;
		}
		
		if (this.shopRefresh) {
			clearBagItems();
			shopRefresh = false;
		}
		
		// Popups are cleared before the hint is added, so the hint replaces the item detail view.
		if (equipHintPending) {
			equipHintPending = false;
			clearPopups();
			addView(equipHint);
		}
		
		// These run on every call, so onEnter has to be called once per frame for deltaTime to
		// mean real elapsed time.
		animateSelected();
		animateArrows();
		updateCoinCounter();
		
		animatePandoraLight();
	}
	
	/**
	 * Only queues the sale for another part of the program; the bag and gold are not touched here.
	 */
	public void sellItem(ItemInstance item) {	
		touchState.action = ActionType.ACTION_ITEM_SELL;
		touchState.extra = item;
	}
	
	/**
	 * Leaving the view by the back button takes the same route to the game as exitToGame, but
	 * plays no sound.
	 */
	@Override
	public void onExit() {
		AssetUtil.logVerbose("ShopView onBackPressed: the back button has been work");
		touchState.action = ActionType.ACTION_BACK_TO_GAME;
	}
	
	public void showIapStore() {
		IapManager iap = IapManager.getInstance();
		iap.getFreeCoins();	
	}
	
	/**
	 * Removes only the bag tiles. Shop tiles and buttons stay.
	 */
	public void clearBagItems() {
		for (Object obj : bagItemViews) {
			UIView view = (UIView)obj;
			removeView(view);
		}
		
		bagItemViews.clear();
	}
	
	/**
	 * Always hides the arrows and dead overlays. The selection frame is hidden only when a detail
	 * view was open.
	 */
	public void clearPopups() {		
		hideArrows();
		
		if (itemDetailView != null) {
			if (popupButton != null) {
				itemDetailView.removeView(popupButton);
				popupButton = null;
			}
			
			removeView(itemDetailView);
			itemDetailView = null;
			selectedFrame.setVisibility(View.INVISIBLE);
		}
		
		return;
	}
	
	/**
	 * Advances one frame once lightTimer reaches 0.2 seconds and wraps at the end. With 9 frames,
	 * index 8 goes to 0. The timer is reset to 0, not reduced by 0.2, so any extra time in that
	 * frame is dropped.
	 */
	public void animatePandoraLight() {
		if(null == pandoraLight || pandoraButton.getVisibility() == View.INVISIBLE) {
			return;
		}
		
		if (lightFrames.size() <= 0) {
			return;
		}
		
		lightTimer += MainController.deltaTime;
		
		if (lightTimer < 0.2) {
			return;
		}
		
		lightTimer = 0;
		++lightIndex;
		if (lightIndex >= lightFrames.size()) {
			lightIndex = 0;
		}
		
		Bitmap bmp = (Bitmap)lightFrames.get(lightIndex);
		pandoraLight.setImageBitmap(bmp);
		
	}
	
	/**
	 * Counts pulseTime down to 0 and clamps it there. The scale runs from 1.15 at 0.25 s left to
	 * 1.0 at zero.
	 */
	public void animateSelected() {
		if (selectedFrame != null && pulseTime > 0) {
			pulseTime -= MainController.deltaTime;
			if (pulseTime < 0) pulseTime = 0;
	
			float scale = 1 + pulseTime/0.25f * 0.15f;
		}
	}
	
	/**
	 * Example: at animTime 0.1, deltaY is 5. At 0.2 it peaks at 10. At 0.3 it is (0.2 - 0.1) * 50
	 * = 5. Past 0.4, animTime resets to 0 and that frame uses deltaY 0.
	 */
	public void animateArrows() {
		float deltaY = 0;
		
		animTime += MainController.deltaTime;
		
		// arrows bounce up and back down over 0.4 seconds
		if (animTime > 0 && animTime <= 0.2f) {
			deltaY = animTime*50;
		} else if (animTime > 0.2f && animTime <= 2*0.2f) {
			deltaY = (0.2f - (animTime - 0.2f))*50;
		} else if (animTime > 0.2f){
			animTime = 0;
		}
	
		moveArrow(arrowUp1, deltaY);
		moveArrow(arrowUp2, deltaY);
		moveArrow(arrowUp3, deltaY);
		moveArrow(arrowDown1, deltaY);
		moveArrow(arrowDown2, deltaY);
		moveArrow(arrowDown3, deltaY);
	}
	
	/**
	 * Schedules a bag refresh once no confirmation is left pending.
	 */
	public void onPendingEmpty() {
		if (pendingItems.size() <= 0) {
			markBagDirty();
		}
	}
	
	public boolean onTouchEvent (MotionEvent event) {   
		// a touch anywhere else closes the popups; the event is always consumed
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			clearPopups();
		}
		return true;
	} 
	
	/**
	 * The first call with a mismatch only records coinDelta, and later calls step it down.
	 * Example: shown 900, gold 1000 gives coinDelta 100. Steps of a fifth give 80, 64, 51 and 40.
	 * Then 10 at a time reaches 10, then 1 at a time reaches 5. After that, subtracting 0.5 from
	 * the int is truncated, so 5 becomes 4 and so on down to 0. If gold changes mid-count, the
	 * shown value jumps by that change.
	 */
	public void updateCoinCounter() {
		float delta;
		String text;
		int adjust = 0;
		
		// the shown gold counts step by step towards the real amount
		if (coinDelta == 0) {
			adjust = AssetUtil.parseIntOrNegOne(goldText.text);
			if (adjust != World.getInstance().gold) {
				coinDelta = (World.getInstance().gold - adjust);
			} 
		} else {
			delta = Math.abs(coinDelta);
			if (delta <= 5) {
				delta = 0.5f;
			} else if (delta <= 10) {
				delta = 1;
			} else if (delta <= 50) {
				delta = 10;
			} else {
				delta = delta/5;
			} 
			
			if (coinDelta > 0) {
				coinDelta -= delta;
			} else {
				coinDelta += delta;
			}
			
			if (Math.abs(coinDelta) < 1) {
				coinDelta = 0;
			}
		
			text = String.format("%d", World.getInstance().gold - coinDelta);
			goldText.text = text;
			goldText.invalidate();
		}	
	}
	
	public void hideArrows() {
		arrowUp1.setVisibility(View.INVISIBLE);
		arrowUp2.setVisibility(View.INVISIBLE);
		arrowUp3.setVisibility(View.INVISIBLE);
		arrowDown1.setVisibility(View.INVISIBLE);
		arrowDown2.setVisibility(View.INVISIBLE);
		arrowDown3.setVisibility(View.INVISIBLE);
		deadIcon1.setVisibility(View.INVISIBLE);
		deadIcon2.setVisibility(View.INVISIBLE);
		deadIcon3.setVisibility(View.INVISIBLE);
	}
		
	/**
	 * equipHint's callback is this view, so dismissing it removes it through onClose or onRelease.
	 */
	public void showEquipHint() {
		// show the equip hint
		String message = GameResources.getLocalizedString(R.string.EQUIP_HINT);
		Vector2 p = new Vector2(443*DeviceInfo.screenScale.x, 39*DeviceInfo.screenScale.y);
		
		equipHint = new HintWindow(MainController.context);
		equipHint.showHintAt(message, p, 1);
		equipHint.callback = this;
		// The hint is only built here (on the logic thread); onEnter removes the info popup and
		// adds it to the view on the UI thread.
		equipHintPending = true;
	}
	
	/**
	 * Popups are cleared before the bag action is queued, so no detail view remains.
	 */
	public void onBagClicked() {
		SoundManager.getInstance().playSoundById(1001);
		clearPopups();
		touchState.action = ActionType.ACTION_BAG;
	}
	
	/**
	 * Clamps at page 0, so pressing back on the first page reloads page1. The image file number is
	 * pageIndex + 1.
	 */
	public void prevPage() {
		Bitmap bmPage;
		
		SoundManager.getInstance().playSoundById(1001);
		
		clearPopups();
		pageIndex--;
		if (pageIndex < 0) pageIndex = 0;
		String fileName = String.format("UI/SD/page%d.png", pageIndex + 1);
		String pngName = GameResources.toPngName(fileName);
		bmPage = AssetUtil.loadBitmap(pngName);
		pageImage.setImageBitmap(bmPage);
		refreshBag();
	}
		
	/**
	 * Capped at index 1, so the bag is viewed as two pages, 32 slots.
	 */
	public void nextPage () {
		Bitmap bmPage;
		SoundManager.getInstance().playSoundById(1001);
		clearPopups();
		pageIndex++;
		if (pageIndex >= 1) pageIndex = 1;
		String fileName = String.format("UI/SD/page%d.png", pageIndex + 1);
		String pngName = GameResources.toPngName(fileName);
		bmPage = AssetUtil.loadBitmap(pngName);
		pageImage.setImageBitmap(bmPage);
		refreshBag();
	}

	/**
	 * Needs at least 3 free bag slots; with 2 the full-bag dialog is shown. Otherwise the button's
	 * id, which is the box id, goes out in startX with ACTION_IAP_PANDORA.
	 */
	public void onPandoraClicked(View view) {
		int s = World.getInstance().itemBag.freeSlotCount();
		if(s < 3){
			showDialog(GameResources.getLocalizedString(R.string.PANDORA_FULL_BAG));
		} else {
			int button_id = view.getId();
			touchState.action = ActionType.ACTION_IAP_PANDORA;
			touchState.startX = button_id;			
		}
	}
	
	/**
	 * buyItem runs before clearPopups, so it still sees selectedItem, which clearPopups does not
	 * reset.
	 */
	public void onBuyClicked() {
		SoundManager.getInstance().playSoundById(1001);
		buyItem(selectedItem);
		clearPopups();
	}

	/**
	 * showSellConfirm clears the popups itself before opening the dialog.
	 */
	public void onSellClicked() {
		SoundManager.getInstance().playSoundById(1001);
		showSellConfirm(selectedItem);
	}
	
	/**
	 * Recycled bitmaps can no longer be drawn, so loadBitmaps must run again before open builds
	 * widgets; open does this itself.
	 */
	public void recycleBitmaps() {
		dropBitmap1.recycle();
		dropBitmap2.recycle();
		backBitmap.recycle();
		nextBitmap.recycle();
		buyBitmap1.recycle();
		buyBitmap2.recycle();
		pandoraBitmap1.recycle();
		pandoraBitmap2.recycle();
	}
	/**
	 * The drop, page-arrow and buy images load at native size. Only the two Pandora images are
	 * scaled by screenScale.
	 */
	public void loadBitmaps() {
		dropBitmap1 = AssetUtil.loadBitmap("UI/SD/icon_drop_1.png");				
		dropBitmap2 = AssetUtil.loadBitmap("UI/SD/icon_drop_2.png");	
		backBitmap = AssetUtil.loadBitmap("UI/SD/but__back1.png");
		nextBitmap = AssetUtil.loadBitmap("UI/SD/but__next1.png");
		buyBitmap1 = AssetUtil.loadBitmap("UI/SD/but_buy1.png");
		buyBitmap2 = AssetUtil.loadBitmap("UI/SD/but_buy2.png");
		pandoraBitmap1 = AssetUtil.loadScaledBitmap("pandora/pandora1.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		pandoraBitmap2 = AssetUtil.loadScaledBitmap("pandora/pandora2.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
	}

	/**
	 * One listener shared by every button this view creates. As a field initializer it is set when
	 * construction finishes, before open builds widgets.
	 */
	public View.OnTouchListener touchListener = new ShopTouchListener(this);
}
