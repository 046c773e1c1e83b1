/*
 * Runs MyIntentService's handler directly on the test thread, with the keyboard enabled or not,
 * and reads the activities it asked to start from the shadow service. onHandleIntent gets a null
 * intent, which it never reads.
 */
package com.lantavel.template.db.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {

    @Test
    public void bringsMainBackOnceKeyboardIsEnabled() {
        KeyboardState.set(true, false);
        MyIntentService service = Robolectric.buildService(MyIntentService.class).create().get();
        // Our keyboard is in the enabled list at the first check, so Main is started without any
        // sleep.
        service.onHandleIntent(null);
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                started.getFlags());
    }

    @Test
    public void startsNothingWhenKeyboardNeverEnabled() {
        KeyboardState.set(false, false);
        MyIntentService service = Robolectric.buildService(MyIntentService.class).create().get();
        // When the keyboard is not enabled, the call returns only after the whole polling loop,
        // and nothing has been started.
        service.onHandleIntent(null);
        assertNull(shadowOf(service).getNextStartedActivity());
    }
}
