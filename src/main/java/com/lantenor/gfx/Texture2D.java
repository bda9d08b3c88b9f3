package com.lantenor.gfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.GLRenderer;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image for GL drawing. The bitmap is decoded when the texture is made (on any thread) and
 * uploaded on the GL thread at its first draw. width and height are pixels; the display size is
 * pixels times DeviceInfo.screenScale. Rotations are in radians.
 */
public class Texture2D {
	public String path;
	public int width;
	public int height;

	Bitmap bitmap;
	int textureId;
	/** Power-of-two size of the uploaded image; the picture sits in its top-left corner. */
	int potWidth;
	int potHeight;

	static final float[] vertices = new float[8];
	static final float[] texCoords = new float[8];
	static FloatBuffer vertexBuffer;
	static FloatBuffer texBuffer;
	static final int[] tempIds = new int[1];

	/**
	 * Returns null when the asset is missing or cannot be decoded.
	 */
	public static Texture2D fromPath(String assetPath) {
		Bitmap bmp = AssetUtil.loadBitmap(assetPath);
		if (bmp == null) {
			AssetUtil.log("Texture2D, no image: " + assetPath);
			return null;
		}
		Texture2D t = fromBitmap(bmp);
		t.path = assetPath;
		return t;
	}

	public static Texture2D fromBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		Texture2D t = new Texture2D();
		t.bitmap = bmp;
		t.width = bmp.getWidth();
		t.height = bmp.getHeight();
		t.potWidth = nextPowerOfTwo(t.width);
		t.potHeight = nextPowerOfTwo(t.height);
		return t;
	}

	static int nextPowerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	public int getDisplayWidth() {
		return (int) (width * DeviceInfo.screenScale.x);
	}

	public int getDisplayHeight() {
		return (int) (height * DeviceInfo.screenScale.y);
	}

	/**
	 * The GL name is freed on the GL thread by the renderer. A texture with a path that is drawn
	 * after its release decodes its image again; a bitmap handed in is left to its owner. A cached
	 * texture is released by the logic thread (a stage's cache release) and the UI thread (a view's
	 * onInit) and drawn on the GL thread, so its bitmap is recycled or read by one at a time.
	 */
	public synchronized void release() {
		if (textureId != 0) {
			GLRenderer.queueTextureDelete(textureId);
			textureId = 0;
		}
		if (bitmap != null && path != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	synchronized boolean bind(GL10 gl) {
		if (textureId == 0) {
			if ((bitmap == null || bitmap.isRecycled()) && path != null) {
				// Released (caches release shared textures) and drawn again: decode it anew.
				bitmap = AssetUtil.loadBitmap(path);
			}
			if (bitmap == null || bitmap.isRecycled()) {
				return false;
			}
			gl.glGenTextures(1, tempIds, 0);
			textureId = tempIds[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			Bitmap upload = bitmap;
			if (potWidth != width || potHeight != height) {
				upload = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
				new Canvas(upload).drawBitmap(bitmap, 0, 0, null);
			}
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, upload, 0);
			if (upload != bitmap) {
				upload.recycle();
			}
			// Once on the GL side the pixels are not needed again. Only images decoded here are
			// recycled; a bitmap handed in (a view's drawing cache) still belongs to its owner.
			if (textureId != 0) {
				if (path != null) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
		return true;
	}

	/**
	 * Draws the source rect (pixels) with its pivot (ox, oy, pixels from the rect's top-left) at
	 * (x, y), rotated by rot radians and scaled by (sx, sy).
	 */
	public void drawTransformed(GL10 gl, int x, int y, float rot, float sx, float sy,
			float srcX, float srcY, float srcW, float srcH, float ox, float oy,
			boolean flipX, boolean flipY) {
		if (!bind(gl)) {
			return;
		}
		float u0 = srcX / potWidth;
		float v0 = srcY / potHeight;
		float u1 = (srcX + srcW) / potWidth;
		float v1 = (srcY + srcH) / potHeight;
		if (flipX) {
			float t = u0;
			u0 = u1;
			u1 = t;
		}
		if (flipY) {
			float t = v0;
			v0 = v1;
			v1 = t;
		}
		float left = -ox;
		float top = -oy;
		float right = left + srcW;
		float bottom = top + srcH;

		// Same corner order as GlPrimitives.drawFilledRect, so the strip survives back-face culling.
		vertices[0] = left;
		vertices[1] = top;
		vertices[2] = left;
		vertices[3] = bottom;
		vertices[4] = right;
		vertices[5] = top;
		vertices[6] = right;
		vertices[7] = bottom;
		texCoords[0] = u0;
		texCoords[1] = v0;
		texCoords[2] = u0;
		texCoords[3] = v1;
		texCoords[4] = u1;
		texCoords[5] = v0;
		texCoords[6] = u1;
		texCoords[7] = v1;

		if (vertexBuffer == null) {
			vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		vertexBuffer.clear();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		texBuffer.clear();
		texBuffer.put(texCoords);
		texBuffer.position(0);

		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		if (rot != 0) {
			gl.glRotatef((float) Math.toDegrees(rot), 0, 0, 1);
		}
		gl.glScalef(sx, sy, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/** Part of the image at display size times (sx, sy), pivot (ox, oy) at (x, y). */
	public void drawRegion(GL10 gl, int x, int y, float sx, float sy, float srcX, float srcY,
			float w, float h, float ox, float oy) {
		drawTransformed(gl, x, y, 0, sx * DeviceInfo.screenScale.x, sy * DeviceInfo.screenScale.y,
				srcX, srcY, w, h, ox, oy, false, false);
	}

	public void drawSized(GL10 gl, int x, int y, float sx, float sy, float srcX, float srcY,
			float w, float h, float ox, float oy) {
		drawRegion(gl, x, y, sx, sy, srcX, srcY, w, h, ox, oy);
	}

	/** The whole image at display size times (sx, sy), centred on (x, y). */
	public void drawScaled(GL10 gl, int x, int y, float sx, float sy) {
		drawRegion(gl, x, y, sx, sy, 0, 0, width, height, width * 0.5f, height * 0.5f);
	}

	public void drawAt(GL10 gl, float x, float y) {
		drawScaled(gl, (int) x, (int) y, 1.0f, 1.0f);
	}

	public void drawAtSize(GL10 gl, Vector2 pos, Vector2 scale) {
		drawScaled(gl, (int) pos.x, (int) pos.y, scale.x, scale.y);
	}

	/** The whole image at pos, scaled, with anchor as a fraction of its size (0,0 top-left). */
	public void drawPart(GL10 gl, Vector2 pos, Vector2 scale, Vector2 anchor) {
		drawRegion(gl, (int) pos.x, (int) pos.y, scale.x, scale.y, 0, 0, width, height,
				anchor.x * width, anchor.y * height);
	}

	/** The whole image stretched over a rect. */
	public void drawRect(GL10 gl, Rect rect) {
		if (width == 0 || height == 0) {
			return;
		}
		drawTransformed(gl, (int) rect.position.x, (int) rect.position.y, 0,
				rect.size.width / width, rect.size.height / height, 0, 0, width, height, 0, 0,
				false, false);
	}
}
