/*
 * Runs the party-selection screen. update ticks the sword animation and the three player sprites,
 * then either advances the opening guide or handles the DONE, back-to-title and purchase actions.
 * onLeave resets the world and players, then builds the SelectPlayerView and the rating table from
 * data/rating.csv. advanceGuide and startGuideStep walk through the NONE, SELECT, HINT and NORMAL
 * guide steps, and the view's guideRunning flag links them to update. computeRating looks up the
 * current job trio in ratings using the same key shape that loadRatings builds.
 */
package com.lantenor.stage;

import com.lantenor.callback.TouchListener;
import com.lantenor.effect.Animation2;
import com.lantenor.game.JobUnlockManager;
import com.lantenor.game.World;
import com.lantenor.b.actor.Vector2;
import com.lantenor.herocn.R;
import com.lantenor.iap.IapManager;
import com.lantenor.ui.HintWindow;
import com.lantenor.ui.SelectPlayerView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.GuideManager;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stage where the three party members' jobs are picked. While guideRunning is set it runs a
 * short guide sequence and ignores input.
 */
public class SelectPlayerStage extends Stage implements TouchListener {

	/**
	 * Hint bubble shown during the HINT step. It is nulled when removed after two seconds or
	 * through onRelease, and that null is what lets the HINT step finish.
	 */
	public HintWindow hintView;
	/**
	 * Seconds since the current guide step started or since the last SELECT tick.
	 */
	float stepTimer;
	/**
	 * Selects which player the next SELECT tick changes. It is incremented before use, so starting
	 * from 0 the order is player2, player3, player1.
	 */
	int animFrame;
	int guideStep;
	/**
	 * SELECT ticks left: while above 4, jobs are randomized; in the last four ticks they are set
	 * from index1 to index3.
	 */
	int remainingSteps;
	
	/**
	 * Job indices passed to setJobLevel at the end of SELECT. onLeave sets 3, 4 and 5, and
	 * startGuideStep(GUIDE_STEP_SELECT) replaces them with 0, 1 and 2.
	 */
	int index1;
	int index2;
	int index3;
	
	/**
	 * Maps a three-job key string to its rating text; filled by loadRatings.
	 */
	HashMap ratings;
	
	@Override
	public StageType update(ActionState act, float dt) {
	    Animation2 swordAnimation = ((SelectPlayerView)view).swordAnim;
		if (swordAnimation != null)
			swordAnimation.update(dt);
		World.getInstance().player1.updateSprite(dt);
		World.getInstance().player2.updateSprite(dt);
		World.getInstance().player3.updateSprite(dt);
		// While the guide runs input is not handled at all. Only the guide advances, until
		// startGuideStep(GUIDE_STEP_NORMAL) clears guideRunning.
		if (((SelectPlayerView)view).guideRunning) {
			advanceGuide(dt);
			return StageType.STAGE_NONE;
		}
		// A null action or ACTION_NONE stays here. ACTION_BACK_TO_TITLE falls through to
		// STAGE_TITLE below, ACTION_DONE validates the party, and ACTION_IAP_BUY starts a
		// purchase.
		if (act != null) {
			ActionType actId = act.action;
			ActionType actType = ActionType.ACTION_NONE;
			if (actId != actType) {
				ActionType nextId = act.action;
				actType = ActionType.ACTION_BACK_TO_TITLE;
				if (nextId != actType) {
					ActionType nextId2 = act.action;
					ActionType actType2 = ActionType.ACTION_DONE;
					if (nextId2 == actType2) {
						World world = World.getInstance();
						int j = world.player1.job;
						// job 6 may not be chosen
						if (j != 6 && world.player2.job != 6 && world.player3.job != 6){
						
							JobUnlockManager manager = JobUnlockManager.getInstance();
							// All three chosen jobs must be unlocked; otherwise the unlock hint is
							// shown and the stage stays.
							if (manager.isJobUnlocked(World.getInstance().player1.job) == true && manager.isJobUnlocked(World.getInstance().player2.job) == true && manager.isJobUnlocked(World.getInstance().player3.job) == true) {
								int job1 = World.getInstance().player1.job;
								int job2 = World.getInstance().player2.job;
								int job3 = World.getInstance().player3.job;
								
								// Each player is rebuilt from its own saved slot and chosen job.
								// updateNewPlayer then runs for all three before the world's
								// second and level are reset to 0 and 1.
								int slot1 = World.getInstance().player1.savedSlot;
								int slot2 = World.getInstance().player2.savedSlot;
								int slot3 = World.getInstance().player3.savedSlot;
								
								World.getInstance().player1.initNewPlayer(slot1, job1);
								World.getInstance().player2.initNewPlayer(slot2, job2);
								World.getInstance().player3.initNewPlayer(slot3, job3);
								
								World.getInstance().player1.updateNewPlayer();
								World.getInstance().player2.updateNewPlayer();
								World.getInstance().player3.updateNewPlayer();
								
								World.getInstance().second = 0;
								World.getInstance().level = 1;
								
								World.getInstance().hintShown = true;
								
								AssetUtil.logVerbose("SelectPlayerStage update ActionID.ACTION_DONE  3");
								return StageType.STAGE_WORLD_MAP;
							} else {
								String info = GameResources.getLocalizedString(R.string.CAN_NOT_SELECT_UNLOCK_INFO);
								
								view.showInfo(info, true);
								
								return StageType.STAGE_NONE;
							}
						} else {
							String info = GameResources.getLocalizedString(R.string.CAN_NOT_SELECT_INFO);
							
							view.showInfo(info, true);
							
							return StageType.STAGE_NONE;
						}
						
					}
					else {
						if (act.action == ActionType.ACTION_IAP_BUY) {
							// buy item
							int startX = act.startX;
							String pid = null;
							// startX picks the product: 3, 4 and 5 map to the three unlock ids,
							// and any other value returns without buying.
							if (startX == 3) 
								pid = "hw_unlock1_cn";
							else if (startX == 4)
								pid = "hw_unlock2_cn";
							else if (startX == 5)
								pid = "hw_unlock3_cn";
							if (pid == null) {
								return StageType.STAGE_NONE;
							}
							IapManager manager = IapManager.getInstance();
							
							manager.buyItem(pid);
							return StageType.STAGE_NONE;
						}
						return StageType.STAGE_NONE;
					}
				}
				// Reached only for ACTION_BACK_TO_TITLE.
				return StageType.STAGE_TITLE;
			}
		}
		return StageType.STAGE_NONE;
	}

