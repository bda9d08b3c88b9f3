/*
 * addSprite records each sprite as an Entry snapshot, and flush replays the snapshots in the order
 * they were added. For each one, flush sets the tint and blend function and then draws through
 * Texture2D.drawTransformed. A full list is flushed before the next sprite is queued, so draws
 * happen in call order whatever the capacity.
 */
package com.lantenor.gfx;

import com.lantenor.util.GlColor;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Queues sprite fragments and draws them, in order, at flush (or when the queue is full).
 */
public class SpriteBatch {
	/**
	 * One queued draw. The tint is copied into r, g, b and a, so later changes to the GlColor do
	 * not alter sprites that are already queued.
	 */
	static class Entry {
		Texture2D texture;
		int srcBlend, dstBlend;
		int x, y;
		float rot, sx, sy;
		float r, g, b, a;
		float srcX, srcY, w, h, ox, oy;
		boolean flipX, flipY;
	}

	final int capacity;
	final ArrayList<Entry> entries;

	public SpriteBatch(int capacity) {
		this.capacity = capacity;
		entries = new ArrayList<Entry>(capacity);
	}

	public void addSprite(GL10 gl, Texture2D t, int srcBlend, int dstBlend, int x, int y,
			float rot, float sx, float sy, GlColor tint, float srcX, float srcY, float w,
			float h, float ox, float oy, boolean flipX, boolean flipY) {
		// A null texture is dropped silently and triggers no flush.
		if (t == null) {
			return;
		}
		// For example, with capacity 2 the third addSprite draws the first two sprites and then
		// queues itself.
		if (entries.size() >= capacity) {
			flush(gl);
		}
		Entry e = new Entry();
		e.texture = t;
		e.srcBlend = srcBlend;
		e.dstBlend = dstBlend;
		e.x = x;
		e.y = y;
		e.rot = rot;
		e.sx = sx;
		e.sy = sy;
		e.r = tint.red;
		e.g = tint.green;
		e.b = tint.blue;
		e.a = tint.alpha;
		e.srcX = srcX;
		e.srcY = srcY;
		e.w = w;
		e.h = h;
		e.ox = ox;
		e.oy = oy;
		e.flipX = flipX;
		e.flipY = flipY;
		entries.add(e);
	}

	public void flush(GL10 gl) {
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			GlPrimitives.setColor(gl, e.r, e.g, e.b, e.a);
			gl.glBlendFunc(e.srcBlend, e.dstBlend);
			e.texture.drawTransformed(gl, e.x, e.y, e.rot, e.sx, e.sy, e.srcX, e.srcY, e.w, e.h,
					e.ox, e.oy, e.flipX, e.flipY);
		}
		// Resets the GL colour to white after a non-empty flush, so later untinted drawing is not
		// coloured by the last sprite. An empty flush changes no GL colour.
		if (!entries.isEmpty()) {
			GlPrimitives.setColor(gl, 1, 1, 1, 1);
		}
		entries.clear();
	}
}
