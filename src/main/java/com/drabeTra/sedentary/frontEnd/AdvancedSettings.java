/*
 * Settings screen that edits the LED period, LED colour, accelerometer sensitivity and Do Not
 * Disturb window, and offers log export and a survey link. Spinners are filled from array
 * resources before their saved positions are restored. They are written back both when the back
 * button is pressed and in onStop. Each spinner saves two keys: the position, used only to restore
 * the selection, and the selected value, read elsewhere (led_period and led_colour by
 * SedentaryNotification). The time pickers save their hour and minute as soon as a time is set,
 * independently of the spinner save.
 */
package com.drabeTra.sedentary.frontEnd;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.pharmacy.myapplication.R;

import java.io.File;

/**
 * This activity allows the configuration of the advanced settings shared preferences for the SedentaryApp.
 */
public class AdvancedSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_settings);

        // Order matters: setUpButtons attaches the adapters, and restoring saved positions needs
        // those adapters already in place.
        this.setUpButtons();
        this.retrieveSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on stop keeps the spinner choices even when the user leaves by some route other
        // than the back button.
        this.saveSharedPreferenceData();
    }

    /**
     * This method is responsible for retrieving the spinner settings for the LED period,
     * the LED colour for notifications, and the Accelerometer sensitivity.
     */
    private void retrieveSettings(){
        SharedPreferences shared = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Spinner sPeriod = findViewById(R.id.PeriodSpinner);
        // Position 0, the first array entry, is selected when nothing has been saved yet.
        sPeriod.setSelection(shared.getInt(getString(R.string.led_period_pos), 0));
        Spinner lColour = findViewById(R.id.ColourSpinner);
        lColour.setSelection(shared.getInt(getString(R.string.led_colour_pos), 0));
        Spinner aSense = findViewById(R.id.AccelSpinner);
        aSense.setSelection(shared.getInt(getString(R.string.accel_sensitivity_pos), 0));
    }

    /**
     * This method is responsible for setting up the back button on the top of the screen so that the settings
     * are correctly saved for when someone switches activities. This data is remembered by using SharedPreferences.
     * A button is then used to zip the log files and share them to another application.
     * Another button opens the survey link. Another two buttons allow the configuration time of when the
     * Do Not Disturb scheduling will start and end, this time period is defaulted to between 11:00pm to 9:00am.
     * Sets the spinner data from the arrays in the resources.
     */
    private void setUpButtons() {
        ImageButton back = findViewById(R.id.back);
        back.bringToFront();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves before navigating away. onStop later saves the same selections again,
                // which writes identical values.
                saveSharedPreferenceData();
                Intent intent = new Intent(view.getContext(), Settings.class);
                displaySavedToast(view);
                startActivity(intent);
            }
        });

        Button upload = findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // zipFiles returns null when storage is not mounted or the log directory is
                // missing. In that case, or if the file does not exist, nothing is shared and no
                // message is shown.
                File zipFile = SaveFile.zipFiles(view.getContext());

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                if(zipFile != null && zipFile.exists()) {
                    sendIntent.setType("application/zip");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + zipFile.getAbsolutePath()));
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                    startActivity(Intent.createChooser(sendIntent, "Share File"));
                }
            }
        });

        Button survey = findViewById(R.id.survey);
        survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The survey address comes from the survey_link string resource and is opened by
                // whichever app handles ACTION_VIEW for it.
                intent.setData(Uri.parse(getString(R.string.survey_link)));
                startActivity(intent);
            }
        });

        // Configures the user defined start time for Do Not Disturb scheduling
        Button startTime = findViewById(R.id.startTime);
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences shared = view.getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Defaults to 23:00 when no start time has been saved, matching the documented
                // 11:00pm default.
                int hour = shared.getInt(getString(R.string.dnd_shour), 23);
                int minute = shared.getInt(getString(R.string.dnd_smin), 0);

                TimePickerDialog timePickerDialog = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int setHour, int setMin) {
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putInt(getString(R.string.dnd_shour), setHour);
                        editor.putInt(getString(R.string.dnd_smin), setMin);
                        // commit writes synchronously, so the new time is stored before the
                        // listener returns.
                        editor.commit();
                    }
                }, hour, minute, true);
                timePickerDialog.setTitle(getString(R.string.dnd_stitle));
                timePickerDialog.show();
            }
        });

        // Configures the user defined end time for Do Not Disturb scheduling
        Button endTime = findViewById(R.id.endTime);
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences shared = view.getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Defaults to 09:00 when no end time has been saved.
                int hour = shared.getInt(getString(R.string.dnd_ehour), 9);
                int minute = shared.getInt(getString(R.string.dnd_emin), 0);

                TimePickerDialog timePickerDialog = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int setHour, int setMin) {
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putInt(getString(R.string.dnd_ehour), setHour);
                        editor.putInt(getString(R.string.dnd_emin), setMin);
                        editor.commit();
                    }
                }, hour, minute, true);
                timePickerDialog.setTitle(getString(R.string.dnd_etitle));
                timePickerDialog.show();
            }
        });

        Spinner spinner = findViewById(R.id.PeriodSpinner);
        populateSpinner(spinner, R.array.LED_periods);

        spinner = findViewById(R.id.ColourSpinner);
        populateSpinner(spinner, R.array.LED_colours);

        spinner = findViewById(R.id.AccelSpinner);
        populateSpinner(spinner, R.array.accel_sensitivities);
    }

    /**
     * This method is responsible for populating the respective spinner with the data from the resource specified.
     * @param spinner the spinner to populate
     * @param resource the resource ID for the array to be entered into the spinner
     */
    private void populateSpinner(Spinner spinner, int resource) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, resource, android.R.layout.simple_spinner_dropdown_item);
        // The same dropdown layout serves both the closed spinner view and its dropdown list.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * This method is for the user's visual cue that the shared preference data has been saved.
     * @param view this is simply require to start the Toast
     */
    private void displaySavedToast(View view){
        Toast saved = Toast.makeText(view.getContext(), R.string.settings_saved, Toast.LENGTH_SHORT);
        saved.show();
    }

    /**
     * Saves the user configured data using the shared preferences
     * Retrieves the current spinner settings and write them to shared preferences using the preference editor
     */
    private void saveSharedPreferenceData(){
        SharedPreferences shared = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        Spinner spinner = findViewById(R.id.PeriodSpinner);
        int spinnerPPos = spinner.getSelectedItemPosition();
        // Entries in the LED_periods array must be integer strings, or Integer.parseInt throws
        // NumberFormatException. The stored number is later multiplied by 1000 to give
        // milliseconds.
        int ledPeriod = Integer.parseInt(spinner.getSelectedItem().toString());

        spinner = findViewById(R.id.ColourSpinner);
        int spinnerCPos = spinner.getSelectedItemPosition();
        // Stored as text because SedentaryNotification passes it to Color.parseColor.
        String colour = spinner.getSelectedItem().toString();

        spinner = findViewById(R.id.AccelSpinner);
        int spinnerAPos = spinner.getSelectedItemPosition();
        // Saved as its display string under accel_sensitivity; the position is kept separately
        // only for restoring the spinner.
        String accSense = spinner.getSelectedItem().toString();

        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(getString(R.string.led_period_pos), spinnerPPos);
        editor.putInt(getString(R.string.led_period), ledPeriod);

        editor.putInt(getString(R.string.led_colour_pos), spinnerCPos);
        editor.putString(getString(R.string.led_colour), colour);

        editor.putInt(getString(R.string.accel_sensitivity_pos), spinnerAPos);
        editor.putString(getString(R.string.accel_sensitivity), accSense);
        // commit is synchronous, so the values are on disk when this method returns, including
        // when it is called from onStop.
        editor.commit();
    }
}
