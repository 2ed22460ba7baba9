package com.zallaren.explorer;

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
import android.widget.TextView;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.menu.MainMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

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
		clickText(menu.getWindow().getDecorView(), button);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The import/export screen as MainMenu opens it. */
	public static ImportExportSettings openImportExport() {
		ImportExportSettings screen = Robolectric
				.buildActivity(ImportExportSettings.class, fromMainMenu("Import / Export Settings")).setup().get();
		idle();
		return screen;
	}

	public static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view with text " + text, v);
		assertTrue(v.performClick());
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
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
		EditText field = firstEditText(dialog.getWindow().getDecorView());
		field.setText(text);
		press(dialog, Dialog.BUTTON_POSITIVE);
	}

	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Idles the main looper until the condition holds, for at most 10 s (workers are real threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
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
