/*
 * Shows a hotel's bookings as a paged list and lets the user narrow that list through a filter
 * dialog. onCreateView reads the login values from preferences, builds the status and promo pick
 * lists, and then asks getData for page 1 of all bookings. getData sends the request string
 * through BookingASync, appends each returned reservation to bookingList and rebuilds the adapter
 * from the whole list. The dialog writes the chosen filter type into searchBy and its values into
 * fields, and a successful Apply sets whetherSearchBy so Load More can rebuild the same request
 * for the next page. Reset and a successful Apply both clear bookingList and set currentPage back
 * to 1 before requesting again, and tapping a row opens BookingDetailsFragment for that booking.
 */
package com.misalin.channelmanager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misalin.channelmanager.customlistadaptors.BookingAdapter;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.http.BookingASync;
import com.misalin.channelmanager.models.PortalDomains;
import com.misalin.channelmanager.utilities.BookingFilters;
import com.misalin.channelmanager.utilities.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields, because the anonymous listeners created in onCreateView, the
 * filter dialog and getData all read and write the same values. The filter fields must stay in
 * step with each other: searchBy, whetherSearchBy, date1, date2 and searchByName together describe
 * the request that Load More repeats.
 */
public class BookingFragment extends Fragment {
    ListView lv;
    LinearLayout filterlayout, fromlayout, toLayout, bookingIDLayout, searchByLayout, statusLayout, channelBookingLayout;
    TextView txtTitleBar;
    /**
     * ID_Context, MessagePassword and group are read once in onCreateView and passed into every
     * BookingFilters call. formatteddate1 and formatteddate2 keep the dates in their shown form,
     * so setFilterLayouts can put them back into a reopened dialog.
     */
    String ID_Context, MessagePassword, formatteddate2, formatteddate1,group;
    BookingASync booking;
    RelativeLayout listViewLayout, filterTextLayout, mainLayout;
    TextView txtFilterText;
    /**
     * False means the next result is the first one for the current filter, so getData leaves the
     * list at its top. getData then sets it to true so that later pages keep the scroll position.
     */
    Boolean loaded = false;
    Button btnLoadMore;
    String hotelCode;
    FragmentManager frg;
    /**
     * Dates are entered in the dd-MMM-yyyy form and sent in the yyyy-MM-dd form. Apply parses with
     * fromUser and formats with myFormat to convert between the two.
     */
    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Set by a successful Apply and cleared by Reset. Load More uses it to choose between the last
     * filter and the unfiltered request, and the dialog uses it to decide whether to refill its
     * inputs.
     */
    Boolean whetherSearchBy = false;
    EditText txtSearchBy, text_from, text_to, txtChannelBookingId, txtChannel, txtBookingID, txtStatus,txtPromoCode;
    TextView textView3;
    /**
     * Holds the last date from the picker. The month is zero-based, as DatePicker reports it, so 1
     * is added before it is formatted.
     */
    int mDay = 15, mMonth = 7, mYear = 2012;
    /**
     * Index into bookingFilterTypes, from 0 to 6. The switches in Apply, Load More and
     * setFilterLayouts all use these same numbers, so reordering bookingFilterTypes changes which
     * filter each entry runs.
     */
    int searchBy;
    /**
     * statusToSearch holds the code of the picked status, not its label. searchByName holds the
     * value last sent for filter types 3 to 6, and channelToDisplay holds the picked channel's
     * label so a reopened dialog can show it again.
     */
    String statusToSearch = "", searchByName, channelToDisplay;
    /**
     * True sends the next picked date to text_from and false sends it to text_to. Each date field
     * sets it just before it opens the picker.
     */
    boolean txtFromOrTo = true;
    /**
     * Both are set by getData from each response. TotalPages counts pages of five reservations and
     * controls when Load More is hidden.
     */
    int TotalPages, TotalReservations;
    LinearLayout promoLayout;
    String deviceId, email;
    DatabaseHandler db;
    /**
     * Rows build up across pages. Each new filter, Reset and onCreateView clear it first, so one
     * list never mixes results from two searches.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<HashMap<String, String>>();
    /**
     * currentPage is one-based and is sent to BookingFilters as a string.
     */
    int currentPage = 1, currentOffset = 0;
    /**
     * Request-form dates kept from the last date Apply, so that Load More can send the same range
     * for the next page.
     */
    String date1 = "", date2 = "";
    /**
     * channelIds and channelDomains are filled by InitializeChannels and read at the same index by
     * the channel picker. The promo arrays start empty, so until preferences are parsed the promo
     * picker has no entries.
     */
    String channelIds[], channelDomains[], promoText[] = {}, promoCode[] = {};
    /**
     * Set when the date picker's negative button is pressed and cleared each time a date field is
     * tapped. The handler skips writing a date while it is true.
     */
    Boolean datePickerDialogCancel = false;
    /**
     * promoString and channelIdToSearch hold the picked codes. channelIdSearchString is extra text
     * handed to the BookingFilters builders; it is empty when no channel part is added.
     */
    String promoString = "",channelIdToSearch="",channelIdSearchString="";

