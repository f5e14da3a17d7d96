/*
 * Drives the bookings list through Robolectric: opening it from the dashboard, paging with Load
 * More, filtering by date range, id, status, promo code and channel, resetting the filter, and
 * opening one booking's detail tabs. Each request that refills the list installs a new ListView
 * adapter, so reload() snapshots the adapter and waits until another one is in place, while
 * bookings() and the back step wait for the first adapter instead. filter() chains pick() for the
 * dialog's choosers, reload() for the apply click and ids() to read what is listed.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.misalin.channelmanager.utilities.common;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Config(shadows = TabHostShadow.class)
public class BookingsTest extends AppTest {

    /**
     * Clicks the Booking button and then waits for the ListView to get an adapter, because reading
     * bookingList any earlier would find no rows.
     */
    private BookingFragment bookings(DashboardActivity dashboard) throws Exception {
        dashboard.findViewById(R.id.btnBooking).performClick();
        BookingFragment bookings = shown(dashboard);
        waitFor(() -> bookings.lv.getAdapter() != null);
        return bookings;
    }

    /**
     * Collects the BookingId of each entry of bookingList in list order, so toString reads like
     * "[1008, 1007, 1006, 1005, 1004]" for the first page.
     */
    private static List<String> ids(BookingFragment bookings) {
        List<String> ids = new ArrayList<>();
        for (HashMap<String, String> booking : bookings.bookingList) {
            ids.add(booking.get("BookingId"));
        }
        return ids;
    }

    /** Runs the action and waits for the list that its request brings. */
    private static void reload(BookingFragment bookings, Runnable action) throws Exception {
        // The wait compares by identity with this snapshot, so it ends only once the action has
        // led to a different adapter; an action that keeps the same adapter never satisfies it.
        ListAdapter before = bookings.lv.getAdapter();
        action.run();
        waitFor(() -> bookings.lv.getAdapter() != before);
    }

    /**
     * Clicking the field opens a chooser, and the item is picked on the latest AlertDialog, so
     * this relies on that click being what showed it. Items count from 0.
     */
    private static void pick(View field, int item) {
        field.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Opens the filter dialog, searches by the type with the value (a date range "from|to", or
     * the value of the type's field or list), on the channel of that index (0 for all, -1 to leave
     * the field untouched), and returns the ids listed.
     */
    private static List<String> filter(BookingFragment bookings, int type, String value, int channel) throws Exception {
        bookings.filterlayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.txtSearchBy), type);
        // Types 0 to 2 take a date range written "from|to", which is split on the escaped pipe
        // into the two fields; without the backslashes, split would read the pipe as a regex
        // alternation.
        if (type <= 2) {
            ((EditText) dialog.findViewById(R.id.text_from)).setText(value.split("\\|")[0]);
            ((EditText) dialog.findViewById(R.id.text_to)).setText(value.split("\\|")[1]);
        } else if (type == 3 || type == 4) {
            ((EditText) dialog.findViewById(type == 3 ? R.id.txtBookingID : R.id.txtChannelBookingId)).setText(value);
        } else {
            // Types 5 and 6 pick from the status or promo-code chooser, and the value is the item
            // index as text, so "2" selects the third item.
            pick(dialog.findViewById(type == 5 ? R.id.txtStatus : R.id.txtPromoCode), Integer.parseInt(value));
        }
        // A negative channel skips the chooser, so the channel the dialog already shows stays in
        // effect.
        if (channel >= 0) {
            pick(dialog.findViewById(R.id.txtChannel), channel);
        }
        // Apply goes through reload(), so ids() below reads the list this search brought rather
        // than the previous one.
        reload(bookings, () -> dialog.findViewById(R.id.btn_apply).performClick());
        return ids(bookings);
    }

    @Test
    public void bookingsListPagesFiltersAndResets() throws Exception {
        BookingFragment bookings = bookings(dashboard("demo", "demo123", -1));
        assertEquals("[1008, 1007, 1006, 1005, 1004]", ids(bookings).toString());
        View newest = row(bookings.lv, 0);
        assertEquals("Hiro Ito", ((TextView) newest.findViewById(R.id.text_title)).getText().toString());
        assertEquals("1008", ((TextView) newest.findViewById(R.id.text_booking_no)).getText().toString());
        assertEquals("2026-12-10", ((TextView) newest.findViewById(R.id.text_date1)).getText().toString());
        assertEquals("2027-02-01", ((TextView) newest.findViewById(R.id.text_check_in1)).getText().toString());
        assertEquals("220.00", ((TextView) newest.findViewById(R.id.text_amount)).getText().toString());
        assertEquals("NZD", ((TextView) newest.findViewById(R.id.text_currency)).getText().toString());
        assertEquals("Confirmed", ((TextView) newest.findViewById(R.id.text_status)).getText().toString());
        // Row index 2 is booking 1006, whose status shows as Modify.
        assertEquals("Modify", ((TextView) row(bookings.lv, 1 + 1).findViewById(R.id.text_status)).getText().toString());
        // Load More stays visible while more bookings remain; once the second page adds 1003 to
        // 1001, all eight are listed and the button is gone.
        assertEquals(View.VISIBLE, bookings.btnLoadMore.getVisibility());
        reload(bookings, bookings.btnLoadMore::performClick);
        assertEquals("[1008, 1007, 1006, 1005, 1004, 1003, 1002, 1001]", ids(bookings).toString());
        assertEquals(View.GONE, bookings.btnLoadMore.getVisibility());

        // The first range with the channel left untouched matches 1003 to 1001; the filter text
        // joins from and to with a hyphen, and its bar becomes visible.
        assertEquals("[1003, 1002, 1001]", filter(bookings, 0, "20-Nov-2026|25-Nov-2026", -1).toString());
        assertEquals("20-Nov-2026-25-Nov-2026", bookings.txtFilterText.getText().toString());
        assertEquals(View.VISIBLE, bookings.filterTextLayout.getVisibility());
        assertEquals("[1002]", filter(bookings, 0, "20-Nov-2026|25-Nov-2026", 2).toString());
        // A wider range on all channels brings back a first page of five, so Load More again lists
        // all eight.
        assertEquals("[1008, 1007, 1006, 1005, 1004]", filter(bookings, 0, "01-Nov-2026|31-Dec-2026", 0).toString());
        reload(bookings, bookings.btnLoadMore::performClick);
        assertEquals(8, ids(bookings).size());
        // Type 1 matches 1006 and 1005 on all channels, and the channel at index 1 keeps only
        // 1005.
        assertEquals("[1006, 1005]", filter(bookings, 1, "24-Dec-2026|05-Jan-2027", 0).toString());
        assertEquals("[1005]", filter(bookings, 1, "24-Dec-2026|05-Jan-2027", 1).toString());
        assertEquals("[1004, 1003]", filter(bookings, 2, "12-Dec-2026|23-Dec-2026", 0).toString());
        assertEquals("[1007]", filter(bookings, 3, "1007", 0).toString());
        assertEquals("[1005]", filter(bookings, 4, "BDC-5505", 0).toString());
        // Status item 2 matches 1003, and the filter text shows that status's name.
        assertEquals("[1003]", filter(bookings, 5, "2", 0).toString());
        assertEquals("Cancel", bookings.txtFilterText.getText().toString());
        // Promo-code item 1 matches 1008 and 1004 on all channels but only 1008 on the channel at
        // index 1.
        assertEquals("[1008, 1004]", filter(bookings, 6, "1", 0).toString());
        assertEquals("[1008]", filter(bookings, 6, "1", 1).toString());

        // A search with no match leaves the list empty and shows the No Records Found alert.
        assertEquals("[]", filter(bookings, 5, "2", 1).toString());
        assertEquals("No Records Found", lastAlert());

        // Reset is pressed on a newly opened dialog; the reload waits for the unfiltered first
        // page, and the filter bar is hidden.
        bookings.filterlayout.performClick();
        reload(bookings, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnReset).performClick());
        assertEquals("[1008, 1007, 1006, 1005, 1004]", ids(bookings).toString());
        assertEquals(View.GONE, bookings.filterTextLayout.getVisibility());
        // Reset clears the channel that the blank dialog no longer shows
        assertEquals("[1003]", filter(bookings, 5, "2", -1).toString());
    }

    @Test
    public void bookingDetailsShowInfoGuestsAndRooms() throws Exception {
        BookingFragment bookings = bookings(dashboard("demo", "demo123", -1));
        reload(bookings, bookings.btnLoadMore::performClick);
        // Clicking the first row, booking 1008, opens its details, which start on the Booking Info
        // tab.
        bookings.lv.performItemClick(row(bookings.lv, 0), 0, 0);
        BookingDetailsFragment details = shown(bookings.getActivity());
        FragmentTabHost tabs = details.getView().findViewById(android.R.id.tabhost);
        assertEquals("Booking Info", tabs.getCurrentTabTag());
        // The details arrive after the fragment is shown and are held in static fields of
        // BookingDetailsFragment and MemberDetailsFragment, so the wait checks the currency, the
        // id and a non-empty name together before any view is read.
        waitFor(() -> "NZD".equals(BookingDetailsFragment.CurrencyCode) && "1008".equals(BookingDetailsFragment.bookingId)
                && MemberDetailsFragment.txtName.getText().length() > 0);
        assertEquals("Hiro Ito", MemberDetailsFragment.txtName.getText().toString());
        assertEquals("hiro@example.com", MemberDetailsFragment.txtEmail.getText().toString());
        assertEquals("+81 3 5550 108", MemberDetailsFragment.txtTel.getText().toString());
        assertEquals("Tokyo/Japan", MemberDetailsFragment.txtCity.getText().toString());
        assertEquals("100-0001", MemberDetailsFragment.txtPostal.getText().toString());
        assertEquals("1 Chiyoda", MemberDetailsFragment.txtAddress.getText().toString());
        assertEquals("1008", MemberDetailsFragment.txtReservation.getText().toString());

        // Switching tabs attaches that tab's fragment through a pending transaction, which
        // shownTab() runs before the lookup.
        tabs.setCurrentTabByTag("Guest Names");
        Fragment guests = shownTab(details, "Guest Names");
        ListView guestList = guests.getView().findViewById(R.id.list_display);
        // The guest list has two rows, and clicking the second opens a dialog with the arrival
        // time and additional details.
        assertEquals(1 + 1, guestList.getCount());
        assertEquals("Hiro", ((TextView) row(guestList, 0).findViewById(R.id.txtFirstName)).getText().toString());
        assertEquals("2", ((TextView) row(guestList, 0).findViewById(R.id.txtAdults)).getText().toString());
        row(guestList, 1).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("18:00", ((TextView) more.findViewById(R.id.txtArrivalTime)).getText().toString());
        assertEquals("Quiet room", ((TextView) more.findViewById(R.id.txtAdditionalDetails)).getText().toString());

        tabs.setCurrentTabByTag("Room Details");
        Fragment rooms = shownTab(details, "Room Details");
        ListView nights = rooms.getView().findViewById(R.id.list_display_room);
        // The room list has two rows, the second dated the day after check-in; the footer total of
        // NZD 220.00 equals two rows of 110.00 and matches the amount shown in the bookings list.
        assertEquals(2, nights.getCount());
        View second = row(nights, 1);
        assertEquals("Standard Room", ((TextView) second.findViewById(R.id.txtRoomType)).getText().toString());
        assertEquals("Best Available Rate", ((TextView) second.findViewById(R.id.txtRatePlanName)).getText().toString());
        assertEquals("110.00", ((TextView) second.findViewById(R.id.txtTotal)).getText().toString());
        assertEquals("Date: 02-Feb-2027", ((TextView) second.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("NZD 220.00", ((RoomDetailsFragment) rooms).txtTotal.getText().toString());
        assertEquals("1", ((TextView) second.findViewById(R.id.txtExtraAdults)).getText().toString());
        assertEquals("25.00", ((TextView) second.findViewById(R.id.txtExtraAdultRate)).getText().toString());
        assertEquals("0", ((TextView) second.findViewById(R.id.txtExtraChildren)).getText().toString());
        assertEquals("NZD 33.00", ((RoomDetailsFragment) rooms).txtTax.getText().toString());

        // Back after Load More shows page 1 again
        DashboardActivity dashboard = (DashboardActivity) details.getActivity();
        // Back from the details shows the bookings fragment again, and its list is awaited before
        // the ids are read.
        dashboard.onBackPressed();
        BookingFragment back = shown(dashboard);
        waitFor(() -> back.lv.getAdapter() != null);
        assertEquals("[1008, 1007, 1006, 1005, 1004]", ids(back).toString());
        // the closed details let go of their views
        assertNull(MemberDetailsFragment.txtName);
    }

    @Test
    public void filtersWorkWithoutStatusesOrPromoCodesFromTheServer() throws Exception {
        DashboardActivity dashboard = dashboard("demo", "demo123", -1);
        // Empty BookingStatus and Promocodes preferences, set after sign-in but before the
        // bookings screen opens, act as if the server had sent neither list.
        common.setPreferenceString(app, "BookingStatus", "");
        common.setPreferenceString(app, "Promocodes", "");
        BookingFragment bookings = bookings(dashboard);
        assertEquals("[1003]", filter(bookings, 5, "2", 0).toString());
        bookings.filterlayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the Promo Code type without picking a code and applying still loads a list, and
        // the reopened dialog keeps Promo Code as the search type.
        pick(dialog.findViewById(R.id.txtSearchBy), 6);
        reload(bookings, () -> dialog.findViewById(R.id.btn_apply).performClick());
        bookings.filterlayout.performClick();
        assertEquals("Promo Code", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtSearchBy)).getText().toString());
    }

    /**
     * Idles the main looper so the tab's pending fragment transaction runs, then looks up the
     * child fragment by the tab's tag; the lookup gives null if no fragment has that tag.
     */
    private static Fragment shownTab(BookingDetailsFragment details, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return details.getChildFragmentManager().findFragmentByTag(tag);
    }
}
