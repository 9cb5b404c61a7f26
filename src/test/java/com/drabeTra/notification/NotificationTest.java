/*
 * Starts each notification service in Robolectric and inspects the notification it posts under id
 * 0: its title, text, vibration pattern, sound and lights, the channel it names, and what SaveFile
 * writes to its logs. The tap test follows the notification's pending intent through to
 * NotificationClicked. Every test runs after the shared fixture sets a do-not-disturb band that no
 * time falls in and mounts external storage, so posting is not held back and the logs can be read
 * back.
 */
package com.drabeTra.notification;

import static com.drabeTra.Fixtures.app;
import static com.drabeTra.Fixtures.key;
import static com.drabeTra.Fixtures.log;
import static com.drabeTra.Fixtures.prefs;
import static com.drabeTra.Fixtures.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;

import com.drabeTra.Fixtures;
import com.drabeTra.sedentary.frontEnd.MainActivity;
import com.drabeTra.sedentary.frontEnd.NotificationClicked;
import com.example.pharmacy.myapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Each test instance takes this manager from the application; its shadow holds the
     * notifications the services post, so the assertions read them from here.
     */
    private final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void mount() {
        Fixtures.awakeAndMounted();
    }

    /**
     * Reads back the notification posted with id 0, the id every test here expects the services to
     * use.
     */
    private Notification posted() {
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void sedentaryNotificationCarriesMessageMinutesLeftAndAlertsAsSet() throws Exception {
        // A goal of 30 and progress of 12 leave 30 - 12 = 18 minutes, the number the text must
        // show; an LED period of 2 is expected as 2000 ms on and 2000 ms off.
        prefs().edit().putInt(key(R.string.daily_goal_set), 30).putInt(key(R.string.daily_progress), 12)
                .putBoolean(key(R.string.vibration), true).putBoolean(key(R.string.audio), true)
                .putBoolean(key(R.string.led), true).putString(key(R.string.led_colour), "GREEN")
                .putInt(key(R.string.led_period), 2).commit();

        start(SedentaryNotification.class);

        Notification n = posted();
        assertEquals("SedentaryNotification", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Time to get up and move! 18 minutes to reach your goal!",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new long[] {0, 500}, n.vibrate);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        assertEquals(Color.GREEN, n.ledARGB);
        assertEquals(2000, n.ledOnMS);
        assertEquals(2000, n.ledOffMS);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        // After one posting, the first NOTLOG line reads 1 and the others 0; all three TYPELOG
        // lines read 1 because vibration, audio and LED are all on.
        assertEquals(Arrays.asList("1", "0", "0"), log("NOTLOG.txt"));
        assertEquals(Arrays.asList("1", "1", "1"), log("TYPELOG.txt"));

        // The channel is registered with the settings the notification asks for.
        assertEquals("sednc", n.getChannelId());
        NotificationChannel channel = nm.getNotificationChannel("sednc");
        assertTrue(channel.shouldVibrate());
        assertTrue(channel.shouldShowLights());
    }

    @Test
    public void sedentaryNotificationWithAlertsOffAndGoalMetIsPlain() throws Exception {
        // Only goal_met and the message are set, so vibration, audio and LED keep their unset
        // values, and the text is the stored message with no minutes count.
        prefs().edit().putBoolean(key(R.string.goal_met), true)
                .putString(key(R.string.daily_goal_text), "Stand up").commit();

        start(SedentaryNotification.class);

        Notification n = posted();
        assertEquals("Stand up", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.vibrate);
        assertNull(n.sound);
        assertEquals(0, n.flags & Notification.FLAG_SHOW_LIGHTS);
        // With every alert off, all three TYPELOG lines read 0.
        assertEquals(Arrays.asList("0", "0", "0"), log("TYPELOG.txt"));
    }

    @Test
    public void goalNotificationShowsGoalMetWithDoublePulse() {
        prefs().edit().putBoolean(key(R.string.goal_met), true).putBoolean(key(R.string.vibration), true).commit();

        start(GoalNotification.class);

        Notification n = posted();
        assertEquals("GoalNotification", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Daily Goal Met", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The goal notification's pattern holds two 500 ms pulses with a 500 ms gap, where the
        // sedentary one has a single pulse.
        assertArrayEquals(new long[] {0, 500, 500, 500}, n.vibrate);
    }

    @Test
    public void tapOpensNotificationClickedOverMainScreenAndRecordsClick() throws Exception {
        start(SedentaryNotification.class);

        // The pending intent carries a back stack whose first intent is the main screen, which
        // stays open once NotificationClicked finishes.
        Intent[] stack = shadowOf(posted().contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        posted().contentIntent.send();

        Intent clicked = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationClicked.class.getName(), clicked.getComponent().getClassName());
        // Building with setup runs onCreate, which records the click and finishes at once.
        NotificationClicked screen = Robolectric.buildActivity(NotificationClicked.class, clicked).setup().get();
        assertTrue(screen.isFinishing());
        // The posting put 1 on the first line and the click's recordNotification(0, 1, 0) puts 1
        // on the second, giving 1, 1, 0.
        assertEquals(Arrays.asList("1", "1", "0"), log("NOTLOG.txt"));
    }
}
