/*
 * Runs the settings screen of a keyboard app. It loads three boolean flags (vibrate_on, sound_on,
 * popup_on) from the default SharedPreferences, mirrors them into toggles and writes each toggle
 * change back through one shared editor. Tapping the theme row may first show an in-app rate
 * dialog, decided by persisted flags and a click counter. The WebelinxAdManager singleton supplies
 * the banner and the interstitials. Back navigation shows an interstitial: the activity finishes
 * at once when showAd returns false, or later in onInterstitialClose. onResume finishes the screen
 * whenever this package's input method is not the current default.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;

import java.util.List;

/**
 * Receives its own view clicks, toggle changes and ad callbacks, so it must be registered with the
 * ad manager again on each resume to keep getting interstitial close events.
 */
public class MainSettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        WebelinxAdManager.AdManagerListener {

    ImageView backButton;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    EditText testEditText;
    /**
     * These boxed defaults are replaced in onCreate before initializeViews reads them to set the
     * toggles.
     */
    Boolean vibrationOn = true;
    Boolean soundOn = true;
    Boolean previewOn = true;
    ToggleButton vibrationToggle, soundToggle, previewToggle;
    RelativeLayout themeSelection, setTheKeyboard, languageSelection, numberStrings;
    /**
     * Loaded from firstTimeSP with a default of true; while it is true, the first rate branch in
     * onClick cannot fire.
     */
    private boolean firstTime;

    private String firstTimeSP = "FIRST_TIME_SP";


    private boolean rated;
    private String ratedSP = "RATED_SP";
    /**
     * Static, so once showRateDialog sets it, later instances in the same process skip both rate
     * branches for as long as it stays true.
     */
    public static boolean rateShown = false;
    private String rateClick = "RATE_CLICK_SP";
    /**
     * Persisted under rateClick and kept in the range 0 to 10 by onClick.
     */
    private int rateClickCounter = 0;

