/*
 * Covers the username-and-password sign-in. It checks what a successful sign-in stores in
 * preferences and the local database, and the alerts for empty fields, wrong details and a closed
 * account. It also covers a group account picking a property and reading the device id. Stored
 * values are read back through common.getPreferenceString and DatabaseHandler.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.utilities.common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SignInTest extends AppTest {

    @Test
    public void signInStoresHotelAndMappingThenOpensCreatePin() throws Exception {
        signIn("demo", "demo123", -1);
        assertEquals("H100", common.getPreferenceString(app, "hotelcode", ""));
        assertEquals("N", common.getPreferenceString(app, "groupHotel", ""));
        assertEquals("Harbour View Hotel", common.getPreferenceString(app, "curHotelName", ""));
        // BookingStatus and Promocodes are kept as JSON text, so they are parsed here to check
        // single entries.
        assertEquals("Confirm", new JSONObject(common.getPreferenceString(app, "BookingStatus", "")).getString("new"));
        assertEquals("Early bird", new JSONObject(common.getPreferenceString(app, "Promocodes", "")).getString("EARLY"));
        DatabaseHandler db = new DatabaseHandler(app);
        // Six room-type rows and five portal domains are expected for the demo hotel, and the
        // first domain is expected to be "All".
        assertEquals(6, db.getAllRoomTypes("").size());
        assertEquals("All", db.getPortalDomains().get(0).getDomain());
        assertEquals(5, db.getPortalDomains().size());
    }

    @Test
    public void emptyFieldsWrongDetailsAndServerErrorsAreNamed() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        EditText user = login.findViewById(R.id.txtUserName);
        EditText password = login.findViewById(R.id.txtPassword);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter User Name", lastAlert());
        user.setText("demo");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter Password", lastAlert());
        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> lastAlert().startsWith("Invalid Details"));
        // The failed sign-in must leave hotelcode empty, the default passed here.
        assertEquals("", common.getPreferenceString(app, "hotelcode", ""));
        user.setText("closed");
        password.setText("closed123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> lastAlert().equals("This account has been closed. Please contact support."));
        // A closed account shows the message in its reply and starts no activity.
        assertNull(started());
    }

    @Test
    public void groupSignInPicksPropertyAndLoadsItsMapping() throws Exception {
        // The last argument picks the property, and index 1 is expected to end on H300, the second
        // of the group's two hotels.
        signIn("group", "group123", 1);
        assertEquals("Y", common.getPreferenceString(app, "groupHotel", ""));
        assertEquals("H300", common.getPreferenceString(app, "hotelcode", ""));
        assertEquals("Mountain Retreat", common.getPreferenceString(app, "curHotelName", ""));
        assertEquals(2, common.hotelNames.length);
        // Two stored rows with room type MKNG show that the picked hotel's mapping was loaded.
        assertTrue(new DatabaseHandler(app).getAllRoomTypes("where RoomTypeCode='MKNG'").size() == 2);
    }

    @Test
    public void deviceIdIsKeptWhenItCanBeRead() {
        LoginActivity login = start(LoginActivity.class, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        int sdk = Build.VERSION.SDK_INT;
        // Android 10 and later restrict reading the device id, so SDK_INT is forced to 28 while
        // deviceIDandEmail runs. It is restored in finally so later tests see the real level even
        // if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            login.deviceIDandEmail();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("356938035643809", common.getPreferenceString(app, "deviceId", ""));
    }
}
