/*
 * Builds a fake enabled list for the shadow InputMethodManager and writes the secure default input
 * method setting, the two values the screens and MyIntentService read.
 */
package com.lantavel.template.db;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the system's keyboard state that the screens read: whether this app's keyboard is enabled
 * and whether it is the default one. Another keyboard is always enabled.
 */
public class KeyboardState {

    public static void set(boolean enabled, boolean isDefault) {
        Context app = RuntimeEnvironment.getApplication();
        // An entry's id comes from its package and class name, and both use "Ime", so ours and
        // other differ by package alone.
        InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), "Ime", "Ime", null);
        InputMethodInfo other = new InputMethodInfo("com.example.other", "Ime", "Other", null);
        List<InputMethodInfo> list = new ArrayList<>();
        // other is listed whether or not ours is, so the list is never empty and a check for ours
        // must match by package.
        list.add(other);
        if (enabled) {
            list.add(ours);
        }
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
        // When isDefault is false the default points at other, so the default is always an enabled
        // keyboard.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                (isDefault ? ours : other).getId());
    }
}
