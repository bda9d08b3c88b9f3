/*
 * Full-screen overlay that shows a message over an info-window bitmap placed just above a given
 * point, and removes itself from its parent when tapped. show stores the parent, adds the image,
 * adds a padded text view over it, and then sizes the overlay to the whole screen so that it
 * catches every touch.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;

public class InfoBubble extends UIView {
	UIView parent;
	
	public InfoBubble(Context context) {
		super(context);
	}
	
	public void show(String message, Vector2 bubblePosition, UIView parent) {
		this.parent = parent;
		
		Bitmap bitmap = AssetUtil.loadBitmap("other/info_window.png");
		ImageView imageView = new ImageView(MainController.context);
		imageView.setImageBitmap(bitmap);
		// The bitmap's bottom edge sits at bubblePosition.y, so its top is y minus the bitmap
		// height; for example, y=300 with a 100 px tall bitmap gives a top of 200.
		addView(imageView, 
				new AbsoluteLayout.LayoutParams(
						bitmap.getWidth(), 
						bitmap.getHeight(), 
						(int) bubblePosition.x, 
						(int) bubblePosition.y - bitmap.getHeight()));
		
		
		int textColor = Color.argb(255, 237, 209, 156); // yellow
		int padding = 4;
		TextView textView = new TextView(MainController.context);
		textView.setTextColor(textColor);
		textView.setBackgroundColor(Color.alpha(0));
		textView.setText(message);
		textView.setTextSize(18);
		addView(textView, 
				new AbsoluteLayout.LayoutParams(
						bitmap.getWidth() - padding * 2, 
						bitmap.getHeight() - padding * 2, 
						(int) bubblePosition.x + padding, 
						(int) bubblePosition.y + padding- bitmap.getHeight()));

		
		// Covering the whole screen means onTouchEvent receives a tap anywhere, not only on the
		// bubble.
		setLayoutParams(new AbsoluteLayout.LayoutParams(
						GameResources.getScreenWidth(),
						GameResources.getScreenHeight(),
						0, 0));
	}

	/**
	 * Consumes every event, and removes the overlay on release, so show must run first to set
	 * parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			parent.removeView(this);
		}
		
		return true;
	}
}
