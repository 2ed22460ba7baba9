package com.zallaren.explorer;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1: first run shows the licence agreement; Accept and Reject. */
public class LockedExplorerStartTest extends ExplorerTestSupport {
	@Test
	public void firstRunShowsAgreementAndAcceptStoresFirstRunFalse() {
		LockedExplorer explorer = startExplorer(null);
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(eula);
		assertTrue(eula.isShowing());
		assertTrue(textsOf(eula.getWindow().getDecorView()).contains("End User License Agreement"));
		eula.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ExplorerSettings.isFirstRun());
		assertTrue(ExplorerSettings.instance.isActivated());
		assertFalse(explorer.isFinishing());
	}

	@Test
	public void rejectKeepsFirstRunAndCloses() {
		LockedExplorer explorer = startExplorer(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ExplorerSettings.isFirstRun());
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void secondStartShowsNoAgreement() {
		startAccepted();
		ShadowDialog.reset();
		startExplorer(null);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
