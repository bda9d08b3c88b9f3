/*
 * Shows a dismissable message: show stretches this view over the whole screen, places the scaled
 * mask bitmap at the given position and lays a white TextView over it, inset 8 on every side.
 * Every touch on the popup is consumed, and releasing it removes its children and detaches it from
 * the parent given to show, so show must run before any touch arrives.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

public class MessagePopup extends UIView {
	UIView parent;
	public MessagePopup(Context context) {
		super(context);
	}

	public void show(Vector2 position, String message, UIView parent) {
		this.parent = parent;
		final String pixelName = "other/mask.png";

		// The mask is scaled by the device screen scale, and the text box below is sized from the
		// scaled result.
		Bitmap image = AssetUtil.loadScaledBitmap(pixelName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);

		WidgetFactory.addImageView(this, image, position, false);

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		final int xPos = (int) position.x;
		final int yPos = (int) position.y;

		final int X = 0;
		final int Y = 0;

		// Covering the whole screen at (0, 0) lets this view receive touches anywhere, not just on
		// the message.
		LayoutParams layoutParams = new LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), X, Y);

		setLayoutParams(layoutParams);

		int textColor = Color.argb(255, 255, 255, 255);

		TextView txtView = new TextView(MainController.context);
		txtView.setTextColor(textColor);
		txtView.setBackgroundColor(Color.alpha(0));
		txtView.setText(message);

		int padding = 8;
		
		// e.g. a 200x100 scaled mask at (40, 60) gives a 184x84 text box at (48, 68).
		int txtWidth = imageWidth - padding * 2;
		int txtHeight = imageHeight - padding * 2;
		int x = (int) (position.x + padding);
		int y = (int) (position.y + padding);
		
		addView(txtView, new AbsoluteLayout.LayoutParams(txtWidth, txtHeight, x, y));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only release dismisses; press and move are consumed without effect.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			removeAllViews();
			
			parent.removeView(this);
		}
        
        return true;
    }
}
