/*
 * Static helpers that build Android widgets with the MainController context, position them with
 * absolute pixel layout params, add them to a UIView parent and return them. Image widgets take
 * their layout size from their bitmap. Several helpers log and return null, adding nothing, when a
 * bitmap, path or rect is missing. Buttons come as text buttons driven by a click listener, text
 * or transparent buttons driven by a touch listener, and image buttons driven by a touch listener.
 * A labelled image button stacks a TextLabel over an image button on the same rectangle.
 */
package com.lantenor.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.TextLabel;

public class WidgetFactory {
	/**
	 * Blue "Back" text button, 60 by 35 pixels, at the parent's top-left corner.
	 */
	public static Button addBackButton(UIView parentView, View.OnClickListener listener) {
		return addButton(parentView, listener, 0, 0, 60, 35, "Back");
	}
	
	/**
	 * @return added button
	 */
	public static Button addButton(UIView parentView, View.OnClickListener listener, 
			int x, int y,
			int width, int height, String text) {
		Button button = new Button(MainController.context);
		if (button != null) {
			button.setOnClickListener(listener);
			button.setText(text);
			button.setTextColor(Color.rgb(0, 0, 255));
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
			parentView.addView(button, params);
		}
		return button;
	}

	public static Button addTransparentButton(UIView parentView, View.OnTouchListener listener,
			float x, float y, float w, float h) {
		// Float coordinates are truncated by the int cast (12.9 becomes 12); the null text leaves
		// the button blank.
		Button b = addTextButton(parentView, listener, (int)x, (int)y, (int)w,(int) h, null);
		// Color.alpha(0) is 0, so the background becomes fully transparent.
		b.setBackgroundColor(Color.alpha(0));
		return b;
	}
	
	/**
	 * Unlike addButton, this wires a touch listener rather than a click listener.
	 */
	public static Button addTextButton(UIView parentView, View.OnTouchListener listener, 
			int x, int y,
			int width, int height, String text) {
		Button button = new Button(MainController.context);
		button.setOnTouchListener(listener);
		button.setText(text);
		button.setTextColor(Color.rgb(0, 0, 255));
		// From Android 5 a Button's style raises it above the views added after it; the game's
		// panels (an InfoView) lie over their screen's buttons in the order they are added.
		if (Build.VERSION.SDK_INT >= 21) {
			button.setStateListAnimator(null);
		}
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
		parentView.addView(button, params);
		return button;
	}	
	
	/**
	 * The rect's size gives the layout size and its position the placement, both truncated to
	 * ints; setTextSize reads fontSize in scaled pixels.
	 */
	public static EditText addEditText(UIView parentView, Rect rect,
			String hint, int fontSize) {
		EditText editText = new EditText(MainController.context);
		editText.setTextColor(Color.argb(255, 64, 36, 15));
		editText.setBackgroundColor(Color.alpha(0));
		editText.setHint(hint);
		editText.setTextSize(fontSize);

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				(int) rect.size.width, (int) rect.size.height, 
				(int) rect.position.x, (int) rect.position.y);
		parentView.addView(editText, params);

