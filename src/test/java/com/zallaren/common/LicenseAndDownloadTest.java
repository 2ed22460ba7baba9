package com.zallaren.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.zallaren.common.tool.ActivationClient;
import com.zallaren.common.ui.LicenseKeyInfo;
import com.zallaren.common.ui.NixInfo;
import com.zallaren.common.ui.SamungProductsInfo;
import com.zallaren.common.ui.SureFoxInfo;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.ExplorerTestSupport;
import com.zallaren.explorer.R;
import com.zallaren.explorer.menu.MainMenu;
import com.zallaren.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.zallaren.explorer.ScreenActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** L5 licence screen (activation refused, deactivation, diagnostics download) and L8 product downloads. */
public class LicenseAndDownloadTest extends ExplorerTestSupport {
	private StubServer stub;
	private File site;
	private String realServer;

	@Before
	public void startServers() throws Exception {
		site = tmp.newFolder("site");
		stub = new StubServer(0, site);
		realServer = ActivationClient.serverUrl;
		ActivationClient.serverUrl = stub.url();
		// the vendor's download addresses reach the stand-in as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
	}

	@After
	public void stopServers() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		ActivationClient.serverUrl = realServer;
		stub.stop();
	}

	/** The explorer and MainMenu started; the product hands the licence screens its settings. */
	private void startProgram() {
		startAccepted();
		Robolectric.buildActivity(MainMenu.class).setup();
		LicenseKeyInfo.sharedPref = ExplorerSettings.instance;
		NixInfo.settings = ExplorerSettings.instance;
		SureFoxInfo.restartSettings = ExplorerSettings.instance;
	}

	@Test
	public void activationWithTheChosenIdTypeShowsTheServersRefusalWithItsCode() {
		startProgram();
		LicenseKeyInfo screen = Robolectric.buildActivity(LicenseKeyInfo.class).setup().get();
		tapPreference(screen, "actPref");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
		idle();
		assertEquals(4, ExplorerSettings.instance.getActivationIdType());
		assertEquals("GUID", screen.findPreference("actPref").getSummary());
		tapPreference(screen, "activate");
		enterInDialog("ABCD-EFGH-1234");
		waitUntil("answer", () -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		assertEquals("This licence server stand-in refuses every request. - Error code: 403",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("", ExplorerSettings.instance.getActivationCode());
	}

	@Test
	public void deactivationWithoutActivationCodeClearsTheStoredActivation() {
		startProgram();
		ExplorerSettings.instance.setActivationName("Old Owner");
		ExplorerSettings.instance.setBuildVersion("old-key");
		LicenseKeyInfo screen = Robolectric.buildActivity(LicenseKeyInfo.class).setup().get();
		tapPreference(screen, "deactivate");
		press((AlertDialog) ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
		waitUntil("answer", () -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		assertEquals("Deactivation successful.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("", ExplorerSettings.instance.getActivationName());
		assertEquals("", ExplorerSettings.instance.getBuildVersion());
	}

	@Test
	public void diagnosticsDownloadFetchesTheToolAndAsksToInstallIt() throws Exception {
		File apk = serve("download/surelog.apk");
		startProgram();
		LicenseKeyInfo screen = Robolectric.buildActivity(LicenseKeyInfo.class).setup().get();
		tapPreference(screen, "installDiagnostics");
		Dialog terms = ShadowDialog.getLatestDialog();
		((CheckBox) terms.findViewById(R.id.agree_checkbox)).setChecked(true);
		terms.findViewById(R.id.download_button).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "SureLog.apk");
		assertInstallPrompt(saved, apk);
	}

	@Test
	public void directDownloadOfEachProductAsksToInstallIt() throws Exception {
		String[][] products = { { "download/surefox.apk", "SureFox.apk" }, { "nix/nixagent.apk", "nix.apk" },
				{ "download/surelocksam.apk", "surelocksam.apk" } };
		startProgram();
		for (int i = 0; i < 3; i++) {
			File apk = serve(products[i][0]);
			tapDownload(i);
			assertInstallPrompt(new File(Environment.getExternalStorageDirectory(), products[i][1]), apk);
		}
	}

	@Test
	public void directDownloadNeedsStorageAndNetwork() {
		startProgram();
		for (int i = 0; i < 3; i++) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			tapDownload(i);
			assertEquals("SD card not found!", ShadowToast.getTextOfLatestToast());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
					.setActiveNetworkInfo(null);
			tapDownload(i);
			assertEquals("Cannot connect to server!", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Opens product info screen i (SureFox, Nix, Samsung) and taps its direct download button. */
	private static void tapDownload(int product) {
		Activity screen;
		if (product == 0) {
			screen = Robolectric.buildActivity(SureFoxInfo.class).setup().get();
			screen.findViewById(R.id.downloadButton).performClick();
		} else if (product == 1) {
			screen = Robolectric.buildActivity(NixInfo.class).setup().get();
			screen.findViewById(R.id.direct_download_button).performClick();
		} else {
			screen = Robolectric.buildActivity(SamungProductsInfo.class).setup().get();
			clickText(screen, "Direct Download");
		}
	}

	private File serve(String path) throws Exception {
		File f = new File(site, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("apk of " + path).getBytes());
		return f;
	}

	private static void assertInstallPrompt(File saved, File served) throws Exception {
		waitUntil("install prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertEquals(new String(Files.readAllBytes(served.toPath())), new String(Files.readAllBytes(saved.toPath())));
	}
}
