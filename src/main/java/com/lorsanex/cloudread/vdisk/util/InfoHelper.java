package com.lorsanex.cloudread.vdisk.util;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.lorsanex.cloudread.db.VdiskInfoHelper;
import com.lorsanex.cloudread.vdisk.model.FileInfo;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InfoHelper {

	public final static String SDCARD = "/sdcard";
	public final static String SDCARD_MNT = "/mnt/sdcard";

	/**
	 * Formats the current time with hyphens and underscores instead of colons and spaces, so the
	 * text can be used as a file name; the SS field is milliseconds padded to at least two digits.
	 */
	public static String getFileName() {
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SS");
		String strDate = simpleDateFormat1.format(new Timestamp(System.currentTimeMillis()));
		return strDate;
	}

	public static String getCamerPath() {
		return Environment.getExternalStorageDirectory() + File.separator + "FounderNews" + File.separator;
	}

	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
	    String filePath = null;

	    String uriString = uri.toString();
	    uriString = Uri.decode(uriString);

	    String pre1 = "file://" + SDCARD + File.separator;
	    String pre2 = "file://" + SDCARD_MNT + File.separator;

	    if(uriString.startsWith(pre1)) {
	        filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + uriString.substring(pre1.length());
	    } else if(uriString.startsWith(pre2)) {
	        filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + uriString.substring(pre2.length());
	    }

	    return filePath;
	}

	/**
	 * Returns true whenever the system reports an active network, without checking whether that
	 * network is actually connected.
	 */
	public static boolean checkNetWork(
		Context context) {
		boolean newWorkOK = false;
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager.getActiveNetworkInfo() != null) {
			newWorkOK = true;
		}
		return newWorkOK;
	}
    
    /**
     * A sample size of 4 decodes a quarter of the width and height, so a 4000x3000 image comes
     * back as 1000x750, a sixteenth of the pixels; the result is null if the file cannot be
     * decoded.
     */
    public static Bitmap getScaleBitmap(Context context,String filePath) {  
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inSampleSize = 4;  
        return BitmapFactory.decodeFile(filePath, opts);
    }    
    
	public static int getTopFileId(Context context) {
		int topFileID = 0;
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			// Only the operation sits inside this try, so close still runs when the query throws,
			// while a failure in the constructor or open skips close and lands in the outer catch.
			try {
				topFileID = vdiskInfoHelper.getTopFileId();
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {

		}
		return topFileID;
	}
	
	public static FileInfo getFileInfo(Context context, int fileID) {
		FileInfo fileInfo = null;
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				fileInfo = vdiskInfoHelper.getfileInfo(fileID);
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {
			
		}
		return fileInfo;
	}
	
	public static void addFileInfo(Context context, FileInfo fileInfo) {
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				vdiskInfoHelper.insert(fileInfo);
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {

		}
	}
	
	public static void deleteFileInfo(
		Context context,
		String... fileId) {
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				// Each id is parsed with Integer.valueOf, and a non-numeric id throws
				// NumberFormatException, which the outer catch does not handle, though the finally
				// still closes the helper and ids before it are already deleted. An empty argument
				// list just opens and closes the helper.
				int icount = fileId.length;
				for (int i = 0; i < icount; i++) {
					vdiskInfoHelper.delete(Integer.valueOf(fileId[i]));
				}
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {

		}
	}
	
	public static void updateFileInfo(Context context, FileInfo fileinfo) {
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				vdiskInfoHelper.update(fileinfo);
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {

		}
	}
	
	public static ArrayList<FileInfo> getFileListInfo(Context context, int parentID) {
		ArrayList<FileInfo> extraData = null;
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				extraData = vdiskInfoHelper.getFileListInfo(parentID);
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {
			
		}
		// An empty list is reported as null, the same as a failed query.
		if(extraData == null||extraData.size()==0) {
			return null;
		}
		return extraData;
	}
	
	public static ArrayList<FileInfo> getAllFileInfo(Context context) {
		ArrayList<FileInfo> extraData = null;
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				extraData = vdiskInfoHelper.getAllFileInfo();
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {
			
		}
		if(extraData == null||extraData.size()==0) {
			return null;
		}
		return extraData;
	}
	
	public static ArrayList<FileInfo> getFolderListInfo(Context context, int parentID) {
		ArrayList<FileInfo> extraData = null;
		try {
			VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
			vdiskInfoHelper.open();
			try {
				extraData = vdiskInfoHelper.getFolderListInfo(parentID);
			} finally {
				vdiskInfoHelper.close();
			}
		} catch (SQLiteException e) {
			
		}
		if(extraData == null||extraData.size()==0) {
			return null;
		}
		return extraData;
	}
	
	public static boolean saveAllFileInfo(Context context ,ArrayList<FileInfo> fileInfos) {
		boolean status = false;
		try {
			// A null or empty list skips the database entirely and returns false.
			if(fileInfos!=null&&fileInfos.size()>0) {
				VdiskInfoHelper vdiskInfoHelper = new VdiskInfoHelper(context);
				vdiskInfoHelper.open();
				try {
					status = vdiskInfoHelper.saveAllFileInfo(fileInfos);
				} finally {
					vdiskInfoHelper.close();
				}
			}
		} catch (SQLiteException e) {
			
		}
		return status;
		
	}
}
