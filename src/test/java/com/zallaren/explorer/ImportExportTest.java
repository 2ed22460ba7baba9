package com.zallaren.explorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.BatteryManager;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.PreferenceStore;
import com.zallaren.common.tool.ResultCode;
import com.zallaren.common.ui.AutoImportInProgress;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.database.AllowedFolderDao;
import com.zallaren.explorer.importexportsettings.AllowedFolder;
import com.zallaren.explorer.importexportsettings.SettingsImportExport;
import com.zallaren.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.zallaren.explorer.ScreenActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16 to J19: export, import, reset and auto import of the explorer's settings. */
public class ImportExportTest extends ExplorerTestSupport {

	@Test
	public void exportWritesXmlAndAsksBeforeOverwriting() throws Exception {
		startAccepted();
		ExplorerSettings.setCustomTitleText("Exported title");
		ImportExportSettings screen = openImportExport();
		File out = new File(tmp.getRoot(), "out.settings");

		tapPreference(screen, "exportSettings");
		enterInDialog(out.getPath());
		assertTrue(read(out).contains("<CustomTitle>Exported title</CustomTitle>"));
		assertEquals("Settings exported successfully.", summaryOf(screen, "exportSettings"));

		Files.write(out.toPath(), "old".getBytes());
		tapPreference(screen, "exportSettings");
		enterInDialog(out.getPath());
		AlertDialog overwrite = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ScreenActions.dialogText(overwrite).contains("out.settings"));
		assertEquals("old", read(out));
		press(overwrite, Dialog.BUTTON_POSITIVE);
		assertTrue(read(out).contains("Exported title"));
	}

	@Test
	public void exportToBadPathFails() throws Exception {
		startAccepted();
		ImportExportSettings screen = openImportExport();
		File notAFolder = tmp.newFile("plain");
		tapPreference(screen, "exportSettings");
		enterInDialog(new File(notAFolder, "out.settings").getPath());
		assertEquals("Export failed.", summaryOf(screen, "exportSettings"));
	}

	@Test
	public void importFromFileReplacesSettingsAndAllowedFolders() throws Exception {
		startAccepted();
		File file = tmp.newFile("in.settings");
		Files.write(file.toPath(), settingsXml("Android", 1, "Imported", "/data/a", "/data/b").getBytes());
		importThroughPicker(file.getPath(), "Settings imported successfully.");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Imported", ExplorerSettings.getCustomTitleText());
		assertEquals(7, ExplorerSettings.getNoOfTaps());
		assertEquals("[/data/a, /data/b]", storedFolders().keySet().toString());
	}

	@Test
	public void importFromUrlAppliesSettings() throws Exception {
		File served = tmp.newFolder("www");
		Files.write(new File(served, "s.xml").toPath(), settingsXml("Android", 1, "From URL").getBytes());
		StubServer stub = new StubServer(0, served);
		try {
			startAccepted();
			importThroughPicker(stub.url() + "/s.xml", "Settings imported successfully.");
			assertEquals("From URL", ExplorerSettings.getCustomTitleText());
		} finally {
			stub.stop();
		}
	}

	@Test
	public void importSummariesForMissingEmptyAndRefusedFiles() throws Exception {
		startAccepted();
		File ios = tmp.newFile("ios");
		Files.write(ios.toPath(), settingsXml("iOS", 1, "x").getBytes());
		importThroughPicker(new File(tmp.getRoot(), "missing").getPath(), "Import failed: settings file not found.");
		importThroughPicker(tmp.newFile("empty").getPath(), "Import failed: the settings file is empty.");
		importThroughPicker(ios.getPath(), "Import failed: The settings were made for a different platform.");
		assertEquals("ExampleSoft", ExplorerSettings.getCustomTitleText());
	}

	/** Import picker, progress while the worker reads, then the summary. */
	private static void importThroughPicker(String path, String summary) {
		// a new screen each time: Robolectric prepares a managed dialog only when it first makes it
		ImportExportSettings screen = openImportExport();
		tapPreference(screen, "importSettings");
		enterInDialog(path);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitUntil(summary, () -> summary.contentEquals(summaryOf(screen, "importSettings")));
	}

	@Test
	public void resetAfterConfirmationRestoresDefaultsAndClearsFolders() throws Exception {
		startAccepted();
		ExplorerSettings.setExplorerPassword(CommonTools.sha512Hex("1234"));
		ExplorerSettings.setNoOfTaps(9);
		ExplorerSettings.setWallpaper("/pics/w.png");
		ExplorerSettings.instance.setAutoImport(true);
		AllowedFolderDao.insertFolder(new AllowedFolder(tmp.getRoot().getPath(), -1));
		ImportExportSettings screen = openImportExport();

		tapPreference(screen, "listResetSettings");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ScreenActions.dialogText(confirm).contains("settings will be reset"));
		press(confirm, Dialog.BUTTON_POSITIVE);
		assertEquals(CommonTools.sha512Hex("0000"), ExplorerSettings.getExplorerPassword());
		assertEquals(5, ExplorerSettings.getNoOfTaps());
		assertEquals("", ExplorerSettings.getWallpaper().trim());
		assertFalse(ExplorerSettings.instance.isAutoImport());
		assertTrue(storedFolders().isEmpty());
		assertTrue(LockedExplorer.settings.getAllowedFolders().isEmpty());
	}

	@Test
	public void autoImportOfTheWatchedFileShowsProgressAndRestartsTheExplorer() throws Exception {
		sendBatteryStatus();
		LockedExplorer explorer = startAccepted();
		File watched = tmp.newFile("auto.settings");
		Files.write(watched.toPath(), settingsXml("Android", 1, "Auto").getBytes());
		ImportExportSettings screen = openImportExport();

		tapPreference(screen, "listAutoImportSource");
		enterInDialog(watched.getPath());
		assertEquals("Auto Import from File: " + watched.getPath(), summaryOf(screen, "listAutoImportSource"));
		tapPreference(screen, "autoImportTime");
		enterInDialog("3");
		assertEquals(3, ExplorerSettings.instance.getAutoImportTime());
		// Robolectric gives no window focus by itself; the pass below runs while the explorer is active
		ShadowViewRootImpl root = Shadow.extract(explorer.getWindow().getDecorView().getViewRootImpl());
		root.callWindowFocusChanged(true);
		idle();
		assertTrue(LockedExplorer.isWindowActive());
		tapPreference(screen, "enableAutoImport");

		waitUntil("auto import", () -> "Auto".equals(ExplorerSettings.getCustomTitleText()));
		Intent overlay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AutoImportInProgress.class.getName(), overlay.getComponent().getClassName());
		waitUntil("explorer restart", () -> LockedExplorer.foregroundActivity != explorer);
		assertFalse(ImportWatchdog.isImportInProgress());
		// the progress screen, started during the import, is created only now and closes itself
		assertTrue(Robolectric.buildActivity(AutoImportInProgress.class, overlay).setup().get().isFinishing());
	}

	@Test
	public void autoImportSwitchesOffAndRefusesBadIntervalsAndABlankFile() {
		sendBatteryStatus();
		startAccepted();
		ImportExportSettings screen = openImportExport();
		tapPreference(screen, "enableAutoImport");
		assertTrue(ExplorerSettings.instance.isAutoImport());
		tapPreference(screen, "enableAutoImport");
		assertFalse(ExplorerSettings.instance.isAutoImport());
		waitUntil("watchdog ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ImportWatchdog));
		for (String bad : new String[] { "0", "-4", "abc" }) {
			tapPreference(screen, "autoImportTime");
			enterInDialog(bad);
			assertTrue(ScreenActions.dialogText(ShadowDialog.getLatestDialog()).contains("Invalid Interval"));
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(10, ExplorerSettings.instance.getAutoImportTime());
		// each interval entry relaunched the watchdog, which ended at once with auto import off
		waitUntil("watchdog ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ImportWatchdog));
		tapPreference(screen, "enableAutoImport");
		waitUntil("watchdog again", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ImportWatchdog));
		tapPreference(screen, "listAutoImportSource");
		enterInDialog(" ");
		assertEquals("Auto Import File cannot be empty!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importRefusesOtherPlatformsAndVersionsAndStoresNoBlankPaths() {
		startAccepted();
		assertEquals(ResultCode.INCOMPATIBLE_PLATFORM, SettingsImportExport.importSettings(settingsXml("Windows", 1, "x", "/a")));
		assertEquals(ResultCode.UNKNOWN_ERROR, SettingsImportExport.importSettings(settingsXml("Android", 2, "x", "/a")));
		assertEquals("ExampleSoft", ExplorerSettings.getCustomTitleText());
		assertTrue(storedFolders().isEmpty());
		assertEquals(ResultCode.SUCCESS, SettingsImportExport.importSettings(settingsXml("ANDROID", 1, "x", "/a", " ")));
		assertEquals("[/a]", storedFolders().keySet().toString());
		assertEquals(2, LockedExplorer.settings.getAllowedFolders().size());
	}

	@Test
	public void exportThenImportGivesBackTheSettings() {
		startAccepted();
		SettingsImportExport.importSettings(settingsXml("Android", 1, "Mine", "/data/a"));
		ExplorerSettings.setHideFileExtensions("true");
		ExplorerSettings.setWallpaper("/pics/w.png");
		String xml = SettingsImportExport.exportSettings();
		ExplorerSettings.instance.onActivationReset();
		ExplorerSettings.setCustomTitleText("Other");
		ExplorerSettings.setHideFileExtensions("false");

		assertEquals(ResultCode.SUCCESS, SettingsImportExport.importSettings(xml));
		assertEquals("Mine", ExplorerSettings.getCustomTitleText());
		assertEquals(7, ExplorerSettings.getNoOfTaps());
		assertTrue(ExplorerSettings.isHideFileExtensions());
		assertEquals("/pics/w.png", ExplorerSettings.getWallpaper());
		assertEquals("[/data/a]", storedFolders().keySet().toString());
	}

	@Test
	public void checkImportVersionClearsOnceThenLetsChangedOrFailedSettingsIn() {
		startAccepted();
		PreferenceStore ps = ExplorerSettings.instance;
		ExplorerSettings.setNoOfTaps(9);
		assertTrue(CommonTools.checkImportVersion(ps, "v1"));
		assertEquals(5, ExplorerSettings.getNoOfTaps()); // the first auto import starts from defaults
		ps.setAutoImportCheckSum("v1");
		ExplorerSettings.setNoOfTaps(9);
		assertFalse(CommonTools.checkImportVersion(ps, "v1"));
		assertEquals(9, ExplorerSettings.getNoOfTaps());
		assertTrue(CommonTools.checkImportVersion(ps, "v2"));
		ps.setFailedImportVersion(ResultCode.INCOMPATIBLE_PLATFORM.toString()); // the import of v1 failed
		assertTrue(CommonTools.checkImportVersion(ps, "v1"));
	}

	/** The host keeps a sticky battery broadcast, which every watchdog pass reads. */
	public static void sendBatteryStatus() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/** The settings file as the product writes it (root class name, "Platfrom" attribute). */
	public static String settingsXml(String platform, int version, String title, String... folders) {
		StringBuilder xml = new StringBuilder("<com.zallaren.explorer.importexportsettings.LockedExplorerSettings Version=\"")
				.append(version).append("\" Platfrom=\"").append(platform).append("\"><GeneralSettings><NoOfTaps>7</NoOfTaps>")
				.append("<CustomTitle>").append(title).append("</CustomTitle></GeneralSettings><AllowedFoldersList>");
		for (String folder : folders) {
			xml.append("<AllowedFolder><id>-1</id><Path>").append(folder).append("</Path><Password></Password>")
					.append("<CustomIconPath> </CustomIconPath><AllowSubFolders>true</AllowSubFolders></AllowedFolder>");
		}
		return xml.append("</AllowedFoldersList></com.zallaren.explorer.importexportsettings.LockedExplorerSettings>").toString();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
