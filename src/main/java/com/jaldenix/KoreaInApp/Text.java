/*
 * Holds one queued string with its position, size, colour and alignment, and draws it by loading
 * those settings into a shared Paint.
 */
package com.jaldenix.KoreaInApp;

import android.graphics.Canvas;
import android.graphics.Paint;

class Text {
	private final Paint.Align align;
	private String text;
	private int x;
	private int y;
	private int size;
	private boolean antiAlias;
	private byte alpha;
	private byte red;
	private byte green;
	private byte blue;

	public Text(String tex, int X, int Y, int Align, int Size, byte Alpha, byte Red, byte Green, byte Blue, boolean AntiAlias) {
		text = tex;
		x = X;
		y = Y;
		alpha = Alpha;
		red = Red;
		green = Green;
		blue = Blue;
		size = Size;
		antiAlias = AntiAlias;

		// Align 0 maps to LEFT, 1 maps to RIGHT, and any other value maps to CENTER.
		if (Align == 0) {
			align = Paint.Align.LEFT;
		} else if (Align == 1) {
			align = Paint.Align.RIGHT;
		} else {
			align = Paint.Align.CENTER;
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		paint.setAntiAlias(antiAlias);
		paint.setTextSize(size);
		paint.setTextAlign(align);
		// Masking turns the signed bytes back into the range 0–255, so a byte of -1 becomes 255.
		paint.setARGB(alpha & 0xFF, red & 0xFF, green & 0xFF, blue & 0xFF);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// metrics.top is negative, so adding it and size shifts the baseline up; with size 20 and
		// top -22 the baseline lands at y - 2.
		canvas.drawText(text, x, y + (metrics.top + size), paint);
	}
}
