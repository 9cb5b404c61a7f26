/*
 * Feeds crafted sensor events to the two strategies and checks how movement becomes minutes in
 * daily_progress, how movement pushes back the single sedentary alarm, and that a stored day other
 * than today clears progress and goal_met. Sensors are registered before a service starts so that
 * it can find them, and the event timestamps chosen here drive the timing each test traces.
 */
package com.drabeTra.stimulusStrategy;

import static com.drabeTra.Fixtures.app;
import static com.drabeTra.Fixtures.key;
import static com.drabeTra.Fixtures.prefs;
import static com.drabeTra.Fixtures.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import com.drabeTra.Fixtures;
import com.example.pharmacy.myapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {

    private final SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    private final AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);

    @Before
    public void mount() {
        Fixtures.awakeAndMounted();
    }

    /**
     * Registers a sensor of the given type with the shadow manager, so a service created
     * afterwards finds it.
     */
    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(sensor);
        return sensor;
    }

    /**
     * Sends one event, with the given timestamp in nanoseconds, to every listener registered on
     * the manager.
     */
    private void read(Sensor sensor, long nanos, float... values) {
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(nanos).setValues(values).build());
    }

    private int progress() {
        // The -1 default tells a key that was never written apart from a stored 0.
        return prefs().getInt(key(R.string.daily_progress), -1);
    }

    @Test
    public void accelerometerCountsAMinuteOfMovementAndStoresItWhenStill() {
        Sensor accel = sensor(Sensor.TYPE_ACCELEROMETER);
        long t0 = SystemClock.elapsedRealtimeNanos();
        start(Accelerometer.class);

        // Movement at 16 s, then still readings at 61 s and 62 s: progress is still 0 after the
        // first still reading and 1 after the second.
        read(accel, t0 + 16_000_000_000L, 5, 5, 5);
        read(accel, t0 + 61_000_000_000L, 0, 0, 0);
        assertEquals(0, progress());
        read(accel, t0 + 62_000_000_000L, 0, 0, 0);
        assertEquals(1, progress());

        // Movement on two axes only is not movement, nor is a drop of over 10 on each.
        read(accel, t0 + 140_000_000_000L, 5, 5, 0);
        // Going from 5, 5, 0 to -20 on each axis is a drop of 25, 25 and 20.
        read(accel, t0 + 141_000_000_000L, -20, -20, -20);
        read(accel, t0 + 142_000_000_000L, -20, -20, -20);
        assertEquals(1, progress());

        // A single jolt after a long still spell is not a minute of movement.
        read(accel, t0 + 1000_000_000_000L, -20, -20, -20);
        // The previous reading at 1000 s came 858 s after the one at 142 s.
        read(accel, t0 + 1001_000_000_000L, -15, -15, -15);
        read(accel, t0 + 1002_000_000_000L, -15, -15, -15);
        assertEquals(1, progress());
    }

    @Test
    public void accelerometerMovementPushesBackTheSedentaryAlarm() {
        Sensor accel = sensor(Sensor.TYPE_ACCELEROMETER);
        long t0 = SystemClock.elapsedRealtimeNanos();
        Accelerometer service = start(Accelerometer.class);
        long first = shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs();
        // Starting the service sets one alarm 30 minutes, 1,800,000 ms, after the current elapsed
        // time.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000, first);

        // Advancing the clock 20 s before the movement makes the rescheduled trigger 20000 ms
        // later than the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        read(accel, t0 + 20_000_000_000L, 5, 5, 5);

        // The alarm is replaced, not added to.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(first + 20000, shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());

        // Once stopped, the service no longer listens.
        service.onDestroy();
        assertFalse(shadowOf(sm).hasListener(service));
    }

    @Test
    public void newDayResetsProgress() {
        // DAY_OF_YEAR starts at 1, so on the first day of the year this is 0, which is still not
        // today.
        int yesterday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        prefs().edit().putInt(key(R.string.progress_day), yesterday).putInt(key(R.string.daily_progress), 40)
                .putBoolean(key(R.string.goal_met), true).commit();

        start(Accelerometer.class);

        assertEquals(0, progress());
        assertFalse(prefs().getBoolean(key(R.string.goal_met), true));
        assertEquals(yesterday + 1, prefs().getInt(key(R.string.progress_day), 0));
    }

    @Test
    public void sigMotionDetectCountsMinutesFromStepsOnEachTrigger() {
        Sensor steps = sensor(Sensor.TYPE_STEP_COUNTER);
        sensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        SigMotionDetect detector = start(SigMotionDetect.class);
        start(StepCounter.class);

        // A count of 100 at 1000 s; monitor is called directly at the point where the
        // significant-motion trigger would call it.
        read(steps, 1000_000_000_000L, 100);
        detector.monitor();
        long first = shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs();
        // The clock moves 60 s, matching the 60 s between the two step readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // 192 steps in a minute average 1.6, credited as 2 minutes.
        read(steps, 1060_000_000_000L, 292);
        detector.monitor();

        assertEquals(2, progress());
        // The movement that credits the minutes also pushes back the sedentary alarm.
        assertEquals(first + 60000, shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
