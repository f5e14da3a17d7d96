/*
 * Checks the room list rows and the inventory calendar opened from them, driving the views
 * directly under Robolectric and reading results from the grid cells' tags and texts. Fetches
 * answer on other threads, so each step that starts one waits, either for the calendar's adapter
 * to be replaced (reload) or for a condition through waitFor. InventoryAdapter.dayString serves as
 * the calendar's list of day keys in grid order, which cell and click use to find positions.
 * Expected counts and room names are those the backend serves for the signed-in account.
 */
package com.misalin.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalin.channelmanager.gridviewadapters.InventoryAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Each test signs in again through dashboard, because AppTest starts a new backend for every test.
 */
public class AvailabilityTest extends AppTest {

    /**
     * Row 0 has two plan views in ratePlansLayout, the second named Bed and Breakfast. In row 1
     * the second plan is Day Use, which has an image as its third child. The room image arrives
     * later, hence the waitFor rather than an immediate check.
     */
    @Test
    public void roomListShowsCategoriesPlansImageDayUseAndAllLinkedChannels() throws Exception {
        RoomTypeFragment rooms = shown(dashboard("demo", "demo123", -1));
        View deluxe = row(rooms.lv, 0);
        assertEquals("Deluxe Room", ((TextView) deluxe.findViewById(R.id.text_title)).getText().toString());
        LinearLayout plans = deluxe.findViewById(R.id.ratePlansLayout);
        assertEquals(2, plans.getChildCount());
        assertEquals("Bed and Breakfast", ((TextView) ((LinearLayout) plans.getChildAt(1)).getChildAt(1)).getText().toString());
        LinearLayout dayUse = (LinearLayout) ((LinearLayout) row(rooms.lv, 1).findViewById(R.id.ratePlansLayout)).getChildAt(1);
        assertEquals("Day Use", ((TextView) dayUse.getChildAt(1)).getText().toString());
        assertTrue(((ImageView) dayUse.getChildAt(2)).getDrawable() != null);
        ImageView image = deluxe.findViewById(R.id.image_main);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        deluxe.findViewById(R.id.btnChannelsLinked).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Deluxe Room", ((TextView) dialog.findViewById(R.id.txtRoomTypeName)).getText().toString());
        // The test does not rely on the order of the linked channels, so it splits them on " | "
        // and sorts them before comparing.
        String[] channels = ((TextView) dialog.findViewById(R.id.txtChannelsLinked)).getText().toString().split(" \\| ");
        Arrays.sort(channels);
        assertEquals("[Booking.com, Expedia, HomeAway]", Arrays.toString(channels));
    }

    /** Opens the inventory calendar of a row and waits for its first month. */
    private CalendarView calendar(int room) throws Exception {
        RoomTypeFragment rooms = shown(dashboard("demo", "demo123", -1));
        row(rooms.lv, room).findViewById(R.id.btnAvailablity).performClick();
        CalendarView calendar = shown(rooms.getActivity());
        // adapter stays null until the first month's reply is shown, so a non-null adapter means
        // the calendar is ready.
        waitFor(() -> calendar.adapter != null);
        return calendar;
    }

    /** Runs the action and waits for the calendar to show the reply of the fetch it starts. */
    private static void reload(CalendarView calendar, Runnable action) throws Exception {
        // Compared by identity: each fetch is expected to install a new InventoryAdapter, which
        // tells the new reply apart from the one already shown.
        InventoryAdapter before = calendar.adapter;
        action.run();
        waitFor(() -> calendar.adapter != before);
    }

    /** The grid cell of a day ("yyyy-M-dd"), laid out as shown. */
    static View cell(GridView grid, String day, java.util.List<String> days) {
        // dayString lists cells in grid order, so indexOf is the grid position. The assertion
        // names the day when it is absent, for example a day outside the shown month.
        int position = days.indexOf(day);
        assertTrue(day, position >= 0);
        return row(grid, position);
    }

