/*
 * Draws the loading overlay on top of LoadingView's own drawing, choosing content by World's
 * challengeMode: the challenge title with the stage number below it, or the chapter image with its
 * stage numbers. loadChapterImages, run from the constructor, loads textures only for the mode
 * active then and nulls the others. Each draw method skips drawing when its textures are null, so
 * if challengeMode changes after construction the chosen method draws nothing.
 */
package com.lantenor.ui;

import android.content.Context;

import com.lantenor.b.actor.Vector2;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

import javax.microedition.khronos.opengles.GL10;

public class LoadingScreen extends LoadingView {
	Texture2D numberImage;
	Texture2D chapterImage;
	Texture2D lineImage;
	Texture2D challengeTitle;

	/**
	 * The two numbers drawn on the chapter loading screen, filled from ChapterProgress.getRange in
	 * loadChapterImages.
	 */
	int tensFrame;
	int onesFrame;

	public LoadingScreen(Context context) {
		super(context);

		loadChapterImages();
	}

	@Override
	public void onInit() {
	}

	@Override
	public void draw(GL10 gl) {
		super.draw(gl);

		if (World.getInstance().challengeMode) {
			drawChallengeTitle(gl);
		} else {
			drawLoading(gl);
		}
	}

	public void drawChallengeTitle(GL10 gl) {
		if (challengeTitle != null) {
			float x = GameResources.getHalfWidth();
			float y = 150.0f * DeviceInfo.screenScale.y;
			Vector2 scale = Vector2.ONE;
			float fontWidth = 30.0f * DeviceInfo.screenScale.y;

			challengeTitle.drawAtSize(gl, new Vector2(x, y), scale);
			// The number sits 50 units below the title, scaled by screenScale.x; with both scales
			// at 1 the title is at y 150 and the number at y 200.
			y += 50.0f * DeviceInfo.screenScale.x;

			// Draws currentIndex + 1, so index 4 shows 5.
			int stageNum = ChallengeManager.getInstance().currentIndex;

			GlPrimitives.drawNumberWithTexture(gl, numberImage, stageNum + 1, new Vector2(x, y),
					22.0f, fontWidth, 22.0f, scale);
		}
	}

	public void loadChapterImages() {
		numberImage = TextureCache.getInstance().loadTexture("UI/SD/loadingnum.png");

		chapterImage = null;
		lineImage = null;
		challengeTitle = null;

		if (!World.getInstance().challengeMode) {
			ChapterProgress chapterProgress = ChapterProgress.getInstance();
			// getRange receives the current field values, which are 0 on the call from the
			// constructor, and its result's x and y replace them.
			Vector2 loadingFrames = chapterProgress.getRange(tensFrame, onesFrame);
			tensFrame = (int) loadingFrames.x;
			onesFrame = (int) loadingFrames.y;
			// The file name embeds chapterIndex, e.g. chapter 3 gives loadingchapter3.png, which
			// is then turned into a map image path and a localized name.
			final String resName = String.format("loadingchapter%d.png", chapterProgress.chapterIndex);
			String imagePath = GameResources.getMapImagePath(resName);
			String actualPath = GameResources.toLocalizedPngName(imagePath, true);
			chapterImage = TextureCache.getInstance().loadTexture(actualPath);
			lineImage = TextureCache.getInstance().loadTexture("UI/SD/line.png");
		} else {
			String challengeImageName = "challenge_title1";
			String imagePath = GameResources.getOtherImagePath(challengeImageName);
			String actualPath = GameResources.toLocalizedPngName(imagePath, true);

			challengeTitle = TextureCache.getInstance().loadTexture(actualPath);
		}
	}

	public void drawLoading(GL10 gl) {
		if (chapterImage != null && lineImage != null) {
			int x = GameResources.getHalfWidth();
			int y = GameResources.getHalfHeight();
			Vector2 scale = new Vector2(1, 1);

			this.chapterImage.drawScaled(gl, x, y - 20, scale.x, scale.y);

			ChapterManager chapterManager = ChapterManager.getInstance();
			int chapterStageNum = chapterManager.getStageCount(chapterManager.currentChapter);

			float fontWidth = 22;

			// A chapter with more than one stage shows both numbers 20 either side of centre and
			// 40 below it, with the line image between them; a single-stage chapter shows only
			// tensFrame, centred 20 below.
			if (chapterStageNum > 1) {
				this.lineImage.drawScaled(gl, x, y + 40, scale.x, scale.y);
				GlPrimitives.drawNumberWithTexture(gl, numberImage, tensFrame, new Vector2(x - 20, y + 40),
						22, 30, fontWidth, scale);
				GlPrimitives.drawNumberWithTexture(gl, numberImage, onesFrame, new Vector2(x + 20, y + 40),
						22, 30, fontWidth, scale);
			} else {
				GlPrimitives.drawNumberWithTexture(gl, numberImage, tensFrame,
						new Vector2(GameResources.getHalfWidth(), y + 20), 22,
						30, fontWidth, scale);
			}
		}
	}
}
