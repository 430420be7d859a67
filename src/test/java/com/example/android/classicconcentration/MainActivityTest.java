/*
 * Checks the main menu reached through the package's launch intent: its 4X4 decorative board, the
 * background music kept in the static MainActivity.player, the screens its buttons start, and
 * MainActivity's static helpers for time text and array searches. Since Host.start clears
 * MainActivity.player before each test, a null player after setup means this menu never made one.
 */
package com.example.android.classicconcentration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void launcherShowsBoardPlaysMusicAndOpensEachScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to MainActivity, found the same way AppLauncher finds it.
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launchIntent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();

        LinearLayout board = activity.findViewById(R.id.linearLayoutBoardMain);
        assertEquals(4, board.getChildCount());
        List<String> faceUp = new ArrayList<>();
        for (int row = 0; row < 4; row++) {
            LinearLayout cells = (LinearLayout) board.getChildAt(row);
            assertEquals(4, cells.getChildCount());
            for (int col = 0; col < 4; col++) {
                String text = ((Button) cells.getChildAt(col)).getText().toString();
                if (!text.isEmpty()) faceUp.add(text);
            }
        }
        // Of the 16 cards exactly two are face up, and the test expects these two symbols on them.
        assertEquals(2, faceUp.size());
        assertTrue(faceUp.contains("📖") && faceUp.contains("🌞"));
        // With no settings stored, the music starts.
        assertTrue(MainActivity.player.isPlaying());

        int[] buttons = {R.id.button_play, R.id.button_settings, R.id.button_scores};
        Class<?>[] screens = {LevelsActivity.class, SettingsActivity.class, ScoresActivity.class};
        // Buttons and screens pair by index: play opens levels, then settings, then scores.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void musicIsNotStartedOnReturnFromResults() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("redirectedFromResults", true);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Coming back from results leaves the player unmade.
        assertNull(MainActivity.player);
    }

    @Test
    public void staticHelpers() {
        // 83456 ms is 1 minute, 23 seconds and 456 ms: two-digit minutes and seconds, three-digit
        // milliseconds.
        assertEquals("01:23.456", MainActivity.millisToMinSec(83456));

        assertEquals(2, MainActivity.arrayIndexOf(ScoresActivity.levels, "4X4"));
        // Both a name not in the array and a null target give -1.
        assertEquals(-1, MainActivity.arrayIndexOf(ScoresActivity.levels, "3X3"));
        assertEquals(-1, MainActivity.arrayIndexOf(ScoresActivity.levels, null));

        Application app = RuntimeEnvironment.getApplication();
        Button first = new Button(app), second = new Button(app);
        Button[] slots = {null, first, null};
        assertTrue(MainActivity.arrContains(slots, first));
        assertFalse(MainActivity.arrContains(slots, second));
        // The first null is found from index 0, the helper also takes Integer arrays, and -1 means
        // no null.
        assertEquals(0, MainActivity.getFirstNullIndexOfArr(slots));
        assertEquals(-1, MainActivity.getFirstNullIndexOfArr(new Button[]{first, second}));
        assertEquals(1, MainActivity.getFirstNullIndexOfArr(new Integer[]{4, null}));
        assertEquals(-1, MainActivity.getFirstNullIndexOfArr(new Integer[]{4}));
    }
}
