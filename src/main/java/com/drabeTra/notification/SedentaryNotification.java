/*
 * Concrete notification that fills the builder and channel from the preferences loaded by
 * Notification.onStartCommand, and is the base for subclasses such as GoalNotification.
 * setParameters builds the text from the daily goal and progress. It adds vibration, the default
 * sound and LED settings only where their preference flags are true. setChannelParameters mirrors
 * the vibration and LED flags onto the API 26+ channel. Binding is refused, so the service is
 * reached only through startService.
 */
package com.drabeTra.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.example.pharmacy.myapplication.R;

/**
 * This class sets the parameters that are used for all notifications, if a child of this class is instantialised
 * a SedentaryNotification will be seen in the notification bar.
 */
public class SedentaryNotification extends Notification {

    /**
     * Delegates to Notification, which loads the preferences and then calls back into
     * setParameters and setChannelParameters.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding to this service is not supported.
     * @param intent used to tell the service which service it wants
     * @return null
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Configures the notification:
     * the smallIcon is a built-in Android drawable,
     * the contentTitle is the name of the class, therefore if subclassed the corresponding notification
     * will show what it is,
     * the contentText is the daily goal text, followed by the minutes left to reach the goal if it is not yet met.
     *
     * Sets the category to alarm, and the notification is automatically cancelled when clicked.
     *
     * Sets the vibration parameter if it is set in the shared preference for that notification.
     *
     * Sets the sound parameter if it is set in the shared preference for that notification, this uses
     * the default notification sound of the device.
     *
     * Sets the LED parameter, colour and period if it is set in the shared preference for that notification.
     *
     * @param builder NotificationCompat.Builder to set parameters of
     * @return the parameters to be used in the buildNotification() which is in the Notification super class
     * which in turn will then issue the notification
     */
    @Override
    protected NotificationCompat.Builder setParameters(NotificationCompat.Builder builder) {
        builder.setSmallIcon(android.R.drawable.btn_star);

        // getClass returns the runtime class, so a subclass instance shows its own simple name
        // rather than SedentaryNotification.
        builder.setContentTitle(getClass().getSimpleName());

        String notificationText = preferences.getString(getString(R.string.daily_goal_text), getString(R.string.default_notification_message));

        // The remaining minutes are appended only while goal_met is false. The value is the goal
        // (defaulting to the daily_goal_minutes resource) minus the progress (defaulting to 0).
        // For example, a goal of 30 and progress of 12 appends " 18 minutes to reach your goal!".
        if(!preferences.getBoolean(getString(R.string.goal_met), false)) {
            notificationText += (" " + (preferences.getInt(getString(R.string.daily_goal_set), getResources().getInteger(R.integer.daily_goal_minutes)) -
                    preferences.getInt(getString(R.string.daily_progress),0)) + " minutes to reach your goal!");
        }

        builder.setContentText(notificationText);

        builder.setCategory(NotificationCompat.CATEGORY_ALARM);

        // With auto-cancel set, tapping the notification both opens NotificationClicked and
        // removes the notification from the bar.
        builder.setAutoCancel(true);

        if(preferences.getBoolean(getString(R.string.vibration), false)){
            // A single 500 ms pulse with no initial delay. GoalNotification replaces this with a
            // double pulse.
            builder.setVibrate(new long[] {0, 500});
        }

        if(preferences.getBoolean(getString(R.string.audio), false)){
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if(preferences.getBoolean(getString(R.string.led), false)){
            // Sets the show-lights flag and LED fields directly on the Notification object held
            // inside the builder.
            builder.mNotification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
            // Color.parseColor accepts colour names and "#RRGGBB" strings, matching names
            // regardless of case. The colour saved from the AdvancedSettings spinner must be one
            // of these, otherwise it throws IllegalArgumentException.
            builder.mNotification.ledARGB = Color.parseColor(preferences.getString(getString(R.string.led_colour), "RED"));
            // led_period is stored in seconds, and multiplying by 1000 gives milliseconds. A
            // period of 2 gives 2000 ms on and 2000 ms off.
            builder.mNotification.ledOnMS = 1000*preferences.getInt(getString(R.string.led_period), 1);
            builder.mNotification.ledOffMS = 1000*preferences.getInt(getString(R.string.led_period), 1);
        }

        return builder;
    }

    /**
     * This method sets the description of the notification Channel as well as if vibration, LED are enabled for
     * the Android Oreo 8.0 (i.e. API level 26) or later devices.
     * @param nc the NotificationChannel to set parameters of
     * @return the NotificationChannel with the description to be used set in the Notification super class which is
     * in turn used to for configuration of the NotificationCompat.Builder which then issues the notification
     */
    @TargetApi(26)
    @Override
    protected NotificationChannel setChannelParameters(NotificationChannel nc) {
        nc.setDescription(getClass().getName());

        // Enables vibration and LED on the channel when they are set in the shared preferences
        if (preferences.getBoolean(getString(R.string.vibration), false)){
            // Inside this guard the argument is always true, so vibration is only ever switched on
            // here, never explicitly off.
            nc.enableVibration(preferences.getBoolean(getString(R.string.vibration), false));
        }

        if(preferences.getBoolean(getString(R.string.led), false)){
            // As with vibration, lights are only enabled here; when the LED flag is false the
            // channel keeps its default.
            nc.enableLights(preferences.getBoolean(getString(R.string.led), false));
        }

        if(preferences.getBoolean(getString(R.string.audio), false)) {
            // Sound is not configured on the channel
        }

        return nc;
    }
}
