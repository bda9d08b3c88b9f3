/*
 * Shows a coin-shop overlay and turns its button presses into purchase requests.
 * showPurchaseDialog dims the screen, draws a panel with a title, one image button per product, an
 * optional free-coins button and a close button, and keeps the product list. All buttons share one
 * touch listener built from this view. startItemPay maps a pressed button's id to a product string
 * for IapManager, or to a free-coins request. close needs parent to be set.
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

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.iap.IapManager;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

public class ShopView2 extends UIView {
	/**
	 * Product keys stored by showPurchaseDialog; the product at position i gets button id i +
	 * 10001.
	 */
	public ArrayList items;
	public CompleteChapterView parent;

	public ShopView2(Context context) {
		super(context);
		
	}

	
	/**
	 * One listener shared by every button in the panel, built with a reference to this view.
	 */
	View.OnTouchListener  touchListener = new ShopView2TouchListener(this);
	

	public void startItemPay(int id) {
		AssetUtil.logVerbose("ShopView startItemPay: button's id = " + id);
		String item = null;
		
		// Ids map to fixed product strings, not to the contents of items. Any other id, such as
		// the close button's 0, leaves item null, so nothing is bought. Example: the third product
		// button has id 10003, which maps to "hw_40000coins_cn".
		switch(id){
		case 10001:
			item = "hw_5000coins_cn";
			break;
		case 10002:
			item = "hw_12000coins_cn";
			break;
		case 10003:
			item = "hw_40000coins_cn";
			break;
		case 10004:
			item = "hw_300000coins_cn";
			break;
		// 1000 is the free-coins button's id; returning here skips the purchase step.
		case 1000:
			getFreeCoins();
			return;
		}
	
		if ( item != null ){
			IapManager.getInstance().buyItem(item);
			AssetUtil.logVerbose("ShopView getIAPConins: id=" + id);
		}
		

	}
	

	public void showPurchaseDialog(ArrayList products, String title){

		UIView dialogLayoutView = new UIView(
				MainController.context);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				GameResources.getScreenWidth(), // width
				GameResources.getScreenHeight(), // height
				0, // x position
				0 // y position
		);
		dialogLayoutView.setLayoutParams(lp);
		
		// A full-screen black backdrop at alpha 128 dims the game behind the panel.
		dialogLayoutView.setBackgroundColor(Color.argb(128, 0, 0, 0));

		addView(dialogLayoutView);		

		
		this.items = products;
		float screenWidth = GameResources.getHalfWidth(); 
		float screenHeight = GameResources.getHalfHeight();
		
		// The bitmap is read here only for its size, which places the title and close button
		// against the panel's edges.
		Bitmap bg = AssetUtil.loadBitmap("purchase/bg-charge.png");
		
		int bgWidth = bg.getWidth();
		int bgHeight = bg.getHeight();	
		WidgetFactory.addImageViewFromPath(this, "purchase/bg-charge.png", new Vector2(screenWidth,
				screenHeight), true);
		
		Rect rect = new Rect(90.0f, 78.0f, 300.0f, 30.0f);
		int color = Color.argb(255, 91, 52, 27);

	     TextView tv = new TextView(MainController.context);
	     // The title strip is as wide as the panel and 30 high, at its top-left corner (halfWidth
	     // - bgWidth/2, halfHeight - bgHeight/2).
	     AbsoluteLayout.LayoutParams lpu = new AbsoluteLayout.LayoutParams(
	    		 bg.getWidth(), // width
	    		 30, // height
	    		 GameResources.getHalfWidth() - bgWidth/2, // x position
	    		 GameResources.getHalfHeight() - bgHeight/2
	     );
	     tv.setLayoutParams(lpu);
	     
	     tv.setTextSize(12.0f);
	     tv.setTextColor(color);
	     tv.setText(title);

	    tv.setGravity(Gravity.CENTER);
	     
	    this.addView(tv);
	    ///// button price

		float butX = 51f * DeviceInfo.screenScale.x;
		float butY = 25f * DeviceInfo.screenScale.y;
		float textY = 43f * DeviceInfo.screenScale.y;
		
		int bgColor = Color.argb(255, 255, 250, 243);
		int borderColor = Color.argb(255, 0, 0, 0);
	
		// The product row starts 120 left of center and steps 60 per button. It starts 25.5
		// further left when the free-coins button is shown. Example: halfWidth 400 gives 280, or
		// 254.5.
		float itemX = GameResources.isEnabled() ? GameResources.getHalfWidth() - 2f * 60f - 25.5f : GameResources.getHalfWidth() - 2f * 60f;
		float itemY = (float)(GameResources.getHalfHeight() - 34);
		
		IapManager.getInstance().loadProducts();
		
		// A product with no image gets no button and does not advance x, but its id still follows
		// its list position.
		for(int i=0; i<items.size(); i++){
			String path = IapManager.getItemImage((String) items.get(i));
			if(path !=null){
				  WidgetFactory.addImageButtonFromPath(this, touchListener, itemX,
						  itemY, path).setId(i + 10001);
				  itemX += 60f;
			}
		}
		
		//add button get free coins
		if ( GameResources.isEnabled() ){
			// Places the button right of the product row and 9 above it. Example: halfWidth 400
			// gives x 479.5.
			float misterX = 60f * 2f + GameResources.getHalfWidth() - 25.5f - 15f;
			float misterY = (float) (GameResources.getHalfHeight() - 34 - 9);
			String freecoinImagePath = GameResources.toLocalizedPngName("purchase/freecoins.png", false);
			ImageButton freecoins =  WidgetFactory.addImageButtonFromPath(this,
					touchListener, misterX, misterY, freecoinImagePath);
			freecoins.setTag(ViewTag.TAG_GET_IAP_COINS);			
			freecoins.setId(1000);
		}
		
		//add button close		
	
		Bitmap closeBtImg = AssetUtil.loadBitmap(GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-close1.png", true)));
		 
		float jilyjellyX = GameResources.getHalfWidth() - bgWidth/2;
		// The close button sits at the panel's bottom-left, with its bottom edge on the panel's
		// bottom edge.
		float jilyjellyY = GameResources.getHalfHeight() + bgHeight/2 - closeBtImg.getHeight();
		
		GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but-close2.png", true));
		
		 WidgetFactory.addImageButtonAt(this, touchListener, jilyjellyX,
				jilyjellyY, closeBtImg).setId(0);		

	}
	
	public void getFreeCoins(){
		
		IapManager.getInstance().getFreeCoins();
	}


	public void close() {
		SoundManager.getInstance().playSoundById(1001);
		parent.clearOpened();
		parent.removeView(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		
		return true;
		
	}

}
