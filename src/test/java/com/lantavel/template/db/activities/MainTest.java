/*
 * Drives Main through Robolectric with the keyboard state set by KeyboardState. The tests check
 * which setup step is clickable, what each button starts and how the loading overlay ends. The
 * main looper is paused, so delayed work runs only when a test calls idle, which moves the fake
 * clock forward. Started activities and services are read back from the shadow's queues instead of
 * being launched.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;
import com.lantavel.template.db.services.MyIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Advances the clock by ms and runs, in order, every task due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the clickable flags of the enable, default and customize steps, in that order, for a
     * fresh Main built after the state is set.
     */
    private static boolean[] clickableSteps(boolean enabled, boolean isDefault) {
        KeyboardState.set(enabled, isDefault);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        return new boolean[]{main.findViewById(R.id.enable_kb_layout).isClickable(),
                main.findViewById(R.id.default_kb_layout).isClickable(),
                main.findViewById(R.id.customize_kb_layout).isClickable()};
    }

    @Test
    public void setupStepsFollowKeyboardState() {
        // Exactly one step is clickable at a time: enable before the keyboard is enabled, default
        // once it is enabled, and customize once it is also the default.
        assertEquals("[true, false, false]", Arrays.toString(clickableSteps(false, false)));
        assertEquals("[false, true, false]", Arrays.toString(clickableSteps(true, false)));
        assertEquals("[false, false, true]", Arrays.toString(clickableSteps(true, true)));
    }

    @Test
    public void instructionsCustomizeAndBack() {
        KeyboardState.set(true, true);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        main.findViewById(R.id.instructions_layout).performClick();
        TextView caption = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_caption);
        assertEquals(main.getString(R.string.main_tutorial_caption), caption.getText().toString());

        main.findViewById(R.id.customize_kb_layout).performClick();
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back finishes at once because the ad manager shows no ad; the test then expects
        // FIRST_TIME_SP to read false once Main has been destroyed.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("FIRST_TIME_SP", true));
    }

    @Test
    public void enableStepStartsWatcherAndInputSettings() {
        KeyboardState.set(false, false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.enable_kb_layout).performClick();
        // The enable step starts both the watcher service and the system input method settings;
        // they are read from separate queues, so their order is not checked.
        assertEquals(MyIntentService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void moreKeyboardsOpensItsLinks() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.more_keyboards).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreKeyboards.class.getName(), opened.getComponent().getClassName());

        MoreKeyboards more = Robolectric.buildActivity(MoreKeyboards.class, opened).setup().get();
        ListView list = more.findViewById(R.id.more_keyboards_list);
        // Position 1 clicks the second row, so the opened intent must carry element 1 of
        // more_keyboards_links.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(more.getResources().getStringArray(R.array.more_keyboards_links)[1], view.getDataString());
    }

    @Test
    public void loadingOverlayEndsWithIntroOnlyWhenNotEnabled() {
        KeyboardState.set(false, false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        long loading = Long.parseLong(main.getString(R.string.loading_time_ms));
        View overlay = main.findViewById(R.id.loading_holder);

        // Half a second before the loading time, the overlay is still up, the spinner avi is gone
        // and no dialog exists. A second later, half a second past the loading time, the overlay
        // is gone and the warning dialog is shown.
        idle(loading - 500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.avi).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
        TextView caption = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_caption);
        assertEquals(main.getString(R.string.main_warning_caption), caption.getText().toString());

        KeyboardState.set(true, false);
        // Clears the first Main's warning dialog, so the null check below sees only dialogs of the
        // enabled one.
        ShadowDialog.reset();
        Main enabled = Robolectric.buildActivity(Main.class).setup().get();
        idle(loading + 1000);
        assertEquals(View.GONE, enabled.findViewById(R.id.loading_holder).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void comingBackDuringLoadingEndsOverlayASecondLater() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        View overlay = controller.get().findViewById(R.id.loading_holder);
        // Leaving and coming back 500 ms in restarts the ending. At 1400 ms, 900 ms after resume,
        // the overlay is still shown; at 1600 ms, 1100 ms after resume, it is gone.
        idle(500);
        controller.pause().resume();
        idle(900);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(200);
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