    RelativeLayout BannerHolder;
    boolean cmsShouldExit = false;

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_settings);

        // getInstance() is checked again at each later use rather than assuming this construction
        // succeeded in registering an instance.
        if (WebelinxAdManager.getInstance() == null) {

            new WebelinxAdManager(getApplicationContext());

        }

        testEditText = (EditText) findViewById(R.id.test_edit_text);

        /********** INITIALIZE SHARED PREFERENCES ***********/
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor serves every write in this class, and each put is followed by
        // SharedPreferencesCompat.apply.
        editor = sp.edit();

        vibrationOn = sp.getBoolean("vibrate_on", true);
        soundOn = sp.getBoolean("sound_on", true);
        previewOn = sp.getBoolean("popup_on", true);

        // Must run after the three flags are read, because it sets the toggle states from them.
        initializeViews();

        /*********** SET SHARED PREFERENCE INITIALLY *************/
        editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
        // Writing the toggle states back stores each missing key with its default of true, so
        // later readers find all three keys present.
        editor.putBoolean("sound_on", soundToggle.isChecked());
        editor.putBoolean("popup_on", previewToggle.isChecked());
        SharedPreferencesCompat.apply(editor);

        Log.v("SETTINGS_KB", vibrationOn.toString() + soundOn.toString() + previewOn.toString());

        // PART OF IN APP RATE
        firstTime = sp.getBoolean(firstTimeSP, true);
        // The rate state is held in fields for the rest of the activity's life; onClick keeps only
        // rateClickCounter in sync with storage.
        rated = sp.getBoolean(ratedSP, false);
        rateClickCounter = sp.getInt(rateClick, 0);
        // END OF PART

        if (WebelinxAdManager.getInstance() != null) {
            // Lets onInterstitialClose finish this activity after a back-press interstitial.
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();

    }

    /**
     * BannerHolder is assigned in initializeViews before this runs, so the first branch normally
     * adds the manager's banner to the adsdkContent container.
     */
    private void initBannerAM() {

        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                // reset banner
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                // reset banner
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    /**
     * onActivityResult matches this code to react when the theme screen returns.
     */
    private static final int THEME_REQUEST_CODE = 10001;

    // IN APP RATE POPUP
    private void showRateDialog() {

        // Set before the dialog appears, so further theme clicks in this process go straight to
        // the theme screen.
        rateShown = true;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_layout_yn);

        TextView dialogText = (TextView) rateDialog.findViewById(R.id.dialog_text);

        Button dialogButtonYes = (Button) rateDialog.findViewById(R.id.dialog_button_yes);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rated flag is stored before store availability is checked, so the "Rate not
                // available" path also counts as rated for the next launch.
                editor.putBoolean(ratedSP, true);
                SharedPreferencesCompat.apply(editor);

                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());

                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                // The store page is opened only if some activity handles the market: URI;
                // otherwise the dialog stays open and a toast is shown.
                if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
                    rateDialog.dismiss();

                    // Request code 1234 makes onActivityResult open the theme screen when the user
                    // comes back from the store.
                    startActivityForResult(rateAppIntent, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button dialogButtonNo = (Button) rateDialog.findViewById(R.id.dialog_button_no);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                // Declining still continues to the theme screen, so the rate prompt never blocks
                // theme selection.
                Intent i = new Intent(MainSettingsActivity.this, ThemeSelectionActivity.class);

                startActivityForResult(i, THEME_REQUEST_CODE);
            }
        });

        rateDialog.show();

    }

    /**
     * Finds the views, attaches click listeners and sets the toggles from the loaded flags.
     */
    private void initializeViews() {

        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(this);

        vibrationToggle = (ToggleButton) findViewById(R.id.vibration_onoff);
        soundToggle = (ToggleButton) findViewById(R.id.sound_onoff);
        previewToggle = (ToggleButton) findViewById(R.id.previewn_onoff);

        Log.v("CHECK_TEST", "vibrationOn = " + vibrationOn);

        // The checked states are set before the change listeners are attached, so these calls do
        // not trigger writes in onCheckedChanged.
        if (vibrationOn) {
            vibrationToggle.setChecked(true);
        } else {
            vibrationToggle.setChecked(false);
        }

        if (soundOn) {
            soundToggle.setChecked(true);
        } else {
            soundToggle.setChecked(false);
        }

        if (previewOn) {
            previewToggle.setChecked(true);
        } else {
            previewToggle.setChecked(false);
        }

        vibrationToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);


        themeSelection = (RelativeLayout) findViewById(R.id.select_theme_btn);
        themeSelection.setOnClickListener(this);

        languageSelection = (RelativeLayout) findViewById(R.id.language_selection_layout);
        languageSelection.setOnClickListener(this);

        numberStrings = (RelativeLayout) findViewById(R.id.string_selection_layout);
        numberStrings.setOnClickListener(this);

        setTheKeyboard = (RelativeLayout) findViewById(R.id.set_kb_btn);
        setTheKeyboard.setOnClickListener(this);

    }

    @Override
    public void onPause() {
        // Paired with onResume setting this to true, so the flag reflects whether this screen is
        // in the foreground.
        WebelinxAdManager.inApp = false;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard opened for the test field before the screen loses focus.
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);

        super.onPause();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.main_settings_back:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);

                onBackPressed();

                break;
            case R.id.language_selection_layout:

                Intent languageIntent = new Intent(MainSettingsActivity.this, LanguageSelectionActivity.class);
                startActivity(languageIntent);
                break;

            case R.id.string_selection_layout:
                Intent stringsIntent = new Intent(MainSettingsActivity.this, StringsForNumbersActivity.class);
                startActivity(stringsIntent);

                break;

            case R.id.select_theme_btn:

                Log.v("RATE_TEST", "first = " + firstTime + ", rated = " + rated + ", shown = " + rateShown + ", rateClick = " + rateClickCounter);

                // The counter only advances once the user has rated. Example: stored value 9
                // becomes 10 and is saved, and the next branch then resets it to 0 and shows the
                // dialog. If rateShown is already true, the next tap takes 10 to 11, which is over
                // the limit, so it wraps to 0.
                if (rated) {

                    rateClickCounter++;
                    if (rateClickCounter > 10) {
                        rateClickCounter = 0;
                    }
                    editor.putInt(rateClick, rateClickCounter);
                    SharedPreferencesCompat.apply(editor);

                }

                // This fires only after the first run, for a user who has not rated, and once per
                // process.
                if (!firstTime && !rated && !rateShown) {
                    showRateDialog();
                } else if (rated && !rateShown && rateClickCounter == 10) {
                    rateClickCounter = 0;
                    editor.putInt(rateClick, rateClickCounter);
                    SharedPreferencesCompat.apply(editor);
                    showRateDialog();
                } else {

                    // The theme screen is started for a result so that a RESULT_OK return can
                    // raise the keyboard for a preview.
                    Intent i = new Intent(MainSettingsActivity.this, ThemeSelectionActivity.class);

                    startActivityForResult(i, THEME_REQUEST_CODE);
                }

                break;

            // The set-keyboard row leaves the screen the same way as the back button, including
            // the interstitial.
            case R.id.set_kb_btn:

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);

                onBackPressed();

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // showAd returning false means no interstitial was shown, so the activity finishes here.
        // If it was shown, onInterstitialClose finishes later. When no manager instance exists,
        // neither happens.
        if (WebelinxAdManager.getInstance() != null
                && !WebelinxAdManager.getInstance().showAd(getString(R.string.CustomizeKbBack))) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The first child is cast to AdView and destroyed so the banner releases its resources
        // with the activity.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // BannerHolder is assigned in initializeViews, so this rebuild runs only if that field is
        // null at resume.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

        // Leaves the settings screen whenever this app's keyboard is not the system default input
        // method.
        if (!isEnabled()) {
            finish();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each case stores the new state of the matching toggle under the key that onCreate reads.
        switch (buttonView.getId()) {

            case R.id.vibration_onoff:

                editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + vibrationToggle.isChecked());
                SharedPreferencesCompat.apply(editor);

                break;

            case R.id.sound_onoff:

                editor.putBoolean("sound_on", soundToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + soundToggle.isChecked());
                SharedPreferencesCompat.apply(editor);

                break;

            case R.id.previewn_onoff:
                editor.putBoolean("popup_on", previewToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + previewToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;

            default:
                break;
        }

        // Runs after every toggle change, whichever case matched.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from themes intent
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from the theme screen, the test field gets focus and the soft keyboard is
        // forced open so the chosen theme can be tried at once.
        if (requestCode == THEME_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                testEditText.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            }
        } else if (requestCode == 1234) {

            // Returning from the store page continues on to the theme screen, the same way the
            // "No" button does.
            Intent i = new Intent(MainSettingsActivity.this, ThemeSelectionActivity.class);

            startActivityForResult(i, THEME_REQUEST_CODE);
        }
    }


    /**
     * Walks the enabled input methods and finds the one whose id equals the secure
     * DEFAULT_INPUT_METHOD setting. The result is true only if that entry's package is this app's
     * package. If no entry matches, the result stays false.
     */
    public boolean isEnabled() {
        boolean enabled = false;
        // get the InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        final List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
        final int N = mInputMethodProperties.size();
        for (int i = 0; i < N; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            // make sure that the ID is equal the default ID, then check the package name
            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (imi.getPackageName().equals(getPackageName()))
                    enabled = true;
                else
                    enabled = false;
            }
        }
        return enabled;
    }

    @Override
    public void onInterstitialShow(String screen) {

    }

    @Override
    public void onInterstitialClose(String screen) {
        // Only the three back-navigation screen names finish the activity; interstitials closed
        // for any other screen leave it open.
        if (screen.equalsIgnoreCase(getString(R.string.OtherBack))) {
            finish();
        } else if (screen.equalsIgnoreCase(getString(R.string.CustomizeKbBack))) {
            finish();
        } else if (screen.equalsIgnoreCase(getString(R.string.EnableKbBack))) {
            finish();
        }
    }

    @Override
    public void onNativeLoaded(NativeContentAd nativeContentAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // A clicked banner is destroyed and replaced with a fresh one from the manager, so the
        // container keeps at most one AdView.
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
