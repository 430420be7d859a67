package com.example.android.classicconcentration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Levels Screen consists of the levels that user can choose. Better level availability depending
 * on the player's game performance.
 */
public class LevelsActivity extends AppCompatActivity {
    /**
     * Creates the details of the screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        // Setup up button to go back to previous screen
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Updates color of buttons depending on level unlock status of the player
     */
    @SuppressLint("ResourceType")
    @Override
    public void onResume() {
        super.onResume();
        // Finds out the highest level that the player can play
        int highestLevel = getSharedPreferences("levelUnlock", MODE_PRIVATE).getInt("highestUnlockedLevel", 2);
        TypedArray colors = getResources().obtainTypedArray(R.array.colors);
        // Colors can be retrieved from resources
        for (int i = 2; i <= highestLevel; i++) {
            String levelString = "button_level_" + i;
            // Buttons are found by name, so their ids must follow the "button_level_" + number
            // pattern.
            Button btnCurrent = findViewById(getResources().getIdentifier(levelString, "id", getPackageName()));
            btnCurrent.setBackgroundColor(colors.getColor(i, 0));
        }
        // The TypedArray is recycled only after the loop has read every color.
        colors.recycle();
        // If level 8 is unlocked, give the level 8 button the accent text color
        if (highestLevel == 8)
            ((Button) findViewById(R.id.button_level_8)).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * If user chooses an unlocked level, take user to the next activity (Customize Board Layout).
     * If the level is still locked, notify the user on how to unlock that level.
     * @param v Button that the user clicked (either unlocked or locked)
     */
    public void onClick(View v) {
        Button btnClickedLevel = (Button) v;
        String levelClicked = btnClickedLevel.getText().toString();
        // Button text must read "<columns>X<rows>", e.g. "4X3" gives 4 columns and 3 rows.
        int numColumns = Integer.parseInt(levelClicked.split("X")[0]);
        int numRows = Integer.parseInt(levelClicked.split("X")[1]);
        // If color of button is gray, user can't play this level
        if (((ColorDrawable) v.getBackground()).getColor() == ContextCompat.getColor(this, R.color.darkGray)) {
            // Names the entry before the clicked level in ScoresActivity.levels, so a locked level
            // cannot be the first entry.
            int i = MainActivity.arrayIndexOf(ScoresActivity.levels, btnClickedLevel.getText().toString());
            Toast.makeText(this, getString(R.string.complete) + " " + ScoresActivity.levels[i - 1] + " " + getString(R.string.to_unlock_this_level),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, CustomizeBoardActivity.class);
            intent.putExtra("boardNumColumns", numColumns);
            intent.putExtra("boardNumRows", numRows);
            startActivity(intent);
        }
    }

    /**
     * Goes back to the previous screen
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
