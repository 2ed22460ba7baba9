/*
 * Builds a settings screen of device warnings from an XML resource, then prunes it to the entries
 * that apply to this device. The automatic update entry is kept only when a Google account is
 * found, the USB debugging entry only while ADB is enabled, and the security bypass entry is
 * always removed. Kept entries react to taps with a confirmation dialog or a development settings
 * warning. A back entry is added in code to the "back" category. onResume checks ADB again, so the
 * USB entry goes away once debugging has been turned off.
 */
package com.zallaren.common.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.zallaren.common.R;
import com.zallaren.common.tool.CommonTools;

/**
 * Shows warnings about device settings such as automatic updates and USB debugging.
 */
public class WarningPreference extends PreferenceActivity {

	/**
	 * Kept as a field so onResume can remove entries from the same screen that onCreate built.
	 */
	PreferenceScreen screen;
	private Preference usbDebugPreference;
	private Preference autoUpdatePreference;
	private Preference securityPreference; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			if (ImportExportSettings.settingsManager != null) {

				// The activation state is passed as the skip-authentication flag to
				// applyWindowFlags. The whole step is skipped while the shared settings manager is
				// null.
				boolean isAuthenticationSkipped = ImportExportSettings.settingsManager.isActivated();
				CommonTools.applyWindowFlags(this, isAuthenticationSkipped, true, true);
			}
			// This must run before getPreferenceScreen and the findPreference lookups below,
			// because they search the hierarchy this call inflates.
			addPreferencesFromResource(R.xml.warning_preferences);
			
			
			this.screen = getPreferenceScreen();
			this.autoUpdatePreference = screen.findPreference("disableautomaticupdate");
			this.usbDebugPreference = screen.findPreference("disableusbdebuggingdebug");
			this.securityPreference = screen.findPreference("disableSecurityByPass"); 
						
			/** Remove the automatic update option if it is not a GMS device */
			if (CommonTools.hasGoogleAccount(this)) {
				// The positive button opens ClearAutomaticUpdateHelp. Because the dialog is
				// cancelable, dismissing it leaves the user on this screen.
				autoUpdatePreference.setOnPreferenceClickListener(new OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(WarningPreference.this);
						builder.setMessage("Disabling automatic update will stop auto update of all installed applications.")
								.setCancelable(true)
								.setTitle("Warning")
								.setPositiveButton("I understand", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(WarningPreference.this, ClearAutomaticUpdateHelp.class));
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						// Returning false marks the click as not consumed, so the default
						// preference handling still runs.
						return false;
					}
				});
			} else {
				screen.removePreference(autoUpdatePreference);
			}
			
			/** Remove the usb debugging option  if usb debugging is not enabled*/
			if(!CommonTools.isAdbEnabled(WarningPreference.this)) {
				screen.removePreference(usbDebugPreference);
			}else{
				/** change the summary depending upon the app **/
				if(ImportExportSettings.settingsManager != null && ImportExportSettings.settingsManager.getClass().getPackage().getName().contains("surevideo")){
					autoUpdatePreference.setSummary("Automatic Update of SureVideo will terminate lockdown");
				}
				if(ImportExportSettings.settingsManager != null && ImportExportSettings.settingsManager.getClass().getPackage().getName().contains("surelock")){
					autoUpdatePreference.setSummary("Automatic Update of SureLock will terminate lockdown");
				}
				if(ImportExportSettings.settingsManager != null && ImportExportSettings.settingsManager.getClass().getPackage().getName().contains("surefox")){
					autoUpdatePreference.setSummary("Automatic Update of SureFox will terminate lockdown");
				}
				
			usbDebugPreference.setOnPreferenceClickListener(new OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(
						Preference preference) {
					// The shared helper shows the development settings warning. Like the other
					// listeners, this one returns false.
					CommonTools.showDevelopmentSettingsWarning(WarningPreference.this);
					return false;
				}
				
			});
			}
			
			/** The security bypass option is always hidden **/
			screen.removePreference(securityPreference);
			/** Show back button **/
			PreferenceCategory pc = (PreferenceCategory)(screen.findPreference("back"));
			Drawable icon = getResources().getDrawable(R.drawable.back);
			// The back entry is built in code with the back drawable as its icon, instead of being
			// declared in XML.
			SurePreference backBtn= new SurePreference(this,icon);
			backBtn.setTitle(R.string.back_title);
			backBtn.setSummary(R.string.back_summary);
			
			backBtn.setOnPreferenceClickListener(new OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(
						Preference preference) {
					// Delegates to the activity's normal back handling, so tapping this entry
					// behaves like the hardware back key.
					WarningPreference.this.onBackPressed();
					return false;
				}
				
			});
			// Relies on the XML defining a category with the key "back". The cast above assumes
			// that entry is a PreferenceCategory.
			pc.addPreference(backBtn);			
			
		}
	
	@Override
	protected void onResume() {
		// ADB may be switched off while the user is in development settings, so the USB entry is
		// checked again every time the screen comes back.
		super.onResume();
		/** If usb debugging is not enabled */
		if(!CommonTools.isAdbEnabled(WarningPreference.this)) {
			screen.removePreference(usbDebugPreference);
		}
	}
}
