/*
 * Renders the GameGLView's current drawable with OpenGL ES 1.x fixed-function calls on the GL
 * thread. Each frame first deletes queued textures, then sets an orthographic projection from the
 * view's camera and calls the drawable. It finally calls MainController.wakeRender, which lets the
 * logic thread blocked in updateFrame run its next tick. Texturing, blending and alpha test are
 * set up when the surface is created, but only if a drawable is already attached then.
 */
package com.lantenor.ui2;

import android.opengl.GLSurfaceView;

import com.lantenor.b.actor.Transform;
import com.lantenor.util.GameResources;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	public GameGLView view = null;
	

	/**
	 * Texture names waiting for deletion. queueTextureDelete only records them, and
	 * deleteQueuedTextures frees them on the GL thread, where the context is current.
	 */
	private static ArrayList pendingTextureIds = new ArrayList();
	/**
	 * One-slot buffer reused for glDeleteTextures, so no array is allocated for each deletion. It
	 * holds -1 after a batch.
	 */
	private static int[] tempTextureId = new int[1];
	public static void queueTextureDelete(int id) {
		pendingTextureIds.add(id);
	}
	
	private void deleteQueuedTextures(GL10 gl) {
		
		int count = pendingTextureIds.size();
		if (pendingTextureIds.size() > 0) {
			for (int i = 0; i < count; i++) {
				tempTextureId[0] = (Integer) pendingTextureIds.get(i);
				gl.glDeleteTextures(1, tempTextureId, 0);
			}
			tempTextureId[0] = -1;
			pendingTextureIds.clear();
		}
		
		
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
		deleteQueuedTextures(gl);
		
		if (view == null) {
			AssetUtil.log("GLRenderer Draw, mView is null");
			return;
		}

		// There is nothing to draw, but wakeRender still runs so that a waiting logic thread is
		// released.
		if (view.drawable == null) {
			AssetUtil.log("GLRenderer Draw, mListener is null");
			MainController.instance.wakeRender();
			return;
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Standard alpha blending: the source is weighted by its alpha and the destination by one
		// minus that alpha.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		Transform camera = view.camera;
		if (camera == null) {
			AssetUtil.log("GLRenderer Draw, camera in view in null");
			return;
		}

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// The visible span is screen width times scale, measured from the camera corner. For
		// example, camera x 100, scale 2 and width 800 give left 200 and right 1800.
		float left = (camera.x ) * camera.scale;
		float top = (camera.y) * camera.scale;
		float right = (GameResources.getScreenWidth() + camera.x) * camera.scale;
		float bottom = (GameResources.getScreenHeight() + camera.y) * camera.scale;
		
		// Passing bottom before top flips the y axis, so y grows downward as in screen
		// coordinates.
		gl.glOrthof(left, right, bottom, top, -1, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Read once: the UI thread may detach the drawable at any time.
		GLDrawable drawable = view.drawable;
		if (drawable != null) {
			drawable.draw(gl);
		}

		MainController.instance.wakeRender();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// One unit maps to one pixel, with the origin at the top left. onDrawFrame replaces this
		// projection with the camera projection on every drawn frame.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// With no view or no drawable yet, none of the GL state below is set.
		if (view == null) {
			return;
		}
		if (view.drawable == null) {
			return;
		}

		gl.glClearColor(0, 0, 0, 1);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Fragments with alpha at or below 0.01 are discarded.
		gl.glAlphaFunc(GL10.GL_GREATER, 0.01f);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		// With depth testing off, draw order decides which sprite covers another.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_SMOOTH);

	}
}
