/*
 * Lets the user pick which keyboard languages are active and stores the choice as a
 * comma-separated list of two-letter codes under the "selected_languages" preference. onCreate
 * derives a code from each languages_list_array entry and marks it checked if the stored string
 * contains it. The results go into the public static checkedLanguagesArray and
 * numberOfSelectedLanguages, which the list adapter can reach. The save button rebuilds the string
 * from that map, writes it and finishes. The screen also hosts a WebelinxAdManager banner and
 * sends back presses through an interstitial whose close callback finishes it. On resume it closes
 * itself unless this app's keyboard is the default input method.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lantavel.template.db.adapters.LanguageListRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

public class LanguageSelectionActivity extends Activity implements WebelinxAdManager.AdManagerListener{

    /**
     * Raw stored value read once in onCreate; codes are matched against it by substring, so "en"
     * is found in "de,en,".
     */
    public static String selectedLanguagePref;
    ImageView backButton;
    RelativeLayout saveButton;
    RecyclerView languageListRecycler;
    LanguageListRecyclerAdapter languageAdapter;
    RelativeLayout BannerHolder;
    /**
     * Rebuilt from zero in onCreate, because this static value outlives any single activity
     * instance.
     */
    public static int numberOfSelectedLanguages = 0;
    public static String checkedLanguages;
    /**
     * Maps each two-letter code to its checked state; rebuilt on every onCreate and read by the
     * save button, which expects a Boolean for each code taken from languageList.
     */
    public static HashMap<String, Boolean> checkedLanguagesArray;
    String[] languageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        // An ad manager is built only when none exists yet, so the banner and back-press ad below
        // have an instance to call.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }
        selectedLanguagePref = PreferenceManager.getDefaultSharedPreferences(this).getString("selected_languages", "");

        languageList = getResources().getStringArray(R.array.languages_list_array);
        checkedLanguagesArray = new HashMap<>();
        numberOfSelectedLanguages = 0;
        for (int i = 0; i < languageList.length; i++) {
            // the language code is the two characters before the last one of each entry
            String lang = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
            // Example: a stored value of "en,fr," marks "en" and "fr" true and every other code
            // false; an empty preference leaves all codes false and the count at 0.
            boolean checked = selectedLanguagePref.contains(lang);
            checkedLanguagesArray.put(lang, checked);
            if (checked) {
                numberOfSelectedLanguages++;
            }
        }
        // initializeViews must run first, because it assigns BannerHolder, which initBannerAM
        // tests for null.
        initializeViews();
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }


    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {

                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }

        }
    }

    private void initializeViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);

        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        languageListRecycler = (RecyclerView) findViewById(R.id.languages_recycler_view);
        languageAdapter = new LanguageListRecyclerAdapter(this, getResources().getStringArray(R.array.languages_list_array));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        languageListRecycler.setAdapter(languageAdapter);
        languageListRecycler.setHasFixedSize(true);
        languageListRecycler.setLayoutManager(llm);
        languageListRecycler.setItemAnimator(new DefaultItemAnimator());
        checkedLanguages = "";
        saveButton = (RelativeLayout) findViewById(R.id.save_languages);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is rebuilt from scratch on each tap, with a trailing comma after
                // every checked code, e.g. "en,fr,".
                checkedLanguages = "";
                for (int i = 0; i < checkedLanguagesArray.size(); i++) {
                    String lang = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
                    if (checkedLanguagesArray.get(lang))
                        checkedLanguages += lang + ",";
                }
                // With nothing checked the value becomes null; putString with null removes the
                // key, so the next onCreate falls back to the empty default and shows every
                // language unchecked.
                if (checkedLanguages.length() < 1) {
                    checkedLanguages = null;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LanguageSelectionActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("selected_languages", checkedLanguages);
                SharedPreferencesCompat.apply(editor);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the manager's static inApp flag while paused; onResume sets it back to true.
        WebelinxAdManager.inApp = false;

    }

    @Override
    public void onBackPressed() {
        // The screen finishes at once only when the manager exists and showAd returns false; when
        // the OtherBack ad is shown, onInterstitialClose finishes it after the ad is dismissed.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.OtherBack))) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        // On every return to this screen, it closes unless this app's keyboard is still the
        // default input method.
        if (!isEnabled()) {
            finish();
        }
    }

    /**
     * Checks whether this app's keyboard is the default input method.
     */
    public boolean isEnabled() {
        // The enabled entry whose id equals the system's DEFAULT_INPUT_METHOD setting decides the
        // result; if no enabled entry matches it, the result stays false.
        boolean enabled = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();

        int N = mInputMethodProperties.size();

        for (int i = 0; i < N; i++) {

            InputMethodInfo imi = mInputMethodProperties.get(i);
            if (imi.getId().equals(
                    Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (imi.getPackageName().equals(getPackageName())) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first child of BannerHolder is cast to AdView and destroyed, relying on initBannerAM
        // or onBannerClicked having added the manager's banner there.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);

            adView.destroy();
        }
    }


    @Override
    public void onInterstitialShow(String zoneID) {


    }

    @Override
    public void onInterstitialClose(String zoneID) {
        // Each of the three back zones closes this screen once its interstitial is dismissed,
        // completing the back press that showAd held up.
        if (zoneID.equalsIgnoreCase(getString(R.string.OtherBack)))
            finish();
        else if (zoneID.equalsIgnoreCase(getString(R.string.CustomizeKbBack)))
            finish();
        else if (zoneID.equalsIgnoreCase(getString(R.string.EnableKbBack)))
            finish();

    }

    @Override
    public void onNativeLoaded(NativeContentAd nativeContentAd) {
    }

    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onBannerClicked() {
        // A clicked banner is replaced: the old AdView is destroyed and removed before a fresh
        // banner from the manager is added, so the holder ends up with just the new one.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

}
