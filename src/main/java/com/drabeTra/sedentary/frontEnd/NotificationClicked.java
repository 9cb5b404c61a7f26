package com.drabeTra.sedentary.frontEnd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened when a notification is tapped: records the click and finishes, leaving the main screen
 * that the notification's back stack puts below it.
 */
public class NotificationClicked extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveFile.recordNotification(0, 1, 0, this);
        finish();
    }
}
