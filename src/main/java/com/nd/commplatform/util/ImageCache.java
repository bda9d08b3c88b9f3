package com.nd.commplatform.util;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;

/**
 * Writes icons into the icon cache as PNG files named &lt;id&gt;_&lt;checksum&gt;.
 */
public class ImageCache {

	private static ImageCache instance;
	private String category = "portrait";

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public synchronized void setCategory(String category) {
		this.category = category;
	}

	/** @return the file's path, null when it could not be written */
	public synchronized String saveBitmap(String id, String checkSum, Bitmap bitmap) {
		if (id == null || bitmap == null) {
			return null;
		}
		File dir = new CacheDirectory(category).getDir();
		dir.mkdirs();
		File file = new File(dir, id + "_" + checkSum);
		try {
			FileOutputStream os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
