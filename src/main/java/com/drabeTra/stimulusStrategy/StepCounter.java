/*
 * Runs as a started service that listens to the step-counter sensor and keeps only the newest
 * reading in two package-static fields, which SigMotionDetect reads to work out step and time
 * differences. Each event overwrites both fields, so readers see the latest value and never a
 * history.
 */
package com.drabeTra.stimulusStrategy;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class StepCounter extends Service implements SensorEventListener{
    static float stepCount;
    static long timestamp;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SensorManager mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The normal rate keeps the step count fresh for SigMotionDetect's per-minute deltas.
        mSensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        return START_STICKY;
    }



    @Override
    public void onSensorChanged(SensorEvent event) {
        stepCount = event.values[0];
        // Event time is in nanoseconds; dividing by 1000000000 truncates it to whole seconds.
        timestamp = event.timestamp/1000000000;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
