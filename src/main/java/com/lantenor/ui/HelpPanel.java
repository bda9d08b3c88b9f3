/*
 * Builds a help popup in one of two ways: initLayout stacks the help background bitmap and a
 * transparent, vertically centred TextView whose text setText later replaces, while showWebHelp
 * stacks the same background and a transparent WebView that renders an HTML string inside a given
 * rectangle. initLayout records the bitmap's size in width and height, and setPosition reuses that
 * size, so initLayout must run before setPosition or setText. Each build path adds the background
 * first, so it is drawn beneath the content.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.LanguageManager;

public class HelpPanel extends UIView {
	TextView textView;
	ImageView background;
	int width;
	int height;

	public HelpPanel(Context context) {
		super(context);
	}

	/**
	 * Places the panel at rect's origin with wrap-content size, then insets the WebView by
	 * borderSize on each side and 2 pixels down; e.g. a 300-wide rect with the default border of 4
	 * gives a 292-wide WebView at x 4.
	 */
	public void showWebHelp(Rect rect, String content) {
		String resName = "other/helpbg.png";
		Bitmap texture = AssetUtil.loadBitmap(resName);

		ImageView bk = new ImageView(MainController.context);
		bk.setImageBitmap(texture);
		addView(bk);
		
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 
				(int)rect.position.x, (int)rect.position.y);
		
		setLayoutParams(layoutParams);
		// Color.alpha(0) evaluates to 0, a fully transparent color, so only the added bitmap
		// shows.
		setBackgroundColor(Color.alpha(0));

		// language index 7 uses a narrower border
		int borderSize = 5 - 1;
		if (LanguageManager.getInstance().getLanguageIndex() == 7) {
			borderSize = 5 - 3;
		}
		
		int webViewWidth = (int)rect.size.width - borderSize * 2;
		int webViewHeight = (int)rect.size.height - borderSize * 0;
		
		WebView webView = new WebView(MainController.context);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		layoutParams = new LayoutParams(
						webViewWidth, webViewHeight, 
						borderSize, 2);
		
		webView.setLayoutParams(layoutParams);
		webView.setBackgroundColor(Color.alpha(0));
		
		// With a null base URL and history URL, content must be a complete HTML string in UTF-8.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

		addView(webView);
	}

	/**
	 * Uses the width and height captured in initLayout; before that call both are 0.
	 */
	public void setPosition(Vector2 point) {
		LayoutParams layoutParams = new LayoutParams(
				width, height, 
				(int)point.x, (int)point.y);
		
		setLayoutParams(layoutParams);
	}
	
	/**
	 * A null text leaves the current text unchanged; textView is only assigned in initLayout, so
	 * that must run first.
	 */
	public void setText(String text) {
		if (text != null) {
			textView.setText(text);
		}
	}

	public void initLayout() {
		String resName = "other/helpbg.png";
		Bitmap texture = AssetUtil.loadBitmap(resName);

		ImageView bk = new ImageView(MainController.context);
		
		bk.setImageBitmap(texture);
		
		addView(bk);
		
		this.width = texture.getWidth();
		this.height = texture.getHeight();
		
		int textColor = Color.argb(255, 98, 60, 19);
		
		TextView txtView = new TextView(MainController.context);
		txtView.setTextColor(textColor);
		txtView.setBackgroundColor(Color.alpha(0));
		txtView.setText("");
		txtView.setTextSize(18);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		
		int borderSize = 5;
		// The text fills the panel but starts 15 pixels (three borders) in from the left edge of
		// the background.
		addView(txtView, new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.FILL_PARENT,
						AbsoluteLayout.LayoutParams.FILL_PARENT, 
						borderSize * 3, 0));

		this.textView = txtView;
	}
}
