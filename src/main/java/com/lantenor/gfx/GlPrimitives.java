/*
 * Immediate-mode OpenGL ES 1.0 helpers that draw flat-coloured rectangles, outlines and points,
 * and digits taken from strip textures. Each shape method writes corners into a shared static
 * array and copies them into a new direct float buffer in native order. It then disables
 * texturing, loads identity into the current matrix and draws. Afterwards it restores opaque white
 * through setColor and re-enables texturing. setColor caches the last colour in currentColor and
 * skips glColor4f when the values are unchanged. Number drawing formats an int with %d and turns
 * each character into one digit cell.
 */
package com.lantenor.gfx;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GlColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlPrimitives {
	/**
	 * Reused scratch arrays: each draw fills them and copies them into a fresh direct buffer, so
	 * their contents matter only within one call.
	 */
	static float[] pointCoords = new float[3];
	static float[] quadCoords = new float[8];
	/**
	 * Last colour sent to glColor4f, starting as opaque white; setColor compares against it, so
	 * colour set on the GL context by other code makes it stale.
	 */
	static GlColor currentColor = new GlColor(1.0f, 1.0f, 1.0f, 1.0f);
	static Texture2D hurtNumTexture;
	static Texture2D hurtNumTexture2;
	
	public static GlColor getCurrentColor() {
		return currentColor;
	}
	
	// if color is different from currentColor -> save color -> gl.glColor4f
	public static void setColor(GL10 gl, float red, float green, float blue, float alpha) {
		// Exact float comparison: a repeated call with identical components returns without any GL
		// call.
		if ((currentColor.red == red) && (currentColor.green == green) 
		&& (currentColor.blue == blue) && (currentColor.alpha == alpha)) {
			return;
		}
		currentColor.red = red;
		currentColor.green = green;
		currentColor.blue = blue;
		currentColor.alpha = alpha;
		gl.glColor4f(red, green, blue, alpha);
	}
	
	// background, scaled fill and outline
	public static void drawBorderedRect(GL10 gl, 
			float sc, float x, float y, float w, float h, float r, GlColor c, GlColor c2, GlColor c3) {
		final float border = 0;
		
		GlPrimitives.drawFilledRect(gl, x, y, w, h, c);
		// With border fixed at 0, the fill starts at the background's origin and only its width is
		// scaled; w=100 and sc=0.4 give a 40-unit fill, and the outline is drawn last over both.
		GlPrimitives.drawFilledRect(gl, x + border, y + border, 
				(w - 2 * border) * sc, h - 2 * border, c2);
		GlPrimitives.drawOutline(gl, x, y, w, h, c3);
	}
	
	public static void drawOutline(GL10 gl, float x, float y,  
				float w, float h, GlColor glColor) {
		float x2 = x + w;
		float y2 = y + h;
		
		float[] vertices = quadCoords;
		
		// Corners are listed in order around the perimeter, (x,y2),(x,y),(x2,y),(x2,y2), which
		// GL_LINE_LOOP needs to close the rectangle without crossing it.
		vertices[0 * 2] = x;
		vertices[0 * 2 + 1] = y2;
		vertices[1 * 2] = x;
		vertices[1 * 2 + 1] = y;
		vertices[2 * 2] = x2;
		vertices[2 * 2 + 1] = y;
		vertices[3 * 2] = x2;
		vertices[3 * 2 + 1] = y2;
		
		// 4 vertices × 2 floats × 4 bytes = 32 bytes; native byte order is needed for GL to read
		// the floats correctly.
		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 4 * 2);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertfb = vbb.asFloatBuffer();
	  	vertfb.put(vertices);
	  	vertfb.position(0);

	  	// setup color
	  	setColor(gl, glColor.red, glColor.green, glColor.blue, glColor.alpha);
	  	gl.glDisable(GL10.GL_TEXTURE_2D);
	  	
	  	// setup vertex pointer
	  	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertfb);
	  	
	  	// setup model matrix
	  	gl.glLoadIdentity();
	  	
	  	// draw line
	  	gl.glLineWidth (1.0f);
	  	gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);

	  	// reset color
	  	setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
	  	
	  	gl.glEnable(GL10.GL_TEXTURE_2D);
		
	  	vertfb.clear();
		vbb.clear();
	}
	
	public static void drawNumber(GL10 gl, int n, float x, float y) {
		drawNumberScaled(gl, n, x, y, 1);
	}
	
	public static void drawNumberScaled(GL10 gl, int n, float x, float y, int num_tex) {
		// Each character takes an 11-unit step; a leading '-' becomes -3, which drawHurtNumber
		// skips, although it still takes a cell.
		String str = String.format("%d", n);
		
		for (int i = 0; i < str.length(); ++i) {
			char ch = str.charAt(i);
			drawHurtNumber(gl, ch - '0', x + i * 11, y, num_tex);
		}
	}
	
	public static void drawPoint(GL10 gl, int px, int py, int size, GlColor glColor) {
		gl.glEnable(GL10.GL_POINT_SMOOTH);

		// setup color
	  	setColor(gl, glColor.red, glColor.green, glColor.blue, glColor.alpha);
	  	gl.glDisable(GL10.GL_TEXTURE_2D);
	  	
	  	// z is set to 1 because this buffer holds three components per vertex.
	  	pointCoords[0] = px;
	  	pointCoords[1] = py;
	  	pointCoords[2] = 1;
	  	
	  	// setup vertex pointer
	  	FloatBuffer fb = ByteBuffer.allocateDirect(3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	  	fb.put(pointCoords);
	  	fb.position(0);
	  	
	  	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
	  	
	  	// setup model matrix
	  	gl.glLoadIdentity();
	  	
	  	// draw point
	  	gl.glPointSize(size);
			gl.glDrawArrays(GL10.GL_POINTS, 0, 1);
	  	
	  	// restore OpenGL states and variables
	  	gl.glEnable(GL10.GL_TEXTURE_2D);
	  	
	  	// reset color
	  	setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	public static void drawNumberWithTexture(GL10 gl, Texture2D texture, int n,
			Vector2 position, float sw, float sh, float padding, Vector2 space) {
		String str = String.format("%d", n);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Digits step right by padding; a '-' becomes -3 and is dropped by drawDigit.
			drawDigit(gl, texture, ch - '0',
					new Vector2(position.x + i * padding, position.y), sw, sh, space);
		}
	}
	
	public static void drawDigit(GL10 gl, Texture2D texture, int n, Vector2 position,
			float sw, float sh, Vector2 space) {
		if (texture == null)
			return;
		
		if (n < 0 || n >= 10) return;
		// n*sw is passed as the offset into the strip, so n=4 with sw=16 gives 64.
		texture.drawTransformed(gl, (int) position.x, (int) position.y, 0,
				space.x, space.y, n * sw, 0, sw, sh, sw * 0.5f, sh * 0.5f, false, false);
	}
	
	public static void drawFilledRect(GL10 gl, float x, float y, float w, float h, GlColor glColor) {
		float x2 = x + w;
		float y2 = y + h;
		
		float[] vertices = quadCoords;
		
		// Vertices go (x,y),(x,y2),(x2,y),(x2,y2), the zigzag order that GL_TRIANGLE_STRIP turns
		// into two triangles covering the rectangle.
		vertices[0 * 2] = x;
		vertices[0 * 2 + 1] = y;
		vertices[1 * 2] = x;
		vertices[1 * 2 + 1] = y2;
		vertices[2 * 2] = x2;
		vertices[2 * 2 + 1] = y;
		vertices[3 * 2] = x2;
		vertices[3 * 2 + 1] = y2;

		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 4 * 2);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertfb = vbb.asFloatBuffer();
	  	vertfb.put(vertices);
	  	vertfb.position(0);

	  	// setup color
	  	setColor(gl, glColor.red, glColor.green, glColor.blue, glColor.alpha);
	  	
	  	// setup vertex pointer
	  	gl.glLineWidth (1.0f);
	  	gl.glDisable(GL10.GL_TEXTURE_2D);
	  	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertfb);
	  	
	  	// setup model matrix
	  	gl.glLoadIdentity();
	  	
	  	// draw quad
	  	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

	  	// reset color
	  	setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
	  	gl.glEnable(GL10.GL_TEXTURE_2D);
	  	
	  	vertfb.clear();
		vbb.clear();
	}
	
	public static void drawHurtNumber(GL10 gl, int n, float x, float y, int num_tex) {
		// Both digit textures load on first use and stay in static fields for later calls.
		if (hurtNumTexture == null) {
			hurtNumTexture = Texture2D.fromPath("other/" + "hurtnum.png");
		}
		
		if (hurtNumTexture2 == null) {
			hurtNumTexture2 = Texture2D.fromPath("other/" + "hurtnum2.png");
		}
		
		Texture2D tex2d = hurtNumTexture;
		// num_tex 1 selects the first texture; any other value selects the second.
		if (num_tex == 1) {
			tex2d = hurtNumTexture;
		}
		else {
			tex2d = hurtNumTexture2;
		}
	
		// Accepts 0 through 10, so 11 cells; n*11 is both the offset passed to the texture and,
		// scaled by DeviceInfo.screenScale.x, subtracted from x (for n=2 that is 22).
		if (n < 0 || n > 10) return;
		tex2d.drawTransformed(gl, (int)(x - n * 11 * DeviceInfo.screenScale.x), (int)(y),
				0, 1, 1, n * 11, 0, 11, 14, -n * 11, 0, false, false);
	}
}
