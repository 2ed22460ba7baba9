package com.zallaren.common.tool;

import android.content.Context;

import java.util.Dictionary;
import java.util.List;

/**
 * The auto-import read of a cloud ID.
 */
public final class CloudSettingsFetcher {
	/** The settings XML stored under cloudId, or null when the server has none or fails. */
	public static String fetch(String cloudId, Context context, PreferenceStore settings) {
		final String[] settingsXml = { null };
		CloudSettingsClient.importSettings(cloudId, context, settings, new CloudSettingsClient.ResponseCallback() {
			public void onResponse(Dictionary<String, List<String>> response) {
				if ("true".equalsIgnoreCase(CommonTools.getFirstValue(response, "ResponseResult"))) {
					settingsXml[0] = CommonTools.getFirstValue(response, "ResponseSettingsXML");
				}
			}

			public void onError(Exception ex) {
				Logger.logException(ex);
			}
		});
		return settingsXml[0];
	}
}
