package com.lantenor.ui2;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.lantenor.b.actor.Transform;

public class GameGLView extends GLSurfaceView {

	public GLRenderer renderer;

	public GLDrawable listener = null;

	public Transform camera = new Transform();

	/**
	 * Null detaches the drawable and resets the camera for the next stage.
	 */
	public void setGameListener(GLDrawable l) {
		if (l == null) {
			listener = null;
			renderer.view.listener = null;
			camera.reset();
		} else {
			listener = l;
		}
	}

	/**
	 * Attaches an extra drawable (a demo view) as the one the renderer draws.
	 */
	public void addDrawable(GLDrawable d) {
		setGameListener(d);
	}

	public GameGLView(Context context) {
		super(context);
		renderer = new GLRenderer();
		setRenderer(renderer);
		// Frames are drawn only when requestRender is called. The logic thread requests one per
		// update.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// The renderer reads listener and camera through this back reference while drawing.
		renderer.view = this;
	}

}
