/*
 * Downloads an image on a new thread into a file under the loader's cache folder, decodes it, and
 * reports 0 with the icon or -2 with null to the listener on the main thread. An existing file
 * skips the download. A file that fails to decode is deleted, so the next call tries again.
 */
package com.nd.commplatform.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

/**
 * Loads an icon by URL into a cache folder and hands it to the listener on the main thread;
 * a cached file is used without loading it again.
 */
public class IconLoader {

	private String directory = "icon";
	private final Handler handler = new Handler(Looper.getMainLooper());

	public synchronized void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @param timeOut connect and read timeout in seconds (at least 1)
	 * @return false when there is nothing to load
	 */
	public boolean load(final String url, final int timeOut, final String title, Context context,
			final NdCallbackListener<NdIcon> callback) {
		if (url == null || url.length() == 0 || callback == null) {
			return false;
		}
		// The file is named by the URL's hash in hex, so the same URL in the same folder reuses
		// one file.
		final File file = new File(new CacheDirectory(directory).getDir(), Integer.toHexString(url.hashCode()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				boolean cached = file.exists();
				try {
					if (!cached) {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						// A timeout of 0 or less becomes 1 second; 5 gives 5000 ms for both the
						// connect and the read.
						int ms = Math.max(1, timeOut) * 1000;
						conn.setConnectTimeout(ms);
						conn.setReadTimeout(ms);
						InputStream is = null;
						FileOutputStream os = null;
						File tmp = null;
						try {
							is = conn.getInputStream();
							file.getParentFile().mkdirs();
							// The data goes to a temporary file that is renamed only when
							// complete, so a broken download never appears under the final name.
							tmp = File.createTempFile("icon", null, file.getParentFile());
							os = new FileOutputStream(tmp);
							byte[] buf = new byte[8192];
							int n;
							while ((n = is.read(buf)) > 0) {
								os.write(buf, 0, n);
							}
							os.close();
							tmp.renameTo(file);
						} finally {
							if (os != null) {
								try {
									os.close();
								} catch (Exception ignored) {
								}
							}
							if (is != null) {
								try {
									is.close();
								} catch (Exception ignored) {
								}
							}
							conn.disconnect();
							// After a successful rename nothing remains at the temporary path;
							// otherwise this removes the partial file.
							if (tmp != null) {
								tmp.delete();
							}
						}
					}
					bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap == null) {
						file.delete();
					}
				} catch (Exception e) {
					file.delete();
				}
				final NdIcon icon = new NdIcon();
				icon.setId(title);
				icon.setImg(bitmap);
				icon.setCached(cached);
				// The cached flag tells whether the file existed before this call, even when
				// decoding then failed.
				final int code = bitmap != null ? 0 : -2;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!callback.isDestroy()) {
							callback.callback(code, code == 0 ? icon : null);
						}
					}
				});
			}
		}, "nd-icon").start();
		return true;
	}
}
