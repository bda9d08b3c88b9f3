package com.lantenor.ui2;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.lantenor.b.actor.Transform;

public class GameGLView extends GLSurfaceView {

	public GLRenderer renderer;

	public GLDrawable drawable = null;

	public Transform camera = new Transform();

	/**
	 * Null detaches the drawable and resets the camera for the next stage.
	 */
	public void setGameListener(GLDrawable l) {
		if (l == null) {
			drawable = null;
			renderer.view.drawable = null;
			camera.reset();
		} else {
			drawable = l;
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
		// The renderer reads drawable and camera through this back reference while drawing.
		renderer.view = this;
	}

}
