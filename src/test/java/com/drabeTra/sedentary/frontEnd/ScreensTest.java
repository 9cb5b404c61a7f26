/*
 * Drives the three screens through their views as a user would, and checks what each restores from
 * shared preferences, what its back button writes there and which screen each button opens. It
 * also covers exporting the logs as a zip through a share chooser, opening the survey link and the
 * cap on the timestamp log. Robolectric queues each started activity, so every opened call takes
 * the next one; intents the tests don't check are drained so that later reads stay aligned.
 */
package com.drabeTra.sedentary.frontEnd;

import static com.drabeTra.Fixtures.app;
import static com.drabeTra.Fixtures.idle;
import static com.drabeTra.Fixtures.key;
import static com.drabeTra.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.drabeTra.Fixtures;
import com.example.pharmacy.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Takes the next started activity from the queue and returns its class name; if nothing was
     * started, the intent is null and the call throws.
     */
    private static String opened(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsGoalAndProgressAndOpensSettings() {
        // The progress bar takes the daily goal as its maximum and today's progress as its value.
        prefs().edit().putInt(key(R.string.daily_goal_set), 45).putInt(key(R.string.daily_progress), 12).commit();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

        ProgressBar bar = screen.findViewById(R.id.progressBar);
        assertEquals(45, bar.getMax());
        assertEquals(12, bar.getProgress());
        screen.findViewById(R.id.settings).performClick();
        assertEquals(Settings.class.getName(), opened(screen));
    }

    @Test
    public void settingsRestoreAndSaveEachControl() {
        // notify_me holds a spinner position: position 2 is expected to show "45", and saving
        // stores 45 under daily_goal as well.
        prefs().edit().putBoolean(key(R.string.vibration), true).putInt(key(R.string.notify_me), 2)
                .putInt(key(R.string.daily_goal_set), 50).putBoolean(key(R.string.notf_switch), false).commit();
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        CheckBox audio = screen.findViewById(R.id.Audio);
        Spinner period = screen.findViewById(R.id.PeriodSpinner);
        EditText message = screen.findViewById(R.id.notificationMessage);
        SeekBar goal = screen.findViewById(R.id.seekBar2);
        Switch notify = screen.findViewById(R.id.NotSwitch);

        assertFalse(audio.isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.Vibration)).isChecked());
        assertEquals("45", period.getSelectedItem());
        // With no message stored, the field shows the default notification text.
        assertEquals(screen.getString(R.string.notf_text), message.getText().toString());
        assertEquals(50, goal.getProgress());
        assertFalse(notify.isChecked());

        // The default message is not stored; the spinner stores its value under daily_goal.
        screen.findViewById(R.id.back).performClick();
        assertFalse(prefs().contains(key(R.string.daily_goal_text)));
        assertEquals(45, prefs().getInt(key(R.string.daily_goal), 0));

        // Every control is changed before a single save, so one back click must write them all.
        audio.setChecked(true);
        ((CheckBox) screen.findViewById(R.id.LEDFlash)).setChecked(true);
        // Position 1 is expected to store 1 under notify_me and its shown value, 15, under
        // daily_goal.
        period.setSelection(1);
        message.setText("Move it");
        goal.setProgress(20);
        notify.setChecked(true);
        screen.findViewById(R.id.back).performClick();

        assertTrue(prefs().getBoolean(key(R.string.audio), false));
        assertTrue(prefs().getBoolean(key(R.string.led), false));
        assertEquals(1, prefs().getInt(key(R.string.notify_me), 0));
        assertEquals(15, prefs().getInt(key(R.string.daily_goal), 0));
        assertEquals("Move it", prefs().getString(key(R.string.daily_goal_text), null));
        assertEquals(20, prefs().getInt(key(R.string.daily_goal_set), 0));
        assertTrue(prefs().getBoolean(key(R.string.notf_switch), false));
        // Saving also shows a toast and returns to the main screen.
        assertEquals(screen.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), opened(screen));

        // Putting the default text back drops the stored message.
        message.setText(screen.getString(R.string.notf_text));
        screen.findViewById(R.id.back).performClick();
        assertFalse(prefs().contains(key(R.string.daily_goal_text)));
        // Drains the main-screen intent this save started, so the next opened call sees only what
        // the advanced-settings button starts.
        opened(screen);

        screen.findViewById(R.id.button).performClick();
        assertEquals(AdvancedSettings.class.getName(), opened(screen));
    }

    /**
     * Clicking the time button opens a TimePickerDialog; the helper sets the time, confirms with
     * the positive button and runs the main-thread queue before preferences are read.
     */
    private static void setTime(AdvancedSettings screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void advancedSettingsRestoreAndSaveEachControlAndDoNotDisturbTimes() {
        // Stored positions 2 and 3 are expected to select BLUE and HIGH; with no period position
        // stored, the period spinner shows "1".
        prefs().edit().putInt(key(R.string.led_colour_pos), 2).putInt(key(R.string.accel_sensitivity_pos), 3).commit();
        AdvancedSettings screen = Robolectric.buildActivity(AdvancedSettings.class).setup().get();
        Spinner period = screen.findViewById(R.id.PeriodSpinner);

        assertEquals("1", period.getSelectedItem());
        assertEquals("BLUE", ((Spinner) screen.findViewById(R.id.ColourSpinner)).getSelectedItem());
        assertEquals("HIGH", ((Spinner) screen.findViewById(R.id.AccelSpinner)).getSelectedItem());

        // Position 2 is expected to store both the position and its shown value, 3; colour and
        // sensitivity likewise keep both the position and the text.
        period.setSelection(2);
        screen.findViewById(R.id.back).performClick();
        assertEquals(2, prefs().getInt(key(R.string.led_period_pos), 0));
        assertEquals(3, prefs().getInt(key(R.string.led_period), 0));
        assertEquals("BLUE", prefs().getString(key(R.string.led_colour), null));
        assertEquals(3, prefs().getInt(key(R.string.accel_sensitivity_pos), 0));
        assertEquals("HIGH", prefs().getString(key(R.string.accel_sensitivity), null));
        assertEquals(Settings.class.getName(), opened(screen));

        // A band from 22:30 to 07:15 crosses midnight and is stored hour and minute as set, with
        // the start fields first.
        setTime(screen, R.id.startTime, 22, 30);
        setTime(screen, R.id.endTime, 7, 15);
        assertEquals(Arrays.asList(22, 30, 7, 15), Arrays.asList(prefs().getInt(key(R.string.dnd_shour), 0),
                prefs().getInt(key(R.string.dnd_smin), 0), prefs().getInt(key(R.string.dnd_ehour), 0),
                prefs().getInt(key(R.string.dnd_emin), 0)));
    }

    @Test
    public void exportSharesZippedLogsOnlyWhenMountedAndSurveyOpensLink() throws Exception {
        Fixtures.awakeAndMounted();
        // Writes to the logs first so the export has files to zip.
        SaveFile.recordNotification(1, 0, 0, app());
        AdvancedSettings screen = Robolectric.buildActivity(AdvancedSettings.class).setup().get();

        screen.findViewById(R.id.upload).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream Uri is opened here as a local file
        // path.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(stream.getPath()))) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.containsAll(Arrays.asList("NOTLOG.txt", "TIMESTAMPLOG.txt")));
        // The archive is expected to hold the log files but no entry named after the zip itself.
        assertFalse(entries.contains("ZIPFILE.zip"));

        // With storage unmounted, the export starts no activity at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.findViewById(R.id.upload).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.survey).performClick();
        Intent survey = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals(screen.getString(R.string.survey_link), survey.getDataString());
    }

    @Test
    public void timeStampLogKeepsTheLatestThousand() throws Exception {
        Fixtures.awakeAndMounted();
        // 1001 records, with the middle argument alternating 0 and 1 and starting at 0.
        for (int i = 0; i < 1001; i++) {
            SaveFile.recordNotification(0, i % 2, 0, app());
        }
        List<String> stamps = Fixtures.log("TIMESTAMPLOG.txt");
        assertEquals(1000, stamps.size());
        // The record from i = 0 is dropped: the oldest kept is i = 1, ending 0 1 0, and the newest
        // is i = 1000, ending 0 0 0, so the oldest lines go first and the order is kept.
        assertTrue(stamps.get(0).endsWith(" 0 1 0"));
        assertTrue(stamps.get(999).endsWith(" 0 0 0"));
    }
}
