package com.zallaren.crashreporter;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

/**
 * The crash reporter of an application that shows warnings; initialize makes the one that
 * ExceptionHandlerApplication holds.
 */
public final class CrashReporter {
	public static void initialize() {
		if (ExceptionHandlerApplication.crashReporter == null) {
			ExceptionHandlerApplication.crashReporter = new CrashReporter();
		}
	}
}
