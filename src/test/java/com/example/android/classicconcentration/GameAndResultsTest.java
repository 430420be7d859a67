/*
 * Drives the game screen and its results screen under Robolectric. A game is built either through
 * CustomizeBoardActivity, whose Done button yields the intent that starts it, or from a hand-made
 * intent for a 2X2 board of chosen symbols. cards() reads its buttons row by row, and a turn is
 * two clicks followed by a real sleep and a drain of the main looper, so the game's end of turn
 * has run before the next assertion. playToTheEnd returns the intent the finished game starts,
 * which then builds ResultsActivity, whose bests, stored preferences, unlock toast and buttons are
 * checked through Host.prefs and the views.
 */
package com.example.android.classicconcentration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAndResultsTest {

    /**
     * The application context, used to build intents and resolve strings and colours; Host.prefs
     * reads the preferences of this same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, because each one builds activities that create media players and
        // may touch MainActivity.player.
        Host.start();
    }

    /** The game as CustomizeBoardActivity starts it for a 4X2 board of letters. */
    private ActivityController<GameActivity> gameFromCards() {
        // Four columns by two rows give 8 cards, so 4 symbol pairs; these are the same extras
        // LevelsActivity is seen to send in LevelsAndCardsTest.
        Intent level = new Intent(context, CustomizeBoardActivity.class)
                .putExtra("boardNumColumns", 4).putExtra("boardNumRows", 2);
        CustomizeBoardActivity cards = Robolectric.buildActivity(CustomizeBoardActivity.class, level).setup().get();
        // Choosing the alphabet gives Done the symbols it sends to the game as backsOfCards.
        cards.findViewById(R.id.alphabet).performClick();
        cards.findViewById(R.id.button_customize_done).performClick();
        // Robolectric records rather than runs the intent Done started, so the game is built from
        // that recorded intent; setup takes it through create, start and resume.
        return Robolectric.buildActivity(GameActivity.class, shadowOf(cards).getNextStartedActivity()).setup();
    }

    /** A 2X2 game of the given symbols, as they come before the game shuffles them. */
    private ActivityController<GameActivity> game(String... symbols) {
        // Two columns by two rows give 4 cards, so callers pass four symbols: four distinct ones
        // make every turn a miss, four equal ones make every pair a match.
        Intent intent = new Intent(context, GameActivity.class).putExtra("boardNumColumns", 2)
                .putExtra("boardNumRows", 2).putExtra("backsOfCards", symbols);
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /**
     * The list index is row * columns + column; on the 2X2 board index 3 is row 1, column 1.
     */
    private static List<Button> cards(GameActivity game) {
        List<Button> cards = new ArrayList<>();
        LinearLayout board = game.findViewById(R.id.linear_layout_board);
        for (int row = 0; row < board.getChildCount(); row++) {
            LinearLayout cells = (LinearLayout) board.getChildAt(row);
            for (int col = 0; col < cells.getChildCount(); col++) cards.add((Button) cells.getChildAt(col));
        }
        return cards;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The game ends a turn from a timer thread after its delay. */
    private static void waitForTimer(int millis) throws InterruptedException {
        // The sleep lets wall-clock time pass for the timer thread, and idle then runs what that
        // thread posted to the main looper; without idle the posted end of turn would stay queued.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void turn(List<Button> board, int first, int second) throws InterruptedException {
        board.get(first).performClick();
        board.get(second).performClick();
        // 500 ms exceeds the 0.25s delay the settings screen shows by default, so the turn has
        // ended when this returns; a saved delay above 500 ms would need a longer wait.
        waitForTimer(500);
    }

    private static MediaPlayer matchSound(GameActivity game) throws ReflectiveOperationException {
        Field field = GameActivity.class.getDeclaredField("matchSound");
        field.setAccessible(true);
        // Read by reflection from the private field; it is null when the sfx setting is off.
        return (MediaPlayer) field.get(game);
    }

    /** Plays by memory: turns each card up and its partner if seen, else the next card. */
    private Intent playToTheEnd(GameActivity game) throws InterruptedException {
        List<Button> board = cards(game);
        // Symbol of each card once it has been turned up, at the same index as in board; null for
        // cards not yet seen.
        String[] seen = new String[board.size()];
        int turns = 0;
        for (int i = 0; i < board.size(); i++) {
            // Matched cards are left invisible and are skipped; every visit ends with a full turn,
            // so no card is face up when the next visit starts.
            if (board.get(i).getVisibility() != View.VISIBLE) continue;
            board.get(i).performClick();
            seen[i] = text(board.get(i));
            // Falls back to the next card; the last index never falls back, because by then every
            // earlier card has been seen and its still-visible partner is found by the search
            // below.
            int partner = i + 1;
            for (int j = 0; j < board.size(); j++) {
                // Only visible cards qualify, so a pair already removed is not picked again;
                // seen[j] is null for unseen cards and equals gives false for it.
                if (j != i && seen[i].equals(seen[j]) && board.get(j).getVisibility() == View.VISIBLE) partner = j;
            }
            board.get(partner).performClick();
            // Recorded so that when the loop later reaches this card's partner it turns this one
            // up instead of guessing.
            seen[partner] = text(board.get(partner));
            waitForTimer(500);
            // Each turn adds one to the counter whether it matched or missed, so after turn n it
            // reads n.
            assertEquals(String.valueOf(++turns), text(game.findViewById(R.id.text_view_turn_counter)));
        }
        // The intent the game started once every card was gone; its turnsMade extra must equal the
        // turns counted here.
        Intent results = shadowOf(game).getNextStartedActivity();
        assertEquals(turns, results.getIntExtra("turnsMade", -1));
        return results;
    }

    @Test
    public void playingByWhatTheCardsShowWinsTheGame() throws Exception {
        GameActivity game = gameFromCards().get();
        List<Button> board = cards(game);
        // 4X2 is 8 cards, all face down at the start, which shows as empty text.
        assertEquals(8, board.size());
        for (Button card : board) assertEquals("", text(card));

        Intent results = playToTheEnd(game);
        // A won game leaves every card invisible, names the level from the board size and reports
        // a time of at least zero.
        for (Button card : board) assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("4X2", results.getStringExtra("level"));
        assertTrue(results.getIntExtra("timeInMs", -1) >= 0);
    }

    @Test
    public void resultsStoreTheFirstBestsAndLeadOnward() throws Exception {
        // The controller is kept so the same game can be paused and resumed after Play again.
        ActivityController<GameActivity> game = gameFromCards();
        Intent intent = playToTheEnd(game.get());
        int turns = intent.getIntExtra("turnsMade", -1);
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();

        assertEquals("4X2 results", text(results.findViewById(R.id.text_view_results_title)));
        TextView time = results.findViewById(R.id.text_view_time_results);
        // Nothing is stored for 4X2 in this test, so the first finish is a new best on both counts
        // and the time line turns red.
        assertEquals("NEW BEST TIME: " + MainActivity.millisToMinSec(intent.getIntExtra("timeInMs", -1)), text(time));
        assertEquals(Color.RED, time.getCurrentTextColor());
        assertEquals("NEW LOWEST TURNS: " + turns, text(results.findViewById(R.id.text_view_turn_results)));
        // The bests are stored in a preferences file named after the level.
        assertEquals(turns, Host.prefs("4X2").getInt("lowestTurns", -1));
        // 4X2 is below the highest unlocked level, so nothing is unlocked.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The win text stays hidden because 4X2 is not the last level.
        assertEquals(View.GONE, results.findViewById(R.id.text_view_you_win).getVisibility());

        results.findViewById(R.id.button_level_select).performClick();
        // Level select opens the levels screen; the menu button opens MainActivity with
        // redirectedFromResults set, which MainActivityTest shows keeps music from starting.
        assertEquals(LevelsActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        results.findViewById(R.id.button_menu).performClick();
        Intent menu = shadowOf(results).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("redirectedFromResults", false));

        // Play again finishes the results screen; resuming the game beneath is expected to bring
        // back a fresh board with the counter at 0.
        results.findViewById(R.id.button_play_again).performClick();
        assertTrue(results.isFinishing());
        game.pause().resume();
        List<Button> board = cards(game.get());
        for (Button card : board) assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("0", text(game.get().findViewById(R.id.text_view_turn_counter)));

        // The game played again keeps a face-up card and saves its turns when it pauses.
        board.get(0).performClick();
        // The pause and resume with one card up must not turn it back down.
        game.pause().resume();
        assertFalse(text(board.get(0)).isEmpty());
        board.get(1).performClick();
        waitForTimer(500);
        game.pause().resume();
        assertEquals("1", text(game.get().findViewById(R.id.text_view_turn_counter)));
        // The count survives the resume, and the pause file holds the turnsMade key.
        assertTrue(Host.prefs("GameActivityPauseData").contains("turnsMade"));
    }

    @Test
    public void missedPairTurnsBackAfterTheSavedDelayAndFlipsAreGuarded() throws Exception {
        // A 600 ms delay replaces the default, so the timing checks below fall either side of it.
        Host.prefs("Settings").edit().putInt("delayInMs", 600).commit();
        Host.prefs("2X2").edit().putInt("lowestTimeInMs", 83456).putInt("lowestTurns", 3).commit();
        GameActivity game = game("A", "B", "C", "D").get();
        // 83456 ms is 1 minute 23.456 seconds; the game shows only minutes and whole seconds, in
        // brackets.
        assertEquals("(01:23)", text(game.findViewById(R.id.text_view_time_best)));
        assertEquals("(3)", text(game.findViewById(R.id.text_view_turns_best)));
        List<Button> board = cards(game);

        // Card 0 is clicked twice: the second click on a face-up card does not complete the pair,
        // so card 1 does, and card 2 is ignored while two cards are up.
        board.get(0).performClick();
        board.get(0).performClick();
        board.get(1).performClick();
        board.get(2).performClick();
        assertFalse(text(board.get(0)).isEmpty());
        assertFalse(text(board.get(1)).isEmpty());
        assertEquals("", text(board.get(2)));

        // At 300 ms, under the 600 ms delay, the miss is still showing and the counter has not
        // moved: the turn is counted only when the cards turn back.
        waitForTimer(300);
        assertFalse(text(board.get(1)).isEmpty());
        assertEquals("0", text(game.findViewById(R.id.text_view_turn_counter)));
        waitForTimer(500);
        // At 800 ms the delay has passed: the turn is counted and the missed cards are face down
        // again, still visible and back in the card colour.
        assertEquals("1", text(game.findViewById(R.id.text_view_turn_counter)));
        for (Button card : board.subList(0, 2)) {
            assertEquals("", text(card));
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(context.getColor(R.color.colorCard), Host.background(card));
        }
    }

    @Test
    public void matchRemovesThePairWithTheSoundTheSettingAllows() throws Exception {
        // Four equal symbols make cards 0 and 3 a pair wherever the shuffle puts them.
        GameActivity game = game("A", "A", "A", "A").get();
        List<Button> board = cards(game);
        turn(board, 0, 3);
        // A match hides both cards and starts the match sound.
        assertEquals(View.INVISIBLE, board.get(0).getVisibility());
        assertEquals(View.INVISIBLE, board.get(3).getVisibility());
        assertTrue(matchSound(game).isPlaying());

        Host.prefs("Settings").edit().putBoolean("sfx", false).commit();
        // With sfx off a new game never creates the match player, so the field stays null.
        assertNull(matchSound(game("A", "A", "A", "A").get()));
    }

    @Test
    public void restartAsksFirst() throws Exception {
        GameActivity game = game("A", "A", "A", "A").get();
        List<Button> board = cards(game);
        // Cards 0 and 1 match and vanish, and the counter reads 1.
        turn(board, 0, 1);

        Host.clickText(game, context.getString(R.string.restart));
        // The neutral button keeps the game as it was.
        Host.answerDialog("Restart the game?", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.INVISIBLE, board.get(0).getVisibility());
        assertEquals("1", text(game.findViewById(R.id.text_view_turn_counter)));

        Host.clickText(game, context.getString(R.string.restart));
        // The positive button restarts on the same button views read before, showing them all
        // again with the counter back to 0.
        Host.answerDialog("Restart the game?", DialogInterface.BUTTON_POSITIVE);
        for (Button card : board) assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("0", text(game.findViewById(R.id.text_view_turn_counter)));
        assertEquals("New game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAsksOnlyWhenTurnsWereMadeAndClearsThePausedGame() throws Exception {
        GameActivity fresh = game("A", "B", "A", "B").get();
        // With no turns made, up navigation leaves at once without asking.
        fresh.onSupportNavigateUp();
        assertTrue(fresh.isFinishing());

        ActivityController<GameActivity> controller = game("A", "B", "C", "D");
        GameActivity game = controller.get();
        turn(cards(game), 0, 1);
        // The miss is counted, and the pause stores the game.
        controller.pause().resume();
        assertTrue(Host.prefs("GameActivityPauseData").contains("turnsMade"));

        game.onBackPressed();
        // Back press asks first; the neutral answer keeps the game open.
        Host.answerDialog("Leave the game? Its progress will be lost.", DialogInterface.BUTTON_NEUTRAL);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        // Leaving through the positive answer also deletes the stored paused game.
        Host.answerDialog("Leave the game? Its progress will be lost.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertFalse(Host.prefs("GameActivityPauseData").contains("turnsMade"));
    }

    private ResultsActivity results(String level, int timeInMs, int turnsMade) {
        // Builds the results screen from the extras the game sends, without playing a game.
        Intent intent = new Intent(context, ResultsActivity.class).putExtra("level", level)
                .putExtra("timeInMs", timeInMs).putExtra("turnsMade", turnsMade);
        return Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
    }

    @Test
    public void worseFinishShowsTheBestsBesideIt() {
        // The stored 1000 ms and 2 turns beat 83456 ms and 5 turns, so both lines show the finish
        // beside the best and the stored bests stay unchanged; 1000 ms formats as 00:01.000.
        Host.prefs("2X2").edit().putInt("lowestTimeInMs", 1000).putInt("lowestTurns", 2).commit();
        ResultsActivity results = results("2X2", 83456, 5);
        assertEquals("Time 01:23.456 seconds\nBest 00:01.000 seconds", text(results.findViewById(R.id.text_view_time_results)));
        assertEquals("Turns: 5\nBest: 2", text(results.findViewById(R.id.text_view_turn_results)));
        assertEquals(1000, Host.prefs("2X2").getInt("lowestTimeInMs", -1));
        assertEquals(2, Host.prefs("2X2").getInt("lowestTurns", -1));
    }

    @Test
    public void newBestOnTheHighestUnlockedLevelUnlocksTheNextUntilTheLast() {
        // With nothing stored, indexes 0 to 2 are unlocked, so 4X4 at index 2 is the highest; a
        // first finish there is a new best, which unlocks index 3, 6X4, and colours its button.
        results("4X4", 5000, 9);
        assertEquals("LEVEL 6X4 UNLOCKED", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Host.prefs("levelUnlock").getInt("highestUnlockedLevel", -1));
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        assertEquals(Host.levelColor(3), Host.background(levels.findViewById(R.id.button_level_3)));

        // At index 8, the last level, a new best shows both win texts and the unlocked index stays
        // 8.
        Host.prefs("levelUnlock").edit().putInt("highestUnlockedLevel", 8).commit();
        ResultsActivity last = results("12X12", 5000, 9);
        assertEquals(View.VISIBLE, last.findViewById(R.id.text_view_you_win).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.text_view_winning_text).getVisibility());
        assertEquals(8, Host.prefs("levelUnlock").getInt("highestUnlockedLevel", -1));
    }
}
