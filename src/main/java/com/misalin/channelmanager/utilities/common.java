package com.misalin.channelmanager.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.misalin.channelmanager.LoginActivity;
import com.misalin.channelmanager.R;
import com.misalin.channelmanager.models.PortalDomains;
import com.misalin.channelmanager.models.Properties;
import com.misalin.channelmanager.models.RoomTypes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers of the screens and the request tasks: stored settings, dialogs, the server call,
 * dates, and the parallel arrays that the room, rate plan and property pickers step through.
 */
public class common {

    /** Parallel arrays of the listed rate plans, in list order (see setRoomTypeCodeForDialog). */
    public static String[] roomCategory = new String[0], roomTypeCode = new String[0],
            ratePlanCode = new String[0], ratePlan = new String[0], daywise = new String[0];
    /** Parallel arrays of a group account's properties, in list order. */
    public static String[] hotelNames = new String[0], hotelCodes = new String[0];

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    public static String getPreferenceString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPreferenceString(Context context, String key, String value) {
        // commit, not apply: the request tasks read the values back at once on their own thread
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String displayVersionName(Context context) {
        try {
            return "Version " + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isInternetAvailable(context);
    }

    public static void ShowDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posts the JSON text to the server setting and returns the reply body, or "" when the server
     * cannot be reached.
     */
    public static String httpCall(String json, Context context) {
        return post(context.getString(R.string.server_url), json);
    }

    /**
     * The same post for a new booking; the flag tells the server whether the booking came through
     * HomeAway or through the hotel's own website.
     */
    public static String httpCallBooking(String json, Context context, boolean isBookingHomeaway) {
        return post(context.getString(R.string.server_url) + "?HomeAway="
                + (isBookingHomeaway ? "Y" : "N"), json);
    }

    private static String post(String address, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Signs the user out to the login screen when the server's error says that the sign-in is no
     * longer valid; any other message changes nothing.
     */
    public static void isLogout(String errorMessage, Context context) {
        if (errorMessage == null || !errorMessage.toLowerCase(Locale.US).contains("login again")) {
            return;
        }
        setPreferenceString(context, "FourDigitPin", "");
        setPreferenceString(context, "ID_Context", "");
        setPreferenceString(context, "MessagePassword", "");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A date picker on the given day (today for null) whose negative button reports to
     * clickListener.
     */
    public static DatePickerDialog makeDatePicker(Context context,
            DatePickerDialog.OnDateSetListener listener, DialogInterface.OnClickListener clickListener,
            Calendar calendar) {
        Calendar c = calendar == null ? Calendar.getInstance() : calendar;
        DatePickerDialog dialog = new DatePickerDialog(context, listener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", clickListener);
        return dialog;
    }

    /** "MonthName yyyy" for twelve months from the given one (month 0-based). */
    public static List<String> monthsBetween(int year, int month) {
        List<String> months = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            months.add(MONTHS[(month + i) % 12] + " " + (year + (month + i) / 12));
        }
        return months;
    }

    /** The 0-based month of a month name, as Calendar.set takes it. */
    public static int monthNameToNumber(String name) {
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** "yyyy-MM-dd" as a rate table label, for example "Thu 17-Dec-2026". */
    public static String getDayOfWeek(String date) {
        try {
            return new SimpleDateFormat("EEE dd-MMM-yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** The value stored under the date in a list of one-pair maps, "" when there is none. */
    public static String findArrayList(ArrayList<HashMap<String, String>> list, String date) {
        for (HashMap<String, String> map : list) {
            if (map.containsKey(date)) {
                return map.get(date);
            }
        }
        return "";
    }

    public static String[] getChannels(List<PortalDomains> list) {
        String[] domains = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            domains[i] = list.get(i).getDomain();
        }
        return domains;
    }

    public static String[] getChannelIds(List<PortalDomains> list) {
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.get(i).getId();
        }
        return ids;
    }

    public static void setHotelCodes(List<Properties> list) {
        hotelNames = new String[list.size()];
        hotelCodes = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            hotelNames[i] = list.get(i).getHotelName();
            hotelCodes[i] = list.get(i).getHotelCode();
        }
    }

    /**
     * Fills the parallel arrays that the calendars and the new booking screen step through. A
     * plan is shown by its MappedRoomHeader, the name that the rates list hands on as
     * "ratePlanName".
     */
    public static void setRoomTypeCodeForDialog(List<RoomTypes> list) {
        int size = list.size();
        roomCategory = new String[size];
        roomTypeCode = new String[size];
        ratePlanCode = new String[size];
        ratePlan = new String[size];
        daywise = new String[size];
        for (int i = 0; i < size; i++) {
            RoomTypes roomType = list.get(i);
            roomCategory[i] = roomType.getRoomCatgName();
            roomTypeCode[i] = roomType.getRoomTypeCode();
            ratePlanCode[i] = roomType.getRatePlanCode();
            ratePlan[i] = roomType.getMappedRoomHeader();
            daywise[i] = roomType.getDaywise();
        }
    }
}
