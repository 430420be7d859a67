/*
 * Builds the main menu: a decorative 4x4 board of card buttons with two random cells shown face
 * up, plus Play, Settings and Scores buttons that open the other screens. onResume resets the
 * button colours and starts a looping MediaPlayer kept in the static player field, but only when
 * the "music" setting in the "Settings" preferences is on (default true) and the activity was not
 * reached with the redirectedFromResults extra. The class also holds static helpers for time
 * formatting and array searches that the other activities call.
 */
package com.example.android.classicconcentration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and read in onResume; true means the music already playing is left
     * alone.
     */
    private boolean redirectedFromResults;
    /**
     * Static so one player outlives each activity instance; SettingsActivity also creates, stops
     * and releases it.
     */
    public static MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Use boolean to get if user was just redirected from the ResultsActivity or not
        Intent intent = getIntent();
        // A launch with no extras at all counts as not redirected.
        if (intent.getExtras() == null) {
            redirectedFromResults = false;
        } else {
            redirectedFromResults = intent.getExtras().getBoolean("redirectedFromResults");
        }

        Random rand = new Random();
        // Two cell indices in 0..15, one for each cell of the 4x4 board.
        int randomNum1 = rand.nextInt(16);
        int randomNum2 = rand.nextInt(16);

        // Forces two distinct cells: on a collision the second moves to the next index, or to 14
        // when both are 15, because 16 is off the board. For example, 7 and 7 become 7 and 8.
        if (randomNum2 == randomNum1) {
            if (randomNum1 == 15) {
                randomNum2 = 14;
            } else {
                randomNum2++;
            }
        }

        // Each row gets 45% of the screen height split over four rows, truncated to int; a 1920 px
        // screen gives 0.45 * 1920 / 4 = 216 px.
        int cellSize = (int) (0.45 * getScreenHeight() / 4);

        LinearLayout linearLayoutBoardMain = findViewById(R.id.linearLayoutBoardMain);

        // Width 1 with weight 1 makes the four cells of a row share its width equally; all 16
        // buttons share this one params object.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(1, cellSize, 1);
        linearLayoutParams.setMargins(4, 4, 4, 4);

        for (int row = 0; row < 4; row++) {
            LinearLayout rowLinearLayout = new LinearLayout(MainActivity.this);
            for (int col = 0; col < 4; col++) {
                Button buttonCell = new Button(MainActivity.this);

                buttonCell.setLayoutParams(linearLayoutParams);
                buttonCell.setPadding(8, 8, 8, 8);
                // The text is a quarter of the cell size, so 216 px gives 54 px.
                buttonCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (cellSize / 4.0));
                // The decorative cells are not important for accessibility, so screen readers skip
                // them.
                buttonCell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // Row-major index that matches the random range, so row 2, column 3 is cell 11.
                int currentCell = row * 4 + col;

                if (randomNum1 == currentCell) {
                    buttonCell.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCardClicked));
                    buttonCell.setText("📖");
                } else if (randomNum2 == currentCell) {
                    buttonCell.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCardClicked));
                    buttonCell.setText("🌞");
                } else {
                    buttonCell.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCard));
                }

                rowLinearLayout.addView(buttonCell);
            }
            linearLayoutBoardMain.addView(rowLinearLayout);
        }

        Button buttonPlay = findViewById(R.id.button_play);
        Button buttonSettings = findViewById(R.id.button_settings);
        Button buttonScores = findViewById(R.id.button_scores);

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed colour stays until onResume restores the normal colour when the user
                // comes back.
                v.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButtonClicked));

                Intent intent = new Intent(MainActivity.this, LevelsActivity.class);
                startActivity(intent);
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButtonClicked));

                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        buttonScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButtonClicked));

                Intent intent = new Intent(MainActivity.this, ScoresActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        findViewById(R.id.button_play).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButton));
        findViewById(R.id.button_settings).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButton));
        findViewById(R.id.button_scores).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButton));

        // Start the song in an infinite loop (Unless redirectedFromResults is true)
        if (!redirectedFromResults) {
            SharedPreferences sharedPreferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("music", true)) {
                // Reuses an existing player, so coming back to the menu does not start a second,
                // overlapping player.
                if (player == null) {
                    player = MediaPlayer.create(this, R.raw.bach);
                }
                player.setLooping(true);
                player.start();
                player.setLooping(true);
            }
        }
    }

    public int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Gives two-digit minutes and seconds with milliseconds: 83456 gives secs 83.456, mins 1,
     * remainder 23.456, so "01:23.456". More than 99 minutes prints more minute digits.
     */
    public static String millisToMinSec(int millis) {
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df2 = new DecimalFormat("00.000");

        double secs = millis / 1000.0;
        int mins = (int) (secs / 60);
        double remainder = secs - (mins * 60);
        return df.format(mins) + ":" + df2.format(remainder);
    }

    public static double millisToSeconds(int millis) {
        return millis / 1000.0;
    }

    /**
     * The cast truncates toward zero, so 0.75 becomes 750.
     */
    public static int secondsToMillis(double secs) {
        return (int) (secs * 1000);
    }

    /**
     * Skips null slots before calling equals, so partly filled arrays are accepted.
     */
    public static boolean arrContains(Button[] btnArray, Button b) {
        for (Button v : btnArray) {
            if (v != null && v.equals(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when every slot is filled.
     */
    public static int getFirstNullIndexOfArr(Button[] arr) {
        for (int i = 0, l = arr.length; i < l; i++) {
            if (arr[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public static int getFirstNullIndexOfArr(Integer[] arr) {
        for (int i = 0, l = arr.length; i < l; i++) {
            if (arr[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when elem is absent; equals is called on each element, so a null element throws
     * NullPointerException.
     */
    public static int arrayIndexOf(String[] arr, String elem) {
        for (int i = 0, l = arr.length; i < l; i++) {
            if (arr[i].equals(elem)) {
                return i;
            }
        }
        return -1;
    }
}
