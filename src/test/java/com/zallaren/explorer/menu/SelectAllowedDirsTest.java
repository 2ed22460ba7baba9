package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zallaren.explorer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12: adding allowed folders in SelectAllowedDirs, from AllowedDirsList's Add Folders. */
public class SelectAllowedDirsTest extends MenuTestSupport {

	@Test
	public void browseDownSelectAndAddStoresTheEntries() throws Exception {
		File store = folderWith("Store", "sub/new.txt", "sub/.hidden", "sub/old.txt", "top.txt");
		File old = new File(store, "sub/old.txt");
		SelectAllowedDirs picker = openPickerAt(store, old);
		ListView rows = picker.getListView();
		rowWith(rows, "sub").findViewById(R.id.openDir).performClick();
		idle();
		assertEquals("new.txt", textsOf(rows).trim());

		rowWith(rows, "new.txt").findViewById(R.id.openDir).performClick();
		Button add = (Button) picker.findViewById(R.id.add);
		assertEquals("Add ( 1 )", add.getText().toString());
		add.performClick();
		idle();
		assertTrue(picker.isFinishing());
		File added = new File(store, "sub/new.txt");
		assertEquals(Arrays.asList(old.getPath(), added.getPath()), Arrays.asList(storedFolders().keySet().toArray()));
		assertTrue(textsOf(back()).contains(added.getPath()));
	}

	@Test
	public void addStoresAndListsTheEntryAfterTheSystemReclaimedTheExplorer() throws Exception {
		File store = folderWith("Store", "new.txt");
		SelectAllowedDirs picker = openPickerAt(store);
		reclaimExplorer();
		rowWith(picker.getListView(), "new.txt").findViewById(R.id.openDir).performClick();
		picker.findViewById(R.id.add).performClick();
		idle();
		String added = new File(store, "new.txt").getPath();
		assertEquals(Arrays.asList(added), Arrays.asList(storedFolders().keySet().toArray()));
		assertTrue(textsOf(back()).contains(added));
	}

	@Test
	public void selectAllThenResetClearsTheSelection() throws Exception {
		File store = folderWith("Store", "a.txt", "b.txt");
		SelectAllowedDirs picker = openPickerAt(store);
		CheckBox all = (CheckBox) picker.findViewById(R.id.selectAllCheck);
		all.performClick();
		idle();
		assertEquals("Add ( 2 )", ((Button) picker.findViewById(R.id.add)).getText().toString());
		assertTrue(((CheckBox) rowWith(picker.getListView(), "b.txt").findViewById(R.id.checkDir)).isChecked());

		picker.findViewById(R.id.reset).performClick();
		idle();
		assertFalse(all.isChecked());
		assertEquals(View.GONE, picker.findViewById(R.id.add).getVisibility());
		assertFalse(((CheckBox) rowWith(picker.getListView(), "b.txt").findViewById(R.id.checkDir)).isChecked());
	}

	@Test
	public void folderWhoseEntriesAreAllAllowedSaysSoAndEmptyFolderSaysEmpty() throws Exception {
		File store = folderWith("Store", "done/x.txt", "empty/", "top.txt");
		SelectAllowedDirs picker = openPickerAt(store, new File(store, "done/x.txt"));
		ListView rows = picker.getListView();
		rowWith(rows, "empty").findViewById(R.id.openDir).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(textsOf(alert.getWindow().getDecorView()).contains("'empty' folder  is empty"));
		alert.findViewById(R.id.ok).performClick();

		rowWith(rows, "done").findViewById(R.id.openDir).performClick();
		idle();
		assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("All files/folders inside 'done' are already allowed."));
		assertTrue(textsOf(rows).contains("top.txt"));
	}
}
