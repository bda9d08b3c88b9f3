package com.nd.commplatform.util;

import java.io.File;

import android.os.Environment;

/**
 * A cache folder under the SDK's icon folder on external storage (ndcommplatform/icon/&lt;name&gt;).
 */
public class CacheDirectory {

	private final File dir;

	public CacheDirectory(String name) {
		dir = new File(getRoot(), name);
	}

	public static File getRoot() {
		File ext = Environment.getExternalStorageDirectory();
		return new File(ext == null ? "/sdcard" : ext.getPath(), "ndcommplatform/icon");
	}

	public File getDir() {
		return dir;
	}

	/** Deletes the files of the folder. */
	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
