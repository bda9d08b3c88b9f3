/*
 * Reads one frame as three count-prefixed lists in fixed order: fragment placements, regions, then
 * marks, each record read by its own class. init must be called first because the lists start
 * null.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Frame {
    public ArrayList fragmentsInFrame;
    public ArrayList regions;
    public ArrayList marks;


    public Frame init()
    {
        this.fragmentsInFrame = new ArrayList();
        this.regions = new ArrayList();
        this.marks = new ArrayList();

        return this;
    }

    public boolean readData(DataInputStream dis)
    {
        if (dis == null) {
            return false;
        }
        try {
            short fragmentsInFrameCount = AssetUtil.readUnsignedByte(dis);
            int i;
            for (i = 0; i < fragmentsInFrameCount; i++) {
                FragmentInFrame fragmentInFrame = new FragmentInFrame();
                // reset is needed because a new FragmentInFrame has zero scale and alpha; a record
                // that fails partway keeps those defaults and is still added.
                fragmentInFrame.reset();
                fragmentInFrame.readFromRawData(dis);
                fragmentsInFrame.add(fragmentInFrame);
            }


            short regionCount = AssetUtil.readUnsignedByte(dis);

            for (i = 0; i < regionCount; i++) {
                Region region = new Region();
                region.readData(dis);
                regions.add(region);
            }

            short markCount = AssetUtil.readUnsignedByte(dis);

            for (i = 0; i < markCount; i++) {
                FrameMark mark = new FrameMark();
                mark.reset();
                mark.readFromStream(dis);
                marks.add(mark);
            }
        } catch (IOException e) {
            AssetUtil.log("Frame, readData:" + e);
            e.printStackTrace();
            // FragmentInFrame and Region catch their own read errors, so this path is reached by a
            // failing count read or by FrameMark.
            return false;
        }

        return true;
    }
}
