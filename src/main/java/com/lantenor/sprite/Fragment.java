/*
 * Reads one fragment record: an id through AssetUtil.readUnsignedByte, then source x, source y,
 * width and height as signed shorts.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;

public class Fragment {
    public short fragmentId;
    public short sourceX;
    public short sourceY;
    public short width;
    public short height;

    public void readData(DataInputStream dis)
    {
        // A null stream or a read failure is only logged; fields not yet read keep their prior
        // values, which are zero for a new Fragment.
        if (dis == null) {
            AssetUtil.log("Fragment addFromRawData");

            return;
        }
        try {
            this.fragmentId = (short)AssetUtil.readUnsignedByte(dis);
            this.sourceX = dis.readShort();
            this.sourceY = dis.readShort();
            this.width = dis.readShort();
            this.height = dis.readShort();
        } catch (Exception e) {
            AssetUtil.log("Fragment read data, exception");

            e.printStackTrace();
        }
    }
}
