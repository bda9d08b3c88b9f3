/*
 * Runs the in-game stage. update wraps updateStage in a three-step handoff kept in the static
 * state field, so a requested stage is parked in pendingStage while the view is flagged for
 * refresh. Each frame, updateStage handles an active pause first, then a reached exit. It then
 * syncs the camera, advances the world and the guide, and stores the action's result in the
 * inherited stage field for the next call. Pause sub-states drive the item-intro bubble sequence,
 * where showItemIntro, showTextBubble and dismissIntro share timer and bubble, and the challenge
 * result choices. setMonsterHintState and updateMonsterHint run a timed camera sweep through
 * hintTimer.
 */
package com.lantenor.stage;

import com.lantenor.callback.TouchListener;
import com.lantenor.game.MonsterHint;
import com.lantenor.game.PauseState;
import com.lantenor.game.World;
import com.lantenor.b.actor.Transform;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.item.EntityType;
import com.lantenor.game.item.ItemDrop;
import com.lantenor.game.item.ItemDropManager;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.herocn.R;
import com.lantenor.ui.GameView;
import com.lantenor.ui.HintWindow;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.FrameInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.GuideManager;
import com.lantenor.util.GuideQueue;
import com.lantenor.util.HintManager;
import com.lantenor.util.MusicPlayer;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TouchManager;

public class GameStage extends Stage implements TouchListener
{
	////////////////////////////////////////////////////////////////////////////
	// 0: 运行中, 1: 切换中, 2: 切换到目标界面.
	public static byte state = 0x00;
	StageType pendingStage = StageType.STAGE_NONE;
	public HintWindow bubble;

	float timer;

	//////////////////////////////////////////////////////////////////////////
	float hintTimer;
	boolean levelCheckPending;

