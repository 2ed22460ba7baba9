package com.zallaren.common.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.ExplorerTestSupport;
import com.zallaren.explorer.R;
import com.zallaren.explorer.menu.MainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.zallaren.explorer.ScreenActions.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L4 advanced import/export, L7 warnings, L9 overlays, L10 views. */
public class LibraryScreensTest extends ExplorerTestSupport {

	/** Starts the explorer and hands its settings store to the library, as the product does. */
	private void handStore() {
		startAccepted();
		ImportExportSettings.settingsManager = ExplorerSettings.instance;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The titles of the rows the preference list shows. */
	static List<String> titlesOf(PreferenceActivity screen) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!(adapter.getItem(i) instanceof PreferenceCategory)) {
				titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
			}
		}
		return titles;
	}

	@Test
	public void advancedSettingsStoreTheExportKeyCheckbox() {
		handStore();
		AdvImpExpSettings screen = start(AdvImpExpSettings.class, null);
		assertFalse(((CheckBoxPreference) screen.findPreference("exportKey")).isChecked());
		tapPreference(screen, "exportKey");
		assertTrue(ExplorerSettings.instance.isExportKey());

		AdvImpExpSettings again = start(AdvImpExpSettings.class, null);
		assertTrue(((CheckBoxPreference) again.findPreference("exportKey")).isChecked());
	}

	@Test
	public void warningsLeadToPlayStoreAndDevelopmentSettings() {
		handStore();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("a@b.c", "com.google"));
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, 1);

		WarningPreference warnings = start(WarningPreference.class, null);
		assertEquals("[Disable Automatic Updates, Disable USB Debugging, Back]", titlesOf(warnings).toString());

		tapPreference(warnings, "disableautomaticupdate");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent help = shadowOf(warnings).getNextStartedActivity();
		assertEquals(ClearAutomaticUpdateHelp.class.getName(), help.getComponent().getClassName());
		ClearAutomaticUpdateHelp helpScreen = start(ClearAutomaticUpdateHelp.class, help);
		clickButton(helpScreen, "Open Play Store Settings");
		assertEquals("com.google.android.finsky.activities.SettingsActivity",
				shadowOf(helpScreen).getNextStartedActivity().getComponent().getClassName());
		clickButton(helpScreen, "Back");
		assertTrue(helpScreen.isFinishing());

		tapPreference(warnings, "disableusbdebuggingdebug");
		AlertDialog devWarning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(textsOf(devWarning.getWindow().getDecorView()).contains("USB debugging is enabled"));
		devWarning.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS",
				shadowOf(warnings).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutGoogleAccountOrDebuggingNoWarningIsListed() {
		handStore();
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
		WarningPreference warnings = start(WarningPreference.class, null);
		assertEquals("[Back]", titlesOf(warnings).toString());

		ImportExportSettings.settingsManager = null; // a product that hands no store
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
		assertEquals("[Disable USB Debugging, Back]", titlesOf(start(WarningPreference.class, null)).toString());
	}

	private static void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
				view.performClick();
			}
		}
		idle();
	}

	@Test
	public void genericOverlayShowsTitleAndSwallowsKeysAndBack() {
		GenericOverlay overlay = start(GenericOverlay.class,
				new Intent(RuntimeEnvironment.getApplication(), GenericOverlay.class).putExtra("TITLE", "Updating, please wait"));
		assertTrue(textsOf(overlay).contains("Updating, please wait"));
		overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		overlay.onBackPressed();
		assertFalse(overlay.isFinishing());
	}

	@Test
	public void instructionsOverlayShowsMessageAndSmallImageAndClosesOnTouch() {
		InstructionsOverlay overlay = startInstructions();
		assertTrue(textsOf(overlay).contains("Tap the corner"));
		assertEquals(96, instructionsImage(overlay).getBitmap().getWidth());
		View layout = overlay.findViewById(R.id.instructions_layout);
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(overlay.isFinishing());
	}

	@Test
	public void instructionsOverlayShowsLargeImageOnLargeScreen() {
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		InstructionsOverlay overlay = startInstructions();
		assertEquals(160, instructionsImage(overlay).getBitmap().getWidth());
		assertEquals(40f, ((TextView) overlay.findViewById(R.id.instructions_text)).getTextSize(), 0.01f);
	}

	private static InstructionsOverlay startInstructions() {
		return start(InstructionsOverlay.class,
				new Intent(RuntimeEnvironment.getApplication(), InstructionsOverlay.class).putExtra("message", "Tap the corner"));
	}

	private static BitmapDrawable instructionsImage(InstructionsOverlay overlay) {
		ViewGroup frame = (ViewGroup) overlay.findViewById(R.id.instructions_frame);
		return (BitmapDrawable) frame.getChildAt(0).getBackground();
	}

	@Test
	public void autoImportInProgressClosesOnlyThroughFinishActive() {
		startAccepted();
		ImportWatchdog.setImportInProgress(true); // an import runs
		AutoImportInProgress wait = start(AutoImportInProgress.class, null);
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		wait.onBackPressed();
		assertFalse(wait.isFinishing());
		ExplorerSettings.instance.setImportInProgress(false); // the import has ended
		idle();
		assertTrue(wait.isFinishing());
	}

	@Test
	public void sureEditTextViewShowsItsButtonOnlyWhileItsFieldHasFocus() {
		Activity activity = start(Activity.class, null);
		SureEditTextView field = new SureEditTextView(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.contentDescription, "Cloud ID").build());
		EditText other = new EditText(activity);
		LinearLayout content = new LinearLayout(activity);
		content.addView(field);
		content.addView(other);
		activity.setContentView(content);
		idle();

		EditText text = (EditText) field.findViewById(R.id.editText);
		View button = field.findViewById(R.id.clearButton);
		assertEquals("Cloud ID", text.getHint().toString());
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertTrue(text.requestFocus());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(other.requestFocus());
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void surePreferenceShowsIconBesideTitleAndSummary() throws Exception {
		startAccepted();
		MainMenu menu = start(MainMenu.class, null);
		clickButton(menu, "Import / Export Settings");
		ImportExportSettings screen = start(ImportExportSettings.class, shadowOf(menu).getNextStartedActivity());
		ListView list = screen.getListView();
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("Back\nReturn to the previous screen\n", textsOf(row));
		ImageView icon = (ImageView) row.findViewById(R.id.preferenceIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getDrawable());

		View bare = new SurePreference(screen, (Drawable) null).getView(null, list);
		assertEquals(View.GONE, bare.findViewById(R.id.preferenceIcon).getVisibility());

		// declared in a preferences file: the inflater calls the (Context, AttributeSet) form
		SurePreference declared = SurePreference.class.getConstructor(Context.class, AttributeSet.class)
				.newInstance(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.icon, "@drawable/back").build());
		assertNotNull(declared.getIcon());
	}
}
