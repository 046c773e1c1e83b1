/*
 * Builds one text field per digit at run time and fills each from the default shared preferences.
 * Save writes every field back and closes the screen. Fields and keys follow the order of DIGITS,
 * so field i always pairs with the key for DIGITS.charAt(i). Back goes through onBackPressed,
 * which closes the screen only when the ad manager shows no ad; unlike Save, it stores nothing.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;

/**
 * Lets the user give a string for each digit, saved under "number_string_<digit>".
 */
public class StringsForNumbersActivity extends Activity {

    /**
     * Zero comes last, so the field at index 9 holds the string for 0 and index 0 the string for
     * 1.
     */
    private static final String DIGITS = "1234567890";
    ImageView backButton;
    RelativeLayout saveButton;
    EditText[] numberFields = new EditText[DIGITS.length()];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strings_for_numbers);
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout fieldsHolder = (LinearLayout) findViewById(R.id.number_strings_holder);
        // Each field shows its digit as a hint and starts with the stored string, or empty when
        // the key was never saved; for example, i = 2 gives the hint "3" and the key
        // number_string_3.
        for (int i = 0; i < DIGITS.length(); i++) {
            numberFields[i] = new EditText(this);
            numberFields[i].setHint(DIGITS.substring(i, i + 1));
            numberFields[i].setText(sp.getString("number_string_" + DIGITS.charAt(i), ""));
            fieldsHolder.addView(numberFields[i]);
        }

        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveButton = (RelativeLayout) findViewById(R.id.save_number_strings);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                // All ten keys are written, empty fields included, so clearing a field stores an
                // empty string rather than removing the key.
                for (int i = 0; i < DIGITS.length(); i++) {
                    editor.putString("number_string_" + DIGITS.charAt(i), numberFields[i].getText().toString());
                }
                // apply has already updated the in-memory values when it returns, so finishing
                // right after it does not lose the edit.
                SharedPreferencesCompat.apply(editor);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.OtherBack))) {
            finish();
        }
    }
}
