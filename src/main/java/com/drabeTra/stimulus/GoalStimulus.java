package com.drabeTra.stimulus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.notification.GoalNotification;

import java.util.Calendar;

/* The GoalStimulus starts the GoalNotification service when notifications are enabled
and the current time is outside the do not disturb band */
public class GoalStimulus extends BroadcastReceiver implements Stimulus{

    /**
     * Shows the goal notification only outside the do not disturb band and while the notification
     * switch is on (default on).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if(checkTime(shared, context)){
            if(shared.getBoolean(context.getString(R.string.notf_switch), true)) {
                Intent i = new Intent(context.getApplicationContext(), GoalNotification.class);
                context.getApplicationContext().startService(i);
            }
        }
    }

    /**
     * Returns true when the current time is outside the do not disturb band. Defaults are 23:00 to
     * 09:00. Seconds of start and end are left at the current second.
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


        // Hours and minutes are compared, so a band like 10:30 to 10:15 also crosses midnight.
        if(start.after(end)){ //if start is greater than end then end must be in the following day
            //we are checking same day, start to 23:59:59
            if(curCal.getTime().after(start.getTime()) && curCal.getTime().before(midnightCal.getTime())){
                // Between start and 23:59:59 today, e.g. 23:30 with defaults, notifications are
                // suppressed.
                valid = false;
            }
            else {//we are checking next day, 00:00:01 to end
                midnightCal.set(Calendar.HOUR_OF_DAY, 00);
                midnightCal.set(Calendar.MINUTE, 00);
                midnightCal.set(Calendar.SECOND, 1); //can't create a time range so 1 second gap
                // Early morning side of the band, e.g. 08:00 with defaults falls between 00:00:01
                // and 09:00 and is suppressed.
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
