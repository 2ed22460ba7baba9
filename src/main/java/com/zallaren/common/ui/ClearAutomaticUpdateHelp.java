/*
 * Shows help steps for turning off automatic updates. goBack closes the screen, and gotoPlaystore
 * opens the Play Store settings activity by its explicit component name. Both take a View, the
 * shape of click handlers named in a layout. Window flags are applied only when the settings
 * manager is set.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallaren.common.R;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;

/**
 * This activity demonstrates the steps for clearence of the automatic updates
 *
 */
public class ClearAutomaticUpdateHelp extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(ImportExportSettings.settingsManager != null) {
			final boolean b1 = ImportExportSettings.settingsManager.isActivated();

			CommonTools.applyWindowFlags(this, b1, true, true);
		}
		setContentView(R.layout.ex_clear_automatic_update_help);
	}
	public void goBack(View view){
		this.finish();
	}
	
	public void gotoPlaystore(View view){
		// With no settings manager the button does nothing.
		if(ImportExportSettings.settingsManager != null) {
			String pkgName = ImportExportSettings.settingsManager.getClass().getPackage().getName();
			if (pkgName.contains("surelock")) {
			} else if (pkgName.contains("surefox")) {
			}
			// Any failure while starting the store activity is caught and logged, and this screen
			// stays open.
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity"));
				startActivity(intent);
			} catch (Throwable e) {
				Logger.logException(e);
			}
		}
	}
}
