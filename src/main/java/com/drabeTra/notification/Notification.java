/*
 * Abstract background service that turns stored preference settings into one system notification
 * per start and records it. onStartCommand fills the shared nm and preferences fields and then
 * calls buildNotification, so the subclass hooks setParameters and setChannelParameters can read
 * preferences only after that point. buildNotification creates a channel on API 26 and later, lets
 * the subclass configure the builder, attaches a tap action that opens NotificationClicked, and
 * posts under snId. It then writes counts through SaveFile and stops the service.
 */
package com.drabeTra.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.sedentary.frontEnd.NotificationClicked;
import com.drabeTra.sedentary.frontEnd.SaveFile;

/**
 * This is the abstract base for all concrete notification classes. This class extends Service so
 * that the respective notifications can be built and issued in the background, after which the
 * Service stops itself.
 */
public abstract class Notification extends Service {

    // NotificationMangager to issue the notification
    protected NotificationManager nm;
    // Shared preferences holding the notification settings
    protected SharedPreferences preferences;
    // NotificationId used when issuing the notification
    protected int snId = 0;

    /**
     * This method from the Service class is called when the service is started using startService(Intent).
     * It builds and issues the notification.
     * @param intent the intent to start the activity with
     * @param flags either 0 or a combination of two or more of the following flags
     * @param startId an unique integer representing the request to start
     * @return START_STICKY which indicates that the service is to keep running
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both fields must be set before buildNotification runs, because it and the subclass hooks
        // use nm and preferences directly.
        nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        preferences = this.getSharedPreferences(this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        this.buildNotification();

        // START_STICKY indicates that the service is to keep running
        return START_STICKY;
    }

    /**
     * This method builds the NotificationCompat.Builder using the parameters provided in the setParameters
     * and setChannelParameters which is overridden by the respective child classes. It then creates the
     * PendingIntent that is sent when the notification is selected so that the NotificationClicked
     * activity is started. Next the notification is issued, the sent notification and its type are
     * recorded and then the service is stopped.
     */
    protected void buildNotification(){
        NotificationCompat.Builder mBuilder;
        // Notification channels exist only from Android 8.0 (O). Older versions ignore the channel
        // id, so the same "sednc" literal is passed there without creating a channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            final NotificationChannel nc = this.createNotificationChannel();
            nm.createNotificationChannel(nc);
            mBuilder = new NotificationCompat.Builder(this, nc.getId());
        }else {
            mBuilder = new NotificationCompat.Builder(this, "sednc");
        }

        // The builder returned by the subclass is the one used from here on. In the existing
        // subclasses it is the same object that was passed in.
        mBuilder = this.setParameters(mBuilder);

        //  Allows opening of the notification activity when the notification is clicked in the notification bar
        Intent resultIntent = new Intent(this, NotificationClicked.class);

        // This ensures the backstack is preserved for when the back button is pressed
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(NotificationClicked.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every post reuses one PendingIntent and
        // updates it, rather than creating a new one each time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // Every post uses snId, which is 0 unless a subclass changes it. A new notification
        // therefore replaces any one still shown under that id.
        nm.notify(snId, mBuilder.build());

        // Adds one to the sent total and zero to clicked and acknowledged. SaveFile also appends a
        // time stamp line as part of this call.
        SaveFile.recordNotification(1, 0, 0, this);
        // Tallies which alert types (sound, LED, vibration) are enabled in the preferences at the
        // moment of sending.
        SaveFile.recordNotificationType(this);
        // Stops the service straight after posting. The notification stays in the bar, but the
        // service does not keep running even though START_STICKY was returned.
        this.stopSelf();
    }

    /**
     * This method creates the NotificationChannel, this is ONLY required for Android 8.0 (API level 26) or later.
     *
     * @return the NotificationChannel with the configured parameters
     */
    @TargetApi(26)
    private NotificationChannel createNotificationChannel() {
        // The id matches the literal used for builders before Android O. setChannelParameters in
        // the subclass then adds the description, vibration and lights.
        NotificationChannel nc = new NotificationChannel("sednc", "sedentaryNotification", NotificationManager.IMPORTANCE_DEFAULT);
        nc = this.setChannelParameters(nc);
        return nc;
    }

    /**
     * This abstract method is implemented by respective notification classes, it allows specific parameters
     * to be set according to what the notification does
     * @param builder NotificationCompat.Builder to set parameters of
     * @return the parameters to be used in the buildNotification() which is in the Notification super class
     * which in turn will then issue the notification
     */
    protected abstract NotificationCompat.Builder setParameters(NotificationCompat.Builder builder);

    /**
     * This abstract method is implemented by respective notification classes to configure the notification Channel.
     * @param nc the NotificationChannel to set parameters of
     * @return the NotificationChannel with the description to be used set in the Notification super class which is
     * in turn used to for configuration of the NotificationCompat.Builder which then issues the notification
     */
    @TargetApi(26)
    protected abstract NotificationChannel setChannelParameters(NotificationChannel nc);
}
