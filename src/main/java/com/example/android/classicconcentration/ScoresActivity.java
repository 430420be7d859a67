/*
 * Shows the best time and fewest turns for each level as a grid of coloured tiles, two to a row.
 * levels is the ordered list of level names, and "highestUnlockedLevel" in the "levelUnlock"
 * preferences is an index into it. Levels up to that index read their scores from their per-level
 * preferences; the others show dashes.
 */
package com.example.android.classicconcentration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScoresActivity extends AppCompatActivity {

    /**
     * Order matters: ResultsActivity unlocks index + 1, and this activity uses the index for tile
     * colour and row placement.
     */
    public static final String[] levels = {"2X2", "4X2", "4X4", "6X4", "6X6", "8X6", "8X8", "10X10", "12X12"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.highscores);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sharedPreferences;

        LinearLayout linearLayoutHighScores = findViewById(R.id.linear_layout_high_scores);

        // ceil(9 / 2.0) = 5 rows, so the last row holds one tile.
        int[] rows = new int[(int) Math.ceil(levels.length / 2.0)];

        for (int i = 0, l = rows.length; i < l; i++) {
            LinearLayout linearLayoutRow = new LinearLayout(this);

            // Generated ids let the loops below find each row again with findViewById.
            int id = ViewCompat.generateViewId();
            linearLayoutRow.setId(id);
            rows[i] = id;

            linearLayoutHighScores.addView(linearLayoutRow);
        }

        // Width 0 with weight 1 lets the tiles in a row share its width; the height is a fixed 350
        // px.
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, 350, 1);
        textViewParams.setMargins(20, 20, 20, 20);

        TypedArray colorsTypedArray = getResources().obtainTypedArray(R.array.colors);

        SharedPreferences sharedPreferences2 = getSharedPreferences("levelUnlock", MODE_PRIVATE);
        int highestUnlockedLevel = sharedPreferences2.getInt("highestUnlockedLevel", 2);

        // i / 2 puts levels 0 and 1 into row 0, levels 2 and 3 into row 1, and so on.
        for (int i = 0; i <= highestUnlockedLevel; i++) {
            sharedPreferences = getSharedPreferences(levels[i], Context.MODE_PRIVATE);
            int lowestTimeInMs = sharedPreferences.getInt("lowestTimeInMs", -1);
            int lowestTurns = sharedPreferences.getInt("lowestTurns", -1);

            TextView textView;
            if (lowestTimeInMs != -1) {
                textView = getTextViewLevelScore(levels[i], textViewParams, MainActivity.millisToMinSec(lowestTimeInMs), String.valueOf(lowestTurns), colorsTypedArray.getColor(i, 0));
            } else {
                // No saved time means the level has no finished game, so turns show a dash too.
                textView = getTextViewLevelScore(levels[i], textViewParams, "-", "-", colorsTypedArray.getColor(i, 0));
            }
            ((LinearLayout) findViewById(rows[i / 2])).addView(textView);
        }

        // 8 is the last index of levels; locked levels get dash tiles without reading their
        // preferences.
        for (int i = highestUnlockedLevel+1; i <= 8; i++) {
            ((LinearLayout) findViewById(rows[i / 2])).addView(getTextViewLevelScore(levels[i], textViewParams, "-", "-", colorsTypedArray.getColor(i, 0)));
        }

        // A TypedArray must be recycled after its colours are read.
        colorsTypedArray.recycle();
    }

    /**
     * Builds one tile with three lines (level, time, turns); the "12X12" tile uses the accent text
     * colour.
     */
    private TextView getTextViewLevelScore(String level, LinearLayout.LayoutParams params, String time, String turns, int color) {
        TextView textView = new TextView(this);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(true);
        textView.setTextSize(20);

        textView.setBackgroundColor(color);

        String text = getString(R.string.level) + " " + level + "\n" + getString(R.string.time) + " " + time + "\n" + getString(R.string.turns_made) + " " + turns;

        if (level.equals("12X12")) {
            textView.setTextColor(ContextCompat.getColor(ScoresActivity.this, R.color.colorAccent));
        }

        textView.setText(text);

        return textView;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
