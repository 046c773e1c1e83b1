/*
 * Home screen of a keyboard app that guides the user through enabling the keyboard, making it the
 * default input method and opening its settings, unlocking each button once the step before it is
 * done. At start a loading overlay stays up for loading_time_ms; a CountDownTimer then asks
 * WebelinxAdManager for a start ad and, if none is shown, fades the overlay and may show an intro
 * dialog. Keyboard state is rechecked on resume and after the input method picker closes, with the
 * picker tracked through mState and focus changes. The screen also shows a banner, sends back
 * presses through an exit ad, and writes FIRST_TIME_SP as false on destroy.
 */
package com.lantavel.template.db.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;
import com.lantavel.template.db.helpers.CountDownTimer;
import com.lantavel.template.db.services.MyIntentService;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class Main extends Activity implements
        View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Set just before leaving for the input method settings; onResume clears it and shows the
     * EnableKbBack ad once on return. Being static, it survives this instance being recreated.
     */
    public static boolean EnableKeyboardRequest = false;
    RelativeLayout enableKB;
    RelativeLayout defaultKB;
    RelativeLayout settingsKB;
    RelativeLayout infoKB;
    RelativeLayout moreKB;
    RelativeLayout loadingHolder;
    TextView enableKBtext;
    TextView defaultKBtext;
    TextView settingsKBtext;
    /**
     * Parsed from has_more_apps: 0 hides the more-keyboards button, 1 opens MoreKeyboards, 2 opens
     * link_to_channel with ACTION_VIEW; other values leave the button without effect.
     */
    int moreAppsMode = 0;
    String channelLink = "";
    AVLoadingIndicatorView avi;
    /**
     * True while the start overlay is still pending; cleared when a timer hides the overlay itself
     * or when the StartAd interstitial is shown.
     */
    boolean showAppStart = true;
    RelativeLayout BannerHolder;
    NativeAd nativeAd;
    RelativeLayout nativeAdHolder;
    private boolean isEnabledKB;
    private boolean isDefaultKB;
    private static final int DIALOG_INFO = 1;
    private static final int DIALOG_INTRO = 0;
    CountDownTimer mCountDownTimer;
    CountDownTimer mCountDownTimerSecond = null;
    /**
     * Set in onPause when the main loading timer was running, so onResume knows to continue or
     * replace it.
     */
    boolean resumeCounter = false;
    private boolean isBannerClicked;
    private boolean isInterstitialShow;

    boolean inFocus = true;

    private void initLoading() {
        showAppStart = true;
        loadingHolder = (RelativeLayout) findViewById(R.id.loading_holder);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // Runs for loading_time_ms with a 250 ms tick; the spinner is hidden at the first tick
        // with 500 ms or less left, e.g. around 500 ms before the end of a 3000 ms load.
        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 501)
                    avi.hide();
            }

            @Override
            public void onFinish() {
                // If the manager does show a start ad, this branch is skipped and the overlay
                // stays up until onInterstitialClose sees the StartAd zone.
                if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showStartAd()) {
                    showAppStart = false;

                    loadingHolder.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loadingHolder.setVisibility(View.GONE);
                        }
                    });
                    // The overlay still reads VISIBLE here because GONE is only set when the 500
                    // ms fade ends, so the intro dialog appears whenever the keyboard is not
                    // enabled.
                    if (!isEnabledKB && loadingHolder.getVisibility() == View.VISIBLE)
                        showAlertDialog(DIALOG_INTRO);
                    // Nulling the finished timer keeps onPause from pausing it and onResume from
                    // resuming it.
                    mCountDownTimer = null;


                    Log.v("TICK", "FINISH");
                }

            }
        }.start();

        // Shorter 1000 ms countdown, built but not started here; onResume starts it instead of the
        // main timer when the app returns during loading, e.g. leaving 2 s into a 5 s load gives a
        // fresh 1 s wait.
        mCountDownTimerSecond = new CountDownTimer(1000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 401)
                    avi.hide();
            }

            @Override
            public void onFinish() {
                if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showStartAd()) {

                    // Checked before GONE is set, since the dialog condition needs the overlay
                    // still visible.
                    if (!isEnabledKB && loadingHolder.getVisibility() == View.VISIBLE)
                        showAlertDialog(DIALOG_INTRO);
                    // Hides the overlay at once, without the fade used by the main timer.
                    loadingHolder.setVisibility(View.GONE);
                    showAppStart = false;

                    mCountDownTimerSecond = null;

                }
            }
        };

    }

    @Override
    protected void onPause() {
        super.onPause();
        inFocus = false;
        WebelinxAdManager.inApp = false;
        // Only a live main timer is paused; resumeCounter tells onResume to deal with it.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // A new ad manager is built on every create here, unlike LanguageSelectionActivity, which
        // builds one only when getInstance returns null.
        new WebelinxAdManager(getApplicationContext(), true);
        // Views must be bound before checkIfEnabledAndDefaultKB, which sets their clickability and
        // backgrounds.
        initializeViews();
        initializeVariables();
        checkIfEnabledAndDefaultKB();
        initImageLoader();
        mState = NONE;
        initLoading();
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }
        isBannerClicked = true;
        isInterstitialShow = false;
        initBannerAM();
    }

    /**
     * Adds the manager's banner to the holder bound in initializeViews.
     */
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

    ImageLoader imageLoader;

    private void initImageLoader() {
        // Images are cached on disk, stretched to the target size and decoded as RGB_565, two
        // bytes per pixel instead of four for ARGB_8888; the weak memory cache lets the garbage
        // collector reclaim bitmaps.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions).memoryCache(
                new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        // Configures the library's shared ImageLoader singleton, which must be initialised before
        // it displays images.
        imageLoader.init(config);
    }

    /**
     * initialize all of the views and listeners
     */
    private void initializeViews() {

        // A non-numeric has_more_apps resource makes parseInt throw NumberFormatException here.
        moreAppsMode = Integer.parseInt(getString(R.string.has_more_apps));
        channelLink = getString(R.string.link_to_channel);
        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
        nativeAdHolder = (RelativeLayout) findViewById(R.id.native_ad_holder);

        enableKB = (RelativeLayout) findViewById(R.id.enable_kb_layout);
        enableKB.setOnClickListener(this);

        defaultKB = (RelativeLayout) findViewById(R.id.default_kb_layout);
        defaultKB.setOnClickListener(this);

        settingsKB = (RelativeLayout) findViewById(R.id.customize_kb_layout);
        settingsKB.setOnClickListener(this);

        infoKB = (RelativeLayout) findViewById(R.id.instructions_layout);
        infoKB.setOnClickListener(this);

        enableKBtext = (TextView) findViewById(R.id.enable_kb_text);

        defaultKBtext = (TextView) findViewById(R.id.default_kb_text);

        settingsKBtext = (TextView) findViewById(R.id.customize_kb_text);

        moreKB = (RelativeLayout) findViewById(R.id.more_keyboards);
        if (moreAppsMode == 0) {
            moreKB.setVisibility(View.GONE);
        }
        moreKB.setOnClickListener(this);
    }

    /**
     * initialize all of the variables
     */
    private void initializeVariables() {
        isEnabledKB = false;
        isDefaultKB = false;
    }

    private void showAlertDialog(int mode) {
        // custom dialog
        final Dialog alertDialog = new Dialog(this);
        // The no-title feature is requested before setContentView, as the window requires; the
        // transparent background leaves only the layout's own background visible.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setContentView(R.layout.dialog_layout);
        TextView dialogCaption = (TextView) alertDialog.findViewById(R.id.dialog_text_caption);
        TextView dialogText = (TextView) alertDialog.findViewById(R.id.dialog_text);

        if (mode == DIALOG_INTRO) {
            dialogCaption.setText(getString(R.string.main_warning_caption));
            // english_ime_name fills the format arguments of both texts; a mode other than these
            // two constants leaves the layout's default texts.
            dialogText.setText(getString(R.string.main_warning_warning, getString(R.string.english_ime_name)));
        } else if (mode == DIALOG_INFO) {
            dialogCaption.setText(getString(R.string.main_tutorial_caption));
            dialogText.setText(getString(R.string.main_tutorial_text_1, getString(R.string.english_ime_name), getString(R.string.english_ime_name)));
        }

        Button dialogButton = (Button) alertDialog.findViewById(R.id.dialog_button);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * disable or enable buttons according to the input method status
     */
    private void enableOrDisableOptions() {
        // Three states: not enabled leaves only the enable step clickable, enabled but not default
        // unlocks the default step, and enabled and default unlocks customize. Completed steps get
        // btn_done and locked ones btn_no_press.
        if (isEnabledKB) {
            enableKB.setClickable(false);
            enableKB.setBackgroundResource(R.drawable.btn_done);

            if (isDefaultKB) {
                defaultKB.setClickable(false);
                defaultKB.setBackgroundResource(R.drawable.btn_done);

                settingsKB.setClickable(true);
                settingsKB.setBackgroundResource(R.drawable.btn_normal_click);
            } else {
                defaultKB.setClickable(true);
                defaultKB.setBackgroundResource(R.drawable.btn_normal_click);

                settingsKB.setClickable(false);
                settingsKB.setBackgroundResource(R.drawable.btn_no_press);
            }
        } else {
            enableKB.setClickable(true);
            enableKB.setBackgroundResource(R.drawable.btn_normal_click);

            defaultKB.setClickable(false);
            defaultKB.setBackgroundResource(R.drawable.btn_no_press);

            settingsKB.setClickable(false);
            settingsKB.setBackgroundResource(R.drawable.btn_no_press);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_kb_layout:
                // The flag is set before leaving so that onResume, on return from the system input
                // method settings, shows the EnableKbBack ad.
                EnableKeyboardRequest = true;
                Intent serviceIntent = new Intent(this,MyIntentService.class);
                startService(serviceIntent);
                Intent actionInputIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(actionInputIntent);

                break;

            case R.id.default_kb_layout:
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                    // Marks a choice as pending; the focus changes caused by the picker finish the
                    // flow in onWindowFocusChanged.
                    mState = PICKING;
                } else {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
                // This runs while the picker is still open, so it reflects the state before the
                // user chooses; the recheck after the choice happens in onWindowFocusChanged.
                checkIfEnabledAndDefaultKB();
                break;

            case R.id.customize_kb_layout:
                Intent i = new Intent(Main.this, MainSettingsActivity.class);
                startActivity(i);
                break;

            case R.id.more_keyboards:
                if (moreAppsMode == 1) {
                    Intent intent = new Intent(this, MoreKeyboards.class);
                    startActivity(intent);
                } else if (moreAppsMode == 2) {
                    // Failures such as no app able to open the link are swallowed, leaving the tap
                    // without effect.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.link_to_channel)));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.instructions_layout:
                showAlertDialog(DIALOG_INFO);
                break;

            default:
                break;
        }
    }

    private static final int NONE = 0;
    private static final int PICKING = 1;
    private static final int CHOSEN = 2;
    /**
     * PICKING after the picker opens, CHOSEN after the first focus change, NONE again after the
     * next one.
     */
    private int mState = NONE;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: tapping default sets PICKING; the picker takes focus, so this activity loses it
        // and moves to CHOSEN; the picker closes, focus returns, the keyboard is rechecked and the
        // state goes back to NONE.
        if (mState == PICKING) {
            mState = CHOSEN;
        } else if (mState == CHOSEN) {

            checkIfEnabledAndDefaultKB();
            mState = NONE;
        }
    }

    /**
     * check whether the keyboard is enabled and set as default, then update the buttons
     */
    private void checkIfEnabledAndDefaultKB() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();

        // Both flags are reset before the scan, so a keyboard disabled since the last check reads
        // as false.
        isEnabledKB = false;
        isDefaultKB = false;

        int N = mInputMethodProperties.size();

        for (int i = 0; i < N; i++) {

            InputMethodInfo imi = mInputMethodProperties.get(i);
            // Enabled means any enabled input method belongs to this app's package.
            if (imi.getPackageName().equals(getPackageName())) {
                isEnabledKB = true;
            }
            // Default is decided only by the entry whose id equals DEFAULT_INPUT_METHOD; if that
            // method is not in the enabled list, isDefaultKB stays false.
            if (imi.getId().equals(
                    Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (imi.getPackageName().equals(getPackageName())) {
                    isDefaultKB = true;
                } else {
                    isDefaultKB = false;
                }
            }
        }
        enableOrDisableOptions();
    }

    /**
     * Show the exit ad if possible, otherwise finish
     */
    @Override
    public void onBackPressed() {
        // With the manager present, the activity finishes at once only when showUnityAd returns
        // false; otherwise it stays open while the ad runs.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showUnityAd()) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inFocus = true;
        WebelinxAdManager.inApp = true;
        // A pause during loading, with the start screen still pending, swaps the rest of the load
        // for the one-second second timer rather than resuming the main one.
        if (showAppStart && resumeCounter) {
            Log.e("TAG", "Second Counter Started");
            mCountDownTimer.cancel();
            mCountDownTimerSecond.start();
        } else if (mCountDownTimer != null && resumeCounter) {
            // Otherwise a paused main timer that has not finished continues from where it stopped.
            mCountDownTimer.resume();
        }

        // Rechecked on each resume, e.g. after returning from the system input method settings.
        checkIfEnabledAndDefaultKB();
        if (EnableKeyboardRequest) {
            EnableKeyboardRequest = false;
            if (WebelinxAdManager.getInstance() != null)
                WebelinxAdManager.getInstance().showAd(getString(R.string.EnableKbBack));
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // initializeViews normally sets BannerHolder, so this rebinding runs only if it is still
        // null.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears MainSettingsActivity's static rateShown flag, which would otherwise outlive this
        // activity.
        MainSettingsActivity.rateShown = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("FIRST_TIME_SP", false);

        SharedPreferencesCompat.apply(editor);
        // The first child of BannerHolder is cast to AdView and destroyed, as in
        // LanguageSelectionActivity.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);

            adView.destroy();
        }
        // The manager's exitApp is called only after the banner is destroyed.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();

    }

    @Override
    public void onInterstitialClose(String zoneID) {
        // Closing the StartAd fades out the overlay the loading timer left up; closing the ExitAd
        // finishes the activity.
        if (zoneID.equalsIgnoreCase(getString(R.string.StartAd)))
            loadingHolder.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    loadingHolder.setVisibility(View.GONE);
                }
            });
        else if (zoneID.equalsIgnoreCase(getString(R.string.ExitAd)))
            finish();


    }

    @Override
    public void onInterstitialShow(String zoneID) {
        // Once the StartAd is on screen the start phase is over, so onResume will not start the
        // second timer.
        if (zoneID.equalsIgnoreCase(getString(R.string.StartAd)))
            showAppStart = false;
        isInterstitialShow = true;

    }

    @Override
    public void onNativeLoaded(NativeContentAd nativeContentAd) {

    }

    @Override
    public void onNativeClicked() {
    }

    /**
     * Cuts the text to maxSize characters and appends "...", e.g. "Keyboard" with maxSize 3 gives
     * "Key..." (6 characters); input of maxSize characters or fewer is returned unchanged.
     */
    public CharSequence reformatText(CharSequence s, int maxSize) {

        if (s.length() > maxSize) {

            return s.subSequence(0, maxSize) + "...";
        }
        return s;
    }

    @Override
    public void onBannerClicked() {

        isBannerClicked = true;
        // The clicked banner is swapped for a new one from the manager, and the old AdView is
        // destroyed before it is removed.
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
