/*
 * Builds the advanced import/export preference screen from an XML resource. It adds a back row and
 * binds the exportKey checkbox to the shared settings manager, reading the stored value on
 * creation and writing each change back. The window flags follow the manager's activation state.
 */
package com.zallaren.common.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.zallaren.common.R;
import com.zallaren.common.tool.CommonTools;

public class AdvImpExpSettings extends PreferenceActivity {
	private CheckBoxPreference exportKeyPreference;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ImportExportSettings.settingsManager must already be set when this screen is created;
		// this method does not check it for null.
		final boolean b1 = ImportExportSettings.settingsManager.isActivated();

		CommonTools.applyWindowFlags(this, b1, true, true);
		
		addPreferencesFromResource(R.xml.ex_import_export_advset);
		PreferenceScreen root = this.getPreferenceScreen();
		

		Preference pref;
		Drawable drawable;

		drawable = this.getResources().getDrawable(R.drawable.back);

		pref = new SurePreference(this, drawable);
		pref.setTitle(R.string.back_title);
		pref.setSummary(R.string.back_summary);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public synchronized boolean onPreferenceClick(Preference preference) {
				onBackPressed();
				// Returning false leaves the click to the preference's default handling after
				// going back.
				return false;
			}
		});
		((PreferenceCategory) root.findPreference("back")).addPreference(pref);

		
		//it will indicate exportkey value should be true or false  
		
		exportKeyPreference = ((CheckBoxPreference) root.findPreference("exportKey"));
		// The checkbox shows the manager's stored value, not whatever the preference XML holds.
		exportKeyPreference.setChecked(ImportExportSettings.settingsManager.isExportKey());
		exportKeyPreference.setEnabled(true);
		exportKeyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is read through toString, so a Boolean and the text "true" both give
				// true and any other text gives false. Returning true lets the checkbox keep the
				// new state.
				ImportExportSettings.settingsManager.setExportKey(Boolean.parseBoolean(newValue.toString()));
				return true;
			}
		});
	}
}
