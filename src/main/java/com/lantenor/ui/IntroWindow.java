/*
 * Displays a message over the intro background bitmap: the bitmap and a light-coloured TextView
 * are added in that order, the text box is sized from the bitmap's dimensions, and the TextView is
 * kept in messageView.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;

public class IntroWindow extends UIView {
	TextView messageView;
	float speed;

	public IntroWindow(Context context) {
		super(context);
	}

	public void showMessage(String text) {
		String resName = "other/intro_window.png";
		Bitmap texture = AssetUtil.loadBitmap(resName);

		ImageView bk = new ImageView(MainController.context);
		bk.setImageBitmap(texture);
		
		addView(bk);
		
		
		int textColor = Color.argb(255, 237, 209, 156);
		
		TextView txtView = new TextView(MainController.context);
		txtView.setTextColor(textColor);
		txtView.setBackgroundColor(Color.alpha(0));
		txtView.setText(text);
		txtView.setTextSize(18);
		
		int borderSize = 35;
		// The text box starts 35 in and 15 down, is 3 narrower than the remaining width and 30
		// shorter than the bitmap; e.g. a 400x200 bitmap gives a 362x170 box at (35, 15).
		addView(txtView, new AbsoluteLayout.LayoutParams(texture.getWidth() - borderSize - 3, texture.getHeight() - 15 * 2, borderSize, 15));
		
		this.messageView = txtView;
		this.speed = 200;
	}
	
	public void reset() {
		
	}
}
