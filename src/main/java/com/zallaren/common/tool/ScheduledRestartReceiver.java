/*
 * Restarts the app when its broadcast arrives. It shows a toast, flushes the log, and sets an RTC
 * alarm to open the package's launch activity two seconds later. It then ends the process with
 * exit code 2, and the alarm brings the app back.
 */
package com.zallaren.common.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ScheduledRestartReceiver 
extends BroadcastReceiver {
	
	static int restartCount = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.traceEnter();
		try  {
			Toast.makeText(context, "Restarting in 2 seconds", Toast.LENGTH_SHORT).show();
			Logger.traceMessage("Restarting " + context.getPackageName() + " in 2 secs");
			Logger.flush();
	        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	        PendingIntent p = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, 0);
	        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, p);
	        System.exit(2);
		}
		catch (Exception ex) {
			Logger.logException(ex);
		}
		// Reached only when a step before System.exit throws, since a successful exit ends the
		// process first.
		Logger.traceExit();
	}
}
