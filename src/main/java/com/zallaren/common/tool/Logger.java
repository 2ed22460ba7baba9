package com.zallaren.common.tool;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Trace and error log. Lines go to android.util.Log under the tag; in verbose mode they are also
 * kept for the log file that init names and written there by flush.
 */
public final class Logger {
	public static boolean verbose = false;
	public static boolean showWarnings = false;

	private static String tag = "Logger";
	private static String logPath = null;
	private static final StringBuilder pending = new StringBuilder();

	public static synchronized void init(String path, String logTag) {
		logPath = path;
		tag = logTag;
	}

	public static void traceEnter() {
		if (verbose) {
			trace("enter " + caller());
		}
	}

	public static void traceExit() {
		if (verbose) {
			trace("exit " + caller());
		}
	}

	public static void traceMessage(String message) {
		trace(message);
	}

	public static void logWarning(String message) {
		Log.w(tag, String.valueOf(message));
		keep("W " + message);
	}

	public static void logException(Throwable t) {
		Log.e(tag, String.valueOf(t), t);
		keep("E " + Log.getStackTraceString(t));
	}

	public static synchronized void flush() {
		if (logPath != null && pending.length() > 0) {
			FileWriter out = null;
			try {
				out = new FileWriter(logPath, true);
				out.write(pending.toString());
				pending.setLength(0);
			} catch (IOException e) {
				Log.e(tag, "cannot write " + logPath, e);
			} finally {
				CommonTools.closeQuietly(out);
			}
		}
	}

	private static void trace(String message) {
		if (verbose) {
			Log.d(tag, String.valueOf(message));
			keep("D " + message);
		}
	}

	private static synchronized void keep(String line) {
		if (verbose) {
			pending.append(line).append('\n');
			if (pending.length() > 8192) {
				flush();
			}
		}
	}

	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : "";
	}
}
