package com.zallaren.common.tool;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TimePicker;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.ScheduledRestartSettings;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.ExplorerTestSupport;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.zallaren.explorer.ScreenActions.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L6: scheduled restart settings, its alarms and the restart receiver. */
public class ScheduledRestartTest extends ExplorerTestSupport {
	private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;

	private ScheduledRestartSettings openSettings() {
		startAccepted();
		ImportExportSettings.settingsManager = ExplorerSettings.instance;
		ScheduledRestartSettings screen = Robolectric.buildActivity(ScheduledRestartSettings.class).setup().get();
		idle();
		return screen;
	}

	/** Opens the time dialog, picks the mode and time and presses Set; returns the dialog. */
	private static Dialog setTime(ScheduledRestartSettings screen, int radio, int hour, int minute) {
		tapPreference(screen, "changeScheduledRestartTime");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(radio).performClick();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.restartTimePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.findViewById(R.id.dialogSetButton).performClick();
		idle();
		return dialog;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static String summary(ScheduledRestartSettings screen) {
		return String.valueOf(screen.findPreference("changeScheduledRestartTime").getSummary());
	}

	/** A weekly alarm for the receiver at the next such weekday and time, within a week. */
	private static void assertWeekly(ScheduledAlarm alarm, int day, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(day, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= WEEK);
		assertEquals(WEEK, alarm.interval);
	}

	/** The alarms that broadcast to the restart receiver. */
	private static List<ScheduledAlarm> restartAlarms() {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (ScheduledRestartReceiver.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				found.add(alarm);
			}
		}
		return found;
	}

	private static ScheduledAlarm alarmFor(int day) {
		for (ScheduledAlarm alarm : restartAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			if (at.get(Calendar.DAY_OF_WEEK) == day) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm on day " + day);
	}

	/** Refuses System.exit as the host's test harness would, and remembers the status. */
	private static final class NoExit extends SecurityManager {
		Integer status;

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit refused");
		}

		@Override
		public void checkPermission(Permission perm) {
		}
	}

	@Test
	public void weeklyRestartSetsAlarmPerDayAndReceiverRelaunches() {
		ScheduledRestartSettings screen = openSettings();
		tapPreference(screen, "enableScheduledRestart");
		setTime(screen, R.id.weeklyRadio, 7, 30);
		tapPreference(screen, "monday");
		tapPreference(screen, "wednesday");
		assertEquals(730, ExplorerSettings.instance.getScheduledRestartAppStartTime());
		assertEquals("Restarts app at 07:30 on \nMon Wed ", summary(screen));
		assertEquals(2, restartAlarms().size());
		assertWeekly(alarmFor(Calendar.MONDAY), Calendar.MONDAY, 7, 30);
		assertWeekly(alarmFor(Calendar.WEDNESDAY), Calendar.WEDNESDAY, 7, 30);

		tapPreference(screen, "monday");
		assertEquals("Wednesday", ExplorerSettings.instance.getScheduledRestartAppDays());
		assertEquals(1, restartAlarms().size());
		assertWeekly(restartAlarms().get(0), Calendar.WEDNESDAY, 7, 30);

		// the alarm goes off: the receiver schedules the relaunch and ends the process
		SecurityManager previous = System.getSecurityManager();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			alarms().fireAlarm(restartAlarms().get(0));
			idle();
		} finally {
			System.setSecurityManager(previous);
		}
		assertEquals(Integer.valueOf(2), noExit.status);
		assertEquals("Restarting in 2 seconds", ShadowToast.getTextOfLatestToast());
		ScheduledAlarm relaunch = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, relaunch.type);
		long ahead = relaunch.triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 2000);
		assertEquals(LockedExplorer.class.getName(),
				shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());

		tapPreference(screen, "enableScheduledRestart");
		assertEquals(0, restartAlarms().size());
		assertEquals("", summary(screen));
	}

	@Test
	public void intervalOfZeroIsRefusedAndAnIntervalRepeats() {
		ScheduledRestartSettings screen = openSettings();
		tapPreference(screen, "enableScheduledRestart");
		Dialog dialog = setTime(screen, R.id.intervalRadio, 0, 0);
		assertEquals("Enter vaild time", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(1, ExplorerSettings.instance.getScheduledRestartAppIntervalType());
		assertEquals(0, restartAlarms().size());

		dialog.dismiss();
		setTime(screen, R.id.intervalRadio, 2, 30);
		assertEquals(230, ExplorerSettings.instance.getScheduledRestartAppTimeInterval());
		assertEquals("Restarts app after every 02 Hrs 30 Mins", summary(screen));
		List<ScheduledAlarm> set = restartAlarms();
		assertEquals(1, set.size());
		long interval = (2 * 60 + 30) * 60 * 1000L;
		assertEquals(interval, set.get(0).interval);
		long ahead = set.get(0).triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > interval - 60000 && ahead <= interval);
	}

	@Test
	public void storedScheduleIsRebuiltFromTheStoreGiven() {
		startAccepted();
		ExplorerSettings store = ExplorerSettings.instance;
		store.setEnableScheduledRestartApp(true);
		store.setScheduledRestartAppIntervalType(0);
		store.setScheduledRestartAppTimeInterval(45);
		ScheduledRestartSettings.scheduleRestart(store.context, store); // no screen opened yet
		assertEquals(45 * 60 * 1000L, restartAlarms().get(0).interval);

		ImportExportSettings.settingsManager = store;
		store.setScheduledRestartAppIntervalType(1);
		store.setScheduledRestartAppStartTime(905);
		store.setScheduledRestartAppDays(",Friday,Funday,Sunday");
		ScheduledRestartSettings.scheduleRestart(store.context, store);
		assertEquals(2, restartAlarms().size());
		assertWeekly(alarmFor(Calendar.FRIDAY), Calendar.FRIDAY, 9, 5);
		assertWeekly(alarmFor(Calendar.SUNDAY), Calendar.SUNDAY, 9, 5);

		store.setScheduledRestartAppDays("Friday");
		ScheduledRestartSettings screen = Robolectric.buildActivity(ScheduledRestartSettings.class).setup().get();
		assertEquals("Restarts app at 09:05 on \nFri ", summary(screen));
		store.setScheduledRestartAppDays("");
		screen = Robolectric.buildActivity(ScheduledRestartSettings.class).setup().get();
		assertEquals("", summary(screen));
	}
}
