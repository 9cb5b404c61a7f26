/*
 * Checks how the app picks a detection strategy and when its stimuli notify. The main screen and
 * the boot broadcast start Accelerometer without the motion sensors, SigMotionDetect when a step
 * counter and a significant-motion sensor are both present, and nothing while Accelerometer is
 * reported running. Firing the sedentary alarm stops and restarts the strategy and starts
 * SedentaryNotification only with the switch on and outside the do-not-disturb band; reaching the
 * goal starts GoalNotification once, until goal_met is cleared.
 */
package com.drabeTra.stimulus;

import static com.drabeTra.Fixtures.app;
import static com.drabeTra.Fixtures.idle;
import static com.drabeTra.Fixtures.key;
import static com.drabeTra.Fixtures.prefs;
import static com.drabeTra.Fixtures.start;
import static com.drabeTra.Fixtures.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.drabeTra.Fixtures;
import com.drabeTra.sedentary.frontEnd.MainActivity;
import com.drabeTra.stimulusStrategy.Accelerometer;
import com.drabeTra.stimulusStrategy.SigMotionDetect;
import com.example.pharmacy.myapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StimulusTest {

    @Before
    public void awake() {
        Fixtures.awakeAndMounted();
    }

    /**
     * Registers a step counter and a significant-motion sensor, the pair that makes the app choose
     * SigMotionDetect.
     */
    private static void addMotionSensors() {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
    }

    @Test
    public void mainScreenStartsAccelerometerWithoutMotionSensors() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // startedServices also clears the record, so each check sees only the starts made since
        // the previous one.
        assertEquals(Collections.singletonList("Accelerometer"), startedServices());
    }

    @Test
    public void mainScreenStartsSigMotionDetectWithBothSensorsAndNothingWhenOneRuns() {
        addMotionSensors();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Collections.singletonList("SigMotionDetect"), startedServices());

        // ActivityManager now reports Accelerometer running, and a second main screen starts
        // nothing, not even the SigMotionDetect the sensors would select.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), Accelerometer.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Collections.emptyList(), startedServices());
    }

    @Test
    public void bootStartsTheStrategyAndOtherActionsAreIgnored() {
        // The broadcast is queued on the main thread; idle delivers it to the app's receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Collections.singletonList("Accelerometer"), startedServices());

        addMotionSensors();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Collections.singletonList("SigMotionDetect"), startedServices());

        // Calling the receiver directly with the screen-on action starts no service.
        new BootLauncher().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(Collections.emptyList(), startedServices());
    }

    /** Starts the accelerometer strategy as the main screen does, and fires the alarm it sets. */
    private List<String> fireSedentaryAlarm() {
        // Whatever constructing the stimulus starts is drained by the call that follows, so the
        // result lists only what the alarm handling starts.
        new SedentaryStimulus(app(), new Accelerometer());
        startedServices();
        // Creating and starting Accelerometer schedules the sedentary alarm that is peeked and
        // fired next.
        start(Accelerometer.class);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        shadowOf(am).fireAlarm(alarm);
        idle();
        return startedServices();
    }

    @Test
    public void sedentaryAlarmNotifiesOutsideDoNotDisturbWithSwitchOnAndRestartsStrategy() {
        // Outside the band with notf_switch unset, the alarm starts the notification and then the
        // strategy again, after stopping the running one.
        assertEquals(Arrays.asList("SedentaryNotification", "Accelerometer"), fireSedentaryAlarm());
        assertEquals(Accelerometer.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        prefs().edit().putBoolean(key(R.string.notf_switch), false).commit();
        // With the switch off there is no notification, but the strategy is still restarted.
        assertEquals(Collections.singletonList("Accelerometer"), fireSedentaryAlarm());

        // From 00:00 to 23:59 (the last minute of the day aside) is inside the band.
        prefs().edit().putBoolean(key(R.string.notf_switch), true)
                .putInt(key(R.string.dnd_ehour), 23).putInt(key(R.string.dnd_emin), 59).commit();
        assertEquals(Collections.singletonList("Accelerometer"), fireSedentaryAlarm());
    }

    @Test
    public void detectionServiceAtTheGoalNotifiesThroughGoalStimulusOncePerDay() {
        addMotionSensors();
        for (Class<? extends android.app.Service> detector : Arrays.asList(Accelerometer.class, SigMotionDetect.class)) {
            start(detector);
            startedServices();
            // Progress of 30 with goal_met cleared is expected to count as meeting the goal on the
            // next start.
            prefs().edit().putInt(key(R.string.daily_progress), 30).putBoolean(key(R.string.goal_met), false).commit();

            start(detector);
            idle();
            assertTrue(startedServices().contains("GoalNotification"));
            // Reaching the goal sets goal_met, which keeps the third start from notifying again.
            assertTrue(prefs().getBoolean(key(R.string.goal_met), false));

            start(detector);
            idle();
            assertFalse(startedServices().contains("GoalNotification"));
        }
    }
}
