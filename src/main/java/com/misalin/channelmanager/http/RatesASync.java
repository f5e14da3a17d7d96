/*
 * Fetches rates for one room category and rate plan over a date range. doInBackground builds an
 * OTA_HotelRateRQ body from saved login preferences and four execute arguments, then posts it
 * through common.httpCall. onPostExecute dismisses the spinner, logs the reply and passes it
 * unchanged to the listener, or passes null if building or sending the request failed.
 */
package com.misalin.channelmanager.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.misalin.channelmanager.R;
import com.misalin.channelmanager.utilities.common;

import org.json.JSONObject;

public class RatesASync extends AsyncTask<String, String, String> {
    Context context;

    private ProgressDialog dialog;

    private OnTaskComplete onTaskComplete;

    public interface OnTaskComplete {
        public void setMyTaskComplete(String result);
    }

    public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
    }

    public RatesASync(Context activty) {
        dialog = new ProgressDialog(activty);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        context = activty;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        dialog.setContentView(R.layout.customprogressbar);

        ProgressBar progressBar = (ProgressBar) this.dialog.findViewById(R.id.progressBar1);
        progressBar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.loaderColor),
                PorterDuff.Mode.MULTIPLY);

    }

    @Override
    protected String doInBackground(String... args) {
        try {

            // The local variable names are swapped, but each JSON field still gets the preference
            // stored under its own key: MessagePassword comes from "MessagePassword" and
            // ID_Context from "ID_Context".
            String password = common.getPreferenceString(context, "ID_Context", "");
            String userName = common.getPreferenceString(context, "MessagePassword", "");
            String hotelcode = common.getPreferenceString(context, "hotelcode", "");
            // group falls back to "N" when login never stored a value.
            String groupHotel = common.getPreferenceString(context, "groupHotel", "N");
            String deviceid = common.getPreferenceString(context, "deviceId", "");
            String email = common.getPreferenceString(context, "email", "");

            // Expected arguments: [0] stay start, [1] stay end, [2] RoomCatgId, [3] RatePlanId.
            // Fewer than four throws, and the method returns null. The stored hotelcode is sent
            // twice, as CompanyName Code and as HotelRef HotelCode.
            String availabilityJson =
                    "{\"OTA_HotelRateRQ\": {" + "\"POS\": {" + "      \"Source\": {" + " " +
                            "\"RequestorID\": " + "{\"MessagePassword\": " + JSONObject.quote(userName) + "," +
                            "   \"ID_Context\": " + JSONObject.quote(password) + "," +
                            "   \"group\": \"" + groupHotel + "\"," +
                            "\"DeviceId\":\"" + deviceid + "\" ," +
                            "\"Email\":\"" + email + "\", \"CompanyName\": {\"Code\": \"" + hotelcode + "\"}}}}," +
                            "    \"RateRequestSegments\": {" + "      \"RateRequestSegment\": {" +
                            "        \"StayDateRange\": {" + "          \"Start\": \"" + args[0] + "\"," +
                            "          \"End\": \"" + args[1] + "\"" + "        }," +
                            "        \"HotelSearchCriteria\": {" +
                            "\"Criterion\": { \"HotelRef\": { \"HotelCode\": \"" + hotelcode + "\", " +
                            "\"RoomCatgId\": \"" + args[2] + "\"," +
                            "\"RatePlanId\": \"" + args[3] + "\"}}" +
                            "}}}}} ";
            String responce = common.httpCall(availabilityJson, context);
            return responce;
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The dismiss comes first so the spinner closes even if logging or the listener call
            // throws.
            dialog.dismiss();
            Log.d("", "RatesSync" + result);
            onTaskComplete.setMyTaskComplete(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
