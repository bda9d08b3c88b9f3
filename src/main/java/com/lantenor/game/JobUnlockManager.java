/*
 * Tracks whether jobs 3, 4 and 5 are unlocked and stores each flag as a "true" or "false" string
 * in SharedPreferences under prefName. The single instance loads the stored flags when it is
 * constructed, so MainController.activity must be set before the first getInstance call.
 * canUnlockJob, unlockJobsByEquipment and hasUnlockableJob read entries 0, 1 and 2 of
 * GameConfig.jobUnlockFlags for jobs 3, 4 and 5. unlockJob sets one flag in memory and then writes
 * all three back through save.
 */
package com.lantenor.game;

import android.content.SharedPreferences;

import com.lantenor.ui2.MainController;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameConfig;

// job 3 is the priest, job 4 the second warrior, job 5 the second thief.
public class JobUnlockManager	
{
	private JobUnlockManager(){
		load();
	}

	public static JobUnlockManager getInstance(){
		if(instance == null){
			instance = new JobUnlockManager();
		}
		return instance;
	}

	/**
	 * Any job other than 3, 4 or 5 counts as unlocked, so the methods below never offer or unlock
	 * such a job.
	 */
	public boolean isJobUnlocked(int job){
		if (job == 3) {
			return priestUnlocked;
		}
		if (job == 4) {
			return warrior2Unlocked;
		}
		if (job == 5) {
			return thief2Unlocked;
		}
		
		return true;
	}

	public void save(){
		SharedPreferences pref = MainController.activity.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = pref.edit();

		// With a boolean argument, %b yields exactly "true" or "false", which is the text load
		// compares against.
		String unlockstrpriest 	  = String.format("%b", priestUnlocked ? true : false); 
		String unlockstrwarrior2  = String.format("%b", warrior2Unlocked ? true : false); 
		String unlockstrthief2 	  = String.format("%b", thief2Unlocked ? true : false);

		editor.putString("mPriestIsUnlocked",unlockstrpriest);
		editor.putString("mWarrior2IsUnlocked",unlockstrwarrior2);
		editor.putString("mThief2IsUnlocked",unlockstrthief2);

		// commit writes synchronously, so the flags are stored before unlockJob returns.
		editor.commit();
	}

	public void unlockJob(int job){

		// An already unlocked job returns here without saving, which also makes any job outside
		// 3–5 a no-op.
		if (isJobUnlocked(job)) {
			AssetUtil.logVerbose( String.format("unlock job (%d), job is already unlocked!", job));
			return;
		}

		if (job == 3) 
			priestUnlocked = true;

		if (job == 4) 
			warrior2Unlocked = true;

		if (job == 5) 
			thief2Unlocked = true;

		save();
	}

	public void 	load(){

		final SharedPreferences pref = MainController.activity.getSharedPreferences(prefName, 0);
		String unlockstrpriest 	  = pref.getString("mPriestIsUnlocked",null);
		String unlockstrwarrior2  = pref.getString("mWarrior2IsUnlocked",null);
		String unlockstrthief2 	  = pref.getString("mThief2IsUnlocked",null);

		// load only ever sets flags to true, and a missing key (null) leaves the current value, so
		// calling load again cannot relock a job.
		if ("true".equals(unlockstrpriest)) {
			priestUnlocked = true;
		}

		if ("true".equals(unlockstrwarrior2)) {
			warrior2Unlocked = true;
		}

		if ("true".equals(unlockstrthief2)) {
			thief2Unlocked = true;
		}
	}

	public boolean canUnlockJob(int job){

		if (isJobUnlocked(job)) {
			return false;
		}

		// Entries 0, 1 and 2 gate jobs 3, 4 and 5. For example, with flags {0,1,0} job 4 returns
		// true until it is unlocked, and job 3 returns false.
		int[] flags = GameConfig.jobUnlockFlags;

		if (job == 3 && flags[0] == 1) 
			return true;

		if (job == 4 && flags[1] == 1) 
			return true;

		if (job == 5 && flags[2] == 1) 
			return true;

		return false;
	}

	/**
	 * Each unlockJob call that changes a flag runs its own save, so this can commit up to three
	 * times.
	 */
	public void unlockJobsByEquipment(){
		int[] flags = GameConfig.jobUnlockFlags;

		if (flags[0] == 1) {
			unlockJob(3);
		}

		if (flags[1] == 1) {
			unlockJob(4);
		}

		if (flags[2] == 1) {
			unlockJob(5);
		}
	}
	
	/**
	 * Returns true as soon as one flagged job is still locked, checking the jobs in the order 3,
	 * 4, 5.
	 */
	public boolean hasUnlockableJob(){
		int[] flags = GameConfig.jobUnlockFlags;
	
		if ((flags[0] == 1) && (!isJobUnlocked(3))) {
			return true;
		}

		if ((flags[1] == 1) && (!isJobUnlocked(4))) {
			return true;
		}

		if ((flags[2] == 1) && (!isJobUnlocked(5))) {
			return true;
		}
		
		return false;
	}
	
	private static JobUnlockManager instance = null;

	String prefName = "com.lantenor.hero";

	boolean priestUnlocked 		= false;
	boolean warrior2Unlocked 	= false;
	boolean thief2Unlocked 		= false;
}
