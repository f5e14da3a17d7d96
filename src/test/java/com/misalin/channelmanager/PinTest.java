/*
 * Covers creating a PIN, signing in with it on a single-hotel and a group account, and the
 * forgotten-PIN path. enter() writes one character per field across the four PIN fields; each test
 * then clicks a button and checks what was stored and which activity starts.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.misalin.channelmanager.utilities.common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PinTest extends AppTest {

    /**
     * Puts each character of pin into its own field and blanks the rest, so "12" gives 1, 2,
     * empty, empty; characters past the fourth are ignored.
     */
    static void enter(Activity screen, String pin) {
        int[] ids = {R.id.txtFourDigitPin, R.id.txtFourDigitPin2, R.id.txtFourDigitPin3, R.id.txtFourDigitPin4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(i < pin.length() ? pin.substring(i, i + 1) : "");
        }
    }

    @Test
    public void createPinFlagsEmptyFieldThenStoresPinAndOpensDashboard() throws Exception {
        FourDigitPinActivity create = start(FourDigitPinActivity.class, signIn("demo", "demo123", -1));
        enter(create, "12");
        create.findViewById(R.id.btnCreatePin).performClick();
        // With "12", the third field is the first blank one and carries the error, and no activity
        // has been started.
        assertEquals("Enter pin", ((EditText) create.findViewById(R.id.txtFourDigitPin3)).getError().toString());
        assertNull(started());
        enter(create, "1234");
        create.findViewById(R.id.btnCreatePin).performClick();
        assertEquals("1234", common.getPreferenceString(app, "FourDigitPin", ""));
        waitForStart(DashboardActivity.class);
    }

    @Test
    public void pinSignInRefusesWrongPinThenRefreshesMappingAndOpensDashboard() throws Exception {
        signIn("demo", "demo123", -1);
        // The stored hotel name is emptied, so the name read after sign-in must have been fetched
        // again.
        common.setPreferenceString(app, "FourDigitPin", "4321");
        common.setPreferenceString(app, "curHotelName", "");
        LoginWithFourDigitPin login = start(LoginWithFourDigitPin.class, null);
        enter(login, "1234");
        login.findViewById(R.id.btnLoginWithPin).performClick();
        // A PIN other than the stored 4321 is refused with an alert.
        assertEquals("Invalid PIN", lastAlert());
        enter(login, "4321");
        login.findViewById(R.id.btnLoginWithPin).performClick();
        Intent dashboard = waitForStart(DashboardActivity.class);
        assertEquals("Harbour View Hotel", common.getPreferenceString(app, "curHotelName", ""));
        // A plain PIN sign-in starts the dashboard without the FromBooking extra.
        assertNull(dashboard.getStringExtra("FromBooking"));
    }

    @Test
    public void groupPinSignInKeepsStoredHotelOrAsksForAnother() throws Exception {
        signIn("group", "group123", 1);
        common.setPreferenceString(app, "FourDigitPin", "1111");
        LoginWithFourDigitPin login = start(LoginWithFourDigitPin.class, null);
        enter(login, "1111");
        login.findViewById(R.id.btnLoginWithPin).performClick();
        waitForStart(DashboardActivity.class);
        // The stored hotel, H300, is kept along with its name.
        assertEquals("H300", common.getPreferenceString(app, "hotelcode", ""));
        assertEquals("Mountain Retreat", common.getPreferenceString(app, "curHotelName", ""));

        // the stored property is no longer among the account's: the chooser asks for one
        common.setPreferenceString(app, "hotelcode", "H100");
        login.findViewById(R.id.btnLoginWithPin).performClick();
        // The chooser appears only after the click's work has run, so the wait is for an alert
        // that has a list view.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // The chooser's first item is H200.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForStart(DashboardActivity.class);
        assertEquals("H200", common.getPreferenceString(app, "hotelcode", ""));
    }

    @Test
    public void forgotPinClearsPinAndOpensLogin() throws Exception {
        common.setPreferenceString(app, "FourDigitPin", "1234");
        LoginWithFourDigitPin login = start(LoginWithFourDigitPin.class, null);
        login.findViewById(R.id.btnForgotPin).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a default of x, this check passes only when an empty string comes back rather than
        // the default.
        assertEquals("", common.getPreferenceString(app, "FourDigitPin", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
