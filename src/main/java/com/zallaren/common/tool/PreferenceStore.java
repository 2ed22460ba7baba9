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
	public abstract String getSettingsXml();
	public abstract void setImportInProgress(boolean inProgress);
	public abstract void setFailedImportVersion(String version);
	public abstract ResultCode importSettings(String settingsXml);
	public abstract boolean isActivated();
	public abstract void onActivationReset();

	private SharedPreferences prefs() {
		return context.getSharedPreferences(settingsPrefix, Context.MODE_MULTI_PROCESS);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	private void putInt(String key, int value) {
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
		return getBoolean("AutoImport", false);
	}

	public void setAutoImport(boolean value) {
		putBoolean("AutoImport", value);
	}

	/** Minutes between two auto-import passes. */
	public int getAutoImportTime() {
		return getInt("AutoImportTime", 10);
	}

	public void setAutoImportTime(int minutes) {
		putInt("AutoImportTime", minutes);
	}

	/** 0 reads a file, 1 a cloud ID. */
	public int getAutoImportSource() {
		return getInt("AutoImportSource", 0);
	}

	public void setAutoImportSource(int source) {
		putInt("AutoImportSource", source);
	}

	/** The stored path, else defaultFileName in external storage. */
	public String getAutoImportFile(String defaultFileName) {
		String path = getString("AutoImportFile", null);
		if (CommonTools.isBlank(path)) {
			path = new File(Environment.getExternalStorageDirectory(), defaultFileName).getAbsolutePath();
		}
		return path;
	}

	public void setAutoImportFile(String path) {
		putString("AutoImportFile", path);
	}

	public String getAutoImportCloudId() {
		return getString("AutoImportCloudId", "");
	}

	public void setAutoImportCloudId(String cloudId) {
		putString("AutoImportCloudId", cloudId);
	}

	public String getAutoImportCheckSum() {
		return getString("AutoImportCheckSum", "");
	}

	public void setAutoImportCheckSum(String checkSum) {
		putString("AutoImportCheckSum", checkSum);
	}

	public String getCloudExportId() {
		return getString("CloudExportId", "");
	}

	public void setCloudExportId(String cloudId) {
		putString("CloudExportId", cloudId);
	}

	public boolean isCloudUsedOnce() {
		return getBoolean("CloudUsedOnce", false);
	}

	public void markCloudUsed() {
		putBoolean("CloudUsedOnce", true);
	}

	public boolean isExportKey() {
		return getBoolean("ExportKey", false);
	}

	public void setExportKey(boolean value) {
		putBoolean("ExportKey", value);
	}

	public boolean isEnableScheduledRestartApp() {
		return getBoolean("ScheduledRestartApp", false);
	}

	public void setEnableScheduledRestartApp(boolean value) {
		putBoolean("ScheduledRestartApp", value);
	}

	/** 0 restarts after an interval, 1 weekly at the start time. */
	public int getScheduledRestartAppIntervalType() {
		return getInt("ScheduledRestartAppIntervalType", 1);
	}

	public void setScheduledRestartAppIntervalType(int type) {
		putInt("ScheduledRestartAppIntervalType", type);
	}

	/** hour * 100 + minute */
	public int getScheduledRestartAppStartTime() {
		return getInt("ScheduledRestartAppStartTime", 0);
	}

	public void setScheduledRestartAppStartTime(int time) {
		putInt("ScheduledRestartAppStartTime", time);
	}

	/** hours * 100 + minutes */
	public int getScheduledRestartAppTimeInterval() {
		return getInt("ScheduledRestartAppTimeInterval", 0);
	}

	public void setScheduledRestartAppTimeInterval(int time) {
		putInt("ScheduledRestartAppTimeInterval", time);
	}

	/** Comma-separated names from AlarmScheduler.dayNames. */
	public String getScheduledRestartAppDays() {
		return getString("ScheduledRestartAppDays", "");
	}

	public void setScheduledRestartAppDays(String days) {
		putString("ScheduledRestartAppDays", days);
	}

	/** -1 sends every device ID; 0 to 4 only IMEI, IMSI, Wi-Fi MAC, Bluetooth MAC or GUID. */
	public int getActivationIdType() {
		return getInt("ActivationIdType", -1);
	}

	public void setActivationIdType(int type) {
		putInt("ActivationIdType", type);
	}

	public String getActivationName() {
		return getString("ActivationName", "");
	}

	public void setActivationName(String name) {
		putString("ActivationName", name);
	}

	public String getActivationCode() {
		return getString("ActivationCode", "");
	}

	public void setActivationCode(String code) {
		putString("ActivationCode", code);
	}

	/** The licence key, sent as LicKey on deactivation. */
	public String getBuildVersion() {
		return getString("BuildVersion", "");
	}

	public void setBuildVersion(String key) {
		putString("BuildVersion", key);
	}

	/** Made on first use and kept. */
	public String getGuid() {
		String guid = getString("Guid", null);
		if (CommonTools.isBlank(guid)) {
			guid = UUID.randomUUID().toString();
			putString("Guid", guid);
		}
		return guid;
	}

	/** The billing order id; empty while unpaid. */
	public String getGoogleInAppOrderId() {
		return getString("GoogleInAppOrderId", "");
	}
}