	@Override
    public void onEnter() {
		ratings.clear();
	}

	/**
	 * The guide runs through these steps in order, since advanceGuide moves on by adding 1 to
	 * guideStep.
	 */
	static final int GUIDE_STEP_NONE = 0;
    static final int GUIDE_STEP_SELECT = 1;
    static final int GUIDE_STEP_HINT = 2;
    static final int GUIDE_STEP_NORMAL = 3;
    /**
     * Called every frame while the view's guide runs. stepTimer accumulates dt and each step resets
     * it.
     */
    public void advanceGuide(float dt) {
	    boolean canGo = false;
	    stepTimer += dt;
	    switch (guideStep) {
	    case GUIDE_STEP_SELECT:
	        // SELECT ticks every 0.08 s, so 20 steps take about 1.6 s. Example: tick 17 has
	        // remainingSteps 4 and animFrame 2, so player3 gets setJobLevel; ticks 18 to 20 then
	        // fix player1, player2 and player3, so each player ends on its index.
	        if (stepTimer < 0.08f)
	            return;
	        stepTimer = 0;
	        SelectPlayerView view_ = (SelectPlayerView) view;
	        animFrame = animFrame + 1;
	        if (animFrame >= 3) 
	            animFrame = 0;
	        
	        if (animFrame == 0) {
	        		if (remainingSteps <= 4) {
	        			view_.setJobLevel(World.getInstance().player1, index1);
	        		} else {
	        			view_.randomizeJob(World.getInstance().player1);
	        		}
	        } else if (animFrame == 1) {
	        	if (remainingSteps <= 4) {
	    			view_.setJobLevel(World.getInstance().player2, index2);
	    		} else {
	    			view_.randomizeJob(World.getInstance().player2);
	    		}
	        } else {
	        	if (remainingSteps <= 4) {
	    			view_.setJobLevel(World.getInstance().player3, index3);
	    		} else {
	    			view_.randomizeJob(World.getInstance().player3);
	    		}
	        }
	        
	        remainingSteps = remainingSteps - 1;
	        if (remainingSteps <= 0) {
	            canGo = true;
	        }
	        break;
	    case GUIDE_STEP_HINT:
	        // stepTimer is reset when HINT starts, so the hint closes 2 s after it appears. If
	        // onRelease nulls hintView sooner, the step ends at once.
	        if (hintView != null && stepTimer > 2.0f) {
	        		view.removeView(hintView);
	            hintView = null;
	        }
	        if (hintView == null) {
	            canGo = true;
	        }
	        break;
	    case GUIDE_STEP_NORMAL:
	        break;
	    }
	    // GUIDE_STEP_NONE moves on immediately, so the first call enters SELECT. When GuideManager
	    // is not ready, HINT is skipped and the guide goes straight to NORMAL.
	    if (canGo || guideStep == GUIDE_STEP_NONE) {
	        // change step
	        guideStep = guideStep + 1;
	        if (!GuideManager.getInstance().isReady() && guideStep == GUIDE_STEP_HINT) {
	            guideStep = GUIDE_STEP_NORMAL;
	        }
	        startGuideStep(guideStep);
	    }
	}
	
	public void startGuideStep(int step) {
	    switch (step) {
	    case GUIDE_STEP_SELECT:
	        animFrame = 0;
	        stepTimer = 0;
	        remainingSteps = 20;
	        index1 = 0;
	        index2 = 1;
	        index3 = 2;
	        break;
	    case GUIDE_STEP_HINT:
	        stepTimer = 0;
	        showHint();
	        AssetUtil.logVerbose("SelectPlayerStage initGuideStep: =========");
	        break;
	    // Ending the guide hands control back to the action handling in update.
	    case GUIDE_STEP_NORMAL:
	        ((SelectPlayerView)view).guideRunning = false;
	        ((SelectPlayerView)view).overlayVisible = true;
	        ((SelectPlayerView)view).refreshLabels();
	        break;
	    }
	}

