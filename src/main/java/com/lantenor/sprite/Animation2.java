/*
 * Reads one animation from a binary stream: an unsigned count, a type byte and a speed byte, then
 * that many two-byte entries, each turned into a Gesture and kept in order. Callers fetch steps by
 * index through getGesture, which logs and returns null instead of throwing when the index is out
 * of range.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.util.Vector;

public class Animation2 {

	Vector gestures;
	/**
	 * Scratch copies of the last entry read; after readData they hold the final gesture's values.
	 */
	byte gestureFrame;
	byte gestureDuration;
	byte type;

	byte speed;

	public Animation2() {
		type = 0;
		speed = 0;
		gestures = new Vector();
	}

	public Gesture getGesture(int index) {
		if (this.gestures == null) {
			AssetUtil.log("Animation getGesture, mGestureList is null");
			return null;
		}

		if (index < 0 || index >= this.gestures.size()) {
			AssetUtil.log("Animation getGesture, index out of bound" + index
					+ "/" + this.gestures.size());
			return null;
		}

		return (Gesture) this.gestures.get(index);
	}

	public void release()
	{

	}

	public boolean readData(DataInputStream dis)
	{
		try
		{
			if (dis == null)
			{
				AssetUtil.log("Animation read data, exception");

				return false;
			}

			int count = (int)AssetUtil.readUnsignedByte(dis);

			this.type = dis.readByte();

			this.speed = dis.readByte();

			for (int i = 0; i < count; i++) {
				this.gestureFrame = dis.readByte();
				this.gestureDuration = dis.readByte();

				Gesture gesture = new Gesture(this.gestureFrame,
						this.gestureDuration);

				this.gestures.add(gesture);
			}
		} catch (Exception e) {
			AssetUtil.log("Animation read data, exception");

			e.printStackTrace();
			return false;
		}

		return true;
	}

	public int getGestureCount() {
		return gestures.size();
	}
}
