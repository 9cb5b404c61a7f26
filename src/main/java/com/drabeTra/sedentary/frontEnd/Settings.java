/*
 * Shows the notification settings screen: widgets are wired and the spinner filled first, then
 * values from a private SharedPreferences file are loaded into them. The same keys are written
 * back from the widgets whenever the activity stops, and also when the back button is pressed,
 * before MainActivity starts. A separate button opens AdvancedSettings, and a label follows the
 * seek bar thumb while it is dragged.
 */
package com.drabeTra.sedentary.frontEnd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pharmacy.myapplication.R;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpButtons and retrieveSettings, since both look up
        // widgets by id in it.
        setContentView(R.layout.settings);
        // Runs before retrieveSettings so the spinner already has its adapter when the stored
        // position is selected, and the seek bar listener is in place when the stored progress is
        // set.
        setUpButtons();
        retrieveSettings();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Saving here covers every way of leaving the screen, including opening AdvancedSettings,
        // not just the back button.
        saveSharedPreferenceData();
    }

    private void retrieveSettings(){
        // Reads the keys that saveSharedPreferenceData writes; with no saved value the checkboxes
        // default to unchecked, the spinner to position 0, the message to the notf_text string,
        // the goal to the daily_goal_minutes resource and the switch to on.
        SharedPreferences shared = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        ((CheckBox)findViewById(R.id.Audio)).setChecked(shared.getBoolean(getString(R.string.audio), false));
        ((CheckBox)findViewById(R.id.Vibration)).setChecked(shared.getBoolean(getString(R.string.vibration), false));
        ((CheckBox)findViewById(R.id.LEDFlash)).setChecked(shared.getBoolean(getString(R.string.led), false));
        ((Spinner)findViewById(R.id.PeriodSpinner)).setSelection(shared.getInt(getString(R.string.notify_me), 0));
        ((EditText)findViewById(R.id.notificationMessage)).setText(shared.getString(getString(R.string.daily_goal_text), getString(R.string.notf_text)));
        ((SeekBar)findViewById(R.id.seekBar2)).setProgress(shared.getInt(getString(R.string.daily_goal_set), getResources().getInteger(R.integer.daily_goal_minutes)));
        ((Switch)findViewById(R.id.NotSwitch)).setChecked(shared.getBoolean(getString(R.string.notf_switch), true));
    }

    private void setUpButtons(){
        //Back button at top
        ImageButton back = findViewById(R.id.back);
        // Raises the button above overlapping views so it is drawn on top and gets the touch.
        back.bringToFront();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before MainActivity starts so the next screen reads the new values; onStop
                // saves again later.
                saveSharedPreferenceData();
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                displaySavedToast(v);
                startActivity(intent);
            }
        });
        //Advanced Settings button
        Button adv = findViewById(R.id.button);
        adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AdvancedSettings.class);
                startActivity(intent);
            }
        });
        setUpSeekBar();
        populateSpinner(findViewById(R.id.PeriodSpinner), R.array.notification_periods);
    }

    private void setUpSeekBar(){
        SeekBar bar = findViewById(R.id.seekBar2);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Looked up once when the listener is created and reused for every callback.
            private TextView progressText = findViewById(R.id.seekBarValue);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position the value label above the thumb
                int val = (seekBar.getWidth() - 2 * seekBar.getThumbOffset()) * progress  / seekBar.getMax();
                // val is the thumb's offset along the track, multiplied before the integer divide;
                // e.g. width 500, thumb offset 20, max 100 and progress 50 give 460 * 50 / 100 =
                // 230, so the label goes to the bar's x plus 230 plus 10.
                progressText.setText(String.valueOf(progress));
                progressText.setX(seekBar.getX() + val + seekBar.getThumbOffset() / 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressText.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void populateSpinner(Spinner spinner, int arrayID){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                arrayID, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void displaySavedToast(View view){
        Toast saved = Toast.makeText(view.getContext(), R.string.settings_saved, Toast.LENGTH_SHORT);
        saved.show();
    }

    /* Saves the current settings to the shared preferences */
    private void saveSharedPreferenceData(){
        //Get the non-advanced settings values
        boolean audio = ((CheckBox)findViewById(R.id.Audio)).isChecked();
        boolean vibration = ((CheckBox)findViewById(R.id.Vibration)).isChecked();
        boolean led = ((CheckBox)findViewById(R.id.LEDFlash)).isChecked();
        //Spinner position and value
        int spinnerPos = ((Spinner)findViewById(R.id.PeriodSpinner)).getSelectedItemPosition();
        // The selected entry's text is parsed as a whole number, so every entry in the array given
        // to the spinner must be plain digits or this throws NumberFormatException; the position
        // goes under notify_me for restoring the spinner, the parsed number under daily_goal.
        int notifyGap = Integer.parseInt(((Spinner)findViewById(R.id.PeriodSpinner)).getSelectedItem().toString());
        /*Text String*/
        String message = ((EditText)findViewById(R.id.notificationMessage)).getText().toString();
        /*Seek bar value is retrieved (goal value)*/
        int progress = ((SeekBar)findViewById(R.id.seekBar2)).getProgress();
        /*Switch*/
        boolean nswitch = ((Switch)findViewById(R.id.NotSwitch)).isChecked();
        // Save the current values.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        //Save the non-advanced settings values
        editor.putBoolean(getString(R.string.audio), audio);
        editor.putBoolean(getString(R.string.vibration), vibration);
        editor.putBoolean(getString(R.string.led), led);
        //Save the spinner values
        editor.putInt(getString(R.string.notify_me), spinnerPos);
        //Save the selected period under daily_goal
        editor.putInt(getString(R.string.daily_goal), notifyGap);
        //The message is only stored when it differs from the default text, else the default is restored
        if(!message.equals(getString(R.string.notf_text))) {
            // When the text matches the default the key is removed, so retrieveSettings falls back
            // to the notf_text string.
            editor.putString(getString(R.string.daily_goal_text), message);
        } else {
            editor.remove(getString(R.string.daily_goal_text));
        }
        /*Save the seek bar progress*/
        editor.putInt(getString(R.string.daily_goal_set), progress);
        /*Save the notification switch*/
        editor.putBoolean(getString(R.string.notf_switch), nswitch);
        // commit writes to storage before returning; its success result is not checked.
        editor.commit();
    }
}
