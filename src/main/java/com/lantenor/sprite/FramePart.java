/*
 * Holds a sprite's frames, read as an unsigned count followed by that many Frame records; init
 * must run before readData.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FramePart {

	ArrayList frames;

	public FramePart init() {
		this.frames = new ArrayList();

		return this;
	}

	public Frame getFrame(int index)
	{
		int count = frames.size();

		if (index >= 0 && index < count) {
			return (Frame) frames.get(index);
		} else {
			return null;
		}
	}

	public boolean readData(DataInputStream dis)
	{
		if (dis == null) {
			AssetUtil.logVerbose("SprFramePart readData dis is null ");

			return false;
		}
		try {
			int frameCount = AssetUtil.readUnsignedByte(dis);

			for (int i = 0; i < frameCount; i++) {
				Frame frame = new Frame();
				frame.init();
				// The frame's result is ignored, so a frame that fails midway is still added and
				// the next one reads from where it stopped.
				frame.readData(dis);
				this.frames.add(frame);
			}
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}

		return true;
	}

	public void release()
	{
		if (this.frames != null)
		{
			this.frames.clear();
			this.frames = null;
		}
	}

	public int getFrameCount()
	{
		// -1 signals the list was released, distinct from a list with 0 frames.
		int count = -1;
		if(this.frames != null)
		{
			count = frames.size();
		}

		return count;
	}
}
