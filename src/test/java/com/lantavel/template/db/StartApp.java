/*
 * Looks up the launch intent through the package manager, loads its component class, and drives it
 * through the full setup lifecycle. It then advances the paused main looper past the loading time,
 * walks the activity's view tree and the newest dialog, and prints every visible text.
 */
package com.lantavel.template.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a device would: the launcher activity from the manifest's MAIN/LAUNCHER intent,
 * created, shown and left for its loading time; then prints the texts that its screen shows. Not
 * part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no MAIN/LAUNCHER activity, which makes the next line
        // throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // loading_time_ms must parse as a long; the extra second lets the tasks posted for the end
        // of loading run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                Long.parseLong(activity.getString(R.string.loading_time_ms)) + 1000));

        System.out.println("Started " + launcher.getName() + ", screen:");
        print(activity.getWindow().getDecorView());
        // The newest dialog of the run is printed only while it is still showing, so a dismissed
        // one is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks depth first in child order; a view that is not VISIBLE hides its whole subtree.
     * Buttons print too, since they are TextViews, while other leaf views print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
