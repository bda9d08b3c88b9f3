/*
 * Pairs a frame index with a duration for one animation step.
 */
package com.lantenor.sprite;

public class Gesture {
	Byte frameIndex;
	Byte duration;
	
	public Gesture(byte frameIndex, byte duration)
	{
		this.frameIndex = frameIndex;
		this.duration = duration;
	}
}
