/*
 * Builds a modal, centred message box at run time: a half-transparent black mask over the screen,
 * a frame stitched from a top piece, repeated middle tiles and a bottom piece sized to the text,
 * the text itself, and up to two labelled buttons. onTouchEvent consumes every touch so nothing
 * underneath reacts. onShow and onHide report 1 or 0, with this dialog, to dialogManager, which
 * must be set before either is called.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenor.callback.ValueCallback;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.herocn.R;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;

public class MessageDialog extends UIView {
	public Bitmap okBitmap;
	public Bitmap okPressedBitmap;
	public Bitmap cancelBitmap;
	public Bitmap cancelPressedBitmap;
	public ImageButton okButton;
	public ImageButton cancelButton;
	
	public ValueCallback dialogManager;
	
	public MessageDialog(Context context) {
		super(context);
	}
	
	public void show(String text) {
		show(text, GameResources.getLocalizedString(R.string.OK), GameResources.getLocalizedString(R.string.CANCEL));
	}
	
	public void show(String text, String ok, String cancel) {
		if ( text == null ) {
			return;
		}
		setLayoutParams(new AbsoluteLayout.LayoutParams(
				GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0));
		final int W = 262;
		final int H = 70;
		// Fixed height besides the text: a 40-pixel margin, the 14-pixel top piece and the
		// 70-pixel button area, 124 in all.
		final int h1 = 40 + 14 + H;
		int textSize = 16;
		if ( LanguageManager.getInstance().getLanguageIndex() == 3 ) {
		}
		TextView info = new TextView(MainController.context);
		info.setTextSize(textSize);
		info.setTypeface(Typeface.createFromAsset(MainController.context.getAssets(), "font/MAFT____.TTF"));
		info.setTextColor(Color.argb(255, 54, 37, 41));
		info.setBackgroundColor(Color.alpha(0));
		info.setText(text);
		
		// Lines are measured at size 16 across 245 pixels, the width given to the text view below,
		// and the total is clamped to 120–300. With 3 lines of 20 pixels, totalh is 184 and h, the
		// height left for tiles, is 100.
		int lines = GameResources.measureTextLines(text, 16, 245);
		int maxH = 300;
		int minH = 120;
		int totalh = h1 + info.getLineHeight() * lines;
		boolean needScroll = (totalh > maxH);
		if ( totalh < minH ) {
			totalh = minH;
		}
		if ( totalh > maxH ) {
			totalh = maxH;
		}
		final int h = totalh - 14 - H;
		Rect bound = new Rect();
		// Centres the 262-pixel-wide frame and its clamped height on the screen.
		final float offx = (GameResources.getScreenWidth() - W) * 0.5f;
		final float offy = (GameResources.getScreenHeight() - totalh) * 0.5f;
		bound.setBounds(0, 0, GameResources.getScreenWidth(), GameResources.getScreenHeight()); 
		
		// mask
		final UIView mask = new UIView(MainController.context);
		addView(mask, new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0));
		mask.setBackgroundColor(Color.BLACK);
		mask.getBackground().setAlpha(127);
		
		float x = 0.0f + offx;
		float y = 0.0f + offy;
		
		// part 1
		String path = GameResources.toPngName("UI/SD/window2_1.png");
		WidgetFactory.addImageViewFromPath(this, path, new Vector2(x, y), false);
		
		// part 2 - repeating
		int repeatH = h;
		Bitmap repeat = AssetUtil.loadBitmap("UI/SD/window2_2.png");
		// Uses one tile more than h divided by tile height, so the tiles cover at least h. y2
		// starts under the 14-pixel top piece and ends at the tiles' bottom, which places the
		// bottom piece and the buttons.
		int numOfRepeat = repeatH / repeat.getHeight() + 1;
		int x2 = (int)0.0f;
		int y2 = 14;
		for ( int i = 0; i < numOfRepeat; i++ ) {
			path = GameResources.toPngName("UI/SD/window2_2.png");
			WidgetFactory.addImageViewFromPath(this, path, new Vector2(x2 + offx, y2 + offy), false);
			y2 += repeat.getHeight();
		}
		// Adds the pattern near the top-left corner. When the tile area is taller than it, a copy
		// from scaleBitmap with factors -1 is set against the right edge, ending at the tiles'
		// bottom.
		if ( repeatH > WidgetFactory.addImageViewFromPath(this, GameResources.toPngName("UI/SD/window2_patterns.png"), new Vector2(x + 4, y + 14 - 4), false).getHeight()) {
			Bitmap uppart = AssetUtil.scaleBitmap(AssetUtil.loadBitmap("UI/SD/window2_patterns.png"), -1.0f, -1.0f);
			ImageView iv = new ImageView(MainController.context);
			iv.setImageBitmap(uppart);
			x2 = W - uppart.getWidth();
			int patternY = y2 - uppart.getHeight();
			addView(iv, new AbsoluteLayout.LayoutParams(uppart.getWidth(), uppart.getHeight(), x2 + (int)offx, patternY + (int)offy));
		}
		
		// part 3
		path = GameResources.toPngName("UI/SD/window2_3.png");
		WidgetFactory.addImageViewFromPath(this, path, new Vector2(x, y2 + offy), false);
		
		// The text view gets the tile height plus 10 pixels and starts 15 pixels in, below the top
		// piece.
		totalh = h + 10;
		
		// message
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				245, totalh, 15 + (int)offx, 14 + (int)offy);
		addView(info, lp);
		
		final int ctColor = Color.argb(255, 241, 226, 180);
		final int coColor = Color.argb(255, 39, 8, 38);
		
		okBitmap = AssetUtil.loadBitmap("UI/SD/but_1.png");
		okPressedBitmap = AssetUtil.loadBitmap("UI/SD/but_2.png");
		cancelBitmap = AssetUtil.loadBitmap("UI/SD/but_cancel.png");
		cancelPressedBitmap = AssetUtil.loadBitmap("UI/SD/but_cancel2.png");
		
		// ok + cancel
		if ( ok != null ) {
			okButton = WidgetFactory.addLabeledImageButton(this, buttonTouchListener, ok, 18, 2.0f, ctColor, coColor, 28 + (int)offx, y2 + 15 + (int)offy,
					okBitmap, "font/MAFT____.TTF");
			okButton.setTag(DialogTag.TAG_BUT);
		}
		
		// The cancel label uses size 12 for language index 3 and 18 for every other language.
		if ( LanguageManager.languageIndex == 3 ) {
			textSize = 12;
		} else {
			textSize = 18;
		}
		if ( cancel != null ) {
			cancelButton = WidgetFactory.addLabeledImageButton(this, buttonTouchListener, cancel, textSize, 2.0f, ctColor, coColor, 166 + (int)offx, y2 + 15 + (int)offy,
					cancelBitmap, "font/MAFT____.TTF");
			cancelButton.setTag(DialogTag.TAG_CANCE);
		}
	}
	
	public void onShow() {
		dialogManager.onResult(1, this);
	}
	
	public void onHide() {
		dialogManager.onResult(0, this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;	// message dialog is modal dialog, so block event
	}
	
	View.OnTouchListener buttonTouchListener = new ButtonTouchListener2(MessageDialog.this);
}