    /**
     * The position of each entry is its searchBy number, which the switch cases depend on.
     */
    String[] bookingFilterTypes = new String[]{"Booking Date", "Arrival Date", "Departure Date", "Booking ID", "Channel Reference Number", "Booking Status", "Promo Code"};
    String[] statusArray = new String[]{"Confirm", "Modify", "Cancel"};
    /**
     * statusCode starts out as the very same array as statusArray, so before the stored status
     * JSON is parsed, picking "Cancel" sends "Cancel" as the code. A successful parse replaces
     * both with separate arrays.
     */
    String statusCode[] = statusArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View rootView = mInflater.inflate(R.layout.booking, null);
        // Empty defaults are used when a preference is missing, and the requests are still built
        // from them.
        ID_Context = common.getPreferenceString(getActivity(), "ID_Context", "");
        MessagePassword = common.getPreferenceString(getActivity(), "MessagePassword", "");
        hotelCode = common.getPreferenceString(getActivity(), "hotelcode", "");
        deviceId = common.getPreferenceString(getActivity(), "deviceId", "");
        email = common.getPreferenceString(getActivity(), "email", "");
        group=common.getPreferenceString(getActivity(),"groupHotel","N");

        Button imgMenu=(Button)getActivity().findViewById(R.id.imgMenu);
        group=common.getPreferenceString(getActivity(),"groupHotel","N");
        // The menu button belongs to the activity, not to this view. It is made visible only for
        // group hotels; otherwise its visibility is left as it was.
        if(group!=null && group.equals("Y"))
        {
            imgMenu.setVisibility(View.VISIBLE);
        }

