/*
 * Lets the user drag a sprite with a finger and drop it. onTouchEvent starts a drag when a press
 * lands inside the sprite's bounding box, moves the sprite toward the finger with animation 4
 * while dragging, and plays animation 5 on release. draw then advances the sprite each frame, and
 * updateSprite lets a released sprite sink 3 pixels a frame until its y passes 300. sprite may be
 * null: draw, contains and the release branch check for this, and a drag cannot start without a
 * sprite.
 */
package com.lantenor.demo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.lantenor.sprite.Sprite;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui.WidgetFactory;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.BitmapFont;

import javax.microedition.khronos.opengles.GL10;

public class TouchDemoView extends UIView implements GLDrawable {
	Sprite sprite;
	BitmapFont font;
	/**
	 * Raw MotionEvent action code, printed by draw.
	 */
	int  action;
	float touchX,touchY;
	boolean touching;

	Vector2 pathTarget;
	Vector2 path;
	
	View.OnClickListener clickListener;
	
	public TouchDemoView(Context context) {
		super(context);
		// 注册渲染器
		MainController.glView.addDrawable(this);
		pathTarget = new Vector2();
		path = new Vector2();
		
		clickListener = new TouchDemoBackListener(this);//添加一个后退按钮	
		WidgetFactory.addBackButton(this, clickListener).setId(0);
	}

	@Override
	public void draw(GL10 gl){
		float deltaTime = MainController.deltaTime;
		if(sprite != null)
		{
			sprite.update(deltaTime);
			sprite.drawAtDefaultSize(gl);
			// Called after drawing, so its position change shows on the next frame.
			updateSprite();
		}
		
		if(sprite != null && font != null)
			font.drawText(gl, "action="+action+"Animation= "+sprite.getAnimationIndex() ,100, 5,1);
	}
	
	public boolean contains(Vector2 v2){
		// A null sprite counts as no hit, so no drag starts.
		return sprite != null && sprite.boundingBox.intersects(v2);
	}
	
	public void updateSprite(){
		// Moves only while animation 5, set on release, is current: y 295 becomes 298, then 301,
		// and on the next frame animation 0 is played. Any other animation, including 4 during a
		// drag, is replaced by 0.
		if (sprite.position.y <=300&&sprite.getAnimationIndex() ==5) {
			sprite.setPosition(new Vector2(sprite.position.x,sprite.position.y + 3));
		}
		else {
			sprite.playAnimation(0);
		}
	}
	
	public void moveAlongPath(){
		
		// pathTarget becomes the same object as path, which onTouchEvent fills with the touch
		// point.
		pathTarget = path;
		Vector2 position = sprite.position;
		float dx = pathTarget.x-sprite.position.x;
		float dy = pathTarget.y-sprite.position.y;
		// Flips when the target is left of the sprite or has the same x (dx of 0).
		if(dx>0)
			sprite.flipX = false;
		else
			sprite.flipX = true;
		float d = (float)Math.sqrt(dx*dx+dy*dy);
		float speed= 10;
		// Steps i from 1 while i < d/10. A distance of 35 gives steps 1 to 3, reaching 30 along
		// the line; a distance of 10 or less gives no steps, so a d of 0 is never divided by.
		for(int i = 1;i < (d/speed);i++)
		{
			
			sprite.setPosition(new Vector2(position.x + dx/d*speed*i,position.y + dy/d*speed*i));
		}	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Stored for the text that draw prints.
		action = event.getAction();
		touchX = event.getX();
		touchY = event.getY();
		switch(action){
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			Vector2 v2 = new Vector2(touchX,touchY);
			if(contains(v2)){
				touching = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(touching){
				// Restarts animation 4 only when it is not already current.
				if(sprite.getAnimationIndex()!=4)
					sprite.playAnimation(4);
				path.set(touchX, touchY);
				moveAlongPath();
				
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release clears the drag flag even if no drag started.
			touching = false;
			if(sprite != null)
				sprite.playAnimation(5);
			break;
		}
		// Returning true consumes the down event, so Android keeps delivering the move and up
		// events of that gesture to this view.
		return true;
	}
}
