package com.zallaren.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.menu.MainMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens: tap a text, a preference, a dialog button; wait for a worker. */
public final class ScreenActions {
	private ScreenActions() {
	}

	/** Opens MainMenu as the password prompt does, then taps its button with the given text. */
	public static Intent fromMainMenu(String button) {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		clickText(menu, button);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The import/export screen as MainMenu opens it. */
	public static ImportExportSettings openImportExport() {
		ImportExportSettings screen = Robolectric
				.buildActivity(ImportExportSettings.class, fromMainMenu("Import / Export Settings")).setup().get();
		idle();
		return screen;
	}

	public static void clickText(Activity screen, String text) {
		clickText(screen.getWindow().getDecorView(), text);
	}

	public static void clickText(View root, String text) {
		View v = ExplorerTestSupport.withText(root, text);
		assertNotNull("no view with text " + text, v);
		assertTrue(v.performClick());
		idle();
	}

	static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row of the preference with the given key in the screen's list. */
	public static void tapPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		Object pref = screen.findPreference(key);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	public static CharSequence summaryOf(PreferenceActivity screen, String key) {
		return screen.findPreference(key).getSummary();
	}

	/** Types into the single EditText of the latest dialog and presses its OK button. */
	public static void enterInDialog(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
		press(dialog, Dialog.BUTTON_POSITIVE);
	}

	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Idles the main looper until the condition holds, for at most 10 s (workers are real threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		for (idle(); !condition.getAsBoolean(); idle()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String dialogText(Dialog dialog) {
		return ExplorerTestSupport.textsOf(dialog.getWindow().getDecorView());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
