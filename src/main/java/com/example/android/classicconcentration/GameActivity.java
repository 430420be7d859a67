package com.example.android.classicconcentration;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Intermediate class responsible for playing the game
 */
public class GameActivity extends AppCompatActivity implements View.OnClickListener {

    private int delayInMs; // After two cards have been flipped, delay in ms to give user time to view them
    private int numColumns, numRows; // Number of columns/rows on this specific game's board
    private int firstCardId; // The id of the first button in the array showing the cards
    /**
     * Index k belongs to the button with id firstCardId + k. Removed cards hold
     * removedCardArrayRepresentation.
     */
    private String[] backsOfCards; // Sequence of symbols of each card, does not change unless cards are removed
    private String[] backsOfCardsAllSymbols; // Used to keep track of where each symbol is on the board during a new game
    // Holds the two cards when the user has flipped them so that they can be compared afterward
    private Button flippedCard1, flippedCard2;
    private MediaPlayer matchSound; // Sound to be played if match is made
    /**
     * validFlip treats empty text as face down, so face-down cards must keep exactly this text.
     */
    private final String unflippedCardText = ""; // Text of card if card has not been flipped
    /**
     * A one-character marker, so the board can be saved as one character per card and still be
     * split back apart. onResume also tests for this literal " ".
     */
    private final String removedCardArrayRepresentation = " ";
    private int turnsMade = 0; // How many turns the user has used to find matches
    private boolean gameWon = false; // True if user has won so that unnecessary data won't be saved
    /**
     * Lets onResume skip restoring saved state when onCreate or newGame has just built a fresh
     * board.
     */
    private boolean onCreateCalled = false; // True if onResume is called after onCreate or newGame
    private boolean checkingGameWin = false; // True while the board is being checked for a win
    private Chronometer chronometer;
    private TextView textViewTurnCounter;
    long startTime;

