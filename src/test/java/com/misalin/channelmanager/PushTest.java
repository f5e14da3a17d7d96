/*
 * Drives the app's push-message service and token-refresh service under Robolectric. It checks
 * which notifications reach the notification manager, and checks where a tapped notification
 * leads. The booking test runs in a fixed order: it posts pushes, reads the notification's saved
 * intent, signs in, sets a PIN, then starts the PIN screen and the dashboard from the intents
 * handed on.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.misalin.channelmanager.fcm.MessageReceive;
import com.misalin.channelmanager.fcm.TokenGenerate;
import com.misalin.channelmanager.utilities.common;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppTest {

    /** What the push service does with a data message: a service instance gets it. */
    private static void push(String motelId, String messageId) {
        // setupService runs the service's create step before onMessageReceived is called directly.
        // MotelId and MessageId travel as data entries of the message.
        Robolectric.setupService(MessageReceive.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("MotelId", motelId).addData("MessageId", messageId).build());
    }

    @Test
    public void bookingPushPostsNotificationThatOpensBookingsAfterPin() throws Exception {
        start(SplashActivity.class, null);
        common.setPreferenceString(app, "hotelcode", "H100");
        push("H100", "New booking 1009 for Deluxe Room");
        push("H100", "New booking 1010 for Standard Room");
        // This message's hotel code differs from the stored H100, so it is expected to post
        // nothing: three pushes give two notifications.
        push("H200", "New booking 2002 for King Room");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // Notifications are looked up by ids 1 and 2 in push order, so the service is expected to
        // number them from 1 upward.
        Notification first = shadowOf(manager).getNotification(1);
        assertEquals("1234", first.getChannelId());
        assertEquals("Booking Notification", first.tickerText.toString());
        assertEquals(app.getString(R.string.app_name), first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New booking 1009 for Deluxe Room", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New booking 1010 for Standard Room",
                shadowOf(manager).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent. Starting
        // the PIN screen with it stands in for the user's tap.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("true", tap.getStringExtra("fromIntentService"));
        signIn("demo", "demo123", -1);
        common.setPreferenceString(app, "FourDigitPin", "2468");
        LoginWithFourDigitPin pin = start(LoginWithFourDigitPin.class, tap);
        PinTest.enter(pin, "2468");
        pin.findViewById(R.id.btnLoginWithPin).performClick();
        // The dashboard is started with the intent the PIN screen launched. Its shown fragment
        // must be the bookings list, the expected result of a tap that carried fromIntentService.
        DashboardActivity dashboard = start(DashboardActivity.class, waitForStart(DashboardActivity.class));
        assertEquals(BookingFragment.class, shown(dashboard).getClass());
    }

    @Test
    public void tokenRefreshRuns() {
        // Android starts the manifest's Firebase provider with the process; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // Only checks that onTokenRefresh completes without throwing once Firebase has been
        // initialized by the provider above.
        Robolectric.setupService(TokenGenerate.class).onTokenRefresh();
    }
}
