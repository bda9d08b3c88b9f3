/*
 * Holds the animations of a sprite file, read as an unsigned count followed by that many
 * Animation2 records back to back in the stream.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class AnimationPart {

	Vector animations;

	public AnimationPart() {
		animations = new Vector();
	}

	public Animation2 getAnimation(int index) {
		Animation2 animation = null;
		// Out-of-range indexes are logged and yield null rather than throwing.
		if ((0 <= index) && (index < animations.size()))
		{
			animation = (Animation2) animations.elementAt(index);
			if (animation != null) {
			} else {
				animation = null;
			}
		} else {
			AssetUtil.logVerbose("SprAnimationPart getAnimation: index out of bound");
		}

		return animation;
	}

	public AnimationPart init() {
		return this;
	}

	public boolean readData(DataInputStream dis)
	{
		try {

			int count = AssetUtil.readUnsignedByte(dis);

			for (int i = 0; i < count; i++) {
				Animation2 animationData = new Animation2();
				
				// Each record consumes its own bytes, so the next iteration starts right after it;
				// the boolean result is not checked and the animation is added either way.
				animationData.readData(dis);
				
				
				animations.add(animationData);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void release() {
		int count = animations.size();
		for (int i = 0; i < count; i++) {
			Animation2 data = (Animation2) animations.elementAt(i);
			if (data != null) {
				data.release();
			}
		}
		animations.clear();
	}
	
	public int getAnimationCount()
	{
		return animations.size();
	}
}
