package com.zallaren.explorer.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.common.ui.ImportExportSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: AndroidFileBrowser picks a file or a folder into the dialog that opened it. */
public class FileBrowserTest extends MenuTestSupport {

	private static int position(AndroidFileBrowser browser, String name) {
		ListView list = browser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (textsOf(list.getAdapter().getView(i, null, list)).trim().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed in " + browser.getTitle());
	}

	private static View row(AndroidFileBrowser browser, String name) {
		ListView list = browser.getListView();
		return list.getAdapter().getView(position(browser, name), null, list);
	}

	private static void tap(AndroidFileBrowser browser, String name) {
		int i = position(browser, name);
		browser.getListView().performItemClick(row(browser, name), i, i);
		idle();
	}

	/** Starts at /mnt, goes up to the file system root and down into the folder. */
	private AndroidFileBrowser browseTo(File folder) {
		AndroidFileBrowser browser = follow(AndroidFileBrowser.class);
		assertEquals("/mnt", browser.getTitle().toString());
		tap(browser, "Up one level");
		for (String name : folder.getAbsolutePath().substring(1).split("/")) {
			tap(browser, name);
		}
		assertEquals(folder.getAbsolutePath(), browser.getTitle().toString());
		return browser;
	}

	@Test
	public void fileChosenGoesIntoTheWallpaperDialog() throws Exception {
		File pics = folderWith("Pics", "wall.png");
		click(unlockMainMenu(launchExplorer()), "Explorer Settings");
		click(follow(ExplorerSettings.class), "Wallpaper");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.text1).performClick();

		AndroidFileBrowser browser = browseTo(pics);
		assertEquals("Up one level\nwall.png\n", textsOf(browser.getListView()));
		tap(browser, "wall.png");
		assertTrue(browser.isFinishing());
		String path = new File(pics, "wall.png").getAbsolutePath();
		assertEquals(path, ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(path, com.zallaren.explorer.ExplorerSettings.getWallpaper());
	}

	@Test
	public void folderSelectedGoesIntoTheExportDialog() throws Exception {
		File backups = folderWith("Backups", "old/x.txt");
		click(unlockMainMenu(launchExplorer()), "Import / Export Settings");
		PreferenceActivity screen = follow(ImportExportSettings.class);
		Preference export = screen.findPreference("exportSettings");
		export.getOnPreferenceClickListener().onPreferenceClick(export);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.text1).performClick();

		AndroidFileBrowser browser = browseTo(backups);
		tap(browser, "old");
		tap(browser, "Up one level");
		((ViewGroup) row(browser, "Up one level")).getChildAt(2).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(backups.getAbsolutePath(), ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
		assertEquals(Uri.fromFile(backups), shadowOf(browser).getResultIntent().getData());
	}
}
