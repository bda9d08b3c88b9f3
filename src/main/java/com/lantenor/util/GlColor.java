/*
 * RGBA color with float components, where the constants use 0 to 1. The shared constants keep
 * writable fields, so assigning to one changes it for every user.
 */
package com.lantenor.util;

public class GlColor {
	public static final GlColor BLACK = new GlColor(0f, 0f, 0f, 1f);
	public static final GlColor WHITE = new GlColor(1f, 1f, 1f, 1f);
	public static final GlColor RED = new GlColor(1f, 0f, 0f, 1f);
	public static final GlColor GREEN = new GlColor(0f, 1f, 0f, 1f);
	public static final GlColor BLUE = new GlColor(0f, 0f, 1f, 1f);

	public float red;
	public float green;
	public float blue;
	public float alpha;

	public GlColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;

	}

}