    /**
     * Sets up GameActivity, creates the board with the correct number of cards and symbols, and
     * displays useful information such as the best time & best turn count
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Setup up button to go back to previous screen
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        onCreateCalled = true;
        Intent intent = getIntent();
        // Getting important data from intent that was passed in from the previous activity
        numColumns = intent.getIntExtra("boardNumColumns", -1);
        numRows = intent.getIntExtra("boardNumRows", -1);
        backsOfCardsAllSymbols = intent.getStringArrayExtra("backsOfCards");
        backsOfCards = new String[numColumns * numRows];
        // The pairs come in unshuffled order. backsOfCardsAllSymbols keeps that order so newGame
        // can refill the board.
        System.arraycopy(backsOfCardsAllSymbols, 0, backsOfCards, 0, backsOfCardsAllSymbols.length);
        createBoard(numRows, numColumns);
        // Shuffling after createBoard is harmless because every button's text is cleared to
        // unflippedCardText. Symbols are read from backsOfCards only when a card is flipped.
        shuffleArray(backsOfCards);
        // Gets the best score and best time achieved to display to player.
        SharedPreferences scoreFile = getSharedPreferences(numColumns + "X" + numRows, MODE_PRIVATE);
        // If a best time is not found (-1), don't display anything
        TextView textViewTimeBest = findViewById(R.id.text_view_time_best);
        int bestTime = scoreFile.getInt("lowestTimeInMs", -1);
        if (bestTime != -1)
            textViewTimeBest.setText("(" + MainActivity.millisToMinSec(bestTime) + ")");
        textViewTurnCounter = findViewById(R.id.text_view_turn_counter);
        displayUpdatedTurnCounter();
        // If best score is not found (-1), don't display anything
        TextView textViewBestScore = findViewById(R.id.text_view_turns_best);
        int bestScore = scoreFile.getInt("lowestTurns", -1);
        if (bestScore != -1)
            textViewBestScore.setText("(" + bestScore + ")");
        // Sound of match
        if (getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("sfx", true)) {
            matchSound = MediaPlayer.create(this, R.raw.ding);
            matchSound.setVolume(0.5f, 0.5f);
        }
        // Falls back to 250 ms when no delay has been set.
        delayInMs = getSharedPreferences("Settings", MODE_PRIVATE).getInt("delayInMs", 250);
        // Sets up timer & starts counting user's time to get match
        chronometer = findViewById(R.id.chronometer);
        chronometer.setFormat("%s");
        // The chronometer counts in elapsedRealtime for display, while startTime uses wall-clock
        // time for the result sent to ResultsActivity.
        chronometer.setBase(SystemClock.elapsedRealtime());
        startTime = System.currentTimeMillis();
        chronometer.start();
    }

    /**
     * Creates the grid of buttons and places them into the layout
     */
    private void createBoard(int numRows, int numColumns) {
        LinearLayout linearLayoutBoard = findViewById(R.id.linear_layout_board);
        // The board takes up 54% of the screen height
        int cardWeight = 1;
        // Each row gets 54% of the screen height divided by the number of rows, e.g. 1920 px and 4
        // rows give 259 px per card.
        int cardHeight = (int) (getScreenHeight() * 0.54 / numRows);
        int margins = 4;
        LinearLayout.LayoutParams layParamCard = new LinearLayout.LayoutParams(0, cardHeight, cardWeight);
        layParamCard.setMargins(margins, margins, margins, margins);
        // e.g. 259 px cards get 51 px text, or 32 px on the 4X2 board.
        int textSize = getTextSize(cardHeight);
        firstCardId = ViewCompat.generateViewId();
        for (int i = 0; i < numRows; i++) {
            LinearLayout linearLayoutRow = new LinearLayout(this);
            for (int j = 0; j < numColumns; j++) {
                Button card = new Button(this);
                // Ids run in row-major order from firstCardId, e.g. with 4 columns, row 1 and
                // column 2 gets firstCardId + 6. getPositionById reverses this.
                card.setId(firstCardId + (i * numColumns + j));
                card.setLayoutParams(layParamCard);
                card.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                int padding = 8;
                card.setPadding(padding, padding, padding, padding);
                card.setGravity(Gravity.CENTER);
                card.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCard));
                card.setText(backsOfCards[(i * numColumns + j)]);
                card.setText(unflippedCardText);
                card.setContentDescription(getString(R.string.card) + " " + (i * numColumns + j + 1));
                card.setOnClickListener(this);
                linearLayoutRow.addView(card);
            }
            linearLayoutBoard.addView(linearLayoutRow);
        }
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Gets the appropriate text size for each level
     */
    private int getTextSize(int cardHeight) {
        int textSize;
        if (numColumns == 4 && numRows == 2)
            textSize = cardHeight / 8;
        else
            textSize = cardHeight / 5;
        return textSize;
    }

    /**
     * Converts a Button to a position on the backsOfCards array
     */
    private int getPosition(View btn) {
        return getPositionById(btn.getId());
    }

    /**
     * Converts a button id to a position on the backsOfCards array
     */
    private int getPositionById(int id) {
        // Valid only for buttons created in createBoard.
        return id - firstCardId;
    }

    /**
     * Checks if the card can be flipped
     */
    @Override
    public void onClick(View v) {
        Button clickedCard = (Button) v;
        if (validFlip(clickedCard))
            flipCard(v);
    }

    /**
     * Flips the card face up
     */
    private void flipCard(View v) {
        // The symbol is looked up by board position at flip time, so buttons never hold face-down
        // symbols.
        String text = backsOfCards[getPosition(v)];
        ((Button) v).setText(text);
        v.setContentDescription(text);
        v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCardClicked));
        // If only one card has been flipped so far, continue player's turn. If two cards have been
        // flipped, pause to give player time to view cards
        if (flippedCard1 == null)
            flippedCard1 = (Button) v;
        else {
            flippedCard2 = (Button) v;
            // While flippedCard2 is set, validFlip refuses further flips and onClickReset does
            // nothing, until endOfTurn runs after delayInMs.
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // endOfTurn touches views, so it is posted back to the main thread from the
                    // timer thread, which then ends.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            endOfTurn();
                        }
                    });
                    timer.cancel();
                }
            };
            timer.schedule(task, delayInMs);
        }
    }

    /**
     * Used to dictate if the user can flip the card
     */
    private boolean validFlip(Button card) {
        // Check if two cards have already been flipped, if this card has already been flipped, etc.
        return (flippedCard2 == null && card.getText().toString().isEmpty() && !checkingGameWin);
    }

    /**
     * Called after a turn is finished to check for match and win conditions
     */
    private void endOfTurn() {
        turnsMade++;
        displayUpdatedTurnCounter();
        // If the two cards match, remove them from the board. If they don't, flip both cards back face down
        if (backsOfCards[getPosition(flippedCard1)].equals(backsOfCards[getPosition(flippedCard2)])) {
            removeCards();
            if (matchSound != null)
                matchSound.start();
        } else
            unFlipCards();
        // Cleared before the win check so the next turn can begin.
        flippedCard1 = null;
        flippedCard2 = null;
        // If the user wins, go to Results screen
        if (gameWin()) {
            // Clears saved pause data so a finished game is never restored.
            clearGameActivityPrefs();
            int timeInMs = (int) (System.currentTimeMillis() - startTime);
            Intent intent = new Intent(this, ResultsActivity.class);
            intent.putExtra("timeInMs", timeInMs);
            intent.putExtra("turnsMade", turnsMade);
            intent.putExtra("level", numColumns + "X" + numRows);
            startActivity(intent);
            // Resets to false just in case the user plays the game again
            onCreateCalled = false;
        }
    }

    /**
     * Flip the two selected cards facedown
     */
    private void unFlipCards() {
        flippedCard1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCard));
        flippedCard2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCard));
        flippedCard1.setContentDescription(getString(R.string.card) + " " + (getPosition(flippedCard1) + 1));
        flippedCard2.setContentDescription(getString(R.string.card) + " " + (getPosition(flippedCard2) + 1));
        flippedCard1.setText(unflippedCardText);
        flippedCard2.setText(unflippedCardText);
    }

    /**
     * Remove the two selected cards from the board if a match is made
     */
    private void removeCards() {
        flippedCard1.setVisibility(View.INVISIBLE);
        flippedCard2.setVisibility(View.INVISIBLE);
        // The marker lets gameWin, onPause and onResume tell removed cards apart from remaining
        // ones.
        backsOfCards[getPosition(flippedCard1)] = removedCardArrayRepresentation;
        backsOfCards[getPosition(flippedCard2)] = removedCardArrayRepresentation;
    }

    /**
     * Checks if user has won the game
     */
    private boolean gameWin() {
        // Game is won if all cards have been removed. checkingGameWin blocks flips
        // while the board is being checked for a win
        checkingGameWin = true;
        for (String s : backsOfCards)
            if (!s.equals(removedCardArrayRepresentation)) { // if a card is still on the board, then user hasn't won game
                checkingGameWin = false;
                return false;
            }
        // Makes onPause skip saving once the game is won.
        gameWon = true;
        checkingGameWin = false;
        return true;
    }

    private void displayUpdatedTurnCounter() {
        textViewTurnCounter.setText(String.valueOf(turnsMade));
    }

    /**
     * Restart the game if the user wants to
     */
    public void onClickReset(View v) {
        // A reset is offered only when no pair is waiting for endOfTurn.
        if (flippedCard2 == null) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.restart_game_warning);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    newGame();
                    Toast.makeText(GameActivity.this, getString(R.string.new_game), Toast.LENGTH_SHORT).show();
                }
            });
            alertDialog.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Reset all cards & shuffle them, give user another try to get a good time or turn count
     */
    private void newGame() {
        // Any saved paused game is discarded so a later onResume cannot bring it back.
        clearGameActivityPrefs();
        // Puts all cards back on board
        System.arraycopy(backsOfCardsAllSymbols, 0, backsOfCards, 0, backsOfCardsAllSymbols.length);
        int numCards = numColumns * numRows;
        for (int i = 0; i < numCards; i++) {
            Button btnCurrent = findViewById(firstCardId + i);
            btnCurrent.setText(unflippedCardText);
            btnCurrent.setVisibility(View.VISIBLE);
            btnCurrent.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCard));
        }
        // The buttons already show unflippedCardText, so shuffling afterward reveals nothing.
        shuffleArray(backsOfCards);
        flippedCard1 = null;
        flippedCard2 = null;
        turnsMade = 0;
        // The new game is not won yet, and is as fresh as the board that onCreate builds.
        gameWon = false;
        onCreateCalled = true;
        displayUpdatedTurnCounter();
        // Only the base moves. The chronometer started in onCreate keeps running.
        chronometer.setBase(SystemClock.elapsedRealtime());
        startTime = System.currentTimeMillis();
    }

    /**
     * Saves the user's data for the game so that it can be returned to upon resuming the activity,
     * specifically the location of the cards as well as stats such as how much time the user spent
     * & how many turns the user made to get all matches
     */
    @Override
    public void onPause() {
        super.onPause();
        // If the user won, didn't play enough to generate data, or hasn't played yet, no need to keep track of data
        if (turnsMade != 0 && !gameWon) {
            SharedPreferences.Editor pauseActivityPrefs = getSharedPreferences("GameActivityPauseData", MODE_PRIVATE).edit();
            // If a card is currently flipped, save its id
            if (flippedCard1 != null)
                pauseActivityPrefs.putInt("flippedCard1Id", flippedCard1.getId());
            pauseActivityPrefs.putInt("turnsMade", turnsMade);
            StringBuilder backsOfCardsBuilder = new StringBuilder();
            // Symbols are joined with no separator, and onResume splits them one character per
            // element. This round trip holds only while every symbol and the removed marker is a
            // single char.
            for (String backOfCard : backsOfCards)
                backsOfCardsBuilder.append(backOfCard);
            StringBuilder backsOfAllCardsBuilder = new StringBuilder();
            for (String s : backsOfCardsAllSymbols)
                backsOfAllCardsBuilder.append(s);
            pauseActivityPrefs.putString("backsOfCardsStr", backsOfCardsBuilder.toString());
            pauseActivityPrefs.putString("backsOfAllCardsStr", backsOfAllCardsBuilder.toString());
            // Gets time at the moment & subtracts the amount of time desired to count.
            // The difference will be the desired time offset.
            long readyToSubtractTime = SystemClock.elapsedRealtime();
            long timeSinceTimerStart = System.currentTimeMillis() - startTime;
            pauseActivityPrefs.putLong("unixTimeAtStart", readyToSubtractTime - timeSinceTimerStart);
            pauseActivityPrefs.apply();
        }
    }

    /**
     * Renews the game & sets all the cards to the positions that they were originally at when the
     * data in GameActivityPauseData was saved
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        // Restores only when the activity resumes without a fresh onCreate or newGame.
        if (!onCreateCalled) {
            // Retrieves all the data that was saved when the user left the activity
            SharedPreferences gameActivityData = getSharedPreferences("GameActivityPauseData", MODE_PRIVATE);
            // The "turnsMade" key being present marks that a paused game was saved.
            if (gameActivityData.contains("turnsMade")) {
                turnsMade = gameActivityData.getInt("turnsMade", -1);
                displayUpdatedTurnCounter();
                chronometer.setBase(gameActivityData.getLong("unixTimeAtStart", -1));
                backsOfCards = GameActivity.strToStrArray(gameActivityData.getString("backsOfCardsStr", ""));
                int length = backsOfCards.length;
                // Cards saved as the removed marker are hidden again.
                for (int i = 0; i < length; i++)
                    if (backsOfCards[i].equals(" "))
                        getViewByPosition(i).setVisibility(View.INVISIBLE);
                backsOfCardsAllSymbols = GameActivity.strToStrArray(gameActivityData.getString("backsOfAllCardsStr", ""));
                // Board dimensions had been assigned when onCreate was called. The saved card is
                // turned up again as the first of a pair, from the restored board.
                flippedCard1 = null;
                View savedCard1 = findViewById(gameActivityData.getInt("flippedCard1Id", -1));
                if (savedCard1 != null)
                    flipCard(savedCard1);
                // Clears preferences so that the next time onResume is called, the else block will be run
                clearGameActivityPrefs();
            } else
                newGame();
        }
        // Best scores are refreshed only when no turn has been made yet.
        if (turnsMade == 0) {
            SharedPreferences scoreFile = getSharedPreferences(numColumns + "X" + numRows, MODE_PRIVATE);
            // If a best time is not found (-1), don't display anything
            TextView textViewTimeBest = findViewById(R.id.text_view_time_best);
            int bestTime = scoreFile.getInt("lowestTimeInMs", -1);
            if (bestTime != -1) {
                String time = MainActivity.millisToMinSec(bestTime);
                time = time.substring(0, time.indexOf("."));
                textViewTimeBest.setText("(" + time + ")");
            }
            // If best score is not found (-1), don't display anything
            TextView textViewBestScore = findViewById(R.id.text_view_turns_best);
            int bestScore = scoreFile.getInt("lowestTurns", -1);
            if (bestScore != -1)
                textViewBestScore.setText("(" + bestScore + ")");
        }
    }

    /**
     * Retrieves a view at the specified position
     */
    private View getViewByPosition(int position) {
        return findViewById(firstCardId + position);
    }

    /**
     * Clears the preferences in GameActivityPauseData
     */
    private void clearGameActivityPrefs() {
        SharedPreferences.Editor pauseActivityPrefs = getSharedPreferences("GameActivityPauseData", MODE_PRIVATE).edit();
        pauseActivityPrefs.remove("flippedCard1Id");
        pauseActivityPrefs.remove("turnsMade");
        pauseActivityPrefs.remove("backsOfCardsStr");
        pauseActivityPrefs.remove("backsOfAllCardsStr");
        pauseActivityPrefs.remove("unixTimeAtStart");
        pauseActivityPrefs.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A turn that ends after the screen is gone finds no sound to play.
        if (matchSound != null) {
            matchSound.release();
            matchSound = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Defines the operation the phone should do when the back button is pressed. If the user has
     * completed some turns already, a dialog is displayed and the user can decide whether to leave
     * the game, losing its state, or keep playing. If no turns have been made, the activity ends
     * right away.
     */
    @Override
    public void onBackPressed() {
        // Leaving with progress asks first. Either way of leaving clears the saved pause data.
        if (turnsMade > 0) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.exit_game_progress_warning);
            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearGameActivityPrefs();
                    finish();
                }
            });
            alertDialog.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            alertDialog.show();
        } else {
            clearGameActivityPrefs();
            finish();
        }
    }

    /**
     * Implementation of the Fisher-Yates shuffle
     */
    public static void shuffleArray(String[] ar) {
        Random rnd = new Random();
        // Fisher-Yates: each step swaps slot i with a random slot in 0..i, giving every ordering
        // equal odds.
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Converts a string to a String array with one character per element
     */
    public static String[] strToStrArray(String str) {
        // The lookahead matches every position except the start, e.g. "AB C" becomes [A, B, " ",
        // C].
        return str.split("(?!^)");
    }
}
