/*
 * A View that draws one line of text inside its width and height, centred vertically and aligned
 * left, centre or right. It draws an outline first by stamping the text several times in
 * outlineColor at small offsets, then draws the fill in color on top.
 */
package com.lantenor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.lantenor.ui2.MainController;

public class TextLabel extends View {
	public int x;
	public int y;
	public int width;
	public int height;
	public String text = null;
	public Paint.Align align = Paint.Align.CENTER;
	private int textSize = 10;
	public int color = Color.BLACK;
	public int outlineColor = Color.WHITE;
	public float outlineWidth = 1;
	public boolean hasOutline = false;
	
	Typeface typeface = null;
	
	public TextLabel(Context context, int x, int y, int width, int height,
					String text, Paint.Align align,
					int textSize, int color, int outLineColor, float outlineWidth,
					String font) {
		super(context);
		
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
		this.align = align;
		this.textSize = textSize;
		this.color = color;
		this.outlineColor = outLineColor;
		this.outlineWidth = outlineWidth;
		this.outlineWidth = 1;
		this.hasOutline = true;
		
		// A non-null font is treated as an asset path and loaded into a Typeface; otherwise the
		// default typeface is used.
		if (font != null) {
			typeface = Typeface.createFromAsset(MainController.context.getAssets(), font);
		}
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * invalidate makes the view redraw with the new text.
	 */
	public void setText(String text) {
		this.text = text;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (text == null) {
			return;
		}
		
		Paint paint = new Paint();
		paint.setTextSize(this.textSize);
		if (typeface != null) paint.setTypeface(typeface);
		
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		
		// Puts the baseline so the glyph box is centred, since ascent is negative: height 20,
		// ascent -9 and descent 3 give 10 - 1.5 + 4.5 + 1 = 14.
		float vSpace = (height/2) - (fontMetrics.descent/2) - (fontMetrics.ascent/2) + 1;
		float hSpace = 0;
		
		// hSpace is the x anchor for the chosen alignment: width/2 for centre, width for right, 0
		// for left.
		switch (this.align) {
		case CENTER:
			hSpace = width / 2;
			paint.setTextAlign(Paint.Align.CENTER);
			break;
			
		case RIGHT:
			hSpace = width;
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
			
		case LEFT:
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		}
		
		// paint outline
		if (hasOutline) {
			// Seven offset copies: the four sides and three of the four diagonals.
			paint.setColor(outlineColor);
			float delta = outlineWidth;
			canvas.drawText(text, hSpace - delta, vSpace, paint);
			canvas.drawText(text, hSpace + delta, vSpace, paint);
			canvas.drawText(text, hSpace, vSpace - delta, paint);
			canvas.drawText(text, hSpace, vSpace + delta, paint);
			
			canvas.drawText(text, hSpace + delta, vSpace + delta, paint);
			canvas.drawText(text, hSpace - delta, vSpace - delta, paint);
			canvas.drawText(text, hSpace + delta, vSpace - delta, paint);
		}
		
		paint.setColor(color);
		canvas.drawText(text, hSpace, vSpace, paint);
	}
}
