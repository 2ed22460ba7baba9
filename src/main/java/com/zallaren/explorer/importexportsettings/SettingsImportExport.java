/*
 * Moves the explorer configuration to and from XML with XStream. importSettings parses XML text
 * and checks platform and version. It then writes the general options into ExplorerSettings,
 * replaces both the in-memory folder list and the database rows, and returns a ResultCode.
 * exportSettings reads the same options and the current folder list and returns the XML, or null
 * on failure. Import clears the ImportWatchdog flag on every outcome, after possibly signalling
 * LockedExplorer.restartHandler.
 */
package com.zallaren.explorer.importexportsettings;

import android.os.Message;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.ResultCode;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.database.AllowedFolderDao;
import com.thoughtworks.xstream.XStream;

public final class SettingsImportExport {	
	
	/**
	 * Parses the settings XML and applies the settings and allowed folders it holds.
	 * @return : SUCCESS OR EXCEPTIONS VALUES FROM ResultCode. 
	 */
	public static ResultCode importSettings(String settingsXMLFilePath) {
		// Stays UNKNOWN_ERROR when parsing yields null or an exception is caught. EMPTY_XML is the
		// only other value assigned here; the remaining outcomes return directly.
		ResultCode resultCode = ResultCode.UNKNOWN_ERROR;

		try {
			Logger.traceEnter();

			if (CommonTools.isBlank(settingsXMLFilePath)) {
				System.out
						.println("Settings file not found!!");
				resultCode = ResultCode.EMPTY_XML;
			} else {
				// The argument goes to fromXML(String), which parses it as XML text rather than
				// opening a file. Security is set up and only the three settings classes are
				// allowed, so XML naming any other type fails and ends in the catch.
				XStream xstream = new XStream();
				XStream.setupDefaultSecurity(xstream);
				xstream.allowTypes(new Class[] { LockedExplorerSettings.class,
						GeneralSettings.class, AllowedFolder.class });
				xstream.processAnnotations(LockedExplorerSettings.class);
				LockedExplorerSettings lockedExplorerSettings = (LockedExplorerSettings) xstream
						.fromXML(settingsXMLFilePath);

				if (lockedExplorerSettings != null) {
					// A document without the Platfrom attribute gives a null platform, which
					// throws here and is reported as UNKNOWN_ERROR.
					if (lockedExplorerSettings.getPlatform().equalsIgnoreCase(
							"Android")) {
						if (lockedExplorerSettings.getVersion() == 1) {
							// import setting is version 1.

							if (lockedExplorerSettings.getGeneralSettings() != null) {
								ExplorerSettings
										.setExplorerPassword(lockedExplorerSettings
												.getGeneralSettings()
												.getPassword());
								ExplorerSettings
										.setWallpaper(lockedExplorerSettings
												.getGeneralSettings()
												.getWallpaperPath());

								ExplorerSettings
										.setNoOfTaps(lockedExplorerSettings
												.getGeneralSettings()
												.getNoOfTaps());
								// Booleans are passed to ExplorerSettings in their string form,
								// 'true' or 'false'.
								ExplorerSettings.setHideFileExtensions(String.valueOf(lockedExplorerSettings.getGeneralSettings().isHideFileExtension()));  
								ExplorerSettings.setHideTitle(String.valueOf(lockedExplorerSettings.getGeneralSettings().isHideTitle()));
								ExplorerSettings.setCustomTitleText(lockedExplorerSettings.getGeneralSettings().getCustomTitle());
								ExplorerSettings.setDisableBackButton(String.valueOf(lockedExplorerSettings.getGeneralSettings().getBackButton()));
								ExplorerSettings.setDisableSystemBackButton(String.valueOf(lockedExplorerSettings.getGeneralSettings().getSystemBackButton()));
								ExplorerSettings.setEnableActionSelector(String.valueOf(lockedExplorerSettings.getGeneralSettings().getActionSelector()));
							}
							
							// The parsed list becomes the live folder list before the database is
							// touched, so the ids set below land on the same objects.
							LockedExplorer.settings.setAllowedFolders(lockedExplorerSettings.getAllowedFolders());							
								// Its result is not checked. If it fails, the inserts still run,
								// and paths already present are ignored by the table's UNIQUE
								// rule.
								AllowedFolderDao.deleteAll();
							
							 for (int i = 0; i < LockedExplorer.settings
		                                .getAllowedFolders().size(); i++) {
									// Entries with a blank path stay in the list but are not
									// stored, and they keep their imported id.
									if (!CommonTools
											.isBlank(LockedExplorer.settings
													.getAllowedFolders().get(i).path)) {
										int id = AllowedFolderDao
												.insertFolder(LockedExplorer.settings
														.getAllowedFolders().get(i));
										// Only a real row id replaces the folder's id; a failed
										// insert leaves whatever id the XML carried.
										if (id != -1) {
											LockedExplorer.settings
													.getAllowedFolders().get(i).setId(id);
										}
									}
				                }
							// Read before the finally block clears the flag, so the message is
							// sent only while ImportWatchdog reports an import in progress.
							if (ImportWatchdog.isImportInProgress()){
								Message restartHandlerMsg = new Message();
								restartHandlerMsg.what = 2;
								LockedExplorer.restartHandler.sendMessage(restartHandlerMsg);
							}
							System.out.println("Successfully imported settings file");
							return ResultCode.SUCCESS;
						} else {
							System.out.println("Version Mismatch");
							return ResultCode.UNKNOWN_ERROR;
						}
					} else {
						System.out.println("Platfrom Mismatch");
						return ResultCode.INCOMPATIBLE_PLATFORM;
					}
				}
			}

		} catch (Exception exception) {
			System.out.println("Error while importing settings");
			Logger.logException(exception);
			exception.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, so the import flag never stays set
			// after this method.
			ImportWatchdog.setImportInProgress(false);
			Logger.traceExit();
		}
		return resultCode;
	}

