/*
 * Drawn by GLRenderer on each frame while it is the GameGLView's current drawable.
 */
package com.lantenor.ui2;

import javax.microedition.khronos.opengles.GL10;

public interface GLDrawable {
	public void draw(GL10 gl);
}
