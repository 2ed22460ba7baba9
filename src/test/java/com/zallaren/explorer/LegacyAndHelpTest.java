package com.zallaren.explorer;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.zallaren.explorer.helpme.LockedExplorerHelpActivity;
import com.zallaren.explorer.menu.AllowedDirsList;
import com.zallaren.explorer.menu.EditAllowedFolder;
import com.zallaren.explorer.menu.MainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 legacy explorer, J23 help screen, J24 folder properties screen. */
public class LegacyAndHelpTest extends ExplorerTestSupport {

	private static String shown(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(textsOf(grid.getAdapter().getView(i, null, grid)));
		}
		return sb.toString();
	}

	private static void tap(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	// J22
	@Test
	public void legacyExplorerBrowsesOpensByTypeAndFiveTapsOpenAllowedList() throws Exception {
		File dir = folderWith("legacy", "b.txt", "a.pdf", ".h", "sub/clip.mp4");
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		LockedFileExplorer.pathStack = new Stack<String>();
		LockedFileExplorer.pathStack.push(dir.getPath());
		LockedFileExplorer legacy = Robolectric.buildActivity(LockedFileExplorer.class).setup().get();
		GridView grid = (GridView) legacy.findViewById(R.id.folders);
		assertEquals("sub\na.pdf\nb.txt\n", shown(grid));
		assertEquals(View.GONE, legacy.findViewById(R.id.backButton).getVisibility());
		tap(grid, "sub");
		tap(grid, "clip.mp4");
		Intent video = shadowOf(legacy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		legacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(grid, "a.pdf");
		assertEquals("application/pdf", shadowOf(legacy).getNextStartedActivity().getType());
		LockedExplorerTest.taps(grid, 5, MotionEvent.ACTION_CANCEL);
		assertEquals(AllowedDirsList.class.getName(),
				shadowOf(legacy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void legacyExplorerWithNothingToListOrNoStorageStartsEmpty() throws Exception {
		File dir = folderWith("legacy", ".h");
		LockedFileExplorer.pathStack = new Stack<String>();
		LockedFileExplorer.pathStack.push(dir.getPath());
		LockedFileExplorer legacy = Robolectric.buildActivity(LockedFileExplorer.class).setup().get();
		assertEquals(0, ((GridView) legacy.findViewById(R.id.folders)).getAdapter().getCount());

		assertTrue(new File(dir, ".h").delete() && dir.delete() && Environment.getExternalStorageDirectory().delete()); // unmounted
		legacy = Robolectric.buildActivity(LockedFileExplorer.class).setup().get();
		assertNull(((GridView) legacy.findViewById(R.id.folders)).getAdapter());
	}

	// J23
	private LockedExplorerHelpActivity openHelp() {
		LockedExplorer explorer = startAccepted();
		withText(explorer.findViewById(R.id.touch), "Help").performClick();
		Intent help = shadowOf(explorer).getNextStartedActivity();
		return Robolectric.buildActivity(LockedExplorerHelpActivity.class, help).setup().get();
	}

	@Test
	public void helpBackCloses() {
		LockedExplorerHelpActivity help = openHelp();
		assertTrue(textsOf(help).contains("Locked Explorer Help"));
		withText(help.getWindow().getDecorView(), "Back").performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void helpQuickTapsOpenPasswordPrompt() {
		LockedExplorerHelpActivity help = openHelp();
		LockedExplorerTest.taps(help.findViewById(R.id.mainHelpScroll), 5, MotionEvent.ACTION_UP);
		LockedExplorerTest.typePassword("0000");
		assertEquals(MainMenu.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	// J24
	@Test
	public void folderPropertiesScreenOpens() {
		EditAllowedFolder screen = Robolectric.buildActivity(EditAllowedFolder.class).setup().get();
		assertTrue(textsOf(screen).contains("Folder Properties"));
	}
}