		return editText;
	}
	

	/**
	 * Image button showing backIcon2 at the parent's top-left, sized to that bitmap, so
	 * GameResources.backIcon2 must already be loaded.
	 */
	public static ImageButton addImageButton(UIView parentView, View.OnTouchListener listener) {
		ImageButton imgButton = new ImageButton(MainController.context);
		imgButton.setImageBitmap(
				GameResources.backIcon2 );
		imgButton.setOnTouchListener(listener);
		imgButton.setBackgroundColor(Color.alpha(0));
		
		parentView.addView(imgButton, new AbsoluteLayout.LayoutParams(
				GameResources.backIcon2.getWidth(), 
				GameResources.backIcon2.getHeight(), 
				0, 0));
		return imgButton;
	}

	public static ImageButton addImageButtonAt(UIView parentView, 
			View.OnTouchListener listener, float x, float y, Bitmap bmp) {
		// A null bitmap is logged, and null is returned before any button is created.
		if (bmp == null) {
			AssetUtil.log("addImageButtonTo, bitmap is null");
			return null;
		}
		
		ImageButton imgBut = new ImageButton(MainController.context);
		imgBut.setImageBitmap(bmp);
		imgBut.setBackgroundColor(Color.alpha(0));
		imgBut.setOnTouchListener(listener);
		// With a null parent the button is still created and returned, but it is not placed in any
		// layout.
		if (parentView != null)
			parentView.addView(imgBut, new AbsoluteLayout.LayoutParams(
					bmp.getWidth(), bmp.getHeight(), 
					(int) x, (int) y));
		return imgBut;
	}
	
	/**
	 * The loaded bitmap sizes the layout, so the load must succeed.
	 */
	public static ImageButton addImageButtonFromPath(
			UIView parentView, View.OnTouchListener listener,
			float x, float y, 
			String path) {
		
		Bitmap bmp = AssetUtil.loadBitmap(path);
		ImageButton imgBut = new ImageButton(MainController.context);
		imgBut.setImageBitmap(bmp);
		imgBut.setBackgroundColor(Color.alpha(0));
		imgBut.setOnTouchListener(listener);
		parentView.addView(imgBut, new AbsoluteLayout.LayoutParams(
					bmp.getWidth(), bmp.getHeight(), 
					(int) x, (int) y));	
		return imgBut;
	}

	
	public static ImageButton addLabeledImageButton(UIView parentView, View.OnTouchListener listener,
			String text, int textColor, float textSize, int outlineColor, int outlineWidth,
			float x, float y, Bitmap bitmap, 
			String fontName) {
		// The bitmap must be non-null: even though addImageButtonAt tolerates null, its width and
		// height are read right after.
		ImageButton button = addImageButtonAt(parentView, listener, x, y, bitmap);
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		TextLabel label = new TextLabel(MainController.context, 
			(int) x, (int) y, width, height, 
			text, Paint.Align.CENTER, textColor, 
			outlineColor, outlineWidth,
			textSize,
			fontName);
		// The label is added after the button, so it draws above it, with the same position and
		// size and with centred text.
		parentView.addView(label, new AbsoluteLayout.LayoutParams(
				width, height, 
				(int) x, (int) y));
		return button;		
	}
		
	/**
	 * When centered is true, pt is the image's centre: a 100x40 bitmap at (200, 300) is placed at
	 * (150, 280); otherwise pt is its top-left corner.
	 */
	public static ImageView addImageView(UIView parentView, Bitmap bmp, Vector2 pt, boolean centered) {
		if (bmp == null) {
			return null;
		}
		ImageView view = new ImageView(MainController.context);
		view.setImageBitmap(bmp);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (centered) 
			parentView.addView(view, new AbsoluteLayout.LayoutParams(
					w, h, 
						(int) (pt.x - w * .5f), (int) (pt.y - h * .5f)));
		else
			parentView.addView(view, new AbsoluteLayout.LayoutParams(
					w, h, 
						(int) pt.x, (int) pt.y));	
		return view;
	}

	/**
	 * Same placement as addImageView, but the bitmap is loaded from path; a null path returns null
	 * silently, while a failed load is logged first.
	 */
	public static ImageView addImageViewFromPath(UIView parentView,
			String path, Vector2 pt, boolean centered) {
		if (path == null)
			return null;
		
		Bitmap image = AssetUtil.loadBitmap(path);
		if (image == null) {
			AssetUtil.log("addImageTo, nil image," + path);
			return null;
		} 
		
		ImageView view = new ImageView(MainController.context);
		view.setImageBitmap(image);
		int w = image.getWidth();
		int h = image.getHeight();
		if (centered) 
			parentView.addView(view, new AbsoluteLayout.LayoutParams(
					w, h, 
						(int) (pt.x - w * .5f), (int) (pt.y - h * .5f)));
		else
			parentView.addView(view, new AbsoluteLayout.LayoutParams(
					w, h, 
						(int) pt.x, (int) pt.y));	
		
		return view;
	}
	
	
	public static TextLabel addOutlineLabel(UIView view, 
			String text, Paint.Align align, Rect rect, 
			float size, float fontSize, 
			int fillColor, int outlineWidth, String fontName) {
		// A null rect is logged, and null is returned without adding a label.
		if (rect == null) {
			AssetUtil.log("addOutLineLabelTo, rect is null");
			return null;
		}
		
		int x = (int) rect.position.x;
		int y = (int) rect.position.y;
		int width = (int) rect.size.width;
		int height = (int) rect.size.height;
		// The arguments fill TextLabel's slots in the same order as in addLabeledImageButton:
		// size, cast to int, takes the text-colour slot, fillColor the outline-colour slot, and
		// fontSize the text-size slot.
		TextLabel text1 = new TextLabel(MainController.context,
			x, y, width, height, 
			text, align,
			(int) size, 
			fillColor, outlineWidth, 
			fontSize, fontName);
		
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					width, height, x, y);
		view.addView(text1, params);
		return text1;
	}

}
