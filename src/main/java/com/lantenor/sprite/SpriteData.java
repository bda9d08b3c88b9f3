/*
 * Parses one sprite asset into its fragment, frame and animation parts, which read the same stream
 * one after another. Construct, call init to create the parts' containers, then loadFromAsset;
 * release frees all three parts.
 */
package com.lantenor.sprite;

import com.lantenor.ui2.MainController;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteData {

    public AnimationPart animationPart;
    public FramePart framePart;
    public FragmentPartData fragmentPart;

    public SpriteData() {
        this.animationPart = new AnimationPart();
        this.framePart = new FramePart();
        this.fragmentPart = new FragmentPartData();
    }

    public void init() {
        this.animationPart.init();
        this.framePart.init();
        this.fragmentPart.init();

    }

    public boolean loadFromAsset(String fileName) {
        boolean isSuccess = true;
        InputStream is = null;

        if (fileName == null || fileName.length() == 0) {
            return false;
        }

        DataInputStream dis = null;
        // The part readers catch their own IOExceptions, so false comes back when opening the
        // asset throws.
        try {
            is = MainController.resources.getAssets().open(fileName);
            dis = new DataInputStream(is);

            // sections are stored as fragments, frames, then animations
            fragmentPart.readData(dis);
            framePart.readData(dis);
            animationPart.readData(dis);
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            try {
                dis.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return isSuccess;
    }

    /**
     * Releasing the fragment part also releases its textures, which are shared with TextureCache.
     */
    public void release()
    {
        this.animationPart.release();
        this.framePart.release();
        this.fragmentPart.release();
    }
}
