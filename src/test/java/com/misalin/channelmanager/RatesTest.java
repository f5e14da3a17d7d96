/*
 * Exercises the room-rates list and the rates calendar it opens. The checks cover list rows, the
 * linked-channels dialog, month and room navigation, the change-rate dialog's checks, and
 * read-only plans. Calendar cells are found with AvailabilityTest's helpers through their day
 * strings in RatesAdapter.dayString, and each cell's tag holds the rate and count as "rate=count".
 * Whenever a step refetches data, reload waits until the fragment holds a new adapter, so later
 * assertions read the refreshed month.
 */
package com.misalin.channelmanager;

import static com.misalin.channelmanager.AvailabilityTest.cell;
import static com.misalin.channelmanager.AvailabilityTest.day;
import static com.misalin.channelmanager.AvailabilityTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.misalin.channelmanager.gridviewadapters.RatesAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class RatesTest extends AppTest {

    /**
     * Signs in as the demo user and opens the rates list through the dashboard's Rates button.
     */
    private RoomRatesListFragment ratesList() throws Exception {
        DashboardActivity dashboard = dashboard("demo", "demo123", -1);
        dashboard.findViewById(R.id.btnRates).performClick();
        return shown(dashboard);
    }

    /** Opens the rates calendar of a rates list row by one of its buttons, and waits for its month. */
    static RatesView open(RoomRatesListFragment list, int plan, int button) throws Exception {
        // plan is the row position in the list view. The button picks the mode: btnAvailablity
        // opens "Rates" mode and btnBooking opens "Booking" mode, as the first test checks.
        row(list.lv, plan).findViewById(button).performClick();
        RatesView rates = shown(list.getActivity());
        // The adapter is only set once the month's data has arrived, so the grid can be read after
        // this wait.
        waitFor(() -> rates.adapter != null);
        return rates;
    }

    /**
     * Compares adapters by reference, so the action must lead to a new adapter being set or the
     * wait is never satisfied.
     */
    static void reload(RatesView rates, Runnable action) throws Exception {
        RatesAdapter before = rates.adapter;
        action.run();
        waitFor(() -> rates.adapter != before);
    }

    /** Taps a day and returns the dialog that opens. */
    static Dialog tap(RatesView rates, String day) {
        // Clears earlier dialogs so getLatestDialog returns one opened by this tap, or null if the
        // tap opens none.
        ShadowDialog.reset();
        View cell = cell(rates.gridview, day, RatesAdapter.dayString);
        // The position passed is the day's index in dayString, which must match the grid position
        // for the click to refer to that day.
        rates.gridview.performItemClick(cell, RatesAdapter.dayString.indexOf(day), 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratesListShowsPlansWithChannelsAndOpensCalendars() throws Exception {
        RoomRatesListFragment list = ratesList();
        View deluxe = row(list.lv, 0);
        assertEquals("Deluxe Room - Best Available Rate", ((TextView) deluxe.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Sea view, king bed", ((TextView) deluxe.findViewById(R.id.txtRoomDescription)).getText().toString());
        assertEquals(View.GONE, deluxe.findViewById(R.id.img_dayuse).getVisibility());
        // Only the row at position 3 is expected to be a day-use plan.
        assertEquals(View.VISIBLE, row(list.lv, 3).findViewById(R.id.img_dayuse).getVisibility());
        ImageView image = deluxe.findViewById(R.id.image_main);
        // The room image loads asynchronously, so the test waits until it has become a bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        row(list.lv, 1).findViewById(R.id.btnChannelsLinked).performClick();
        Dialog channels = ShadowDialog.getLatestDialog();
        assertEquals("Bed and Breakfast", ((TextView) channels.findViewById(R.id.txtRoomTypeName)).getText().toString());
        assertEquals("Expedia | HomeAway", ((TextView) channels.findViewById(R.id.txtChannelsLinked)).getText().toString());

        RatesView rates = open(list, 0, R.id.btnAvailablity);
        assertEquals("Rates", rates.ratesOrBooking);
        assertEquals("Deluxe Room - Best Available Rate", rates.txtCalendarRoomType.getText().toString());
        FragmentActivity dashboard = rates.getActivity();
        // Goes back to the rates list so a second row can be opened in booking mode.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        RatesView booking = open((RoomRatesListFragment) shown(dashboard), 1, R.id.btnBooking);
        assertEquals("Booking", booking.ratesOrBooking);
        assertEquals("BB", booking.ratePlanCode);
    }

    @Test
    public void rateCalendarShowsRatesAndChangesRate() throws Exception {
        RatesView rates = open(ratesList(), 0, R.id.btnAvailablity);
        Calendar today = Calendar.getInstance();
        View todayCell = cell(rates.gridview, day(today), RatesAdapter.dayString);
        // Tag format is rate, "=", count. Today's cell of the first plan is expected to show
        // 150.00 with 5 rooms, split across the two text views.
        assertEquals("150.00=5", todayCell.getTag());
        assertEquals("150.00", ((TextView) todayCell.findViewById(R.id.date_below1)).getText().toString());
        assertEquals("5", ((TextView) todayCell.findViewById(R.id.date_below)).getText().toString());

        // btnRoomNext moves to the next row's plan, row 1, and refetches the month.
        reload(rates, () -> rates.btnRoomNext.performClick());
        assertEquals("Deluxe Room - Bed and Breakfast", rates.txtCalendarRoomType.getText().toString());
        rates.title.performClick();
        AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the month picker is expected to be next month, because the cells checked below
        // lie in it.
        reload(rates, () -> shadowOf(months).clickOnItem(1));
        // first is the 10th of next month and last is the 11th. For a date of March 20, first is
        // April 10 and last is April 11, bracketing the two-day change below.
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 10);
        first.add(Calendar.MONTH, 1);
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.DATE, 1);
        assertEquals("180.00=5", cell(rates.gridview, day(first), RatesAdapter.dayString).getTag());

        Dialog dialog = tap(rates, day(first));
        EditText rate = dialog.findViewById(R.id.text_avail);
        Button change = dialog.findViewById(R.id.btn_apply);
        assertEquals("Change Rate", change.getText().toString());
        rate.setText("");
        change.performClick();
        // An empty rate is refused outright. Both 0 and 99 reach a confirmation, and the expected
        // texts differ between them as written.
        assertEquals("Enter Rate", lastAlert());
        rate.setText("0");
        change.performClick();
        assertEquals("Your rate will be changed to 0?", lastAlert());
        rate.setText("99");
        change.performClick();
        assertEquals("Your rate will be changed to 99 ?", lastAlert());

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // Each attempt taps the day again to get a fresh dialog with its default dates.
        dialog = tap(rates, day(first));
        ((EditText) dialog.findViewById(R.id.text_from)).setText(label(yesterday));
        ((EditText) dialog.findViewById(R.id.text_avail)).setText("175.00");
        dialog.findViewById(R.id.btn_apply).performClick();
        // A from-date before today is refused with this alert.
        assertEquals("Date should not be lower than today", lastAlert());

        // Only the to-date is changed, so the range runs from first to last, both included.
        dialog = tap(rates, day(first));
        ((EditText) dialog.findViewById(R.id.text_to)).setText(label(last));
        ((EditText) dialog.findViewById(R.id.text_avail)).setText("175.00");
        dialog.findViewById(R.id.btn_apply).performClick();
        // The success alert appears only after the reply, so the test waits for its text rather
        // than asserting at once.
        waitFor(() -> lastAlert() != null && lastAlert().startsWith("Rate Updated between"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the success alert refetches the month.
        reload(rates, () -> done.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("175.00=5", cell(rates.gridview, day(first), RatesAdapter.dayString).getTag());
        assertEquals("175.00=5", cell(rates.gridview, day(last), RatesAdapter.dayString).getTag());
        // The day after last, for example April 12, keeps 180.00, so the update covered first
        // through last inclusive and no further.
        last.add(Calendar.DATE, 1);
        assertEquals("180.00=5", cell(rates.gridview, day(last), RatesAdapter.dayString).getTag());
    }

    @Test
    public void changesBeforeTheFirstReplyShowTheNewestWholeMonth() throws Exception {
        // Changes the month once and the room twice before any reply has arrived. The grid must
        // end on the final choice: row 2's plan for next month.
        RoomRatesListFragment list = ratesList();
        row(list.lv, 0).findViewById(R.id.btnAvailablity).performClick();
        // the calendar opens without running the main looper, so no reply has come yet
        list.getParentFragmentManager().executePendingTransactions();
        RatesView rates = (RatesView) list.getParentFragmentManager().findFragmentById(R.id.fragment_place);
        rates.getView().findViewById(R.id.next).performClick();
        rates.btnRoomNext.performClick();
        rates.btnRoomNext.performClick();
        // first is the 1st of next month. For a date of March 20, that is April 1, a day in the
        // month shown after the next click.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        // Waits until the adapter exists, next month's 1st is among the day strings, and its tag
        // is 110.00=8, the values expected for row 2's plan.
        waitFor(() -> rates.adapter != null && RatesAdapter.dayString.contains(day(first))
                && "110.00=8".equals(cell(rates.gridview, day(first), RatesAdapter.dayString).getTag()));
        assertEquals("Standard Room - Best Available Rate", rates.txtCalendarRoomType.getText().toString());
    }

    @Test
    public void readOnlyPlanIsRefused() throws Exception {
        // Row 4 is expected to be read-only, so tapping today shows the refusal alert instead of a
        // change dialog.
        RatesView rates = open(ratesList(), 4, R.id.btnAvailablity);
        tap(rates, day(Calendar.getInstance()));
        assertEquals("Read only rate plan, Unable to update this rate plan.", lastAlert());
        assertTrue(rates.readOnly.equals("Y"));
        // the arrows step from the row that opened the calendar
        reload(rates, () -> rates.btnRoomPrevious.performClick());
        // Previous from row 4 lands on row 3, the day-use plan.
        assertEquals("Standard Room - Day Use", rates.txtCalendarRoomType.getText().toString());
    }
}
