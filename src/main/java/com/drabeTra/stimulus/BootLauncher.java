/*
 * On a boot-completed broadcast, chooses how movement is detected from the sensors present and
 * creates a SedentaryStimulus with that strategy, which starts the strategy's service.
 */
package com.drabeTra.stimulus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.drabeTra.stimulusStrategy.Accelerometer;
import com.drabeTra.stimulusStrategy.SigMotionDetect;

public class BootLauncher extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            try {
                // The significant-motion strategy needs both a step counter and a
                // significant-motion sensor; if either is missing, the accelerometer strategy is
                // used.
                if(sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null && sm.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null)
                    new SedentaryStimulus(context.getApplicationContext(), new SigMotionDetect());
                else {
                    new SedentaryStimulus(context.getApplicationContext(), new Accelerometer());
                }
            }
            catch (NullPointerException e){
                // A NullPointerException in the sensor checks, such as from a null SensorManager,
                // also falls back to the accelerometer.
                new SedentaryStimulus(context.getApplicationContext(), new Accelerometer());
            }
        }
    }
}
