/*
 * Opens each settings screen through Robolectric with the keyboard enabled and default, clicks its
 * controls, and checks the resulting shared preferences, started activities, dialogs and toasts.
 * Screens go through the full setup lifecycle, so RecyclerView rows are laid out and can be
 * clicked at once. The rate dialog depends on the static MainSettingsActivity.rateShown, on
 * FIRST_TIME_SP written by Main and on the RATE_CLICK_SP counter, so the rate test sets these
 * itself.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private SharedPreferences sp;

    @Before
    public void setUp() {
        KeyboardState.set(true, true);
        // The static flag is reset so that every test starts with the rate dialog not yet shown.
        MainSettingsActivity.rateShown = false;
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Returns null when the click started no activity, which is how the rate test tells that the
     * dialog came up instead.
     */
    private static Intent clickTheme() {
        MainSettingsActivity settings = open(MainSettingsActivity.class);
        settings.findViewById(R.id.select_theme_btn).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be clicked this way.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void togglesStoreTheirSettings() {
        MainSettingsActivity settings = open(MainSettingsActivity.class);
        settings.findViewById(R.id.vibration_onoff).performClick();
        settings.findViewById(R.id.sound_onoff).performClick();
        settings.findViewById(R.id.previewn_onoff).performClick();
        // Reading with true as the default proves each key was written as false rather than left
        // absent; a second sound click turns it back to true.
        assertFalse(sp.getBoolean("vibrate_on", true));
        assertFalse(sp.getBoolean("sound_on", true));
        assertFalse(sp.getBoolean("popup_on", true));
        settings.findViewById(R.id.sound_onoff).performClick();
        assertTrue(sp.getBoolean("sound_on", false));
    }

    @Test
    public void settingsCloseWhenKeyboardIsNotDefault() {
        KeyboardState.set(true, false);
        assertTrue(open(MainSettingsActivity.class).isFinishing());
    }

    @Test
    public void rateDialogComesAfterFirstRunAndEveryTenthRatedClick() {
        // Before Main has ever run, the theme click starts the theme screen and shows no dialog.
        assertEquals(ThemeSelectionActivity.class.getName(), clickTheme().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // A full Main lifecycle ends the first run. After that the theme click shows the rate
        // dialog and starts nothing, and its yes button stores RATED_SP.
        Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
        assertNull(clickTheme());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.dialog_button_yes));
        rate.findViewById(R.id.dialog_button_yes).performClick();
        assertTrue(sp.getBoolean("RATED_SP", false));

        MainSettingsActivity.rateShown = false;
        ShadowDialog.reset();
        // With the counter at 8, the next click passes without a dialog; the one after shows the
        // dialog and leaves the counter at 0.
        sp.edit().putInt("RATE_CLICK_SP", 8).commit();
        assertNotNull(clickTheme());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(clickTheme());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, sp.getInt("RATE_CLICK_SP", -1));
    }

    private static List<Integer> checkedRows(RecyclerView list) {
        List<Integer> checked = new ArrayList<>();
        // Only rows laid out as children are seen; each checked one is reported by its adapter
        // position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.row_checkbox)).isChecked()) {
                checked.add(list.getChildAdapterPosition(row));
            }
        }
        return checked;
    }

    @Test
    public void pickedThemeIsStored() {
        ThemeSelectionActivity themes = open(ThemeSelectionActivity.class);
        RecyclerView list = themes.findViewById(R.id.theme_list_recycler);
        // Row 0 starts checked while no layout is stored.
        assertEquals(Arrays.asList(0), checkedRows(list));
        clickRow(list, 2);
        // A second of fake time lets the screen's delayed work after the click run. Then row 2
        // alone is checked, the position is stored as the string "2", and the screen finishes with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(2), checkedRows(list));
        assertEquals("2", sp.getString(ThemeSelectionActivity.PREF_KEYBOARD_LAYOUT, null));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());
    }

    @Test
    public void languagesAreLimitedToFourAndSaved() {
        // Stored languages are codes, each followed by a comma; two are stored here.
        sp.edit().putString("selected_languages", "en,de,").commit();
        LanguageSelectionActivity languages = open(LanguageSelectionActivity.class);
        RecyclerView list = languages.findViewById(R.id.languages_recycler_view);
        clickRow(list, 2);
        clickRow(list, 3);
        // Rows 2 and 3 bring the count to four, so row 4 is refused with the toast and left out of
        // what is saved.
        clickRow(list, 4);
        assertEquals(languages.getString(R.string.languages_select_max_4_lang), ShadowToast.getTextOfLatestToast());
        languages.findViewById(R.id.save_languages).performClick();
        assertEquals("en,de,fr,es,", sp.getString("selected_languages", null));
        assertTrue(languages.isFinishing());

        languages = open(LanguageSelectionActivity.class);
        list = languages.findViewById(R.id.languages_recycler_view);
        // Clicking the first four rows clears all four selections, and saving with none selected
        // removes the key instead of storing an empty string.
        for (int i = 0; i < 4; i++) {
            clickRow(list, i);
        }
        languages.findViewById(R.id.save_languages).performClick();
        assertFalse(sp.contains("selected_languages"));
    }

    @Test
    public void numberStringsAreSavedAndShownAgain() {
        MainSettingsActivity settings = open(MainSettingsActivity.class);
        settings.findViewById(R.id.string_selection_layout).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        StringsForNumbersActivity strings = Robolectric.buildActivity(StringsForNumbersActivity.class, opened).setup().get();
        LinearLayout fields = strings.findViewById(R.id.number_strings_holder);
        ((EditText) fields.getChildAt(0)).setText("one");
        ((EditText) fields.getChildAt(9)).setText("zero");
        strings.findViewById(R.id.save_number_strings).performClick();
        assertEquals("one", sp.getString("number_string_1", null));
        assertEquals("zero", sp.getString("number_string_0", null));
        assertTrue(strings.isFinishing());

        // A new screen shows the saved strings again, read back from the same keys.
        fields = open(StringsForNumbersActivity.class).findViewById(R.id.number_strings_holder);
        assertEquals("one", ((TextView) fields.getChildAt(0)).getText().toString());
        assertEquals("zero", ((TextView) fields.getChildAt(9)).getText().toString());
    }

    @Test
    public void backFinishesEverySubScreen() {
        Class<?>[] screens = {MainSettingsActivity.class, LanguageSelectionActivity.class, ThemeSelectionActivity.class,
                StringsForNumbersActivity.class, MoreKeyboards.class};
        for (Class<?> screen : screens) {
            Activity activity = open(screen.asSubclass(Activity.class));
            // Every screen uses main_settings_back for its back arrow, and each one finishes
            // because the ad manager shows no ad.
            activity.findViewById(R.id.main_settings_back).performClick();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
