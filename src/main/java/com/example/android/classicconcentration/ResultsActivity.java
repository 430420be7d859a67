/*
 * Shows the result of a finished game from the "level", "timeInMs" and "turnsMade" extras and
 * compares it with the best time and fewest turns stored in a preferences file named after the
 * level. A new best time is saved, and if the finished level is the highest unlocked one, the next
 * level is unlocked in the "levelUnlock" preferences; finishing "12X12" with a new best time shows
 * the win texts instead. The buttons go back, open level select, or open the main menu with a flag
 * that tells MainActivity not to restart its music.
 */
package com.example.android.classicconcentration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ResultsActivity extends AppCompatActivity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        TextView textViewTitle = findViewById(R.id.text_view_results_title);
        TextView textViewTime = findViewById(R.id.text_view_time_results);
        TextView textViewTurns = findViewById(R.id.text_view_turn_results);

        Intent intent = getIntent();
        String level = intent.getStringExtra("level");
        // -1 stands in when an extra is absent.
        int elapsedTimeInMilliseconds = intent.getIntExtra("timeInMs", -1);
        int turnsMade = intent.getIntExtra("turnsMade", -1);

        String levelDisplayed = level + " " + getString(R.string.game_stats);
        textViewTitle.setText(levelDisplayed);

        // One preferences file per level name, the same files that ScoresActivity reads.
        SharedPreferences sharedPreferences = getSharedPreferences(level, Context.MODE_PRIVATE);
        int lowestTurns = sharedPreferences.getInt("lowestTurns", -1);
        int lowestTimeInMs = sharedPreferences.getInt("lowestTimeInMs", -1);

        // -1 means no time is saved yet, so a first finish always records. The comparison is
        // strict, so an equal time is not a new best.
        if (lowestTimeInMs == -1 || elapsedTimeInMilliseconds < lowestTimeInMs) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("lowestTimeInMs", elapsedTimeInMilliseconds);
            editor.apply();

            textViewTime.setTextColor(Color.RED);
            textViewTime.setText("NEW BEST TIME: " + MainActivity.millisToMinSec(elapsedTimeInMilliseconds));

            SharedPreferences sharedPreferences2 = getSharedPreferences("levelUnlock", Context.MODE_PRIVATE);
            // Default 2 is the index of "4X4" in ScoresActivity.levels, so the first three levels
            // start unlocked.
            int highestUnlockedLevel = sharedPreferences2.getInt("highestUnlockedLevel", 2);
            // "12X12" is the last entry, so it has no next level to unlock.
            if (!level.equals("12X12")) {
                // Unlocks only when finishing the highest unlocked level: finishing "4X4" (index
                // 2) with the stored value 2 stores 3 ("6X4"). Replaying an earlier level changes
                // nothing. This runs only on a new best time.
                if (MainActivity.arrayIndexOf(ScoresActivity.levels, level) == highestUnlockedLevel) {
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("highestUnlockedLevel", MainActivity.arrayIndexOf(ScoresActivity.levels, level) + 1);
                    editor2.apply();
                    Toast.makeText(ResultsActivity.this, getString(R.string.level).toUpperCase() + " "
                            + ScoresActivity.levels[MainActivity.arrayIndexOf(ScoresActivity.levels, level) + 1] +
                            " " + getString(R.string.unlocked).toUpperCase(), Toast.LENGTH_SHORT).show();
                }
            } else {
                findViewById(R.id.text_view_you_win).setVisibility(View.VISIBLE);
                findViewById(R.id.text_view_winning_text).setVisibility(View.VISIBLE);
            }
        } else {
            textViewTime.setText(getString(R.string.time) + " " + MainActivity.millisToMinSec(elapsedTimeInMilliseconds) + " " +
                    getString(R.string.seconds) + "\n" + getString(R.string.best) +  " " +
                    MainActivity.millisToMinSec(lowestTimeInMs) + " " + getString(R.string.seconds));
        }

        // Same -1 rule for turns, checked apart from time, so one run can set either record or
        // both.
        if (lowestTurns == -1 || turnsMade < lowestTurns) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("lowestTurns", turnsMade);
            editor.apply();

            textViewTurns.setTextColor(Color.RED);
            textViewTurns.setText(getString(R.string.new_lowest_turns) + ": " + turnsMade);
        } else {
            textViewTurns.setText(getString(R.string.turns_made) + ": " + turnsMade + "\n" + getString(R.string.best) + ": " + lowestTurns);
        }

        final Button buttonPlayAgain = findViewById(R.id.button_play_again);
        final Button buttonLevels = findViewById(R.id.button_level_select);
        final Button buttonMainMenu = findViewById(R.id.button_menu);

        buttonPlayAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes this activity and returns to the one below it in the back stack.
                onBackPressed();
            }
        });

        buttonLevels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultsActivity.this, LevelsActivity.class);
                // CLEAR_TOP drops any activities above an existing LevelsActivity in the task
                // instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        buttonMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("redirectedFromResults", true); // Allows the music to not start again (this way it can continue playing)
                startActivity(intent);
            }
        });
    }
}
