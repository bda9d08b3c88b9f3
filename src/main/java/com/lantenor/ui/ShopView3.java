/*
 * Builds and tears down a full-screen shop overlay. show() loads the button bitmaps, then stacks a
 * dimming mask, a background, a hint or localized title, item buttons, an optional free-coins
 * button and the bottom buttons. Every button shares one touch listener built with this view, and
 * the button ids carry the meaning: 10001 upward for items, 1000 for free coins, 100 close, 101
 * resume, 102 retreat. startItemPay turns an id into a purchase. closeView unpauses the world and
 * detaches the overlay from screen.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.game.World;
import com.lantenor.b.actor.Vector2;
import com.lantenor.iap.IapManager;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

/**
 * Shop overlay. A chargeHint with silent selects charge mode, which shows a close button;
 * otherwise it shows retreat/resume buttons. A chargeHint is shown in place of the menu title.
 * Item buttons are shown in both modes.
 */
public class ShopView3 extends UIView{
    /**
     * This is public and is recomputed on every show, so it reflects only the latest call.
     */
    public boolean chargeMode = false;
    
    /**
     * The caller must set this before backToPrevious or closeView. closeView sets it to null
     * again.
     */
    GameView screen;
    Bitmap closeBitmap, closePressedBitmap;
    Bitmap retreatBitmap, retreatPressedBitmap;
    Bitmap resumeBitmap, resumePressedBitmap;
    
    ImageButton actionButton;
    ImageButton retreatButton;
    
    /**
     * Holds the product keys passed to show; a key's list position decides its button id.
     */
    ArrayList items;
    
    /**
     * A single listener serves every button and receives this view, so it can reach the handlers
     * here.
     */
    View.OnTouchListener touchListener = new ButtonTouchListener(this);

    public ShopView3(Context context) {
        super(context);
    }
    
    /**
     * Maps a button id to a product and starts the purchase. For example, id 10002 (the second
     * item button) buys "hw_12000coins_cn". Ids outside the cases, such as 10005 from a fifth
     * item, buy nothing.
     */
    public void startItemPay(int id)
    {
    	String productIndex = null;
    	AssetUtil.logVerbose("ShopView startItemPay: button's id = " + id);
    	switch (id) {
    	// 1000 is the free-coins button's id; it returns early and skips the purchase path.
    	case 1000:
    		restorePurchases();
    		return;
    	case 10001:
    		productIndex = "hw_5000coins_cn";
    		break;
    	case 10002:
    		productIndex = "hw_12000coins_cn";
    		break;
    	case 10003:
    		productIndex = "hw_40000coins_cn";
    		break;
    	case 10004:
    		productIndex = "hw_300000coins_cn";
    		break;
    	default:
    		break;
		}
    	// A null here means the id had no product, so there is no purchase and no log.
    	if (productIndex != null) {
    		IapManager.getInstance().buyItem(productIndex);
    		AssetUtil.logVerbose("ShopView getIAPConins: id=" + id);
		}
    }
    
