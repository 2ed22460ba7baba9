package com.zallaren.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.common.cloud.CloudAccessDao;
import com.zallaren.common.cloud.CloudRecord;
import com.zallaren.common.tool.CloudSettingsClient;
import com.zallaren.common.tool.CloudSettingsFetcher;
import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.ui.CloudQRCodeGenerator;
import com.zallaren.common.ui.ExistingCloudImportExport;
import com.zallaren.common.ui.ExportCloudSettings;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.ExplorerTestSupport;
import com.zallaren.explorer.R;
import com.zallaren.explorer.menu.MainMenu;
import com.zallaren.stubs.StubServer;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import static com.zallaren.explorer.ImportExportTest.settingsXml;
import static com.zallaren.explorer.ScreenActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** L1 to L3: cloud export, import by cloud ID with history, QR and scan, auto import from a cloud. */
public class CloudTest extends ExplorerTestSupport {
	private static final String CLOUD_ID = "424242424242";
	private StubServer stub;
	private String realServer;

	@Before
	public void startCloud() throws Exception {
		stub = new StubServer(0, tmp.getRoot());
		realServer = CloudSettingsClient.serverUrl;
		CloudSettingsClient.serverUrl = stub.url();
	}

	@After
	public void stopCloud() {
		CloudSettingsClient.serverUrl = realServer;
		stub.stop();
	}

	/** The explorer and MainMenu started: they hand the library its settings store and database. */
	private void startProgram() {
		startAccepted();
		Robolectric.buildActivity(MainMenu.class).setup();
	}

