/*
 * Lets a user enter a hotel booking for one rate plan over a date range, with one editable amount
 * per date, and send it. onCreate reads the range, a rate-plan position and an optional room-type
 * filter from the intent extras and loads room types from the local database. It then reads the
 * active plan from common's parallel arrays at index currentItemInNext. Any change of plan or
 * dates runs callGetData, which works out the request range and calls getData; the rate reply
 * fills ratesList, and addRowsToTable turns it into rows whose EditTexts are kept in editTextList.
 * Picked dates travel from listener1 through mHandler onto the date buttons, and saveData builds
 * the booking request from the buttons, the form and editTextList.
 */
package com.misalin.channelmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.http.NewBookingASync;
import com.misalin.channelmanager.http.RatesASync;
import com.misalin.channelmanager.models.RoomTypes;
import com.misalin.channelmanager.utilities.BookingFilters;
import com.misalin.channelmanager.utilities.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBookingActivity extends Activity {
    DatabaseHandler db;
    Button btn_select_room, end_date, start_date;
    LinearLayout adultLayout, childrenLayout, roomLayout;
    LinearLayout rl5,rl4;
    TextView txtCalendarRoomType;
    RelativeLayout rl2;
    /**
     * Holds the amount field of every rate row, in the order the rows were added. saveData reads
     * each field's tag as the date and its text as the amount, so this list is cleared whenever
     * the table is rebuilt.
     */
    private List<EditText> editTextList = new ArrayList<EditText>();
    Button btnSave, btnRoomNext, btnRoomPrevious, btnCancel;
    Calendar cal;
    EditText txtFirstName, txtLastName, txtComments,
            txtAdults, txtNumberOfUnits, txtChildren, txtPhoneNumber, txtEmail;
    List<RoomTypes> roomTypes;
    TableLayout t_layout;
    ImageView img_cancel;
    /**
     * Set true when the date picker's negative button is pressed and reset to false each time a
     * picker is opened; mHandler drops a picked date while it is true.
     */
    Boolean datePickerDialogCancel = false;
    Handler mHandler;
    DatePickerDialog.OnDateSetListener listener1;
    DialogInterface.OnClickListener clickListener;
    /**
     * True while the start-date picker is open and false for the end-date picker; mHandler uses it
     * to decide which button a picked date belongs to.
     */
    Boolean startOrEndDate = false;
    /**
     * btnStartDate holds the start date in dd-MMM-yyyy form and is where the start-date picker
     * opens.
     */
    private String btnStartDate, btnEndDate;
    /**
     * Last picked day, month and year. mMonth is zero-based as DatePicker supplies it, so one is
     * added before formatting; the starting values are overwritten before mHandler reads them.
     */
    int mDay = 15;
    int mMonth = 7;
    int mYear = 2012;
    String[] adults = {"1", "2", "3"};
    String[] children = {"1", "2"};
    RelativeLayout mainLayout;
    RadioButton rdHomeAway,rdYourWeb;
    String RoomType;
    View view3;
    /**
     * myFormat is the yyyy-MM-dd form sent to the rate service and fromUser the dd-MMM-yyyy form
     * shown on the date buttons. Several methods declare locals with the same names but swapped
     * patterns.
     */
    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Start and end of the last rate request in yyyy-MM-dd form. callGetData and saveData
     * overwrite them, and they keep their old values when a parse fails.
     */
    String date1 = "", date2 = "";
    String ID_Context, MessagePassword, hotelCode;
    /**
     * Index into common's parallel arrays roomTypeCode, ratePlanCode, ratePlan and daywise. The
     * previous and next buttons wrap it using common.roomCategory.length as the count.
     */
    int currentItemInNext = 0;
    String ratePlanCode;
    String ratePlanName;
    String roomTypeCode;
    String rates;
    String inventory;
    /**
     * A daywise value of "Y" marks a plan booked by the single day: the end date is locked to the
     * start date and only one day of rates is fetched.
     */
    private String daywise;
    String group;

    /**
     * Each map holds one date-to-amount pair, so list order is the order in which the table rows
     * are drawn.
     */
    ArrayList<HashMap<String, String>> ratesList = new ArrayList<>();
    String fromdate;
    String todate;
    private String roomCategory;

    /**
     * Whole days between the start and end dates, made non-negative.
     */
    int numberofdays;

    /**
     * Returns false for null; otherwise the whole text must match Android's EMAIL_ADDRESS pattern,
     * not just part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_booking_layout);
        txtCalendarRoomType = (TextView) findViewById(R.id.txtCalendarRoomType);
        btnRoomNext = (Button) findViewById(R.id.btnRoomNext);
        btnRoomPrevious = (Button) findViewById(R.id.btnRoomPrevious);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        rdHomeAway = (RadioButton) findViewById(R.id.rdHomeAway);
        rdYourWeb = (RadioButton) findViewById(R.id.rdYourWeb);
        adultLayout = (LinearLayout) findViewById(R.id.adultLayout);
        childrenLayout = (LinearLayout) findViewById(R.id.childrenLayout);
        roomLayout = (LinearLayout) findViewById(R.id.roomLayout);
        rl2=(RelativeLayout)findViewById(R.id.rl2);
        rl5=(LinearLayout)findViewById(R.id.rl4);
         rl4=(LinearLayout)findViewById(R.id.rl4);
        txtNumberOfUnits = (EditText) findViewById(R.id.txt_rooms);
        // Group-hotel flag from preferences, "N" when unset; saveData passes it into the booking
        // request.
        group = common.getPreferenceString(NewBookingActivity.this, "groupHotel", "N");
        // Without extras, fromdate, todate, rates and inventory stay null. The plan fields are
        // taken from common's arrays further down whatever the extras say.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromdate = bundle.getString("fromdate");
            todate = bundle.getString("todate");
            ratePlanCode = bundle.getString("ratePlanCode");
            ratePlanName = bundle.getString("ratePlanName");
            roomTypeCode = bundle.getString("roomTypeCode");
            rates = bundle.getString("rate");
            inventory = bundle.getString("inventory");
            RoomType = bundle.getString("RoomType");
            // getInt returns 0 when no position was passed, so the first plan is used.
            currentItemInNext = bundle.getInt("position");
            daywise = bundle.getString("daywise");
        }
        db = new DatabaseHandler(this);
        // A RoomType extra narrows the loaded room types to that category; otherwise every room
        // type is loaded.
        if (RoomType != null) {
            Log.d("", "RoomType in New" + RoomType);
            // quotes are doubled so the name stays a single SQL string literal
            roomTypes = db.getAllRoomTypes("where RoomCatgName='" + RoomType.replace("'", "''") + "'");
        } else {
            roomTypes = db.getAllRoomTypes("");
        }

        // The loaded room types are handed to common, and from here on the plan code, name and
        // daywise flag are read from common's arrays by index.
        common.setRoomTypeCodeForDialog(roomTypes);

        // A non-empty inventory extra overrides the position extra and starts at the first entry.
        if (inventory != null) {
            if (!inventory.equals("")) {
                currentItemInNext = 0;
            }
        }
        // The index must lie within common's arrays; an out-of-range position extra throws here.
        roomTypeCode = common.roomTypeCode[currentItemInNext];
        ratePlanCode = common.ratePlanCode[currentItemInNext];
        ratePlanName = common.ratePlan[currentItemInNext];
        // daywise must be non-null for the equals checks further down, and it comes from
        // common.daywise at this index.
        daywise = common.daywise[currentItemInNext];
        txtCalendarRoomType.setText(common.ratePlan[currentItemInNext]);

        // Tapping the plan name opens a list of every entry in common.ratePlan. Picking one
        // switches all plan fields to that index, resets the end date and reloads the rates.
        txtCalendarRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
                final AlertDialog.Builder adb = new AlertDialog.Builder(NewBookingActivity.this);
                final String title = "Room List";

                adb.setTitle(Html.fromHtml("<font color='"
                        + getResources().getColor(R.color.roomListHeader) + "'>"
                        + title + "</font>"));

                adb.setItems(common.ratePlan, (new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // item is the position of the tapped entry, so it indexes the other
                        // parallel arrays at the same place. currentItemInNext follows it so the
                        // previous and next buttons continue from here.
                        roomTypeCode = common.roomTypeCode[item];
                        ratePlanCode = common.ratePlanCode[item];
                        ratePlanName = common.ratePlan[item];
                        daywise = common.daywise[item];
                        txtCalendarRoomType.setText(ratePlanName);
                        currentItemInNext = item;

                        // Day-wise plans lock the end date to fromdate and grey it out. Other
                        // plans get an editable end date: a same-day range is stretched to the
                        // next day with addDay, otherwise todate is shown again.
                        if (daywise.equals("Y")) {
                            end_date.setEnabled(false);
                            end_date.setText(fromdate);
                            end_date.setBackgroundResource(R.color.calendar_grid_line_inner_horizontal_color);

                        } else {
                            if (fromdate.equals(todate)) {
                                end_date.setEnabled(true);
                                end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                                String toDate = addDay(fromdate);
                                end_date.setText(toDate);
                            } else {
                                end_date.setEnabled(true);
                                end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                                String toDate = todate;
                                end_date.setText(toDate);
                            }

                        }
                        // callGetData reads the start and end buttons just set, so it must run
                        // after them.
                        callGetData();
                    }

                }));

                // The dialog is created first so its ListView divider colour and height can be set
                // before it is shown; any failure is only printed.
                try {
                    AlertDialog ad = adb.create();
                    ListView lv= ad.getListView();
                    lv.setDivider(new ColorDrawable(getResources().getColor(R.color.roomListDivider)));
                    lv.setDividerHeight(1);
                    ad.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Steps back one plan, wrapping from the first entry to the last. With four entries, index
        // 0 becomes 3. The end-date handling then matches the plan-list dialog.
        btnRoomPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
                currentItemInNext--;

                // Both branches load the same fields; this one only moves the index to the last
                // entry first.
                if (currentItemInNext < 0) {

                    currentItemInNext = common.roomCategory.length - 1;
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);
                    if (daywise.equals("Y")) {
                        end_date.setEnabled(false);
                        end_date.setText(fromdate);
                        end_date.setBackgroundResource(R.color.calendar_grid_line_inner_horizontal_color);

                    } else {
                        if (fromdate.equals(todate)) {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = addDay(fromdate);
                            end_date.setText(toDate);
                        } else {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = todate;
                            end_date.setText(toDate);
                        }

                    }
                    callGetData();
                } else {
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);

                    if (daywise.equals("Y")) {
                        end_date.setEnabled(false);
                        end_date.setText(fromdate);
                        end_date.setBackgroundResource(R.color.calendar_grid_line_inner_horizontal_color);

                    } else {
                        if (fromdate.equals(todate)) {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = addDay(fromdate);
                            end_date.setText(toDate);
                        } else {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = todate;
                            end_date.setText(toDate);
                        }

                    }
                    callGetData();
                }
            }
        });


        // Steps forward one plan, wrapping past the last entry back to 0. With four entries, index
        // 3 becomes 0.
        btnRoomNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
                currentItemInNext++;

                if (currentItemInNext >= common.roomCategory.length) {
                    currentItemInNext = 0;
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);

                    if (daywise.equals("Y")) {
                        end_date.setEnabled(false);
                        end_date.setText(fromdate);
                        end_date.setBackgroundResource(R.color.calendar_grid_line_inner_horizontal_color);

                    } else {
                        if (fromdate.equals(todate)) {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = addDay(fromdate);
                            end_date.setText(toDate);
                        } else {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = todate;
                            end_date.setText(toDate);
                        }

                    }

                    callGetData();

                } else {
                    roomTypeCode = common.roomTypeCode[currentItemInNext];
                    ratePlanCode = common.ratePlanCode[currentItemInNext];
                    ratePlanName = common.ratePlan[currentItemInNext];
                    daywise = common.daywise[currentItemInNext];
                    txtCalendarRoomType.setText(ratePlanName);
                    if (daywise.equals("Y")) {
                        end_date.setEnabled(false);
                        end_date.setText(fromdate);
                        end_date.setBackgroundResource(R.color.calendar_grid_line_inner_horizontal_color);

                    } else {
                        if (fromdate.equals(todate)) {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = addDay(fromdate);
                            end_date.setText(toDate);
                        } else {
                            end_date.setEnabled(true);
                            end_date.setBackgroundColor(Color.parseColor("#dbdbdb"));
                            String toDate = todate;
                            end_date.setText(toDate);
                        }

                    }
                    callGetData();
                }
            }
        });

        // Taps on the surrounding layouts only hide the soft keyboard.
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
            }
        });

        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);

            }
        });

        adultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
            }
        });
        childrenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);

            }
        });
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);

            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);

            }
        });
        view3 = findViewById(R.id.view3);
        // Credentials and hotel code come from preferences and are empty when unset; saveData
        // passes them into the booking request.
        ID_Context = common.getPreferenceString(NewBookingActivity.this, "ID_Context", "");
        MessagePassword = common.getPreferenceString(NewBookingActivity.this, "MessagePassword", "");
        hotelCode = common.getPreferenceString(NewBookingActivity.this, "hotelcode", "");
        btn_select_room = (Button) findViewById(R.id.btn_select_room);
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        // cal is where a date picker opens. The start picker moves it to btnStartDate, and the end
        // picker replaces it with a new Calendar.
        cal = Calendar.getInstance();
        t_layout = (TableLayout) findViewById(R.id.t_layout);
        txtFirstName = (EditText) findViewById(R.id.txt_f_name);
        txtLastName = (EditText) findViewById(R.id.txt_l_name);
        txtComments = (EditText) findViewById(R.id.txt_comment);
        txtAdults = (EditText) findViewById(R.id.txt_adults);
        txtChildren = (EditText) findViewById(R.id.txt_children);
        txtPhoneNumber = (EditText) findViewById(R.id.txt_contact);
        txtEmail = (EditText) findViewById(R.id.txt_email);
        start_date = (Button) findViewById(R.id.start_date);
        end_date = (Button) findViewById(R.id.end_date);
        btnSave = (Button) findViewById(R.id.btn_save);
        t_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);

            }
        });
        // The buttons show the extras unchanged, so those must already be in dd-MMM-yyyy form for
        // the parsing below and in callGetData.
        start_date.setText(fromdate);
        end_date.setText(todate);
        // Applies the same end-date lock as the plan dialog to the plan chosen at startup.
        if (daywise.equals("Y")) {
            end_date.setEnabled(false);
            end_date.setText(fromdate);
            end_date.setBackgroundResource(R.color.calendar_grid_line_inner_horizontal_color);

        }

        // This local has the same dd-MMM-yyyy pattern as the field of the same name.
        SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
        // The range is parsed and rates are requested only when a start date came in; otherwise
        // date1 and date2 stay empty until a date is picked. todate is split as well, so it must
        // be present whenever fromdate is.
        if (fromdate != null && !fromdate.equals("")) {
            String arr[] = fromdate.split("-");
            // btnStartDate takes the same dd-MMM-yyyy text, so the start picker later opens on the
            // passed start date.
            btnStartDate = arr[0] + "-" + arr[1] + "-" + arr[2];

            String arrTo[] = todate.split("-");
            btnEndDate = arrTo[0] + "-" + arrTo[1] + "-" + arrTo[2];

            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Both dates are converted from the display form to yyyy-MM-dd.
                date1 = myFormat.format(fromUser.parse(fromdate));
                date2 = myFormat.format(fromUser.parse(todate));

                Date convertedDate1 = null, convertedDate2 = null;
                convertedDate1 = fromUser.parse(fromdate);
                convertedDate2 = fromUser.parse(todate);

                // A range whose start and end are the same day is widened to end on the following
                // day. For a day-wise plan the end is then set back to the start text.
                if (!start_date.getText().toString().equals("")) {
                    if (start_date.getText().toString().equals(end_date.getText().toString())) {

                        Calendar c = Calendar.getInstance();
                        c.setTime(myFormat.parse(date1));
                        c.add(Calendar.DATE, 1);  // number of days to add
                        end_date.setText(fromUser.format(c.getTime()));

                        if (daywise.equals("Y")) {
                            end_date.setEnabled(false);
                            end_date.setText(start_date.getText());
                        }

                    }
                }

                // diff is start minus end, which is negative for a forward range. A three-day gap
                // gives -259200000 ms, then -3 days, then 3 after abs.
                long diff = convertedDate1.getTime() - convertedDate2.getTime();

                // The conversion truncates toward zero, so a gap of 2 days and 23 hours counts as
                // 2.
                numberofdays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                numberofdays = Math.abs(numberofdays);
                Calendar start = Calendar.getInstance();
                start.setTime(convertedDate1);
                Calendar end = Calendar.getInstance();
                end.setTime(convertedDate2);
                // With no inventory extra, ratesList is pre-filled with the passed rate for each
                // day.
                if (inventory == null) {
                    ratesList.clear();

                    if (!start_date.getText().toString().equals("")) {
                        if (start_date.getText().toString().equals(end_date.getText().toString())) {
                            HashMap<String, String> ratesWithDate = new HashMap<String, String>();
                            ratesWithDate.put(myFormat.format(fromUser.parse(start_date.getText().toString())), rates);
                            ratesList.add(ratesWithDate);
                        }
                    }

                    // Walks start forward one day at a time while it is not after end, so both
                    // ends are included and start is changed in place. A three-day gap yields four
                    // entries.
                    for (Date date = start.getTime(); !start.after(end); start.add(Calendar.DATE, 1), date = start.getTime()) {
                        HashMap<String, String> ratesWithDate = new HashMap<String, String>();
                        ratesWithDate.put(myFormat.format(date), rates);
                        ratesList.add(ratesWithDate);
                    }

                    // For a gap of exactly one day the list is replaced by a single entry for the
                    // start date.
                    if (numberofdays == 1) {
                        ratesList.clear();
                        HashMap<String, String> ratesWithDate = new HashMap<String, String>();
                        ratesWithDate.put(myFormat.format(fromUser.parse(start_date.getText().toString())), rates);
                        ratesList.add(ratesWithDate);
                    }

                }

                if (inventory != null && !inventory.equals("")) {
                    callGetData();
                } else {
                    callGetData();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both run in onCreate so that mHandler, listener1 and clickListener exist before any date
        // button can be tapped.
        datePickerDialogListener();
        ClickListeners();
    }

    /**
     * Parses a dd-MMM-yyyy date, adds one day with Calendar so month and year roll over, and
     * formats it back. For example, the last day of a month becomes the 1st of the next. Returns
     * null when the text cannot be parsed.
     */
    public String addDay(String dateInString) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String finalDate = null;
        Date newDate = null;
        try {
            newDate = sdf.parse(dateInString);
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            c.add(Calendar.DATE, 1);  // number of days to add
            String output = sdf.format(c.getTime());
            finalDate = output;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Wires the close, start-date, end-date and save buttons; onCreate calls it after
     * datePickerDialogListener.
     */
    public void ClickListeners() {

        // Closing leaves the screen without sending anything.
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the picker on btnStartDate when it is set, otherwise on cal's current date. A
        // parse failure also leaves cal where it was.
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
                startOrEndDate = true;
                datePickerDialogCancel = false;
                if (btnStartDate != null) {
                    try {
                        cal.setTime(fromUser.parse(btnStartDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                common.makeDatePicker(NewBookingActivity.this, listener1, clickListener, cal).show();

            }
        });

        // Opens the end picker one day after btnStartDate when no end is shown, otherwise on the
        // shown end date. If parsing fails, cal stays a fresh Calendar on the current date.
        end_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                common.hideKeyboard(NewBookingActivity.this);
                startOrEndDate = false;
                datePickerDialogCancel = false;
                if (!start_date.getText().equals("")) {
                    try {
                        if (end_date.getText().toString().equals("")) {
                            cal = Calendar.getInstance();
                            cal.setTime(fromUser.parse(btnStartDate));
                            cal.add(Calendar.DATE, 1);

                        } else {
                            cal = Calendar.getInstance();
                            cal.setTime(fromUser.parse(end_date.getText().toString()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    common.makeDatePicker(NewBookingActivity.this, listener1, clickListener, cal).show();
                } else {
                    common.makeDatePicker(NewBookingActivity.this, listener1, clickListener, cal).show();
                }
            }
        });

        // Save only validates and asks for confirmation; the request itself is sent from saveData.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }


    /**
     * Creates the three objects that carry a date pick. listener1 receives the pick and packs it
     * into a Message, mHandler applies it to the date buttons, and clickListener records a cancel.
     */
    public void datePickerDialogListener() {
        // Created on the thread running onCreate, so handleMessage runs on the UI thread and may
        // touch the views.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The Bundle carries the set_day, set_month and set_year keys written by
                // listener1.
                Bundle bundle = msg.getData();
                // A pick that follows a Cancel press is ignored.
                if (datePickerDialogCancel == false) {
                    mDay = bundle.getInt("set_day");
                    mMonth = bundle.getInt("set_month");
                    mYear = bundle.getInt("set_year");
                    SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    try {
                        // The picked parts are joined as y-M-d with the month made one-based,
                        // parsed with the local yyyy-MM-dd format and printed as dd-MMM-yyyy. The
                        // locals swap the patterns of the same-named fields.
                        String reformattedStr = myFormat.format(fromUser.parse(mYear + "-" + (mMonth + 1) + "-" + mDay));
                        if (startOrEndDate == true) {
                            btnStartDate = reformattedStr;
                            // SimpleDateFormat is lenient by default, so day + 1 past a month's
                            // end rolls over: the 31st of a 31-day month plus one parses as the
                            // 1st of the next month. This gives the default end date one day after
                            // the new start.
                            String todayDate = myFormat.format(fromUser.parse(mYear + "-" + (mMonth + 1) + "-" + (mDay + 1)));
                            start_date.setText(reformattedStr);

                            // Picking a start resets the end date: to the same day for day-wise
                            // plans, otherwise to the next day. fromdate and todate follow the
                            // buttons so later plan switches use the new range.
                            if (daywise.equals("Y")) {
                                end_date.setEnabled(false);
                                end_date.setText(start_date.getText());
                                fromdate = start_date.getText().toString();
                                todate = end_date.getText().toString();
                            } else {
                                end_date.setEnabled(true);
                                end_date.setText(todayDate);
                                fromdate = start_date.getText().toString();
                                todate = end_date.getText().toString();
                            }

                            // Rates reload only when both plan codes are set.
                            if (ratePlanCode != null && roomTypeCode != null) {
                                if (!end_date.getText().equals("")) {
                                    callGetData();
                                }
                            }
                        } else {
                            // btnEndDate is stored in unpadded y-M-d form, unlike btnStartDate.
                            btnEndDate = mYear + "-" + (mMonth + 1) + "-" + mDay;
                            end_date.setText(reformattedStr);

                            // For day-wise plans a picked end date is replaced by the start date.
                            if (daywise.equals("Y")) {
                                end_date.setEnabled(false);
                                end_date.setText(start_date.getText());
                                fromdate = start_date.getText().toString();
                                todate = end_date.getText().toString();
                            } else {
                                end_date.setEnabled(true);
                                end_date.setText(reformattedStr);
                                fromdate = start_date.getText().toString();
                                todate = end_date.getText().toString();
                            }

                            if (ratePlanCode != null && roomTypeCode != null) {
                                if (!start_date.getText().equals("")) {
                                    callGetData();
                                }
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        // Forwards only while the picker view is shown. The day, month and year go to mHandler in
        // a Bundle rather than being applied here.
        listener1 = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                if (view.isShown()) {

                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYear = year;

                    Log.d("", "RatePlainId in listner");

                    Bundle date = new Bundle();
                    date.putInt("set_day", mDay);
                    date.putInt("set_month", mMonth);
                    date.putInt("set_year", mYear);
                    date.putString("set_date",
                            "Set Date : "
                                    + Integer.toString(mDay) + " / "
                                    + Integer.toString(mMonth + 1) + " / "
                                    + Integer.toString(mYear));

                    // Sending through mHandler makes the button updates happen in handleMessage
                    // rather than inside onDateSet.
                    Message m = new Message();
                    m.setData(date);
                    mHandler.sendMessage(m);
                }
            }
        };

        clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {

                // Any other button leaves the flag as it is; the flag stays true until the next
                // picker is opened.
                if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
                    datePickerDialogCancel = true;
                }
            }
        };
    }

    /**
     * Requests rates from date1 to date2 in yyyy-MM-dd form for the current room type and rate
     * plan, then rebuilds the table from the reply. view3 stays hidden until the rows exist.
     */
    public void getData(String date1, String date2) {

        view3.setVisibility(View.GONE);
        // Clearing first keeps entries and rows from an earlier request out of the new table.
        ratesList.clear();
        t_layout.removeAllViews();
        RatesASync ratesASync = new RatesASync(NewBookingActivity.this);
        ratesASync.execute(date1, date2, roomTypeCode, ratePlanCode);
        ratesASync.setMyTaskCompleteListener(new RatesASync.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // An OTA_ErrorRS reply is handed to common.isLogout with its message, shown in
                    // a dialog, and ends the handler early, so the locale line at the end is
                    // skipped in that case.
                    if (jsonObject.has("OTA_ErrorRS")) {
                        common.isLogout(jsonObject.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"), getApplicationContext());
                        common.ShowDialog(getApplicationContext(), jsonObject.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                        return;
                    } else {
                        // Only the first RoomRate's Rates are read. Each one gives a single
                        // EffectiveDate-to-AmountAfterTax entry, kept in reply order.
                        JSONObject roomRates = jsonObject.getJSONObject("OTA_HotelRateRS").getJSONObject("RoomRates");
                        JSONArray roomRate = roomRates.getJSONArray("RoomRate");
                        JSONArray ratesJson = roomRate.getJSONObject(0).getJSONArray("Rates");

                        for (int i = 0; i < ratesJson.length(); i++) {
                            HashMap<String, String> ratesWithDate = new HashMap<String, String>();
                            JSONObject json = ratesJson.getJSONObject(i);
                            ratesWithDate.put(json.getString("EffectiveDate"), json.getString("AmountAfterTax"));
                            ratesList.add(ratesWithDate);
                        }
                        // Rows are added only after every rate has been read; an exception
                        // part-way through adds none.
                        addRowsToTable();
                    }
                } catch (Exception ex) {
                    // Missing keys or malformed JSON land here and show a retry message.
                    ex.printStackTrace();
                    common.ShowDialog(NewBookingActivity.this, "Error Processing Data,Please try again.");
                }
                // Runs after a successful parse or a caught exception, but not after the early
                // return on an error reply.
                Locale.setDefault(Locale.US);
            }
        });
    }

    /**
     * Adds one table row per date in ratesList: a bold, centred weekday label and a numeric
     * EditText holding the amount. Each EditText is tagged with its date key and appended to
     * editTextList, which is how saveData pairs amounts with dates.
     */
    public void addRowsToTable() {
        view3.setVisibility(View.VISIBLE);
        // Each map holds one entry, so rows appear in ratesList order even though HashMap
        // iteration has no set order.
        for (HashMap<String, String> item : ratesList) {
            Iterator it = item.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String key = (String) pair.getKey();
                String value = (String) pair.getValue();
                TableRow row = new TableRow(NewBookingActivity.this);
                // Padding and margins are raw pixel values, not density-scaled.
                row.setPadding(0, 20, 0, 20);
                TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(param);
                TextView textView = new TextView(NewBookingActivity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                TableRow.LayoutParams tv_params1 = new TableRow.LayoutParams();
                TableRow.LayoutParams tv_params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

                tv_params1.setMargins(100, 0, 100, 0);
                tv_params2.setMargins(10, 0, 20, 0);
                textView.setLayoutParams(tv_params1);
                EditText editText = new EditText(NewBookingActivity.this);
                editText.setTag(key);
                // TYPE_CLASS_NUMBER brings up a digit keyboard for the amount.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setBackgroundResource(R.drawable.border);
                // The weekday label is derived from the date key, which after getData is the
                // EffectiveDate text from the reply.
                textView.setText(common.getDayOfWeek(key));
                editTextList.add(editText);
                editText.setLayoutParams(tv_params2);

                editText.setText(value);
                row.addView(textView);
                row.addView(editText);
                t_layout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Checks the fields in a fixed order, shows a message for the first that is empty or holds an
     * invalid email, and stops there; children and comments are optional. Only when every check
     * passes does a confirmation dialog appear, and its Yes button calls saveData.
     */
    private void showDialog() throws Resources.NotFoundException {
        common.hideKeyboard(NewBookingActivity.this);
        if (start_date.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Select Start Date");
        } else if (end_date.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Select End Date");
        } else if (btn_select_room.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Select Rate Plan");
        } else if (txtAdults.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Enter Number Of Adults");
        } else if (txtNumberOfUnits.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Enter Number Of Rooms");
        } else if (txtFirstName.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Enter First Name");
        } else if (txtLastName.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Enter Last Name");
        } else if (txtPhoneNumber.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Enter Phone Number");
        } else if (txtEmail.getText().toString().equals("")) {
            common.ShowDialog(NewBookingActivity.this, "Enter Email");
        } else if (!isValidEmail(txtEmail.getText().toString())) {
            common.ShowDialog(NewBookingActivity.this, "Enter Valid Email");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Do you want to book?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            saveData();
                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //do nothing
                        }
                    })
                    .show();
        }
    }

    /**
     * Sends a booking built from the form, the date buttons and the rate rows, then handles the
     * reply.
     */
    public void saveData() {
        try {
            // These locals swap the field patterns: here myFormat parses the dd-MMM-yyyy button
            // text and fromUser writes yyyy-MM-dd.
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                date1 = fromUser.format(myFormat.parse(start_date.getText().toString()));
                date2 = fromUser.format(myFormat.parse(end_date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String rates = "";
            // Each rate row becomes JSON object text with its date tag and typed amount, followed
            // by a comma. Two rows give "{...},{...}," before the last comma is cut.
            for (EditText editText : editTextList) {
                String rate = " {\n                                   \"EffectiveDate\": \"" + editText.getTag() + "\",\n                                   \"Amount\": \"" + editText.getText() + "\"\n                               },";
                rates = rates + rate;
            }
            // Drops the trailing comma. With no rate rows the string is empty, substring throws,
            // and the outer catch shows the error toast.
            rates = rates.substring(0, rates.length() - 1);

            NewBookingASync newBookingASync = new NewBookingASync(NewBookingActivity.this);

            // Checking the rdHomeAway option sets the task's isBookingHomeaway flag before
            // execute.
            if (rdHomeAway.isChecked()) {
                newBookingASync.isBookingHomeaway = true;
            }
            // BookingFilters builds the request with the currency fixed to "NZD" and the joined
            // rate objects; the adult, child and text fields go in as typed.
            newBookingASync.execute(BookingFilters.getNewBookingJson(ID_Context, MessagePassword, group, hotelCode, date1, date2, ratePlanCode, roomTypeCode, "" + txtAdults.getText().toString(), "" + txtChildren.getText().toString(), "" + txtComments.getText().toString(), "" + txtFirstName.getText().toString(), "" + txtLastName.getText().toString(), "" + txtPhoneNumber.getText().toString(), "" + txtEmail.getText().toString(), "", "NZD", rates, txtNumberOfUnits.getText().toString()));

            newBookingASync.setMyTaskCompleteListener(new NewBookingASync.OnTaskComplete() {
                @Override
                public void setMyTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // An OTA_ErrorRS reply only shows its message, and the form keeps its
                        // contents.
                        if (jsonObject.has("OTA_ErrorRS")) {
                            common.ShowDialog(NewBookingActivity.this, jsonObject.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                        } else {
                            // The form is cleared before Response is read, so it is emptied
                            // whether or not the response is Success.
                            clearValues();
                            String res = jsonObject.getJSONObject("OTA_AppHotelBookingNotifRS").getString("Response");
                            // On Success the dashboard opens with FromBooking set to "Yes" and
                            // this screen closes. Any other response text is passed to
                            // common.isLogout and shown in a dialog.
                            if (res.equals("Success")) {
                                Toast.makeText(NewBookingActivity.this, "New Booking Saved", Toast.LENGTH_LONG).show();
                                Intent i = new Intent(NewBookingActivity.this, DashboardActivity.class);
                                i.putExtra("FromBooking", "Yes");
                                startActivity(i);
                                finish();
                            } else {
                                common.isLogout(jsonObject.getJSONObject("OTA_AppHotelBookingNotifRS").getString("Response"), getApplicationContext());
                                common.ShowDialog(NewBookingActivity.this, jsonObject.getJSONObject("OTA_AppHotelBookingNotifRS").getString("Response"));
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON only shows a toast.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Some Error Occured While Booking...", Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some Error Occured While Booking...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the start and end buttons into date1 and date2 for the rate request, then clears the
     * table and editTextList and calls getData.
     */
    public void callGetData() {
        try {

            Date convertedDate1 = null, convertedDate2 = null;

            convertedDate1 = fromUser.parse(start_date.getText().toString());

            if (daywise.equals("Y")) {
                // Day-wise plans ignore the end button and measure against the day after the
                // start, so their gap is always one day.
                convertedDate2 = fromUser.parse(addDay(start_date.getText().toString()));
            } else {
                convertedDate2 = fromUser.parse(end_date.getText().toString());
            }


            long diff = convertedDate1.getTime() - convertedDate2.getTime();

            // Truncated whole days, made non-negative.
            numberofdays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            numberofdays = Math.abs(numberofdays);

            // A one-day gap asks for the start day only. A start on the 10th and an end on the
            // 13th gives 3 days, and the request runs from the 10th to the 12th. setDate below
            // rolls across month starts: setDate(0) moves to the last day of the previous month.
            if (numberofdays == 1) {
                date1 = myFormat.format(fromUser.parse(start_date.getText().toString()));
                date2 = myFormat.format(fromUser.parse(start_date.getText().toString()));
            } else {
                date1 = myFormat.format(fromUser.parse(start_date.getText().toString()));
                date2 = myFormat.format(fromUser.parse(end_date.getText().toString()));
                // rates are requested up to the day before the end date
                convertedDate2.setDate(convertedDate2.getDate() - 1);
                // Formatting and re-joining the split parts gives yyyy-MM-dd, the same form as
                // date1.
                String dateNew = new SimpleDateFormat("yyyy-MM-dd").format(convertedDate2);
                String yearMonDay[] = dateNew.split("[-]");
                date2 = yearMonDay[0] + "-" + yearMonDay[1] + "-" + yearMonDay[2];
            }
        } catch (ParseException e) {
            // On a parse failure date1 and date2 keep whatever they held, and getData still runs
            // with them.
            e.printStackTrace();
        }
        t_layout.removeAllViews();
        // Emptying editTextList along with the table keeps saveData from sending amounts for rows
        // no longer shown.
        editTextList.clear();
        getData(date1, date2);
    }

    /**
     * Empties the eight text inputs after a booking reply; the dates, the plan and the rate rows
     * stay as they are.
     */
    public void clearValues() {
        for (EditText entry : new EditText[]{txtFirstName, txtLastName, txtComments, txtAdults,
                txtNumberOfUnits, txtChildren, txtPhoneNumber, txtEmail}) {
            entry.setText("");
        }
    }
}
