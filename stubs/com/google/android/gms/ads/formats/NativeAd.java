// Stand-in for the ad SDK's native ad (the SDK is not served): the stand-in ad manager loads none.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /**
     * Lacks the SDK's getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
