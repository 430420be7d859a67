package com.example.android.classicconcentration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/**
 * What the tests need of the host: the device's media decoder, screens opened from the menu,
 * dialogs, buttons by their word, preferences, level colours and plain colour backgrounds.
 */
final class Host {

    private Host() {
    }

    /** Robolectric keeps statics between tests, and reads no sound file: it needs each one's length. */
    static void start() {
        MainActivity.player = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens the screen that the main menu's button starts. */
    static <T extends Activity> T openFromMenu(int buttonId, Class<T> screen) {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The level's colour in R.array.colors, which follows ScoresActivity.levels. */
    static int levelColor(int level) {
        TypedArray colors = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.colors);
        int color = colors.getColor(level, 0);
        colors.recycle();
        return color;
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Checks the open dialog's title, then presses one of its buttons. */
    static void answerDialog(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
