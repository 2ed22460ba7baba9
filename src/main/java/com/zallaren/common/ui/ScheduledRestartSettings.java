/*
 * Settings screen for automatic app restarts, plus a static scheduler that turns the stored
 * settings into alarms. All state lives in the shared store ImportExportSettings.settingsManager:
 * an enable flag, a restart type, an HHMM start time, an HHMM interval and a comma-separated day
 * list. Each UI listener writes the store first. It then either rebuilds every alarm through
 * scheduleRestart or adds or cancels one weekday alarm through setDayRestart, and finally calls
 * updateSummary so the time preference's summary matches the store. The enable listener and
 * onWindowFocusChanged keep the day checkboxes enabled only for a weekly schedule that is switched
 * on.
 */
package com.zallaren.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallaren.common.R;
import com.zallaren.common.tool.AlarmScheduler;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.PreferenceStore;
import com.zallaren.common.tool.ScheduledRestartReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduledRestartSettings extends PreferenceActivity {

    /**
     * Preference objects looked up by key in onCreate; the keys must match those in the
     * scheduled_restart_settings XML or the casts and later calls fail.
     */
    CheckBoxPreference enableRestartPref;
    CheckBoxPreference mondayPref;
    CheckBoxPreference tuesdayPref;
    CheckBoxPreference wednesdayPref;
    CheckBoxPreference thursdayPref;
    CheckBoxPreference fridayPref;
    CheckBoxPreference saturdayPref;
    CheckBoxPreference sundayPref;
    /**
     * Assigned after the enable listener is registered, which works because that listener and
     * onWindowFocusChanged only run once onCreate has finished.
     */
    PreferenceCategory scheduleDaysCategory;
    /**
     * Opens the restart dialog on click and shows the schedule summary built by updateSummary.
     */
    Preference restartTimePref;

    // Interval type: 1 = restart on selected weekdays, 0 = restart after a fixed interval
    final void updateSummary() {

        // Skips all work while the preference has not been found.
        if (restartTimePref != null) {
            // A disabled schedule clears the summary whatever the stored type or times are.
            if (ImportExportSettings.settingsManager.isEnableScheduledRestartApp()) {

                // Any type other than 1 falls to the interval branch.
                if (ImportExportSettings.settingsManager.getScheduledRestartAppIntervalType() == 1) {

                    String selectedDays = "";
                    // Builds a space-separated list from the first three characters of each
                    // non-empty comma-separated entry, so each stored entry needs at least three
                    // characters; for example an entry "Sunday" adds "Sun ".
                    for(String selectedDay : CommonTools.splitNonEmpty(ImportExportSettings.settingsManager.getScheduledRestartAppDays(), ",")){
                        selectedDays=selectedDays+selectedDay.substring(0, 3)+" ";
                    }

                    // With no days stored the list stays empty and the summary is cleared rather
                    // than showing a time with no days.
                    if (!CommonTools.isBlank(selectedDays )) {
                        // The start time is an HHMM integer: 1430 gives 1430 / 100 = 14 and 1430 %
                        // 100 = 30, shown as "14:30", while 905 shows as "09:05".
                        restartTimePref
                       .setSummary("Restarts app at "
                               + String.format(
                               "%02d",
                                ImportExportSettings.settingsManager.getScheduledRestartAppStartTime()
                                        / 100)
                               + ":"
                               + String.format(
                               "%02d",
                                ImportExportSettings.settingsManager.getScheduledRestartAppStartTime()
                                        % 100) + " on \n" + selectedDays);
                    } else {
                        restartTimePref.setSummary("");
                    }

                } else {

                    // An interval of 0 means none is set, so the summary is cleared.
                    if (ImportExportSettings.settingsManager.getScheduledRestartAppTimeInterval() != 0) {
                        // The interval uses the same HHMM packing, so 230 shows as "02 Hrs 30
                        // Mins".
                        restartTimePref
                                .setSummary("Restarts app after every "
                                        + String.format(
                                        "%02d",
                                        ImportExportSettings.settingsManager.getScheduledRestartAppTimeInterval()
                                                / 100)
                                        + " Hrs "
                                        + String.format(
                                        "%02d",
                                        ImportExportSettings.settingsManager.getScheduledRestartAppTimeInterval()
                                                % 100) + " Mins");
                    } else {
                        restartTimePref.setSummary("");
                    }
                }

            } else {
                restartTimePref.setSummary("");
            }

        }

    }

    /**
     * Rebuilds all restart alarms from the given store; being static, it needs only a context and
     * a store, not this activity.
     */
    public static void scheduleRestart(Context context,
            PreferenceStore settingsManager) {
        // Cancels every existing restart alarm first, so turning the schedule off or switching
        // between weekly and interval leaves no alarm from the old settings.
        AlarmScheduler.cancelAll(context, ScheduledRestartReceiver.class);

        if (settingsManager.isEnableScheduledRestartApp()) {

            if (settingsManager.getScheduledRestartAppIntervalType() == 1) {
                // Splits the HHMM start time, for example 2215 into hour 22 and minute 15.
                int hour = settingsManager.getScheduledRestartAppStartTime() / 100;
                int minute = settingsManager.getScheduledRestartAppStartTime() % 100;
                
                // Day entries are turned into day values by AlarmScheduler.parseDays; one weekly
                // alarm is set per value, all at the same hour and minute, and an empty list sets
                // no alarms.
                List<Integer> scheduledDays = AlarmScheduler.parseDays(CommonTools.splitNonEmpty(settingsManager.getScheduledRestartAppDays(), ","));

                for(Integer day :scheduledDays){
                    AlarmScheduler.scheduleWeekly(hour, minute, day, context, ScheduledRestartReceiver.class);
                }

            } else {

                // A zero or negative interval schedules nothing, leaving the schedule enabled but
                // without alarms.
                if (settingsManager
                        .getScheduledRestartAppTimeInterval() > 0) {
                    // For example 130 becomes 1 hour and 30 minutes for the repeating alarm.
                    int hours = settingsManager
                            .getScheduledRestartAppTimeInterval() / 100;
                    int minutes = settingsManager
                            .getScheduledRestartAppTimeInterval() % 100;
                    AlarmScheduler.scheduleRepeating(hours, minutes, context, ScheduledRestartReceiver.class);
                }

            }
        }
    }

    /**
     * Adds or removes one weekday without rebuilding the other alarms; day is a Calendar day
     * constant (SUNDAY is 1 through SATURDAY 7) used as an index into AlarmScheduler.dayNames.
     */
    public final void setDayRestart(boolean value, int day) {
        if (value) {

            // The check is a substring test on the whole stored string, so a day already present
            // is neither appended nor rescheduled.
            if (!ImportExportSettings.settingsManager.getScheduledRestartAppDays().contains(AlarmScheduler.dayNames[day])) {
                // Appends the day name after a comma, then schedules only this day's weekly alarm
                // at the stored HHMM start time.
                ImportExportSettings.settingsManager.setScheduledRestartAppDays(ImportExportSettings.settingsManager.getScheduledRestartAppDays() +"," + AlarmScheduler.dayNames[day]);
                int hour = ImportExportSettings.settingsManager.getScheduledRestartAppStartTime() / 100;
                int minute = ImportExportSettings.settingsManager.getScheduledRestartAppStartTime() % 100;
                AlarmScheduler.scheduleWeekly(hour, minute, day, ScheduledRestartSettings.this, ScheduledRestartReceiver.class);
            }


        } else {
            List<String> selectedDays = new ArrayList<String>();
            selectedDays =  CommonTools.splitNonEmpty(ImportExportSettings.settingsManager.getScheduledRestartAppDays(), ",");
            // Removes the first matching entry from the split list, which is joined back with
            // commas and stored before that day's alarm is cancelled.
            selectedDays.remove(AlarmScheduler.dayNames[day]);
            ImportExportSettings.settingsManager.setScheduledRestartAppDays(CommonTools.joinWithCommas(selectedDays));
            AlarmScheduler.cancelAlarm(ScheduledRestartSettings.this, ScheduledRestartReceiver.class, day);
        }
        // Refreshes the summary so the listed days follow the change.
        updateSummary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTools.applyWindowFlags(this,ImportExportSettings.settingsManager.isActivated(),true,true);

        // Loads the preferences from XML before any findPreference call, which finds nothing until
        // then.
        addPreferencesFromResource(R.xml.scheduled_restart_settings);

        PreferenceScreen prefScreen = getPreferenceScreen();
        enableRestartPref = (CheckBoxPreference) prefScreen
                .findPreference("enableScheduledRestart");

        restartTimePref = prefScreen
                .findPreference("changeScheduledRestartTime");

        mondayPref = (CheckBoxPreference) prefScreen.findPreference("monday");
        tuesdayPref = (CheckBoxPreference) prefScreen.findPreference("tuesday");
        wednesdayPref = (CheckBoxPreference) prefScreen
                .findPreference("wednesday");
        thursdayPref = (CheckBoxPreference) prefScreen
                .findPreference("thursday");
        fridayPref = (CheckBoxPreference) prefScreen.findPreference("friday");
        saturdayPref = (CheckBoxPreference) prefScreen
                .findPreference("saturday");
        sundayPref = (CheckBoxPreference) prefScreen.findPreference("sunday");

        // Shows the stored enable flag rather than whatever state the checkbox holds on its own.
        enableRestartPref.setChecked(ImportExportSettings.settingsManager
                .isEnableScheduledRestartApp());

        enableRestartPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // The new value is parsed from its string form, so a Boolean true gives
                        // true and anything else gives false.
                        boolean value = Boolean.parseBoolean(newValue
                                .toString());
                        ImportExportSettings.settingsManager
                                .setEnableScheduledRestartApp(value);

                        // The day checkboxes are enabled only for a weekly schedule that is on;
                        // the flag is read back from the store just written.
                        if (ImportExportSettings.settingsManager
                                .getScheduledRestartAppIntervalType() == 1
                                && ImportExportSettings.settingsManager
                                        .isEnableScheduledRestartApp()) {
                            scheduleDaysCategory.setEnabled(true);
                        } else {
                            scheduleDaysCategory.setEnabled(false);
                        }
                        // Rescheduling with the new flag either rebuilds the alarms or, when off,
                        // only cancels them.
                        scheduleRestart(ImportExportSettings.settingsManager.context, ImportExportSettings.settingsManager);
                        updateSummary();
                        // Returning true lets the checkbox take the new state.
                        return true;
                    }
                });

        restartTimePref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // A fresh dialog is built on each click; it is not cancelable, so only the
                        // Set or Cancel button closes it.
                        final Dialog dialog = new Dialog(
                                ScheduledRestartSettings.this,
                                R.style.dialog_theme);
                        dialog.setCancelable(false);

                        LayoutInflater li = LayoutInflater
                                .from(ScheduledRestartSettings.this);
                        View promptsView = li
                                .inflate(R.layout.scheduled_restart_dialog,
                                        null);

                        final RadioButton intervalRadio = (RadioButton) promptsView
                                .findViewById(R.id.intervalRadio);
                        RadioButton weeklyRadio = (RadioButton) promptsView
                                .findViewById(R.id.weeklyRadio);

                        final RadioGroup typeRadio = (RadioGroup) promptsView
                                .findViewById(R.id.restartTypeGroup);
                        final TimePicker timePicker = (TimePicker) promptsView
                                .findViewById(R.id.restartTimePicker);
                        // 24-hour mode lets the picker's hours go straight into the HHMM value.
                        timePicker.setIs24HourView(true);

                        // Switching the radio choice reloads the picker with the stored value for
                        // that type: the interval for intervalRadio and the start time otherwise,
                        // so each type is edited from its own saved value.
                        typeRadio
                                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            RadioGroup group, int checkedId) {

                                        if (checkedId == R.id.intervalRadio) {
                                            int time = ImportExportSettings.settingsManager
                                                    .getScheduledRestartAppTimeInterval();
                                            timePicker
                                                    .setCurrentHour((time != 0 ? time / 100
                                                            : 0));
                                            timePicker
                                                    .setCurrentMinute((time != 0 ? time % 100
                                                            : 0));

                                        } else {
                                            int time = ImportExportSettings.settingsManager
                                                    .getScheduledRestartAppStartTime();
                                            timePicker
                                                    .setCurrentHour((time != 0 ? time / 100
                                                            : 0));
                                            timePicker
                                                    .setCurrentMinute((time != 0 ? time % 100
                                                            : 0));

                                        }

                                    }
                                });

                        // The radio is preset from the stored type: 0 selects interval and any
                        // other value selects weekly; the change listener above is already set, so
                        // setChecked also fills the picker.
                        if (ImportExportSettings.settingsManager
                                .getScheduledRestartAppIntervalType() == 0) {
                            intervalRadio.setChecked(true);
                            int time = ImportExportSettings.settingsManager
                                    .getScheduledRestartAppTimeInterval();
                            timePicker
                                    .setCurrentHour((time != 0 ? time / 100 : 0));
                            timePicker.setCurrentMinute((time != 0 ? time % 100
                                    : 0));
                        } else {
                            weeklyRadio.setChecked(true);
                            int time = ImportExportSettings.settingsManager
                                    .getScheduledRestartAppStartTime();
                            timePicker
                                    .setCurrentHour((time != 0 ? time / 100 : 0));
                            timePicker.setCurrentMinute((time != 0 ? time % 100
                                    : 0));
                        }

                        View buttonDialogSet = promptsView
                                .findViewById(R.id.dialogSetButton);
                        // set a listener for the OK button
                        buttonDialogSet
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public synchronized void onClick(View view) {
                                        // Packs the picker into HHMM, so 9:05 gives 9 * 100 + 5 =
                                        // 905.
                                        int time = timePicker
                                                .getCurrentHour() * 100
                                                + timePicker.getCurrentMinute();
                                        if (typeRadio.getCheckedRadioButtonId() == R.id.intervalRadio) {

                                            // A zero interval is refused with a toast and the
                                            // dialog stays open; a weekly start time of 0, which
                                            // is 00:00, is accepted.
                                            if (time == 0) {
                                                Toast.makeText(
                                                        ScheduledRestartSettings.this,
                                                        "Enter vaild time",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                return;
                                            }

                                            // Saving sets the type and only that type's value; the
                                            // other type's stored value is kept.
                                            ImportExportSettings.settingsManager
                                                    .setScheduledRestartAppIntervalType(0);
                                            ImportExportSettings.settingsManager
                                                    .setScheduledRestartAppTimeInterval(time);
                                            
                                        } else {
                                            ImportExportSettings.settingsManager
                                                    .setScheduledRestartAppIntervalType(1);
                                            ImportExportSettings.settingsManager
                                                    .setScheduledRestartAppStartTime(time);
                                            
                                        }
                                        // Alarms are rebuilt from the new settings before the
                                        // summary refresh and the dismiss.
                                        scheduleRestart(ImportExportSettings.settingsManager.context, ImportExportSettings.settingsManager);
                                        updateSummary();
                                        dialog.dismiss();
                                    }
                                });

                        View buttonDialogCancel = promptsView
                                .findViewById(R.id.dialogCancelButton);
                        // set a listener for the cancel button
                        buttonDialogCancel
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public synchronized void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.setContentView(promptsView);
                        dialog.show();

                        return true;
                    }
                });

        scheduleDaysCategory = (PreferenceCategory) prefScreen
                .findPreference("scheduleRestartDays");

        // Each day checkbox passes its new state and its Calendar day constant to setDayRestart,
        // then returns true so the checkbox updates.
        sundayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                boolean value = Boolean.parseBoolean(newValue.toString());
                setDayRestart(value, Calendar.SUNDAY);
                return true;
            }

        });

        mondayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                boolean value = Boolean.parseBoolean(newValue.toString());
                setDayRestart(value, Calendar.MONDAY);
                return true;
            }

        });

        tuesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                boolean value = Boolean.parseBoolean(newValue.toString());
                setDayRestart(value, Calendar.TUESDAY);
                return true;
            }

        });

        wednesdayPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        boolean value = Boolean.parseBoolean(newValue
                                .toString());
                        setDayRestart(value, Calendar.WEDNESDAY);
                        return true;
                    }

                });

        thursdayPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        boolean value = Boolean.parseBoolean(newValue
                                .toString());
                        setDayRestart(value, Calendar.THURSDAY);
                        return true;

                    }

                });

        fridayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                boolean value = Boolean.parseBoolean(newValue.toString());
                setDayRestart(value, Calendar.FRIDAY);
                return true;
            }

        });

        saturdayPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        boolean value = Boolean.parseBoolean(newValue
                                .toString());
                        setDayRestart(value, Calendar.SATURDAY);
                        return true;
                    }

                });

        // Sets the summary once all preferences are found.
        updateSummary();

        // Add the SurePreference object
        SurePreference backButton = new SurePreference(this, getResources()
                .getDrawable(R.drawable.back));
        // The back entry is built in code and added after the XML preferences, so it comes last on
        // the screen.
        backButton.setTitle(R.string.back_title);
        backButton.setSummary(R.string.back_summary);
        backButton
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Clicking it acts like the back key; returning false reports the click as
                        // not handled.
                        ScheduledRestartSettings.this.onBackPressed();

                        return false;
                    }
                });

        prefScreen.addPreference(backButton);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs when the window gains or loses focus, including when the restart dialog is
        // dismissed, so the day category's enabled state follows a type change saved in that
        // dialog, which does not update it itself.
        super.onWindowFocusChanged(hasFocus);
        if (ImportExportSettings.settingsManager
                .getScheduledRestartAppIntervalType() == 1
                && ImportExportSettings.settingsManager
                        .isEnableScheduledRestartApp()) {
            scheduleDaysCategory.setEnabled(true);
        } else {
            scheduleDaysCategory.setEnabled(false);
        }
    }

}
