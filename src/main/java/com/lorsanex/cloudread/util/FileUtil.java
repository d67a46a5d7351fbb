package com.lorsanex.cloudread.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.lorsanex.cloudread.exception.NoSdException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Local file helpers of the cloud disk: storage roots, type checks, opening a file in another
 * app, folder depth and size limits, text charset. FileUtils (the offline and start-up file
 * jobs) uses the storage and gzip helpers from here.
 */
public class FileUtil {

	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif");
	private static final List<String> TEXT_TYPES = Arrays.asList("txt", "html", "htm", "xml", "log",
			"ini", "java", "js", "css", "json");

	/**
	 * The mounted storage roots: the primary external storage first, then any other readable
	 * volume under /storage. Throws when none is mounted.
	 */
	public static List<String> getSdCardPath() throws NoSdException {
		List<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		}
		File[] volumes = new File("/storage").listFiles();
		if (volumes != null) {
			for (File volume : volumes) {
				String name = volume.getName();
				if (volume.isDirectory() && volume.canRead() && !"emulated".equals(name)
						&& !"self".equals(name) && !paths.contains(volume.getPath())) {
					paths.add(volume.getPath());
				}
			}
		}
		if (paths.isEmpty()) {
			throw new NoSdException("没有检测到SD卡，");
		}
		return paths;
	}

	public static boolean checkIsImageFile(String ext) {
		return ext != null && IMAGE_TYPES.contains(ext.toLowerCase(Locale.US));
	}

	public static boolean checkIsTextFile(String ext) {
		return ext != null && TEXT_TYPES.contains(ext.toLowerCase(Locale.US));
	}

	public static boolean checkIsExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Opens a local file in another app. False when the path does not exist; a folder is left
	 * as it is (true). Throws ActivityNotFoundException when no app takes the type.
	 */
	public static boolean openFile(Context context, String path) {
		if (path == null) {
			return false;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return openFile(context, path, dot >= 0 ? name.substring(dot + 1) : "");
	}

	public static boolean openFile(Context context, String path, String ext) {
		if (!checkIsExist(path)) {
			return false;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			return true;
		}
		String type = ext == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
		return true;
	}

	/** The folder's entries, folders first, each part by name; null when it cannot be listed. */
	public static File[] typeOrder(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return files;
	}

	/** Wraps the entity's content in a gzip reader when it is gzip-encoded. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream responseStream = entity.getContent();
		if (responseStream == null) {
			return responseStream;
		}
		Header header = entity.getContentEncoding();
		if (header == null || header.getValue() == null) {
			return responseStream;
		}
		if (header.getValue().contains("gzip")) {
			responseStream = new GZIPInputStream(responseStream);
		}
		return responseStream;
	}

	/** Accepts sub-folders only, for building a folder tree. */
	public static FileFilter getDirFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
	}

	/** The entry of parent named name, or null. */
	public static File getChildFile(File parent, String name) {
		if (parent == null || name == null) {
			return null;
		}
		File child = new File(parent, name);
		return child.exists() ? child : null;
	}

	/**
	 * The depth of the folder tree at path, counting path itself as start: a folder without
	 * sub-folders gives start, one level of sub-folders start + 1, and so on.
	 */
	public static int checkFileLevel(String path, int start) {
		File[] dirs = new File(path).listFiles(getDirFileFilter());
		int level = start;
		if (dirs != null) {
			for (File dir : dirs) {
				level = Math.max(level, checkFileLevel(dir.getPath(), start + 1));
			}
		}
		return level;
	}

	/** The number of files (not folders) at path and below; 1 for a file. */
	public static int countFile(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			return file.exists() ? 1 : 0;
		}
		int count = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				count += countFile(child.getPath());
			}
		}
		return count;
	}

	/**
	 * The charset of a text file: from its byte-order mark, else UTF-8 when the start of the
	 * file decodes as UTF-8, else GBK.
	 */
	public static String get_charset(File file) throws IOException {
		byte[] head = new byte[8192];
		int len;
		InputStream in = new FileInputStream(file);
		try {
			len = in.read(head);
		} finally {
			in.close();
		}
		if (len <= 0) {
			return "UTF-8";
		}
		if (len >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
			return "UTF-8";
		}
		if (len >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
			return "UTF-16LE";
		}
		if (len >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
			return "UTF-16BE";
		}
		// A multi-byte character cut at the end of the buffer is not an error.
		int end = len;
		while (end > 0 && end > len - 3 && (head[end - 1] & 0xC0) == 0x80) {
			end--;
		}
		if (end > 0 && (head[end - 1] & 0xC0) == 0xC0) {
			end--;
		}
		try {
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(head, 0, end));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	/** Deletes the folder and everything in it. */
	public static boolean delFolder(String folderPath) {
		return FileUtils.delFolder(folderPath);
	}
}
