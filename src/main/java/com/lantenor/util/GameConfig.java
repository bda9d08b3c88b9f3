/*
 * Holds static game settings: the app's version name, job unlock flags, reward tables, and icon
 * and panel sizes scaled to the screen.
 */
package com.lantenor.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lantenor.ui2.MainController;

public class GameConfig {
	public static String versionName;
	/** Jobs 3, 4 and 5: 1 lets a finished game unlock the job for free; 0 only a purchase does. */
	public static int[] jobUnlockFlags = { 0, 0, 0 };

	/**
	 * These sizes are computed when the class is first used, so DeviceInfo.initScreen must have
	 * set screenScale by then. A scale of 1.5 gives an iconSize of 84.
	 */
	public static final int iconSize = (int)(56.0f * DeviceInfo.screenScale.x);
	public static final int smallIconSize = (int)(28.0f * DeviceInfo.screenScale.x);
	public static final int panelHeight= (int)(100.0f * DeviceInfo.screenScale.y);


	public static final int[] emptyIntsB = {};
	public static final int[] emptyIntsC = {};
	public static final int[] emptyIntsD = {};
	public static final int[] emptyIntsE = {};
	public static final int[] rewardIntervals = {86400, 604800, 2592000};
	public static final int[] rewardFlags = {0, 1, 0};
	public static final int[] emptyIntsH = {};
	
	/**
	 * If the package lookup fails, the stack trace is printed and versionName keeps its previous
	 * value, null at first.
	 */
	public static void loadVersionName() {
		PackageManager packageManager = MainController.activity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(MainController.activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
