/*
 * Touch listener that restyles a LakoopayActivity button on any touch. It sets white text, the
 * gamelog_focus drawable on the left and a 180-degree rotated copy of it on the right. It returns
 * false so the event still reaches the button's own handling, such as clicks.
 */
package com.lantenor.gamelog.pay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ButtonTouchListener implements View.OnTouchListener {
	
	final LakoopayActivity activity;
	
	ButtonTouchListener(LakoopayActivity a) {
		this.activity = a;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Button b = (Button) v;
		b.setTextColor(Color.WHITE);
		Drawable d_gou = activity.getResources().getDrawable(PayLib.getResId(activity, "gamelog_focus", "drawable"));
		Matrix matrix = new Matrix();
		matrix.setRotate(180);
		Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), PayLib.getResId(activity, "gamelog_focus", "drawable"));
		// Rotating by 180 degrees makes the right-hand icon point the opposite way to the
		// left-hand one.
		Bitmap bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bm2);
		//重绘
		b.setCompoundDrawablesWithIntrinsicBounds(d_gou, null, bitmapDrawable, null);
		return false;
	}
}
