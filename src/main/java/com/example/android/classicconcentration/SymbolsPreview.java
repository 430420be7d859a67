/*
 * Collects the symbols for a game of numUniqueCards distinct cards, in batches of up to 32 taken
 * from one category on each addPreview call. Each call records its category in the next free slot
 * of categories. Once symbols holds numUniqueCards entries, the next call clears both and starts a
 * fresh set. generating is true while addPreview or toString runs and is exposed through
 * isGenerating.
 */
package com.example.android.classicconcentration;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SymbolsPreview {

    private ArrayList<String> symbols;
    private int numUniqueCards;
    /**
     * Size of the next batch, recomputed by addPreview before each draw.
     */
    private int numSymbolsToGenerate;
    /**
     * One slot per batch of 32, so 50 cards give ceil(50 / 32.0) = 2 slots.
     */
    private Integer[] categories;
    private boolean generating = false;

    SymbolsPreview(int numUniqueCards, int numSymbolsToGenerate) {
        this.numUniqueCards = numUniqueCards;
        this.symbols = new ArrayList<>();
        this.numSymbolsToGenerate = numSymbolsToGenerate;
        this.categories = new Integer[(int) Math.ceil(numUniqueCards / 32.0)];
    }

    // Methods for populating the arrayList
    void addPreview(int category) {
        generating = true;

        // Symbols still needed: 50 cards with 32 already held gives 18.
        numSymbolsToGenerate = numUniqueCards - symbols.size();
        // A full list means the next call starts a new set instead of adding to it.
        if (numSymbolsToGenerate == 0) {
            numSymbolsToGenerate = numUniqueCards;
            symbols.clear();
            Arrays.fill(categories, null);
        }

        // The batch is capped at 32, the length of both character presets; each emoji range also
        // spans at least 32 code points.
        if (numSymbolsToGenerate > 32) {
            numSymbolsToGenerate = 32;
        }

        Collections.addAll(symbols, getNewPreviewArr(category));
        // Records the category in the first empty slot.
        categories[MainActivity.getFirstNullIndexOfArr(categories)] = category;
        generating = false;
    }

    int getNumSymbols() {
        return symbols.size();
    }

    private String[] getNewPreviewArr(int category) {
        // This array of numUniqueCards nulls is returned only for a category outside 0..8.
        String[] schemeArray = new String[numUniqueCards];

        switch (category) {
            case 0:
                // Programmer symbols
                String symbolPreset = "!\"#$%&'(¿)*+./:;<=>?@[\\]^_`{|}-~";
                // Splitting at each position except the start gives one string per character.
                String[] symbolArray = symbolPreset.split("(?!^)");
                GameActivity.shuffleArray(symbolArray);
                schemeArray = Arrays.copyOfRange(symbolArray, 0, numSymbolsToGenerate);
                break;
            case 1:
                // Alphabet
                String letterPreset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdef";
                String[] letterArray = letterPreset.split("(?!^)");
                // Letters are not shuffled, so a batch is always the first numSymbolsToGenerate
                // letters, starting at "A".
                schemeArray = Arrays.copyOfRange(letterArray, 0, numSymbolsToGenerate);
                break;
            case 2:
                // Emojis
                schemeArray = generateEmojiPreview(0x1F601, 0x1F637);
                break;
            case 3:
                // Vehicle emojis
                schemeArray = generateEmojiPreview(0x1F681, 0x1F6C5);
                break;
            case 4:
                // Animal emojis
                schemeArray = generateEmojiPreview(0x1F40C, 0x1F43D);
                break;
            case 5:
                // Activity emojis
                schemeArray = generateEmojiPreview(0x1F3A7, 0x1F3CA);
                break;
            case 6:
                // Food emojis
                schemeArray = generateEmojiPreview(0x1F345, 0x1F373);
                break;
            case 7:
                // Office emojis
                schemeArray = generateEmojiPreview(0x1F4C2, 0x1F4E6);
                break;
            case 8:
                // Dingbat symbols
                schemeArray = generateEmojiPreview(0x2702, 0x27B0);
                break;
        }

        return schemeArray;
    }

    private String[] generateEmojiPreview(int startIndex, int endIndex) {
        ArrayList<Integer> list = new ArrayList<>();

        // The range is inclusive; shuffling and then taking the first numSymbolsToGenerate entries
        // gives distinct code points in random order.
        for (int i = startIndex; i <= endIndex; i++) {
            list.add(i);
        }

        Collections.shuffle(list);

        ArrayList<String> emojiResult = new ArrayList<>();

        for (int i = 0; i < numSymbolsToGenerate; i++) {
            emojiResult.add(getEmojiByUnicode(list.get(i)));
        }

        return emojiResult.toArray(new String[0]);
    }

    // Convert a Unicode code point to a string
    private String getEmojiByUnicode(int unicode) {
        // Code points above 0xFFFF become a surrogate pair, yet each stays a single String.
        return new String(Character.toChars(unicode));
    }

    // Get the generated symbols
    public ArrayList<String> getSymbols() {
        // Returns the live list, so callers see later batches and clears.
        return symbols;
    }

    // Convert the symbols arraylist to a string
    @Override
    @NonNull
    public String toString() {
        // With no symbols there is no final ", " to drop.
        if (symbols.isEmpty())
            return "";
        generating = true;
        StringBuilder sb = new StringBuilder();

        for (int i = 0, l = symbols.size(); i < l; i++) {
            sb.append(symbols.get(i)).append(", ");
        }

        int length = sb.length();

        if (sb.substring(length - 1, length).equals("\n")) {
            sb = sb.replace(length - 1, length, "");
        }

        generating = false;
        // Drops the final ", ", so [A, B] becomes "A, B, " and then "A, B".
        return sb.substring(0, sb.length() - 2);
    }

    boolean isGenerating() {
        return generating;
    }
}
