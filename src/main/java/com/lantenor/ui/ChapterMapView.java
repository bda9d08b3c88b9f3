/*
 * Builds the chapter-select screen: a background, a title, a top button and a 5-column grid of
 * chapter buttons. Unlocked chapters get a "new" badge or three crown icons from their rank, and
 * locked ones show a lock image. All buttons share one touch listener and are told apart by view
 * id, with chapter buttons carrying their index. The select and open methods play a click sound
 * and store the chosen transition in touchState.action instead of switching screens themselves.
 * When 14 chapters are completed, a completion badge appears and animates once.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.herocn.R;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

public class ChapterMapView extends UIView {
	ImageButton endlessButton;
	ImageButton backButton;
	ImageView completedIcon;
	
	public ChapterMapView(Context context) {
		super(context);
		
		WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/bg_map.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y),
				new Vector2(0, 0), false);
		float titleX = GameResources.getHalfWidth();
		float titleY = 26 * DeviceInfo.screenScale.y;
		WidgetFactory.addImageViewFromPath(this, GameResources.getOtherImagePath(GameResources.toLocalizedPngName("challenge_title1.png", true)),
				new Vector2(titleX, titleY), true);
		
		// top buttons
		{
			endlessButton = WidgetFactory.addImageButton(this, buttonTouchListener);
			endlessButton.setId(100);
			
			float bgEndlessY = 54 * DeviceInfo.screenScale.y;
			WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/bg_endless.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y),
					new Vector2(0, bgEndlessY), false);
		}
		
		{
			ChallengeManager cm = ChallengeManager.getInstance();
			int totalChapter = cm.challengeCount;
			int completeChapter = cm.completedCount;
			AssetUtil.logVerbose(String.format("totalChapte =%d, completeChapter =%d", totalChapter, completeChapter));
			
			for ( int i = 0; i < totalChapter; i++ ) {
				Vector2 vec = chapterPosition(i);
				String bgImgName = null;
				// A chapter is open when its index is at most completedCount, meaning every
				// completed chapter plus the next one. With 3 completed, indices 0 to 3 are open
				// and 4 onward are locked, the same test selectChapter applies.
				if ( i < completeChapter + 1 ) {
					bgImgName = null;
					
					float x = vec.x - 9 * DeviceInfo.screenScale.x;
					float y = vec.y + 33 * DeviceInfo.screenScale.y;
					float rank = cm.getRank(i);
					// A rank of 0 marks an opened chapter with no rank yet, which gets the new
					// badge instead of crowns.
					if ( rank == 0.0f ) {
						float cx = vec.x + 20 * DeviceInfo.screenScale.x;
						float cy = vec.y + 18 * DeviceInfo.screenScale.y;
						WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/icon_new.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y),
								new Vector2(cx, cy), false);
					} else {
						WidgetFactory.addImageView(this, AssetUtil.loadScaledBitmap("UI/SD/bg_star.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y),
								new Vector2(x, y), false);
						
						float rankX = x;
						float rankY = y;
						float rankOff = 22 * DeviceInfo.screenScale.x;
						// Draws three crowns 22 scaled pixels apart: full up to the integer part
						// of rank, a half crown where rank rounded half-up lands, otherwise empty.
						// Rank 1.5 gives full, half, empty; rank 2.3 gives full, full, empty.
						for ( int r = 1; r <= 3; r++ ) {
							String rankImg = null;
							if ( r <= (int)rank ) {
								rankImg = "UI/SD/icon_crown.png";
							} else {
								if ( (int)(rank + 0.5) == r ) {
									rankImg = "UI/SD/icon_crownhalf.png";
								} else {
									rankImg = "UI/SD/icon_crown0.png";
								}
							}
							WidgetFactory.addImageView(this,
									AssetUtil.loadScaledBitmap(rankImg, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y),
									new Vector2(rankX, rankY), false);
							rankX += rankOff;
						}
					}
				} else {
					bgImgName = "UI/SD/but_barriers_lock.png";
				}
				
				ImageButton ib = null;
				// Open chapters get a plain button sized 40 by 36 scaled pixels, so the badge or
				// crowns drawn beneath stay visible; locked ones get a button carrying the lock
				// bitmap.
				if ( bgImgName == null ) {
					ib = new ImageButton(MainController.context);
					ib.setOnTouchListener(buttonTouchListener);
					addView(ib, new AbsoluteLayout.LayoutParams(
							(int)(40 * DeviceInfo.screenScale.x), (int)(36 * DeviceInfo.screenScale.y), (int)vec.x, (int)vec.y));
				} else {
					Bitmap buttonBmp = AssetUtil.loadScaledBitmap(bgImgName, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
					ib = WidgetFactory.addImageButtonAt(this, buttonTouchListener, vec.x, vec.y, buttonBmp);
				}
				// The id is the chapter index, the same value selectChapter takes. Setting the
				// background alpha to 0 hides the default button frame.
				ib.setId(i);
				ib.getBackground().setAlpha(0);
			}
		}
		
		// bottom buttons
		{
			float sideW = 420 * DeviceInfo.screenScale.x;
			backButton = WidgetFactory.addImageButtonAt(this, buttonTouchListener, sideW, 0.0f, GameResources.bagIcon2);
			backButton.setId(200);
		}
		
		// The completion badge appears at a completed count of 14. completionShown on the current
		// record slot is set before the sound and animation, so they play only while the flag is
		// still 0.
		if ( ChallengeManager.getInstance().completedCount == 14 ) {
			RecordSlot slot = GameRecordMgr.getInstance().currentRecord();
			String completedImgName = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("completed.png", true));
			float completedX = GameResources.getScreenWidth() - 170 * DeviceInfo.screenScale.x;
			float completedY = GameResources.getScreenHeight() - 120 * DeviceInfo.screenScale.y;
			completedIcon = WidgetFactory.addImageViewFromPath(this, completedImgName, new Vector2(completedX, completedY), false);
			if ( slot.stats.completionShown == 0 ) {
				slot.stats.completionShown = 1;
				SoundManager.getInstance().playSoundById(1004);
				playCompleteAnimation();
			}
		}
	}
	
	/**
	 * Places chapters row by row, 5 per row. Chapter 7 is column 2, row 1, so x = 56 + 2 × 82.4 =
	 * 220.8 and y = 103 + 67 = 170, both times the screen scale.
	 */
	private Vector2 chapterPosition(int chapter) {
		float startX = 56 * DeviceInfo.screenScale.x;
		float startY = 103 * DeviceInfo.screenScale.y;
		float offX = 82.4f * DeviceInfo.screenScale.x;
		float offY = 67 * DeviceInfo.screenScale.y;
		float x = startX + offX * (chapter % 5);
		float y = startY + offY * (chapter / 5);
		return new Vector2(x, y);
	}
	
	final void emptyHook() {}
	
	private void playCompleteAnimation() {
		// Grows the badge from 1x to 2x around its own centre over one second. completedIcon is
		// assigned only in the constructor's completion branch, which is also the only caller.
		ScaleAnimation sa = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1000);
		sa.setAnimationListener(new AnimationEndHandler(ChapterMapView.this));
		completedIcon.startAnimation(sa);
	}
	
	public void selectChapter(int chapter) {
		SoundManager.getInstance().playSoundById(1001);
		// completedCount is the highest open index, so anything above it is locked and only shows
		// the hint.
		if ( chapter > ChallengeManager.getInstance().completedCount ) {
			String HINT = GameResources.getLocalizedString(R.string.MAP_NOT_OPENED);
			showInfo(HINT, true);	// message that map is locked
		} else {
			ChallengeManager.getInstance().currentIndex = chapter;
			touchState.action = ActionType.ACTION_GOTO_CHAPTER;
		}
	}
	
	public void openWorldMap() {
		SoundManager.getInstance().playSoundById(1001);
		touchState.action = ActionType.ACTION_TO_WORLD_MAP;
	}
	
	public void openBag() {
		SoundManager.getInstance().playSoundById(1001);
		touchState.action = ActionType.ACTION_BAG;
	}

	/**
	 * This is already set when the constructor body uses it, because Java runs field initializers
	 * before the constructor body even though the declaration comes later.
	 */
	View.OnTouchListener buttonTouchListener = new ButtonTouchHandler(ChapterMapView.this);
	
	@Override
	public void onEnter() {
		// Re-adds the pending dialog on top, then clears the flag so it is added only once.
		if ( dialogShown ) {
			addView(dialog);
			dialog.bringToFront();
			
			dialogShown = false;
		}
	}
}
