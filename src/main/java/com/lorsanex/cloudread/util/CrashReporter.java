/*
 * Acts as an uncaught-exception handler that turns a crash into a text report and keeps only the
 * latest report in a single file named crashlog. The constructor picks where that file lives.
 * uncaughtException builds the report, and writeCrashLog overwrites the file with it. An optional
 * CrashListener, set through setOnCrashListener, then receives the same text along with the thread
 * and throwable. getCrashLog, getCrashLogFile and clearCrashLog let later code read or remove the
 * stored report.
 */
package com.lorsanex.cloudread.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private File file;
	private CrashListener onCrashListener;
	
	/**
	 * Prefers the app's external cache directory; when that returns null, the report goes into a
	 * private app directory named log instead.
	 */
	public CrashReporter( Context context) {
		mContext = context;
		file = context.getExternalCacheDir();
		if(file == null) {
			file = new File(context.getDir("log", Context.MODE_PRIVATE), "crashlog");
		}else {
			file = new File(file, "crashlog");
		}
	}
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringBuilder infoString = new StringBuilder();
		
		infoString.append("APP版本号：" + Tool.getVerCode(mContext) + "\n");
		infoString.append("APP版本名：" + Tool.getAPPVersion(mContext) + "\n");
		infoString.append("手机型号：" + Tool.getMOBILE_MODEL() + "\n");
		infoString.append("系统版本：" + Tool.getSYSTEM() + "\n");
		infoString.append("手机厂商：" + Tool.getManufacturer() + "\n");
		infoString.append("运营商：" + Tool.getOperator(mContext) + "\n");
		infoString.append("IMEI：" + Tool.getIMEI(mContext) + "\n");
		// The format field is initialised with the object, before the constructor body runs, so it
		// is ready by the time a crash arrives here.
		infoString.append("日期：" + format.format(new Date( System.currentTimeMillis())) + "\n");
		
		long threadId = thread.getId();
		infoString.append("ThreadInfo " + ": " + "Thread.getName()=" + thread.getName()
       		+ " id=" + threadId + " state=" + thread.getState() + "\n");
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
        // The stack trace is printed into an in-memory stream and appended as text after the
        // device and thread header; a failure here only drops the trace.
        try {
        	baos = new ByteArrayOutputStream();
        	printStream = new PrintStream(baos);
        	ex.printStackTrace(printStream);
        	byte[] data = baos.toByteArray();
        	infoString.append( new String(data));
        }catch(Exception malEx) {
        	
        }finally {
        	try {
        		if(printStream != null) {
        			printStream.close();
        		}
        		if(baos != null) {
        			baos.close();
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }
        // The file is written before the listener runs, so the report is stored even if the
        // listener throws.
        String log = infoString.toString();
        writeCrashLog( log);
        if(onCrashListener != null) {
        	onCrashListener.onCrash( log, thread, ex);
        }
		
	}
	public void setOnCrashListener(CrashListener crashListener) {
		onCrashListener = crashListener;
	}
	
	private void writeCrashLog( String info) {
		FileOutputStream fos = null;
		try {
			// Deleting and recreating the file means each crash replaces the previous report
			// instead of appending to it; on the first write the parent directories are created.
			if(file.exists()) {
				file.delete();
			}else {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write( info.getBytes());
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(fos != null) {
				try {
					fos.close();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	private DateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public String getCrashLog() {
		String crashLog = "";
		FileInputStream inStream = null;
		try {
			if(file.exists()) {
				// Reads the whole file into one buffer sized from its length; returns an empty
				// string when no report exists or reading fails.
				byte[] data = new byte[(int)file.length()];
				inStream = new FileInputStream(file);
				inStream.read(data);
				crashLog = new String(data);
				inStream.close();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(inStream != null) {
				try {
					inStream.close();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return crashLog;
	}
	public File getCrashLogFile() {
		return file;
	}
	
	public void clearCrashLog() {
		if( file.exists()) {
			try {
				file.delete();
			}catch( Exception e) {}
		}
	}
	
	public interface CrashListener {
		public void onCrash(String infoString, Thread thread, Throwable ex);
	}
}
