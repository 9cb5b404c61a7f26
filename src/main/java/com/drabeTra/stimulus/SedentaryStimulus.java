/*
 * Receives a broadcast, starts SedentaryNotification when the switch is on and the time is outside
 * the do not disturb band, then stops and restarts the current strategy's service. The strategy is
 * static, so the instance the system creates per broadcast sees the one a context constructor
 * chose, as BootLauncher does.
 */
package com.drabeTra.stimulus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.notification.SedentaryNotification;
import com.drabeTra.stimulusStrategy.StimulusStrategy;

import java.util.Calendar;

public class SedentaryStimulus extends BroadcastReceiver implements Stimulus{

    /**
     * Null in a fresh process until a context constructor or onReceive sets it.
     */
    private static StimulusStrategy strategy;



    /**
     * Used when the system creates the receiver; it leaves the strategy unchanged and starts
     * nothing.
     */
    public SedentaryStimulus(){

    }

    public SedentaryStimulus(Context context){
        chooseStrategy(null, context);
    }

    public SedentaryStimulus(Context context, StimulusStrategy s){
        chooseStrategy(s, context);
    }

    private void chooseStrategy(StimulusStrategy s, Context context){
        if(s != null)
            strategy = s;
        else {
            strategy = defaultStrategy;
        }


        // Only the strategy's class is used: the system creates and runs its own instance of that
        // service, not the stored object.
        Intent intent = new Intent(context, strategy.getClass());
        context.startService(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if(checkTime(shared, context)) {
            if(shared.getBoolean(context.getString(R.string.notf_switch), true)) {
                Intent i = new Intent(context.getApplicationContext(), SedentaryNotification.class);
                context.getApplicationContext().startService(i);
            }
        }
        // Covers a broadcast arriving before any constructor chose a strategy, e.g. after the
        // process restarted.
        if(strategy == null){
            strategy = defaultStrategy;
        }
        // Restart the strategy service
        Intent stopIntent = new Intent(context, strategy.getClass());
        context.stopService(stopIntent);
        // strategy is non-null here, so chooseStrategy keeps it and only starts the service again.
        chooseStrategy(strategy, context.getApplicationContext());
    }

    /**
     * Returns true when now lies outside the band; only hour and minute are set on today's
     * calendars. With defaults 23:00 to 09:00 the band crosses midnight: 23:30 and 08:00 give
     * false, 12:00 gives true.
     */
    private boolean checkTime(SharedPreferences shared, Context context){
        boolean valid = false;
        Calendar midnightCal;
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, shared.getInt(context.getString(R.string.dnd_shour), 23));
        start.set(Calendar.MINUTE, shared.getInt(context.getString(R.string.dnd_smin), 0));
        midnightCal = Calendar.getInstance();
        midnightCal.set(Calendar.HOUR_OF_DAY, 23);
        midnightCal.set(Calendar.MINUTE, 59);
        midnightCal.set(Calendar.SECOND, 59);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, shared.getInt(context.getString(R.string.dnd_ehour), 9));
        end.set(Calendar.MINUTE, shared.getInt(context.getString(R.string.dnd_emin), 0));
        Calendar curCal = Calendar.getInstance();


        // A start time after the end time means the band crosses midnight, minutes included.
        if(start.after(end)){ //if start is greater than end then end must be in the following day
            //we are checking same day, start to 23:59:59
            if(curCal.getTime().after(start.getTime()) && curCal.getTime().before(midnightCal.getTime())){
                valid = false;
            }
            else {//we are checking next day, 00:00:01 to end
                // The same calendar moves to just after the start of today to test the
                // early-morning part of the band.
                midnightCal.set(Calendar.HOUR_OF_DAY, 00);
                midnightCal.set(Calendar.MINUTE, 00);
                midnightCal.set(Calendar.SECOND, 1); //can't create a time range so 1 second gap
                if(curCal.getTime().after(midnightCal.getTime()) && curCal.getTime().before(end.getTime())){
                    valid = false;
                }
                else {
                    valid = true;
                }
            }

        }
        else if(curCal.getTime().after(start.getTime()) && curCal.getTime().before(end.getTime())){ //it is within the do not disturb band
            valid = false;
        }
        else {
            valid = true;
        }
        return valid;
    }
}
