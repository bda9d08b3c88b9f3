/*
 * Draws strings with OpenGL from a font texture laid out as a grid of glyph cells, indexed by
 * character code. The constructor loads the texture and works out how many cells fit in one row;
 * drawText maps each character to its cell and draws it.
 */
package com.lantenor.util;

import javax.microedition.khronos.opengles.GL10;

import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;

public class BitmapFont {
    Texture2D fontImage = null;
    int fontSize;
    int charsPerRow;

    /**
     * When loading fails or fontSize is not positive, only a log is written, and fontSize and
     * charsPerRow stay at zero.
     */
    public BitmapFont(String filepath, int fontSize) {
        fontImage = TextureCache.getInstance().loadTexture(filepath);
        if (fontImage == null) {
            AssetUtil.log("Load FontImage failed!");
        } else if (fontSize <= 0) {
            AssetUtil.log("Font Size <= 0");
        } else {
            this.fontSize = fontSize;
            charsPerRow = fontImage.width / fontSize;
        }
    }

    public void drawText(GL10 gl, String text, int x, int y, float scale) {
        if (text == null)
            return;

        int lenght = text.length();
        if (lenght <= 0)
            return;

        for (int i = 0; i < lenght; i++) {
            char c = text.charAt(i);
            // glyph cells in the font image are 16 pixels apart
            int src_x = (c % charsPerRow) * 16;
            int src_y = (c / charsPerRow) * 16;
            // The advance comes before drawing, so even the first glyph is shifted. Because x is
            // an int, the compound add truncates: with fontSize 16, each step adds 11.
            x += fontSize * 0.7;
            fontImage.drawTransformed(gl, x, y, 0, scale, scale, src_x, src_y, fontSize, fontSize, 0, 0, false, false);
        }
    }
}
