package com.zallaren.explorer;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.StringCipher;
import com.zallaren.explorer.database.AllowedFolderDao;
import com.zallaren.explorer.helpme.LockedExplorerHelpActivity;
import com.zallaren.explorer.importexportsettings.AllowedFolder;
import com.zallaren.explorer.menu.MainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J8: root view, browsing, opening files, open as, folder passwords, hidden unlock, shortcut launch. */
public class LockedExplorerTest extends ExplorerTestSupport {

	/** Stores an allowed entry as AllowedFolderTask ADD and PasswordSaveListener do. */
	private static void allow(File entry, String password) {
		AllowedFolderDao.saveFolder(new AllowedFolder(entry.getPath(), -1, StringCipher.encrypt(password)));
	}

	/** Accepts the agreement, stores the allowed entries, and starts the explorer again. */
	private LockedExplorer explorerWith(File... allowed) {
		startAccepted();
		for (File f : allowed) {
			allow(f, "");
		}
		return startExplorer(null);
	}

	private static String shown(LockedExplorer explorer) {
		GridView grid = (GridView) explorer.findViewById(R.id.folders);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(textsOf(grid.getAdapter().getView(i, null, grid)));
		}
		return sb.toString();
	}

	private static void tap(LockedExplorer explorer, String name) {
		GridView grid = (GridView) explorer.findViewById(R.id.folders);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (new File((String) grid.getAdapter().getItem(i)).getName().equals(name)) {
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Quick touches (down, then up or cancel, so the grid clicks nothing) low on the view, clear of buttons. */
	static void taps(View view, int count, int release) {
		float x = view.getWidth() / 2f, y = view.getHeight() - 5;
		for (int i = 0; i < count; i++) {
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, release, x, y, 0));
		}
		idle();
	}

	/** Types into the password dialog now showing and presses OK. */
	static void typePassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.findViewById(R.id.ok).performClick();
		idle();
	}

	private static Intent nextStarted(LockedExplorer explorer) {
		return shadowOf(explorer).getNextStartedActivity();
	}

	// J2
	@Test
	public void rootListsExistingAllowedFolders() throws Exception {
		File docs = folderWith("docs", "a.txt");
		LockedExplorer explorer = explorerWith(docs, new File(tmp.getRoot(), "gone"));
		assertEquals("docs\n", shown(explorer));
	}

	@Test
	public void withoutAllowedFoldersHelpLayoutKeepsTapsAndOpensHelp() {
		LockedExplorer explorer = startAccepted();
		View touch = explorer.findViewById(R.id.touch);
		assertNotNull(touch);
		withText(touch, "Help").performClick();
		assertEquals(LockedExplorerHelpActivity.class.getName(), nextStarted(explorer).getComponent().getClassName());
		taps(touch, 5, MotionEvent.ACTION_CANCEL);
		assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Enter Password"));
	}

	// J3
	@Test
	public void tapFolderListsItAndBackReturnsToRoot() throws Exception {
		File docs = folderWith("docs", "b.txt", "notes", "a.pdf", ".hidden", "sub/x.txt");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		assertEquals("sub\nnotes\na.pdf\nb.txt\n", shown(explorer));
		assertTrue(textsOf(explorer).contains(docs.getPath()));
		assertEquals(View.VISIBLE, explorer.findViewById(R.id.backButton).getVisibility());
		explorer.findViewById(R.id.backButton).performClick();
		assertEquals("docs\n", shown(explorer));
		explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void emptyFolderShowsAlertAndHiddenOnlyFolderToast() throws Exception {
		File docs = folderWith("docs", "empty/", "dots/.h", "a.txt");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		tap(explorer, "empty");
		assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("'empty' folder  is empty"));
		tap(explorer, "dots");
		assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
		assertEquals("dots\nempty\na.txt\n", shown(explorer));
	}

	@Test
	public void backButtonsSwitchedOffStayInFolder() throws Exception {
		File docs = folderWith("docs", "a.txt");
		startAccepted();
		allow(docs, "");
		ExplorerSettings.setDisableBackButton("true");
		ExplorerSettings.setDisableSystemBackButton("true");
		LockedExplorer explorer = startExplorer(null);
		tap(explorer, "docs");
		View back = explorer.findViewById(R.id.backButton);
		assertEquals(View.INVISIBLE, back.getVisibility());
		back.performClick();
		explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("a.txt\n", shown(explorer));
		assertFalse(explorer.isFinishing());
	}

	@Test
	public void folderEmptiedWhilePausedStepsUpWhenResumed() throws Exception {
		File docs = folderWith("docs", "sub/x.txt");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		tap(explorer, "sub");
		explorerController.pause();
		assertTrue(new File(docs, "sub/x.txt").delete());
		explorerController.resume();
		idle();
		assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
		assertEquals("sub\n", shown(explorer));
	}

	@Test
	public void customTitleAndHiddenExtensions() throws Exception {
		File docs = folderWith("my.docs", "report.pdf", "README");
		startAccepted();
		allow(docs, "");
		ExplorerSettings.setHideTitle("true");
		ExplorerSettings.setCustomTitleText("Kiosk");
		ExplorerSettings.setHideFileExtensions("true");
		LockedExplorer explorer = startExplorer(null);
		tap(explorer, "my.docs");
		assertEquals("Kiosk", ((TextView) explorer.findViewById(R.id.path)).getText().toString());
		assertEquals("README\nreport\n", shown(explorer));
	}

	// J4
	@Test
	public void tapFileSendsViewWithItsMimeType() throws Exception {
		File docs = folderWith("docs", "a.pdf");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		tap(explorer, "a.pdf");
		Intent view = nextStarted(explorer);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(new File(docs, "a.pdf").getPath(), view.getData().getPath());
	}

	@Test
	public void unknownTypeSaysUnknownFormatAndOffersOpenAs() throws Exception {
		File docs = folderWith("docs", "data.zzq");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		tap(explorer, "data.zzq");
		assertEquals("Unknown Format", ShadowToast.getTextOfLatestToast());
		assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Open as"));
	}

	@Test
	public void noViewerGivesToast() throws Exception {
		File docs = folderWith("docs", "a.pdf");
		LockedExplorer explorer = explorerWith(docs);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(explorer, "docs");
		tap(explorer, "a.pdf");
		assertEquals("Sorry, couldn't find anything to open a.pdf", ShadowToast.getTextOfLatestToast());
	}

	// J5
	private static void longPressAndPick(LockedExplorer explorer, String name, int choice) {
		GridView grid = (GridView) explorer.findViewById(R.id.folders);
		int pos = 0;
		while (!new File((String) grid.getAdapter().getItem(pos)).getName().equals(name)) {
			pos++;
		}
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
		idle();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fileType);
		choices.performItemClick(null, choice, choice);
		idle();
	}

	@Test
	public void longPressOpensAsChosenType() throws Exception {
		File docs = folderWith("docs", "a.pdf");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		longPressAndPick(explorer, "a.pdf", 3);
		Intent view = nextStarted(explorer);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void longPressShareSendsChooser() throws Exception {
		File docs = folderWith("docs", "a.pdf");
		LockedExplorer explorer = explorerWith(docs);
		tap(explorer, "docs");
		longPressAndPick(explorer, "a.pdf", 4);
		Intent chooser = nextStarted(explorer);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
	}

	// J6
	@Test
	public void protectedFolderOpensWithItsPassword() throws Exception {
		File secret = folderWith("secret", "a.txt");
		startAccepted();
		allow(secret, "pw");
		LockedExplorer explorer = startExplorer(null);
		tap(explorer, "secret");
		typePassword("nope");
		assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
		assertEquals("secret\n", shown(explorer));
		tap(explorer, "secret");
		typePassword("pw");
		assertEquals("a.txt\n", shown(explorer));
	}

	// J7
	@Test
	public void quickTapsAndDefaultPasswordOpenMainMenu() throws Exception {
		LockedExplorer explorer = explorerWith(folderWith("docs", "a.txt"));
		taps(explorer.findViewById(R.id.folders), 5, MotionEvent.ACTION_CANCEL);
		typePassword("0000");
		Intent menu = nextStarted(explorer);
		assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(MainMenu.class, menu).setup().get());
	}

	// J8
	@Test
	public void shortcutOpensProtectedFolderBehindPassword() throws Exception {
		File secret = folderWith("secret", "a.txt");
		startAccepted();
		allow(secret, "pw");
		LockedExplorer explorer = startExplorer(new Intent().putExtra("PATH", secret.getPath()));
		typePassword("pw");
		assertEquals("a.txt\n", shown(explorer));
		explorer.findViewById(R.id.backButton).performClick();
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void shortcutToFileOpensItAndNotAllowedIsRefused() throws Exception {
		File docs = folderWith("docs", "a.pdf");
		File file = new File(docs, "a.pdf");
		startAccepted();
		allow(file, "");
		LockedExplorer explorer = startExplorer(new Intent().putExtra("FILE", file.getPath()));
		assertEquals("application/pdf", nextStarted(explorer).getType());
		assertTrue(explorer.isFinishing());
		LockedExplorer refused = startExplorer(new Intent().putExtra("PATH", docs.getPath()));
		assertEquals("Folder is not allowed ", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
	}

	// Rules
	@Test
	public void listingSortsFoldersFirstThenByExtension() throws Exception {
		File dir = folderWith("mix", "zeta/", "alpha/", "b.TXT", "a.txt", "c.doc", "noext");
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("b.TXT", "noext", "zeta", "a.txt", "c.doc", "alpha"));
		ExplorerSettings.sortList(list, ExplorerSettings.SortOrder.FILETYPE, dir.getPath());
		assertEquals(Arrays.asList("alpha", "zeta", "c.doc", "noext", "a.txt", "b.TXT"), list);
	}

	@Test
	public void adminPasswordIsShaOfStoredValueAndRefusedDuringImport() throws Exception {
		LockedExplorer explorer = explorerWith(folderWith("docs", "a.txt"));
		View grid = explorer.findViewById(R.id.folders);
		taps(grid, 5, MotionEvent.ACTION_CANCEL);
		typePassword("1234");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(explorer));
		ExplorerSettings.setExplorerPassword(CommonTools.sha512Hex("1234"));
		taps(grid, 5, MotionEvent.ACTION_CANCEL);
		typePassword("1234");
		assertEquals(MainMenu.class.getName(), nextStarted(explorer).getComponent().getClassName());
		ShadowDialog.reset();
		ImportWatchdog.setImportInProgress(true);
		taps(grid, 5, MotionEvent.ACTION_CANCEL);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auto Import is in progress"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void folderPasswordRoundTripsAndBlankMeansOpen() throws Exception {
		assertEquals("pw 1", StringCipher.decrypt(StringCipher.encrypt("pw 1")));
		assertFalse(StringCipher.encrypt("pw 1").equals("pw 1"));
		assertTrue(CommonTools.isBlank(StringCipher.decrypt(StringCipher.encrypt(""))));
		LockedExplorer explorer = explorerWith(folderWith("open", "a.txt"));
		ShadowDialog.reset();
		tap(explorer, "open");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("a.txt\n", shown(explorer));
	}

	@Test
	public void onlyQuickTapsCount() throws Exception {
		LockedExplorer explorer = explorerWith(folderWith("docs", "a.txt"));
		ExplorerSettings.setNoOfTaps(3);
		View grid = explorer.findViewById(R.id.folders);
		ShadowDialog.reset();
		taps(grid, 2, MotionEvent.ACTION_CANCEL);
		Thread.sleep(700);
		taps(grid, 1, MotionEvent.ACTION_CANCEL);
		assertEquals(1, LockedExplorer.tapCount);
		taps(grid, 1, MotionEvent.ACTION_CANCEL);
		assertNull(ShadowDialog.getLatestDialog());
		taps(grid, 1, MotionEvent.ACTION_CANCEL);
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
