package com.zallaren.explorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings({"PMD.ExcessiveClassLength", "PMD.ExcessiveImports"})
public class CustomBroadCastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the custom action "SdCardStatechanged" is matched, so the action must be non-null.
		if(intent.getAction().equals("SdCardStatechanged")){
			// Nothing is done when the SD card state changes
		}
	}
}
