package com.zallaren.explorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.database.LockedExplorerDatabaseHelper;
import com.zallaren.explorer.importexportsettings.LockedExplorerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: mounted storage, a fresh program state for each test (the app keeps
 * its state in statics, which outlive one Robolectric test), and the explorer started as the
 * launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExplorerTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** The explorer that startExplorer started last. */
	protected ActivityController<LockedExplorer> explorerController;

	@Before
	public void resetProgramState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImportWatchdog.shutdown();
		ImportWatchdog.setImportInProgress(false);
		ExplorerSettings.instance = null;
		LockedExplorer.settings = new LockedExplorerSettings();
		LockedExplorer.pathStack = null;
		LockedExplorer.dbHelper = null;
		LockedExplorer.foregroundActivity = null;
		LockedExplorer.tapCount = 0;
		ImportExportSettings.settingsManager = null;
		ImportExportSettings.dbHelper = null;
		CommonTools.activities.clear();
	}

	@After
	public void stopWatchdog() {
		ImportWatchdog.shutdown();
	}

	/** Starts the explorer with the given intent extras applied to the launcher intent. */
	protected LockedExplorer startExplorer(Intent extras) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		explorerController = Robolectric.buildActivity(LockedExplorer.class, launch);
		LockedExplorer explorer = explorerController.setup().get();
		idle();
		return explorer;
	}

	/** Starts the explorer once and accepts the licence agreement, as a first-time user does. */
	protected LockedExplorer startAccepted() {
		LockedExplorer explorer = startExplorer(null);
		acceptAgreement();
		return explorer;
	}

	/** Presses Accept on the licence agreement when it is showing. */
	protected static void acceptAgreement() {
		Dialog eula = ShadowDialog.getLatestDialog();
		if (eula != null && eula.isShowing()) {
			((android.app.AlertDialog) eula).getButton(Dialog.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	/** A folder of the test's own on the storage with the given files (names ending in '/' are folders). */
	protected File folderWith(String name, String... entries) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		folder.mkdirs();
		for (String entry : entries) {
			File f = new File(folder, entry);
			if (entry.endsWith("/")) {
				f.mkdirs();
			} else {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
		}
		return folder;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every visible text under the view, joined by newlines. */
	protected static String textsOf(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String textsOf(Activity activity) {
		return textsOf(activity.getWindow().getDecorView());
	}

	/** The view under the given one that shows exactly this text, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The stored allowed entries: path to password column. */
	protected static Map<String, String> storedFolders() {
		Map<String, String> rows = new LinkedHashMap<String, String>();
		SQLiteDatabase db = new LockedExplorerDatabaseHelper(RuntimeEnvironment.getApplication(), "AllowedDirs",
				LockedExplorerDatabaseHelper.databaseVersion).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT Path, password FROM LockedFileExploreDatabase ORDER BY _id", null);
		while (c.moveToNext()) {
			rows.put(c.getString(0), c.getString(1));
		}
		c.close();
		db.close();
		return rows;
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
