/*
 * Covers the high scores screen and the settings screen. Scores come from one preferences file per
 * level name holding lowestTimeInMs and lowestTurns and are shown two levels to a row, with values
 * only for levels up to highestUnlockedLevel. Settings keep delayInMs, music and sfx in the
 * Settings file, and a key is written when its value was changed and then saved by Done or by the
 * positive answer to the save dialog.
 */
package com.example.android.classicconcentration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoresAndSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    /** Level i's cell: row i / 2, cell i % 2. */
    private static TextView cell(ScoresActivity scores, int level) {
        // The ninth level, index 8, sits alone in the fifth row.
        LinearLayout rows = scores.findViewById(R.id.linear_layout_high_scores);
        return (TextView) ((LinearLayout) rows.getChildAt(level / 2)).getChildAt(level % 2);
    }

    private static String scoreText(String level, String time, String turns) {
        // The three-line text of one score cell, with dashes where nothing is shown.
        return "Level " + level + "\nTime " + time + "\nTurns " + turns;
    }

    @Test
    public void scoresShowEachLevelsBestsInItsColour() {
        // 83456 ms is expected to show as 01:23.456.
        Host.prefs("2X2").edit().putInt("lowestTimeInMs", 83456).putInt("lowestTurns", 4).commit();
        ScoresActivity scores = Host.openFromMenu(R.id.button_scores, ScoresActivity.class);
        assertEquals("High scores", scores.getSupportActionBar().getTitle().toString());

        LinearLayout rows = scores.findViewById(R.id.linear_layout_high_scores);
        // Nine levels at two per row give 5 rows, the last holding one.
        assertEquals(5, rows.getChildCount());
        assertEquals(1, ((LinearLayout) rows.getChildAt(4)).getChildCount());
        for (int i = 0; i < ScoresActivity.levels.length; i++) {
            assertEquals(Host.levelColor(i), Host.background(cell(scores, i)));
        }
        assertEquals(scoreText("2X2", "01:23.456", "4"), cell(scores, 0).getText().toString());
        // 4X2 has no stored bests, so both values are dashes.
        assertEquals(scoreText("4X2", "-", "-"), cell(scores, 1).getText().toString());
        // The last level's cell has accent text.
        assertEquals(context.getColor(R.color.colorAccent), cell(scores, 8).getCurrentTextColor());

        scores.onSupportNavigateUp();
        assertTrue(scores.isFinishing());
    }

    @Test
    public void lockedLevelsShowDashesWhateverIsStored() {
        // Bests are stored for indexes 4, 5 and 8, but only 0 to 4 are unlocked.
        for (String level : new String[]{"6X6", "8X6", "12X12"}) {
            Host.prefs(level).edit().putInt("lowestTimeInMs", 61000).putInt("lowestTurns", 20).commit();
        }
        Host.prefs("levelUnlock").edit().putInt("highestUnlockedLevel", 4).commit();
        ScoresActivity some = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        assertEquals(scoreText("6X6", "01:01.000", "20"), cell(some, 4).getText().toString());
        // Indexes above the highest unlocked one show dashes although their values are stored.
        assertEquals(scoreText("8X6", "-", "-"), cell(some, 5).getText().toString());
        assertEquals(scoreText("12X12", "-", "-"), cell(some, 8).getText().toString());

        Host.prefs("levelUnlock").edit().putInt("highestUnlockedLevel", 8).commit();
        ScoresActivity all = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        // Once all levels are unlocked the same stored values show.
        assertEquals(scoreText("12X12", "01:01.000", "20"), cell(all, 8).getText().toString());
    }

    @Test
    public void settingsSaveOnlyTheChangedDelay() {
        SettingsActivity settings = Host.openFromMenu(R.id.button_settings, SettingsActivity.class);
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        TextView delay = settings.findViewById(R.id.text_view_seek_bar);
        // Defaults: a 0.25s delay, music and sound effects on.
        assertEquals("0.25s", delay.getText().toString());
        assertTrue(((Switch) settings.findViewById(R.id.switch_music)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch_sfx)).isChecked());

        SeekBar seekBar = settings.findViewById(R.id.seek_bar);
        // The bar has steps 0 to 3; the values checked here fit 250 ms per step from 250, so step
        // 2 shows 0.75s and step 3 shows 1.00s.
        assertEquals(3, seekBar.getMax());
        seekBar.setProgress(2);
        assertEquals("0.75s", delay.getText().toString());
        Host.clickText(settings, context.getString(R.string.done));
        // Done writes the changed delay but no key for the untouched switches, then toasts and
        // closes.
        assertEquals(750, Host.prefs("Settings").getInt("delayInMs", -1));
        assertFalse(Host.prefs("Settings").contains("music"));
        assertFalse(Host.prefs("Settings").contains("sfx"));
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void savedSettingsAreShownAndMusicActsOnThePlayer() {
        Host.prefs("Settings").edit().putInt("delayInMs", 1000).putBoolean("music", false).putBoolean("sfx", false).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A stored 1000 ms shows as 1.00s at the top step.
        assertEquals("1.00s", ((TextView) settings.findViewById(R.id.text_view_seek_bar)).getText().toString());
        assertEquals(3, ((SeekBar) settings.findViewById(R.id.seek_bar)).getProgress());
        assertFalse(((Switch) settings.findViewById(R.id.switch_sfx)).isChecked());
        Switch music = settings.findViewById(R.id.switch_music);
        assertFalse(music.isChecked());

        music.setChecked(true);
        // Called directly, as Done's handler, with no view.
        settings.onClickDone(null);
        // Turning music on starts the shared static player looping and stores music true, while
        // sfx keeps its stored false.
        assertTrue(MainActivity.player.isPlaying());
        assertTrue(MainActivity.player.isLooping());
        assertTrue(Host.prefs("Settings").getBoolean("music", false));
        assertFalse(Host.prefs("Settings").getBoolean("sfx", true));

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) again.findViewById(R.id.switch_music)).setChecked(false);
        // Turning music off on a later screen stops the same static player.
        again.onClickDone(null);
        assertFalse(MainActivity.player.isPlaying());
        assertFalse(Host.prefs("Settings").getBoolean("music", true));
    }

    @Test
    public void leavingWithChangesAsksWhetherToSave() {
        SettingsActivity unchanged = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing changed, leaving skips the dialog.
        unchanged.onSupportNavigateUp();
        assertTrue(unchanged.isFinishing());

        SettingsActivity discarded = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) discarded.findViewById(R.id.switch_sfx)).setChecked(false);
        discarded.onBackPressed();
        // The neutral answer leaves without saving, so no sfx key is written.
        Host.answerDialog("Save changes?", DialogInterface.BUTTON_NEUTRAL);
        assertTrue(discarded.isFinishing());
        assertFalse(Host.prefs("Settings").contains("sfx"));

        SettingsActivity saved = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) saved.findViewById(R.id.switch_sfx)).setChecked(false);
        saved.onBackPressed();
        // The positive answer saves the change before leaving.
        Host.answerDialog("Save changes?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved.isFinishing());
        assertFalse(Host.prefs("Settings").getBoolean("sfx", true));
    }
}
