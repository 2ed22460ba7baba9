package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.common.tool.StringCipher;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;
import com.zallaren.explorer.database.AllowedFolderDao;
import com.zallaren.explorer.importexportsettings.AllowedFolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: the allowed folders list of MainMenu (select, cancel, delete); J13: a row's folder password;
 * J14: a row's home-screen shortcut.
 */
public class AllowedFoldersTest extends MenuTestSupport {

	private AllowedDirsList openList(File... folders) {
		allow(folders);
		click(unlockMainMenu(launchExplorer()), "Allowed Folders");
		return follow(AllowedDirsList.class);
	}

	private static CheckBox box(View row) {
		return (CheckBox) row.findViewById(R.id.checkDir);
	}

	@Test
	public void deleteSelectedFolderRemovesItFromListAndDatabase() throws Exception {
		File a = folderWith("A"), b = folderWith("B");
		AllowedDirsList list = openList(a, b);
		ListView rows = list.getListView();
		rowWith(rows, a.getPath()).findViewById(R.id.openDir).performClick();
		Button delete = (Button) list.findViewById(R.id.delete);
		assertEquals("Delete (1)", delete.getText().toString());

		delete.performClick();
		idle();
		assertEquals(Collections.singletonList(b.getPath()), Arrays.asList(storedFolders().keySet().toArray()));
		assertFalse(textsOf(rows).contains(a.getPath()));
		assertTrue(textsOf(rows).contains(b.getPath()));
	}

	@Test
	public void deleteAfterTheSystemReclaimedTheExplorerRemovesTheFolderFromTheList() throws Exception {
		File a = folderWith("A"), b = folderWith("B");
		AllowedDirsList list = openList(a, b);
		reclaimExplorer();
		rowWith(list.getListView(), a.getPath()).findViewById(R.id.openDir).performClick();
		list.findViewById(R.id.delete).performClick();
		idle();
		assertEquals(Collections.singletonList(b.getPath()), Arrays.asList(storedFolders().keySet().toArray()));
		assertFalse(textsOf(list.getListView()).contains(a.getPath()));
	}

	@Test
	public void storeCallsWithNoScreenToOpenTheDatabaseFailWithMinusOne() {
		AllowedFolder folder = new AllowedFolder("/A", 1);
		assertEquals(-1, AllowedFolderDao.saveFolder(folder));
		assertEquals(-1, AllowedFolderDao.deleteFolder(folder));
		assertEquals(-1, AllowedFolderDao.deleteAll());
	}

	@Test
	public void selectAllFollowsRowsAndCancelClearsTheSelection() throws Exception {
		File a = folderWith("A"), b = folderWith("B");
		AllowedDirsList list = openList(a, b);
		ListView rows = list.getListView();
		CheckBox all = (CheckBox) list.findViewById(R.id.selectAllCheck);
		box(rowWith(rows, a.getPath())).performClick();
		assertFalse(all.isChecked());
		box(rowWith(rows, b.getPath())).performClick();
		assertTrue(all.isChecked());

		list.findViewById(R.id.cancel).performClick();
		idle();
		assertFalse(all.isChecked());
		assertEquals(View.GONE, list.findViewById(R.id.delete).getVisibility());
		assertFalse(box(rowWith(rows, a.getPath())).isChecked());

		all.performClick();
		idle();
		assertEquals("Delete (2)", ((Button) list.findViewById(R.id.delete)).getText().toString());
		assertTrue(box(rowWith(rows, a.getPath())).isChecked() && box(rowWith(rows, b.getPath())).isChecked());
	}

	/** Types a password into the row's edit dialog and returns to the explorer. */
	private LockedExplorer setPassword(AllowedDirsList list, File folder, String password) {
		rowWith(list.getListView(), folder.getPath()).findViewById(R.id.edit_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.findViewById(R.id.ok).performClick();
		idle();
		click(list, "Back");
		click(back(), "Done");
		return (LockedExplorer) back();
	}

	private static void tapEntry(LockedExplorer explorer, String path) {
		GridView grid = (GridView) explorer.findViewById(R.id.folders);
		for (int i = 0; i < grid.getCount(); i++) {
			if (path.equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(path + " not listed");
	}

	@Test
	public void passwordSetOnRowIsStoredEncryptedAndAskedForByTheExplorer() throws Exception {
		File a = folderWith("A", "inside.txt");
		LockedExplorer explorer = setPassword(openList(a), a, "secret");
		assertEquals(StringCipher.encrypt("secret"), storedFolders().get(a.getPath()));

		ShadowDialog.reset();
		tapEntry(explorer, a.getPath());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("Enter the password for this file or folder", ((TextView) prompt.findViewById(R.id.password_label)).getText().toString());
	}

	@Test
	public void clearedPasswordOpensTheFolderWithoutPrompt() throws Exception {
		File a = folderWith("A", "inside.txt");
		LockedExplorer explorer = setPassword(openList(a), a, "");
		assertEquals(StringCipher.encrypt(""), storedFolders().get(a.getPath()));

		ShadowDialog.reset();
		tapEntry(explorer, a.getPath());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertTrue(textsOf(explorer).contains("inside.txt"));
	}

	@Test
	public void longPressInstallsShortcutThatOpensTheFolder() throws Exception {
		File a = folderWith("Docs", "inside.txt");
		AllowedDirsList list = openList(a);
		View row = rowWith(list.getListView(), a.getPath()), pressed = row.findViewById(R.id.openDir);
		long down = SystemClock.uptimeMillis();
		pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertFalse(box(row).isChecked()); // the long press is no tap

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Docs", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		LockedExplorer opened = open(LockedExplorer.class, shortcut);
		assertEquals(a.getPath(), ((TextView) opened.findViewById(R.id.path)).getText().toString());
		assertTrue(textsOf(opened).contains("inside.txt"));
	}
}
