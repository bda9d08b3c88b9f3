/*
 * Shows story text over a board image in one of two modes. showStory fills the screen with a
 * bottom-anchored storyboard, a text box scrolled so the text starts mid-box, and a skip button,
 * with autoScroll on; tick must then be called regularly to move the text up one pixel every
 * second call, wrapping at the end. showEnding lays out an ending page with a continue button and
 * autoScroll off, so touches on the view no longer fire the callback. The callback field must be
 * assigned before notifyCallback runs or a touch arrives in story mode.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenor.callback.ObjectListener;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

public class StoryView extends UIView {
	/**
	 * Not set in this class; notifyCallback and onTouchEvent call it without a null check.
	 */
	ObjectListener callback;
	View.OnTouchListener touchListener = new StoryTouchListener(this);

	TextView textView;
	ImageButton continueButton;

	float scrollRange;
	boolean autoScroll;
	/**
	 * Counts scrollText calls; only even values move the text.
	 */
	int tickCount;
	int textWidth;
	int textHeight;

	boolean running = true;

	public StoryView(Context context) {
		super(context);
	}

	public void showStory(String storyText) {
		if (storyText == null) {
			return;
		}

		autoScroll = true;

		setBackgroundColor(android.graphics.Color.alpha(0));

		float scale_x = DeviceInfo.screenScale.x;
		float scale_y = DeviceInfo.screenScale.y;

		Bitmap bgBitmap = AssetUtil.loadScaledBitmap("UI/SD/storyboard.png", scale_x, scale_y);

		int w = GameResources.getScreenWidth(), h = GameResources.getScreenHeight();
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));

		ImageView bgView = new ImageView(MainController.context);
		bgView.setImageBitmap(bgBitmap);
		// Anchors the storyboard to the bottom edge; on a 480-high screen a 150-high board starts
		// at y 330.
		int bh = GameResources.getScreenHeight() - bgBitmap.getHeight();
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(bgBitmap.getWidth(), bgBitmap.getHeight(), 0, bh);
		bgView.setLayoutParams(layoutParams);
		addView(bgView);

		int bw = bgBitmap.getWidth();
		int bh2 = bgBitmap.getHeight();
		int textColor = android.graphics.Color.argb(255, 237, 209, 156);

		int margin = 10;
		// The text box is inset 10 px on each side, with 25 px more taken off the width.
		textWidth = bw - margin * 2 - 25;
		textHeight = bh2 - margin * 2;

		Typeface typeface = Typeface.createFromAsset(MainController.context.getAssets(), "font/MAFT____.TTF");
		textView = new TextView(MainController.context);
		layoutParams = new AbsoluteLayout.LayoutParams(textWidth, textHeight, margin,
				GameResources.getScreenHeight() - bgBitmap.getHeight() + margin);
		textView.setLayoutParams(layoutParams);
		textView.setTextSize(18);
		textView.setTextColor(textColor);
		textView.setBackgroundColor(android.graphics.Color.alpha(0));
		textView.setText(storyText);
		textView.setTypeface(typeface);
		textView.setFocusable(true);
		textView.requestFocus();
		textView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// A negative scroll starts the first line halfway down the box, so the text rises into
		// view from the middle.
		textView.scrollTo(0, -textHeight / 2);
		addView(textView);

		// Scroll range is the wrapped line count at text size 18 times the line height, giving the
		// full text height in pixels.
		scrollRange = GameResources.measureTextLines(storyText, 18, textWidth) * textView.getLineHeight();

		String iconPath = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but_skip1.png", true));
		Bitmap icon = AssetUtil.loadBitmap(iconPath);
		// Places the skip button at the board's bottom-right corner inside the 10 px margin,
		// turned into screen coordinates by adding the board's top y.
		float x0 = bw - icon.getWidth() - margin;
		float y0 = bh2 - icon.getHeight() - margin;
		continueButton = WidgetFactory.addImageButtonAt(this, touchListener, x0, GameResources.getScreenHeight()
				- bgBitmap.getHeight() + y0, icon);
		continueButton.setId(1);
	}

	public void stop() {
		running = false;
	}

	public void showEnding(String storyText) {
		float scale_x = DeviceInfo.screenScale.x;
		float scale_y = DeviceInfo.screenScale.y;

		if (storyText == null) {
			return;
		}

		autoScroll = false;

		setBackgroundColor(android.graphics.Color.alpha(0));

		Bitmap bgBitmap = AssetUtil.loadScaledBitmap("UI/SD/ending1.png", scale_x, scale_y);
		WidgetFactory.addImageView(this, bgBitmap, new Vector2(0, 0), false);

		int textColor = android.graphics.Color.argb(255, 31, 7, 2);

		textView = new TextView(MainController.context);
		// The ending text box is 373 by 270 at (30, 20), in design units scaled to the screen.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams((int) (373f * scale_x), (int) (270f * scale_y), (int) (30f * scale_x),
				(int) (20f * scale_y));
		textView.setLayoutParams(layoutParams);
		textView.setTextSize(14);
		textView.setTextColor(textColor);
		textView.setBackgroundColor(android.graphics.Color.alpha(0));
		textView.setText(storyText);
		textView.setFocusable(true);
		textView.requestFocus();
		textView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		textView.scrollTo(0, -textHeight / 2);
		addView(textView);

		String imagePath = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but_contin1.png", true));

		float x0 = 400f * scale_x;
		float y0 = 260f * scale_y;
		continueButton = WidgetFactory.addImageButtonFromPath(this, touchListener, x0, y0, imagePath);
		continueButton.setId(1);
	}

	public void tick() {
		scrollText();
	}

	public void notifyCallback() {
		callback.onSelect(this);
	}

	public void scrollText() {
		if (textView != null) {
			// Example: with textHeight 200 and scrollRange 600, the text starts at -100 and moves
			// one pixel per two ticks; once scrollY passes 600 it jumps back to -99, so one lap
			// takes about 1400 ticks.
			if (tickCount++ % 2 == 0) {
				int scrollX = textView.getScrollX();
				int scrollY = textView.getScrollY();
				if (scrollY > scrollRange) {
					scrollY = (int) (-textHeight * 0.5f);
				}
				textView.scrollTo(scrollX, scrollY + 1);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only story mode reports touches; each touch event, including down, move and up, calls
		// the callback once before the base class handles the event.
		if (autoScroll) {
			callback.onSelect(this);
		}
		return super.onTouchEvent(event);
	}
}