        // Kept for the row-click transaction that replaces this fragment with the details screen.
        frg = getFragmentManager();
        // The fragment object and its fields can outlive its view, for example when the user comes
        // back from the details screen. Clearing here stops the old rows from being shown ahead of
        // the fresh page 1.
        bookingList.clear();
        lv = (ListView) rootView.findViewById(R.id.list_display);
        filterlayout = (LinearLayout) rootView.findViewById(R.id.filterlayout);
        listViewLayout = (RelativeLayout) rootView.findViewById(R.id.listViewLayout);
        filterTextLayout = (RelativeLayout) rootView.findViewById(R.id.filterTextLayout);
        txtFilterText = (TextView) rootView.findViewById(R.id.txtFilterText);
        txtTitleBar = (TextView) getActivity().findViewById(R.id.txtTitleBar);
        btnLoadMore = (Button) rootView.findViewById(R.id.btnLoadMore);
        txtTitleBar.setText("Bookings");
        // Channel arrays are loaded before the dialog can open, because the channel picker reads
        // them.
        InitializeChannels();
        // Needs btnLoadMore, so it has to run after btnLoadMore is looked up above.
        bookingList();
        JSONObject json;
        // Each pair of arrays is filled from one object's names(), so index i pairs a code with
        // its label. statusCode[i] belongs to statusArray[i], and promoCode[i] to promoText[i].
        // Both parses share this try. If the status JSON fails, statusArray and statusCode keep
        // their three defaults and the promo arrays stay empty.
        try {
            json = new JSONObject(common.getPreferenceString(getActivity(), "BookingStatus", ""));
            JSONArray jArr = json.names();
            statusArray = new String[jArr.length()];
            statusCode = new String[jArr.length()];

            for (int i = 0; i < jArr.length(); i++) {
                statusCode[i] = jArr.getString(i);
                statusArray[i] = json.getString(jArr.getString(i));
            }
            JSONObject json1 = new JSONObject(common.getPreferenceString(getActivity(), "Promocodes", ""));
            JSONArray jArr1 = json1.names();
            promoCode = new String[jArr1.length()];
            promoText = new String[jArr1.length()];
            for (int i = 0; i < jArr1.length(); i++) {
                promoCode[i] = jArr1.getString(i);
                promoText[i] = json1.getString(jArr1.getString(i));
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Requests the next page of whatever list is showing, and the results are appended to
        // bookingList by getData.
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is advanced before the request. With TotalPages 3, the first tap asks
                // for page 2 and leaves the button visible; the second tap reaches 3, hides the
                // button and asks for the last page.
                currentPage++;
                if (currentPage == TotalPages) {
                    btnLoadMore.setVisibility(View.GONE);
                }

                currentOffset = currentOffset + 10;


                // Repeats the last applied filter with the new page number, using the stored
                // date1, date2, searchByName and channel text. Filter types 3 and 4 match no case
                // here, so for them a tap only moves the page counter.
                if (whetherSearchBy) {
                    switch (searchBy) {
                        case 0:
                            getData(BookingFilters.getBookingDateFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, "" + date1, date2,channelIdSearchString, deviceId, email));
                            break;
                        case 1:
                            getData(BookingFilters.getArrivalDateFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, "" + date1, date2,channelIdSearchString, deviceId, email));
                            break;
                        case 2:
                            getData(BookingFilters.getDepartureDateFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, "" + date1, date2,channelIdSearchString, deviceId, email));
                            break;
                        case 5:
                            getData(BookingFilters.getBookingStatus(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, searchByName,channelIdSearchString, deviceId, email));
                            break;
                        case 6:
                            getData(BookingFilters.getPromoCode(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, searchByName,channelIdSearchString, deviceId, email));

                            break;
                        default:
                            break;
                    }
                } else {
                    // With no filter applied, the next page of the unfiltered list is requested
                    // with the same arguments as the first load.
                    getData(BookingFilters.getAllBookings(ID_Context, MessagePassword,group, hotelCode, "5", "" + currentPage, deviceId, email));
                }
            }
        });
        // Opens the filter dialog. All picking, resetting and applying happens inside it.
        filterlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // A new dialog is built on every tap, and the view fields are pointed at its
                // widgets. Every handler below, and setFilterLayouts, act on whichever dialog was
                // opened last.
                final Dialog dialog = new Dialog(getActivity());

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                // Back and outside taps do not close it. The close button, Reset and a successful
                // Apply are the ways out.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.filterlayout);
                mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainLayout);

                fromlayout = (LinearLayout) dialog.findViewById(R.id.fromlayout);
                toLayout = (LinearLayout) dialog.findViewById(R.id.toLayout);
                bookingIDLayout = (LinearLayout) dialog.findViewById(R.id.bookingIDlayout);
                searchByLayout = (LinearLayout) dialog.findViewById(R.id.searchByLayout);
                channelBookingLayout = (LinearLayout) dialog.findViewById(R.id.channelBookingLayout);
                statusLayout = (LinearLayout) dialog.findViewById(R.id.statusLayout);
                txtSearchBy = (EditText) dialog.findViewById(R.id.txtSearchBy);
                text_from = (EditText) dialog.findViewById(R.id.text_from);
                text_to = (EditText) dialog.findViewById(R.id.text_to);
                txtChannelBookingId = (EditText) dialog.findViewById(R.id.txtChannelBookingId);
                txtChannel = (EditText) dialog.findViewById(R.id.txtChannel);
                txtBookingID = (EditText) dialog.findViewById(R.id.txtBookingID);
                txtStatus = (EditText) dialog.findViewById(R.id.txtStatus);
                textView3 = (TextView) dialog.findViewById(R.id.textView3);
                promoLayout = (LinearLayout) dialog.findViewById(R.id.promoLayout);
                txtPromoCode = (EditText) dialog.findViewById(R.id.txtPromoCode);
                // Must run after the lookups above, because it attaches listeners to those layout
                // fields.
                clickHideKeyboard();
                // When a filter is active, the dialog reopens on the same type with the values
                // used before. Otherwise every input group starts in its layout's default state.
                if (whetherSearchBy) {

                    txtSearchBy.setText(bookingFilterTypes[searchBy]);
                    setFilterLayouts();
                }




                // Shows the status labels in a list. The picked row's code goes into
                // statusToSearch, and Apply reads it later.
                txtStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Html
                                .fromHtml("<font color='"
                                        + getResources()
                                        .getColor(
                                                R.color.roomListHeader)
                                        + "'>Status</font>"));
                        // `which` indexes statusArray and statusCode alike, so the label shown and
                        // the code sent come from the same position.
                        builder.setItems(statusArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                txtStatus.setText(statusArray[which]);
                                statusToSearch = statusCode[which];

                            }
                        });
                        // getListView is read after create so the divider can be styled before
                        // showing. Any failure here is logged and no list appears.
                        try {
                            AlertDialog alert = builder.create();
                            ListView listView = alert.getListView();
                            listView.setDivider(new ColorDrawable(getResources()
                                    .getColor(R.color.roomListDivider))); // set color
                            listView.setDividerHeight(1);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
                // Works like the status picker, but over promoText and promoCode, and the code is
                // stored in promoString.
                txtPromoCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Html
                                .fromHtml("<font color='"
                                        + getResources()
                                        .getColor(
                                                R.color.roomListHeader)
                                        + "'>Status</font>"));
                        builder.setItems(promoText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                txtPromoCode.setText(promoText[which]);
                                promoString = promoCode[which];

                            }
                        });
                        try {
                            AlertDialog alert = builder.create();
                            ListView listView = alert.getListView();
                            listView.setDivider(new ColorDrawable(getResources()
                                    .getColor(R.color.roomListDivider))); // set color
                            listView.setDividerHeight(1);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

                // searchBy changes as soon as a type is picked, before Apply, and setFilterLayouts
                // swaps in the inputs for that type.
                txtSearchBy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setTitle(Html
                                .fromHtml("<font color='"
                                        + getResources()
                                        .getColor(
                                                R.color.roomListHeader)
                                        + "'>Search By</font>"));
                        builder.setItems(bookingFilterTypes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        txtSearchBy.setText(bookingFilterTypes[which]);
                                        searchBy = which;
                                        setFilterLayouts();
                                    }
                                });
                        try {
                            AlertDialog alert = builder.create();
                            ListView listView = alert.getListView();
                            listView.setDivider(new ColorDrawable(getResources()
                                    .getColor(R.color.roomListDivider))); // set color
                            listView.setDividerHeight(1);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The pick is kept in three places: the label goes into the field and into
                // channelToDisplay for redisplay, and the id is kept for building the request.
                txtChannel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setTitle(Html
                                .fromHtml("<font color='"
                                        + getResources()
                                        .getColor(
                                                R.color.roomListHeader)
                                        + "'>Channels</font>"));
                        builder.setItems(channelDomains,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        txtChannel.setText(channelDomains[which]);
                                        channelToDisplay = channelDomains[which];
                                        channelIdToSearch = channelIds[which];
                                    }
                                });
                        try {
                            AlertDialog alert = builder.create();
                            ListView listView = alert.getListView();
                            listView.setDivider(new ColorDrawable(getResources()
                                    .getColor(R.color.roomListDivider))); // set color
                            listView.setDividerHeight(1);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


                // Looked up before the handlers below are attached, so the close listener can be
                // set near the end.
                Button imgClose = (Button) dialog.findViewById(R.id.image_close);


                // Receives the date that the picker's listener posts, formats it for display and
                // writes it into the field chosen by txtFromOrTo.
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle b = msg.getData();
                        // When the negative button was pressed after the field was tapped, the
                        // date is dropped and the field keeps its old text.
                        if (!datePickerDialogCancel) {
                            mDay = b.getInt("set_day");
                            mMonth = b.getInt("set_month");
                            mYear = b.getInt("set_year");
                            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
                            try {
                                // The zero-based month gets 1 added before parsing. Year 2012,
                                // month 7, day 15 builds "2012-8-15", which parses as 15 August
                                // and is shown as "15-Aug-2012" in an English locale. A parse
                                // failure is logged and leaves the field unchanged.
                                Date dat = myFormat.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
                                String formatted = fromUser.format(dat);
                                if(txtFromOrTo)
                                {
                                    text_from.setText(formatted);
                                }
                                else
                                {
                                    text_to.setText(formatted);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Only the negative button matters here. It sets the flag that makes the handler
                // ignore a date.
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DatePickerDialog.BUTTON_NEGATIVE) {
                            datePickerDialogCancel = true;
                        }

                    }
                };
                // Copies the picked date into the fields and posts it to mHandler inside a Bundle.
                // The handler reads only the three ints; the "set_date" text is not used by it.
                DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        mDay = dayOfMonth;
                        mMonth = month;
                        mYear = year;

                        Bundle bundle = new Bundle();
                        bundle.putInt("set_day", mDay);
                        bundle.putInt("set_month", mMonth);
                        bundle.putInt("set_year", mYear);
                        bundle.putString("set_date", "Set Date : "
                                + Integer.toString(mDay) + " / "
                                + Integer.toString(mMonth + 1) + " / "
                                + Integer.toString(mYear));
                        Message msg = new Message();
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                };
                // Points the picker at the From field and clears any earlier cancel before opening
                // it.
                text_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtFromOrTo = true;
                        datePickerDialogCancel = false;
                        common.makeDatePicker(getActivity(), d, onClick, null).show();

                    }
                });
                // Same as the From field, but the picked date goes to text_to.
                text_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtFromOrTo = false;
                        datePickerDialogCancel = false;
                        common.makeDatePicker(getActivity(), d, onClick, null).show();

                    }
                });
                // Closes the dialog without changing any filter state or sending a request. Values
                // picked in the dialog stay in their fields.
                imgClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Apply does the search for the picked type. Each case resets currentPage, clears
                // bookingList, marks a filter active, requests page 1 and shows the filter text in
                // the banner.
                Button btnApply = (Button) dialog.findViewById(R.id.btn_apply);

                Button btnReset = (Button) dialog.findViewById(R.id.btnReset);
                // Reset goes back to page 1 of the unfiltered list and re-arms the first-load
                // scroll behaviour. It clears the channel, status and promo selections, which the
                // dialog no longer shows; the date selections held in fields stay.
                btnReset.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        currentPage = 1;
                        channelIdToSearch = statusToSearch = promoString = "";
                        whetherSearchBy = false;
                        filterTextLayout.setVisibility(View.GONE);
                        dialog.dismiss();
                        loaded = false;
                        bookingList.clear();
                        btnLoadMore.setVisibility(View.GONE);
                        listViewLayout.setVisibility(View.VISIBLE);
                        getData(BookingFilters.getAllBookings(ID_Context, MessagePassword, group,hotelCode, "5", "" + currentPage, deviceId, email));
                    }
                });
                btnApply.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // This runs before the switch, so the button stays hidden even when a date
                        // check below fails and returns early. getData shows it again if more
                        // pages exist.
                        btnLoadMore.setVisibility(View.GONE);
                        switch (searchBy) {
                            case 0:
                                currentPage = 1;
                                try {
                                    // This turns the shown text back into the request format, so
                                    // "15-Aug-2012" becomes "2012-08-15". If a field is empty or
                                    // unreadable, a message asks for both dates and no request is
                                    // sent.
                                    date1 = myFormat.format(fromUser.parse(text_from.getText().toString()));
                                    date2 = myFormat.format(fromUser.parse(text_to.getText().toString()));
                                    formatteddate1 = text_from.getText().toString();
                                    formatteddate2 = text_to.getText().toString();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    common.ShowDialog(getActivity(), "Select From and To Date");
                                    return;
                                }
                                // Clearing happens only after both dates have been read, so a
                                // failed date check leaves the current list in place.
                                bookingList.clear();
                                whetherSearchBy = true;
                                channelIdSearchString = "";
                                // A picked channel adds a ChannelId entry to the request text. An
                                // id of "7" gives `,\n"ChannelId":"7"`, and an id of "0" adds
                                // nothing.
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getBookingDateFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, "" + date1, date2,channelIdSearchString, deviceId, email));
                                filterTextLayout.setVisibility(View.VISIBLE);
                                // The banner shows the dates as they were entered, for example
                                // "01-Aug-2012-15-Aug-2012".
                                txtFilterText.setText(text_from.getText().toString() + "-" + text_to.getText().toString());
                                // Cleared so that the first page of the new result opens at the
                                // top rather than at the old scroll position.
                                loaded = false;
                                dialog.dismiss();
                                break;
                            case 1:

                                // Same steps as the booking-date case, with the range applied to
                                // arrival dates.
                                currentPage = 1;
                                try {
                                    date1 = myFormat.format(fromUser.parse(text_from.getText().toString()));
                                    date2 = myFormat.format(fromUser.parse(text_to.getText().toString()));
                                    formatteddate1 = text_from.getText().toString();
                                    formatteddate2 = text_to.getText().toString();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    common.ShowDialog(getActivity(), "Select From and To Date");
                                    return;
                                }
                                bookingList.clear();
                                whetherSearchBy = true;
                                channelIdSearchString = "";
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getArrivalDateFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, "" + date1, date2,channelIdSearchString, deviceId, email));

                                filterTextLayout.setVisibility(View.VISIBLE);
                                txtFilterText.setText(text_from.getText().toString() + "-" + text_to.getText().toString());
                                loaded = false;
                                dialog.dismiss();

                                break;
                            case 2:
                                // Same steps again, with the range applied to departure dates.
                                currentPage = 1;
                                try {
                                    date1 = myFormat.format(fromUser.parse(text_from.getText().toString()));
                                    date2 = myFormat.format(fromUser.parse(text_to.getText().toString()));
                                    formatteddate1 = text_from.getText().toString();
                                    formatteddate2 = text_to.getText().toString();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    common.ShowDialog(getActivity(), "Select From and To Date");
                                    return;
                                }
                                bookingList.clear();
                                whetherSearchBy = true;
                                channelIdSearchString = "";
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getDepartureDateFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, "" + date1, date2,channelIdSearchString, deviceId, email));
                                filterTextLayout.setVisibility(View.VISIBLE);
                                txtFilterText.setText(text_from.getText().toString() + "-" + text_to.getText().toString());
                                loaded = false;
                                dialog.dismiss();

                                break;
                            case 3:
                                // The typed booking ID is sent as it is, with no check for empty
                                // text, and it is also shown as the banner text.
                                currentPage = 1;
                                bookingList.clear();
                                whetherSearchBy = true;
                                searchByName = txtBookingID.getText().toString();
                                channelIdSearchString = "";
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getBookingByBookingID(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, searchByName,channelIdSearchString, deviceId, email));
                                filterTextLayout.setVisibility(View.VISIBLE);
                                txtFilterText.setText(searchByName);
                                loaded = false;
                                dialog.dismiss();

                                break;

                            case 4:
                                // The typed channel reference goes into searchByName and is sent
                                // and shown just like the booking ID.
                                currentPage = 1;
                                bookingList.clear();
                                whetherSearchBy = true;
                                searchByName = txtChannelBookingId.getText().toString();
                                channelIdSearchString = "";
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getChannelFilter(ID_Context, MessagePassword, group,hotelCode, "" + currentPage, searchByName,channelIdSearchString, deviceId, email));
                                filterTextLayout.setVisibility(View.VISIBLE);
                                txtFilterText.setText(searchByName);
                                loaded = false;
                                dialog.dismiss();

                                break;
                            case 5:
                                // Sends the status code picked earlier (empty if none was picked),
                                // while the banner shows the label from the field.
                                currentPage = 1;
                                bookingList.clear();
                                whetherSearchBy = true;
                                searchByName = statusToSearch;
                                channelIdSearchString = "";
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getBookingStatus(ID_Context, MessagePassword,group, hotelCode, "" + currentPage, searchByName,channelIdSearchString, deviceId, email));
                                filterTextLayout.setVisibility(View.VISIBLE);
                                txtFilterText.setText(txtStatus.getText().toString());
                                loaded = false;
                                dialog.dismiss();

                                break;
                            case 6:

                                // Sends the promo code stored by the promo picker, while the
                                // banner shows its label.
                                currentPage = 1;
                                bookingList.clear();
                                whetherSearchBy = true;
                                searchByName = promoString;
                                channelIdSearchString = "";
                                if(channelIdToSearch!=null & !channelIdToSearch.equals("0"))
                                {
                                    channelIdSearchString = ",\n\"ChannelId\":\"" + channelIdToSearch + "\"";
                                }
                                getData(BookingFilters.getPromoCode(ID_Context, MessagePassword,group, hotelCode, "" + currentPage,searchByName,channelIdSearchString, deviceId, email));
                                filterTextLayout.setVisibility(View.VISIBLE);
                                txtFilterText.setText(txtPromoCode.getText().toString());
                                loaded = false;
                                dialog.dismiss();

                                break;


                            // An index outside 0 to 6 does nothing, and the dialog stays open.
                            default:
                                break;
                        }

                    }
                });

                dialog.show();

            }
        });
        // The first load runs after all listeners are in place: page 1 of all bookings with no
        // filter.
        currentPage = 1;
        getData(BookingFilters.getAllBookings(ID_Context, MessagePassword, group,hotelCode, "5", "" + currentPage, deviceId, email));

        // Opens the details screen for the tapped booking and passes it the ID and the guest
        // count.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                RelativeLayout rowlayout = (RelativeLayout) view.findViewById(R.id.rowlayout);
                FragmentTransaction transaction = frg.beginTransaction();
                Fragment fragment = new BookingDetailsFragment();
                Bundle bundle = new Bundle();
                // The row's tag string is split on "=". A tag of "123=4" gives BookingId "123" and
                // NumberOfGuests "4".
                String[] tagItems = rowlayout.getTag().toString().split("=");
                bundle.putString("BookingId", tagItems[0]);
                bundle.putString("NumberOfGuests", tagItems[1]);
                fragment.setArguments(bundle);
                transaction.setCustomAnimations(R.animator.slide_in_right,
                        R.animator.slide_out_left, 0, 0);
                transaction.replace(R.id.fragment_place, fragment);
                // Adding to the back stack lets Back return here. The view is then created again,
                // which clears the list and reloads page 1.
                transaction.addToBackStack("tag");
                transaction.commit();
                // Cleared so the reload after coming back does not jump to an old scroll position.
                loaded = false;
            }
        });
        return rootView;
    }

    /**
     * Sends one request and handles its result when the task completes. Rows are appended to
     * bookingList, so callers clear the list first when they want a new result rather than another
     * page.
     */
    public void getData(String param) {
        // With no connection, a message is shown and the list and page counter stay as they are.
        if (common.isInternetAvailable(getActivity())) {
            common.getPreferenceString(getActivity(), "ID_Context", "");
            common.getPreferenceString(getActivity(), "MessagePassword", "");
            common.getPreferenceString(getActivity(), "hotelcode", "");
            Log.d("", "Arrival " + param);

            // A new task is made for each call. Calls are not queued, so two quick taps can each
            // start their own request.
            booking = new BookingASync(getActivity());
            booking.execute(param);
            booking.setMyTaskCompleteListener(new BookingASync.OnTaskComplete() {

                @Override
                public void setMyTaskComplete(String result) {
                    try {
                        // An empty string or an empty JSON object counts as no data. The adapter
                        // is removed, but bookingList is not cleared.
                        if (result.equals("") || result.equals("{}")) {
                            common.ShowDialog(getActivity(), "No Records Found");
                            lv.setAdapter(null);
                        } else {
                            JSONObject resObj = new JSONObject(result);
                            // A server error carries its message inside OTA_ErrorRS. It is shown,
                            // and the list is not touched.
                            if (resObj.has("OTA_ErrorRS")) {
                                // Response Error Status
                                common.ShowDialog(getActivity(), resObj.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                            } else {
                                // Reads the reservations and the total count from the nested path.
                                // A missing key throws and ends in the catch below, which shows
                                // "No Records Found".
                                JSONArray arrayItems = resObj.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation");
                                TotalReservations = resObj.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getInt("TotalReservation");
                                double pages = TotalReservations / 5.0;
                                // Pages hold five reservations. A total of 12 gives 12 / 5.0 =
                                // 2.4, which rounds up to 3 pages.
                                TotalPages = (int) Math.ceil(pages);

                                // Each reservation becomes one map of strings for BookingAdapter.
                                // A missing field throws, and rows added before it stay in
                                // bookingList.
                                for (int i = 0; i < arrayItems.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject state = arrayItems.getJSONObject(i);
                                    map.put("name", state.getString("FirstName") + " " + state.getString("LastName"));
                                    map.put("Status", state.getString("Status"));
                                    map.put("CreateDate", state.getString("CreateDate"));
                                    map.put("BookingId", state.getString("BookingId"));
                                    map.put("Amount", state.getString("Amount"));
                                    map.put("CheckInDate", state.getString("CheckInDate"));
                                    map.put("Currency", state.getString("Currency"));
                                    map.put("NumberOfRooms", state.getString("NumberOfRooms"));
                                    int totalGuests, totalAdults = 0, totalChildren = 0;
                                    // A JSON null comes back from getString as the text "null", so
                                    // either count is taken as 0 in that case. Two adults with a
                                    // null child count give a TotalNumber of "2".
                                    if (state.getString("NumberOfChild") != null && !state.getString("NumberOfChild").toString().equals("null"))
                                        totalChildren = Integer.parseInt(state.getString("NumberOfChild"));
                                    if (state.getString("NumberOfAdult") != null && !state.getString("NumberOfAdult").toString().equals("null"))
                                        totalAdults = Integer.parseInt(state.getString("NumberOfAdult"));
                                    totalGuests = totalChildren + totalAdults;
                                    map.put("TotalNumber", String.valueOf(totalGuests));
                                    bookingList.add(map);
                                }
                                // The first visible row is read before the adapter is replaced,
                                // because setting a new adapter moves the list back to the top.
                                int position = lv.getFirstVisiblePosition();
                                lv.setAdapter(new BookingAdapter(getActivity().getApplicationContext(), bookingList));
                                if (loaded) {
                                    // On later pages the list is moved to just past the row that
                                    // was at the top. If row 4 was first visible, the list lands
                                    // on row 6.
                                    lv.setSelectionFromTop(position + 2, 0);
                                }
                                loaded = true;

                                // Zero reservations still leave the (empty) adapter in place. Up
                                // to 5 reservations fit on one page, so Load More is hidden; above
                                // 5 it is shown until the last page has been loaded.
                                if (TotalReservations == 0) {
                                    // A zero total leaves the empty adapter in place and also
                                    // shows the message.
                                    common.ShowDialog(getActivity(), "No Records Found");

                                } else if (TotalReservations <= 5 || currentPage >= TotalPages) {
                                    btnLoadMore.setVisibility(View.GONE);
                                } else {
                                    btnLoadMore.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any parse or field error is reported as "No Records Found". The adapter
                        // keeps what it showed before.
                        common.ShowDialog(getActivity(), "No Records Found");
                        ex.printStackTrace();
                    }

                }

            });

        } else {
            common.ShowDialog(getActivity(), getResources().getString(R.string.nointernet));
        }
    }

    /**
     * Loads the channel ids and labels from the local database into two arrays for the channel
     * picker. If this fails, both arrays keep their earlier values.
     */
    public void InitializeChannels() {
        try {
            db = new DatabaseHandler(getActivity());
            List<PortalDomains> list = db.getPortalDomains();
            channelIds = common.getChannelIds(list);
            channelDomains = common.getChannels(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows only the input group that matches searchBy; the channel field is not hidden by any
     * case. When a filter is active, the values last used are written back into the dialog. The
     * view fields must already point at the open dialog's widgets.
     */
    public void setFilterLayouts() {
        switch (searchBy) {
            case 0:
                fromlayout.setVisibility(View.VISIBLE);
                toLayout.setVisibility(View.VISIBLE);
                // The dates come back in the shown form from formatteddate1 and formatteddate2,
                // not from the request-form date1 and date2.
                if (whetherSearchBy) {

                    text_from.setText(formatteddate1);
                    text_to.setText(formatteddate2);
                    txtChannel.setText(channelToDisplay);
                }
                promoLayout.setVisibility(View.GONE);
                bookingIDLayout.setVisibility(View.GONE);
                channelBookingLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                break;
            case 1:
                fromlayout.setVisibility(View.VISIBLE);
                toLayout.setVisibility(View.VISIBLE);
                if (whetherSearchBy) {


                    text_from.setText(formatteddate1);
                    text_to.setText(formatteddate2);
                    txtChannel.setText(channelToDisplay);
                }
                promoLayout.setVisibility(View.GONE);
                bookingIDLayout.setVisibility(View.GONE);
                channelBookingLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);

                break;
            case 2:
                fromlayout.setVisibility(View.VISIBLE);
                toLayout.setVisibility(View.VISIBLE);
                if (whetherSearchBy) {

                    text_from.setText(formatteddate1);
                    text_to.setText(formatteddate2);
                    txtChannel.setText(channelToDisplay);
                }
                promoLayout.setVisibility(View.GONE);
                bookingIDLayout.setVisibility(View.GONE);
                channelBookingLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);

                break;
            case 3:
                fromlayout.setVisibility(View.GONE);
                toLayout.setVisibility(View.GONE);
                promoLayout.setVisibility(View.GONE);
                bookingIDLayout.setVisibility(View.VISIBLE);
                // searchByName holds whichever value was last sent, so after a status search it
                // holds that status code.
                if(searchByName!=null && whetherSearchBy)
                {
                    txtBookingID.setText(searchByName);
                    txtChannel.setText(channelToDisplay);
                }
                channelBookingLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);

                break;
            case 4:
                fromlayout.setVisibility(View.GONE);
                toLayout.setVisibility(View.GONE);
                promoLayout.setVisibility(View.GONE);
                bookingIDLayout.setVisibility(View.GONE);
                if(searchByName!=null && whetherSearchBy)
                {
                    txtChannelBookingId.setText(searchByName);
                    txtChannel.setText(channelToDisplay);
                }
                channelBookingLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                break;
            case 5:
                fromlayout.setVisibility(View.GONE);
                toLayout.setVisibility(View.GONE);
                promoLayout.setVisibility(View.GONE);
                bookingIDLayout.setVisibility(View.GONE);
                channelBookingLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                if(searchByName!=null && whetherSearchBy)
                {
                    // The status field holds a label, so the saved code is looked up in statusCode
                    // to find its label. If no code matches, the field keeps its text.
                    for (int i = 0; i < statusArray.length; i++) {
                        if (statusCode[i].equals(statusToSearch))
                            txtStatus.setText(statusArray[i]);
                    }
                    txtChannel.setText(channelToDisplay);
                }
                break;
            case 6:
                fromlayout.setVisibility(View.GONE);
                toLayout.setVisibility(View.GONE);
                promoLayout.setVisibility(View.VISIBLE);
                bookingIDLayout.setVisibility(View.GONE);
                channelBookingLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                if(promoString!=null && whetherSearchBy)
                {
                    // The promo label is looked up from the saved code in the same way. If no code
                    // matches, the field is left unchanged.
                    for(int i = 0 ; i < promoCode.length; i ++)
                        if(promoCode[i].equals(promoString))
                        {
                            txtPromoCode.setText(promoText[i]);
                        }
                    txtChannel.setText(channelToDisplay);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard when the dialog background or one of its row layouts is tapped. Must run
     * after these fields are pointed at the current dialog's views.
     */
    public void clickHideKeyboard() {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(getActivity());
            }
        });
        searchByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(getActivity());
            }
        });
        fromlayout.setOnClickListener(new View.OnClickListener() {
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
        bookingIDLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(getActivity());
            }
        });
        channelBookingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(getActivity());
            }
        });
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(getActivity());
            }
        });
        channelBookingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * Empties the rows and hides Load More before the first request. getData shows the button
     * again once it knows there is more than one page.
     */
    public void bookingList() {

        bookingList.clear();
        btnLoadMore.setVisibility(View.GONE);
    }

}