	@Override
    public void onClose(HintWindow w) {
	}
	
	/**
	 * Row 0 is skipped as a header. Each other row needs exactly four columns: the first three are
	 * joined as the key and the fourth is the value, so row {0,1,2,85} stores "012" to "85". Rows
	 * of any other length are logged and skipped. It returns false only for null or empty data.
	 */
	public boolean loadRatings(ArrayList data) {
	    if (data == null || data.size()==0) {
	        AssetUtil.logVerbose("load rating no data");
	        return false;
	    }
	    
	    for (int i=1; i<data.size(); ++i) {
	        int idx = 0;
	        String row[] = (String[])data.get(i);
	        if (row.length !=4) {
	            AssetUtil.logVerbose(String.format("Load rating, i=%d wrong count:%d", i, row.length));
	            continue;
	        }
	        
	        StringBuffer key = new StringBuffer();
	        key.append(row[idx]); ++idx;
	        key.append(row[idx]); ++idx;
	        key.append(row[idx]); ++idx;
	        
	        String value = row[idx]; ++idx;
	        ratings.put(key.toString(), value);
	    }
	    
	    return true;
	}
	
	@Override
    public void onLeave() {
		World world = World.getInstance();
        // If any player is missing, onLeave returns before the view and ratings are created.
        if (world.player1 == null || world.player2 == null || world.player3 == null) {
            AssetUtil.log("SelectPlayerStage init: world player is null");
            return;
        }
        
        // The world is released and reinitialized. Players then get slots 1 to 3 with jobs 0 to 2
        // and the left, center and right positions.
        world.release();
        world.init();
        
        world.player1.initNewPlayer(1, 0);
        world.player2.initNewPlayer(2, 1);
        world.player3.initNewPlayer(3, 2);
        
        world.player1.setPositionVector(SelectPlayerView.leftSlotPos);
        world.player2.setPositionVector(SelectPlayerView.centerSlotPos);
        world.player3.setPositionVector(SelectPlayerView.rightSlotPos);

        guideStep = GUIDE_STEP_NONE;
        hintView = null;
        
        // 初始的三个
        index1 = 3;
        index2 = 4;
        index3 = 5;
        
        view = new SelectPlayerView(MainController.context);
        view.stage = this;
        // ratings must exist before loadRatingData runs, because loadRatings puts into it.
        ratings = new HashMap();
        loadRatingData();
	}

    @Override
    public void onRelease(HintWindow w) {
    		// Removing the hint here nulls hintView, which ends the HINT step on the next
    		// advanceGuide.
    		view.removeView(w);
        hintView = null;
    }
    
    public void showHint() {
        String hint = GameResources.getLocalizedString(R.string.SELCET_JOB_HINT);
        // The base position 75,165 is scaled per axis by the device screen scale.
        Vector2 pos = new Vector2(75*DeviceInfo.screenScale.x, 165*DeviceInfo.screenScale.y);
        hintView = new HintWindow(MainController.context);
        hintView.showHintAt(hint, pos, 2);
        hintView.callback = this;
        ((SelectPlayerView) view).pendingAddView = true;
    }
	
	/**
	 * The three swaps order the jobs so that j1 >= j2 >= j3, and the key is written smallest first
	 * to match the row order in loadRatings. Example: jobs 2, 0, 1 keep j1 = 2; the second swap
	 * gives j2 = 1 and j3 = 0, so the key is "012". A key missing from ratings returns -1.
	 */
	public int computeRating() {
	    int j1 = World.getInstance().player1.job;
        int j2 = World.getInstance().player2.job;
        int j3 = World.getInstance().player3.job;
        
        if (j1 <= j2) {
            int t = j2;
            j2 = j1;
            j1 = t;
        }
        if (j2 <= j3) {
            int t = j3;
            j3 = j2;
            j2 = t;
        }
        if (j1 <= j2) {
            int t = j2;
            j2 = j1;
            j1 = t;
        }
        
        String keyString = String.format("%d%d%d", j3, j2, j1);
        String rating = (String) ratings.get(keyString);
        if (rating == null) {
            return -1;
        }
        
        int ratingNum = AssetUtil.parseIntOrNegOne(rating);
        
        return ratingNum;
	}
	
	public boolean loadRatingData() {
	    // Reads data/rating.csv into a list of rows with CsvLoader, loads them into ratings, then
	    // clears the temporary list and returns the result of loadRatings.
	    String fileName = "data/rating.csv";
	    
	    ArrayList d = new ArrayList();
	    CsvLoader.readTableFile(fileName, d);
	    
	    boolean result = loadRatings(d);
	    d.clear();
	    
	    return result;
	}
}
