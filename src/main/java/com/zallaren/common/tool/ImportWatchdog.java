/*
 * Runs a single background daemon thread that periodically loads settings text, either from a path
 * or URL or from the cloud. It imports that text when its SHA-512 checksum passes the version
 * check. launch starts the thread, or, when the interval changes, replaces its settings and
 * interrupts its sleep; shutdown stops it. While notificationRequired is set, the thread waits on
 * waitLock between fetching and importing until notifyWaiters is called. The loop ends by itself
 * the first time it finds auto import switched off.
 */
package com.zallaren.common.tool;

import android.database.sqlite.SQLiteOpenHelper;

import com.zallaren.common.cloud.CloudAccessDao;
import com.zallaren.common.ui.ImportExportSettings;

import java.util.Date;

public final class ImportWatchdog 
extends Thread
{
	private static ImportWatchdog instance = null;
	private static Object waitLock = new Object();
	private static boolean notificationRequired = false;
	private static boolean importInProgress = false;
	
	private boolean running = true;
	private int intervalMillis = 10 * 60 * 1000;
	private PreferenceStore settings = null;
	public SQLiteOpenHelper dbHelper = null;
	public String lastCheckSum = null;
 	
 	/**
 	 * Creating an instance also resets the static import and notification flags, so every relaunch
 	 * starts with both set to false.
 	 */
 	private ImportWatchdog() {
 		running = true;
 		intervalMillis = 10 * 60 * 1000;
 		settings = null;
 		dbHelper = null;
 		lastCheckSum = null;
		importInProgress = false;
		notificationRequired = false;

	}
	
	public static synchronized void launch(PreferenceStore settings, SQLiteOpenHelper dbHelper, int intervalMinutes) {
		try {
			// a watchdog that has ended (auto import was off at its last pass) cannot be started again
			if (instance == null || !instance.isAlive()) {
				instance = new ImportWatchdog();
				synchronized (instance) {
					instance.setDaemon(true);
					instance.settings = settings;
					instance.dbHelper = dbHelper;
					// Converts minutes to milliseconds; for example, 10 gives 600000. The same
					// product is compared below, so a launch with an unchanged interval changes
					// nothing, not even settings or dbHelper.
					instance.intervalMillis = 1 * intervalMinutes * 60 * 1000; 
					instance.start();
				}
			} else if (instance.intervalMillis != 1 * intervalMinutes * 60 * 1000) {
				synchronized (instance) {
					instance.settings = settings;
					instance.dbHelper = dbHelper;
					instance.intervalMillis = 1 * intervalMinutes * 60 * 1000; 
					// An interrupt during the sleep makes run flag it and sleep again for the new
					// interval before the next fetch.
					instance.interrupt();
				}
			}
		}
		catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
 	
 	public static synchronized void setImportInProgress(boolean inProgress) {
 		Logger.traceMessage("setImportInProgress(boolean) : isImportInProgress=" + inProgress);
 		// The preference is written only when the value changes, and only while an instance with
 		// settings exists.
 		if (importInProgress != inProgress) {
 	 		importInProgress = inProgress;
 	 		if (instance != null && instance.settings != null) {
 				instance.settings.setImportInProgress(importInProgress);
 			}
 		}
 	}

	
 	public static synchronized boolean isImportInProgress() {
 		Logger.traceMessage("isImportInProgress() : isImportInProgress=" + importInProgress);
		return importInProgress;
 	}

 	public static synchronized void notifyWaiters() {
 		Logger.traceEnter();
 		synchronized (waitLock) {
 			waitLock.notifyAll();
 		}
 		Logger.traceExit();
 	}
 	
 	public static synchronized void setNotificationRequired(boolean _notificationRequired) {
 		Logger.traceEnter();
 		Logger.traceMessage("Setting notifycationRequired = " + _notificationRequired);
 		notificationRequired = _notificationRequired;
 		Logger.traceExit();
 	}

 	/**
 	 * Setting running to false and interrupting ends a sleep or a wait on waitLock, so the loop
 	 * exits; clearing instance makes the next launch build a new thread.
 	 */
 	public static synchronized void shutdown() {
 		try {
 			if (instance != null) {
 				synchronized (instance) {
 					instance.running = false;
 					instance.interrupt();
 					instance = null;
 				}
 			}
 		}
 		catch (Exception ex) {
 			Logger.logException(ex);
 		}
 	}
 	
	@Override
	public final void run() {
		boolean sleepInterrupted = false;
		while (running)
		{
			// Any Throwable from fetching or importing is caught below, so an error never ends the
			// thread, and the sleep in finally still runs.
			try {
				// an interrupted sleep means the settings changed; wait again before importing
				if (!sleepInterrupted)
				{
					Logger.traceMessage("Starting Import Watchdog....");
					Logger.traceMessage("Current battery level:"+CommonTools.getBatteryStatus(settings.context));
					if (settings.isAutoImport()) {
						String settingsText = null;
						// Source 0 reads a file path or URL stored in settings; any other source
						// fetches by the configured cloud id.
						if (settings.getAutoImportSource() == 0) {
							settingsText = CommonTools.readTextFromPathOrUrl(settings.getAutoImportFile(ImportExportSettings.defaultFileName));					
						} else {
							Logger.traceMessage("Starting Import From cloud");
							settingsText = CloudSettingsFetcher.fetch(settings.getAutoImportCloudId(), settings.context, settings);
						}
						if (!CommonTools.isBlank(settingsText)) {
							if (notificationRequired) {
								Logger.traceMessage("Waiting for being notified");
								try {
									synchronized (waitLock) {
										waitLock.wait();
									}
								} catch (Exception ex) {Logger.logException(ex);}
								Logger.traceMessage("Finally i got Notified");
								// shutdown interrupts the wait: no import after it
								if (!running) break;
							}
							String checkSum = CommonTools.sha512Hex(settingsText);
							// checkImportVersion decides from the new checksum whether to import.
							// The previous stored checksum is kept in lastCheckSum, and the new
							// one is saved before importing, so it stays recorded even when the
							// import fails.
							if(CommonTools.checkImportVersion(settings,checkSum)) {
								instance.setImportInProgress(true);
								lastCheckSum =settings.getAutoImportCheckSum();
								settings.setAutoImportCheckSum(checkSum);
								Logger.traceMessage("Found New Settings FILE.... ");
								ResultCode resultCode = settings.importSettings(settingsText);
								switch (resultCode) {
									case SUCCESS:
										Logger.traceMessage(">>clearing failed import");
										settings.setFailedImportVersion("");
										if (settings.getAutoImportSource() == 1 && dbHelper != null) {
											// Type 2 marks an automatic import in the access log,
											// which CloudRecordAdapter shows as Auto Imported;
											// imports from the file source write no record.
											CloudAccessDao.saveRecord(dbHelper.getWritableDatabase(), settings.getAutoImportCloudId(), 2, new Date());
										}
										break;								
									default:
										Logger.traceMessage(">>setting failed import :"+resultCode.toString());

										// Stores the result code's name as the failed import
										// version; a later SUCCESS clears it to an empty string.
										settings.setFailedImportVersion(resultCode.toString());				
										break;
								}
							}
						}
					}
					else
					{
						running = false;
					}
				}
			}
			catch (Throwable ex) {
				Logger.logException(ex);
			}
			finally {
				if (running) {
					try {
						Thread.sleep(intervalMillis);
						sleepInterrupted = false;
					} catch (InterruptedException e) {
						Logger.logException(e);
						sleepInterrupted = true;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}
		}
			
 	}
	
}
