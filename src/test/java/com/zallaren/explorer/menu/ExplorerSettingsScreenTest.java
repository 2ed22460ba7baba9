package com.zallaren.explorer.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the explorer settings screen of MainMenu; each setting stored at once and obeyed. */
public class ExplorerSettingsScreenTest extends MenuTestSupport {
	private File docs;

	private ExplorerSettings openSettings() throws Exception {
		docs = folderWith("Docs", "sub/report.txt");
		allow(docs);
		click(unlockMainMenu(launchExplorer()), "Explorer Settings");
		return follow(ExplorerSettings.class);
	}

	private LockedExplorer backToExplorer(ExplorerSettings settings) {
		click(settings, "Back");
		click(back(), "Done");
		return (LockedExplorer) back();
	}

	private static void openEntry(LockedExplorer explorer, int position) {
		GridView grid = (GridView) explorer.findViewById(R.id.folders);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	private static Dialog typeInto(int field, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		return dialog;
	}

	@Test
	public void titleExtensionsAndBackButtonSettingsAreStoredAndObeyed() throws Exception {
		ExplorerSettings settings = openSettings();
		click(settings, "Hide Title (show a custom title)");
		assertTrue(com.zallaren.explorer.ExplorerSettings.isHideTitle());
		settings.findViewById(R.id.customTitleLayout).performClick();
		typeInto(R.id.customTextBox, "Kiosk").findViewById(R.id.ok).performClick();
		assertEquals("Kiosk", com.zallaren.explorer.ExplorerSettings.getCustomTitleText());
		settings.findViewById(R.id.cbhideFileExtension).performClick();
		assertTrue(com.zallaren.explorer.ExplorerSettings.isHideFileExtensions());
		settings.findViewById(R.id.cbhideBackButton).performClick();
		assertTrue(com.zallaren.explorer.ExplorerSettings.isDisableBackButton());

		LockedExplorer explorer = backToExplorer(settings);
		assertEquals("Kiosk", ((TextView) explorer.findViewById(R.id.path)).getText().toString());
		assertEquals(View.INVISIBLE, explorer.findViewById(R.id.backButton).getVisibility());
		openEntry(explorer, 0);
		openEntry(explorer, 0);
		assertEquals("Kiosk", ((TextView) explorer.findViewById(R.id.path)).getText().toString());
		assertTrue(textsOf(explorer.findViewById(R.id.folders)).contains("report\n"));
	}

	@Test
	public void systemBackAndActionSelectorSettingsAreStoredAndObeyed() throws Exception {
		ExplorerSettings settings = openSettings();
		click(settings, "Disable System Back Button");
		assertTrue(com.zallaren.explorer.ExplorerSettings.isDisableSystemBackButton());
		settings.findViewById(R.id.cbEnableActionSelector).performClick();
		assertFalse(com.zallaren.explorer.ExplorerSettings.isEnableActionSelector());

		LockedExplorer explorer = backToExplorer(settings);
		openEntry(explorer, 0);
		openEntry(explorer, 0);
		explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(explorer.isFinishing());
		assertTrue(((TextView) explorer.findViewById(R.id.path)).getText().toString().endsWith("/sub"));
		ShadowDialog.reset();
		GridView grid = (GridView) explorer.findViewById(R.id.folders);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void numberOfTapsMustBeFrom4To30() throws Exception {
		ExplorerSettings settings = openSettings();
		for (String refused : new String[] { "3", "31", "x" }) {
			click(settings, "Number of Taps");
			typeInto(R.id.nooftaps, refused).findViewById(R.id.ok).performClick();
			assertEquals("No of taps should be between 4 and 30", ShadowToast.getTextOfLatestToast());
			assertEquals(5, com.zallaren.explorer.ExplorerSettings.getNoOfTaps());
		}
		click(settings, "Number of Taps");
		typeInto(R.id.nooftaps, "30").findViewById(R.id.ok).performClick();
		assertEquals(30, com.zallaren.explorer.ExplorerSettings.getNoOfTaps());
		assertEquals("No of Taps 30", ((TextView) settings.findViewById(R.id.noOfTapsSummary)).getText().toString());

		LockedExplorer explorer = backToExplorer(settings);
		Thread.sleep(700); // the user pauses after the unlock taps, so a new sequence starts
		Dialog before = ShadowDialog.getLatestDialog();
		View grid = explorer.findViewById(R.id.folders);
		for (int i = 1; i <= 30; i++) {
			assertSame(before, ShadowDialog.getLatestDialog());
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.password_edit) != null);
	}

	private void changePassword(ExplorerSettings settings, String old, String next, String confirm) {
		click(settings, "Change Password");
		typeInto(R.id.oldPassword, old);
		typeInto(R.id.newPassword, next);
		typeInto(R.id.confirmPassword, confirm).findViewById(R.id.ok).performClick();
	}

	@Test
	public void passwordChangeChecksTheOldPasswordAndTheConfirmation() throws Exception {
		ExplorerSettings settings = openSettings();
		changePassword(settings, "1111", "1234", "1234");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		changePassword(settings, "0000", "1234", "4321");
		assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
		assertEquals(CommonTools.sha512Hex("0000"), com.zallaren.explorer.ExplorerSettings.getExplorerPassword());
	}

	@Test
	public void changedPasswordUnlocksTheExplorer() throws Exception {
		ExplorerSettings settings = openSettings();
		changePassword(settings, "0000", "1234", "1234");
		assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());

		LockedExplorer explorer = backToExplorer(settings);
		LockedExplorer.showPasswordPrompt(explorer);
		Dialog prompt = typeInto(R.id.password_edit, "1234");
		prompt.findViewById(R.id.ok).performClick();
		assertEquals(MainMenu.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperTypedIntoItsDialogIsStoredAndShown() throws Exception {
		File image = tmp.newFile("wall.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ExplorerSettings settings = openSettings();
		click(settings, "Wallpaper");
		AlertDialog dialog = (AlertDialog) typeInto(android.R.id.edit, image.getPath());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(image.getPath(), com.zallaren.explorer.ExplorerSettings.getWallpaper());
		assertEquals(image.getPath(), ((TextView) settings.findViewById(R.id.wallpaper)).getText().toString());

		File text = tmp.newFile("wall.txt");
		click(settings, "Wallpaper");
		((AlertDialog) typeInto(android.R.id.edit, text.getPath())).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Not an image file: " + text.getPath(), ((TextView) settings.findViewById(R.id.wallpaper)).getText().toString());
	}
}
