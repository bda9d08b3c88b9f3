/*
 * Plays and draws a frame-based sprite animation with OpenGL ES 1.x. loadSprite fetches SpriteData
 * from SpriteCache, and nextFrame walks the current animation's gestures, each naming a Frame
 * whose fragments are resolved to fragment files, fragments and textures. While the state is
 * playing, update counts frameTimer down, advances frames, and refreshes boundingBox and size.
 * drawFrame and drawFrameUnscaled render the current frame around position and rotation, with
 * optional debug overlays for bounds, regions and points. A frame must be set through loadSprite
 * before drawing, and the batch, the batch switch and the tint color are static and shared by
 * every instance.
 */
package com.lantenor.sprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.SpriteBatch;
import com.lantenor.gfx.Texture2D;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GlColor;

public class Sprite
{
	/**
	 * Name passed to the last loadSprite call; reset leaves it unchanged.
	 */
	public String			spriteName		= null;
	public float			rotation; 			// in degree
	public float			extraRotation; 
	
	public Vector2 position = new Vector2();
	public Vector2 origin = new Vector2();
	/**
	 * Multiplies fragment offsets and sizes in drawing and in both bounds methods; reset sets it
	 * to (1, 1).
	 */
	public Vector2 scale = new Vector2();
	public Vector2 size = new Vector2();
	
	/**
	 * World-space box, written in place by computeBounds and computeBoundsAndSize and drawn by
	 * drawBounds; created once in the constructor and reused.
	 */
	public com.lantenor.game.Rect boundingBox;
	public boolean flipX;
	public boolean flipY;
	public	boolean			loop;	
	/**
	 * Index of the next gesture nextFrame will show in the current animation, not of the one on
	 * screen: after gesture 0 is shown it holds 1.
	 */
	public int frameIndex;
	public int counter;

	public int animationIndex;
	/**
	 * Animation started when a non-looping one runs out; -1 means stop instead.
	 */
	public int nextAnimation;
	
	/**
	 * Time left on the current gesture, counted down by update in the same units as deltaTime.
	 */
	public float frameTimer;

	// 1 = playing, 2 = paused, 4 = stopped
	public int state;
	/**
	 * Loaded data; null after reset or a failed load, which makes nextFrame and both bounds
	 * methods do nothing.
	 */
	public SpriteData spriteData;

	
	/**
	 * Debug overlay switches read at the end of both draw methods; all start off.
	 */
	boolean showBox = false;
	boolean showCollisionBoxes = false;
	boolean showPoints = false;

	public Sprite ()
	{
		
		// Only the bounding box is allocated; reset is not called, so state starts at 0 and the
		// animation fields keep Java defaults until loadSprite runs.
		boundingBox = new com.lantenor.game.Rect ();
	}
	
	/**
	 * frame, currentCell, size, spriteName and the debug flags keep their values across a reset.
	 */
	public Sprite reset ()
	{
		position.setZero ();
		origin.setZero ();
		scale.setInts (1, 1);
		rotation = 0f;
		extraRotation = 0f;
		frameIndex = 0;
		counter = 0;
		animationIndex = 0;
		frameTimer = 0f;
		nextAnimation = -1;
		loop = true;
		// The stopped value is overwritten at the end, so a reset sprite is in the playing state.
		state = 4;
		
		spriteData=null;
		animation=null;
		flipX = false;
		flipY = false;
		
		state = 1;
		return this;
	}

	// load and set to the first frame of animation.
	public Sprite loadSprite (String spriteName, boolean loop)
	{
		// Clearing first means a failed load leaves spriteData null and returns null rather than
		// this.
		reset ();
		this.spriteName = spriteName;

		// The loop argument only reaches SpriteCache; this.loop stays true from reset.
		spriteData = SpriteCache.loadSprite (spriteName, loop);
		if (spriteData == null) {
			System.out.println("mSpriteData is null ");
			return null;
		}

		animationIndex = 0;
		// Shows gesture 0 of animation 0 at once and starts its timer, leaving frameIndex at 1.
		nextFrame();
		return this;
	}
	
