package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J10: storage mount and unmount broadcasts (SDCardReciver) in the explorer and SelectAllowedDirs. */
public class StorageEventsTest extends MenuTestSupport {

	/**
	 * The storage goes into the state and the system announces it. Robolectric registers manifest
	 * receivers with their actions only (no data scheme), so the action goes without its file: data.
	 */
	private static void storage(String state, String action) {
		ShadowEnvironment.setExternalStorageState(state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		idle();
	}

	private static void assertUnmountedAlertShowing() {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Sdcard unmounted", textsOf(alert.getWindow().getDecorView()).split("\n")[0]);
	}

	@Test
	public void explorerShowsUnmountedAndRelistsWhenMounted() throws Exception {
		File docs = folderWith("Docs", "a.txt");
		allow(docs);
		LockedExplorer explorer = launchExplorer();
		GridView grid = (GridView) explorer.findViewById(R.id.folders);

		storage(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
		assertUnmountedAlertShowing();
		assertNull(grid.getAdapter());

		storage(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		grid = (GridView) explorer.findViewById(R.id.folders);
		assertEquals(docs.getPath(), grid.getAdapter().getItem(0));
	}

	@Test
	public void pickerShowsUnmountedAndRelistsWhenMounted() throws Exception {
		File store = folderWith("Store", "a.txt");
		SelectAllowedDirs picker = openPickerAt(store);
		ListView rows = picker.getListView();

		storage(Environment.MEDIA_REMOVED, Intent.ACTION_MEDIA_REMOVED);
		assertUnmountedAlertShowing();
		assertNull(rows.getAdapter());

		storage(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals("a.txt", textsOf(rows).trim());
	}
}
