/*
 * Describes one placement of a fragment inside a frame: which fragment file and fragment, its
 * center, scale, rotation, alpha and horizontal flip. reset gives neutral values, and
 * readFromRawData then overwrites each field from one fixed-order record.
 */
package com.lantenor.sprite;

import com.lantenor.math.MathUtil;
import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.io.IOException;

public class FragmentInFrame
{


    short fragmentFileIndex;
    Byte fragmentId;
    short centerX;
    short centerY;

    float scaleX;
    float scaleY;
    float alpha;
    boolean flipX;
    float rotate;

    public FragmentInFrame()
    {

    }

    public FragmentInFrame reset()
    {
        this.fragmentFileIndex = 0;
        this.fragmentId = 0;
        this.centerX = 0;
        this.centerY = 0;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.rotate = 0.0F;
        this.alpha = 1.0F;
        this.flipX = false;

        return this;
    }

    public boolean readFromRawData(DataInputStream dis) {
        try {
            this.fragmentFileIndex = AssetUtil.readUnsignedByte(dis);

            this.fragmentId = dis.readByte();
            this.centerX = dis.readShort();
            this.centerY = dis.readShort();

            // Scales are stored as percentages: a stored 150 becomes 1.5 and 100 becomes 1.0.
            this.scaleX = (AssetUtil.readUnsignedByte(dis) / 100.0F);
            this.scaleY = (AssetUtil.readUnsignedByte(dis) / 100.0F);

            // The stored short is passed through MathUtil.toRadians, so the field holds the
            // converted angle rather than the raw value.
            this.rotate = (float) MathUtil
                    .toRadians(dis.readShort());

            // Alpha is stored in tenths: 10 gives 1.0 and 5 gives 0.5.
            this.alpha = (AssetUtil.readUnsignedByte(dis) / 10.0F);

            // Only the exact value 1 flips; any other byte, including 2 or -1, leaves it
            // unflipped.
            this.flipX = dis.readByte() == 1;


        } catch (IOException ex) {
            // A failed read returns false; fields read before the failure keep their new values
            // and the rest keep what reset gave them.
            AssetUtil.log("FragmentInFrame addFromRawData, exception:" + ex);
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("mFragmentFileIndex=" + fragmentFileIndex)
                .append("\n")
                .append("mFragmentID=" + fragmentId)
                .append("\n")
                .append("mCenterX=" + centerX)
                .append("\n")
                .append("mCenterY=" + centerY)
                .append("\n")
                .append("mScaleX=" + scaleX)
                .append("\n")
                .append("mScaleY=" + scaleY)
                .append("\n")
                .append("mRotate=" + rotate)
                .append("\n")
                .append("mAlpha=" + alpha)
                .append("\n")
                .append("mFlipX=" + flipX)
                .append("\n")
                .toString();
    }
}
