/*
 * Passes every broadcast it receives to the static listener, if one is set, between trace log
 * calls. The intent itself is not inspected.
 */
package com.zallaren.explorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.common.tool.Logger;

@SuppressWarnings({"PMD.ExcessiveClassLength", "PMD.ExcessiveImports"})
public class SDCardReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.traceEnter();
		if(listener != null){
			listener.onSdCardStateChanged();
		}
		Logger.traceExit();
	}

	
	// Static, so it holds only one listener at a time. Assigning a new one replaces the previous
	// one.
	public static Listener listener;

    public interface Listener {
        void onSdCardStateChanged();
    }
}
