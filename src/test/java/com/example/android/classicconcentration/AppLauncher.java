package com.example.android.classicconcentration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as a device's launcher would, and prints what
 * the first screen shows. Not a test: run it with {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Host.start();
        Class<? extends Activity> launcherActivity =
                Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherActivity, launchIntent).setup().get();
        System.out.println(activity.getTitle() + " (" + launcherActivity.getSimpleName() + ")");
        print(activity.findViewById(android.R.id.content));
    }

    /** Prints each row of views on a line, a blank cell as [ ]. */
    private static void print(View view) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                CharSequence text = ((TextView) child).getText();
                line.append('[').append(text.length() == 0 ? " " : text).append(']');
            } else {
                print(child);
            }
        }
        if (line.length() > 0) System.out.println(line);
    }
}
