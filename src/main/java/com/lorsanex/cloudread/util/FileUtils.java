package com.lorsanex.cloudread.util;

import android.content.Context;

import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.exception.NoSdException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;

/**
 * File jobs of the start-up and the offline news: assets, deleting folders, downloading the
 * article CSS/JS, unpacking offline packages. The storage and gzip helpers are FileUtil's.
 */
public class FileUtils {

	/** An asset's whole text, as UTF-8. */
	public static String getAssetsContent(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Deletes everything inside the folder, keeping the folder itself. */
	public static boolean delAllFile(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					ok &= delFolder(child.getPath());
				} else {
					ok &= child.delete();
				}
			}
		}
		return ok;
	}

	/** Deletes the folder and everything in it. */
	public static boolean delFolder(String folderPath) {
		File dir = new File(folderPath);
		if (!dir.exists()) {
			return false;
		}
		delAllFile(folderPath);
		return dir.delete();
	}

	/**
	 * Downloads url into SysConstants.LOCALPATH under name: 0 on success, -1 on failure.
	 */
	public static int downLoad(String url, String name) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = new File(SysConstants.LOCALPATH, name);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return 0;
		} catch (IOException e) {
			file.delete();
			return -1;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static List<String> getSdCardPath() throws NoSdException {
		return FileUtil.getSdCardPath();
	}

	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		return FileUtil.getUngzippedContent(entity);
	}

	/** Unpacks the zip file into targetDir (created when missing). */
	public static void unZip(String zipPath, String targetDir) throws IOException {
		File target = new File(targetDir);
		target.mkdirs();
		String root = target.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				// Entries may not leave the target folder.
				if (!out.getCanonicalPath().startsWith(root)) {
					throw new IOException("Bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					closeQuietly(in);
					closeQuietly(os);
				}
			}
		} finally {
			zip.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		return bos.toByteArray();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
