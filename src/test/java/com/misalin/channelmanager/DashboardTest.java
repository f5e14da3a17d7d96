/*
 * Checks the dashboard's navigation: the bottom buttons swap the room-type, rates and bookings
 * fragments, and log out opens the PIN login. It also covers a group account's drawer switching
 * hotels and reloading whichever list is shown, and an error reply sending the user back to sign
 * in.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.utilities.common;

import org.junit.Test;

public class DashboardTest extends AppTest {

    @Test
    public void tabsSwapListsAndLogOutOpensPinLogin() throws Exception {
        DashboardActivity dashboard = dashboard("demo", "demo123", -1);
        RoomTypeFragment rooms = shown(dashboard);
        assertEquals(3, rooms.lv.getAdapter().getCount());
        assertEquals("Harbour View Hotel", ((TextView) dashboard.findViewById(R.id.txtTitleBar)).getText().toString());
        // For this account the drawer menu icon is hidden, while the group account below shows it.
        assertEquals(View.GONE, dashboard.findViewById(R.id.imgMenu).getVisibility());

        dashboard.findViewById(R.id.btnRates).performClick();
        RoomRatesListFragment rates = shown(dashboard);
        assertEquals(6, rates.lv.getAdapter().getCount());

        dashboard.findViewById(R.id.btnBooking).performClick();
        BookingFragment bookings = shown(dashboard);
        waitFor(() -> bookings.lv.getAdapter() != null);

        dashboard.findViewById(R.id.btnAvailablity).performClick();
        assertTrue(shown(dashboard) instanceof RoomTypeFragment);

        // Logging out starts the PIN login and empties the stored room types.
        dashboard.findViewById(R.id.imgLogOutbutton).performClick();
        assertEquals(LoginWithFourDigitPin.class.getName(), started());
        assertEquals(0, new DatabaseHandler(app).getAllRoomTypes("").size());
    }

    @Test
    public void groupDrawerSwitchesHotelListAndTitle() throws Exception {
        DashboardActivity dashboard = dashboard("group", "group123", 0);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.imgMenu).getVisibility());
        RoomTypeFragment rooms = shown(dashboard);
        assertEquals("LKNG", rooms.roomTypes.get(0).getRoomTypeCode());
        ListView drawer = dashboard.findViewById(R.id.listview);
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals("Mountain Retreat", drawer.getAdapter().getItem(1));

        // Choosing the second drawer entry switches hotel: the title changes, the stored hotelcode
        // becomes H300, and the same RoomTypeFragment now lists two rows starting with MKNG.
        drawer.performItemClick(row(drawer, 1), 1, 1);
        TextView title = dashboard.findViewById(R.id.txtTitleBar);
        waitFor(() -> title.getText().toString().equals("Mountain Retreat"));
        assertEquals("H300", common.getPreferenceString(app, "hotelcode", ""));
        assertEquals("MKNG", rooms.roomTypes.get(0).getRoomTypeCode());
        assertEquals(2, rooms.lv.getAdapter().getCount());

        dashboard.findViewById(R.id.btnBooking).performClick();
        BookingFragment bookings = shown(dashboard);
        waitFor(() -> bookings.lv.getAdapter() != null);
        assertEquals("3001", bookings.bookingList.get(0).get("BookingId"));
        // Switching hotel while bookings are shown loads the first hotel's bookings in place of
        // the list that started with 3001.
        drawer.performItemClick(row(drawer, 0), 0, 0);
        waitFor(() -> title.getText().toString().equals("Lakeside Lodge"));
        BookingFragment reloaded = shown(dashboard);
        // Waits for a one-row list, not just any adapter, before reading the first id.
        waitFor(() -> reloaded.lv.getAdapter() != null && reloaded.lv.getAdapter().getCount() == 1);
        assertEquals("2001", reloaded.bookingList.get(0).get("BookingId"));
    }

    @Test
    public void errorReplyOfEndedSignInOpensLogin() throws Exception {
        DashboardActivity dashboard = dashboard("demo", "demo123", -1);
        RoomTypeFragment rooms = shown(dashboard);
        // the password was changed elsewhere: the stored one is no longer valid
        common.setPreferenceString(app, "MessagePassword", "old-password");
        // The availability button's request, made with the changed password, gets an error reply
        // that opens LoginActivity and clears the stored PIN.
        row(rooms.lv, 0).findViewById(R.id.btnAvailablity).performClick();
        waitForStart(LoginActivity.class);
        assertEquals("", common.getPreferenceString(app, "FourDigitPin", ""));
    }
}
