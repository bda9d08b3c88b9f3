/*
 * Holds the sound and music on/off switches, which live in SoundManager and MusicPlayer. It saves
 * them as the strings true and false in a preference file of its own. saveSettings and
 * loadSettings both reach SharedPreferences through MainController.activity, so the controller
 * must be built first.
 */
package com.lantenor.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.MusicPlayer;
import com.lantenor.util.SoundManager;

public class SettingManager {
	// user preference
	String prefName = "com.lantenor.hero";

	private static SettingManager instance = null;

	float soundVolume = 1.0f;

	float musicVolume = 1.0f;

	private SettingManager() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
			return instance;
		} else {
			return instance;
		}
	}

	public boolean isSoundOn() {
		return SoundManager.getInstance().soundEnabled;
	}

	public void setSoundOn(boolean on) {
		SoundManager.getInstance().setSoundEnabled(on);
	}

	public boolean isMusicOn() {
		return MusicPlayer.getInstance().enabled;
	}

	public void setMusicOn(boolean on) {
		MusicPlayer.getInstance().setEnabled(on);
	}

	public void saveSettings() {

		/* save setting significance data */
		Activity activity = MainController.activity;
		SharedPreferences settings = activity.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// %b turns each flag into true or false, matching the check in loadSettings.
		String isSoundOn = String.format("%b",
				SoundManager.getInstance().soundEnabled);
		String isMusicOn = String.format("%b",
				MusicPlayer.getInstance().enabled);
		editor.putString("isSoundOn", isSoundOn);
		editor.putString("isMusicOn", isMusicOn);
		editor.commit();

	}

	public void loadSettings() {
		Activity activity = MainController.activity;
		SharedPreferences settings = activity.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		String isSoundOn = settings.getString("isSoundOn", null);
		String isMusicOn = settings.getString("isMusicOn", null);

		// A missing key leaves the current switch as it is. A stored value other than exactly true
		// turns it off.
		if (isSoundOn == null) {
			AssetUtil.logVerbose("settingMgr loadSetting: isSoundOn is null");
		} else {
			if (isSoundOn.equals("true")) {
				SettingManager.getInstance().setSoundOn(true);
			} else {
				SettingManager.getInstance().setSoundOn(false);
			}

		}

		if (isMusicOn == null) {
			AssetUtil.logVerbose("settingMgr loadSetting: isMusicOn is null");
		} else {
			if (isMusicOn.equals("true")) {
				SettingManager.getInstance().setMusicOn(true);
			} else {
				SettingManager.getInstance().setMusicOn(false);
			}
		}
	}
}
