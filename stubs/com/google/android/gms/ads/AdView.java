// Stand-in for the ad SDK's banner view (the SDK is not served): it shows no ad, so it is gone and
// takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        // Starts gone; the SDK's banner view does not.
        setVisibility(GONE);
    }

    public void destroy() {
    }
}
