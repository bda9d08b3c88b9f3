/*
 * Plays a keyframed sprite animation: textures are loaded into a list, frames pick a texture and
 * give position, offset, rotation, alpha and a duration, and play starts at frame 0. While
 * playing, update adds elapsed time, optionally moves the current values toward the next frame,
 * and advances once a frame's duration has passed. drawAt renders the current texture at a caller
 * offset plus the current position. setFrame alone copies a frame into the current state and, with
 * tweening on, computes the per-time-unit steps that update applies.
 */
package com.lantenor.effect;

import com.lantenor.b.actor.Vector2;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.util.GameResources;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Animation2 {
    ArrayList sprites;
    Vector<AnimFrame> frames;
    Vector2 position;
    Vector2 scale;
    
    boolean looping;
    float alpha;
    float rotation;
    Vector2 currentPosition;
    Vector2 currentOffset;
    
    /**
     * Time spent in the current frame; reset to zero on each frame change, so any overshoot past
     * the duration is dropped.
     */
    float elapsedTime;
    int frameIndex;
    int spriteIndex;
    
    /**
     * With tweening on, each step field holds the change per time unit toward the matching target
     * field, both set by setFrame from the next frame.
     */
    boolean tweening;
    Vector2 positionStep;
    Vector2 offsetStep;
    float rotationStep;
    float alphaStep;

	Vector2 targetPosition;
    AnimState state;
    Vector2 targetOffset;
    float targetRotation;
    float targetAlpha;
    
		
    public Animation2(){
    	position = new Vector2(0,0);
    	scale = new Vector2(0,0);
    	currentPosition = new Vector2(0,0);
    	currentOffset = new Vector2(0,0);
    	positionStep = new Vector2(0,0);
    	offsetStep = new Vector2(0,0);
	    targetPosition = new Vector2(0,0);
	    targetOffset = new Vector2(0,0);
	    frames = new Vector<AnimFrame>();
    }
    
    // stops the value at target once it has passed it in the direction of delta
    public float clampValue( float value, float target, float delta ){
        if ( delta > 0 && value > target)
        {
            value = target;
        }
        else if( delta < 0 && value < target)
        {
            value = target;
        }
        return value;
    }
    
    /**
     * Clamps each axis on its own against the target; returns null when target or delta is null,
     * otherwise a new Vector2, leaving val untouched.
     */
    public Vector2 clampPosition(final Vector2 val, final Vector2 target, final Vector2 delta )    {
    	Vector2 out = null;
    	if(target != null && delta != null){
	        float x = val.x;
	        float y = val.y;
	        x = clampValue( x, target.x, delta.x );
	        y = clampValue( y, target.y, delta.y );
	        out = new Vector2(x,y);
    	}
        return out;
    }
    
    /**
     * Returns null rather than throwing for an index outside the frame list, which update and
     * setFrame use to skip missing frames.
     */
    public AnimFrame getFrame( int i ){
    	AnimFrame f = null;
        if( i >= 0 && i < frames.size() ){
            f = (AnimFrame) frames.get(i);
        }
        return f;
    }

	public Animation2 loadSprite(String file){
		return loadSpriteAt(file, new Vector2(0,0));
	}
	
	public  Animation2 loadSpriteAt( String file,final  Vector2 pos ){
		ArrayList files = new ArrayList();
		files.add(file);
		return loadSpritesAt(files, pos);
	}
	
	public Animation2 loadSprites(final ArrayList files){
		return loadSpritesAt(files, new Vector2(0,0));
	}
	
	/**
	 * Replaces the whole sprite list; each name is tried through GameResources.toPngName first and
	 * then as given, and a name that loads neither way is skipped, so later textures move to lower
	 * indices. Also resets playback to stopped at frame 0 with scale 1 and tweening off; pos is
	 * kept by reference as the base position.
	 */
	public Animation2 loadSpritesAt( final ArrayList files,final Vector2 pos ){
		sprites = new ArrayList();
		for(int i = 0; i < files.size();i++){
			String name = (String) files.get(i);
			String pngName = GameResources.toPngName(name);
			Texture2D tex = TextureCache.getInstance().loadTexture(pngName);
			if(tex == null){
				tex = TextureCache.getInstance().loadTexture(name);
			}
			if(tex != null){
				sprites.add(tex);
			}
		}
		position = pos;
		frameIndex = 0;
		elapsedTime = 0;
		state = AnimState.E_ANI_STOP;
		scale.set(1,1);
		tweening = false;
		return this;
	}
    /**
     * Releases every loaded texture, then empties both the sprite and frame lists.
     */
    public void dispose(){
    	if( sprites != null ){
    		for ( int i = 0; i < sprites.size(); i++ )    	    {
    	        Texture2D sprite= (Texture2D) sprites.get(i);
    	        sprite.release() ;
    	    }
    		sprites.clear();
    	}
    	clearFrames();

    }
    public void update( final float delta )    {
        if( state == AnimState.E_ANI_STOP || state == AnimState.E_ANI_PAUSE )
        {
            return;
        }
        elapsedTime += delta;
        // Example: position (0,0), target (10,4), step (5,2) from a duration of 2; update(1) gives
        // (5,2), then update(1.5) gives (12.5,5), which clamps to (10,4).
        if( tweening )        {
            float x = currentPosition.x + positionStep.x * delta;
            float y = currentPosition.y + positionStep.y * delta;
            Vector2 next = new Vector2( x, y );
            currentPosition = clampPosition( next, targetPosition, positionStep );
            
            x = currentOffset.x + offsetStep.x * delta;
            y = currentOffset.y + offsetStep.y * delta;
            next.set(x, y);
            currentOffset = clampPosition( next, targetOffset, offsetStep );

            rotation += rotationStep * delta;
            rotation = clampValue( rotation, targetRotation, rotationStep );

            alpha += alphaStep * delta;
            alpha = clampValue( alpha, targetAlpha, alphaStep );
        }

        // The frame changes only here, by at most one frame per call even when delta spans several
        // durations.
        AnimFrame f = getFrame( frameIndex );
        if( f != null && elapsedTime >= f.duration )
        {
            elapsedTime = 0;
            nextFrame();
        }
    }
    /**
     * pos and offset are stored by reference, so later changes to the passed vectors change the
     * frame.
     */
    public void addFrame( int sprite_index,final Vector2 pos,float duration,
    		final Vector2 offset,float rotation,float alpha)    {
        AnimFrame f = new AnimFrame(this);
        f.index = sprite_index;
        f.position = pos;
        f.duration = duration;
        f.offset = offset;
        f.rotation = rotation;
        f.alpha = alpha;

        frames.add( f );
    }
    public  void setScale( final Vector2 s )    {
        scale = s;
    }

    
    /**
     * Overload without a sprite index; the frame always uses sprite 0.
     */
    public void addFrame(Vector2 pos, float duration, Vector2 offset, float _rotation, float _alpha) {
        addDefaultFrame(pos, duration, offset, _rotation, _alpha);
    }

    public void addDefaultFrame(final Vector2 pos, float duration, final Vector2 offset, float _rotation, float _alpha) {
    	addFrame(0, pos, duration, offset, _rotation, _alpha);
       }

    /**
     * Appends at the end; sprites is null until loadSpritesAt runs, so a load must come first.
     */
    public void addSprite(final Texture2D sprite ){ 
    	setSpriteAt(sprite, sprites.size());
    }
    
    /**
     * An index inside the list replaces that texture and an index equal to the size appends;
     * ArrayList.add throws IndexOutOfBoundsException for any other index. A null sprite is
     * ignored.
     */
    public void setSpriteAt( final Texture2D sprite,int index)    {
        if( sprite != null)
        {
        	if(index >= 0 && index < sprites.size()){
        		sprites.remove(index);
        	}
            sprites.add(index, sprite);           
        }
    }
    public void draw(GL10 gl){
    	drawAt(gl, position);
    }
    
    /**
     * Returns early only when stopped, so a paused animation still draws, frozen at its current
     * values.
     */
    public void drawAt(GL10 gl,Vector2 offset){
        if( state == AnimState.E_ANI_STOP )
        {
            return;
        }
        if( spriteIndex < 0 || spriteIndex >= sprites.size() )
            return ;

        
        Texture2D sprite = (Texture2D) sprites.get(spriteIndex);
        if( sprite != null )
        {
        	// Screen position is the caller's offset plus the current position, truncated to int
        	// for drawTransformed.
        	float x = offset.x + currentPosition.x ;
        	float y = offset.y + currentPosition.y ;
            float ofx = currentOffset.x;
            float ofy = currentOffset.y;
            float alpha1 = alpha;
            float rot = rotation;
            // The alpha colour is set only when not fully opaque and reset to opaque white after
            // drawing, so later draws are not tinted.
            if(alpha1 != 1){
            	GlPrimitives.setColor(gl,1,1,1,alpha1);
            }
            // Scale multiplies only the offset; the width and height passed below are the unscaled
            // texture size.
            if(scale.x != 1 || scale.y != 1){
	            ofx *= scale.x;
	            ofy *= scale.y;
            }
        	sprite.drawTransformed(gl, (int)x, (int)y, rot, 
        			ofx, ofy, 0, 0, sprite.width, sprite.height, 
        			sprite.width * 0.5f, sprite.height * 0.5f, false, false);
        	if(alpha1 != 1){
            	GlPrimitives.setColor(gl,1,1,1,1);
        	}
        }
    }
    public void setLooping(boolean isLoop){
    	this.looping = isLoop;
    }
    public void clearFrames(){ 
    	frames.clear(); 
    }
    
    /**
     * No range check here: an out-of-range index still becomes frameIndex but leaves the current
     * values as they were.
     */
    public void setFrame( int frame_index )    {
    	frameIndex = frame_index;
        AnimFrame f = getFrame(frameIndex);
        if( f != null ){
            spriteIndex = f.index;
            currentPosition.set( f.position.x, f.position.y );
            // The offset vector is shared with the frame, while position is copied into the
            // existing vector.
            currentOffset = f.offset;
            rotation = f.rotation;
            alpha = f.alpha;

            if( tweening )            {
                int next_index = nextFrameIndex();
                // Tween only toward a different frame, and toward frame 0 only when looping, so a
                // single frame or the last frame of a non-looping animation gets no new steps.
                if( next_index != frameIndex && (next_index != 0 || looping) )
                {
                    AnimFrame nf = getFrame(next_index);
                    if( nf != null ){
	                    // Each difference is spread over this frame's duration; e.g. rotation 0
	                    // toward 90 with duration 3 gives 30 per time unit.
	                    float duration = f.duration ;
	                    targetPosition.set(nf.position.x, nf.position.y );
	                    float dx = (targetPosition.x - currentPosition.x) / duration;
	                    float dy = (targetPosition.y - currentPosition.y) / duration;
	                    positionStep.set(dx, dy);
	      	
	                    targetOffset = nf.offset;
	                    dx = (targetOffset.x - currentOffset.x) / duration;
	                    dy = (targetOffset.y - currentOffset.y) / duration;
                        offsetStep.set(dx, dy);
	
	                    targetRotation = nf.rotation;
	                    rotationStep = (targetRotation - rotation) / duration;
	
	                    targetAlpha = nf.alpha;
	                    alphaStep = (targetAlpha - alpha) / duration;
                    }
                }
            }
        }
    }
    
    public  void setTweening( boolean tw ){
    	this.tweening = tw;
    }
    
    public int getFrameCount(){
    	return frames.size(); 
    }
    
    public Vector2 getPosition(){
    	// Returns the live vector; while tweening, update replaces it with a new vector on each
    	// call, so a held reference stops following the animation.
    	return this.currentPosition; 
    }
    public  float getAlpha(){ 
    	return alpha; 
    }

    /**
     * Copies frame 0 and computes its tween steps before switching to play; elapsedTime is cleared
     * only by stop, frame changes and loading.
     */
    public void play()
    {
        setFrame(0);
        state = AnimState.E_ANI_PLAY;
    }
    /**
     * Resets only the counters and state; the current position, offset, rotation and alpha keep
     * their last values.
     */
    public void stop()
    {
        frameIndex = 0;
        elapsedTime = 0;
        state = AnimState.E_ANI_STOP;
    }
    public boolean isPlaying(){ 
    	return state == AnimState.E_ANI_PLAY; 
    }

    /**
     * Wraps to 0 after the last frame whatever looping is; setFrame uses it only to choose a tween
     * target.
     */
    public int nextFrameIndex(){
        int i = frameIndex + 1;
        if( i >= getFrameCount() )
            i = 0;
        return i;
    }

    /**
     * With 3 frames and index 2, looping moves to frame 0, otherwise stop() runs, which sets
     * frameIndex to 0 and makes drawAt draw nothing.
     */
    public void nextFrame()
    {
        int frame_count = getFrameCount();
        if( frame_count == 0 )
            return;

        int i = frameIndex + 1;
        if( i >= frame_count )
        {
            if( !looping )
            {
                stop();
                return;
            }
            i = 0;
        }
        setFrame(i);
    }
}