    public void show(ArrayList items, boolean silent, String chargeHint){
        // This must come first, because the bottom buttons are placed using the heights of
        // closeBitmap and retreatBitmap.
        loadBitmaps();
        
        View mask = new View(MainController.context);
        // Added first, the half-transparent black mask lies beneath every later child.
        addView(mask);
        mask.setBackgroundColor(Color.argb(0x7F, 0, 0, 0));
        this.items = items;
        
        float x = GameResources.getHalfWidth();
        float y = GameResources.getHalfHeight();
        
        // chargeMode is set again on every show(). It picks the background and which bottom
        // buttons are created.
        chargeMode = (chargeHint != null && silent);
        
        String bgPath = chargeMode ? "purchase/bg-charge.png" : "purchase/bg-menu.png";
        Bitmap bitmap = AssetUtil.loadBitmap(bgPath);
        WidgetFactory.addImageView(this, bitmap, new Vector2(x, y), true);
        
        // The background's size sizes the hint strip and anchors the bottom buttons to its
        // corners.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // The hint is a strip 30 high, as wide as the background, at its top edge. A hint without
        // silent still shows here, but the overlay gets retreat and resume instead of close.
        if (chargeHint != null) {
            TextView text = new TextView(MainController.context);
            text.setTextSize(20);
            text.setTextColor(Color.argb(0xFF, 0x5B, 0x34, 0x1B));
            text.setBackgroundColor(Color.alpha(0));
            text.setText(chargeHint);
            text.setGravity(Gravity.CENTER);
            this.addView(text, new AbsoluteLayout.LayoutParams(width, 30,
                    GameResources.getHalfWidth() - width / 2, GameResources.getHalfHeight() - height / 2));
        }
        else {
            bgPath = GameResources.toLocalizedPngName(GameResources.getOtherImagePath("bg-menu_title.png"), true);
            // Without a hint, the localized title image goes near the background's top-left
            // corner: 10 + 10 × screenScale.x right and 8 down.
            WidgetFactory.addImageViewFromPath(this, bgPath, new Vector2(x - bitmap.getWidth() / 2 + 10 + 10 * DeviceInfo.screenScale.x, y - bitmap.getHeight() / 2 + 8), false);
        }
        
        int textColor = Color.argb(0xFF, 0xFF, 0xFA, 0xF3);
        int buttonColor = Color.argb(0xFF, 0x40, 0x26, 0x0D);
        
        // The item row starts 120 left of the screen centre, or 145.5 left when the free-coins
        // button is enabled. It steps 60 right for each button actually added.
        float buttonX = GameResources.isEnabled() ? GameResources.getHalfWidth() - 60 * 2 - 25.5f : GameResources.getHalfWidth() - 60 * 2;
		float buttonY = GameResources.getHalfHeight() - 34;
		
		// With free coins off and a half width of 240, item buttons land at x 120, 180, 240 and so
		// on. An item without an image adds no button and does not advance x, but its index still
		// sets the ids of later buttons.
		for (int i = 0; i < items.size(); i ++) {
			String remote = IapManager.getItemImage((String) items.get(i));
			if (remote != null) {
				ImageButton button = WidgetFactory.addImageButtonFromPath(this, touchListener, buttonX, buttonY, GameResources.toPngName(remote));
		        // index + 10001 is the id that startItemPay maps to a product.
		        button.setId(i + 10001);
		        
		        buttonX += 60;
			}
		}
        
        if (GameResources.isEnabled()) {
			// The free-coins button sits 79.5 right of centre (120 − 25.5 − 15) and 9 higher than
			// the item row.
			buttonX = GameResources.getHalfWidth() + 60 * 2 - 25.5f - 15;
			buttonY = GameResources.getHalfHeight() - 34 - 9;
			String freeCoinsImagePath = GameResources.toLocalizedPngName("purchase/freecoins.png", false);
	        ImageButton freeCoinsButton = WidgetFactory.addImageButtonFromPath(this, touchListener, buttonX, buttonY, freeCoinsImagePath);
	        freeCoinsButton.setTag(ViewTag.TAG_GET_IAP_COINS);
	        // Id 1000 routes startItemPay to restorePurchases.
	        freeCoinsButton.setId(1000);
		}
        
        if (chargeMode) {
            // Add close button.
            buttonX = x - bitmap.getWidth() / 2;
            // The close button's bottom edge lines up with the background's bottom-left corner.
            buttonY = y + bitmap.getHeight() / 2 - closeBitmap.getHeight();
            
            actionButton = WidgetFactory.addImageButtonAt(this, touchListener, buttonX, buttonY, closeBitmap);
            
            actionButton.setId(100);
        }
        else{
            // Add retreat button.
            buttonX = x - bitmap.getWidth() / 2;
            buttonY = y + bitmap.getHeight() / 2 - retreatBitmap.getHeight();
            
            retreatButton = WidgetFactory.addImageButtonAt(this, touchListener, buttonX, buttonY, retreatBitmap);
            retreatButton.setId(102);
            
            // Add resume button.
            buttonX += (168);
            // Resume sits 168 to the right of retreat, on the same row.
            actionButton = WidgetFactory.addImageButtonAt(this, touchListener, buttonX, buttonY, resumeBitmap);
            actionButton.setId(101);
            
            if (silent) {
                actionButton.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the hidden resume button's space in the layout.
                actionButton.setVisibility(View.INVISIBLE);
            }
        }
        
        setLayoutParams(new AbsoluteLayout.LayoutParams(DeviceInfo.screenWidth, DeviceInfo.screenHeight, 0, 0));
    }

    /**
     * Loads a normal (1) and a pressed (2) image for close, retreat and resume, each localized and
     * then placed under the button image path. It runs again on every show.
     */
    public void loadBitmaps(){
        String path;
        
        path = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-close1.png", true));
        closeBitmap = AssetUtil.loadBitmap(path);
        
        path = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-close2.png", true));
        closePressedBitmap = AssetUtil.loadBitmap(path);
        
        path = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-retreat1.png", true));
        retreatBitmap = AssetUtil.loadBitmap(path);
        
        path = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-retreat2.png", true));
        retreatPressedBitmap = AssetUtil.loadBitmap(path);
        
        path = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-resume1.png", true));
        resumeBitmap = AssetUtil.loadBitmap(path);
        
        path = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-resume2.png", true));
        resumePressedBitmap = AssetUtil.loadBitmap(path);
    }
    
    public void restorePurchases()
    {
    	// Hands off to IapManager's getFreeCoins.
    	IapManager.getInstance().getFreeCoins();
    }
    
    /**
     * Plays sound 1001, then returns screen to the title.
     */
    public void backToPrevious(){
        SoundManager.getInstance().playSoundById(1001);
        
        screen.goBackToTitle();
    }

    /**
     * The world is unpaused before the overlay is removed. screen.removeView must run before
     * screen is cleared.
     */
    public void closeView(){
        SoundManager.getInstance().playSoundById(1001);
        
        World.getInstance().clearPause();
        
        removeAllViews();
        screen.removeView(this);
        screen = null;
    }
    
    public void onShow(){
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Consuming every touch that reaches the overlay keeps it from passing through to the game
        // beneath.
        return true;
    }
    
}
