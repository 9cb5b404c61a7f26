package com.drabeTra.stimulusStrategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.sedentary.frontEnd.SaveFile;
import com.drabeTra.stimulus.GoalStimulus;
import com.drabeTra.stimulus.SedentaryStimulus;

import java.util.Calendar;

/**
 * Background service that counts active minutes from accelerometer deltas and keeps the sedentary
 * alarm pushed back while the user moves.
 */
public class Accelerometer extends Service implements StimulusStrategy, SensorEventListener {
    private AlarmManager am;
    private float[] history = new float[3];
    private long historyTime;
    private int minutes;
    private int prevMinutes = 0;
    private double seconds = 0;
    private SharedPreferences preferences;
    private double sensitivity = .8;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        historyTime = SystemClock.elapsedRealtimeNanos();
        preferences = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // The base sensitivity is scaled by the enum ordinal, so NORMAL gives 0.8 * 3 = 2.4 and
        // ZERO gives 0, which makes any change count as movement.
        sensitivity *= sensitivityLevel.valueOf(preferences.getString(getString(
                R.string.accel_sensitivity), "NORMAL")).ordinal();
        SensorManager mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        try {
            // The last argument is the sampling period in microseconds, so 600000000 asks for
            // about one reading every 600 seconds.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER), 600000000);
        } catch (NullPointerException e) {
            Log.e("SENSOR", "FAILED TO FIND ACCELEROMTER");
        }
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        setUpDailyProgress();
        setUpClock();
        // The system restarts the service after killing it, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver stops this service before starting it again, so the old instance stops
        // listening here.
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Restores today's minutes or starts a fresh day, and sets prevMinutes so only new progress
     * gets written back.
     */
    private void setUpDailyProgress() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Only the day of year is compared, so the same day number in a different year also counts
        // as today.
        if(currentDay == preferences.getInt(getString(R.string.progress_day), 0)) {
            //before first notification send, usually if a goal has not been met, last stored data
            minutes = preferences.getInt(getString(R.string.daily_progress), 0);
            //deals with session ending after meeting goal but before storing data to shared prefs.
            if(minutes >= preferences.getInt(getString(R.string.daily_goal_set),
                    getResources().getInteger(R.integer.daily_goal_minutes)) &&
                    !preferences.getBoolean(getString(R.string.goal_met), false)) {
                goalNotify();
                // commit() writes synchronously, so the flag is stored before any further check
                // can notify again.
                preferences.edit().putBoolean(getString(R.string.goal_met), true).commit();
            }
        } else {
            //false starts the session and prevents user from being notified of goal on day change
            minutes = 0;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(getString(R.string.progress_day), currentDay);
            editor.putInt(getString(R.string.daily_progress), minutes);
            editor.putBoolean(getString(R.string.goal_met), false);
            editor.commit();
        }
        prevMinutes = minutes;
    }

    private void setUpClock() {
        Intent i = new Intent(getBaseContext(), SedentaryStimulus.class);
        // It uses the same request code and intent as monitor(), so that cancel() matches this
        // alarm and FLAG_UPDATE_CURRENT replaces it rather than stacking a second one.
        PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(),
                R.integer.alarm_rc, i, PendingIntent.FLAG_UPDATE_CURRENT);
        int interval = preferences.getInt(getString(R.string.daily_goal),
                getResources().getInteger(R.integer.notify_period_minutes));
        // The interval is in minutes, so 30 gives 30 * 60000 = 1800000 ms from now, on the elapsed
        // clock, and it wakes the device.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (60000 * interval), pi);
    }

    @Override
    public void monitor() { //turns off alarm set to notify sedentary issue so it doesn't go off
        Intent i = new Intent(getBaseContext(), SedentaryStimulus.class);
        PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(),
                R.integer.alarm_rc, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        SaveFile.recordNotification(0, 0, 1, this);
        setUpClock();//resets notification alarm if user has moved, keeps them honest
    }

    public void goalNotify() {//broadcasts the goal stimulus
        Intent i = new Intent(getBaseContext(), GoalStimulus.class);
        SaveFile.recordNotification(1,1,0, this);
        sendBroadcast(i);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //Compare new movement values to last check
        int moved = 0;
        // Only the first three values are compared, the x, y and z axes; all three must pass
        // before the reading counts as movement.
        for (int i = 0; i < history.length; i++){
            //checks if value has changed by more than the sensitivity
            if ((sensitivity * -1 > history[i] - event.values[i] ||
                    history[i]-event.values[i] > sensitivity)){
                //ignores large positive jumps
                if (!(history[i]-event.values[i] > 10) ||
                        -10 > history[i]-event.values[i]) {
                    moved++;
                }
            }
        }
        //stores values of current movement in history
        for (int i = 0; i < history.length; i++){
            history[i] = event.values[i];
        }
        //check for significant state change
        if (moved >= 3) {//moving
            // Timestamps are in nanoseconds, so dividing by 1e9 gives whole seconds; seconds moves
            // in 15 s steps, so monitor() runs at most once per step.
            if ((event.timestamp - historyTime) / 1000000000 > seconds + 15) {
                //check time difference every 15 seconds
                seconds += 15;
                monitor();
            }
            // One minute is credited when more than 60 s have passed since historyTime, and then
            // the baseline moves to this event.
            if ((event.timestamp - historyTime)/1000000000 > 60 ||
                    seconds > 60) {
                //resets counter at current timestamp any moment a minute has gone by without a
                //signifigant change in status.
                historyTime = event.timestamp;
                seconds = 0;
                minutes++;
            }
        } else {//not moving
            // Still readings move the baseline, so time spent still is not credited as movement.
            historyTime = event.timestamp;
            seconds = 0;
            // Writes only when minutes grew, so idle readings cause no repeated commits.
            if (minutes > prevMinutes) {//stores progress gained since last store
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(getString(R.string.daily_progress), minutes);
                editor.commit();
                prevMinutes = minutes;
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * The declaration order is significant: ordinal() is the multiplier in onStartCommand, so
     * reordering the entries changes the thresholds.
     */
    private enum sensitivityLevel{ZERO, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW}

}
