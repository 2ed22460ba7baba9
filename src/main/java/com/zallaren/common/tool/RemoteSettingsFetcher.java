package com.zallaren.common.tool;

import android.content.Context;

/**
 * Asks the given URL for settings; the reply is read as CloudSettingsClient reads its own.
 */
public final class RemoteSettingsFetcher {
	public interface ResponseListener extends CloudSettingsClient.ResponseCallback {
	}

	public static void fetchSettings(String url, Context context, PreferenceStore settings, ResponseListener listener) {
		CloudSettingsClient.post(url, "", listener);
	}
}
