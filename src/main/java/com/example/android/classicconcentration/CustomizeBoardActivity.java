package com.example.android.classicconcentration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for allowing user to choose the symbols on the board by selecting from categories.
 */
public class CustomizeBoardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Equals half the board's cards, because each symbol fills exactly two cards.
     */
    private int numUniqueCards; // The number of different symbols to be used
    private Button[] categoriesSelected; // Holds the categories which the user clicks on
    private TextView textViewPreview; // Preview of symbols when user selects categories
    SymbolsPreview symbolsPreview;

    /**
     * Creates the activity and the preview of symbols when user chooses categories.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_board);
        // Setup up button to go back to previous screen
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int numCols = getIntent().getIntExtra("boardNumColumns", -1);
        int numRows = getIntent().getIntExtra("boardNumRows", -1);
        // Integer division, e.g. a 4X4 board gives 8 symbols and a 5X3 board gives 7.
        numUniqueCards = (numCols * numRows) / 2;
        ((TextView) findViewById(R.id.text_view_customize_cards_title)).setText(getString(R.string.customize_cards)
                + " " + numCols + "X" + numRows);
        textViewPreview = findViewById(R.id.text_view_preview);
        // Determines how many symbols may be taken from one category and how many categories can be chosen
        int symbolsPerCategory;
        // Up to 32 symbols come from one category, so only one category slot is kept.
        if (numUniqueCards <= 32) {
            symbolsPerCategory = numUniqueCards;
            categoriesSelected = new Button[1];
        } else {
            findViewById(R.id.text_view_multiple_categories).setVisibility(View.VISIBLE);
            symbolsPerCategory = 32;
            // One slot per 32 symbols, rounded up, e.g. 40 symbols give ceil(40 / 32) = 2
            // categories.
            categoriesSelected = new Button[(int) Math.ceil((double) numUniqueCards / symbolsPerCategory)];
        }
        // Initializes object that creates the preview of symbols
        symbolsPreview = new SymbolsPreview(numUniqueCards, symbolsPerCategory);
    }

    /**
     * Adds symbols in the selected category to the preview. If more than one categories are
     * available in this level, only one at a time can be chosen
     *
     * @param v Category clicked by the user
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the preview is still being generated.
        if (!symbolsPreview.isGenerating()) {
            // The category index is the button id's offset from R.id.feelings, so the category
            // button ids must stay contiguous and in the same order.
            int index = v.getId() - R.id.feelings;
            // If the category is already selected, don't do anything. Otherwise, add symbols
            if (categoriesSelected.length > 1 && MainActivity.arrContains(categoriesSelected, (Button) v))
                return;
            symbolsPreview.addPreview(index);
            textViewPreview.setText(symbolsPreview.toString());
            // Make done button green if right amount of symbols have been selected
            Button btnDone = findViewById(R.id.button_customize_done);
            // Green only at an exact match; any other count leaves the button gray.
            if (symbolsPreview.getNumSymbols() == numUniqueCards) {
                btnDone.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                btnDone.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            // Otherwise display it in gray
            else {
                btnDone.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGray));
                btnDone.setTextColor(Color.BLACK);
            }
            // Store the category in the first free slot. If all slots are taken, unselect the
            // previously selected categories and start over with this one
            int firstNull = MainActivity.getFirstNullIndexOfArr(categoriesSelected);
            // A return of -1 means every slot is taken.
            if (firstNull != -1)
                categoriesSelected[firstNull] = (Button) v;
            else {
                // All slots are full, so every chosen button is reset to the unselected colors and
                // cleared, and the new category takes slot 0.
                int length = categoriesSelected.length;
                for (int i = 0; i < length; i++) {
                    categoriesSelected[i].setBackgroundColor(ContextCompat.getColor(this, R.color.colorButton));
                    categoriesSelected[i].setTextColor(Color.BLACK);
                    categoriesSelected[i] = null;
                }
                categoriesSelected[0] = (Button) v;
            }
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            ((Button) v).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * Allows to go to the next activity if enough symbols have been selected. If
     * not enough symbols have been selected, user has to select 1 to 3 categories
     *
     * @param v "Done" Button
     */
    public void onClickDone(final View v) {
        int numSymbolsSelected = symbolsPreview.getNumSymbols();
        // If enough symbols have been selected, start the game
        if (numSymbolsSelected == numUniqueCards) {
            Intent intent = new Intent(this, GameActivity.class);
            intent.putExtra("boardNumColumns", getIntent().getIntExtra("boardNumColumns", -1));
            intent.putExtra("boardNumRows", getIntent().getIntExtra("boardNumRows", -1));
            String[] backsOfCards = new String[numUniqueCards * 2];
            // Turns the unique symbols into pairs, e.g. [A, B, C] becomes [A, B, C, A, B, C], so
            // every symbol appears twice in the extra sent to GameActivity.
            doubleArrayContents(symbolsPreview.getSymbols().toArray(new String[symbolsPreview.getNumSymbols()]), backsOfCards);
            intent.putExtra("backsOfCards", backsOfCards);
            startActivity(intent);
            // Delays changing color of button
            final Handler handler = new Handler();
            // The TimerTask runs on the timer's own thread, so the color change is posted through
            // the Handler created here on the main thread. The timer's thread then ends.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            v.setBackgroundColor(ContextCompat.getColor(CustomizeBoardActivity.this, R.color.colorPrimary));
                        }
                    });
                    timer.cancel();
                }
            };
            timer.schedule(task, 10);
        }
        // Otherwise, if not enough symbols have been selected, ask user to select enough
        else {
            int needMoreSymbols = numUniqueCards - numSymbolsSelected;
            // Each category gives at most 32 symbols, e.g. 40 missing symbols need ceil(40 / 32) =
            // 2 more categories.
            int needMoreCategories = (int) Math.ceil((double) needMoreSymbols / 32);
            if (needMoreCategories == 1)
                Toast.makeText(this, getString(R.string.choose_one_more_category), Toast.LENGTH_LONG).show();
            else if (needMoreCategories == 2)
                Toast.makeText(this, getString(R.string.choose_two_more_categories), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, getString(R.string.choose_three_categories), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fill up a larger array with the same contents of a smaller array, and fill the remaining
     * indices so that each value is repeated twice.
     *
     * @param smallerArr The smaller array
     * @param largerArr  The larger array
     */
    private void doubleArrayContents(String[] smallerArr, String[] largerArr) {
        // If the lengths are not exactly one to two, nothing is written and largerArr keeps its
        // previous contents.
        if (largerArr.length != smallerArr.length * 2) return;
        System.arraycopy(smallerArr, 0, largerArr, 0, smallerArr.length);
        // The second half repeats the first: index i takes smallerArr[i - smallerArr.length].
        for (int i = smallerArr.length; i < largerArr.length; i++)
            largerArr[i] = smallerArr[i - smallerArr.length];
    }
}
