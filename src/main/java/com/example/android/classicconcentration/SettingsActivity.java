/*
 * Edits three values in the "Settings" preferences: "delayInMs" through a four-step seek bar, plus
 * the "music" and "sfx" switches. The values read at creation are kept in the previous* fields,
 * and the *Changed checks compare the current controls with them. Done therefore writes only the
 * keys that changed, and Back asks whether to save only when something differs. Switching music
 * writes the setting and also starts or stops MainActivity.player at once.
 */
package com.example.android.classicconcentration;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class SettingsActivity extends AppCompatActivity {

    private SeekBar seek_bar;
    private TextView text_view_seek_bar;
    private Switch switch_music;
    private Switch switch_sfx;

    private double previousDelayInS; // Will hold the previous seekBar value for when the Back and Done buttons are clicked
    /**
     * Switch states at creation, compared by musicChanged and sfxChanged.
     */
    private boolean previousMusic;
    private boolean previousSFX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final DecimalFormat decimalFormat = new DecimalFormat("0.00"); // For text

        seek_bar = findViewById(R.id.seek_bar);
        text_view_seek_bar = findViewById(R.id.text_view_seek_bar);
        switch_music = findViewById(R.id.switch_music);
        switch_sfx = findViewById(R.id.switch_sfx);

        // Get shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // Default 250 ms is 0.25 s, the lowest seek bar step.
        previousDelayInS = MainActivity.millisToSeconds(sharedPreferences.getInt("delayInMs", 250));
        previousMusic = sharedPreferences.getBoolean("music", true);
        previousSFX = sharedPreferences.getBoolean("sfx", true);

        // set the text, seekBar and Switches to the previous value that the user inputted earlier
        String decimalDelayText = decimalFormat.format(previousDelayInS) + "s";
        text_view_seek_bar.setText(decimalDelayText);
        switch_music.setChecked(previousMusic);
        switch_sfx.setChecked(previousSFX);
        // Inverse of getSelectedDelayInS: 0.75 s gives (0.75 - 0.25) / 0.25 = 2.
        int currentProgress = (int) ((previousDelayInS - 0.25) / 0.25);
        seek_bar.setProgress(currentProgress);

        // Progress 0..3 maps to a delay of 0.25s..1.00s
        seek_bar.setMax(3);

        // Like setOnClickListeners, but for seekBar
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress_value;

            @Override
            public void onProgressChanged(SeekBar seek_bar, int progress, boolean fromUser) {
                progress_value = progress;
                // Set the minimum selected value to 0.25 seconds
                // On each value change, the time will update by 0.25 seconds
                // The selected delay is progress * 0.25 + 0.25

                String decimalDelayText = decimalFormat.format(getSelectedDelayInS()) + "s";
                text_view_seek_bar.setText(decimalDelayText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek_bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek_bar) {
                String decimalDelayText = decimalFormat.format(getSelectedDelayInS()) + "s";
                text_view_seek_bar.setText(decimalDelayText);
            }
        });
    }

    private double getSelectedDelayInS() {
        // Progress 2 gives 0.75 s, which onClickDone stores as 750 ms.
        return (seek_bar.getProgress() * 0.25) + 0.25;
    }

    /**
     * Writes each changed setting, applying after each one and showing a toast per change, then
     * closes. The view is never read, so the save dialog can pass null.
     */
    public void onClickDone(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The previous* fields are not updated here, so each check below is independent of the
        // blocks before it.
        if (seekBarChanged()) {
            editor.putInt("delayInMs", MainActivity.secondsToMillis(getSelectedDelayInS()));
            editor.apply();
            Toast.makeText(SettingsActivity.this, R.string.changes_saved, Toast.LENGTH_SHORT).show();
        }

        if (musicChanged()) {
            editor.putBoolean("music", switch_music.isChecked());
            editor.apply();
            if (switch_music.isChecked()) {
                // Starts looping playback right away, so turning music on takes effect without
                // returning to the menu. A player that turning music off stopped is released first.
                if (MainActivity.player != null)
                    MainActivity.player.release();
                MainActivity.player = MediaPlayer.create(this, R.raw.bach);
                MainActivity.player.setLooping(true);
                MainActivity.player.start();
                MainActivity.player.setLooping(true);
            } else {
                if (MainActivity.player != null) {
                    MainActivity.player.stop();
                }
            }
            Toast.makeText(SettingsActivity.this, R.string.changes_saved, Toast.LENGTH_SHORT).show();
        }

        if (sfxChanged()) {
            editor.putBoolean("sfx", switch_sfx.isChecked());
            editor.apply();
            Toast.makeText(SettingsActivity.this, R.string.changes_saved, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private boolean seekBarChanged() {
        // Exact double comparison works because the stored and selected delays are quarter-second
        // steps, which doubles hold exactly.
        return getSelectedDelayInS() != previousDelayInS;
    }

    private boolean musicChanged() {
        return previousMusic != switch_music.isChecked();
    }

    private boolean sfxChanged() {
        return previousSFX != switch_sfx.isChecked();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through the same unsaved-changes check as the Back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // If any setting differs from its value when this activity was created
        if (seekBarChanged() || musicChanged() || sfxChanged()) {
            // Yes saves and closes through onClickDone, and No closes without saving. Dismissing
            // the dialog any other way leaves the activity open.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Save changes?");

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    onClickDone(null);
                }
            });

            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            builder.show();
        } else {
            finish();
        }
    }
}
