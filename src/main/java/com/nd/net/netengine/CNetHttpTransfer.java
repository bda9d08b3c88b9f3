package com.nd.net.netengine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;

/**
 * HTTP transfers of the platform: POST of a request packet into a BufferData, and GET of a file.
 * Each call returns a transfer id at once; the work runs on a worker thread and its events reach
 * the MessageHandler on the main thread: onProcessComplete when done, onBuildConnect(id, 1) when no
 * connection could be made, onProcessError(id, code, e) when the transfer failed; exactly one of them.
 */
public class CNetHttpTransfer {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static CNetHttpTransfer instance;

	private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "nd-net");
			t.setDaemon(true);
			return t;
		}
	});
	private final HashSet<Integer> cancelled = new HashSet<Integer>();
	/** running transfers: their connection, or a marker before it is open */
	private final HashMap<Integer, Object> connections = new HashMap<Integer, Object>();
	private final HashMap<Integer, String> filePaths = new HashMap<Integer, String>();
	private int nextId = 1;
	private boolean cacheHeaderFields = true;

	public static synchronized CNetHttpTransfer getInstance() {
		if (instance == null) {
			instance = new CNetHttpTransfer();
		}
		return instance;
	}

	public synchronized void setCacheHeaderFields(boolean cache) {
		cacheHeaderFields = cache;
	}

	private synchronized int newId() {
		return nextId++;
	}

	synchronized boolean isCancelled(int id) {
		return cancelled.contains(id);
	}

	private synchronized void register(int id, HttpURLConnection conn) {
		if (!cancelled.contains(id)) {
			connections.put(id, conn);
		}
	}

	private synchronized void unregister(int id) {
		connections.remove(id);
	}

	private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(cacheHeaderFields);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		return conn;
	}

	/**
	 * Opens and registers the connection (a POST of postBody when it is not null); null after
	 * reporting onBuildConnect(id, 1) when no connection could be made.
	 */
	private HttpURLConnection connect(int id, String url, Map<String, String> headers, byte[] postBody,
			MessageHandler handler) {
		try {
			HttpURLConnection conn = open(url, headers);
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setFixedLengthStreamingMode(postBody.length);
			}
			register(id, conn);
			conn.connect();
			return conn;
		} catch (Exception e) {
			unregister(id);
			deliver(handler, MessageHandler.MSG_CONNECT, id, 1, null);
			return null;
		}
	}

	/** POSTs the packet; the response body lands in out before onProcessComplete(id, length). */
	public int netPostGetData(final String url, final byte[] body, final BufferData out,
			final Map<String, String> headers, final MessageHandler handler, Context context) {
		final int id = newId();
		workers.execute(new Runnable() {
			@Override
			public void run() {
				final byte[] data = body == null ? new byte[0] : body;
				HttpURLConnection conn = connect(id, url, headers, data, handler);
				if (conn == null) {
					return;
				}
				try {
					OutputStream os = conn.getOutputStream();
					os.write(data);
					os.close();
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status);
					}
					byte[] response = readAll(conn.getInputStream());
					if (out != null) {
						out.setByteBuffer(response);
					}
					deliver(handler, MessageHandler.MSG_COMPLETE, id, response.length, null);
				} catch (Exception e) {
					deliver(handler, MessageHandler.MSG_ERROR, id, 1, e);
				} finally {
					conn.disconnect();
					unregister(id);
				}
			}
		});
		return id;
	}

	/** GETs url into savePath, reporting the percentage done; getFilePath(id) gives the file. */
	public int netGetFile(final String url, final String savePath, boolean resume,
			final Map<String, String> headers, final MessageHandler handler, Context context) {
		final int id = newId();
		synchronized (this) {
			filePaths.put(id, new File(savePath).getAbsolutePath());
			// registered before this call returns: the caller checks it right away
			connections.put(id, new Object());
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = connect(id, url, headers, null, handler);
				if (conn == null) {
					return;
				}
				OutputStream os = null;
				try {
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status);
					}
					long total = conn.getContentLength();
					File file = new File(savePath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream is = conn.getInputStream();
					os = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					int n;
					while ((n = is.read(buf)) > 0) {
						if (isCancelled(id)) {
							break;
						}
						os.write(buf, 0, n);
						done += n;
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != lastPercent) {
							lastPercent = percent;
							deliver(handler, MessageHandler.MSG_UPDATE, id, percent, null);
						}
					}
					is.close();
					os.close();
					os = null;
					deliver(handler, MessageHandler.MSG_COMPLETE, id, 0, null);
				} catch (Exception e) {
					deliver(handler, MessageHandler.MSG_ERROR, id, 1, e);
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							// already failed
						}
					}
					conn.disconnect();
					unregister(id);
				}
			}
		});
		return id;
	}

	private void deliver(MessageHandler handler, int what, int id, int arg, Exception e) {
		if (handler != null && !isCancelled(id)) {
			handler.post(what, id, arg, e);
		}
	}

	/** Stops a transfer; no later event of it is delivered. Safe for finished or unknown ids. */
	public void netCancelTransfer(int id, MessageHandler handler) {
		Object conn;
		synchronized (this) {
			cancelled.add(id);
			conn = connections.remove(id);
		}
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
		}
	}

	public synchronized String getFilePath(int id) {
		return filePaths.get(id);
	}

	/** The connection of a running transfer, null once it ended. */
	public synchronized Object getHttpURLConnectionByMap(int id) {
		return connections.get(id);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
}