	@Test
	public void newCloudExportGivesAnIdThatIsStoredRecordedAndCopied() {
		startProgram();
		ExportCloudSettings screen = Robolectric.buildActivity(ExportCloudSettings.class).setup().get();
		clickText(screen, "Export to a New Cloud");
		AlertDialog result = awaitResult();
		String id = ExplorerSettings.instance.getCloudExportId();
		assertEquals(12, id.length());
		assertEquals("Cloud ID: " + id, shadowOf(result).getMessage().toString());
		assertEquals(id + " 1", lastRecord());

		press(result, Dialog.BUTTON_POSITIVE); // Copy To Clipboard
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Successfully copied cloud id to clipboard!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportFailuresAreShownByKind() {
		startProgram();
		String[][] cases = { // no server answering: the connection text; any other error: its own message
				{ "http://127.0.0.1:1", "Could not connect to the cloud server. Check the network connection." },
				{ "no-host", "Target host is null" } };
		for (String[] c : cases) {
			CloudSettingsClient.serverUrl = c[0];
			ExportCloudSettings screen = Robolectric.buildActivity(ExportCloudSettings.class).setup().get();
			clickText(screen, "Export to a New Cloud");
			assertEquals(c[1], shadowOf(awaitResult()).getMessage().toString());
		}
		assertEquals("", ExplorerSettings.instance.getCloudExportId());
	}

	@Test
	public void importByCloudIdReplacesTheSettingsAndRecordsIt() throws Exception {
		storeInCloud(CLOUD_ID, settingsXml("Android", 1, "From cloud", "/data/c"));
		startProgram();
		ExistingCloudImportExport screen = openCloudScreen("true", "false");
		enterId(screen, CLOUD_ID);
		clickText(screen, "Import");
		waitUntil("import", () -> "Settings imported successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("From cloud", ExplorerSettings.getCustomTitleText());
		assertEquals(CLOUD_ID + " 0", lastRecord());
		assertEquals(CLOUD_ID, list(screen).getAdapter().getItem(0).toString());
	}

	@Test
	public void exportToAnExistingCloudIdStoresTheSettingsThere() {
		startProgram();
		ExplorerSettings.setCustomTitleText("Shared");
		ExistingCloudImportExport screen = openCloudScreen("false", "false");
		enterId(screen, CLOUD_ID);
		clickText(screen, "Export");
		assertEquals("Settings exported successfully.\nCloud ID: " + CLOUD_ID, shadowOf(awaitResult()).getMessage().toString());
		assertEquals(CLOUD_ID + " 1", lastRecord());
		assertEquals(CLOUD_ID, list(screen).getAdapter().getItem(0).toString());
		assertTrue(CloudSettingsFetcher.fetch(CLOUD_ID, screen, ExplorerSettings.instance).contains("<CustomTitle>Shared<"));

		CloudSettingsClient.serverUrl = "http://127.0.0.1:1"; // a later failure gets no copy button
		enterId(screen, CLOUD_ID);
		screen.removeDialog(1007); // Robolectric prepares a managed dialog only when it builds it; a device, on every show
		clickText(screen, "Export");
		AlertDialog failure = awaitResult();
		assertEquals("Could not connect to the cloud server. Check the network connection.", shadowOf(failure).getMessage().toString());
		assertEquals("OK", failure.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void autoImportCloudIdIsPickedForTheCaller() {
		startProgram();
		String[] picked = { null };
		ExistingCloudImportExport.setListener(value -> (picked[0] = value) != null); // as the source dialog does
		ExistingCloudImportExport screen = openCloudScreen(null, "true"); // the auto-import flag alone
		assertEquals("Auto Import Settings", text(screen, R.id.cloud_title));
		enterId(screen, CLOUD_ID);
		clickText(screen, "Ok");
		assertEquals(CLOUD_ID, picked[0]);
		assertEquals(CLOUD_ID, ExplorerSettings.instance.getAutoImportCloudId());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shortOrUnknownCloudIdsAreRefused() {
		startProgram();
		ExistingCloudImportExport screen = openCloudScreen("true", "false");
		enterId(screen, "123456789");
		clickText(screen, "Import");
		assertEquals("Invalid Cloud ID!", ShadowToast.getTextOfLatestToast());
		enterId(screen, "999999999999");
		clickText(screen, "Import");
		assertEquals("No settings under cloud ID 999999999999", shadowOf(awaitResult()).getMessage().toString());
		assertEquals("ExampleSoft", ExplorerSettings.getCustomTitleText());
	}

	@Test
	public void historyPagesByTenAndClears() {
		startProgram();
		for (int i = 0; i < 11; i++) {
			CloudAccessDao.saveRecord(ImportExportSettings.dbHelper.getWritableDatabase(), "10000000000" + i, 1, new Date());
		}
		ExistingCloudImportExport screen = openCloudScreen("false", "false");
		ListView list = screen.findViewById(R.id.cloud_history_list);
		assertEquals("Page 1 of 2", text(screen, R.id.cloud_page_label));
		assertEquals(10, list.getAdapter().getCount());
		screen.findViewById(R.id.cloud_next_page).performClick();
		assertEquals("Page 2 of 2", text(screen, R.id.cloud_page_label));
		assertEquals("100000000000", list.getAdapter().getItem(0).toString());
		clickText(screen, "Clear History");
		assertEquals("No History", text(screen, R.id.cloud_history_title));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void qrCodeOfTheIdIsDrawnAndSaved() {
		startProgram();
		ExistingCloudImportExport screen = openCloudScreen("false", "false");
		enterId(screen, CLOUD_ID);
		clickText(screen, "QR Code");
		Activity qr = Robolectric.buildActivity(CloudQRCodeGenerator.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		assertEquals("Cloud ID: " + CLOUD_ID, text(qr, R.id.qrTextView));
		assertTrue(((android.widget.ImageView) qr.findViewById(R.id.qrImageView)).getDrawable() != null);
		clickText(qr, "Save to File");
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "qr_" + CLOUD_ID + ".png").length() > 0);
	}

	@Test
	public void scannedIdFillsTheFieldAndWithoutScannerTheInstallPromptShows() {
		startProgram();
		ExistingCloudImportExport screen = openCloudScreen("true", "false");
		clickText(screen, "Scan QR");
		ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", CLOUD_ID));
		assertEquals(CLOUD_ID, text(screen, R.id.cloud_id_field));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no scanner installed
		clickText(screen, "Scan QR");
		assertEquals("Install Barcode Scanner?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void autoImportFromACloudIdImportsAndRecordsIt() throws Exception {
		storeInCloud(CLOUD_ID, settingsXml("Android", 1, "Auto cloud"));
		com.zallaren.explorer.ImportExportTest.sendBatteryStatus();
		startAccepted();
		ImportExportSettings screen = openImportExport();
		ExplorerSettings.instance.setAutoImportSource(1); // as the other products' source dialog stores it
		ExplorerSettings.instance.setAutoImportCloudId(CLOUD_ID);
		tapPreference(screen, "enableAutoImport");
		waitUntil("auto import", () -> "Auto cloud".equals(ExplorerSettings.getCustomTitleText()));
		waitUntil("pass done", () -> Thread.getAllStackTraces().keySet().stream() // sleeping till the next pass
				.anyMatch(t -> t instanceof ImportWatchdog && t.getState() == Thread.State.TIMED_WAITING));
		assertEquals(CLOUD_ID + " 2", lastRecord());
	}

	/** With the extras ImportExportSettings and ExportCloudSettings send. */
	private ExistingCloudImportExport openCloudScreen(String importMode, String autoImportMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExistingCloudImportExport.class)
				.putExtra("importsettings", importMode).putExtra("autoimportsettings", autoImportMode);
		return Robolectric.buildActivity(ExistingCloudImportExport.class, intent).setup().get();
	}

	/** The answer dialog that follows the progress spinner. */
	private static AlertDialog awaitResult() {
		waitUntil("result", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The newest history row: cloud ID and kind (0 import, 1 export, 2 auto import). */
	private static String lastRecord() {
		CloudRecord r = CloudAccessDao.loadRecords(ImportExportSettings.dbHelper.getReadableDatabase()).get(0);
		return r.cloudId + " " + r.importType;
	}

	private static void enterId(Activity screen, String id) {
		((EditText) screen.findViewById(R.id.cloud_id_field)).setText(id);
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.cloud_history_list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Another device's export, sent the way CloudSettingsClient sends it. */
	private void storeInCloud(String cloudId, String xml) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(stub.url() + "/exportsettings.ashx").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("<Request><CloudID>" + cloudId + "</CloudID><SettingsXML>"
					+ xml.replace("&", "&amp;").replace("<", "&lt;") + "</SettingsXML></Request>").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
	}
}
