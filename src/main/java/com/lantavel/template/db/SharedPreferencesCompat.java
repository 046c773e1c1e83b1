/*
 * Calls Editor.apply, which updates the in-memory preferences at once and writes them to disk
 * asynchronously.
 */
package com.lantavel.template.db;

import android.content.SharedPreferences;

/**
 * Saves an edit of the preferences in the background.
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
