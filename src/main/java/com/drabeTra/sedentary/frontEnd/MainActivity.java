/*
 * Entry screen that shows progress towards the daily goal and starts the movement-detection
 * stimulus. onCreate wires the settings button and sets the progress bar from the saved goal and
 * progress. onStart then creates a SedentaryStimulus with one detection strategy, unless either
 * strategy service is already listed as running, so returning to the screen does not start a
 * second one. SigMotionDetect is chosen when both the step-counter and significant-motion sensors
 * exist; otherwise Accelerometer is used.
 */
package com.drabeTra.sedentary.frontEnd;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.stimulus.SedentaryStimulus;
import com.drabeTra.stimulusStrategy.Accelerometer;
import com.drabeTra.stimulusStrategy.SigMotionDetect;

/**
 * This activity shows the main activity of the SedentaryApp,
 * it is also responsible for starting the stimulus used for notifications.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.setUpButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so a stimulus is set up again if neither
        // service is running when the activity becomes visible.
        this.setUpStimulus();
    }

    /**
     * Sets up the button for the toolbar and also updates the progress bar to the current progress and goal time retrieved from the SharedPreferences
     * When pressed, the settings button opens the Settings activity classs
     */
    private void setUpButtons(){
        Button settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), Settings.class);
                startActivity(intent);
            }
        });

        // Shows the progress towards the daily goal
        SharedPreferences shared = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        ProgressBar pb = findViewById(R.id.progressBar);
        // The maximum is set before the progress, because ProgressBar clamps progress to the
        // current maximum. For example, a goal of 30 with progress 12 fills 40% of the bar.
        pb.setMax(shared.getInt(getString(R.string.daily_goal_set), getResources().getInteger(R.integer.daily_goal_minutes)));
        pb.setProgress(shared.getInt(getString(R.string.daily_progress), 0));
    }

    /**
     * This method initialises the stimulus used for SedentaryNotification, only if neither the
     * Accelerometer nor the SigMotionDetect service is already running.
     * SigMotionDetect is used when the step counter and significant motion sensors are on the device,
     * otherwise the Accelerometer is used.
     */
    private void setUpStimulus(){
        // Both strategy classes are checked, because either one may be the running service.
        if(!isServiceRunning(Accelerometer.class) && !isServiceRunning(SigMotionDetect.class)) {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);

            try {
                // Checks if the required sensors are on the device
                if (sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null && sm.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null) {
                    // The created SedentaryStimulus is not stored. Its constructor receives this
                    // activity and the chosen strategy.
                    new SedentaryStimulus(this, new SigMotionDetect());
                } else {
                    new SedentaryStimulus(this, new Accelerometer());
                }
            }catch(NullPointerException e){
                // Reached when sm is null or the sensor lookup throws, so the Accelerometer
                // strategy serves as the fallback.
                new SedentaryStimulus(this, new Accelerometer());
            }
        }
    }

    /**
     * This checks if the Service of the respective class has been started using the ActivityManager and the ComponentName.
     * In the case of a NullPointerException the running instance of the Service cannot be
     * found and therefore is presumed to be not running.
     * @return true if the service is found to be running False otherwise
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // Integer.MAX_VALUE asks for every running service. From Android 8.0 this call returns
            // only the app's own services, which still covers the two checked here.
            for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
                // Compares fully qualified class names, so only these exact service classes match.
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }catch(NullPointerException e){}
        // Any NullPointerException, such as from a null service list, leaves the result false.
        return serviceRunning;
    }
}
