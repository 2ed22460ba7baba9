package com.zallaren.explorer.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.ExplorerTestSupport;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;
import com.zallaren.explorer.SDCardReciver;
import com.zallaren.explorer.database.LockedExplorerDatabaseHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens opened one over another as the host does it (the covered screen pauses and stops, the
 * uncovered one restarts), starting from the explorer and its hidden unlock.
 */
public abstract class MenuTestSupport extends ExplorerTestSupport {
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	@Before
	public void resetMenuState() {
		SelectAllowedDirs.pathStack = null;
		SelectAllowedDirs.wallpaperMode = false;
		DirectoryAdapter.selectedPaths.clear();
		SDCardReciver.listener = null;
		SelectAllowedDirs.context = null;
		AllowedDirsList.activityContext = null;
		// AsyncTask background work runs at once; its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Launches the explorer from the launcher and accepts the agreement. */
	protected LockedExplorer launchExplorer() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LockedExplorer explorer = open(LockedExplorer.class, launch);
		acceptAgreement();
		return explorer;
	}

	/** The hidden unlock: quick taps on the explorer, then the admin password. */
	protected MainMenu unlockMainMenu(LockedExplorer explorer) {
		View touch = explorer.findViewById(R.id.folders) != null ? explorer.findViewById(R.id.folders)
				: explorer.findViewById(R.id.touch);
		for (int i = 0; i < ExplorerSettings.getNoOfTaps(); i++) {
			touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.password_edit)).setText("0000");
		prompt.findViewById(R.id.ok).performClick();
		idle();
		return follow(MainMenu.class);
	}

	/** Opens the given screen over the current one. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<? extends Activity> covered = screens.peek();
		if (covered != null) {
			covered.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		if (covered != null) {
			covered.stop();
		}
		screens.push(controller);
		idle();
		return controller.get();
	}

	/** Opens the screen the current one has just started. */
	protected <T extends Activity> T follow(Class<T> cls) {
		Intent intent = shadowOf(screens.peek().get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Closes the top screen, which has finished, and brings back the one under it. */
	protected Activity back() {
		ActivityController<? extends Activity> closed = screens.pop();
		closed.pause();
		ActivityController<? extends Activity> shown = screens.peek();
		shown.restart().resume();
		closed.stop().destroy();
		idle();
		return shown.get();
	}

	/** The system reclaims the explorer under the open screens, as it does when memory runs low. */
	protected void reclaimExplorer() {
		screens.getLast().destroy();
	}

	/** Allowed entries stored before the explorer starts, as an earlier Add left them. */
	protected static void allow(File... folders) {
		SQLiteDatabase db = database().getWritableDatabase();
		for (File folder : folders) {
			android.content.ContentValues row = new android.content.ContentValues();
			row.put("Path", folder.getPath());
			db.insert("LockedFileExploreDatabase", null, row);
		}
		db.close();
	}

	private static LockedExplorerDatabaseHelper database() {
		return new LockedExplorerDatabaseHelper(RuntimeEnvironment.getApplication(), "AllowedDirs",
				LockedExplorerDatabaseHelper.databaseVersion);
	}

	/** Clicks the view of the screen that shows exactly this text, or the row holding it. */
	protected static void click(Activity screen, String text) {
		View view = withText(screen.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " in\n" + textsOf(screen));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The row of the list whose texts contain the given text. */
	protected static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textsOf(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + textsOf(list));
	}

	/** Opens the picker from Add Folders and, as a user taps them, the storage root and the folder. */
	protected SelectAllowedDirs openPickerAt(File folder, File... allowed) {
		allow(allowed);
		click(unlockMainMenu(launchExplorer()), "Allowed Folders");
		follow(AllowedDirsList.class).findViewById(R.id.add).performClick();
		return openDown(follow(SelectAllowedDirs.class), folder);
	}

	/** Taps the storage root's row of the picker, then the row of the given folder in it. */
	protected static SelectAllowedDirs openDown(SelectAllowedDirs picker, File folder) {
		String root = Environment.getExternalStorageDirectory().getPath().substring(1);
		rowWith(picker.getListView(), root).findViewById(R.id.openDir).performClick();
		idle();
		rowWith(picker.getListView(), folder.getName()).findViewById(R.id.openDir).performClick();
		idle();
		return picker;
	}
}
