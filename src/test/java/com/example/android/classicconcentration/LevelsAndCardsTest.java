/*
 * Walks from the main menu's play button through LevelsActivity to CustomizeBoardActivity.
 * openCards clicks a level's button and builds the card screen from the intent it recorded; the
 * tests check which levels are locked and what a locked click toasts, the board size each level
 * sends, and how chosen categories fill the preview and colour the Done button. Level buttons are
 * found by the resource name button_level_ plus the index into ScoresActivity.levels, and levels
 * are unlocked by writing highestUnlockedLevel into the levelUnlock preferences before a screen is
 * built.
 */
package com.example.android.classicconcentration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelsAndCardsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    /** CustomizeBoardActivity as a click on the level's button starts it. */
    private CustomizeBoardActivity openCards(int levelIndex) {
        // A locked level starts no intent, so the level must be unlocked; index 8 is used only
        // after unlockAllLevels.
        LevelsActivity levels = Host.openFromMenu(R.id.button_play, LevelsActivity.class);
        levels.findViewById(levelButtonId(levelIndex)).performClick();
        Intent intent = shadowOf(levels).getNextStartedActivity();
        return Robolectric.buildActivity(CustomizeBoardActivity.class, intent).setup().get();
    }

    private void unlockAllLevels() {
        // 8 is the index of the last of the nine levels.
        Host.prefs("levelUnlock").edit().putInt("highestUnlockedLevel", 8).commit();
    }

    private int levelButtonId(int levelIndex) {
        // getIdentifier returns 0 when no id has that name, so levelIndex must be within 0 to 8.
        return context.getResources().getIdentifier("button_level_" + levelIndex, "id", context.getPackageName());
    }

    private int color(int resId) {
        // Resolves a colour resource to the same int form Host.background reads from a plain
        // colour background.
        return ContextCompat.getColor(context, resId);
    }

    private static String preview(CustomizeBoardActivity cards) {
        return ((TextView) cards.findViewById(R.id.text_view_preview)).getText().toString();
    }

    @Test
    public void unlockedLevelOpensCardsAndLockedOneToastsWhatToComplete() {
        LevelsActivity levels = Host.openFromMenu(R.id.button_play, LevelsActivity.class);
        for (int i = 0; i < ScoresActivity.levels.length; i++) {
            Button button = levels.findViewById(levelButtonId(i));
            assertEquals(ScoresActivity.levels[i], button.getText().toString());
            // With nothing stored, indexes 0 to 2 are unlocked and every later button is dark
            // grey.
            assertEquals(i > 2, Host.background(button) == color(R.color.darkGray));
        }

        levels.findViewById(R.id.button_level_3).performClick();
        assertNull(shadowOf(levels).getNextStartedActivity());
        // A locked level names the level before it, here 4X4 at index 2.
        assertEquals("Complete 4X4 to unlock this level", ShadowToast.getTextOfLatestToast());

        levels.findViewById(R.id.button_level_2).performClick();
        Intent intent = shadowOf(levels).getNextStartedActivity();
        assertEquals(CustomizeBoardActivity.class.getName(), intent.getComponent().getClassName());
        // 4X4 sends 4 columns and 4 rows.
        assertEquals(4, intent.getIntExtra("boardNumColumns", -1));
        assertEquals(4, intent.getIntExtra("boardNumRows", -1));

        levels.onSupportNavigateUp();
        assertTrue(levels.isFinishing());
    }

    @Test
    public void allLevelsUnlockedAreColouredAndTheLastHasAccentText() {
        unlockAllLevels();
        LevelsActivity levels = Host.openFromMenu(R.id.button_play, LevelsActivity.class);
        for (int i = 0; i < ScoresActivity.levels.length; i++) {
            assertEquals(Host.levelColor(i), Host.background(levels.findViewById(levelButtonId(i))));
        }
        // Unlocked buttons take their colour from R.array.colors by index, and the last also has
        // accent text.
        assertEquals(color(R.color.colorAccent), ((Button) levels.findViewById(R.id.button_level_8)).getCurrentTextColor());

        levels.findViewById(R.id.button_level_8).performClick();
        // 12X12 sends 12 rows.
        assertEquals(12, shadowOf(levels).getNextStartedActivity().getIntExtra("boardNumRows", -1));
    }

    @Test
    public void chosenCategoryFillsTheBoardAndDoneStartsTheGameWithPairs() {
        CustomizeBoardActivity cards = openCards(2);
        assertEquals("Choose the cards for 4X4", ((TextView) cards.findViewById(R.id.text_view_customize_cards_title)).getText().toString());
        View done = cards.findViewById(R.id.button_customize_done);
        // Done stays dark grey until the chosen symbols fill the board.
        assertEquals(color(R.color.darkGray), Host.background(done));

        cards.findViewById(R.id.alphabet).performClick();
        // 16 cards need 8 pairs, so the alphabet gives its first 8 letters.
        assertEquals("A, B, C, D, E, F, G, H", preview(cards));
        assertEquals(color(R.color.colorPrimary), Host.background(done));

        done.performClick();
        Intent intent = shadowOf(cards).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("boardNumColumns", -1));
        assertEquals(4, intent.getIntExtra("boardNumRows", -1));
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H"};
        String[] pairs = new String[16];
        System.arraycopy(letters, 0, pairs, 0, 8);
        System.arraycopy(letters, 0, pairs, 8, 8);
        // The game receives each symbol twice, the list repeated in order and not yet shuffled.
        assertArrayEquals(pairs, intent.getStringArrayExtra("backsOfCards"));
    }

    @Test
    public void categoryIdsFollowSymbolsPreviewOrderAndOneCategoryReplacesAnother() {
        CustomizeBoardActivity cards = openCards(1);
        // 4X2 needs only 4 symbols, so the hint about several categories is hidden.
        assertEquals(View.GONE, cards.findViewById(R.id.text_view_multiple_categories).getVisibility());
        cards.findViewById(R.id.alphabet).performClick();
        // Choosing feelings after the alphabet replaces it: the preview holds 4 symbols from the
        // set below, none of them a letter.
        cards.findViewById(R.id.feelings).performClick();
        String[] symbols = preview(cards).split(", ");
        assertEquals(4, symbols.length);
        for (String symbol : symbols) {
            assertTrue("!\"#$%&'(¿)*+./:;<=>?@[\\]^_`{|}-~".contains(symbol));
        }
        cards.findViewById(R.id.dingbats).performClick();
        // codePointAt reads a whole code point, so a symbol outside the basic plane is still
        // compared as one value.
        assertTrue(preview(cards).codePointAt(0) >= 0x2702 && preview(cards).codePointAt(0) <= 0x27B0);
    }

    @Test
    public void largestBoardTakesThreeCategoriesAndStartsOverWhenFull() {
        unlockAllLevels();
        // 12X12 is 144 cards, so 72 pairs, more than one category gives.
        CustomizeBoardActivity cards = openCards(8);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.text_view_multiple_categories).getVisibility());
        View done = cards.findViewById(R.id.button_customize_done);
        String[] toasts = {"Choose three categories", "Choose two more categories", "Choose one more category"};
        int[] categories = {R.id.faces, R.id.alphabet, R.id.food};
        for (int i = 0; i < 3; i++) {
            done.performClick();
            // Until three categories are chosen, Done toasts how many remain and starts nothing.
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(cards).getNextStartedActivity());
            cards.findViewById(categories[i]).performClick();
            // A category already chosen is not taken twice.
            cards.findViewById(R.id.faces).performClick();
            // Each category adds 32 symbols up to the 72 needed: 32, 64, then min(72, 96) = 72.
            assertEquals(Math.min(72, 32 * (i + 1)), preview(cards).split(", ").length);
        }
        assertTrue(preview(cards).contains("A, B, C"));
        // Three categories fill the board, so Done turns to the primary colour.
        assertEquals(color(R.color.colorPrimary), Host.background(done));

        // A fourth category starts over with it alone: 32 symbols, Done grey again and faces back
        // to the plain button colour.
        cards.findViewById(R.id.animals).performClick();
        assertEquals(32, preview(cards).split(", ").length);
        assertEquals(color(R.color.darkGray), Host.background(done));
        assertEquals(color(R.color.colorButton), Host.background(cards.findViewById(R.id.faces)));
        assertEquals(color(R.color.colorPrimary), Host.background(cards.findViewById(R.id.animals)));
    }
}
