/*
 * Gathers device facts into static fields: screen size matched to the requested orientation, half
 * sizes, display density, and a scale against a 480x320 base layout. It also reads the default
 * language and the top CPU frequency. initScreen must run before any code that reads screenScale,
 * such as GameConfig's size constants.
 */
package com.lantenor.util;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DeviceInfo {
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static int halfWidth;
	public static int halfHeight;

    public static Vector2 screenScale;

    public static float density;
	
	public static String getLanguage2() {
		// Returns the default locale's language code.
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}
	
	public static void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
		MainController.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
        // A single device model match takes 20 pixels off the usable height.
        if (android.os.Build.MODEL != null) {
            if (android.os.Build.MODEL.contains("Kindle")) {
            	screenHeight = screenHeight - 20;
            }
            else if (Build.VERSION.SDK_INT >= 11) {
                boolean modelMatches = false;
            	if (modelMatches) {
            		screenHeight = screenHeight - 48;
            	}
            }
        }
        
        // Swaps width and height when they disagree with the orientation the activity requested,
        // so screenWidth is the long side in landscape.
        int orientation = MainController.activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenWidth < screenHeight) {
        	int temp = screenWidth;
        	screenWidth = screenHeight;
        	screenHeight = temp;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenWidth > screenHeight) {
        	int temp = screenWidth;
        	screenWidth = screenHeight;
        	screenHeight = temp;
        }
        
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;

        float originalWidth = 480;
        float originalHeight = 320;
        
        // Both scales are rounded up to the next hundredth unless they are exactly 1: 800 / 480 is
        // about 1.6667, which becomes about 1.67.
        float scaleX = (float)screenWidth / originalWidth;
        float scaleY = (float)screenHeight / originalHeight;
        
        if (scaleX != 1) {
	        float delta = scaleX % 0.01f;
	        if (delta != 0) {
	        	scaleX = scaleX - delta + 0.01f;
	        } 
        }

        if (scaleY != 1) {
	        float delta = scaleY % 0.01f;
	        if (delta != 0) {
	        	scaleY = scaleY - delta + 0.01f;
	        } 
        }
        
        screenScale = new Vector2(scaleX, scaleY);
	}
	
	/**
	 * Runs cat on cpu0's cpuinfo_max_freq file and parses its text; an IOException makes the
	 * result 0.
	 */
	public static int getMaxCpuFreq() {
		String result="";
		InputStream is=null;
		try {
			Process process = new ProcessBuilder(new String[] {
			"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
			}).start();

			is = process.getInputStream();
			// The output is read in 24-byte chunks, and each whole buffer is appended before
			// trimming.
			byte[] line=new byte[24];
			
			while(is.read(line) != -1)
				result += new String(line);
			
			is.close();
		} catch (IOException ex) {
			//no cpu0 freq
			ex.printStackTrace();
			result = "0";
		} 
		return AssetUtil.parseIntOrNegOne(result.trim());	
	}
}
