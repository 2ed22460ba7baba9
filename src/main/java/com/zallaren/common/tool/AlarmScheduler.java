package com.zallaren.common.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Restart alarms: AlarmManager broadcasts to a receiver class, one request code per weekday
 * (the Calendar day constant) and code 0 for the repeating interval.
 */
public final class AlarmScheduler {
	/** Indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
	public static final String[] dayNames = { "", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };

	/** The Calendar day constants of the names given; unknown names are left out. */
	public static List<Integer> parseDays(List<String> names) {
		List<Integer> days = new ArrayList<Integer>();
		for (String name : names) {
			int day = Arrays.asList(dayNames).indexOf(name);
			if (day > 0) {
				days.add(day);
			}
		}
		return days;
	}

	public static void scheduleWeekly(int hour, int minute, int day, Context context, Class receiver) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_WEEK, day);
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_YEAR, 7);
		}
		alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
				7 * AlarmManager.INTERVAL_DAY, pendingIntent(context, receiver, day));
	}

	public static void scheduleRepeating(int hours, int minutes, Context context, Class receiver) {
		long interval = (hours * 60L + minutes) * 60 * 1000;
		alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
				pendingIntent(context, receiver, 0));
	}

	public static void cancelAlarm(Context context, Class receiver, int day) {
		alarmManager(context).cancel(pendingIntent(context, receiver, day));
	}

	public static void cancelAll(Context context, Class receiver) {
		for (int day = 0; day < dayNames.length; day++) {
			cancelAlarm(context, receiver, day);
		}
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pendingIntent(Context context, Class receiver, int requestCode) {
		return PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
