/*
 * Plays the ending sequence: four full-screen ending images stacked in one layer, with a
 * transparent WebView of localized credits scrolling up over them. The constructor builds both
 * layers and starts the scroll, so the animations begin as soon as the view exists. nextStage
 * hides the top image of the stack one step at a time, and onExit hands the title action to the
 * shared touch state.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.CsvLoader;

public class EndingView extends UIView {
	/**
	 * Truncated to a whole pixel count before widening back to float; with a vertical scale of 1.5
	 * this is 1470.
	 */
	public static final float endingHeight = (int) (980 * DeviceInfo.screenScale.y);

	Object tag;

	UIView imageLayer = new UIView(MainController.context);

	WebView webView;

	int stage2;
	float webX;
	float webY;
	float endOffset;
	float progress;

	public EndingView(Context context) {
		super(context);

		imageLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0));

		// Images are added from ending_4 down to ending_1, each with its number as view id, so
		// ending_1 is the last child and is drawn on top.
		for (int i = 4; i > 0; i--) {
			String imgPath = GameResources.toPngName(String.format("Ending/ending_%d.png", i));
			Bitmap bitmap = AssetUtil.loadScaledBitmap(imgPath, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
			WidgetFactory.addImageView(imageLayer, bitmap, new Vector2(0, 0), false).setId(i);
		}

		addView(imageLayer);

		int index = LanguageManager.getInstance().getLanguageIndex();
		// Language index 0 selects credit_cn.html, 1 selects credit_hk.html and any other index
		// selects credit.html.
		String prefix = index == 0 ? "_cn" : index == 1 ? "_hk" : "";
		String filePath = "html/" + "credit" + prefix + ".html";
		String htmlSource = CsvLoader.readTextWithEncoding(filePath, "utf-8");

		// values for the placeholders of the credit page
		Integer[] pns = {6, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4};
		// Each pns entry fills the next format placeholder in the HTML in order; a page needing
		// more than these twenty-one values makes String.format throw, and any literal percent
		// sign in the page must be written as %%.
		htmlSource = String.format(htmlSource, (Object[]) pns);

		AssetUtil.logVerbose("EndingView =======================");
		AssetUtil.logVerbose(htmlSource);

		endOffset = endingHeight;
		Rect webRect = new Rect(0, 0, (float) GameResources.getScreenWidth(), (float) GameResources.getScreenHeight());
		// The WebView starts half a screen down and is 40 px taller than the scroll distance.
		webRect.size.height = endOffset + 40;
		webRect.position.y = GameResources.getHalfHeight();

		webView = new WebView(MainController.context);
		webView.setLayoutParams(new AbsoluteLayout.LayoutParams((int) webRect.size.width, (int) webRect.size.height,
				(int) webRect.position.x, (int) webRect.position.y));
		webView.setBackgroundColor(Color.alpha(0));
		webView.loadDataWithBaseURL(null, "<HTML>" + htmlSource, "text/html", "utf-8", null);
		webX = webRect.position.x;
		webY = webRect.position.y;
		addView(webView);

		startScroll();

		stage2 = 0;
		progress = 0;

		setBackgroundColor(Color.alpha(0));
	}

	public void hideImage(int idX, int idY) {
		imageLayer.findViewById(idX).setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops after three calls: ids 1, 2 and 3 are hidden in turn, so after the third call only
	 * ending_4 stays visible.
	 */
	public void nextStage() {
		if (stage2 < 3) {
			stage2++;
			hideImage(stage2, stage2 + 1);
		}
	}

	public void startScroll() {
		if (webView != null) {
			// Y deltas are relative to the WebView's layout position, so the credits start a
			// further webY lower and end endingHeight above it after 20 seconds; PanelEndListener
			// receives this animation's events.
			TranslateAnimation a = new TranslateAnimation(0, 0, webY, -1 * endingHeight);
			a.setDuration(20000);
			a.setAnimationListener(new PanelEndListener(this));
			webView.startAnimation(a);

			// A zero-distance animation on the view itself, run five times at five seconds each
			// (one run plus four repeats, 25 seconds in all), which drives RepeatRefreshListener.
			a = new TranslateAnimation(0, 0, 0, 0);
			a.setDuration(5000);
			a.setRepeatCount(5 - 1);
			a.setAnimationListener(new RepeatRefreshListener(this));
			startAnimation(a);
		}
	}

	@Override
	public void onExit() {
		touchState.action = ActionType.ACTION_TO_TITLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so the event does not pass on to parent views.
		return true;
	}
}
