/*
 * Holds the explorer's preferences and file helpers as static methods over one SharedPreferences
 * file, "LockedExplorerSettings.xml.", opened through appContext. initialize must run first: it
 * creates the singleton instance, stores the application context that the settings reads and
 * writes depend on, records the screen size and starts or stops the import watchdog. Most settings
 * are stored as strings and parsed to booleans on read, while the tap count is stored as an int.
 * The remaining helpers pick icons by extension, sort listings and build view intents, and the
 * overrides connect this store to the shared import/export code.
 */
package com.zallaren.explorer;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.PreferenceStore;
import com.zallaren.common.tool.ResultCode;
import com.zallaren.common.ui.AutoImportInProgress;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.importexportsettings.SettingsImportExport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class ExplorerSettings extends PreferenceStore
{
    /**
     * Created once by initialize; the PreferenceStore overrides and the import watchdog work
     * through this object.
     */
    public static ExplorerSettings instance = null;
    /**
     * Set by initialize; getSetting, putSetting, readIntSetting and setNoOfTaps open the
     * preferences through it.
     */
    private static Context appContext = null;
    
    /** Static variables for screen sizes */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    
    public static int iconSize = 48;

    /**
     * Sort modes for sortList; only ALPHA and FILETYPE change the order, while NONE and SIZE
     * return the list as given.
     */
    public static enum SortOrder
    {
        NONE(1),
        ALPHA(2),
        SIZE(3),
        FILETYPE(4);
        private int value;
        
        private SortOrder(int value) {
            this.value = value;
        }    
    }
    
    /**
     * Compares names ignoring case, so "b.txt" and "A.doc" sort as "A.doc", "b.txt".
     */
    private static final Comparator alphaComparator = new Comparator()
    {
        public final int compare(Object obj1, Object obj2)
        {
            return ((String)obj1).toLowerCase().compareTo(((String)obj2).toLowerCase());
        }
    };
    
    /**
     * Orders names by extension first and then by whole name, both ignoring case.
     */
    private static final Comparator typeComparator = new Comparator()
    {
        private static int compareByExtension(String f1, String f2)
        {
            int cmp = 0;
            
            try
            {
                // Takes the text after the last dot; with no dot lastIndexOf gives -1, so the
                // whole name acts as the extension, e.g. "Notes.TXT" gives "txt" and "photos"
                // gives "photos".
                String ext1 = f1.substring(f1.lastIndexOf(".")+1, f1.length()).toLowerCase();
                String ext2 = f2.substring(f2.lastIndexOf(".")+1, f2.length()).toLowerCase();
                
                cmp = ext1.compareTo(ext2);
                
                // Equal extensions fall back to the full lower-cased name, so "a.txt" comes before
                // "b.txt".
                if(cmp == 0)
                    cmp = f1.toLowerCase().compareTo(f2.toLowerCase());
            }
            catch(IndexOutOfBoundsException e)
            {
            }
            
            return cmp;
        }
        
        public final int compare(Object obj1, Object obj2)
        {
            return compareByExtension((String)obj1, (String)obj2);
        }
    };

    /**
     * Each image-path setter stores its path as a string under its own key; the getters shown read
     * those keys back with an empty default.
     */
    public static void setPptImagePath(String path)
    {
        putSetting("pptImagePath",path);
    }
    
    public static void setDocImagePath(String path)
    {
        putSetting("docImagePath",path);
    }
    
    public static void setFolderImagePath(String path)
    {
        putSetting("folderImagePath",path);
    }
    
    public static void setEmptyFolderImagePath(String path)
    {
        putSetting("emptyfolderImagePath",path);
    }

    /**
     * Boolean settings are stored as the string passed in, and their getters use
     * Boolean.parseBoolean, so only "true" in any case turns them on.
     */
    public static final void setHideFileExtensions(String value) {
        putSetting("HideFileExtensions", value);
    }
    
 
/*
 * Starts the import watchdog when auto import is enabled and this is not
 * the first run; otherwise shuts it down.
 */
  protected static void runFirstRunSetup()
  {
    Logger.traceEnter();
    // Reads through instance, so instance must already be set; initialize creates it before
    // calling here.
    if(instance.isAutoImport())
    {
      if(!ExplorerSettings.isFirstRun())
      {
    	  	ImportWatchdog.launch(instance, 
                                null, 
                                instance.getAutoImportTime());
      }
      else
      {
        ImportWatchdog.shutdown();
      }
    }
    else
    {
      ImportWatchdog.shutdown();
    }  
    Logger.traceExit();
  }
  
    public static final void setHideTitle(String value) {
        putSetting("HideTitle", value);
    }
    
    public static void setCustomTitleText(String text)
    {
        putSetting("CustomTitleText", text);
    }
    
    protected static boolean isFirstRun()
    {
        // A missing FirstRun key counts as a first run, so a fresh install reports true until
        // setFirstRun stores another value; isActivated returns the opposite.
        return Boolean.parseBoolean(getSetting("FirstRun", "true"));    
    }
    
    public static String getExplorerPassword() {
        // With nothing stored, the default is the SHA-512 hex of "0000", the same value
        // onActivationReset writes back.
        return getSetting("ExplorerPassword", CommonTools.sha512Hex("0000"));
    }

    public static final void setDisableBackButton(String value) {
        putSetting("DisableBackButton", value);
    }
    
    public static String getWallpaper() {
        return getSetting("wallpaper", "");
    }

    public static final void setDisableSystemBackButton(String value) {
        putSetting("DisableSystemBackButton", value);
    }
    
    public static String getPdfImagePath() {
    	return getSetting("pdfImagePath", "");
    }
    
    public static final void setEnableActionSelector(String value) {
        putSetting("EnableActionSelector", value);
    }
    
    public static String getTxtImagePath() {
    	return getSetting("txtImagePath", "");
    }
    
    public static boolean isUrl(String path) {
        boolean retVal = false;
    	if(!CommonTools.isBlank(path)) {
    		String lowerPath = path.trim().toLowerCase();
	    	if(lowerPath.startsWith("http://") || lowerPath.startsWith("https://")) {
	    		retVal = true;
	    	}
    	}
        
        return retVal;
    }
    
    /**
     * Reads an int preference with default 5; the value must have been written as an int, as
     * setNoOfTaps does, because SharedPreferences.getInt does not parse strings.
     */
    private static int readIntSetting(String preferenceName) {
		Logger.traceEnter();
		SharedPreferences prefs = null;
		try {
		prefs = appContext.getSharedPreferences("LockedExplorerSettings.xml.",
				Context.MODE_MULTI_PROCESS);
		return prefs.getInt(preferenceName, 5);// default is 5
		} catch (Exception e) {
		Logger.logException(e);

		} finally {
		Logger.traceExit();
		}

		return prefs.getInt(preferenceName, 5);// default is 5
	}
    
    public static String getPicImagePath() {
    	return getSetting("picImagePath", "");
    }
    
    public static String getHtmlImagePath() {
    	return getSetting("htmlImagePath", "");
    }
    
    /**
     * Returns 5 until a count is stored, the same number onActivationReset restores.
     */
    public static int getNoOfTaps() {
		return readIntSetting("nooftaps");
	}

    public static final boolean isHideFileExtensions() {
        return Boolean.parseBoolean(getSetting("HideFileExtensions", "false"));
    }
    
    public static final boolean isHideTitle()
    {
        return Boolean.parseBoolean(getSetting("HideTitle", "false"));
    }
    
    public static String getCustomTitleText()
    {
    	// Falls back to a fixed default title when no custom text is stored.
    	return getSetting("CustomTitleText", 
        		"ExampleSoft");
    }    
    
    public static final boolean isDisableBackButton() {
        return Boolean.parseBoolean(getSetting("DisableBackButton", "false"));
    }
    
    public static final boolean isDisableSystemBackButton() {
        return Boolean.parseBoolean(getSetting("DisableSystemBackButton", "false"));
    }

	public static final boolean isEnableActionSelector() {
		// Unlike the other display flags here, which default to false, the action selector is on
		// unless set otherwise.
		return Boolean.parseBoolean(getSetting(
				"EnableActionSelector", "true"));
	}
    
	/**
	 * Counts the allowed folders flagged as selected; any exception while walking the list is
	 * logged and gives 0.
	 */
	public static int countSelectedFolders()
    {
    	int count = 0;
    	try
    	{
    		if(LockedExplorer.settings.getAllowedFolders().size()>0)
  	  	  	{
  	    		for (int i = 0; i < LockedExplorer.settings.getAllowedFolders().size(); i++) 
  	    		{
  	    			
  	  				if (LockedExplorer.settings.getAllowedFolders().get(i).isSelected())
  	  				{
  	  					count++;
  	  				}
  	    		}
  	  	  	}
		} catch (Exception e) {
			Logger.logException(e);
			return 0;
		}
		finally
		{
			Logger.traceExit();
		}
    	return count;
    }
    
	/*
	 * This function returns list of SDCards/storage devices available on the device It
	 * returns a list as it may support more than one storage option.
	 * Falls back to the external storage directory when none is found.
	 */

	public static String[] getStorageRoots() {
		Logger.traceEnter();
		String[] list = null;
		// External storages are 'sdcard' folders in mnt folder
		ArrayList<String> names = new ArrayList<String>();

		try {
			File file = new File("/mnt");

			list = file.list();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					// Keeps /mnt entries containing "sdcard" or "SdCard" but none of the
					// system-mount words; e.g. "sdcard" and "extSdCard" become "/mnt/sdcard" and
					// "/mnt/extSdCard", while "secure" or "asec" are dropped.
					if (!list[i].contains("secure") && !list[i].contains("shell")
							&& !list[i].contains("asec")
							&& !list[i].contains("obb")
							&& !list[i].contains("mapper")
							&& !list[i].contains("tmpfs")
							&& (list[i].contains("sdcard") || list[i]
									.contains("SdCard"))) {
						names.add("" + file.getPath() + "/" + list[i]);
					}
				}
			}

			// Copies the collected paths into a plain array, which is empty when nothing matched.
			list = new String[names.size()];
			for (int i = 0; i < names.size(); i++) {
				list[i] = names.get(i);
			}

		} finally {
			if (list.length == 0) {
				list = new String[] { Environment.getExternalStorageDirectory()
						.getPath() };
			}
			Logger.traceExit();
		}
		return list ;
	}
	
    /**
     * Private, so the only instance is the one initialize creates.
     */
    private ExplorerSettings(Context context, String settingsPrefix)
    {
        super(context, settingsPrefix);
    }
    
    /**
	 * Displays Custom Alert Dialog
	 * 
	 * @param context
	 *            is the context which will be used to create dialog.
	 * @param message
	 *            to be displayed
	 */
	public static Dialog createAlertDialog(final Context context,
			final String message) {
		// A null context or message builds nothing, and the method returns null.
		if (context != null && message != null) {
		try {
			final Dialog dialog = new Dialog(context);
			// Display dialog
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#ffffff")));
			dialog.setContentView(R.layout.alert_dialog);
			// Not cancelable, so back presses and outside touches cannot close it; the OK button
			// is the only way out.
			dialog.setCancelable(false);
			// setting views' reference in alert dialog and setting up the
			// content
			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			Button ok = (Button) dialog.findViewById(R.id.ok);
			msg.setText(message);
			// Set the ok button action here
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// The dialog is only built here; the caller decides when to show it.
			return dialog;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			Logger.traceExit();
		}
		} else {
	          Logger.traceExit();
	    }
		return null;
	}
	
	/**
	 * Types 0 to 3 select the text, audio, video or image MIME family. Any other type gives an
	 * ACTION_VIEW intent with no data.
	 */
	public static Intent createOpenAsIntent(String path, int type) {
		Logger.traceEnter();
		File file = null;
		if (path != null && path != "") {
			file = new File(path);
		}
		Intent intent = new Intent();
		try {
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// NEW_TASK lets the intent be started from a non-activity context such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (type == 0) {
				intent.setDataAndType(Uri.fromFile(file), "text/*");
			} else if (type == 1) {
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
			} else if (type == 2) {
				intent.setDataAndType(Uri.fromFile(file), "video/*");
			} else if (type == 3) {
				intent.setDataAndType(Uri.fromFile(file), "image/*");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		Logger.traceExit();
		return intent;

	}

	/**
	 * Returns appropriate icon for the file mentioned in the given path It is
	 * extension based
	 * 
	 * @param path
	 *            String of the file path
	 * @param context
	 *            Context object required to fetch the icon
	 * @return Drawable icon object
	 */
	public static Drawable getFileIcon(String path, Context context) {
		Logger.traceEnter();
		// Generic icon for unknown or invalid file path
		Drawable retVal = context.getResources().getDrawable(
				R.drawable.unknown);

		try {
			File f = new File(path);
			if (f.exists()) {
				// return corresponding icon if the path represents a file
				if (f.isFile()) {
					String fileStr = f.toString();
					// The extension is the text after the last dot of the whole path, compared
					// ignoring case, so "/sdcard/Song.MP3" gets the audio icon.
					String fileExt = fileStr.substring(
							fileStr.lastIndexOf(".") + 1, fileStr.length());
					// PDF
					if (fileExt.equalsIgnoreCase("pdf")) {
						retVal = context.getResources().getDrawable(R.drawable.pdf);
					}
					// Audio
					else if (fileExt.equalsIgnoreCase("mp3")
							|| fileExt.equalsIgnoreCase("wma")
							|| fileExt.equalsIgnoreCase("m4a")
							|| fileExt.equalsIgnoreCase("m4p")) {
						retVal = context.getResources().getDrawable(
								R.drawable.audio);
					}
					// Images
					else if (fileExt.equalsIgnoreCase("png")
							|| fileExt.equalsIgnoreCase("jpg")
							|| fileExt.equalsIgnoreCase("jpeg")
							|| fileExt.equalsIgnoreCase("gif")
							|| fileExt.equalsIgnoreCase("tiff")) {
						retVal = context.getResources().getDrawable(R.drawable.img);
					}
					// Video
					else if (fileExt.equalsIgnoreCase("m4v")
							|| fileExt.equalsIgnoreCase("wmv")
							|| fileExt.equalsIgnoreCase("3gp")
							|| fileExt.equalsIgnoreCase("mp4")
							|| fileExt.equalsIgnoreCase("avi")) {
						retVal = context.getResources().getDrawable(R.drawable.video);
					}
					// Documents
					else if (fileExt.equalsIgnoreCase("doc")
							|| fileExt.equalsIgnoreCase("docx")) {
						retVal = context.getResources().getDrawable(R.drawable.doc);
					}
					// HTML
					else if (fileExt.equalsIgnoreCase("html")) {
						retVal = context.getResources().getDrawable(R.drawable.html);
					}
					// APKs
					else if (fileExt.equalsIgnoreCase("apk")) {
						retVal = context.getResources().getDrawable(R.drawable.apk);
					}
					// txt
					else if (fileExt.equalsIgnoreCase("txt")) {
						retVal = context.getResources()
								.getDrawable(R.drawable.txt);
					} else
						retVal = context.getResources().getDrawable(
								R.drawable.unknownextension);
				}// return the corresponding icon if the path represents a
				// directory
				else if (f.isDirectory()) {
					// Only a readable directory with at least one entry gets the full-folder icon;
					// unreadable or empty directories get the empty-folder icon.
					if (f.canRead() && f.list().length > 0) {
						retVal = context.getResources().getDrawable(
								R.drawable.folder_full);
					}// Directory is empty
					else {
						retVal = context.getResources().getDrawable(
								R.drawable.folder_empty);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			Logger.traceExit();
		}
		return retVal;
	}

	/**
	 * Sorts the given list in place and returns that same list; path is used only by FILETYPE to
	 * resolve relative names.
	 */
	public static ArrayList<String> sortList(ArrayList<String> listObj,
			SortOrder order, String path) {
		Logger.traceExit();
		try {
			switch (order) {
			case ALPHA: {
				// Sorting happens on an array copy; the caller's list is then cleared and refilled
				// in the new order.
				Object[] l2 = listObj.toArray();
				listObj.clear();
				Arrays.sort(l2, alphaComparator);
				for (Object obj : l2)
					listObj.add((String) obj);
				break;
			}
			case FILETYPE: {
				Object[] l2 = listObj.toArray();
				Arrays.sort(l2, typeComparator);
				listObj.clear();
				int idx = 0;
				// directories first, files after them
				for (Object obj : l2) {
					// Entries are full paths, as LockedExplorer lists them, or names relative to
					// path. Directories are inserted at idx, ahead of all files, keeping their
					// sorted order. For example, "x.txt", "photos" (a directory) and "a.doc" become
					// photos, a.doc, x.txt.
					File entry = new File((String) obj);
					if ((entry.isAbsolute() ? entry : new File(path + "/" + (String) obj)).isDirectory()) {
						listObj.add(idx++, (String) obj);
					} else {
						listObj.add((String) obj);
					}
				}
				break;
			}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			Logger.traceExit();
		}
		return listObj;
	}

	/**
	 * Must run before any settings access, since it sets appContext and instance; a null launcher
	 * leaves both unset.
	 */
	public static final void initialize(LockedExplorer launcher) {
		Logger.traceEnter();
		if (launcher != null) {
			try {
				Context context = launcher.getApplicationContext();

                Logger.traceEnter();
                if (context != null) {
                    if (instance == null) {
                        // The instance is created only on the first call, while appContext is
                        // refreshed on every call.
                        instance = new ExplorerSettings(context,
                                                                 "LockedExplorerSettings.xml.");
                    }
                    appContext = context;
                    ImportExportSettings.defaultFileName = "LockedExplorer.settings";

                    // Runs only after instance is set, because runFirstRunSetup reads through it.
                    runFirstRunSetup();
                }
                Logger.traceExit();
                
            	
				Display display = launcher.getWindowManager()
						.getDefaultDisplay();
				// Screen size in pixels from the default display, captured once on each
				// initialize.
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		Logger.traceExit();
	}
    
    /**
     * Writes one string setting; any exception, including one from appContext not yet being set,
     * is logged and the value is not stored.
     */
    private static void putSetting(String settingName, String settingValue)
    {
        Logger.traceEnter();
        try
        {
            SharedPreferences prefs = appContext.getSharedPreferences(
                    "LockedExplorerSettings.xml.",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(settingName, settingValue);
            
            // Commit the edits! This operation is synchronous
            editor.commit();
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }
        
        Logger.traceExit();
    }
    
    /**
	 * This method will get the setting of Locked Explorer. It will fetch the
	 * setting value of the passed setting name. Will revert to default value in
	 * case the setting is not yet set.
	 */
	private static String getSetting(String settingName, String defaultValue) {
		// Has no exception handling, so calling it before initialize has set appContext throws
		// NullPointerException.
		SharedPreferences prefs = appContext.getSharedPreferences(
				"LockedExplorerSettings.xml.", Context.MODE_MULTI_PROCESS);
		return prefs.getString(settingName, defaultValue);
	}
    
    /**
     * Stored as an int rather than a string because readIntSetting reads it with getInt.
     */
    public static void setNoOfTaps(final int noOfTaps) {
		SharedPreferences prefs = appContext.getSharedPreferences(
				"LockedExplorerSettings.xml.", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("nooftaps", noOfTaps);

		// Commit the edits! This operation is synchronous
		editor.commit();

	}
    
	/**
	 * Returns null when the path has no dot or MimeTypeMap knows no type for the extension, so
	 * callers must check for null.
	 */
	public static Intent createOpenFileIntent(String filePath) {
		
        Logger.traceEnter();
        Intent retVal = null;
        File file = new File(filePath);
        
        // The extension is lower-cased before lookup, so "/sdcard/a.PDF" is looked up as "pdf".
        String extension = filePath.lastIndexOf(".") != -1? filePath.substring(filePath.lastIndexOf(".") + 1) : null;
        if(extension != null){
            extension = extension.toLowerCase();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            if(type != null) {
                //Handle files with known extensions
                retVal = new Intent();
                retVal.setAction(android.content.Intent.ACTION_VIEW);
                retVal.setDataAndType(Uri.fromFile(file), type);
                retVal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        
        Logger.traceExit();
        return retVal;
    }
	
	/**
	 * Builds an intent that opens LockedExplorer itself on the path, passing it both as the data
	 * URI and as the "FILE" extra, with no MIME type.
	 */
	public static Intent createBrowseIntent(String filePath) {
		Logger.traceEnter();
		File file = new File(filePath);
		String extension = filePath.lastIndexOf(".") != -1 ? filePath
				.substring(filePath.lastIndexOf(".") + 1) : null;
		Intent retVal = new Intent();
		// Needs appContext from initialize to build the component name.
		retVal.setComponent(new ComponentName(appContext, LockedExplorer.class));
		retVal.setDataAndType(Uri.fromFile(file), null);
		retVal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		retVal.putExtra("FILE", filePath);
		Logger.traceExit();
		return retVal;
	}

    protected static void setFirstRun(String flag){
        putSetting("FirstRun", flag);
    }
    
    /**
     * Stores the value as given; callers pass the hashed form, as onActivationReset does with the
     * SHA-512 hex.
     */
    public static void setExplorerPassword(String password)
    {
        putSetting("ExplorerPassword", password);
        getExplorerPassword();
    }
    
    public static void setWallpaper(String path)
    {
        putSetting("wallpaper", path);
        getSetting("wallpaper", "");
    }
    
    public static void setPdfImagePath(String path)
    {
        putSetting("pdfImagePath",path);
    }
    
    public static void setAppImagePath(String path)
    {
        putSetting("appImagePath",path);
    }
    
    public static void setVideoImagePath(String path)
    {
        putSetting("videoImagePath",path);
    }

    public static void setTxtImagePath(String path)
    {
    	putSetting("txtImagePath",path);
    }
    
    public static void setPicImagePath(String path)
    {
    	putSetting("picImagePath",path);
    }
    
    public static void setHtmlImagePath(String path)
    {
    	putSetting("htmlImagePath",path);
    }
    
    public static void setAudioImagePath(String path)
    {
    	putSetting("audioImagePath",path);
    }

    @Override
	public CharSequence getAppVersionLabel()
    {
        Logger.traceEnter();
        String versionStr;
        try
        {
            // Any failure reading the package info gives "LockedExplorer Version UNKNOWN".
            versionStr = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        }
        catch (Exception e) 
        {
            versionStr = "UNKNOWN";
        }
        finally
        {
            Logger.traceExit();
        }
        return "LockedExplorer Version " + versionStr;
    }

    @Override
    public boolean isFirstImportPending() 
    {
        // Stays true until markFirstImportDone stores false; these import flags go through the
        // instance's own accessors, not the static getSetting and putSetting.
        return instance.getBoolean("FirstLatestImport", true);
    }


    @Override
    public void markFirstImportDone()
    {
        instance.putBoolean("FirstLatestImport", false);
    }


    @Override
    public String getFailedImportVersion() 
    {
        return instance.getString("FailedImportVersion", "");
    }


    @Override
    public String getSettingsXml() 
    {
        // The exported settings XML is built entirely by SettingsImportExport.
        return SettingsImportExport.exportSettings();
    }


    @Override
    public void setImportInProgress(boolean inProgress) 
    {
        Logger.traceEnter();
        try
        {
	        // The progress screen is started only when an import begins while the explorer window
	        // is active; in every other case, including an import ending, any active progress
	        // screen is finished.
	        if(inProgress && LockedExplorer.isWindowActive())
	        {
	            appContext.startActivity(new Intent(appContext,
	                                              AutoImportInProgress.class)
	                                           .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	                                                     Intent.FLAG_ACTIVITY_NO_HISTORY |
	                                                     Intent.FLAG_FROM_BACKGROUND));
	        }
	        else
	        {
	            AutoImportInProgress.finishActive();
	        }
        }
        catch (Exception e) {
        	Logger.logException(e);
		}
        finally
        {
        	Logger.traceExit();
        }
    }


    @Override
    public void setFailedImportVersion(String version) 
    {
        instance.putString("FailedImportVersion", version);
    }


    @Override
    public ResultCode importSettings(String settingsXml)
    {
        return SettingsImportExport.importSettings(settingsXml);
    }


    @Override
    public boolean isActivated()
    {
        // The explorer counts as activated once the first-run flag is no longer "true".
        return !isFirstRun();
    }


    @Override
    public void onActivationReset()
    {
        Logger.traceEnter();
        
        // The reset restores the default password hash, a tap count of 5 and a single-space
        // wallpaper, then wipes the allowed folders from both the database and memory.
        setExplorerPassword(CommonTools.sha512Hex("0000"));
        setNoOfTaps(5);
        setWallpaper(" ");
        AllowedFolderStore.clearAllowedFolders(appContext);
        
        Logger.traceExit();
    }
}
