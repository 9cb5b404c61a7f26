package com.drabeTra.stimulusStrategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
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
 * Counts active minutes from step-counter speed and uses the one-shot significant motion sensor to
 * trigger the checks.
 */
public class SigMotionDetect extends Service implements StimulusStrategy {
    private double seconds = 0;//for StepCalcmethod, determines notification time
    private double prevSeconds = 0;//so if there are multiple signficicat updates in 15 seconds
                                    //doesn't notify again.
    private int minutes;
    //Calculate speed taking change in steps and timestamps over a minute
    private float prevStepCount; // step
    private int prevMinutes;
    private long prevTimeStamp; //timestamp
    private SensorManager mSensorManager;
    private Sensor md;
    private TriggerEventListener tel;
    private AlarmManager am;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The clock is set before prevMinutes is synced; setUpDailyProgress may already send the
        // goal notification.
        setUpClock();
        setUpDailyProgress();
        prevMinutes = minutes;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        try {
            md = mSensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        } catch (NullPointerException e) {
            Log.e("SENSORERROR", "COULD NOT FIND SENSOR");
        }
        // A trigger sensor disarms after it fires once, so monitor() has to request it again each
        // time.
        tel = new TriggerEventListener() {
            @Override
            public void onTrigger(TriggerEvent event) {
                monitor();
            }
        };
        // This starts the separate service that fills StepCounter's static fields, which stepCalc
        // reads.
        stepCounter();
        mSensorManager.requestTriggerSensor(tel, md);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver stops this service before starting it again, so the old instance disarms
        // its trigger here.
        mSensorManager.cancelTriggerSensor(tel, md);
        super.onDestroy();
    }

    private void setUpClock() {
        Intent i = new Intent(this, SedentaryStimulus.class);
        // Flags of 0 with the same request code and intent make this PendingIntent match the one
        // cancelled in monitor().
        PendingIntent pi = PendingIntent.getBroadcast(this,
                R.integer.alarm_rc, i, 0);
        SharedPreferences shared =  getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        int interval = shared.getInt(getString(R.string.daily_goal),
                getResources().getInteger(R.integer.notify_period_minutes));

        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (60000 * interval), pi);
    }

    @Override
    public void monitor() {
        stepCalc();
        // The alarm is reset when stepCalc added a 15 s step since the last reset or credited a
        // minute.
        if (seconds > prevSeconds || minutes > prevMinutes) {
            Intent i = new Intent(this, SedentaryStimulus.class);
            PendingIntent pi = PendingIntent.getBroadcast(this,
                    R.integer.alarm_rc, i, 0);
            am.cancel(pi);
            SaveFile.recordNotification(0, 0, 1, this);
            //resets notification alarm if user has moved, keeps them honest
            setUpClock();
            //reset prev Seconds every time the previous check was notified so another
            //alarm will ring if there again when further time has gone by.
            prevSeconds = seconds;
        }
        if (minutes > prevMinutes) {//stores progress and resets the step baseline
            storeData();
            // Re-baselines step count and time, so the next delta only measures movement after
            // this credited minute.
            prevStepCount = StepCounter.stepCount;
            prevTimeStamp = StepCounter.timestamp;
            prevMinutes = minutes;
        }
        // Re-arms the one-shot trigger for the next significant motion.
        mSensorManager.requestTriggerSensor(tel, md);
    }

    private void stepCalc() {
        float stepDifference = 0;
        long timeDifference = 0;
        // A zero baseline means unset, so the first call records the baseline and gives a
        // difference of 0.
        if (prevStepCount != 0) {
            stepDifference = StepCounter.stepCount - prevStepCount;
        } else {
            prevStepCount = StepCounter.stepCount;
        }
        if (prevTimeStamp != 0) {
            // StepCounter.timestamp is already in seconds, so 3600 s of elapsed time adds 1 to
            // this term.
            timeDifference = StepCounter.timestamp - prevTimeStamp;
        } else {
            prevTimeStamp = StepCounter.timestamp;
        }
        //average speed using time and step change, no weight applied, could be improved
        float averageTime = ((timeDifference/3600) +
                (stepDifference/60))/2;
        //before fifteen seconds has gone by if average stat is .25 or greater, significance.
        if (averageTime > ((seconds/60) + (.25))){
            seconds += 15;
        }
        //when a minute or greater has gone by, average speed, round to nearest minute, adjust seconds
        if (averageTime > 1 || seconds >= 60){
            // Math.round of a float returns an int; for example 1.6 gives 2 credited minutes.
            minutes += Math.round(averageTime);
            seconds = 0;
            prevSeconds = 0;
        }
    }

    /**
     * Calling startService again only delivers another onStartCommand to the running StepCounter;
     * it does not create a second instance.
     */
    private void stepCounter() {
        Intent intent = new Intent(this, StepCounter.class);
        startService(intent);
    }

    private void setUpDailyProgress() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(currentDay == sharedPref.getInt(getString(R.string.progress_day), 0)) {
            //before first notification send, usually if a goal has not been met, last stored data
            minutes = sharedPref.getInt(getString(R.string.daily_progress), 0);
            //deals with session ending after meeting goal but before storing data to shared prefs.
            if(minutes >= sharedPref.getInt(getString(R.string.daily_goal_set),
                    getResources().getInteger(R.integer.daily_goal_minutes)) &&
                    !sharedPref.getBoolean(getString(R.string.goal_met), false)) {
                goalNotify();
                sharedPref.edit().putBoolean(getString(R.string.goal_met), true).commit();
            }
        } else {
            minutes = 0;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(getString(R.string.progress_day), currentDay);
            editor.putInt(getString(R.string.daily_progress), minutes);
            editor.putBoolean(getString(R.string.goal_met), false);
            editor.commit();
        }
    }

    private void storeData() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.daily_progress), minutes);
        editor.commit();
    }

    public void goalNotify() {//broadcasts the goal stimulus
        Intent i = new Intent(getBaseContext(), GoalStimulus.class);
        SaveFile.recordNotification(1,1,0, this);
        sendBroadcast(i);
    }

}
