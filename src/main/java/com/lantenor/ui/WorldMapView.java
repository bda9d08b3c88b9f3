/*
 * World-map screen that draws the background, the map, a title image, per-stage highlight images,
 * stage markers and stage name labels with OpenGL. Android views on top of it supply transparent
 * stage buttons, back and bag buttons, an optional story popup and an optional challenge entrance.
 * initViews loads every texture, builds six MapMarker nodes and marks each one from
 * ChapterProgress; draw reloads any large texture that onInit released. selectStage checks
 * progress and starts the shared map-point animation, and drawStages waits for that animation to
 * end before writing ACTION_SUB_WORLD_MAP into touchState. The other button handlers write their
 * actions into touchState the same way.
 */
package com.lantenor.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lantenor.callback.ObjectListener;
import com.lantenor.game.World;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.b.worldmap.MapMarker;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.Texture2D;
import com.lantenor.herocn.R;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class WorldMapView extends UIView implements ObjectListener, GLDrawable {

	/**
	 * Stage marker positions in base coordinates, multiplied by the device scale once, when the
	 * class is initialised; DeviceInfo.screenScale must be set before this class is first used.
	 */
	public static final Vector2 stage1Position = new Vector2(266 * DeviceInfo.screenScale.x, 92 * DeviceInfo.screenScale.y);
	public static final Vector2 stage2Position = new Vector2(18 * DeviceInfo.screenScale.x, 99 * DeviceInfo.screenScale.y);
	public static final Vector2 stage3Position = new Vector2(38 * DeviceInfo.screenScale.x, 205 * DeviceInfo.screenScale.y);
	public static final Vector2 stage4Position = new Vector2(118 * DeviceInfo.screenScale.x, 297 * DeviceInfo.screenScale.y);
	public static final Vector2 stage5Position = new Vector2(325 * DeviceInfo.screenScale.x, 285 * DeviceInfo.screenScale.y);
	public static final Vector2 stage6Position = new Vector2(393 * DeviceInfo.screenScale.x, 128 * DeviceInfo.screenScale.y);
	
	/**
	 * Top-left corner of the transparent challenge button, scaled once just like the stage
	 * positions.
	 */
	public static final Vector2 challengeButtonPosition = new Vector2(216 * DeviceInfo.screenScale.x, 165 * DeviceInfo.screenScale.y);

	/**
	 * Vertical shift in scaled pixels for the map and title images, also passed to MapMarker.draw;
	 * initViews sets it to 28 times the vertical scale.
	 */
	int mapOffsetY;	
	/**
	 * Six MapMarker nodes in stage order: index i is stage i+1, and the same index selects the
	 * entries of stageImages and stageNameImages and the cases of the position tables.
	 */
	ArrayList stageNodes; 		
	ArrayList stageImages;	   // current map images
	ArrayList stageNameImages; // current map name text
	Texture2D backgroundImage;
	Texture2D mapImage;
	Texture2D wordmapImage;
	Button challengeButton;
	StoryView storyView;
	ImageView swirlView, lightView;
	/**
	 * Finger pointer over the next stage; onInit sets it to null, and drawStages creates it again
	 * when needed.
	 */
	Animation2 marker;
	/**
	 * 1-based stage number picked by selectStage, kept while its map-point animation plays, or -1
	 * when no stage is pending.
	 */
	public int pendingStageIndex;
	ImageButton backButton;
	ImageButton bagButton;

	View.OnTouchListener touchListener = null;
	
	public WorldMapView(Context context) {
		super(context);

		touchListener = new TagTouchListener(this);
		initViews();
	}
	
	/**
	 * Maps a stage tag to its 1-based stage number; any other tag gives -1.
	 */
	public int toStageIndex(NavTag tag) {
		int index = -1;
		
		switch (tag) {
		case TAG_GOTO_SUBWORLDMAP_1:
			index = 1;
			break;
		case TAG_GOTO_SUBWORLDMAP_2:
			index = 2;
			break;
		case TAG_GOTO_SUBWORLDMAP_3:
			index = 3;
			break;
		case TAG_GOTO_SUBWORLDMAP_4:
			index = 4;
			break;
		case TAG_GOTO_SUBWORLDMAP_5:
			index = 5;
			break;
		case TAG_GOTO_SUBWORLDMAP_6:
			index = 6;
			break;
		}
		
		return index;
	}

	/**
	 * Draw position of the highlight image and finger pointer for a 0-based stage index, in base
	 * coordinates times the screen scale. For example, index 0 at scale 2 gives (531, 254.6); an
	 * unknown index gives the origin.
	 */
	public Vector2 getStagePosition(int index) {
		Vector2 position = new Vector2();
		
		switch (index) {
		case 0:
			position.x = 265.5F;
			position.y = 127.3F;
			break;
		case 1:
			position.x = 87.5F;
			position.y = 142.8F;			
			break;
		case 2:
			position.x = 103.2f;
			position.y = 236.8f;			
			break;
		case 3:
			position.x = 148.1f;
			position.y = 262.6f;
			break;
		case 4:
			position.x = 355.0F;
			position.y = 257.5F;
			break;
		case 5:
			position.x = 420.8F;
			position.y = 205.5F;
			break;
		default:
			position.x = 0;
			position.y = 0;
			break;
		}
		
		position.x *= DeviceInfo.screenScale.x;
		position.y *= DeviceInfo.screenScale.y;
				
		return position;
	}
	
	/**
	 * Releases every texture the screen holds, empties the three lists, drops the pointer and
	 * clears the hint flag. draw reloads the three large textures lazily, but the lists stay
	 * empty, so drawStages and drawStageNames draw nothing until the lists are filled again.
	 */
	@Override
	public void onInit() {
		for (Object o : stageNodes) {
			((MapMarker) o).release();
		}
		stageNodes.clear();
		
		for (Object o : stageImages) {
			((Texture2D) o).release();
		}
		stageImages.clear();
		
		for (Object o : stageNameImages) {
			((Texture2D) o).release();
		}
		stageNameImages.clear();
		
		// mapPoint belongs to the shared EffectPresets instance, so stopping it affects every user
		// of that preset.
		Animation2 mapPoint = EffectPresets.getInstance().mapPoint;
		mapPoint.stop();
		
		if (backgroundImage != null) {
			backgroundImage.release();
			backgroundImage = null;
		}
		
		if (mapImage != null) {
			mapImage.release();
			mapImage = null;
		}
		
		if (wordmapImage != null) {
			wordmapImage.release();
			wordmapImage = null;
		}
				
		if (marker != null) {
			marker = null;
		}
		
		if (World.getInstance().hintShown)
			World.getInstance().hintShown = false;
	}
	
	/**
	 * Sets the navigation tag for stage numbers 1 to 6; any other number leaves the button
	 * untagged.
	 */
	public void tagButton(Button btn, int stageNo) {
		switch (stageNo) {
		case 1:
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_1);
			break;
		case 2:
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_2);
			break;
		case 3:
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_3);
			break;
		case 4:
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_4);
			break;
		case 5:
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_5);
			break;
		case 6:
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_6);
			break;
		}
	}
	
	@Override
	public void onSelect(StoryView view) {
		view.stop();
		
		removeView(view);
		World.getInstance().hintShown = false;
	}
	
	/**
	 * Marks one node from chapter progress and adds its touch target. A node whose iconType is
	 * above the chapter count gets no mark and no button. With current stage 2, the node with
	 * iconType 3 is skulled, iconTypes 1 and 2 are flagged, and higher ones stay unmarked.
	 */
	public void initStage(MapMarker node, int index) {
		if (node == null) return;
		
		int chapterCount = ChapterProgress.getInstance().getChapterCount();
		if (node.iconType > chapterCount)
			return;
		
		int passedStage = ChapterProgress.getInstance().getCurrentStage();
		if (node.iconType == (passedStage + 1))
			node.skulled = true;
		else if (node.iconType < (passedStage + 1)) 
			node.flagged = true;
		
		int stageNo = node.iconType;
		// The bounds give the button's centre, so half the size is subtracted: index 0 at scale 1
		// has centre (245,115) and size 200x80, giving a top-left corner of (145,75).
		Rect region = getStageBounds(index);
		float width = region.size.width;
		float height = region.size.height;
		float x = region.position.x - width * 0.5f;
		float y = region.position.y - height * 0.5f;
		
		Button btn = WidgetFactory.addTransparentButton(this, touchListener, (int)x, (int)y,
				(int) width, (int) height);
		
		tagButton(btn, stageNo);
		
		// Index 3 also gets a second 100x20 button at scaled (85,288), tagged for stage 4 like the
		// first one.
		if (index == 3) {
			x = 85 * DeviceInfo.screenScale.x;
			y = 288 * DeviceInfo.screenScale.y;
			btn = WidgetFactory.addTransparentButton(this, touchListener, (int) x, (int) y, 100, 20);
			btn.setTag(NavTag.TAG_GOTO_SUBWORLDMAP_4);
		}
	}
	
	/**
	 * Draws one frame in layer order: background, map, title image, stages and then names,
	 * reloading any of the three large textures that onInit released. The map is drawn mapOffsetY
	 * below the screen centre, and the title image is centred at y = mapOffsetY.
	 */
	@Override
	public void draw(GL10 gl) {
		Vector2 scale = Vector2.ONE;
		
		if (backgroundImage == null) {
			AssetUtil.logVerbose("bg is nil in WorldMapView, re-init");
			backgroundImage = Texture2D.fromPath("UI/SD/bg_map.png");
		} 
		
		backgroundImage.drawScaled(gl, GameResources.getHalfWidth(), GameResources.getHalfHeight(), scale.x, scale.y);

		int mapY = mapOffsetY;
		if (mapImage == null) {
			mapImage = Texture2D.fromPath(GameResources.toLocalizedPngName("WorldMap/world-map-0.png", false));
		}
		
		mapImage.drawScaled(gl, GameResources.getHalfWidth(), 
				GameResources.getHalfHeight() + mapY, 
				scale.x, 
				scale.y);
		
		if (wordmapImage == null) {
			wordmapImage = Texture2D.fromPath(GameResources.toLocalizedPngName(GameResources.getOtherImagePath("wordmapw1.png"), true));
		}

		wordmapImage.drawScaled(gl, GameResources.getHalfWidth(), 
				mapY, 
				scale.x, 
				scale.y);
		
		drawStages(gl, scale);
		drawStageNames(gl);
	}
	
	/**
	 * For each node: draws its highlight image when it is flagged or skulled, draws the finger
	 * pointer on the skulled node unless the hint is shown, and then draws either the node itself
	 * or the pending map-point animation.
	 */
	public void drawStages(GL10 gl, Vector2 scale) {
		for (int i=0; i<stageNodes.size(); i++) {
			MapMarker node = (MapMarker) stageNodes.get(i);
			Vector2 position = getStagePosition(i);
						
			// draw alpha channel stage image
			if (node.flagged || node.skulled) {
				if (i >= 0 && i < stageImages.size()) {
					Texture2D img = (Texture2D) stageImages.get(i);
					if (img != null)
						img.drawScaled(gl, (int) position.x, (int) position.y, scale.x, scale.y);
				}
			}
			
			// draw stage point
			if (node.skulled && !World.getInstance().hintShown) { 
				// Index 3 shifts the pointer 60 scaled units to the right.
				if (i == 3) {
					position.set(position.x + 60 * DeviceInfo.screenScale.x, position.y);
				}
					
				// The pointer is created again here because onInit sets it to null.
				if (marker == null) {
					marker = EffectPresets.getInstance().createFingerPointer();
					marker.play();
				}
				marker.drawAt(gl, position);
				marker.update(MainController.deltaTime);
			}
			
			// if moved to a new stage then set its position
			if (i == pendingStageIndex - 1) {
				Animation2 mapPoint = EffectPresets.getInstance().mapPoint;
				mapPoint.setSpriteAt(node.getTexture(), 0);
	
				if (!mapPoint.isPlaying()) {  
					touchState.action = ActionType.ACTION_SUB_WORLD_MAP;
					touchState.startX = pendingStageIndex;
					pendingStageIndex = -1;
				} else {
					position.set(node.position.x, node.position.y);
					mapPoint.update(MainController.deltaTime);
					mapPoint.drawAt(gl, position);
				}
			} else {
				node.draw(gl, scale, mapOffsetY);
			} 
		}
	}
	
	/**
	 * Centre of each stage's name label, in base coordinates times the screen scale; an index
	 * outside 0 to 5 gives the origin.
	 */
	public Vector2 getNameLabelPosition(int index) {
		Vector2 position = new Vector2();
		
		switch (index) {
		case 0:
			position.x = 326.0F;
			position.y = 91.0F;
			break;
		case 1:
			position.x = 90.0F;
			position.y = 100.0F;			
			break;
		case 2:
			position.x = 110.0f;
			position.y = 205.0f;			
			break;
		case 3:
			position.x = 147.0f;
			position.y = 295.0f;
			break;
		case 4:
			position.x = 395.0F;
			position.y = 284.0F;
			break;
		case 5:
			position.x = 428.0F;
			position.y = 130.0F;
			break;
		default:
			position.x = 0;
			position.y = 0;
			break;
		}
		
		position.x *= DeviceInfo.screenScale.x;
		position.y *= DeviceInfo.screenScale.y;

		return position;
	}
	
	/**
	 * Builds all state in order: the six highlight and six name textures, the nodes and their
	 * marks, the large textures and the pointer, and then the Android views. refreshStages must
	 * follow createStageNodes because it walks the node list. The story popup and challenge views
	 * are added after the buttons, so they are drawn above them.
	 */
	public void initViews() {
		stageNodes = new ArrayList();
		stageImages = new ArrayList();
		stageNameImages = new ArrayList();	
		
		for (int i=0; i<6; i++) {
			// Asset numbers start at 1 while the lists start at 0, so list index i holds stage
			// i+1.
			String fresImageName = GameResources.toPngName(String.format("WorldMap/world-map-%d.png", i + 1));
			Texture2D mapStageImg = new Texture2D();
			mapStageImg = Texture2D.fromPath(fresImageName); 
			stageImages.add(mapStageImg);
			
			String nameImgName = GameResources.toLocalizedPngName(GameResources.getMapImagePath("world-map-" + (i+1) + "name"), true);
			Texture2D mapNameImg = new Texture2D();
			mapNameImg = Texture2D.fromPath(nameImgName); 
			stageNameImages.add(mapNameImg);
		}
				
		mapOffsetY = (int) (28 * DeviceInfo.screenScale.y);
		pendingStageIndex = -1;
		
		createStageNodes();
		refreshStages();
		
		backgroundImage = new Texture2D();
		backgroundImage = Texture2D.fromPath("UI/SD/bg_map.png");
		
		mapImage = Texture2D.fromPath(GameResources.toLocalizedPngName("WorldMap/world-map-0.png", false)); 
		
		String wordmapName = GameResources.toLocalizedPngName(GameResources.getOtherImagePath("wordmapw1.png"), true);
		wordmapImage = new Texture2D();
		wordmapImage = Texture2D.fromPath(wordmapName);
		
		marker = EffectPresets.getInstance().createFingerPointer();
		marker.play();	
		
		int btnAxis = (int) (420 * DeviceInfo.screenScale.x);
		// The bag button exists only after at least one chapter is unlocked, so bagButton can stay
		// null.
		if (ChapterManager.getInstance().unlockedCount > 0) {
			bagButton = WidgetFactory.addImageButtonAt(this, touchListener, btnAxis, 0, GameResources.bagIcon2);
			bagButton.setTag(NavTag.TAG_BAG);
		}
		
		backButton = WidgetFactory.addImageButtonAt(this,touchListener, 0.0F, 0.0F, GameResources.backIcon2);
		backButton.setTag(NavTag.TAG_BACK);		
		
		// hintShown brings up the story popup; onSelect removes it and clears the flag.
		if (World.getInstance().hintShown) {
			storyView = new StoryView(MainController.context);
			storyView.showStory(GameResources.getLocalizedString(R.string.STORY_INTRO));
			storyView.callback = this;
			addView(storyView);	
		} 
		
		// The challenge entrance appears only when the unlocked count reaches the total index
		// count; onChallenge checks the same condition.
		if (ChapterManager.getInstance().unlockedCount >= ChapterProgress.getInstance().countTotalIndices())
			addChallengeView();
	}

	/**
	 * Plays a click sound, then either shows the not-opened dialog or records the stage as pending
	 * and starts the map-point animation that drawStages waits on. A stage is open when its number
	 * is at most the current stage plus 1: with current stage 2, stages 1 to 3 open and stage 4 is
	 * refused.
	 */
	public void selectStage(NavTag tag) {
		SoundManager.getInstance().playSoundById(1001);

		int index = toStageIndex(tag);
		if (index > (1 + ChapterProgress.getInstance().getCurrentStage())) {
			showDialog(GameResources.getLocalizedString(R.string.MAP_NOT_OPENED));
		} else {
			pendingStageIndex = index;
			EffectPresets.getInstance().mapPoint.play();
		}
	}
	
	/**
	 * Draws one name label per node at its table position; an index with no name texture is logged
	 * and skipped.
	 */
	public void drawStageNames(GL10 gl) {
		Vector2 scale = Vector2.ONE;
		
		for (int i=0; i<stageNodes.size(); i++) {
			Vector2 position = getNameLabelPosition(i);

			if (i >= stageNameImages.size()) {
				AssetUtil.logVerbose(String.format("drawMapText, mMapNameArray out of bound %d/%d", i, stageNameImages.size()));
				continue;
			}
			
			((Texture2D) stageNameImages.get(i)).drawScaled(gl, (int) position.x, (int) position.y, scale.x, scale.y);
		}		
	}
	
	/**
	 * Touch area of each stage: the position is a scaled centre, while the width and height are
	 * fixed pixel sizes that are not scaled; initStage turns this into a top-left corner.
	 */
	public Rect getStageBounds(int index) {
		float x = 0;
		float y = 0;
		float width = 0;
		float height = 0;
		
		switch (index) {
		case 0:
			x = 245.0F * DeviceInfo.screenScale.x;
			y = 115.0F * DeviceInfo.screenScale.y;
			width = 200;
			height = 80;
			break;
		case 1:
			x = 88.0F * DeviceInfo.screenScale.x;
			y = 148.0F * DeviceInfo.screenScale.y;
			width = 110;
			height = 70;			
			break;
		case 2:
			x = 70 * DeviceInfo.screenScale.x;
			y = 240 * DeviceInfo.screenScale.y;
			width = 120;
			height = 80;			
			break;
		case 3:
			x = 180 * DeviceInfo.screenScale.x;
			y = 266 * DeviceInfo.screenScale.y;
			width = 90;
			height = 80;
			break;
		case 4:
			x = 321 * DeviceInfo.screenScale.x;
			y = 256 * DeviceInfo.screenScale.y;
			width = 90;
			height = 80;
			break;
		case 5:
			x = 416.0F * DeviceInfo.screenScale.x;
			y = 189.0F * DeviceInfo.screenScale.y;
			width = 90;
			height = 150;
			break;
		default:
			x = 0;
			y = 0;
			width = 0;
			height = 0;
			break;
		}

		return new Rect(x, y, width, height);
	}
	
	/**
	 * Stacks the challenge entrance around scaled (278,185): a background, a light overlay shown
	 * only while no challenge is completed, the localized name 3 px higher, and the swirl 30
	 * scaled units left and down. It then adds a 60x80 transparent button at
	 * challengeButtonPosition and starts the swirl rotation.
	 */
	public void addChallengeView() {
		float x = 278 * DeviceInfo.screenScale.x;
		float y = 185 * DeviceInfo.screenScale.y;
		float u = 30 * DeviceInfo.screenScale.x;
		float v = 30 * DeviceInfo.screenScale.y;
		
		// draw background
		WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/name_mysticswirl_bg.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y), new Vector2(x, y), true);
		
		boolean restrained = false;
		if (ChallengeManager.getInstance().completedCount < 1) 
			restrained = true;
		
		if (restrained) {
			lightView = WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/name_mysticswirl_light.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y), new Vector2(x, y), true);
		}

		// draw text
		WidgetFactory.addImageViewFromPath(this, GameResources.getMapImagePath(GameResources.toLocalizedPngName("name_mysticswirl.png", true)), new Vector2(x, y-3), true);
		
		// draw swirl
		swirlView = WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/swirl1.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.x), new Vector2(x-u, y+v), true);

		// add button
		Vector2 pos = challengeButtonPosition;
		// The button's size is in unscaled pixels.
		challengeButton = WidgetFactory.addTransparentButton(this, touchListener, pos.x, pos.y, 60, 80);
		challengeButton.setTag(NavTag.TAG_CHALLENGE);		
				
		startSwirlAnimation();
	}
	
	/**
	 * Node order must match the index-based tables, so stage n goes to list index n-1.
	 */
	public void createStageNodes() {
		// stage 1
		MapMarker node = new MapMarker();
		node.setup(stage1Position, 1);
		stageNodes.add(node);
		
		// stage 2
		node = new MapMarker();
		node.setup(stage2Position, 2);
		stageNodes.add(node);
		
		// stage 3
		node = new MapMarker();
		node.setup(stage3Position, 3);
		stageNodes.add(node);
		
		// stage 4
		node = new MapMarker();
		node.setup(stage4Position, 4);
		stageNodes.add(node); 
		
		// stage 5
		node = new MapMarker();
		node.setup(stage5Position, 5);
		stageNodes.add(node);		
		
		// stage 6
		node = new MapMarker();
		node.setup(stage6Position, 6);
		stageNodes.add(node);			
	}
		
	/**
	 * Runs initStage on each node; marks are only ever set and never cleared, so a second call
	 * cannot unmark a node.
	 */
	public void refreshStages() {
		if (stageNodes == null || stageNodes.size() == 0)
			return;
		
		for (int i=0; i<stageNodes.size(); i++) {
			MapMarker node = (MapMarker) stageNodes.get(i);
			initStage(node, i);
		}	
	}
	
	/**
	 * Spins the swirl about its centre through -3600 degrees, ten turns counter-clockwise, every
	 * 45 s, restarting without end; it does nothing until addChallengeView has created the swirl.
	 */
	public void startSwirlAnimation() {
		if (this.swirlView != null) {
			RotateAnimation a1 = new RotateAnimation(0F, -3600F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			a1.setDuration(45000L);
			a1.setRepeatMode(Animation.RESTART);
			a1.setRepeatCount(-1);
			
			AlphaAnimation a2 = new AlphaAnimation(1.0F, 0.0f);
			a2.setDuration(3000L);
			a2.setRepeatMode(Animation.REVERSE);
			a2.setRepeatCount(-1);
			
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(a1);
			
			swirlView.startAnimation(a1);
		}
	}
		
	/**
	 * Attaches again a dialog marked as shown and brings it to the front, clears the mark, and
	 * then calls tick on the story popup if there is one.
	 */
	@Override
	public void onEnter() {
		if (dialogShown) {
			addView(dialog);
			dialog.bringToFront();
			dialogShown = false;
		}
		
		if (storyView != null)
			storyView.tick();
	}
		
	@Override
	public void onExit() {
		goToTitle();	
	}
	
	/**
	 * Writes ACTION_CHALLENGE_BARRIER only when every chapter index is unlocked; otherwise only
	 * the sound plays.
	 */
	public void onChallenge() {
		SoundManager.getInstance().playSoundById(1001);
		
		int unlockedChapterCount = ChapterManager.getInstance().unlockedCount;
		int totalChapterCount = ChapterProgress.getInstance().countTotalIndices();
		
		if (unlockedChapterCount >= totalChapterCount) {
			touchState.action = ActionType.ACTION_CHALLENGE_BARRIER;
		}
	}
	
	/**
	 * Like the other handlers, plays click sound 1001 and writes its action into touchState.
	 */
	public void onBag() {
		SoundManager.getInstance().playSoundById(1001);
		touchState.action = ActionType.ACTION_BAG;
	}

	public void goToTitle() {
		SoundManager.getInstance().playSoundById(1001);
		touchState.action = ActionType.ACTION_TO_TITLE;
	}
	
	public void onDebug() {
		SoundManager.getInstance().playSoundById(1001);

		touchState.action = ActionType.ACTION_DEBUG;
	}	
}
