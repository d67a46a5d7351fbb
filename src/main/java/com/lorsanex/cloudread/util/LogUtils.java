/*
 * Android logging wrappers that prefix each message with the calling thread, class, method and
 * line, found by walking the current stack. Each level has a short form that uses a fixed tag and
 * a form that takes a tag. LOGABLE_FLAG switches all output off, and LOG_LEVEL sets the lowest
 * level written.
 */
package com.lorsanex.cloudread.util;

import android.util.Log;

/**
 * default is debug mode
 * 
 */
public class LogUtils {

	/**
	 * VERBOSE is the lowest Android level, so every level passes the checks below.
	 */
	private static final int LOG_LEVEL = Log.VERBOSE;
	private static final boolean LOGABLE_FLAG = true;
	private static final String TAG = "com.lorsanex.cloudread";

	/**
	 * Returns the first frame that is not native and not in Thread or LogUtils, which is the code
	 * that called a logging method. The result has the form [thread]: class.method:line followed
	 * by a newline, or null if no such frame exists.
	 */
	private static String getFunctionName() {
		String result = null;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			String stacktraceClassName = st.getClassName();
			if (stacktraceClassName.equals(Thread.class.getName())) {
				continue;
			}
			if (stacktraceClassName
					.equals(LogUtils.class.getName())) {
				continue;
			}

			return "[" + Thread.currentThread().getName() + "]: "
					+ stacktraceClassName + "." + st.getMethodName() + ":"
					+ st.getLineNumber() + "\n";
		}
		return result;
	}

	public static void i(Object info) {
		i(TAG, info);
	}

	public static void i(String classTag, Object info) {
		if (!LOGABLE_FLAG) {
			return;
		}
		if (Log.INFO >= LOG_LEVEL) {
			String name = getFunctionName();
			if (name != null) {
				Log.i(classTag, name + " - " + info);
			} else {
				// Without caller information the message is logged bare; info must not be null
				// here because toString is called on it.
				Log.i(classTag, info.toString());
			}
		}
	}

	public static void d(Object info) {
		d(TAG, info);
	}

	public static void d(String classTag, Object info) {
		if (!LOGABLE_FLAG) {
			return;
		}
		if (Log.DEBUG >= LOG_LEVEL) {
			String name = getFunctionName();
			if (name != null) {
				Log.d(classTag, name + " - " + info);
			} else {

				Log.d(classTag, info.toString());
			}
		}
	}

	public static void v(Object info) {
		v(TAG, info);
	}

	public static void v(String classTag, Object info) {
		if (!LOGABLE_FLAG) {
			return;
		}
		if (Log.VERBOSE >= LOG_LEVEL) {
			String name = getFunctionName();
			if (name != null) {
				Log.v(classTag, name + " - " + info);
			} else {

				Log.v(classTag, info.toString());
			}
		}
	}

	public static void w(Object info) {
		w(TAG, info);
	}

	public static void w(String classTag, Object info) {
		if (!LOGABLE_FLAG) {
			return;
		}
		if (Log.WARN >= LOG_LEVEL) {
			String name = getFunctionName();
			if (name != null) {
				Log.w(classTag, name + " - " + info);
			} else {

				Log.w(classTag, info.toString());
			}
		}
	}

	public static void e(Object info) {
		e(TAG, info);
	}

	public static void e(String classTag, Object info) {
		if (!LOGABLE_FLAG) {
			return;
		}
		if (Log.ERROR >= LOG_LEVEL) {
			String name = getFunctionName();
			if (name != null) {
				Log.e(classTag, name + " - " + info);
			} else {
				// This fallback logs under the fixed tag rather than classTag.
				Log.e(TAG, info.toString());
			}
		}
	}
}
