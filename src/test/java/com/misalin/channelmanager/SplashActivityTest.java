/*
 * Checks where the splash screen leads: to the username sign-in when no four-digit PIN is stored,
 * and to the PIN sign-in when one is. Each test starts the splash from the launcher intent, idles
 * the main looper, and then reads the next started activity.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.misalin.channelmanager.utilities.common;

import org.junit.Test;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

    private Intent launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher activity the manifest declares, so the test starts whatever the
        // app launches first.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setClassName(app, launcher.activityInfo.name);
    }

    private Intent afterSplash() {
        SplashActivity splash = start(SplashActivity.class, launch());
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        // Idling three seconds lets the splash's delayed step run before the next started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensLoginWithoutPin() {
        Intent next = afterSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Starting the chosen activity checks that it opens with the splash's intent without
        // throwing.
        start(LoginActivity.class, next);
    }

    @Test
    public void opensPinLoginWithPin() {
        common.setPreferenceString(app, "FourDigitPin", "1234");
        Intent next = afterSplash();
        assertEquals(LoginWithFourDigitPin.class.getName(), next.getComponent().getClassName());
        start(LoginWithFourDigitPin.class, next);
    }
}
