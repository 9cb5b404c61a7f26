/*
 * Specialises the sedentary notification for the goal-reached case. Each hook first calls the
 * SedentaryNotification version and then overwrites part of what it set, so the base class's
 * buildNotification sees the combined result. The title remains the runtime class's simple name.
 * The text is replaced by the goal message. When vibration is enabled, the single vibration pulse
 * is replaced by a double one.
 */
package com.drabeTra.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.example.pharmacy.myapplication.R;

/**
 * This class is responsible for making goal notifications. Sets the class name
 * as the title of the notification, the notification text, notification
 * description and if vibration is required
 */
public class GoalNotification extends SedentaryNotification{

    /**
     * This method from the Service class is called when the service is started using startService(Intent).
     * The notification itself is built by the Notification super class.
     * @param intent the intent to start the activity with
     * @param flags either 0 or a combination of two or more of the following flags
     * @param startId an unique integer representing the request to start
     * @return START_STICKY which indicates that the service is to keep running
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates unchanged: Notification.onStartCommand loads the preferences and builds the
        // notification, so this class adds no start-up work of its own.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method configures the notification by setting the title, the text and the vibration if necessary,
     * on top of the parameters set by the super class.
     * @param builder NotificationCompat.Builder to set parameters of
     * @return the parameters to be used in the buildNotification() which is in the Notification super class
     * which in turn will then issue the notification
     */
    @Override
    protected NotificationCompat.Builder setParameters(NotificationCompat.Builder builder) {
        // The super call must run first. It sets the icon, category, sound and LED, and the lines
        // below then replace its text and vibration instead of being replaced by them.
        super.setParameters(builder);

        builder.setContentTitle(getClass().getSimpleName());
        // Shows the goal message, replacing the goal-progress text built by the super class. The
        // goal_met key holds a boolean flag, not text.
        builder.setContentText("Daily Goal Met");

        // The pattern alternates delay and vibrate durations in milliseconds. So 0, 500, 500, 500
        // gives two 500 ms pulses 500 ms apart, replacing the single pulse set by the super class.
        if(preferences.getBoolean(getString(R.string.vibration), false)){
            builder.setVibrate(new long[] {0, 500, 500, 500});
        }
        return builder;
    }

    /**
     * This method sets the description of the notification Channel on top of the parameters set by the super class.
     * @param nc the NotificationChannel to set parameters of
     * @return the NotificationChannel with the description to be used set in the Notification super class which is
     * in turn used to for configuration of the NotificationCompat.Builder which then issues the notification
     */
    @TargetApi(26)
    @Override
    protected NotificationChannel setChannelParameters(NotificationChannel nc) {
        super.setChannelParameters(nc);

        // Overwrites the description set by the super call with the same fully qualified class
        // name. The vibration and lights enabled by the super call are left as they are.
        nc.setDescription(getClass().getName());

        return nc;
    }
}
