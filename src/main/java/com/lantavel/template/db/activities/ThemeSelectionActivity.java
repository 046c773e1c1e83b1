/*
 * Shows a list of keyboard theme previews and marks the theme saved under PREF_KEYBOARD_LAYOUT. A
 * tap saves that theme's index and returns RESULT_OK. The saved value is a 0-based index kept as a
 * string; ThemeListAdapter turns it into a 1-based drawable number and reports taps back through
 * listViewClickListener. The activity also hosts a banner from WebelinxAdManager and listens to
 * that manager, showing an interstitial on back. On each resume it closes itself if this app's
 * input method is not the device default.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;
import com.lantavel.template.db.adapters.ThemeListAdapter;

import java.util.List;

public class ThemeSelectionActivity extends Activity implements View.OnClickListener,
        ThemeListAdapter.ItemClickListener, WebelinxAdManager.AdManagerListener {

    ImageView backButton;

    ThemeListAdapter themeAdapter;
    RecyclerView themeRecycler;
    SharedPreferences.Editor prefsEdit;
    /**
     * Holds the chosen theme as a string index starting at 0; it is read in onCreate and written
     * by both onClick and listViewClickListener.
     */
    public static final String PREF_KEYBOARD_LAYOUT = "pref_keyboard_layout";

    /**
     * Shared 0-based index of the chosen theme; the adapter's own currentTheme is this value plus
     * one.
     */
    public static int currentTheme;
    RelativeLayout BannerHolder;
    private boolean isBannerClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);

        // The manager is created on demand, and the listener is registered only if an instance
        // exists after that, so ad callbacks can reach this activity.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext());

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is a string, so it is parsed here; a missing entry gives theme 0, and a
        // non-numeric value would throw NumberFormatException.
        currentTheme = Integer.valueOf(prefs.getString(PREF_KEYBOARD_LAYOUT, "0"));

        Log.v("THEME_TEST", "current theme = " + currentTheme);

        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);

        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefsEdit = prefs.edit();

        themeRecycler = (RecyclerView) findViewById(R.id.theme_list_recycler);
        themeAdapter = new ThemeListAdapter(this, this, currentTheme);
        themeRecycler.setAdapter(themeAdapter);
        themeRecycler.setHasFixedSize(true);
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
        themeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Given index 2, the adapter checks drawable keyboard3; with no ad row that theme sits at
        // list position 2, which is why the list scrolls to currentTheme.
        themeAdapter.setSelectedTheme(currentTheme);
        themeRecycler.scrollToPosition(currentTheme);

        isBannerClicked = true;
        initBannerAM();
        prefsEdit.apply();
    }

    /**
     * Adds the manager's banner to the adsdkContent holder; nothing is added when the holder is
     * missing or no manager instance exists.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }

        // Ends the same way as listViewClickListener: saves the index, then returns RESULT_OK and
        // finishes.
        prefsEdit.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
        SharedPreferencesCompat.apply(prefsEdit);

        Intent backIntent = new Intent(ThemeSelectionActivity.this,
                MainSettingsActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true an interstitial is showing, and finishing waits for
        // onInterstitialClose with the same OtherBack id; when it returns false the activity ends
        // at once.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.OtherBack)))
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // inApp is true only between this activity's onResume and onPause.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

        // Checked on every resume, so switching the default keyboard away from this app closes the
        // screen.
        if (!isEnabled()) {
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    /**
     * Returns true only when the enabled method whose id matches the default input method belongs
     * to this app's package; if no id matches, found stays false.
     */
    public boolean isEnabled() {
        boolean found =false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();


        final int N = mInputMethodProperties.size();

        for (int i = 0; i < N; i++) {

            InputMethodInfo imi = mInputMethodProperties.get(i);

            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (imi.getPackageName().equals(getPackageName())) {
                    found = true;
                } else {
                    found = false;
                }
            }
        }
        return found;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first child is taken to be the AdView added from getBanner, and it is destroyed with
        // the activity.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }

    @Override
    public void onInterstitialShow(String ID) {
        isBannerClicked = true;
    }

    @Override
    public void onInterstitialClose(String ID) {
        // Only the interstitial opened by onBackPressed finishes the activity when it closes.
        if (ID.equalsIgnoreCase(getString(R.string.OtherBack))) {
            finish();
        }
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(NativeContentAd nativeContentAd) {

    }

    @Override
    public void onBannerClicked() {
        // A clicked banner is destroyed and replaced by a fresh one from the manager; an empty
        // holder is left as is.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }

        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // position is already a 0-based theme index: with the ad row, adapter position 3 arrives
        // as 2, is saved as "2", and the adapter checks keyboard3.
        themeAdapter.setSelectedTheme(position);
        currentTheme = position;

        prefsEdit.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
        SharedPreferencesCompat.apply(prefsEdit);

        Intent backIntent = new Intent(ThemeSelectionActivity.this,
                MainSettingsActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, backIntent);
        finish();
    }
}
