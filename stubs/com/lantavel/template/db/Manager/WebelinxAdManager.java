// Stand-in for the ad service: it shows no ad, so every show call returns false and the screens
// go on as they do when no ad is shown.
package com.lantavel.template.db.Manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;

public class WebelinxAdManager {

    public static boolean inApp;
    private static WebelinxAdManager instance;

    public interface AdManagerListener {
        void onInterstitialShow(String zoneID);

        void onInterstitialClose(String zoneID);

        void onNativeLoaded(NativeContentAd nativeContentAd);

        void onNativeClicked();

        void onBannerClicked();
    }

    public WebelinxAdManager(Context context) {
        instance = this;
    }

    public WebelinxAdManager(Context context, boolean startAd) {
        this(context);
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
    }

    public AdView getBanner(Activity activity) {
        return new AdView(activity);
    }

    public boolean showAd(String zoneID) {
        return false;
    }

    public boolean showStartAd() {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public void loadUnityExitAd(Activity activity) {
    }

    public void getNativeAd() {
    }

    public void exitApp() {
    }
}
