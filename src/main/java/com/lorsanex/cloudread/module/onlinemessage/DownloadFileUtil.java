package com.lorsanex.cloudread.module.onlinemessage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads guestbook voice messages into the app's cache. A file already fetched for the same
 * URL is reused.
 */
public class DownloadFileUtil {

	private static final String AUDIO_DIR = "audio";
	private static final int TIMEOUT = 15 * 1000;

	private DownloadFileUtil() {
	}

	/**
	 * Runs on a worker thread. Returns the local file, or null when the download failed.
	 */
	public static File downloadAudioFile(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return null;
		}
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir = new File(dir, AUDIO_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, getFileName(url));
		if (file.exists() && file.length() > 0) {
			return file;
		}
		// Written under a temporary name first, so a broken download is never taken for a cached
		// file.
		File temp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8 * 1024];
			int len;
			long total = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			out.close();
			out = null;
			if (total <= 0 || !temp.renameTo(file)) {
				temp.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The URL's hash plus its extension, e.g. "1a2b3c.amr".
	 */
	private static String getFileName(String url) {
		String name = Integer.toHexString(url.hashCode());
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot > slash && dot < url.length() - 1) {
			String ext = url.substring(dot + 1);
			int query = ext.indexOf('?');
			if (query >= 0) {
				ext = ext.substring(0, query);
			}
			if (!TextUtils.isEmpty(ext) && ext.length() <= 5) {
				name = name + "." + ext;
			}
		}
		return name;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
