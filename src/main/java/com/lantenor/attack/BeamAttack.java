/*
 * Fires a straight beam from the owner toward its target, drawn as a chain of sprite-width
 * segments. execute works out the mirrored start point and the aim point, then marches along the
 * angle until a map tile blocks it, and stores the segment step, count and partial remainder. draw
 * tiles the segments from startPos using those values, and checkCollisions tests the start-to-end
 * line against every enemy collision box. loadSprites must run before execute, because it
 * allocates startPos and endPos.
 */
package com.lantenor.attack;

import com.lantenor.game.World;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.attack2.AttackProp;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.math.MathUtil;
import com.lantenor.sprite.Region;
import com.lantenor.sprite.Sprite;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class BeamAttack extends BaseAttack {
	/**
	 * startPos and endPos are allocated in loadSprites and reused by every execute.
	 */
	Vector2 startPos, endPos, velocity;
	/**
	 * stepX and stepY give the offset between consecutive segments, and remainder is the length of
	 * the final partial segment.
	 */
	float stepX,stepY,remainder;
	int stepCount;
	Sprite trailSprite,leftSprite,rightSprite;

	@Override
	public int execute() {
		CharacterModel target = owner.target;
		if(target != null){
			//根据镜像处理轨迹点坐标
			if (facing == 0) {
				startPos.set(owner.position.x+attackData.offsetX,owner.position.y+attackData.offsetY);
			}
			else {
				startPos.set(owner.position.x-attackData.offsetX,owner.position.y+attackData.offsetY);
			}
			//终止点
			if(Math.abs(target.position.y - startPos.y)<=20){
				endPos.set(target.position.x,startPos.y);
			}else{
				endPos.set(target.position.x,target.position.y-target.sprite.getSize().y/2);
			}
			
			sprite.computeBoundsAndSize();
			// The segment length equals the sprite's width, so each march step and each drawn
			// piece covers exactly one sprite.
			float speed = sprite.size.x;
			velocity = new Vector2(speed,10.f);
			//转换角度
			float deltaX = endPos.x-startPos.x;
			float deltaY = endPos.y-startPos.y;
			float length = (float)Math.sqrt(deltaX*deltaX+deltaY*deltaY);
			float radianAngle = (float)Math.atan2(deltaY, deltaX);
			sprite.rotation = (float)MathUtil.toDegrees(radianAngle);
			
			stepX = (float)(speed*Math.cos(radianAngle));
			stepY = (float)(speed*Math.sin(radianAngle));
			
			// Marches at most tileMap.viewSize.height/speed steps. On a collision, the end point comes from
			// state.tileLeft and state.tileTop.
			int mapHei = (int)(World.getInstance().tileMap.viewSize.height/speed);
			int idx = 0;
			float x = startPos.x;
			float y = startPos.y;
			for(idx = 0;idx<mapHei;idx++){
				x+=stepX;
				y+=stepY;
				// position is moved to each sample point before checkCollision runs with a fresh
				// state.
				position = new Vector2(x,y);
				MapIconState state = new MapIconState();
				if(checkCollision(state)){
					//碰到普通格子直接返回
					x = state.tileLeft;
					y = state.tileTop;
					break;
				}
			}
			//计算右边碰撞点  
			if(deltaX<0){x+=MapIconState.ICON_WIDTH;}//向左射击的右边碰撞区域则向右移动
			if(deltaY<0){y+=MapIconState.ICON_HEIGHT;}//向下射击的右边碰撞区域则向上移动
			endPos.set(x,y);
			deltaX = endPos.x-startPos.x;
			deltaY = endPos.y-startPos.y;
			float len = (float)Math.sqrt(deltaX*deltaX+deltaY*deltaY);
			// When flags is 0, the beam is cut back to the original distance to the target so it
			// stops there instead of running on to the wall.
			if(flags==0&&length<len){
				len = length;
			}
			// For example, a length of 100 with a width of 32 gives 3 full segments and a
			// remainder of 4, so stepCount becomes 4.
			stepCount = (int)(len/speed);
			remainder = len-stepCount*speed;
			if(remainder>0){stepCount+=1;}
			delayDuration = 0.5f;
			return 1;
			
		}else{
			AssetUtil.log(String.format("Add attObj(%s) EAT_RAY, nil target", owner.name));
			return -100;
		}
	}
	
	@Override
	public void update(float elapsedSeconds){
		//移动坐标
		duration-=elapsedSeconds;
		if (sprite != null) {
			sprite.update(elapsedSeconds);}
		position.set(sprite.position.x, sprite.position.y);
		//轨迹动画
		if(trailSprite!=null){trailSprite.update(elapsedSeconds);}
		
	}
	
	@Override
	public void loadSprites(AttackProp attackProp) {
		// Both the main sprite and its trail load the same file; the trail plays animation 1,
		// advanced one frame.
		String fileName = String.format("spr/att_%d.spr",attackProp.spriteId);
		idleSprite = new Sprite();
		idleSprite.load(fileName);
		//轨迹动画
		leftSprite = new Sprite();
		leftSprite.load(fileName);
		leftSprite.playAnimation(1);
		leftSprite.nextFrame();

		fileName = String.format("spr/att_%d.spr",attackProp.specialSpriteId);
		altSprite = new Sprite();
		altSprite.load(fileName);
		//轨迹动画
		rightSprite = new Sprite();
		rightSprite.load(fileName);
		rightSprite.playAnimation(1);
		rightSprite.nextFrame();
		
		
		startPos = new Vector2();
		endPos = new Vector2();

		// Starts on the normal pair so sprite and trailSprite are never null after loading.
		setUseAltSprite(false);
	}
	
	
	@Override
	public void setUseAltSprite(boolean alt){
		if(!alt){
			useAltSprite = false;
			sprite = idleSprite;
			trailSprite = leftSprite;
		}else{
			useAltSprite = true;
			if(altSprite!=null){
				sprite = altSprite;
				trailSprite = rightSprite;

			}
		}
	}
	
	
	@Override
	public void draw(GL10 gl) {
		// Each segment reassigns sprite.position, so after drawing it holds the last segment's
		// point. The last segment is drawn cut to the remainder width when there is one.
		for(int i=0;i<stepCount;i++){
			Vector2 v2 = new Vector2(startPos.x+stepX*i,startPos.y+stepY*i);
			sprite.position = v2;
			if(i==stepCount-1&&remainder>0){
				sprite.drawFrame(gl,remainder,-1.0f);
				break;
			}
			sprite.drawAtDefaultSize(gl);
		}
		// The trail is drawn once, at the beam's origin, on top of the segments.
		trailSprite.position.set(startPos.x,startPos.y);
		trailSprite.drawAtDefaultSize(gl);
	}

	@Override
	public int checkCollisions() {
		int result;
		if(sprite==null||sprite.state !=1 ){
			AssetUtil.logVerbose(String.format("doCollisonCheck, sprite is nil, model = %s", owner.name));
			result = 3;
		}
		else{
			//碰撞检测
			boolean flag = false;
			Map monsters = World.getInstance().getMonsters();
			for(Map.Entry e : (Set<Map.Entry>) monsters.entrySet()){
				CharacterModel m = (CharacterModel) e.getValue();
				// Only enemies of the owner are tested.
				if(m== null||m.isDead()||!owner.isEnemyOf(m))continue;
				ArrayList<Region> regions = m.sprite.getCollisionBoxes();
				if(regions!=null){
					for(int i=0;i<regions.size();i++){
						Region mr = regions.get(i);
						mr = m.getWorldArea(mr);
						Rect hb =mr.getShape();
						boolean hit =Rect.intersectsRect(startPos, endPos,hb);
						if(hit){
							applyHit(mr,m);
							flag =  true;
						}
					}
				}
				
			}
			// Any hit restarts delayRemaining with delayDuration, which execute sets to 0.5.
			if(flag ){
				delayRemaining = delayDuration;
				result = 2;
			}
			else{
				result = index;
			}
		}

		return result;
	}

	@Override
	public boolean isActive() {
		if(sprite==null){return false;}
		if(sprite.state == 4){return false;}
		if(duration <=0){return false;}


		if(flags ==1 || (flags!=1 && index !=2)){return true;}else{
			return false;
		}
	}
}
