/*
 * Base Application class that stores the application context in a static so code without a Context
 * can reach it. It also answers whether this package is the default home app. When verbose logging
 * is on, it installs itself as the default uncaught exception handler and, if warnings are shown,
 * also initializes the crash reporter. Because it is abstract, subclasses supply the handler
 * method itself.
 */
package com.zallaren.exceptionhandler;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zallaren.common.tool.Logger;
import com.zallaren.crashreporter.CrashReporter;

public abstract class ExceptionHandlerApplication extends Application implements Thread.UncaughtExceptionHandler {

	public static CrashReporter crashReporter;
	public static boolean handlerActive = false;

	private static Context appContext = null;

	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Resolves the MAIN/HOME intent with MATCH_DEFAULT_ONLY and returns true only when the chosen
	 * activity belongs to this package. Before onCreate has stored the context, it returns false.
	 */
	public static final boolean isDefaultHomeApp() {
		if(appContext != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	
			ResolveInfo homeActivity = appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if(homeActivity.activityInfo.packageName.equals(appContext.getPackageName())) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		if (Logger.verbose) {
			if (Logger.showWarnings) {
				CrashReporter.initialize();
			}

			// The handler is installed only when verbose logging is on. Otherwise uncaught
			// exceptions keep the platform's default handler.
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
}
