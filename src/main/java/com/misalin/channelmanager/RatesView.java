/*
 * Shows one rate plan's daily rates and inventory as a month grid, and lets the user change a rate
 * over a date range or start a booking from a day. onCreateView reads the plan and mode from the
 * arguments, wires the plan, month and swipe controls, and calls getData. getData passes
 * currentDate and the last day of the shown month to RatesASync and builds a fresh RatesAdapter
 * when the reply arrives. Month navigation moves the month and currentMonth fields together and
 * then fetches again. Tapping a day opens a dialog whose Change Rate path ends in saveData and
 * whose Make Booking path starts NewBookingActivity. State such as currentDate, today, c and
 * readOnly is written by one handler and read by later ones, so the order of taps and replies
 * matters.
 */
package com.misalin.channelmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.misalin.channelmanager.gridviewadapters.RatesAdapter;
import com.misalin.channelmanager.http.RatesASync;
import com.misalin.channelmanager.http.UpdateASync;
import com.misalin.channelmanager.utilities.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The anonymous listeners created in onCreateView and the methods below share work through these
 * package-private and public fields rather than through parameters.
 */
public class RatesView extends Fragment {
    /**
     * Written by mHandler when the To field is picked, as year, month plus one, and day with no
     * padding.
     */
    private String btnEndDate;
    public RatesAdapter adapter;
    public ArrayList<String> items;
    /**
     * Day-wise flag of the current plan, from the arguments or common.daywise. When it equals Y in
     * booking mode, the To date is locked to the From date.
     */
    private String daywise;
    /**
     * Date the From and To pickers open at. It is set from the tapped cell and again whenever From
     * is picked, and it is parsed with yyyy-MM-dd, which also accepts an unpadded month or day.
     */
    String btnStartDate;
    /**
     * month is the shown month. Every navigation step sets its day to 1; only at creation does it
     * hold today's day.
     */
    public GregorianCalendar month, itemmonth;// calendar instances.
    /**
     * Set to the tapped cell's date on each grid tap and reused by both save paths. Those paths
     * overwrite its year, month and day but keep the time of day it was created with.
     */
    Calendar c;
    TextView title;
    /**
     * Created only in getData's reply, together with adapter, which is why refreshCalendar checks
     * adapter before posting to it.
     */
    public Handler handler;
    /**
     * ratesOrBooking is compared with "Rates" and "Booking" to choose the dialog's labels, locked
     * fields and save path.
     */
    String roomTypeCode, ratePlanCode, ratePlanName, ratesOrBooking, currentDate;
    EditText text_avail, text_from, text_to;
    TextView txtTitleBar, txtCalendarRoomType;
    /**
     * Static, so it is shared by every instance. It is reset to false at the start of each getData
     * call and set true when a reply has no rate entries or cannot be parsed.
     */
    public static Boolean NodataAvailable;
    /**
     * Counts the fetches started, so that only the newest one's reply fills the grid.
     */
    int fetches;
    /**
     * Posted to handler after each new adapter, so that notifyDataSetChanged runs again once the
     * current message has finished.
     */
    public Runnable calendarUpdater = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Inventory count of the tapped cell, taken after the '=' in its tag. The booking path refuses
     * "0" and any value starting with '-'.
     */
    String inventory = "";
    /**
     * From and To of the rate dialog, converted to yyyy-MM-dd by the save paths. saveData also
     * prints them in its success message.
     */
    String date1 = "", date2 = "";
    /**
     * Each list holds one single-entry map per reply date, in reply order: date to AmountAfterTax
     * in ratesList, and date to Count in countList. Both are cleared when a fetch starts.
     */
    ArrayList<HashMap<String, String>> ratesList = new ArrayList<HashMap<String, String>>(),
            countList = new ArrayList<HashMap<String, String>>();
    /**
     * True while the From picker is open and false for To; mHandler uses it to decide which field
     * receives the picked date.
     */
    boolean txtFromOrTo = true;
    /**
     * Last picked day, zero-based month and year, overwritten by every pick.
     */
    int mDay = 15, mMonth = 07, mYear = 2012;
    /**
     * Set true by the picker's negative button and reset to false each time a date field is
     * tapped. While it is true, mHandler drops picked dates.
     */
    Boolean datePickerDialogCancel = false;
    /**
     * Index into the parallel plan arrays in common for the plan shown. The arrow buttons wrap it
     * at both ends.
     */
    int currentItemInNext = 0;
    GridView gridview;
    Button btnRoomNext, btnRoomPrevious;
    RelativeLayout topbar;
    /**
     * Last day of the shown month. Formatted with sdf, it becomes the second date of each fetch.
     */
    Calendar currentMonth;
    SimpleDateFormat sdf;
    /**
     * Today in yyyy-M-dd, fixed when the view is created. Month navigation and the past-day check
     * compare against it, so they do not move forward if the view stays open past midnight.
     */
    String todaysStaticDate;
    /**
     * Set on each cell tap, normally to midnight of todaysStaticDate. Both save paths use it to
     * reject From dates in the past.
     */
    Date today;
    Long todaysStaticTimeMills;
    /**
     * ReadOnly value of the first RoomRate in the latest accepted reply, and null until a reply
     * has been parsed. A cell opens the dialog only if this equals N ignoring case, or if the mode
     * is Booking.
     */
    String readOnly;
    /**
     * Months offered by the title picker, computed once from the month shown at creation.
     */
    List<String> monthsList;