	public void update (float deltaTime)
	{
		// Paused and stopped sprites keep their frame and timer because nothing here runs for
		// them.
		if (state == 1) {
			frameTimer -= deltaTime;
			// A zero-duration gesture gives a timer of 0, so the next playing update advances
			// again.
			if (frameTimer <= 0) {
				nextFrame();
				// The frame changed, so its extent is recomputed; this is the only call that
				// refreshes size during playback.
				computeBoundsAndSize ();
			}				
					// Runs on every playing update after the block above, so boundingBox ends in
					// computeBounds' centre-based form while size keeps the corner-based extent.
					computeBounds ();				
					
		}

	}
	
	public void playAnimation( int index)
	{
		setAnimation(index, true, -1);

	}


	public void playAnimation(int index, boolean loop, int nextAnimationIndex)
	{
		setAnimation(index, loop, nextAnimationIndex);
	}

	public void setAnimation(int index)
	{
		playAnimation(index);
	}

	/**
	 * Returns frameIndex, which after nextFrame is one more than the gesture on screen.
	 */
	public int getCurrentFrame()
	{
		return getFrameIndex();
	}

	public void draw(GL10 gl)
	{
		drawAtDefaultSize(gl);
	}

	/**
	 * Cached animation for animationIndex, refreshed by each nextFrame call; getFrameCount and
	 * getCollisionBounds need it set.
	 */
	public Animation2 animation;
	
	// set current animation to newIndex.
	public void setAnimation (int newIndex, boolean loop, int nextAnimationIndex)
	{
		// An index outside the animation count is logged and ignored. On success only indices and
		// flags change: frame, frameTimer and state stay as they are, so the new animation's first
		// gesture appears when the current timer runs out and nextFrame runs.
		int count = spriteData.animationPart.getAnimationCount();
		if (newIndex < 0 || newIndex >= count) {

			AssetUtil.log (String.format ("setCurrentAnimation, animation out of bound= %d", newIndex));
			return;
		}

		animationIndex = newIndex;
		this.loop = loop;
		this.nextAnimation = nextAnimationIndex;
		frameIndex = 0;

	}

	/**
	 * Frame of the gesture on screen, drawn by both draw methods and read by the bounds, point and
	 * region getters.
	 */
	public Frame frame;
	public Gesture currentCell;
	/**
	 * One batch for all sprites, created on the first batched draw and flushed at the end of each
	 * drawFrame.
	 */
	static SpriteBatch batch = null;

	public void setPosition (Vector2 v)
	{
		// Keeps the caller's Vector2 itself, so later changes to it move the sprite and reset
		// zeroes that shared object.
		this.position = v;

	}
	
	public void stop ()
	{
		// Rewinds to looping animation 0 and marks the sprite stopped; needs loaded spriteData.
		// Draw methods skip a stopped sprite until play sets state back to 1.
		playAnimation(0);
		setFrameIndex(0);
		
		state = 4;

	}
	
	public void pause ()
	{
		// A paused sprite is still drawn; only update stops advancing it.
		state = 2;

	}
	
	public void play ()
	{
		state = 1;

	}
	
	
	public	void	drawAtDefaultSize (GL10 gl){
		// -1 for both sizes makes drawFrame use each fragment's own width and height.
		drawFrame (gl, -1, -1);

	}
	
	public void drawBounds(GL10 gl)
	{
		float vertexes[] = { 
			   boundingBox.left, boundingBox.bottom,			// bottom left
				boundingBox.left,boundingBox.top, 			// top left
                boundingBox.right, boundingBox.top, 			// top right
                boundingBox.right, boundingBox.bottom 		// bottom right
				
		};

		GlPrimitives.setColor(gl, 1,1,0, 1);
		FloatBuffer pointer = newDirectBuffer(vertexes.length);
        pointer.put(vertexes).position(0);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT , 0, pointer);
		// Corners are already in world space, so identity replaces the modelview; the caller's
		// modelview is not restored.
		gl.glLoadIdentity();
		
		gl.glLineWidth(1);
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
		
