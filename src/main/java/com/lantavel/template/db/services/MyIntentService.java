/*
 * Polls the enabled input method list on the service's worker thread. When an entry's package
 * equals this app's, it starts Main and returns; otherwise it sleeps and checks again until the
 * wait is used up, then ends without starting anything.
 */
package com.lantavel.template.db.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lantavel.template.db.activities.Main;

/**
 * Started by Main's enable step while the user is in the system's input method settings. Checks
 * every half second, for at most two minutes, whether a keyboard of this package is enabled, and
 * then brings Main back to the front.
 */
public class MyIntentService extends IntentService {

    private static final long CHECK_INTERVAL_MS = 500;
    private static final long MAX_WAIT_MS = 2 * 60 * 1000;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // waited counts nominal sleep time only, from 0 to 120000 in steps of 500, so at most 241
        // checks run; time spent in the check itself is not counted.
        for (long waited = 0; waited <= MAX_WAIT_MS; waited += CHECK_INTERVAL_MS) {
            for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
                if (imi.getPackageName().equals(getPackageName())) {
                    Intent mainIntent = new Intent(this, Main.class);
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                    // with SINGLE_TOP hands the intent to a Main already running instead of
                    // stacking a new copy.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    return;
                }
            }
            SystemClock.sleep(CHECK_INTERVAL_MS);
        }
    }
}