    /**
     * Inflates the rates layout, hides the activity's menu button, and copies each argument that
     * is present into its field; a missing key leaves the field as it was. It then fixes today's
     * date, points month at today and currentMonth at the last day of the month, wires every
     * control, starts the first fetch and returns the view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View v = layoutInflater.inflate(R.layout.rates, null);
        Button btnMenu = (Button) getActivity().findViewById(R.id.imgMenu);
        btnMenu.setVisibility(View.GONE);
        final Bundle getBundle = getArguments();
        if (getBundle != null && getBundle.containsKey("roomTypeCode")) {
            roomTypeCode = getBundle.getString("roomTypeCode");
        }
        if (getBundle != null && getBundle.containsKey("ratePlanCode")) {
            ratePlanCode = getBundle.getString("ratePlanCode");
        }
        if (getBundle != null && getBundle.containsKey("ratePlanName")) {
            ratePlanName = getBundle.getString("ratePlanName");
        }
        if (getBundle != null && getBundle.containsKey("ratesOrBooking")) {
            ratesOrBooking = getBundle.getString("ratesOrBooking");
        }
        if (getBundle != null && getBundle.containsKey("position")) {
            currentItemInNext = getBundle.getInt("position");
        }
        if (getBundle != null && getBundle.containsKey("daywise")) {
            daywise = getBundle.getString("daywise");
        }
        txtCalendarRoomType = (TextView) v.findViewById(R.id.txtCalendarRoomType);
        txtCalendarRoomType.setText(ratePlanName);
        title = (TextView) v.findViewById(R.id.title);
        topbar = (RelativeLayout) v.findViewById(R.id.topbar);
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        // currentDate is the first date sent to each fetch. At creation it is today, so the first
        // load starts from today rather than from the 1st.
        currentDate = String.valueOf(android.text.format.DateFormat.format(
                "yyyy-M-dd", month));
        txtTitleBar = (TextView) getActivity().findViewById(R.id.txtTitleBar);
        // The title bar shows the stored hotel name, or Rates when that preference is missing or
        // empty.
        if (!common.getPreferenceString(getActivity(), "curHotelName", "").equals(""))
            txtTitleBar.setText(common.getPreferenceString(getActivity(), "curHotelName", ""));
        else
            txtTitleBar.setText("Rates");

        todaysStaticDate = String.valueOf(android.text.format.DateFormat.format(
                "yyyy-M-dd", month));
        gridview = (GridView) v.findViewById(R.id.gridview);

        currentMonth = Calendar.getInstance(); // Gets the current date and time

        // Setting day 1 together with the year and month keeps a large day from rolling into the
        // next month before getActualMaximum is read. For a 30-day month the result is day 30.
        currentMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1); //Set the date as first day of month
        currentMonth.set(Calendar.DAY_OF_MONTH, currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

        btnRoomNext = (Button) v.findViewById(R.id.btnRoomNext);
        btnRoomPrevious = (Button) v.findViewById(R.id.btnRoomPrevious);
        // sdf writes currentMonth in yyyy-M-dd, the same pattern as currentDate, to form the
        // fetch's end date.
        sdf = new SimpleDateFormat("yyyy-M-dd");
        // Steps to the previous plan and wraps from index 0 to the last index of
        // common.roomCategory. Both branches then copy the plan's codes, name and daywise flag
        // from the common arrays at that index and refetch the same date range. The index is
        // bounded by roomCategory's length, so the other arrays need at least as many entries.
        btnRoomPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItemInNext--;
                if (currentItemInNext < 0) {
                    currentItemInNext = common.roomCategory.length - 1;
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);
                    getData(currentDate, sdf.format(currentMonth.getTime()));
                } else {
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);
                    getData(currentDate, sdf.format(currentMonth.getTime()));
                }
            }
        });
        // Mirror of the previous-plan button. With three plans, pressing it at index 2 gives 3,
        // which resets to 0.
        btnRoomNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItemInNext++;
                if (currentItemInNext >= common.roomCategory.length) {
                    currentItemInNext = 0;
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);
                    getData(currentDate, sdf.format(currentMonth.getTime()));
                } else {
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);
                    getData(currentDate, sdf.format(currentMonth.getTime()));
                }
            }
        });
        // Tapping the plan label lists common.ratePlan. Choosing an entry sets every plan field
        // and currentItemInNext to that index, so the arrow buttons continue from it, and then
        // refetches.
        txtCalendarRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
                        getActivity());
                b.setTitle(Html.fromHtml("<font color='"
                        + getResources().getColor(R.color.roomListHeader)
                        + "'>Room List</font>"));
                b.setItems(common.ratePlan,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                roomTypeCode = common.roomTypeCode[which];
                                ratePlanCode = common.ratePlanCode[which];
                                ratePlanName = common.ratePlan[which];
                                daywise = common.daywise[which];
                                txtCalendarRoomType.setText(ratePlanName);
                                currentItemInNext = which;
                                getData(currentDate, sdf.format(currentMonth.getTime()));
                            }
                        });
                // Building and showing the dialog sit in a try, so an error there is only logged.
                try {
                    android.app.AlertDialog alert = b.create();
                    ListView lv = alert.getListView();
                    lv.setDivider(new ColorDrawable(getResources().getColor(R.color.roomListDivider)));
                    lv.setDividerHeight(1);
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Built once here, so the title picker keeps offering the same months after the user
        // navigates.
        monthsList = common.monthsBetween(currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH));
        final String[] monthsArray = monthsList.toArray(new String[monthsList.size()]);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
                        getActivity());
                b.setTitle(Html.fromHtml("<font color='"
                        + getResources().getColor(R.color.roomListHeader)
                        + "'>Date</font>"));
                b.setItems(monthsArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                title.setText(monthsArray[which]);

                                // Each entry is read as a month name, one space, then the year.
                                // monthNameToNumber's result is passed straight to Calendar as its
                                // zero-based month.
                                String[] monthYear = monthsArray[which].split(" ");
                                month.set(Integer.parseInt(monthYear[1]), common.monthNameToNumber(monthYear[0]), 1);
                                currentDate = String.valueOf(android.text.format.DateFormat.format(
                                        "yyyy-M-dd", month));

                                // currentMonth is rebuilt from the chosen entry the same way as at
                                // creation, which gives the chosen month's last day.
                                currentMonth = Calendar.getInstance(); // Gets the current date and time
                                currentMonth.set(Integer.parseInt(monthYear[1]), common.monthNameToNumber(monthYear[0]), 1); //Set the date as first day of month
                                currentMonth.set(Calendar.DAY_OF_MONTH, currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

                                // todaysStaticDate uses "yyyy-M-dd", so the text between the first
                                // and last dash is the month number without padding. For example,
                                // March gives "3", and subtracting 1 gives 2, which matches
                                // zero-based Calendar.MONTH. When the chosen month is today's
                                // month of today's year, the fetch starts from today instead of
                                // the first day.
                                int todayMonth = Integer.parseInt(todaysStaticDate.substring(todaysStaticDate.indexOf("-") + 1, todaysStaticDate.lastIndexOf("-"))) - 1;
                                if (todayMonth == currentMonth.get(Calendar.MONTH) && todaysStaticDate.startsWith(currentMonth.get(Calendar.YEAR) + "-")) {
                                    currentDate = todaysStaticDate;
                                }

                                getData(currentDate, sdf.format(currentMonth.getTime()));
                            }
                        });
                try {
                    android.app.AlertDialog alert = b.create();
                    ListView lv = alert.getListView();
                    lv.setDivider(new ColorDrawable(getResources().getColor(R.color.roomListDivider)));
                    lv.setDividerHeight(1);
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // First fetch, from today to the last day of today's month.
        getData(currentDate, sdf.format(currentMonth.getTime()));
        ((TextView) v.findViewById(R.id.title)).setText(android.text.format.DateFormat.format(
                "MMMM yyyy", month));

        final RelativeLayout previous = (RelativeLayout) v
                .findViewById(R.id.previous);

        // setPreviousMonth refetches by itself and does nothing while today's month is shown.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviousMonth();
            }
        });

        final RelativeLayout next = (RelativeLayout) v.findViewById(R.id.next);
        // Moving forward has no limit. refreshCalendar must run after setNextMonth so that the
        // fetch uses the new currentDate and currentMonth.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });
        // Long presses are consumed with no action, so they do not also fire an item click.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                return true;
            }
        });
        // A swipe right clicks the previous-month control and a swipe left clicks next. Vertical
        // swipes are consumed and ignored.
        gridview.setOnTouchListener(new OnSwipeTouchListener() {
            public boolean onSwipeTop() {
                return true;
            }

            public boolean onSwipeRight() {
                previous.performClick();
                return true;
            }

            public boolean onSwipeLeft() {
                next.performClick();
                return true;
            }

            public boolean onSwipeBottom() {
                return true;
            }
        });

        // A tap marks the cell selected, builds Date values for today and for the tapped day, and
        // returns early for any day before today. Otherwise, when the plan can be edited or the
        // mode is booking, it opens the rate dialog filled with the day's rate and dates.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View itemView,
                                    int position, long id) {
                ((RatesAdapter) parent.getAdapter()).setSelected(itemView);
                // dayString is a static list on RatesAdapter, read at the tapped position. Its
                // entries are split on '-' into year, month and day, and are also parsed as
                // yyyy-MM-dd.
                final String selectedGridDate = RatesAdapter.dayString
                        .get(position);
                String[] separatedTime = selectedGridDate.split("-");

                String[] separatedTimeTStatic = todaysStaticDate.split("-");
                c = Calendar.getInstance();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat fmt1 = new SimpleDateFormat("dd-MMM-yyyy");
                c.set(Calendar.YEAR, Integer.parseInt(separatedTimeTStatic[0]));
                c.set(Calendar.MONTH, Integer.parseInt(separatedTimeTStatic[1]));
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(separatedTimeTStatic[2]));

                today = c.getTime();

                c.set(Calendar.YEAR, Integer.parseInt(separatedTime[0]));
                c.set(Calendar.MONTH, Integer.parseInt(separatedTime[1]));
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(separatedTime[2]));

                Date selectedDateString = c.getTime();

                // Parsing replaces the calendar-built values: today becomes midnight of
                // todaysStaticDate, and the selected day becomes midnight of its cell date. If a
                // parse fails, the value built above stays.
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd");
                    Date todaysStaticDT = formatterFrom.parse(todaysStaticDate);
                    today = todaysStaticDT;

                    Date datefrom = formatter.parse(selectedGridDate);
                    selectedDateString = datefrom;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Past dates cannot be edited
                if (!(today.equals(selectedDateString)) && !(selectedDateString.after(today))) {
                    return;
                }

                String gridvalue = separatedTime[2].replaceFirst("^0*", "");

                int gridvalueInt = Integer.parseInt(gridvalue);

                // Any exception while building the dialog ends in the outer catch, which shows
                // "Unable to update this room". This includes readOnly still being null or a tag
                // without '='.
                try {
                    ((RatesAdapter) parent.getAdapter()).setSelected(itemView);
                    // Editing needs readOnly equal to N ignoring case, unless the mode is Booking.
                    if ((readOnly.equalsIgnoreCase("N") || ratesOrBooking.equals("Booking"))) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                android.graphics.Color.TRANSPARENT));
                        // Not cancelable, so back presses and outside taps do not close it; only
                        // its own buttons do.
                        dialog.setCancelable(false);

                        dialog.setContentView(R.layout.ratedialog);

                        final Button image_close = (Button) dialog
                                .findViewById(R.id.image_close);
                        final Button btnMakeBooking = (Button) dialog.findViewById(R.id.btnMakeBooking);

                        text_from = (EditText) dialog
                                .findViewById(R.id.text_from);
                        text_to = (EditText) dialog.findViewById(R.id.text_to);
                        text_avail = (EditText) dialog
                                .findViewById(R.id.text_avail);

                        Button save = (Button) dialog
                                .findViewById(R.id.btn_apply);
                        text_from.setText(selectedGridDate);
                        // btnStartDate keeps the cell's own year-month-day text, which the pickers
                        // parse as their starting point.
                        btnStartDate = separatedTime[0] + "-"
                                + separatedTime[1] + "-" + separatedTime[2];
                        text_to.setText(selectedGridDate);

                        // Cell tag holds "rate=inventory"
                        String inventoryTemp = itemView.getTag().toString();
                        final String[] separatedInventory = inventoryTemp
                                .split("=");

                        if (separatedInventory != null
                                && separatedInventory.length > 0) {
                            // Index 1 exists only when the tag contains '='. The rate before it
                            // goes into the editable field.
                            inventory = separatedInventory[1];
                            text_avail.setText(separatedInventory[0]);
                        }

                        RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainLayout);
                        RelativeLayout roundCornerLayout = (RelativeLayout) dialog.findViewById(R.id.roundCornerLayout);
                        LinearLayout fromLayout = (LinearLayout) dialog.findViewById(R.id.fromLayout);
                        LinearLayout fromChildLayout = (LinearLayout) dialog.findViewById(R.id.fromChildLayout);
                        LinearLayout toLayout = (LinearLayout) dialog.findViewById(R.id.toLayout);
                        LinearLayout availablityLayout = (LinearLayout) dialog.findViewById(R.id.availablityLayout);

                        // In booking mode, a day-wise plan's To date cannot be edited and follows
                        // From.
                        if (!ratesOrBooking.equals("Rates") && daywise.equals("Y")) {
                            text_to.setEnabled(false);
                            text_to.setBackgroundResource(R.drawable.disableroundcorner_text);
                        }

                        // Taps on the dialog's layouts only close the soft keyboard.
                        mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                common.hideKeyboard(getActivity());
                            }
                        });

                        roundCornerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                common.hideKeyboard(getActivity());
                            }
                        });

                        fromLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                common.hideKeyboard(getActivity());
                            }
                        });

                        fromChildLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                common.hideKeyboard(getActivity());
                            }
                        });
                        toLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                common.hideKeyboard(getActivity());
                            }
                        });
                        availablityLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                common.hideKeyboard(getActivity());
                            }
                        });

                        // Both dates are shown as dd-MMM-yyyy. The grid exists only after a reply
                        // has run Locale.setDefault(Locale.US), so the month abbreviations are
                        // English, for example 05-Mar followed by the year.
                        try {
                            Date date = fmt.parse(selectedGridDate);
                            text_from.setText(fmt1.format(date).toString());
                            text_to.setText(fmt1.format(date).toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        image_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // The second button is relabeled CANCEL and dismisses the dialog.
                        btnMakeBooking.setText("CANCEL");
                        btnMakeBooking.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                if (ratesOrBooking.equals("Booking")) {
                                }
                            }
                        });

                        // Receives each picked date from pDateSetListener and writes it to the
                        // From or To field, unless the picker was cancelled. The month in the
                        // bundle is zero-based, hence the +1: month index 2 and day 5 build
                        // year-3-5, which is parsed and shown as 05-Mar with the year.
                        final Handler mHandler = new Handler() {
                            @SuppressLint("HandlerLeak")
                            @Override
                            public void handleMessage(Message msg) {
                                Bundle bundle = msg.getData();
                                if (datePickerDialogCancel == false) {
                                    mDay = bundle.getInt("set_day");
                                    mMonth = bundle.getInt("set_month");
                                    mYear = bundle.getInt("set_year");

                                    SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat formatterTo = new SimpleDateFormat("dd-MMM-yyyy");
                                    try {
                                        // datefrom and dateto are parsed from the same text, so
                                        // display and displayTo always hold equal strings.
                                        Date datefrom = formatterFrom.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
                                        String display = formatterTo.format(datefrom);

                                        Date dateto = formatterFrom.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
                                        String displayTo = formatterTo.format(dateto);

                                        // Picking From also moves btnStartDate, so the next To
                                        // picker opens on the day after the new start.
                                        if (txtFromOrTo) {
                                            btnStartDate = btnStartDate = mYear + "-" + (mMonth + 1) + "-" + mDay;
                                            text_from.setText(display);
                                        } else {
                                            btnEndDate = mYear + "-" + (mMonth + 1) + "-" + mDay;
                                            text_to.setText(display);
                                        }

                                        // In Rates mode, To always takes the picked date, so
                                        // picking From resets To to the same day. In booking mode,
                                        // a day-wise plan copies From into To and keeps To
                                        // disabled, and any other plan enables To and sets it to
                                        // the picked date.
                                        if (ratesOrBooking.equals("Rates")) {
                                            text_to.setText(display);
                                        } else {
                                            if (daywise.equals("Y")) {
                                                text_to.setEnabled(false);
                                                text_to.setText(text_from.getText());
                                            } else {
                                                text_to.setEnabled(true);
                                                text_to.setText(displayTo);
                                            }
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        };

                        // The picker calls this with a zero-based monthOfYear. The values are
                        // stored and forwarded in a Bundle to mHandler, which updates the fields.
                        final DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
                            // called when a date is picked in the dialog
                            public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
                                mDay = dayOfMonth;
                                mMonth = monthOfYear;
                                mYear = years;
                                Bundle b = new Bundle();
                                b.putInt("set_day", mDay);
                                b.putInt("set_month", mMonth);
                                b.putInt("set_year", mYear);
                                b.putString("set_date", "Set Date : " + Integer.toString(mDay) + " / " + Integer.toString(mMonth + 1) + " / " + Integer.toString(mYear));
                                Message msg = new Message();
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                            }
                        };

                        // -2 is DialogInterface.BUTTON_NEGATIVE. Pressing it sets the flag, so
                        // mHandler ignores any date that arrives until a date field is tapped
                        // again.
                        DialogInterface.OnClickListener dateClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == -2)
                                    datePickerDialogCancel = true;
                            }
                        };

                        // Opens the picker at btnStartDate. If parsing fails, the calendar stays
                        // at the current time and the picker still opens there. With no start
                        // date, null is passed to makeDatePicker.
                        text_from.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                txtFromOrTo = true;
                                datePickerDialogCancel = false;
                                Calendar calendar = Calendar.getInstance();

                                if (btnStartDate != null && !btnStartDate.equals("")) {

                                    try {
                                        calendar.setTime(fmt.parse(btnStartDate));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    common.makeDatePicker(getActivity(), pDateSetListener, dateClick, calendar).show();
                                } else
                                    common.makeDatePicker(getActivity(), pDateSetListener, dateClick, null).show();
                            }
                        });

                        // The To picker opens one day after the start date. Calendar.add rolls
                        // past month ends, so a start on the 31st of a 31-day month opens on the
                        // 1st of the next month. A parse failure here skips opening the picker.
                        text_to.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                txtFromOrTo = false;
                                datePickerDialogCancel = false;

                                Calendar cal = Calendar.getInstance();
                                try {
                                    if (btnStartDate != null && !btnStartDate.equals("")) {
                                        cal.setTime(fmt.parse(btnStartDate));
                                        cal.add(Calendar.DATE, 1);
                                        common.makeDatePicker(getActivity(), pDateSetListener, dateClick, cal).show();
                                    } else {
                                        common.makeDatePicker(getActivity(), pDateSetListener, dateClick, null).show();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Rates mode puts the cursor after the current rate; booking mode locks
                        // the rate field.
                        if (ratesOrBooking.equals("Rates")) {
                            save.setText("Change Rate");
                            text_avail.setSelection(text_avail.getText().length());
                        } else {
                            save.setText("Make Booking");
                            text_avail.setEnabled(false);
                        }

                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    common.hideKeyboard(getActivity());
                                    // A booking is refused when the tapped cell's inventory is "0"
                                    // or starts with '-'.
                                    if (ratesOrBooking.equals("Booking")) {
                                        if ((inventory != null && inventory
                                                .equals("0"))
                                                || inventory.toString().charAt(0) == '-') {
                                            common.ShowDialog(getActivity(),
                                                    "Inventory not available");
                                        } else {
                                            SimpleDateFormat fmtToDate = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat fmtFromDate = new SimpleDateFormat("dd-MMM-yyyy");

                                            try {
                                                // The displayed dd-MMM-yyyy texts are converted back
                                                // to yyyy-MM-dd and split, and the parts are written
                                                // into c with the month reduced by one for Calendar.
                                                // If parsing fails, date1 and date2 keep their
                                                // previous values.
                                                date1 = fmtToDate.format(fmtFromDate.parse(text_from.getText().toString()));
                                                date2 = fmtToDate.format(fmtFromDate.parse(text_to.getText().toString()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            String[] fromDate = date1.split("-");
                                            String[] toDate = date2.split("-");
                                            c.set(Calendar.YEAR, Integer
                                                    .parseInt(fromDate[0]));
                                            c.set(Calendar.MONTH, Integer
                                                    .parseInt(fromDate[1]) - 1);
                                            c.set(Calendar.DAY_OF_MONTH, Integer
                                                    .parseInt(fromDate[2]));
                                            Date dateOne = c.getTime();

                                            c.set(Calendar.YEAR, Integer
                                                    .parseInt(toDate[0]));
                                            c.set(Calendar.MONTH, Integer
                                                    .parseInt(toDate[1]) - 1);
                                            c.set(Calendar.DAY_OF_MONTH, Integer
                                                    .parseInt(toDate[2]));
                                            Date dateTwo = c.getTime();
                                            // The checks run in order: a rate starting with '-', a
                                            // From date before today, then To before From; the
                                            // first one that fails shows its message. c keeps the
                                            // time of day from when it was created, while today is
                                            // midnight, so a From of today is not before today.
                                            if (text_avail.getText().toString()
                                                    .charAt(0) == '-') {
                                                common.ShowDialog(getActivity(),
                                                        "Inventory should be positive number");
                                            } else if (dateOne.before(today)) {
                                                common.ShowDialog(getActivity(),
                                                        "Date should not be lower than today");
                                            } else if (dateTwo.before(dateOne)) {
                                                common.ShowDialog(getActivity(),
                                                        "From should be lower than to date");
                                            } else {
                                                // Passes the displayed dd-MMM-yyyy dates, the rate
                                                // text, and the plan's codes, name, index and
                                                // daywise flag to NewBookingActivity. The rate
                                                // dialog stays open behind it.
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        NewBookingActivity.class);
                                                intent.putExtra("fromdate",
                                                        text_from.getText()
                                                                .toString());
                                                intent.putExtra("todate",
                                                        text_to.getText()
                                                                .toString());
                                                intent.putExtra("rate",
                                                        text_avail.getText()
                                                                .toString());
                                                intent.putExtra("ratePlanCode",
                                                        ratePlanCode);
                                                intent.putExtra("roomTypeCode",
                                                        roomTypeCode);
                                                intent.putExtra("ratePlanName",
                                                        ratePlanName);
                                                intent.putExtra("position",
                                                        currentItemInNext);
                                                intent.putExtra("daywise",
                                                        daywise);
                                                startActivity(intent);
                                            }
                                        }

                                    } else {

                                        // The rate-change path needs a connection. An empty rate
                                        // is refused. A rate of 0, or any rate shorter than three
                                        // characters such as 75, asks for confirmation first; a
                                        // rate of 150 or longer is saved at once.
                                        common.hideKeyboard(getActivity());
                                        boolean res = common.isInternetAvailable(getActivity());
                                        if (res) {
                                            if (text_avail.getText().toString().equals("")) {
                                                common.ShowDialog(getActivity(), "Enter Rate");
                                            } else if (text_avail.getText().toString().equals("0")) {
                                                new AlertDialog.Builder(getActivity()).setMessage("Your rate will be changed to 0?")
                                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                saveData();
                                                            }
                                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                            } else if ((text_avail.getText().toString()).length() < 3) {
                                                new AlertDialog.Builder(getActivity()).setMessage("Your rate will be changed to " + (text_avail.getText().toString() + " ?"))
                                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                saveData();
                                                            }
                                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                            } else {
                                                saveData();
                                            }
                                            // The rate dialog is dismissed in every branch here,
                                            // including after the Enter Rate message. saveData
                                            // still reads its From, To and rate fields after the
                                            // dismissal when confirmed from a prompt.
                                            dialog.dismiss();
                                        } else {
                                            common.ShowDialog(getActivity(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.nointernet));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        if (separatedInventory != null
                                && separatedInventory.length > 0) {
                            dialog.show();
                        }
                    } else {
                        common.ShowDialog(getActivity(), "Read only rate plan, Unable to update this rate plan.");
                    }
                } catch (Exception e) {
                    common.ShowDialog(getActivity(), "Unable to update this room.");
                }
            }
        });

        return v;
    }

    /**
     * Moves month to day 1 of the following month and recomputes currentDate and currentMonth to
     * match. It does not fetch, so callers follow it with refreshCalendar.
     */
    protected void setNextMonth() {
        // Going forward from the last month of the year moves to the first month of the next year,
        // on day 1. Otherwise the month is raised, also on day 1, so the whole month is fetched.
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1),
                    month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.set(month.get(GregorianCalendar.YEAR),
                    month.get(GregorianCalendar.MONTH) + 1, 1);
        }
        // Formatted like todaysStaticDate, with the month unpadded and the day padded, so month 4,
        // day 1 ends in -4-01.
        currentDate = String.valueOf(android.text.format.DateFormat.format(
                "yyyy-M-dd", month));

        currentMonth = Calendar.getInstance(); // Gets the current date and time
        currentMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1); //Set the date as first day of month
        currentMonth.set(Calendar.DAY_OF_MONTH, currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

        sdf = new SimpleDateFormat("yyyy-M-dd");

    }

    /**
     * Moves back one month only when the shown month is not today's month, so going back stops at
     * the current month. When the step lands on today's month, currentDate is reset to today so
     * the fetch starts from today; the method then refreshes by itself.
     */
    protected void setPreviousMonth() {
        String[] calCurrentDate = String.valueOf(android.text.format.DateFormat.format(
                "yyyy-M-dd", month)).split("-");
        String[] todaysCalDate = todaysStaticDate.split("-");

        // Both keys are year and month taken from the same yyyy-M-dd pattern, so they match
        // exactly when the shown month is today's month.
        String stringTeststring = todaysCalDate[0] + "-" + todaysCalDate[1];
        String stringTwo = calCurrentDate[0] + "-" + calCurrentDate[1];

        // Do not go back past the current month
        if (!stringTeststring.equals(stringTwo)) {
            if (month.get(GregorianCalendar.MONTH) == month
                    .getActualMinimum(GregorianCalendar.MONTH)) {
                month.set((month.get(GregorianCalendar.YEAR) - 1),
                        month.getActualMaximum(GregorianCalendar.MONTH), 1);
            } else {
                // Only MONTH changes here and the day is kept. Every path that leaves today's
                // month sets the day to 1, so the day is 1 whenever this branch runs.
                month.set(GregorianCalendar.MONTH,
                        month.get(GregorianCalendar.MONTH) - 1);
            }

            currentDate = String.valueOf(android.text.format.DateFormat.format(
                    "yyyy-M-dd", month));

            currentMonth = Calendar.getInstance(); // Gets the current date and time
            currentMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1); //Set the date as first day of month
            currentMonth.set(Calendar.DAY_OF_MONTH, currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

            // Same today-month check as in the title picker.
            int todayMonth = Integer.parseInt(todaysStaticDate.substring(todaysStaticDate.indexOf("-") + 1, todaysStaticDate.lastIndexOf("-"))) - 1;
            if (todayMonth == currentMonth.get(Calendar.MONTH) && todaysStaticDate.startsWith(currentMonth.get(Calendar.YEAR) + "-")) {
                currentDate = todaysStaticDate;
            }

            refreshCalendar();
        }
    }

    /**
     * Returns the day after d, both in dd-MMM-yyyy. Calendar.add carries over month and year ends,
     * so the last day of a year gives 01-Jan of the next year. Returns null if d does not parse.
     */
    public String addDay(String d) {
        String dateInString = d;
        Date date;
        try {
            date = new SimpleDateFormat("dd-MMM-yyyy").parse(dateInString);

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);

            return formatter.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressWarnings("unused")
    protected void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * adapter and handler are created only in getData's completion callback, so before the first
     * fetch has completed only the fetch runs.
     */
    public void refreshCalendar() {
        // The old adapter is refreshed before the fetch starts; the fetch's reply then replaces it
        // with a new adapter.
        if (adapter != null) {
            adapter.refreshDays();
            adapter.notifyDataSetChanged();
            handler.post(calendarUpdater);
        }

        // Fetches from currentDate to the last day of the shown month, then shows the month name
        // and year in the title.
        String checkShowMonthDate = sdf.format(currentMonth.getTime());
        getData(currentDate, checkShowMonthDate);
        title.setText(DateFormat.format(
                "MMMM yyyy", month));
    }


    /*
     * Method to get Rates and Inventory
     * */
    public void getData(String currentDate, String checkShowMonthDate) {
        // The no-data flag is reset first, so it reflects only the latest reply.
        NodataAvailable = false;

        // Without a connection, nothing is cleared or fetched and a no-internet message is shown.
        boolean res = common.isInternetAvailable(getActivity());
        if (res) {
            // The lists are cleared now, before the reply, so they hold only this fetch's days
            // once it fills them.
            ratesList.clear();
            countList.clear();
            // Each call takes the next fetch number, and the reply below is dropped if a later
            // fetch has started. If fetches 1 and 2 start in quick succession, a late reply to 1
            // finds fetches equal to 2 and returns.
            final int fetch = ++fetches;

            final RatesASync rate = new RatesASync(getActivity());
            rate.execute(new String[]{currentDate, checkShowMonthDate, roomTypeCode, ratePlanCode});
            rate.setMyTaskCompleteListener(new RatesASync.OnTaskComplete() {
                @Override
                public void setMyTaskComplete(String result) {
                    if (fetch != fetches) {
                        return;
                    }
                    try {
                        // An OTA_ErrorRS reply passes its message to common.isLogout and shows it.
                        // The grid is still rebuilt below from the emptied lists.
                        JSONObject rateObj = new JSONObject(result);
                        if (rateObj.has("OTA_ErrorRS")) {
                            common.isLogout(rateObj.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"), getContext());
                            common.ShowDialog(getActivity(), rateObj.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                        } else {
                            // Only the first RoomRate is read. Its Rates array gives one entry per
                            // date, and its ReadOnly value sets readOnly.
                            JSONArray roomArray = rateObj.getJSONObject("OTA_HotelRateRS").getJSONObject("RoomRates").getJSONArray("RoomRate");
                            JSONArray rateArray = roomArray.getJSONObject(0).getJSONArray(
                                    "Rates");
                            Log.d("", "ReadOnly" + rateObj.getJSONObject("OTA_HotelRateRS").getJSONObject(
                                    "RoomRates").getJSONArray("RoomRate").getJSONObject(
                                    0).getString("ReadOnly"));
                            readOnly = rateObj.getJSONObject("OTA_HotelRateRS").getJSONObject(
                                    "RoomRates").getJSONArray("RoomRate").getJSONObject(
                                    0).getString("ReadOnly");

                            for (int j = 0; j < rateArray.length(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                HashMap<String, String> countmap = new HashMap<String, String>();
                                JSONObject ratesObj = rateArray.getJSONObject(j);

                                // Each entry adds a map from EffectiveDate to AmountAfterTax and a
                                // matching map to Count, so index j refers to the same date in
                                // both lists.
                                map.put(ratesObj.getString("EffectiveDate"), ratesObj.getString("AmountAfterTax"));
                                ratesList.add(map);

                                countmap.put(ratesObj.getString("EffectiveDate"), ratesObj.getString("Count"));
                                countList.add(countmap);
                            }
                            if (rateArray.length() == 0) {
                                NodataAvailable = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NodataAvailable = true;
                    }
                    // The default locale is set to US before the adapter is built, and it also
                    // governs later date formatting in the rate dialog.
                    Locale.setDefault(Locale.US);
                    itemmonth = (GregorianCalendar) month.clone();
                    // A new adapter and handler are made on every accepted reply. month is passed
                    // as is, while itemmonth holds a copy.
                    adapter = new RatesAdapter(getActivity(), month, ratesList, todaysStaticDate, countList);
                    gridview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    handler = new Handler();
                    handler.post(calendarUpdater);
                }
            });
        } else {
            common.ShowDialog(getActivity(), getResources().getString(R.string.nointernet));
        }
    }

    /*
     * Method to save rates
     * */
    public void saveData() {
        // Checks the rate dialog's From and To against today and against each other, then sends
        // the rate, plan codes and dates to UpdateASync. On Success it shows a confirmation whose
        // OK refetches the current range; an OTA_ErrorRS reply shows its message instead.
        final UpdateASync update = new UpdateASync(getActivity());

        SimpleDateFormat fmtToDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fmtFromDate = new SimpleDateFormat("dd-MMM-yyyy");

        try {
            date1 = fmtToDate.format(fmtFromDate.parse(text_from.getText().toString()));
            date2 = fmtToDate.format(fmtFromDate.parse(text_to.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same conversion as in the booking path: the month is reduced by one for Calendar, and
        // c's time of day lets a From of today pass. It depends on c and today from the last cell
        // tap.
        String[] fromDate = date1.split("-");
        String[] toDate = date2.split("-");
        c.set(Calendar.YEAR, Integer.parseInt(fromDate[0]));
        c.set(Calendar.MONTH, Integer.parseInt(fromDate[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fromDate[2]));
        Date dateOne = c.getTime();

        c.set(Calendar.YEAR, Integer.parseInt(toDate[0]));
        c.set(Calendar.MONTH, Integer.parseInt(toDate[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(toDate[2]));
        Date dateTwo = c.getTime();

        if (dateOne.before(today)) {
            common.ShowDialog(getActivity(), "Date should not be lower than today");
        } else if (dateTwo.before(dateOne)) {
            common.ShowDialog(getActivity(), "From should be lower than to date");
        } else {
            // Arguments in order: room type, plan code, From and To as yyyy-MM-dd, the rate text,
            // and the literal Inventory.
            update.execute(new String[]{roomTypeCode, ratePlanCode,
                    date1, date2, text_avail.getText().toString(),
                    "Inventory"});
            update.setMyTaskCompleteListener(new UpdateASync.OnTaskComplete() {
                @Override
                public void setMyTaskComplete(
                        String result) {
                    try {
                        // object and checkWarningStatus parse the same text. An error reply
                        // returns before the status is read.
                        JSONObject object = new JSONObject(result);
                        try {
                            JSONObject checkWarningStatus = new JSONObject(result);
                            if (checkWarningStatus.has("OTA_ErrorRS")) {
                                common.ShowDialog(getActivity(), checkWarningStatus.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Success is read as the string under OTA_HotelRateCountNotifRQ and
                        // compared ignoring case. A missing key throws and shows the
                        // server-not-responding message.
                        String status = (object.getString("OTA_HotelRateCountNotifRQ"));
                        if (status != null
                                && status.equalsIgnoreCase("Success")) {
                            new AlertDialog.Builder(getActivity()).setMessage(("Rate Updated between " + date1 + " and " + date2 + " to " + text_avail.getText().toString()) + ". Changes will apply to all channels integrated.").
                                    setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK refetches with the current currentDate and month
                                            // end, so the grid shows the new rate.
                                            getData(currentDate, sdf.format(currentMonth.getTime()));
                                        }
                                    }).show();
                        } else {
                            common.ShowDialog(getActivity(), "Server not responding try again");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        common.ShowDialog(getActivity(), "Server not responding try again");
                    }
                }
            });
        }
    }

    /*
     * For calendar swipe
     * */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        /**
         * Every touch event is fed to this detector. Only flings are acted on, through the four
         * onSwipe methods that a subclass overrides.
         */
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener() {
            gestureDetector = new GestureDetector(new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result, which is true only when a fling was claimed by an
            // override. Other touches, such as taps, still reach the grid's own handling.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Horizontal flings need more than 100 pixels of travel and more than 100 pixels per
             * second. The T values set the narrower vertical window.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;
            private static final int SWIPE_T_THRESHOLD = 40;
            private static final int SWIPE_T_VELOCITY_THRESHOLD = 40;

            @Override
            public boolean onDown(MotionEvent e) {

                // SimpleOnGestureListener.onDown returns false.
                return super.onDown(e);
            }

            /**
             * Classifies a fling by its larger axis, with a tie counting as vertical. For example,
             * a travel of -150 pixels across at 500 pixels per second is a left swipe, which here
             * shows the next month.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) <= Math.abs(diffY)) {
                        // The vertical window works out to travel above 20 and below 35 pixels,
                        // from 40/2 and 40-5, and speed above 35. A 30-pixel downward fling at
                        // speed 50 counts, while a 60-pixel one does not.
                        if (Math.abs(diffY) > SWIPE_T_THRESHOLD / 2 && Math.abs(diffY) < (SWIPE_T_THRESHOLD - 5) && Math.abs(velocityY) > SWIPE_T_VELOCITY_THRESHOLD / 2 && Math.abs(velocityY) > (SWIPE_T_VELOCITY_THRESHOLD - 5)) {
                            if (diffY > 0) {
                                result = onSwipeBottom();
                            } else {
                                result = onSwipeTop();
                            }
                        }
                    } else {

                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                result = onSwipeRight();
                            } else {
                                result = onSwipeLeft();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Any exception leaves result false, so the event is treated as unhandled.
                    exception.printStackTrace();
                }
                return result;
            }
        }

        /**
         * These defaults claim nothing. The fragment's subclass overrides all four.
         */
        public boolean onSwipeRight() {
            return false;
        }

        public boolean onSwipeLeft() {
            return false;
        }

        public boolean onSwipeTop() {
            return false;
        }

        public boolean onSwipeBottom() {
            return false;
        }
    }

}