		GlPrimitives.setColor(gl, 1,1,1, 1);
		
	}
	
	public void drawOriginPoint(GL10 gl) {
		
		  // Point smoothing is turned on and left on.
		  gl.glEnable( GL10.GL_POINT_SMOOTH );
	        
		float vertexes[] = { 
			   position.x,position.y, 			
		};
		
		FloatBuffer pointer = newDirectBuffer(vertexes.length);
        pointer.put(vertexes).position(0);
		
        GlPrimitives.setColor(gl, 1,0,0, 1);
     	// Texturing is off only while the untextured point is drawn.
     	gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glVertexPointer(2, GL10.GL_FLOAT , 0, pointer);
		gl.glLoadIdentity();
		gl.glPointSize(5);
		gl.glDrawArrays(GL10.GL_POINTS, 0, 1);
		GlPrimitives.setColor(gl, 1,1,1, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
        
	}
	
	public void drawFramePoints(GL10 gl) {
		
		// Draws one green point per mark of the current frame, offset from position by the mark's
		// offsetY and width fields; frame must not be null.
		for(FrameMark mark: (ArrayList<FrameMark>) frame.marks){
			
		float vertexes[] = { 
				position.x + mark.offsetY,
				position.y + mark.width,		
		};
  
		  gl.glEnable( GL10.GL_POINT_SMOOTH );
		
		FloatBuffer pointer = newDirectBuffer(vertexes.length);
        pointer.put(vertexes).position(0);
		
        GlPrimitives.setColor(gl, 0,1,0, 1);
        gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glVertexPointer(2, GL10.GL_FLOAT , 0, pointer);
		gl.glLoadIdentity();
		gl.glPointSize(5);
		gl.glDrawArrays(GL10.GL_POINTS, 0, 1);
		GlPrimitives.setColor(gl, 1,1,1, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		}
	}
	
	private static FloatBuffer newDirectBuffer(int length)
	{
		// Four bytes per float, in native byte order as GL reads vertex arrays.
		return ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Static, so it switches every sprite between the shared batch and immediate drawing.
	 */
	public static boolean useBatch = true;
	/**
	 * Scratch color overwritten for each fragment of any sprite in drawFrame.
	 */
	static GlColor tintColor = new GlColor(1.0f, 1.0f, 1.0f, 1.0f);
	
	/**
	 * Returns without drawing when stopped or with no frame. Fragments go inside a pushed matrix
	 * translated to position and rotated by rotation degrees about z; each fragment's offset and
	 * scale also include scale and the device screen scale, and its blend mode depends on its file
	 * and alpha.
	 */
	public void drawFrame(GL10 gl, float width, float height) {

		if (state == 4) {
			return;
		}
		
		if (frame == null) {
			AssetUtil.log("Sprite draw, frame is null");
			return;
		}
		
		ArrayList cell = frame.fragmentsInFrame;
		int len_cell = cell.size();

		gl.glPushMatrix();

		gl.glTranslatef(position.x, position.y, 0);
		gl.glRotatef(rotation, 0, 0, 1);

		// draw all fragments
		for (int i = 0; i < len_cell; i++) {
			FragmentInFrame fragInF = (FragmentInFrame) cell.get(i);
			if (fragInF == null) {
				continue;
			}

			if (spriteData == null) {
				continue;
			}
			FragmentPartData fragp = spriteData.fragmentPart;
			if (fragp == null) {
				continue;
			}
			// find the file which contains the fragment
			int theFileP = fragp.getFragmentPartFile (fragInF.fragmentFileIndex);
			// Any negative file index skips the fragment.
			if (theFileP >= 0) {

				FragmentFile f = fragp.getFragmentFile ( theFileP);

				if (f != null) {
					// get the fragment
					Fragment tempFrag = f.getFragment(fragInF.fragmentId.byteValue());
					if (tempFrag == null) {
						continue;
					}
					Texture2D t = fragp.getTexture(theFileP);
					if (t != null) {
						float rotate;

						rotate = fragInF.rotate;
						// Combined scale, e.g. fragment 0.5, sprite 2 and screen 1.5 give 1.5.
						float resultScaleX = fragInF.scaleX * scale.x * DeviceInfo.screenScale.x;
						float resultScaleY = fragInF.scaleY * scale.y * DeviceInfo.screenScale.y;
						float centerX = fragInF.centerX * scale.x
								* DeviceInfo.screenScale.x;
						float centerY = fragInF.centerY * scale.y
								* DeviceInfo.screenScale.y;
						boolean flip_X = this.flipX;
						boolean flip_Y = this.flipY;

									
						// Texture flip is sprite flipX XOR fragment flipX, and rotate is negated
						// exactly when that flip is set: sprite only or fragment only give a
						// flipped texture and -rotate, both give neither. centerX is mirrored
						// whenever the sprite is flipped.
						if (flip_X) {
							centerX = - centerX;
							rotate = - rotate;
							
							if(fragInF.flipX){
								flip_X = !flip_X;
								rotate = - rotate;
								
							}
						}else	if(fragInF.flipX){
							flip_X = !flip_X;
							rotate = - rotate;
							
						}
						
						// Vertical flip only mirrors centerY and passes flip_Y on; rotation is
						// untouched.
						if (flip_Y) {
							centerY = - centerY;
						}

						// a negative size means the fragment's own size
						float drawWidth;
						if (width < 0) {
							drawWidth = tempFrag.width;
						} else {
							drawWidth = width;
						}
						float drawHeight;
						if (height < 0) {
							drawHeight = tempFrag.height;
						} else {
							drawHeight = height;
						}

						// fileFlag 1 marks an additive file; any fragment alpha other than exactly
						// 1 needs blending.
						boolean isAdditive = f.fileFlag == 1;
						boolean isAlphaBlend = fragInF.alpha != 1;

						// The tint starts from the current GL color, so a color set by the caller
						// carries into each fragment.
						GlColor current=GlPrimitives.getCurrentColor();
						tintColor.red = current.red;
						tintColor.green = current.green;
						tintColor.blue = current.blue;
						tintColor.alpha = current.alpha;
						
						int src=GL10.GL_ONE,dst=GL10.GL_ONE_MINUS_SRC_ALPHA;

						if (isAdditive) {
							// draw with additive model
							if (isAlphaBlend) {
								// Stores the inverse because the source factor is
								// ONE_MINUS_SRC_ALPHA: fragment alpha 0.25 under current alpha 1
								// gives 0.75, a source weight of 0.25 where the incoming alpha
								// equals the tint alpha.
								tintColor.alpha = 1 - fragInF.alpha * tintColor.alpha;
								src = GL10.GL_ONE_MINUS_SRC_ALPHA;
							} else {
								// ONE_MINUS_DST_COLOR with ONE gives src*(1-dst)+dst, which
								// brightens without exceeding 1 per channel.
								src = GL10.GL_ONE_MINUS_DST_COLOR;
							}
							dst = GL10.GL_ONE;
						} else if (isAlphaBlend) {
							// Normal blending just fades the tint: current alpha 0.5 times
							// fragment alpha 0.5 gives 0.25.
							tintColor.alpha *= fragInF.alpha;
						}
							
						if (useBatch) {								
							if (batch== null) {
								batch= new SpriteBatch(20);
							}
							// Positions are truncated to whole units and the origin is the
							// fragment's centre, so rotation and scale pivot there; blend factors
							// are passed per sprite.
							batch.addSprite(gl,t,
									src,dst,
									(int) centerX, (int) centerY, 
									rotate, resultScaleX, resultScaleY, tintColor, 
									tempFrag.sourceX, tempFrag.sourceY, 
									drawWidth, drawHeight, 
									0.5f * tempFrag.width, 0.5f * tempFrag.height,
									flip_X, flip_Y);
						}else{
							GlPrimitives.setColor(gl,  tintColor.red,  tintColor.green,tintColor.blue,tintColor.alpha );
							gl.glBlendFunc(src,dst);
							t.drawTransformed (gl, (int) centerX, (int) centerY, 
									rotate, resultScaleX, resultScaleY, tempFrag.sourceX, tempFrag.sourceY, 
									drawWidth, drawHeight, 
									tempFrag.width * 0.5f, tempFrag.height * 0.5f,
									flip_X, flip_Y);
							// Leaves the color opaque white after each immediate fragment.
							GlPrimitives.setColor(gl, 1, 1, 1, 1);
						}
					}
				}
			}
		}

		// Flushed before glPopMatrix, while the sprite's translation and rotation are still on the
		// matrix stack.
		if (useBatch && batch != null) {
			batch.flush(gl);
		}
		// Restores SRC_ALPHA blending for whatever draws next.
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPopMatrix();

		for (FrameMark mark: (ArrayList<FrameMark>) frame.marks)
		{
			if (mark.type != 1) {
			}
		}

		// Overlays come after the pop: bounds in world space, regions through drawCollisionBox's
		// own transform.
		if (showBox) {
			drawBounds(gl);
			
		}
		if (showCollisionBoxes) {
			for (Region region: (ArrayList<Region>) frame.regions)
			{
				drawCollisionBox (gl, region);
			}
		}
		
		if (showPoints) {
			drawOriginPoint(gl);
			drawFramePoints(gl);
		}
	}

	// draws every fragment directly, at its own size and without the device screen scale
	public void drawFrameUnscaled(GL10 gl) {

		if (state == 4) {
			return;
		}

		if (frame == null) {
			AssetUtil.log("Sprite draw, frame is null");
			return;
		}

		ArrayList cell = frame.fragmentsInFrame;
		int len_cell = cell.size();

		gl.glPushMatrix();

		gl.glTranslatef(position.x, position.y, 0);
		gl.glRotatef(rotation, 0, 0, 1);

		for (int i = 0; i < len_cell; i++) {
			FragmentInFrame fragInF = (FragmentInFrame) cell.get(i);
			if (fragInF == null) {
				continue;
			}

			if (spriteData == null) {
				continue;
			}
			FragmentPartData fragp = spriteData.fragmentPart;
			if (fragp == null) {
				continue;
			}
			int theFileP = fragp.getFragmentPartFile (fragInF.fragmentFileIndex);
			if (theFileP >= 0) {

				FragmentFile f = fragp.getFragmentFile ( theFileP);

				if (f != null) {
					Fragment tempFrag = f.getFragment(fragInF.fragmentId.byteValue());
					if (tempFrag == null) {
						continue;
					}
					Texture2D t = fragp.getTexture(theFileP);
					if (t != null) {
						float rotate = fragInF.rotate;
						float resultScaleX = scale.x * fragInF.scaleX;
						float resultScaleY = scale.y * fragInF.scaleY;
						float centerX = fragInF.centerX * scale.x;
						float centerY = fragInF.centerY * scale.y;
						boolean flip_X = this.flipX;
						boolean flip_Y = this.flipY;

						if (flip_X) {
							centerX = - centerX;
							rotate = - rotate;

							if(fragInF.flipX){
								flip_X = !flip_X;
								rotate = - rotate;
							}
						}else	if(fragInF.flipX){
							flip_X = !flip_X;
							rotate = - rotate;
						}

						if (flip_Y) {
							centerY = - centerY;
						}

						// Blend state is set per fragment just before its draw and restored right
						// after, with no batching.
						boolean isAdditive = f.fileFlag == 1;
						boolean isAlphaBlend = fragInF.alpha != 1;

						if (isAdditive) {
							if (isAlphaBlend) {
								// Only additive fragments use alpha to change the color: white
								// with alpha 1 - fragment alpha, e.g. 0.75 for 0.25.
								gl.glBlendFunc (GL10.GL_ONE_MINUS_SRC_ALPHA, GL10.GL_ONE);
								GlPrimitives.setColor(gl, 1, 1, 1, 1 - fragInF.alpha);
							} else {
								gl.glBlendFunc (GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
							}
						} else {
							// Non-additive fragments use ONE, ONE_MINUS_SRC_ALPHA and keep the
							// current color.
							gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
						}

						t.drawTransformed (gl, (int) centerX, (int) centerY, 
								rotate, resultScaleX, resultScaleY, tempFrag.sourceX, tempFrag.sourceY,
								tempFrag.width, tempFrag.height, 
								0.5f * tempFrag.width, 0.5f * tempFrag.height,
								flip_X, flip_Y);
						gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
						// The color is reset to opaque white after any fragment whose alpha isn't
						// 1, additive or not.
						if (isAlphaBlend) {
							GlPrimitives.setColor(gl, 1, 1, 1, 1);
						}
					}
				}
			}
		}

		gl.glPopMatrix();

		for (FrameMark mark: (ArrayList<FrameMark>) frame.marks)
		{
			if (mark.type != 1) {
			}
		}

		if (showBox) {
			drawBounds(gl);
		}
		if (showCollisionBoxes) {
			for (Region region: (ArrayList<Region>) frame.regions)
			{
				drawCollisionBox (gl, region);
			}
		}

		if (showPoints) {
			drawOriginPoint(gl);
			drawFramePoints(gl);
		}
	}

	/**
	 * Draws a region as a green outline, mapping its local coordinates to world space with
	 * position, rotation and scale. A horizontal flip mirrors left and right about the sprite's
	 * origin; flipY is not applied.
	 */
	public	void	drawCollisionBox ( GL10 gl, Region region)
	{	
		float left, top, right, bottom;
		left = region.left;
		right = region.right;
		top = region.top;
		bottom = region.bottom;
		
			if (flipX) {
				left = -left;
				right = -right;
			}

		// z is 1 for each corner; glScalef with 0 on z flattens it back to 0.
		float vertexes[] = { 
				left, bottom, 1,			
				left, top, 1,
				right, top, 1,
				right, bottom, 1
		};

		GlPrimitives.setColor(gl, 0,1,0, 1);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		FloatBuffer pointer = newDirectBuffer(vertexes.length);
        pointer.put(vertexes).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT , 0, pointer);
		// Identity is loaded before the push, so the modelview is still identity after the pop and
		// the caller's transform is not restored.
		gl.glLoadIdentity();
		gl.glLineWidth(1);
		
		gl.glPushMatrix();
		
		gl.glTranslatef( position.x, position.y, 0);
		gl.glRotatef(rotation, 0, 0, 1);
		gl.glScalef(scale.x, scale.y, 0);
		
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
		GlPrimitives.setColor(gl, 1,1,1, 1);
		gl.glPopMatrix();	
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	public void setFlipX (boolean flip)
	{
		this.flipX = flip;

	}
	
	/**
	 * Always loads with looping on.
	 */
	public Sprite load (String fileName)
	{	
		return loadSprite (fileName, true);
	}
	
	/**
	 * Without data, nextFrame only logs, both bounds methods stop updating, and draws skip every
	 * fragment while frame is kept.
	 */
	public void clearSpriteData()
	{
		if (spriteData != null)
			spriteData = null;
	}
	


	public boolean isPlaying()
	{
		return state == 1;
	}

	/**
	 * Shows the gesture at frameIndex and moves frameIndex past it. At the end it wraps when
	 * looping, calls stop() when nextAnimation is -1, or else switches to nextAnimation, which
	 * then loops with no follow-up because playAnimation(int) sets loop true and nextAnimation -1.
	 */
	public void nextFrame ()
	{
		Frame p;
		if (spriteData == null) {
			AssetUtil.log ("nextFrameIndex: mSpriteData is null");
			return ;
		}
		if (spriteData.animationPart == null) {
			AssetUtil.log ("nextFrameIndex: mAnimationPart is null");
			return ;
		}

		animation = spriteData.animationPart.getAnimation (animationIndex);
		if (animation == null) {
			AssetUtil.logVerbose ("nextFrameIndex, animation is null");
			return;
		}
		
		
		if (frameIndex >= animation.getGestureCount()) {
			if (loop) {
				frameIndex = 0;
			}else {
				
				if (nextAnimation == -1) {
					// stop
					stop ();					
					return;
				}

				// play animation with index nextAnimation
				this.playAnimation (nextAnimation);
				

				// Re-read because playAnimation may have changed animationIndex; for an
				// out-of-range nextAnimation it did not, and the old animation restarts from 0.
				animation = spriteData.animationPart.getAnimation (animationIndex);
				if (animation == null) {
					AssetUtil.logVerbose ("nextFrameIndex, next animation is null");
					return;
				}
				
				frameIndex = 0;
			}
		}

		Gesture gesture = animation.getGesture(frameIndex);
		// A missing gesture leaves frame, timer and frameIndex unchanged, so the next playing
		// update tries the same index again.
		if (gesture == null) {
		} else {
			this.currentCell = gesture;
			frameTimer = gesture.duration;
			// The timer becomes duration / 16: a duration of 4 gives 0.25; a duration of 0 gives
			// 1/Infinity, which is 0.
			frameTimer = 1f / (16F / frameTimer);
			
			// getFrame returns null for an out-of-range index, leaving frame null so the draw
			// methods log and return.
			p = getFrame (gesture.frameIndex);
			frame = p;
			frameIndex ++;
		}		
		
	}
	
	
	
	/**
	 * Unions each fragment's box, taking centerX/centerY as its centre and scaling by scale only,
	 * without rotation or screen scale, then shifts by position. E.g. centerX 10, width 20,
	 * scale.x 2 give left 0 and right 40; flipped, they give -40 and 0.
	 */
	public void computeBounds ()
	{
		if(frame != null && spriteData != null){
			ArrayList cell =  frame.fragmentsInFrame;
			int len_cell = cell.size();

			final float d_max = Integer.MAX_VALUE;
			final float d_min = -Integer.MAX_VALUE;
			// The tests below need left and top to start high and right and bottom low; if no
			// fragment resolves, the box keeps these seeds, shifted by position.
			boundingBox.set(d_max, d_max, d_min, d_min);
			
			for (int i = 0; i < len_cell; i++) {
				FragmentInFrame fragInF = (FragmentInFrame) cell.get(i);
				if (fragInF == null) {
					continue;
				}

				byte fragmentID = fragInF.fragmentId.byteValue();
				// A file index of -1 skips the fragment.
				int index = spriteData.fragmentPart.getFragmentPartFile(fragInF.fragmentFileIndex);
				if (index == -1) {
					continue;
				}
				
				Fragment tempFrag = spriteData.fragmentPart.getFragment(fragmentID, index);
				if (tempFrag == null) {
					continue;
				}
				boolean flip_X = this.flipX;
				boolean flip_Y = this.flipY;

				float left;
				float right;
				float top;
				float bottom;

				if ( !flip_X ) {			
					
					left = (fragInF.centerX - tempFrag.width / 2) * scale.x;
					right = (fragInF.centerX + tempFrag.width / 2) * scale.x;
					
				}else{
					left = (-fragInF.centerX - tempFrag.width / 2) * scale.x;
					right = (-fragInF.centerX + tempFrag.width / 2) * scale.x;					
				}

				if ( !flip_Y ) {

					top = (fragInF.centerY - tempFrag.height / 2) * scale.y;									
					bottom = (fragInF.centerY + tempFrag.height / 2) * scale.y;
					
				}else{

					top = (-fragInF.centerY - tempFrag.height / 2) * scale.y;				
					bottom = (-fragInF.centerY + tempFrag.height / 2) * scale.y;			
					
				}
				
				if (boundingBox.left > left ) {
					boundingBox.left = left;
				}
				if (boundingBox.top > top ) {
					boundingBox.top = top;
				}
				if (boundingBox.right < right) {
					boundingBox.right = right;
				}
				if (boundingBox.bottom < bottom) {
					boundingBox.bottom = bottom;
				}

			}
			// from local coordinate to world coordiante
			
			
			boundingBox.left += position.x;
			boundingBox.top += position.y;
			
			boundingBox.right += position.x;
			boundingBox.bottom += position.y;

		}
	}
	
	public void setShowBox(boolean flag)
	{
		this.showBox = flag;
	}

	/**
	 * Counts gestures of the current animation; needs animation set by a successful nextFrame.
	 */
	public int getFrameCount ()
	{
		return animation.getGestureCount();
	}

	public int getAnimationCount ()
	{
		return spriteData.animationPart.getAnimationCount ();
	}

	/**
	 * Checked against the sprite's frame count, not the animation's gesture count; an index past
	 * the gestures falls to nextFrame's end-of-animation rule. Out-of-range values are ignored.
	 */
	public void setFrameIndex (int frame_index)
	{
		if (frame_index < 0 || frame_index >= spriteData.framePart.getFrameCount ()) {
			return;
		}
		frameIndex = frame_index;
	}

	public int getAnimationIndex ()
	{
		return animationIndex;
	}

	public int getFrameIndex ()
	{
		return frameIndex;
	}

	/**
	 * Returns null, with a log, when data is missing or index is outside 0 to count-1.
	 */
	public Frame getFrame (int index)
	{
		int count = 0;

		if (spriteData == null) {
			AssetUtil.log ("gotoFrame: mSpriteData is null");
			return null;
		}
		if (spriteData.framePart == null) {
			AssetUtil.log ("gotoFrame: mFramePart is null");
			return null;
		}
		count = spriteData.framePart.getFrameCount ();

		if (index < 0 ||  index >= count) {
			AssetUtil.log ("gotoFrame: index out of bound ["+ index +"/"+ count + "]");
			return null;
		}
		Frame p = spriteData.framePart.getFrame (index);
		return p;

	}
	
	/**
	 * Live list of the current frame's marks, or null before any frame is set.
	 */
	public ArrayList getPoints()
	{
		if (frame ==null) {
			return null;
		}
		return frame.marks;
	}
	
	public ArrayList getCollisionBoxes()
	{
		if (frame ==null) {
			return null;
		}
		return frame.regions;
	}
	
	
	
	/**
	 * Unions the regions of every frame the current animation uses, in local coordinates without
	 * position, scale or flip, and returns left, top, width, height. With no regions the ±9999
	 * seeds remain, giving a width and height of -19998.
	 */
	public Rect getCollisionBounds()
	{
		Rect boundingBox;
		
		float left = 9999;
		float right = -9999;
		float top = 9999;
		float bottom = -9999;
		
		int frameCount =  getFrameCount();
		
		for (int i = 0; i < frameCount; i++) {
			Gesture gesture = animation.getGesture(i);
			if (gesture == null) {
				AssetUtil.log ("getCollision Gesture, gesture is null");
				continue;
			}

			Frame frame = spriteData.framePart.getFrame(gesture.frameIndex);
		
			if (frame.regions.size() != 0)	{

				for (int j = 0; j < frame.regions.size(); j++) {
					Region region = (Region) frame.regions.get (j);
					if (region.left < left) {
						left = region.left;
					}
					
					if (region.right > right) {
						right= region.right;
					}
					
					if (region.top < top) {
						top= region.top;
					}
					
					if (region.bottom > bottom) {
						bottom = region.bottom;
					}
				}
			}	
		}
		
		boundingBox = new Rect(left, top,right - left, bottom - top);
		
		return boundingBox;
	}
	
	public boolean isShowBox(){
		return showBox;
	}
	public boolean isShowPoints(){
		return showPoints;
	}
	
	public boolean isShowCollisionBoxes(){
		return showCollisionBoxes;
	}

	public void setShowPoints (boolean b)
	{
		showPoints = b;
	}
	
	public void setShowCollisionBoxes (boolean b)
	{
		showCollisionBoxes = b;
	}
	

	/**
	 * Same union as computeBounds, but centerX/centerY is each fragment's top-left corner: centerX
	 * 10, width 20, scale.x 2 give 20 to 60, or -60 to -20 when flipped. size then gets the box's
	 * width and height.
	 */
	public void computeBoundsAndSize ()
	{
		if(frame != null && frame.fragmentsInFrame != null && spriteData != null){
			ArrayList cell =  frame.fragmentsInFrame;
			int len_cell = cell.size();

			final float d_max = Integer.MAX_VALUE;
			final float d_min = -Integer.MAX_VALUE;
			boundingBox.set(d_max, d_max, d_min, d_min);
		
			for (int i = 0; i < len_cell; i++) {
				FragmentInFrame fragInF = (FragmentInFrame) cell.get(i);
				if (fragInF == null) {
					continue;
				}
				
				byte fragmentID = fragInF.fragmentId.byteValue();
				int index = spriteData.fragmentPart.getFragmentPartFile(fragInF.fragmentFileIndex);
				if (index == -1) {
					continue;
				}else{
					Fragment tempFrag = spriteData.fragmentPart.getFragment(fragmentID, index);

				if (tempFrag == null) {
					continue;
				}

				boolean flip_X = this.flipX;
				boolean flip_Y = this.flipY;

				float left;
				float right;
				float top;
				float bottom;

				if ( !flip_X ) {			

					left = fragInF.centerX * scale.x;
					right = (fragInF.centerX + tempFrag.width) * scale.x;

				}else{
					left = -(fragInF.centerX + tempFrag.width) * scale.x;
					right = -fragInF.centerX * scale.x;	
				}

				if ( !flip_Y ) {

					top = fragInF.centerY * scale.y;

					bottom = (fragInF.centerY + tempFrag.height) * scale.y;

				}else{

					// Both edges also subtract half of position.y, so after the shift below a
					// vertically flipped box sits at half of position.y.
					bottom = -fragInF.centerY * scale.y - position.y * 0.5f;
					top = -(fragInF.centerY + tempFrag.height) * scale.y - position.y * 0.5f;

				}
				
				if (boundingBox.left > left ) {
					boundingBox.left = left;
				}
				if (boundingBox.top > top ) {
					boundingBox.top = top;
				}
				if (boundingBox.right < right) {
					boundingBox.right = right;
				}
				if (boundingBox.bottom < bottom) {
					boundingBox.bottom = bottom;
				}
				}}
			// from local coordinate to world coordiante
			
			boundingBox.left += position.x;
			boundingBox.top += position.y;
			
			boundingBox.right += position.x;
			boundingBox.bottom += position.y;
			
			size.x = boundingBox.right - boundingBox.left;
			size.y = boundingBox.bottom- boundingBox.top;

		}
	}

	/**
	 * Returns the field itself, so callers see later updates from computeBoundsAndSize.
	 */
	public Vector2 getSize ()
	{
		return size;
	}
	
	
}
