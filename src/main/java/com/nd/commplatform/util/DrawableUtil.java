/*
 * Dims or greys a drawable for a disabled look, changing it in place after mutate() so that other
 * drawables from the same resource keep their look; a null drawable gives null.
 */
package com.nd.commplatform.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Looks of switched-off icons.
 */
public class DrawableUtil {

	/** A half-transparent copy. */
	public static Drawable toDisabledDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Drawable d = drawable.mutate();
		// An alpha of 128 out of 255 is about half opacity.
		d.setAlpha(128);
		return d;
	}

	/** A grey copy. */
	public static Drawable grayscale(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Drawable d = drawable.mutate();
		d.setColorFilter(new ColorMatrixColorFilter(matrix));
		return d;
	}
}
