/*
 * Draws one chapter group's sub-map and turns taps on it into actions. loadLevel loads the
 * textures for the given level. It also builds one MapPoint and one transparent chapter button per
 * chapter, adds a shop button (id plus 100) for points that report selected, and may stack
 * StoryViews on top. draw runs each frame and paints the background, the two map layers, lines
 * between consecutive points, merchant icons, and stamp, arrow and selection effects. selectPoint
 * records the tapped id and starts the shared worldMapPoint animation; draw writes the matching
 * action into touchState once that animation stops. onInit releases textures and effects, and draw
 * reloads the textures it needs if they are null.
 */
package com.lantenor.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lantenor.game.World;
import com.lantenor.game.JobUnlockManager;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.chapter.ChapterData;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.b.worldmap.MapPoint;
import com.lantenor.b.worldmap.WorldMapPoints;
import com.lantenor.callback.ObjectListener;
import com.lantenor.callback.TouchListener;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.herocn.R;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.InterstitialAds;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SubWorldMapView extends UIView implements ObjectListener, TouchListener, GLDrawable {

    /**
     * Vertical shift in pixels, set in loadLevel to 28 times screenScale.y. The map layers move by
     * it once and map points by twice it; with screenScale.y of 1.5 that is 42 and 84.
     */
    float scrollOffset;
    
    Texture2D bgTexture;
    Texture2D mapTexture;
    Texture2D mapWorldTexture;
    Texture2D lineTexture;
    
    Texture2D merchantTexture;
    Texture2D merchantLockTexture;
    Texture2D merchant2Texture;

    Texture2D completedTexture;
    
    /**
     * Raw list of MapPoint in chapter order; draw joins entry i to entry i+1, so this order is the
     * path the lines follow.
     */
    ArrayList mapPoints;
    Animation2 pointEffect;
    Animation2 hintEffect;
    Animation2 stampEffect;
    
    HintWindow shopHint;
    ImageButton shopButton; 
    
    /**
     * Copied from the record's shopFlag. While it is 0, the first visited point opens the shop
     * hint, and showShopHints then sets it to 1.
     */
    int shopState;
    
    HintWindow bagHint;

    /**
     * Holds -1 when nothing is chosen, a chapter index for a map point, or a chapter index plus
     * 100 for that point's shop. draw resets it to -1 after dispatching.
     */
    public int selectedPointId;
    /**
     * Set when a non-final story is shown; drawCompletedHint consumes it once, after hintEffect
     * has stopped playing.
     */
    boolean hintPending;
    /**
     * True only for levels 3 and up that showed a story, and gates the showAdOnExit call in
     * drawCompletedHint.
     */
    boolean isLaterLevel;
    
    ImageButton backButton;
    
    StoryView hintView;
    View.OnTouchListener touchListener = null;
    public boolean isFinalLevel = false;
    /**
     * The listener must exist before loadLevel, because every button built there is wired to it.
     */
    public SubWorldMapView(Context context, int gameLevel) {
        super(context);
        touchListener = new SlotTouchListener(this);
        loadLevel(gameLevel);
    }
    
    /**
     * Each released texture or effect is nulled so draw's null checks can reload it. mapPoints
     * becomes null, and only loadLevel creates a new list.
     */
    @Override
    public void onInit() {
        if(mapPoints != null) {
            for(MapPoint mp : (ArrayList<MapPoint>)mapPoints)
                mp.release();
            mapPoints.clear();
            mapPoints = null;
        }
        
        if(bgTexture != null) {
            bgTexture.release();
            bgTexture = null;
        }
        
        if(mapTexture != null) {
            mapTexture.release();
            mapTexture = null;
        }
        
        if (mapWorldTexture != null) {
            mapWorldTexture.release();
            mapWorldTexture = null;
        }
        
        if(lineTexture != null) {
            lineTexture.release();
            lineTexture = null;
        }
        
        if(merchantTexture != null) {
            merchantTexture.release();
            merchantTexture = null;
        }
        
        if(merchantLockTexture != null) {
            merchantLockTexture.release();
            merchantLockTexture = null;
        }
        
        if(merchant2Texture != null) {
            merchant2Texture.release();
            merchant2Texture = null;
        }
        
        if(completedTexture != null) {
            completedTexture.release();
            completedTexture = null;
        }
        
        if(pointEffect != null) {
            pointEffect.dispose();
            pointEffect = null;
        }
        
        if(stampEffect != null) {
            stampEffect.dispose();
            stampEffect = null;
        }
        
        if(hintEffect != null) {
            hintEffect.dispose();
            hintEffect = null;
        }
        
        // worldMapPoint is held by EffectPresets and shared with draw and selectPoint, so it is
        // only stopped here, not disposed.
        EffectPresets.getInstance().worldMapPoint.stop();
    }
    
    /**
     * Accepts 1 to getChapterCount(); any other level is only logged, leaving textures null and
     * mapPoints empty.
     */
    public void loadLevel(int gameLevel) {
        // Must be set before initChapterButtons, which adds twice this value to every point's y.
        scrollOffset = 28.0f * DeviceInfo.screenScale.y;
        selectedPointId = -1;
        mapPoints = new ArrayList();
        ChapterProgress progress = ChapterProgress.getInstance();
        if (gameLevel > 0 && gameLevel <= progress.getChapterCount()) {
            bgTexture = Texture2D.fromPath("UI/SD/bg_map.png");
            // For level 3 this yields "WorldMap/map_3.png", and "mapw3.png" is then resolved
            // through the map image path and the localized name.
            String mapFile = String.format("WorldMap/map_%d.png", gameLevel);
            String mapWorldFile = String.format("mapw%d.png", gameLevel);
            mapWorldFile = GameResources.getMapImagePath(mapWorldFile);
            mapWorldFile = GameResources.toLocalizedPngName(mapWorldFile, true);
            mapTexture = Texture2D.fromPath(mapFile);
            mapWorldTexture = Texture2D.fromPath(mapWorldFile);
            lineTexture = Texture2D.fromPath("WorldMap/map_line.png");
            merchantTexture = Texture2D.fromPath("WorldMap/map-merchant.png");
            merchantLockTexture = Texture2D.fromPath("WorldMap/map-merchantlock.png");
            merchant2Texture = Texture2D.fromPath("WorldMap/map-merchant2.png");
            RecordSlot record = GameRecordMgr.getInstance().currentRecord();
            shopState = record.stats.shopFlag;
            // Runs after shopState is read because it may call showShopHints when shopState is 0.
            initChapterButtons(gameLevel);
            int bagLeft = (int)(420.0F * DeviceInfo.screenScale.x);
            // The shop button only appears once at least one chapter is unlocked, placed 420
            // scaled units from the left.
            if(ChapterManager.getInstance().unlockedCount > 0) {
                shopButton = WidgetFactory.addImageButtonAt(this, touchListener, bagLeft, 0, GameResources.bagIcon2);
                shopButton.setId(1002);
            }
            backButton = WidgetFactory.addImageButtonAt(this, touchListener, 0.0F, 0.0F, GameResources.backIcon2);
            backButton.setId(1001);
            pointEffect = EffectPresets.getInstance().createArrowMap();
            pointEffect.play();
            stampEffect = EffectPresets.getInstance().createHintSparkle();
            stampEffect.play();
            completedTexture = null;
            // The stamp texture loads only when the current chapter is done; while it is null,
            // drawCompletedHint draws nothing.
            if(progress.isChapterDone(progress.chapterIndex)) {
            	String completedFile = GameResources.getOtherImagePath("completed.png");
            	completedFile = GameResources.toLocalizedPngName(completedFile, true);
                completedTexture = Texture2D.fromPath(completedFile);
            }
            hintEffect = null;
            hintPending = false;
            isLaterLevel = false;
            // With flagP set, the level's story is shown. Level 6 shows the ending and marks
            // isFinalLevel; other levels create hintEffect without playing it, because onSelect
            // starts it after the story closes.
            if(World.getInstance().flagP) {
            	// Each level advances the string id by 2 from the base, so level 1 uses the base
            	// and level 2 the base plus 2.
            	int descriptionLine = 2131034357 + gameLevel * 2 - 2;
                String message = GameResources.getLocalizedString(descriptionLine);
                hintView = new StoryView(MainController.context);
                if (gameLevel == 6) {
                	JobUnlockManager.getInstance().unlockJobsByEquipment();
                    isFinalLevel = true;
                	hintView.showEnding(message);
                } else {
                	if (gameLevel >= 3) {
                		isLaterLevel = true;
                	}
                	hintPending = true;
                	hintView.showStory(message);
                    hintEffect = EffectPresets.getInstance().createCompletedStamp();
                }
                hintView.callback = this;
                addView(hintView);
            }
            // With no progress in this level, a second intro story is added using the id just
            // below the flagP one. hintView now points to it, so onEnter ticks only this one.
            if(progress.getProgressIn(gameLevel) == 0) {
            	int descriptionLine = 2131034356 + gameLevel * 2 - 2;
                String message = GameResources.getLocalizedString(descriptionLine);
                hintView = new StoryView(MainController.context);
                hintView.showStory(message);
                hintView.callback = this;
                addView(hintView);
            }
        } else {
            // Only logs; the view stays without textures or points.
            AssetUtil.logVerbose(String.format("Bug, gameLevel count out of bound, %d", gameLevel));
        }
    }
    
    /**
     * Runs when a StoryView finishes and removes it. Clearing flagP makes the follow-up run once.
     * Chapter 6 with progress opens an EndingView; any other chapter plays the hintEffect created
     * in loadLevel's non-final branch, plus sound 1004.
     */
    @Override
    public void onSelect(StoryView button) {
        button.stop();
        removeView(button);
        if (World.getInstance().flagP) {
            World.getInstance().flagP = false;
            int chapterIndex = ChapterProgress.getInstance().chapterIndex;
            // Uses ChapterProgress's current chapterIndex, not the level passed to loadLevel.
            if (chapterIndex == 6) {
            	if (ChapterProgress.getInstance().getProgressIn(chapterIndex) != 0) {
	            	EndingView ending = new EndingView(MainController.context);
	            	ending.tag = this;
	            	addView(ending);
            	}
            } else {
                hintEffect.play();
                SoundManager.getInstance().playSoundById(1004);
            }
        }
    }

    @Override
    public void onClose(HintWindow hint) {
        removeView(hint);
    }
    
    /**
     * Works on a copy, so moving shopPoint for the bag hint leaves the caller's point unchanged.
     * Setting shopState and shopFlag to 1 keeps the shop hint from repeating; the bag hint appears
     * only while bagFlag is 0, and that flag is then set to 1.
     */
    public void showShopHints(Vector2 point) {
        Vector2 shopPoint = new Vector2(point.x, point.y);
        String localizedMsg = GameResources.getLocalizedString(R.string.HINT_GO_TO_SHOP);
        shopHint = new HintWindow(MainController.context);
        shopHint.buildHintWindow(localizedMsg, shopPoint, 0, false, false, 15);
        addView(shopHint);
        shopHint.callback = this;
        shopState = 1;
        RecordSlot record = GameRecordMgr.getInstance().currentRecord();
        record.stats.shopFlag = 1;
        bagHint = null;
        if(record.stats.bagFlag == 0) {
            shopPoint.set(430.0F * DeviceInfo.screenScale.x, 44.0F * DeviceInfo.screenScale.y);
            localizedMsg = GameResources.getLocalizedString(R.string.HINT_GO_TO_BAG);
            bagHint = new HintWindow(MainController.context);
            bagHint.showHintWithContinue(localizedMsg, shopPoint, 1, true);
            addView(bagHint);
            bagHint.callback = this;
            record.stats.bagFlag = 1;
        }
    }
    
    /**
     * Paint order sets layering: background, map, world overlay and stamp first, then lines, then
     * points, so points cover the line ends.
     */
    @Override
    public void draw(GL10 gl) {
        float dt = MainController.deltaTime;
        Vector2 globalScale = new Vector2(1.0f, 1.0f);
        if(bgTexture == null) {
            AssetUtil.logVerbose("bg is nil in subWorldMapView, re-init");
            bgTexture = Texture2D.fromPath("UI/SD/bg_map.png");
        }
        bgTexture.drawScaled(gl, GameResources.getHalfWidth(), GameResources.getHalfHeight(), globalScale.x, globalScale.y);
        // The map layer is centered at half height plus the offset, while the world overlay sits
        // at y equal to the offset.
        int off = (int)scrollOffset;
        // Reloaded after onInit from the current chapterIndex, which matches the original file
        // name when that index equals the loaded level.
        if(mapTexture == null) {
            int chapterIndex = ChapterProgress.getInstance().chapterIndex;
            String mapFile = String.format("WorldMap/map_%d.png", chapterIndex);
            mapTexture = Texture2D.fromPath(mapFile);
        }
        mapTexture.drawScaled(gl, GameResources.getHalfWidth(), GameResources.getHalfHeight() + off, globalScale.x, globalScale.y);
        if (mapWorldTexture == null) {
            int chapterIndex = ChapterProgress.getInstance().chapterIndex;
            String fileName = String.format("mapw%d.png", chapterIndex);
            fileName = GameResources.getMapImagePath(fileName);
            fileName = GameResources.toLocalizedPngName(fileName, true);
            mapWorldTexture = Texture2D.fromPath(fileName);
        }
        mapWorldTexture.drawScaled(gl, GameResources.getHalfWidth(), off, globalScale.x, globalScale.y);
        drawCompletedHint(gl, globalScale, dt);
        int msize = mapPoints.size();
        // msize points give msize minus 1 segments, so zero or one point draws no line.
        for(int i = 0; i < msize - 1; i++) {
            MapPoint mp = (MapPoint)mapPoints.get(i);
            MapPoint np = (MapPoint)mapPoints.get(i + 1);
            drawMapLine(gl, mp.position, np.position, globalScale);
        }

        for(int i = 0; i < msize; i++) {
            MapPoint mp = (MapPoint)mapPoints.get(i);
            mp.draw(gl, globalScale);
            // An unlocked, unvisited point gets the plain merchant and a locked one gets the lock
            // icon. A visited point gets the merchant faded by the sparkle plus the sparkle itself
            // below.
            if(mp.selected && !mp.visited)
                merchantTexture.drawScaled(gl, (int)mp.offset.x, (int)mp.offset.y, globalScale.x, globalScale.y);
            else if(!mp.selected)
                merchantLockTexture.drawScaled(gl, (int)mp.offset.x, (int)mp.offset.y, globalScale.x, globalScale.y);
            if(mp.visited) {
                if(stampEffect == null) {
                    stampEffect = EffectPresets.getInstance().createHintSparkle();
                    stampEffect.play();
                }
                // Alpha is 1 minus the sparkle's alpha, so the icon fades as the sparkle
                // brightens. The tint is reset right after so later draws stay opaque.
                GlPrimitives.setColor(gl, 1.0F, 1.0F, 1.0F, 1.0F - stampEffect.getAlpha());
                merchantTexture.drawScaled(gl, (int)mp.offset.x, (int)mp.offset.y, globalScale.x, globalScale.y);
                GlPrimitives.setColor(gl, 1.0F, 1.0F, 1.0F, 1.0F);
                stampEffect.update(dt);
                stampEffect.drawAt(gl, mp.offset);
            }
            // The arrow sits 13 pixels below the current point's position.
            if(mp.current && pointEffect != null) {
                pointEffect.update(dt);
                pointEffect.drawAt(gl, new Vector2(mp.position.x, mp.position.y - 13));
            }
            // While worldMapPoint plays, its two frames are this point's normal and dim textures.
            // When it stops, ACTION_GOTO_CHAPTER is issued with the chapter id in startX, and the
            // reset to -1 keeps it from firing again.
            if(mp.index == selectedPointId) {
                Animation2 ani = EffectPresets.getInstance().worldMapPoint;
                ani.setSpriteAt(mp.getTexture(), 0);
                ani.setSpriteAt(mp.getDimTexture(), 1);
                if(!ani.isPlaying()) {
                    touchState.action = ActionType.ACTION_GOTO_CHAPTER;
                    touchState.startX = selectedPointId;
                    selectedPointId = -1;
                } else {
                    ani.update(dt);
                    ani.drawAt(gl, mp.position);
                }
            } else if(mp.index == selectedPointId - 100) {
                Animation2 ani = EffectPresets.getInstance().worldMapPoint;
                ani.setSpriteAt(merchantTexture, 0);
                ani.setSpriteAt(merchant2Texture, 1);
                if(!ani.isPlaying()) {
                    touchState.action = ActionType.ACTION_SHOP;
                    touchState.startX = selectedPointId - 100;
                    selectedPointId = -1;
                } else {
                    ani.update(dt);
                    ani.drawAt(gl, mp.offset);
                }
            }
        }

    }
    
    /**
     * The stamp effect and texture sit 80 and 60 scaled units in from the screen width and height.
     * The texture is drawn only when no hintEffect exists or it has finished, and that is also
     * when hintPending is consumed.
     */
    public void drawCompletedHint(GL10 gl, Vector2 scale, float delta) {
        if(completedTexture == null)
            return;
        if(hintEffect != null) {
            float off_x = 80F * DeviceInfo.screenScale.x;
            float off_y = 60F * DeviceInfo.screenScale.y;
            hintEffect.update(delta);
            hintEffect.drawAt(gl, new Vector2(GameResources.getScreenWidth() - off_x, GameResources.getScreenHeight() - off_y));
        }
        if(hintEffect != null && hintEffect.isPlaying())
            return;
        
        // Cleared before the call so the ad request happens once per story.
        if(hintPending) {
            hintPending = false;
            if (isLaterLevel) {
            	if (!false) {
            		InterstitialAds.getInstance().showAdOnExit();
            	}
            }
        }
        float off_x = 80F * DeviceInfo.screenScale.x;
        float off_y = 60F * DeviceInfo.screenScale.y;
        completedTexture.drawScaled(gl, (int)(GameResources.getScreenWidth() - off_x), (int)(GameResources.getScreenHeight() - off_y), scale.x, scale.y);
    }
    
    /**
     * Stretches the line texture between two points by placing it at their midpoint, scaling its
     * height to the distance, and rotating it about its center. From (0,0) to (30,40) with a
     * 10-pixel-tall texture, this gives midpoint (15,20), length 50 and y scale 5.
     */
    public void drawMapLine(GL10 gl, Vector2 startPos, Vector2 endPos, Vector2 scale) {
        float midX = 0.5F * (endPos.x + startPos.x);
        float midY = 0.5F * (endPos.y + startPos.y);
        Vector2 pos = new Vector2(midX, midY);
        float dx = endPos.x - startPos.x;
        float dy = endPos.y - startPos.y;
        double len = Math.sqrt(dx * dx + dy * dy);
        if(lineTexture == null)
            lineTexture = Texture2D.fromPath("WorldMap/map_line.png");
        float scaleY = (float)(len / (double)lineTexture.getDisplayHeight());
        // Adds a quarter turn because the texture runs vertically while atan2 measures from the x
        // axis.
        float rot = (float)(Math.atan2(dy, dx) + 1.5707963267948966D);
        Vector2 s = new Vector2(scale.x, scale.y * scaleY);        
        Rect texRect = new Rect(0.0f, 0.0f, lineTexture.getDisplayWidth(), lineTexture.getDisplayHeight());
        // The pivot is half the texture size, so rotation happens about the midpoint given in pos.
        lineTexture.drawTransformed(gl, (int)pos.x, (int)pos.y, rot, s.x, s.y, texRect.position.x, texRect.position.y, texRect.size.width, texRect.size.height, 0.5F * texRect.size.width, 0.5F * texRect.size.height, false, false);
    }


    /**
     * Plays sound 1001 and leaves navigation to whoever reads touchState.
     */
    public void onWorldMapClicked() {
        SoundManager.getInstance().playSoundById(1001);
        touchState.action = ActionType.ACTION_TO_WORLD_MAP;
    }
    
    /**
     * Each chapter of the level gets a map point and a 50-pixel chapter button, plus a shop button
     * when the point reports selected. Any failed check returns early and leaves mapPoints empty.
     */
    public void initChapterButtons(int gameLevel) {
        WorldMapPoints wmv = WorldMapPoints.getInstance();
        ChapterProgress progress = ChapterProgress.getInstance();
        int curProgressIndex = progress.getProgressIn(gameLevel);
        ArrayList chapterIndexList = progress.findChapterIndices(gameLevel);
        int chapterCount = chapterIndexList.size();
        int pointCount = wmv.getPointCount(gameLevel);
        // Guarantees pointList has an entry for every chapter index i used below.
        if(pointCount < chapterCount) {
            AssetUtil.logVerbose(String.format("initChapterButton, not enough point(%d/%d), gameLevel = %d", new Object[] {
                Integer.valueOf(pointCount), Integer.valueOf(chapterCount), Integer.valueOf(gameLevel)
            }));
            return;
        }
        Vector2 pointList[] = wmv.getPoints(gameLevel);
        if(pointList == null) {
            AssetUtil.logVerbose(String.format("initChapterButton, pointList is nil, gameLevel = %d", new Object[] {
                Integer.valueOf(gameLevel)
            }));
            return;
        }
        Vector2 shopPointList[] = wmv.getSecondaryPoints(gameLevel);
        if(shopPointList == null) {
            AssetUtil.logVerbose(String.format("initChapterButton, shopPointList is nil, gameLevel = %d", new Object[] {
                Integer.valueOf(gameLevel)
            }));
            return;
        }
        int w = 50;
        int h = 50;
        for(int i = 0; i < chapterCount; i++) {
            int chapterIndex = ((Integer)chapterIndexList.get(i)).intValue();
            ChapterData chapterData = ChapterManager.getInstance().getChapter(chapterIndex);
            // A missing chapter is skipped, but i still advances, so the remaining chapters keep
            // their own positions in pointList.
            if(chapterData == null)
                continue;
            float x = pointList[i].x;
            float y = pointList[i].y + 2.0F * scrollOffset;
            int pos_x = (int)(x - 0.5F * (float)w);
            int pos_y = (int)(y - 0.5F * (float)h);
            Button btn = WidgetFactory.addTransparentButton(this, touchListener, pos_x, pos_y, w, h);
            btn.setId(chapterData.chapterIndex);
            
            // With progress 2, points 0 and 1 are visited and point 2 is current.
            boolean visited = i < curProgressIndex;
            MapPoint pt = new MapPoint();
            pt.setup(new Vector2(x, y), chapterData.chapterIndex, visited);
            if(curProgressIndex == i)
                pt.current = true;
            x = shopPointList[i].x;
            y = shopPointList[i].y + 2.0F * scrollOffset;
            // Only points reporting selected after setup get a shop button; its id is the chapter
            // index plus 100, which selectedPointId and draw rely on.
            if(pt.selected) {
                pos_x = (int)(x - 0.5F * (float)w);
                pos_y = (int)(y - 0.5F * (float)h);
                // shop buttons use the chapter id offset by 100
                Button shopButton = WidgetFactory.addTransparentButton(this, touchListener, pos_x, pos_y, w, h);
                shopButton.setId(chapterData.chapterIndex + 100);
            }
            pt.offset = new Vector2(x, y);
            // hintIndex forces one chapter's point to count as visited, then resets to -1 so it
            // applies only once.
            if(World.getInstance().hintIndex == chapterIndex) {
                pt.visited = true;
                World.getInstance().hintIndex = -1;
            }
            // showShopHints sets shopState to 1, so only the first visited point with shopState 0
            // opens the hint.
            if (shopState == 0 && pt.visited) {
                showShopHints(pt.offset);
            } else {
                AssetUtil.logVerbose("mHasGoToShop = " + shopState + "subMapPoint.mIsCurShop = " + pt.visited);
            }
            mapPoints.add(pt);
        }

    }
    
    /**
     * Removes the hint window whose release callback fired.
     */
    @Override
    public void onRelease(HintWindow hint) {
        removeView(hint);
    }

    public void onBagClicked() {
        SoundManager.getInstance().playSoundById(1001);
        touchState.action = ActionType.ACTION_BAG;
    }

    /**
     * Takes either a chapter id or a chapter id plus 100, and restarts the shared animation; draw
     * acts once it ends.
     */
    public void selectPoint(int index) {
        selectedPointId = index;
        EffectPresets.getInstance().worldMapPoint.play();
        SoundManager.getInstance().playSoundById(1001);
    }

    /**
     * Ticks the latest story view, then re-adds any pending dialog and brings it to the front so
     * it sits above this view's other children.
     */
    @Override
    public void onEnter() {
        if(hintView != null)
        {
        	hintView.tick();
        }
        if (dialogShown) {
            addView(dialog);
            dialog.bringToFront();
            dialogShown = false;
        }
    }
    
    /**
     * Leaving this view always requests the world map.
     */
    @Override
    public void onExit() {
        touchState.action = ActionType.ACTION_TO_WORLD_MAP;
    }
}
