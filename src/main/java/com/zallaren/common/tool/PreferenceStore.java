package com.zallaren.common.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

/**
 * Settings store that a product hands to the shared screens. The values live in the
 * SharedPreferences file named by the settings prefix; the product supplies the abstract parts.
 */
public abstract class PreferenceStore {
	public Context context;
	private final String settingsPrefix;

	protected PreferenceStore(Context context, String settingsPrefix) {
		this.context = context;
		this.settingsPrefix = settingsPrefix;
	}

	public abstract CharSequence getAppVersionLabel();
	public abstract boolean isFirstImportPending();
	public abstract void markFirstImportDone();
	public abstract String getFailedImportVersion();
	public abstract String getSettingsFilePath();
	public abstract void setKnoxEnabled(boolean status);
	public abstract void setGoogleInAppOrgName(String organisationName);
	public abstract ResultCode validateActivation(String activationKey);
	public abstract boolean isActivated();
	public abstract void onActivationReset();

	private SharedPreferences prefs() {
		return context.getSharedPreferences(settingsPrefix, Context.MODE_MULTI_PROCESS);
	}

	public boolean getBoolean2(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public void putBoolean2(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public String getString2(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public void putString2(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private int getInt2(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	private void putInt2(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	/** "clear" resets the product's own settings, as before the first auto import. */
	public void applyAction(String action) {
		if ("clear".equals(action)) {
			onActivationReset();
		}
	}

	public void clearPreferences() {
		prefs().edit().clear().commit();
	}

	public boolean isAutoImport() {
		return getBoolean2("AutoImport", false);
	}

	public void setAutoImport(boolean value) {
		putBoolean2("AutoImport", value);
	}

	/** Minutes between two auto-import passes. */
	public int getAutoImportTime() {
		return getInt2("AutoImportTime", 10);
	}

	public void setAutoImportTime(int minutes) {
		putInt2("AutoImportTime", minutes);
	}

	/** 0 reads a file, 1 a cloud ID. */
	public int getAutoImportSource() {
		return getInt2("AutoImportSource", 0);
	}

	public void setAutoImportSource(int source) {
		putInt2("AutoImportSource", source);
	}

	/** The stored path, else defaultFileName in external storage. */
	public String getAutoImportFile(String defaultFileName) {
		String path = getString2("AutoImportFile", null);
		if (CommonTools.isBlank(path)) {
			path = new File(Environment.getExternalStorageDirectory(), defaultFileName).getAbsolutePath();
		}
		return path;
	}

	public void setAutoImportFile(String path) {
		putString2("AutoImportFile", path);
	}

	public String getAutoImportCloudId() {
		return getString2("AutoImportCloudId", "");
	}

	public void setAutoImportCloudId(String cloudId) {
		putString2("AutoImportCloudId", cloudId);
	}

	public String getAutoImportCheckSum() {
		return getString2("AutoImportCheckSum", "");
	}

	public void setAutoImportCheckSum(String checkSum) {
		putString2("AutoImportCheckSum", checkSum);
	}

	public String getCloudExportId() {
		return getString2("CloudExportId", "");
	}

	public void setCloudExportId(String cloudId) {
		putString2("CloudExportId", cloudId);
	}

	public boolean isCloudUsedOnce() {
		return getBoolean2("CloudUsedOnce", false);
	}

	public void markCloudUsed() {
		putBoolean2("CloudUsedOnce", true);
	}

	public boolean isExportKey() {
		return getBoolean2("ExportKey", false);
	}

	public void setExportKey(boolean value) {
		putBoolean2("ExportKey", value);
	}

	public boolean isEnableScheduledRestartApp() {
		return getBoolean2("ScheduledRestartApp", false);
	}

	public void setEnableScheduledRestartApp(boolean value) {
		putBoolean2("ScheduledRestartApp", value);
	}

	/** 0 restarts after an interval, 1 weekly at the start time. */
	public int getScheduledRestartAppIntervalType() {
		return getInt2("ScheduledRestartAppIntervalType", 1);
	}

	public void setScheduledRestartAppIntervalType(int type) {
		putInt2("ScheduledRestartAppIntervalType", type);
	}

	/** hour * 100 + minute */
	public int getScheduledRestartAppStartTime() {
		return getInt2("ScheduledRestartAppStartTime", 0);
	}

	public void setScheduledRestartAppStartTime(int time) {
		putInt2("ScheduledRestartAppStartTime", time);
	}

	/** hours * 100 + minutes */
	public int getScheduledRestartAppTimeInterval() {
		return getInt2("ScheduledRestartAppTimeInterval", 0);
	}

	public void setScheduledRestartAppTimeInterval(int time) {
		putInt2("ScheduledRestartAppTimeInterval", time);
	}

	/** Comma-separated names from AlarmScheduler.dayNames. */
	public String getScheduledRestartAppDays() {
		return getString2("ScheduledRestartAppDays", "");
	}

	public void setScheduledRestartAppDays(String days) {
		putString2("ScheduledRestartAppDays", days);
	}

	/** -1 sends every device ID; 0 to 4 only IMEI, IMSI, Wi-Fi MAC, Bluetooth MAC or GUID. */
	public int getActivationIdType() {
		return getInt2("ActivationIdType", -1);
	}

	public void setActivationIdType(int type) {
		putInt2("ActivationIdType", type);
	}

	public String getActivationName() {
		return getString2("ActivationName", "");
	}

	public void setActivationName(String name) {
		putString2("ActivationName", name);
	}

	public String getActivationCode() {
		return getString2("ActivationCode", "");
	}

	public void setActivationCode(String code) {
		putString2("ActivationCode", code);
	}

	/** The licence key, sent as LicKey on deactivation. */
	public String getBuildVersion() {
		return getString2("BuildVersion", "");
	}

	public void setBuildVersion(String key) {
		putString2("BuildVersion", key);
	}

	/** Made on first use and kept. */
	public String getGuid() {
		String guid = getString2("Guid", null);
		if (CommonTools.isBlank(guid)) {
			guid = UUID.randomUUID().toString();
			putString2("Guid", guid);
		}
		return guid;
	}

	/** The billing order id; empty while unpaid. */
	public String getGoogleInAppOrderId() {
		return getString2("GoogleInAppOrderId", "");
	}
}
