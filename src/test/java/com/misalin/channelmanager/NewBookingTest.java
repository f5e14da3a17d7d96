/*
 * Books rooms end to end, first from the availability calendar and then from the rates calendar. A
 * day cell opens the Make Booking dialog, whose apply starts NewBookingActivity with one rate row
 * per night, and saving returns to the dashboard. The first test also checks the form's field
 * checks, the new booking at the top of the list and the lowered availability; the second books on
 * channel 3 and checks the server's arrivals for that day.
 */
package com.misalin.channelmanager;

import static com.misalin.channelmanager.AvailabilityTest.cell;
import static com.misalin.channelmanager.AvailabilityTest.day;
import static com.misalin.channelmanager.AvailabilityTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.misalin.channelmanager.gridviewadapters.InventoryAdapter;
import com.misalin.channelmanager.utilities.BookingFilters;
import com.misalin.channelmanager.utilities.common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class NewBookingTest extends AppTest {

    /**
     * The day is set before the month is added; for the days 10 to 12 used here, this gives that
     * day one month ahead, keeping the current time of day.
     */
    private static Calendar nextMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.add(Calendar.MONTH, 1);
        return c;
    }

    /**
     * Each child of t_layout is a TableRow for one night, whose second cell is the rate EditText
     * and whose first holds the weekday label.
     */
    private static String rate(NewBookingActivity booking, int night) {
        return ((EditText) ((TableRow) booking.t_layout.getChildAt(night)).getChildAt(1)).getText().toString();
    }

    private static void fill(NewBookingActivity booking, int id, String text) {
        ((EditText) booking.findViewById(id)).setText(text);
    }

    /** Fills the guest's details (rooms as given) and books; returns the confirmation. */
    private static void book(NewBookingActivity booking, String rooms) {
        fill(booking, R.id.txt_adults, "2");
        fill(booking, R.id.txt_rooms, rooms);
        fill(booking, R.id.txt_f_name, "Nina");
        fill(booking, R.id.txt_l_name, "Olsen");
        fill(booking, R.id.txt_contact, "+64 21 555 0199");
        fill(booking, R.id.txt_email, "nina@example.com");
        // Save first asks for confirmation; pressing the positive button and idling the main
        // looper runs the work that click posted before the caller waits on the outcome.
        booking.findViewById(R.id.btn_save).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to book?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingFromAvailabilityCalendarIsStoredAndLowersAvailability() throws Exception {
        DashboardActivity dashboard = dashboard("demo", "demo123", -1);
        RoomTypeFragment rooms = shown(dashboard);
        row(rooms.lv, 0).findViewById(R.id.btnBooking).performClick();
        CalendarView calendar = shown(dashboard);
        waitFor(() -> calendar.adapter != null);
        // The title opens a chooser, and picking its second item rebuilds the calendar's adapter,
        // which the wait detects by identity.
        calendar.title.performClick();
        InventoryAdapter before = calendar.adapter;
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> calendar.adapter != before);
        Calendar from = nextMonth(10), to = nextMonth(12);
        // The cell for day(from) is found through InventoryAdapter.dayString, and its index in
        // that list is the position passed to the click.
        View cell = cell(calendar.gridview, day(from), InventoryAdapter.dayString);
        calendar.gridview.performItemClick(cell, InventoryAdapter.dayString.indexOf(day(from)), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Make Booking", ((TextView) dialog.findViewById(R.id.btn_apply)).getText().toString());
        // In booking mode, the dialog's availability field is disabled.
        assertFalse(dialog.findViewById(R.id.text_avail).isEnabled());
        ((EditText) dialog.findViewById(R.id.text_to)).setText(label(to));
        dialog.findViewById(R.id.btn_apply).performClick();

        NewBookingActivity booking = start(NewBookingActivity.class, waitForStart(NewBookingActivity.class));
        // A stay from the 10th to the 12th is two nights, so the table has two rows.
        waitFor(() -> booking.t_layout.getChildCount() == 2);
        assertEquals("Deluxe Room - Best Available Rate", booking.txtCalendarRoomType.getText().toString());
        assertEquals("150.00", rate(booking, 0));
        assertEquals(common.getDayOfWeek(String.format("%tF", from)),
                ((TextView) ((TableRow) booking.t_layout.getChildAt(0)).getChildAt(0)).getText().toString());
        // Next moves to the Bed and Breakfast rate plan at 180.00 a night, and Previous goes back
        // to 150.00; each wait checks both the row count and a rate, because the rows are filled
        // again.
        booking.btnRoomNext.performClick();
        waitFor(() -> booking.t_layout.getChildCount() == 2 && rate(booking, 1).equals("180.00"));
        assertEquals("Deluxe Room - Bed and Breakfast", booking.txtCalendarRoomType.getText().toString());
        booking.btnRoomPrevious.performClick();
        waitFor(() -> booking.t_layout.getChildCount() == 2 && rate(booking, 1).equals("150.00"));

        // fields are checked in order
        booking.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Number Of Adults", lastAlert());
        fill(booking, R.id.txt_adults, "2");
        fill(booking, R.id.txt_rooms, "2");
        fill(booking, R.id.txt_f_name, "Nina");
        booking.findViewById(R.id.btn_save).performClick();
        // Adults, rooms and first name now pass, so last name is the first gap reported.
        assertEquals("Enter Last Name", lastAlert());
        fill(booking, R.id.txt_l_name, "Olsen");
        fill(booking, R.id.txt_contact, "+64 21 555 0199");
        fill(booking, R.id.txt_email, "nina@");
        booking.findViewById(R.id.btn_save).performClick();
        // The contact passes, but an email with nothing after the at sign is refused.
        assertEquals("Enter Valid Email", lastAlert());

        // Two rooms for two nights; saving shows a toast, clears the form and starts the
        // dashboard, which opens on the bookings list.
        book(booking, "2");
        Intent next = waitForStart(DashboardActivity.class);
        assertEquals("New Booking Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) booking.findViewById(R.id.txt_f_name)).getText().toString());

        DashboardActivity bookings = start(DashboardActivity.class, next);
        BookingFragment list = shown(bookings);
        waitFor(() -> list.lv.getAdapter() != null);
        assertEquals("Nina Olsen", ((TextView) row(list.lv, 0).findViewById(R.id.text_title)).getText().toString());

        bookings.findViewById(R.id.btnAvailablity).performClick();
        RoomTypeFragment roomsAgain = shown(bookings);
        row(roomsAgain.lv, 0).findViewById(R.id.btnAvailablity).performClick();
        CalendarView inventory = shown(bookings);
        waitFor(() -> inventory.adapter != null);
        InventoryAdapter first = inventory.adapter;
        // Next moves the calendar on one month, to where the booked nights are.
        inventory.getView().findViewById(R.id.next).performClick();
        waitFor(() -> inventory.adapter != first);
        // Cell tags hold availability: booking two rooms on the nights of the 10th and 11th leaves
        // 3, while the departure day, the 12th, keeps 5.
        assertEquals("3", cell(inventory.gridview, day(from), InventoryAdapter.dayString).getTag());
        assertEquals("3", cell(inventory.gridview, day(nextMonth(11)), InventoryAdapter.dayString).getTag());
        assertEquals("5", cell(inventory.gridview, day(to), InventoryAdapter.dayString).getTag());
    }

    /** The hotel's HomeAway bookings that arrive on the day, as the bookings list asks for them. */
    private JSONObject homeAwayArrivals(Calendar day) throws Exception {
        // Sends the same arrival-date filter request the bookings list builds, limited to channel
        // 3 and to the given day as both from and to. The channel is passed as a JSON fragment
        // with its leading comma, and the method returns the HotelReservations object of the
        // OTA_HotelBookingNotifRS reply.
        String reply = common.httpCall(BookingFilters.getArrivalDateFilter("demo", "demo123", "N", "H100", "1",
                String.format("%tF", day), String.format("%tF", day), ",\n\"ChannelId\":\"3\"", "", ""), app);
        return new JSONObject(reply).getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations");
    }

    @Test
    public void bookingFromRatesCalendarThroughHomeAway() throws Exception {
        DashboardActivity dashboard = dashboard("demo", "demo123", -1);
        dashboard.findViewById(R.id.btnRates).performClick();
        RatesView rates = RatesTest.open(shown(dashboard), 1, R.id.btnBooking);
        rates.title.performClick();
        RatesTest.reload(rates, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1));
        Calendar from = nextMonth(10), to = nextMonth(12);
        Dialog dialog = RatesTest.tap(rates, day(from));
        assertEquals("Make Booking", ((TextView) dialog.findViewById(R.id.btn_apply)).getText().toString());
        ((EditText) dialog.findViewById(R.id.text_to)).setText(label(to));
        dialog.findViewById(R.id.btn_apply).performClick();

        NewBookingActivity booking = start(NewBookingActivity.class, waitForStart(NewBookingActivity.class));
        waitFor(() -> booking.t_layout.getChildCount() == 2);
        assertEquals("Deluxe Room - Bed and Breakfast", booking.txtCalendarRoomType.getText().toString());
        assertEquals("180.00", rate(booking, 1));
        ((RadioButton) booking.findViewById(R.id.rdHomeAway)).setChecked(true);
        int arrivalsBefore = homeAwayArrivals(from).getInt("TotalReservation");

        // Nine rooms are refused with a No availability alert, and nothing is booked.
        book(booking, "9");
        waitFor(() -> lastAlert().startsWith("No availability on"));
        // the password was changed on the server while this screen was open: the refusal signs out
        booking.MessagePassword = "old-password";
        book(booking, "1");
        waitForStart(LoginActivity.class);
        assertEquals("", common.getPreferenceString(app, "FourDigitPin", ""));
        // With the password restored, the same form books one room.
        booking.MessagePassword = "demo123";
        book(booking, "1");
        waitForStart(DashboardActivity.class);

        JSONObject found = homeAwayArrivals(from);
        assertEquals(arrivalsBefore + 1, found.getInt("TotalReservation"));
        // The newest reservation comes first, and its amount of 360.00 is one room for two nights
        // at 180.00.
        JSONObject newest = found.getJSONArray("HotelReservation").getJSONObject(0);
        assertEquals("Olsen", newest.getString("LastName"));
        assertEquals("360.00", newest.getString("Amount"));
    }
}
