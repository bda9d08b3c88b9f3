/*
 * Mutable holder for text, size and row/column values, bound at construction to one HintManager.
 */
package com.lantenor.util;

public class FrameInfo {

	final HintManager owner;

	public FrameInfo(HintManager owner) {
		this.owner = owner;
	}

	public String text;
	public int width;
	public int height;
	public int row;
	public int column;
}