    /**
     * Month unpadded and day padded to two digits, so month 3, day 5 gives "yyyy-3-05", matching
     * the keys in dayString.
     */
    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-M-dd", Locale.US).format(c.getTime());
    }

    /**
     * The form that the test types into the inventory dialog's date fields and expects to read
     * back from them.
     */
    static String label(Calendar c) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(c.getTime());
    }

    private void click(CalendarView calendar, String day) {
        View cell = cell(calendar.gridview, day, InventoryAdapter.dayString);
        // performItemClick needs the laid-out cell view as well as its position, so the cell is
        // looked up first.
        calendar.gridview.performItemClick(cell, InventoryAdapter.dayString.indexOf(day), 0);
    }

    @Test
    public void inventoryCalendarShowsCountsNavigatesAndChangesInventory() throws Exception {
        CalendarView calendar = calendar(0);
        Calendar today = Calendar.getInstance();
        // Each cell's tag holds its inventory count as text; the first room has 5 on today.
        assertEquals("5", cell(calendar.gridview, day(today), InventoryAdapter.dayString).getTag());
        String thisMonth = new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime());
        assertEquals(thisMonth, calendar.title.getText().toString());

        // never before this month
        calendar.getView().findViewById(R.id.previous).performClick();
        assertEquals(thisMonth, calendar.title.getText().toString());
        // a past day does nothing
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // The grid need not contain yesterday, so this check runs only when dayString does.
        if (InventoryAdapter.dayString.contains(day(yesterday))) {
            // After the reset, any dialog seen comes from this click.
            ShadowDialog.reset();
            click(calendar, day(yesterday));
            assertEquals(null, ShadowDialog.getLatestDialog());
        }

        // next month, then back, then the second room and the month picker's second entry
        reload(calendar, () -> calendar.getView().findViewById(R.id.next).performClick());
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(next.getTime()), calendar.title.getText().toString());
        reload(calendar, () -> calendar.getView().findViewById(R.id.previous).performClick());
        assertEquals(thisMonth, calendar.title.getText().toString());
        // The room arrows reload the calendar for the adjacent row; row 1 is Standard Room.
        reload(calendar, () -> calendar.btnRoomNext.performClick());
        assertEquals("Standard Room", calendar.txtCalendarRoomType.getText().toString());
        calendar.title.performClick();
        AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        reload(calendar, () -> shadowOf(months).clickOnItem(1));
        // The picker's entry 1 is expected to be the month after this one, the same month as next,
        // which is why day 10 of next is looked up in the second room's grid.
        next.set(Calendar.DAY_OF_MONTH, 10);
        assertEquals("8", cell(calendar.gridview, day(next), InventoryAdapter.dayString).getTag());

        // A future day opens the change dialog, prefilled with that day in From and its current
        // count.
        click(calendar, day(next));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText from = dialog.findViewById(R.id.text_from), to = dialog.findViewById(R.id.text_to),
                count = dialog.findViewById(R.id.text_avail);
        Button apply = dialog.findViewById(R.id.btn_apply);
        assertEquals("Change Inventory", apply.getText().toString());
        assertEquals(label(next), from.getText().toString());
        assertEquals("8", count.getText().toString());

        // Each bad value below produces its own alert. The count is made valid before the dates
        // are tested, so each alert isolates one check.
        count.setText("");
        apply.performClick();
        assertEquals("Enter Inventory", lastAlert());
        count.setText("-2");
        apply.performClick();
        assertEquals("Inventory should be positive number", lastAlert());
        count.setText("3");
        from.setText(label(yesterday));
        apply.performClick();
        assertEquals("Date should not be lower than today", lastAlert());
        // end is two days after next, so the valid range from next to end covers three days.
        Calendar end = (Calendar) next.clone();
        end.add(Calendar.DATE, 2);
        from.setText(label(end));
        to.setText(label(next));
        apply.performClick();
        assertEquals("From should be lower than to date", lastAlert());

        from.setText(label(next));
        to.setText(label(end));
        // Apply sends the change and refetches the month, hence reload; on success the dialog
        // closes.
        reload(calendar, apply::performClick);
        assertFalse(dialog.isShowing());
        // next, next+1 and next+2 take the new count 3, while next+3 keeps 8, which shows that the
        // range includes both ends.
        for (int i = 0; i < 4; i++) {
            Calendar d = (Calendar) next.clone();
            d.add(Calendar.DATE, i);
            assertEquals(i < 3 ? "3" : "8", cell(calendar.gridview, day(d), InventoryAdapter.dayString).getTag());
        }
        // The date_below text shows the same count as the tag.
        assertEquals("3", ((TextView) cell(calendar.gridview, day(next), InventoryAdapter.dayString)
                .findViewById(R.id.date_below)).getText().toString());
    }

    @Test
    public void changesBeforeTheFirstReplyShowTheNewestWholeMonth() throws Exception {
        RoomTypeFragment rooms = shown(dashboard("demo", "demo123", -1));
        row(rooms.lv, 0).findViewById(R.id.btnAvailablity).performClick();
        // the calendar opens without running the main looper, so no reply has come yet
        rooms.getParentFragmentManager().executePendingTransactions();
        CalendarView calendar = (CalendarView) rooms.getParentFragmentManager().findFragmentById(R.id.fragment_place);
        // Three changes in quick succession: next month, then two room steps from row 0, which
        // ends on Family Suite.
        calendar.getView().findViewById(R.id.next).performClick();
        calendar.btnRoomNext.performClick();
        calendar.btnRoomNext.performClick();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        // The new month's key must be in dayString before cell runs, since cell asserts that the
        // day exists; && keeps that order. Tag 2 is the count for that room and month, so only the
        // newest state satisfies the wait.
        waitFor(() -> calendar.adapter != null && InventoryAdapter.dayString.contains(day(first))
                && "2".equals(cell(calendar.gridview, day(first), InventoryAdapter.dayString).getTag()));
        assertEquals("Family Suite", calendar.txtCalendarRoomType.getText().toString());
    }

    @Test
    public void readOnlyRoomIsRefused() throws Exception {
        // Row 2 opens on Family Suite, whose days answer a click with an alert instead of the
        // change dialog.
        CalendarView calendar = calendar(2);
        assertEquals("Family Suite", calendar.txtCalendarRoomType.getText().toString());
        click(calendar, day(Calendar.getInstance()));
        assertEquals("Unable to update this room.", lastAlert());
        // the arrows step from the row that opened the calendar
        reload(calendar, () -> calendar.btnRoomPrevious.performClick());
        assertEquals("Standard Room", calendar.txtCalendarRoomType.getText().toString());
    }
}