	//////////////////////////////////////////////////////////////////////////
	public GameStage()
	{
		stageType = StageType.STAGE_GAME;
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	public StageType update(ActionState action, float delta)
	{
		StageType next;

		// While switching, nothing else runs and STAGE_NONE is returned; no method in this class
		// sets state to 2.
		if (state == 1)
		{
			next = StageType.STAGE_NONE;
		}
		else if (state == 2)
		{
			state = 0;
			next = pendingStage;
		}
		else
		{
			next = updateStage(action, delta);

			// Example: updateStage yields STAGE_EQUIP, so the view is flagged for refresh,
			// STAGE_EQUIP is parked and STAGE_NONE is returned this frame instead.
			if (next != StageType.STAGE_GAME && next != StageType.STAGE_NONE)
			{
				if (state == 0)
				{
					((GameView) view).pendingRefresh = true;
					pendingStage = next;
					state = 1;
					next = StageType.STAGE_NONE;
				}
			}
		}

		return next;
	}

	private StageType handleAction(ActionState _action)
	{
		// A null action or ACTION_DONE yields STAGE_NONE before the switch reads the action.
		if (_action == null || _action.action == ActionType.ACTION_DONE)
		{
			return StageType.STAGE_NONE;
		}

		switch (_action.action)
		{
		case ACTION_OPEN_MENU_VIEW:
		{
			// Opening the menu puts the world in the normal pause state and then falls through to
			// STAGE_NONE, so the stage stays put.
			World.getInstance().setPauseState(PauseState.PAUSE_STATE_NORMAL);
			((GameView) view).requestTip(true, null);
			break;
		}
		case ACTION_BAG:
		{
			ItemActionStage.setBackStage(StageType.STAGE_GAME);

			return StageType.STAGE_EQUIP;
		}
		case ACTION_DEBUG:
		{
			DebugStage.setNextStage(StageType.STAGE_GAME);

			return StageType.STAGE_DEBUG;
		}
		case ACTION_BACK_TO_TITLE:
		{
			// 返回标题屏幕.
			return StageType.STAGE_TITLE;
		}
		}

		return StageType.STAGE_NONE;
	}

	private StageType handlePauseMenuAction(ActionState _action)
	{
		// Reached only from the normal pause state. It returns STAGE_NONE for every action, so
		// going back to the title from the pause menu only requests guide information on the view.
		if (_action.action == ActionType.ACTION_BACK_TO_TITLE)
		{
			((GameView) view).requestGuideInfo();
		}
		else if (_action.action == ActionType.ACTION_IAP_BUY)
		{
		}

		return StageType.STAGE_NONE;
	}

	@Override
	public void onEnter()
	{
		((GameView) view).camera.reset();

		if (GuideManager.getInstance().isRunning())
		{
			GuideManager.getInstance().clean2();
		}

		World.getInstance().battleEnabled = false;
	}

	@Override
	public void onLeave()
	{
		// Clears any half-finished switch, re-enables battle (onEnter turned it off) and clears
		// the per-run attack and exit flags.
		state = 0;
		World.getInstance().battleEnabled = true;
		World.getInstance().attackReady = false;
		World.getInstance().exitReached = false;
		view = new GameView(MainController.context);
		view.stage = this;
		GuideManager guide = GuideManager.getInstance();

		if (guide.isRunning())
		{
			guide.hud = (GameView) view;
		}

		// Camera setup runs once per loaded map. The viewport is reset (set to x 204 during a
		// guide), saved and pushed to the tile map, and then mapLoaded is cleared.
		if (World.getInstance().mapLoaded)
		{
			((GameView) view).resetViewport();

			if (guide.isRunning())
			{
				((GameView) view).setViewportX(204.0f);
			}

			((GameView) view).saveViewport();
			Transform viewport = ((GameView) view).getViewport();
			World.getInstance().tileMap.setCamera(viewport);
			World.getInstance().mapLoaded = false;
		}

		// The last stage always uses track 2; every other map looks its track up from the map id.
		if (ChapterManager.getInstance().isLastStage())
		{
			MusicPlayer.getInstance().setTrack(2);
		}
		else
		{
			int trackId = World.getInstance().tileMap.mapId;
			trackId = MusicPlayer.getInstance().getMappedTrack(trackId);
			MusicPlayer.getInstance().setTrack(trackId);
		}
	}

	public void setMonsterHintState(MonsterHint _state)
	{
		World.getInstance().hintState = _state;

		// Step timers: MOVE scrolls to (viewSize width, height) over 1 second, WAIT holds for 2
		// seconds, and MOVE_BACK scrolls to x 0 over 1 second. START and NONE zero the timer.
		switch (_state)
		{
		case MONSTER_HINT_START:
			hintTimer = 0;
			break;

		case MONSTER_HINT_NONE:
			hintTimer = 0;
			break;

		case MONSTER_HINT_WAIT:
			hintTimer = 2.0f;
			break;

		case MONSTER_HINT_MOVE:
		{
			MapView map = World.getInstance().tileMap;
			Vector2 v = new Vector2(map.viewSize.width, map.viewSize.height);
			((GameView) view).scrollToPoint(v, 1.0f);
			hintTimer = 1.0f;
			break;
		}
		case MONSTER_HINT_MOVE_BACK:
		{
			MapView map = World.getInstance().tileMap;
			Vector2 v = new Vector2(0, map.viewSize.height);
			((GameView) view).scrollToPoint(v, 1.0f);
			hintTimer = 1.0f;
			break;
		}
		}
	}

	private void showLevelHint()
	{
		// 显示关卡提示.
		if (!levelCheckPending)
		{
			return;
		}

		if (World.getInstance().player1.visible == false)
		{
			return;
		}

		if (World.getInstance().player2.visible == false)
		{
			return;
		}

		if (World.getInstance().player3.visible == false)
		{
			return;
		}

		levelCheckPending = false;

		int level = ChapterProgress.getInstance().chapterIndex;
		int nmode = ChapterProgress.getInstance().getSpanLength();
		int stage = ChapterManager.getInstance().currentStage + 1;
		int maxlevel = ChapterManager.getInstance().unlockedCount;

		// The flag is already cleared at this point, so a chapter other than the highest unlocked
		// one skips its hint instead of deferring it.
		if (ChapterManager.getInstance().currentChapter != maxlevel)
		{
			return;
		}

		// 显示对应的Hint.
		HintManager hints = HintManager.getInstance();
		int index = hints.findHint(level, nmode, stage);

		if (index >= 0)
		{
			FrameInfo hint = hints.getHint(index);
			int type = hint.height;

			// A type of -2 also starts the monster camera sweep; the message is still shown with
			// that type.
			if (type == -2)
			{
				// 怪物提示 - 触发怪物镜头提示。
				setMonsterHintState(MonsterHint.MONSTER_HINT_START);
			}

			// 文字提示 - 弹出对话框。
			String text = hint.text;
			((GameView) view).showMessage(text, type);
		}
	}

	private void updateView()
	{
		GameView gview = (GameView) view;
		// Each frame consumes one-shot world flags: a pending level-up finish, a pause start
		// (cloud sprites) and an upgrade request (fog sprites plus a sound). Each flag is cleared
		// as it is handled.
		finishItemIntro();

		if (World.getInstance().paused)
		{
			World.getInstance().paused = false;
			gview.startCloudSprites();
		}

		if (World.getInstance().upgradeRequested)
		{
			World.getInstance().upgradeRequested = false;
			gview.startFogSprites();

			// 播放声音。
			SoundManager.getInstance().playSoundById(27);
		}

		float delta = MainController.deltaTime;
		((GameView) view).setSpriteScale(delta);
	}

	public StageType handleStateEvent(ActionState action)
	{
		StageType next = StageType.STAGE_NONE;
		GameView gview = (GameView) view;

		if (World.getInstance().pauseState == PauseState.PAUSE_STATE_NORMAL)
		{
			// 非指引状态下，响应事件.
			gview.hideTip();
			if (GuideManager.getInstance().isRunning())
				GuideManager.getInstance().updateCurrentStep();
			next = handlePauseMenuAction(action);
		}
		else if (World.getInstance().pauseState == PauseState.PAUSE_STATE_GUIDE_INTRO)
		{
			showItemIntro();
			gview.saveViewport();
			Transform viewport = gview.getViewport();
			World.getInstance().tileMap.setCamera(viewport);
		}
		else if (World.getInstance().pauseState == PauseState.PAUSE_STATE_CHALLENGE_RANK)
		{
			if (action.action == ActionType.ACTION_CHALLENGE_BARRIER)
			{
				World.getInstance().pauseActive = false;
				next = StageType.STAGE_CHALLENGE;
			}
			else if (action.action == ActionType.ACTION_CHALLENGE_REPLAY)
			{
				World.getInstance().pauseActive = false;
				World.getInstance().challengeMode = true;
				World.getInstance().reviveAll();

				World.getInstance().player1.resetState();
				World.getInstance().player2.resetState();
				World.getInstance().player3.resetState();

				next = StageType.STAGE_GOTO_CHAPTER;
			}
		}

		return next;
	}

	/**
	 * The bubble points left (3) right of half the screen width and right (2) otherwise; a new
	 * call replaces the field's bubble.
	 */
	public void showTextBubble(String str, Vector2 position)
	{
		// 在某个点处显示文字气泡.
		int type = (position.x > (GameResources.getScreenWidth() * 0.5f)) ? 3 : 2;

		// The bubble calls back into this stage, so closing or releasing it runs dismissIntro; the
		// view is flagged to add it as an overlay.
		bubble = new HintWindow(MainController.context);
		bubble.showClosableHint(str, position, type, true);
		bubble.callback = this;

		((GameView) view).pendingAddOverlay = true;
	}

	public StageType updateStage(ActionState action, float delta)
	{
		GameView gview = (GameView) view;

		// 暂停状态下先处理暂停事件.
		if (World.getInstance().isPauseActive())
		{
			// handleStateEvent never returns STAGE_GAME, so updateStage always returns here and
			// the world does not advance while a pause is active.
			stage = handleStateEvent(action);

			if (stage != StageType.STAGE_GAME)
			{
				return stage;
			}
		}

		StageType next;

		// A result stored by handleAction on the previous call is returned now, and the frame's
		// world update is skipped.
		if (stage != StageType.STAGE_NONE)
		{
			next = stage;
		}
		else
		{
			if (World.getInstance().exitReached)
			{
				// Never STAGE_GAME, so a reached exit always ends this frame's update here.
				stage = resolveNextStage();

				if (stage != StageType.STAGE_GAME)
				{
					return stage;
				}
			}

			// In challenge mode the attack effect starts only when attackReady is set and no
			// effect sprite is playing; the flag is consumed when the effect starts.
			if (World.getInstance().challengeMode && World.getInstance().attackReady
					&& (gview.effectSprite == null || !gview.effectSprite.isPlaying()))
			{
				World.getInstance().attackReady = false;
				gview.startEffectSprites();
			}

			gview.saveViewport();
			Transform viewport = gview.getViewport();
			World.getInstance().tileMap.setCamera(viewport);
			TouchManager.getInstance().sweepAll();
			updateView();
			showPauseIfNeeded();
			World.getInstance().update();

			if (GuideManager.getInstance().isRunning())
			{
				// While the guide stays active, this yields STAGE_SELECTPLAYER and the frame ends
				// before input is handled.
				stage = finishPlayerSelect();

				if (stage != StageType.STAGE_GAME)
				{
					return stage;
				}
			}

			// The action's result is only stored here and is returned on the next call through the
			// branch above.
			stage = handleAction(action);
			next = StageType.STAGE_NONE;
		}

		return next;
	}

	public StageType resolveNextStage()
	{
		// Exit order: a running guide goes to player select. If the chapter has a further stage,
		// the game saves and loads it. Otherwise the chapter is finished and gets unlocked.
		if (GuideManager.getInstance().isRunning())
		{
			return StageType.STAGE_SELECTPLAYER;
		}

		ChapterManager cm = ChapterManager.getInstance();

		if (cm.nextStage())
		{
			GameRecordMgr.getInstance().saveAll();
			return StageType.STAGE_GOTO_CHAPTER;
		}

		// The result of unlockChapter marks a first clear: it sets flagP on a boss chapter and
		// records the chapter as hintIndex.
		boolean newMode = cm.unlockChapter(cm.currentChapter);

		if (ChapterManager.getInstance().isBossChapter())
		{
			if (newMode)
			{
				World.getInstance().flagP = true;
			}
		}

		if (ChapterManager.getInstance().isBossChapter())
		{
		}

		if (newMode)
		{
			World.getInstance().hintIndex = cm.currentChapter;
		}

        // With drops, for example two items, STAGE_COMPLETE_CHAPTER comes first and ChestOpenStage
        // is told to return to the sub world map. With no drops, the sub world map follows
        // directly.
        if(World.getInstance().droppedItems.size() > 0 ) {
            ChestOpenStage.setReturnStage(StageType.STAGE_SUB_WORLD_MAP);
            return StageType.STAGE_COMPLETE_CHAPTER;
        }else {
        	return StageType.STAGE_SUB_WORLD_MAP;
        }
	}

	public void showPauseIfNeeded()
	{
		GameView gview = (GameView) view;

		// Checked once the front sprite finishes during an upgrade. With 90 gold against a cost of
		// 100, the world enters the normal pause and a tip is requested.
		if (World.getInstance().isUpgrading && (gview.frontSprite.isPlaying() == false))
		{
			if (World.getInstance().gold < World.getInstance().getUpgradeCost())
			{
				// 金币不足时显示提示。
				World.getInstance().setPauseState(PauseState.PAUSE_STATE_NORMAL);
				gview.requestTip(false, null);
			}
		}
	}

	public void update()
	{
		GameView gview = (GameView) view;

		////////////////////////////////////////////////////////////////////////
		showLevelHint();
		updateMonsterHint();
		gview.onPause();
		gview.pulseSelectAlpha();
	}

	@Override
	public void onRelease(HintWindow window)
	{
		dismissIntro();
	}
	

	@Override
	public void onClose(HintWindow window)
	{
		dismissIntro();
	}

	public StageType finishPlayerSelect()
	{
		GameView gview = (GameView) view;
		GuideManager guideMgr = GuideManager.getInstance();
		guideMgr.updateCurrentStep();

		if (guideMgr.guideActive)
		{
			return StageType.STAGE_SELECTPLAYER;
		}

		return StageType.STAGE_GAME;
	}

	public void finishItemIntro()
	{
		// Consumed once per level-up. It is called each frame from updateView and also from
		// dismissIntro.
		if (World.getInstance().timeAdvanced)
		{
			World.getInstance().timeAdvanced = false;

			SoundManager.getInstance().playSoundById(17);

			((GameView) view).startBackSprites();

			// 刷新人物状态。
			World.getInstance().player1.reset();
			World.getInstance().player2.reset();
			World.getInstance().player3.reset();
		}
	}

	private void showItemIntro()
	{
		// timer counts seconds since the current bubble was shown. An existing bubble is dismissed
		// once more than 5 seconds have passed, about 301 frames at 1/60 s.
		timer += MainController.deltaTime;
		if (bubble != null)
		{
			if (timer > 5.0f)
			{
				dismissIntro();
			}
		}
		else
		{

			Vector2 position = null;
			Vector2 pos = null;
			String str = null;
			String info = null;
			GameView gameView = null;
			Transform vXform = null;

			// A level-up takes priority over queued item drops.
			if (World.getInstance().timeAdvanced)
			{
				pos = new Vector2(World.getInstance().player2.position.x,
						World.getInstance().player2.position.y);
				((GameView) view).scrollTo(pos);
				gameView = (GameView) view;
				// The point is converted with a transform built from the view's target position
				// rather than its current viewport, then lifted 40 units above the player.
				vXform = new Transform(gameView.targetPosition.x, gameView.targetPosition.y,
						GameView.viewport.scale);
				position = MapView.toWorldPoint(pos, vXform);
				position.y -= 40;
				str = GameResources.getLocalizedString(R.string.LEVEL_UP_INTRO);
				showTextBubble(str, position);

				timer = 0.0f;
			}
			else
			{
				if (GuideQueue.getInstance().getQueueSize() > 0)
				{
					// 读取物品信息，显示到文字框上方.
					ItemDrop drop = GuideQueue.getInstance().pollGuide();

					if (drop == null)
					{
						AssetUtil.log("handleItemIntroView obj == nil");
						return;
					}

					pos = new Vector2(drop.position.x, drop.position.y);
					((GameView) view).scrollTo(pos);
					gameView = (GameView) view;
					vXform = new Transform(gameView.targetPosition.x, gameView.targetPosition.y,
							GameView.viewport.scale);
					position = MapView.toWorldPoint(pos, vXform);
					position.y -= 20;

					int itemID = 0;

					// Intro text index: money gives 0, item type 1 gives 1, type 2 gives 2 and
					// type 4 or more gives 3. Any other type stays 0. For example, type 5 selects
					// ITEM_INTRO_IN_GAMEVIEW_3.
					if (drop.itemType == EntityType.ET_MONEY)
					{
						itemID = 0;
					}
					else
					{
						if (drop.itemData.type == 1)
						{
							itemID = 1;
						}
						else if (drop.itemData.type == 2)
						{
							itemID = 2;
						}
						else if (drop.itemData.type >= 4)
						{
							itemID = 3;
						}
					}

					// Relies on ITEM_INTRO_IN_GAMEVIEW_0 to _3 having consecutive resource IDs.
					itemID = R.string.ITEM_INTRO_IN_GAMEVIEW_0 + itemID;
					info = GameResources.getLocalizedString(itemID);
					drop.blinking = true;
					showTextBubble(info, position);

					timer = 0.0f;
				}
				else
				{
					timer = 0.0f;
					// An empty queue ends the intro by clearing the pause.
					World.getInstance().clearPause();
				}
			}
		}
	}

	public void dismissIntro()
	{
		((GameView) view).pendingRemoveOverlay = true;
		timer = 0.0f;

		// 关闭事件.
		if (World.getInstance().timeAdvanced)
		{
			finishItemIntro();
		}
		else
		{
			// 清空遗留标志。
			ItemDropManager.getInstance().clearPendingFlags();
		}
	}

	public void updateMonsterHint()
	{
		// Each state counts hintTimer down by the frame delta and moves on at zero or below, so
		// START to NONE takes about 1 + 2 + 1 = 4 seconds.
		if (World.getInstance().hintState == MonsterHint.MONSTER_HINT_NONE)
		{
			return;
		}

		float delta = MainController.deltaTime;

		switch (World.getInstance().hintState)
		{
		case MONSTER_HINT_START:
			setMonsterHintState(MonsterHint.MONSTER_HINT_MOVE);
			break;

		case MONSTER_HINT_MOVE:
			hintTimer -= delta;
			if (hintTimer <= 0)
			{
				setMonsterHintState(MonsterHint.MONSTER_HINT_WAIT);
			}
			break;

		case MONSTER_HINT_WAIT:
			hintTimer -= delta;
			if (hintTimer <= 0)
			{
				setMonsterHintState(MonsterHint.MONSTER_HINT_MOVE_BACK);
			}
			break;

		case MONSTER_HINT_MOVE_BACK:
			hintTimer -= delta;
			if (hintTimer <= 0)
			{
				setMonsterHintState(MonsterHint.MONSTER_HINT_NONE);
			}
			break;

		default:
			AssetUtil.log("monster hint state is error!");
			break;
		}
	}

}
