/*
 * Formats messages with String.format and writes them under one tag; release mode silences info,
 * debug and time but never warning or error.
 */
package kr.co.cymetor.utils;

import android.util.Log;

/**
 * Log front end on android.util.Log. A format that does not match its arguments is printed as
 * given, so logging never throws.
 */
public class LOG {

	private static String logTag = "SEM";
	private static boolean releaseMode = false;

	public static void setLogTag(String tag) {
		if (tag != null) logTag = tag;
	}

	public static void setReleaseMode(boolean release) {
		releaseMode = release;
	}

	public static void info(String format, Object... args) {
		if (!releaseMode) Log.i(logTag, format(format, args));
	}

	public static void debug(String format, Object... args) {
		if (!releaseMode) Log.d(logTag, format(format, args));
	}

	public static void time(String format, Object... args) {
		if (!releaseMode) Log.v(logTag, format(format, args));
	}

	public static void warning(String format, Object... args) {
		Log.w(logTag, format(format, args));
	}

	public static void error(String format, Object... args) {
		Log.e(logTag, format(format, args));
	}

	public static void error(Throwable e) {
		// The throwable also goes to Log.e, so its stack trace is logged.
		Log.e(logTag, String.valueOf(e), e);
	}

	private static String format(String format, Object... args) {
		// With no arguments the format is returned untouched, so a message holding "%" logs as
		// written; a null format logs as "null".
		if (format == null || args == null || args.length == 0) return String.valueOf(format);
		try {
			return String.format(format, args);
		} catch (RuntimeException e) {
			// Example: format("%d", "x") throws IllegalFormatConversionException and logs as "%d
			// x".
			StringBuilder sb = new StringBuilder(format);
			for (Object arg : args) sb.append(" ").append(arg);
			return sb.toString();
		}
	}
}