	/**
	 * Method which will export all configuration to the xml string
	 */
	public static String exportSettings() {
		String settingsXMLString = null;
		LockedExplorerSettings lockedExplorerSettings = new LockedExplorerSettings();

		try {
			Logger.traceEnter();

			// A fresh object, so every exported value comes from ExplorerSettings rather than from
			// the constructor defaults.
			GeneralSettings generalSettings = new GeneralSettings();
			generalSettings.setNoOfTaps(ExplorerSettings
					.getNoOfTaps());
			generalSettings.setPassword(ExplorerSettings
					.getExplorerPassword());
			generalSettings.setWallpaperPath(ExplorerSettings
					.getWallpaper());
			generalSettings.setHideFileExtension(ExplorerSettings.isHideFileExtensions());
			generalSettings.setHideTitle(ExplorerSettings.isHideTitle());
			generalSettings.setCustomTitle(ExplorerSettings.getCustomTitleText());
			generalSettings.setBackButton(ExplorerSettings.isDisableBackButton());
			generalSettings.setSystemBackButton(ExplorerSettings.isDisableSystemBackButton());
			generalSettings.setActionSelector(ExplorerSettings.isEnableActionSelector());

			lockedExplorerSettings.setGeneralSettings(generalSettings);
			// Shares the live list rather than a copy, so the XML reflects the list as it is when
			// toXML runs.
			lockedExplorerSettings.setAllowedFolders(LockedExplorer.settings.getAllowedFolders());

			XStream xstream = new XStream();
			xstream.processAnnotations(lockedExplorerSettings.getClass());
			settingsXMLString = xstream.toXML(lockedExplorerSettings);
			Logger.traceMessage("XML = " + settingsXMLString);
		} catch (Exception e) {
			Logger.logException(e);
			// Null tells the caller the export failed; no partial XML is returned.
			settingsXMLString = null;
		} finally {
			Logger.traceExit();
		}
		return settingsXMLString;
	}
}
