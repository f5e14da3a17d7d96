/*
 * Pushes either an inventory count or a rate amount for one room code over a date range, then
 * reports the result with a toast and through the listener. doInBackground picks the request type
 * from args[4], stores the dates, label and value in fields, and posts the body through
 * common.httpCall. onPostExecute runs afterwards on the main thread and reads those fields to
 * reformat the dates and build the toast. It then passes the raw response to the listener.
 */
package com.misalin.channelmanager.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.misalin.channelmanager.R;
import com.misalin.channelmanager.utilities.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class UpdateASync extends AsyncTask<String, String, String> {
    Context context;
    /**
     * Set in doInBackground and read in onPostExecute. Both dates are expected in yyyy-MM-dd form.
     */
    String fromdate, todate;
    /**
     * Either "Inventory" or "Rate"; it becomes the first word of the toast.
     */
    String sucessmessage;
    /**
     * The count or the after-tax amount shown in the toast, taken from args[3] or args[4]
     * depending on the mode.
     */
    String quantity;

    private ProgressDialog dialog;

    private OnTaskComplete onTaskComplete;

    public interface OnTaskComplete {
        public void setMyTaskComplete(String result);
    }

    public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
    }

    public UpdateASync(Context activty) {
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
            // As in RatesASync, the local names are swapped, but each JSON field receives the
            // preference stored under its own key.
            String password = common.getPreferenceString(context, "ID_Context", "");
            String userName = common.getPreferenceString(context, "MessagePassword", "");
            String hotelcode = common.getPreferenceString(context, "hotelcode", "");
            String groupHotel = common.getPreferenceString(context, "groupHotel", "N");
            String deviceid = common.getPreferenceString(context, "deviceId", "");
            String email = common.getPreferenceString(context, "email", "");
            String updateJson = "";
            // args[4] selects the mode. Inventory calls pass [invCode, start, end, count,
            // "inventory"]. Any other value means rate mode, with arguments [invCode,
            // ratePlanCode, start, end, amount]. The argument positions therefore differ between
            // the two branches. Both modes need five arguments; fewer throws and returns null.
            if (args[4].equalsIgnoreCase("inventory")) {
                this.fromdate = args[1];
                this.todate = args[2];
                this.sucessmessage = "Inventory";
                this.quantity = args[3];
                // The count is sent as a string with ActionType Allocation and applies to InvCode
                // from Start to End.
                updateJson = "{\n" +
                        "    \"OTA_HotelInvCountNotifRQ\": {\n" +
                        "        \"POS\": {\n" +
                        "            \"Source\": {\n" +
                        "                \"RequestorID\": {\n" +
                        "                    \"MessagePassword\": " + JSONObject.quote(userName) + ",\n" +
                        "                    \"ID_Context\": " + JSONObject.quote(password) + ",\n" +
                        "                    \"group\": \"" + groupHotel + "\",\n" +
                        "                    \"DeviceId\": \"" + deviceid + "\",\n" +
                        "                    \"Email\": \"" + email + "\",\n" +
                        "                    \"CompanyName\": {\n" +
                        "                        \"Code\": \"" + hotelcode + "\"\n" +
                        "                    }\n" +
                        "                }\n" +
                        "            }\n" +
                        "        },\n" +
                        "        \"Inventories\": {\n" +
                        "            \"HotelCode\": \"" + hotelcode + "\",\n" +
                        "            \"Inventory\": [\n" +
                        "                {\n" +
                        "                    \"StatusApplicationControl\": {\n" +
                        "                        \"InvCodeApplication\": \"InvCode\",\n" +
                        "                        \"InvCode\": \"" + args[0] + "\",\n" +
                        "                        \"Start\": \"" + args[1] + "\",\n" +
                        "                        \"End\": \"" + args[2] + "\"\n" +
                        "                    },\n" +
                        "                    \"InvCounts\": {\n" +
                        "                        \"InvCount\": {\n" +
                        "                            \"Count\": \"" + args[3] + "\",\n" +
                        "                            \"ActionType\": \"Allocation\"\n" +
                        "                        }\n" +
                        "                    }\n" +
                        "                }\n" +
                        "            ]\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
            } else {

                // In rate mode, args[4] is the amount itself, so the slot that chose the branch is
                // reused as the value.
                this.quantity = args[4];
                this.fromdate = args[2];
                this.todate = args[3];
                this.sucessmessage = "Rate";
                // The amount goes under InvCounts.Rate.AmountAfterTax. Compared with the inventory
                // body, this one adds RatePlanCode.
                updateJson = "{\n" +
                        "    \"OTA_HotelRateCountNotifRQ\": {\n" +
                        "        \"POS\": {\n" +
                        "            \"Source\": {\n" +
                        "                \"RequestorID\": {\n" +
                        "                    \"MessagePassword\": " + JSONObject.quote(userName) + ",\n" +
                        "                    \"ID_Context\": " + JSONObject.quote(password) + ",\n" +
                        "                    \"group\": \"" + groupHotel + "\",\n" +
                        "                    \"DeviceId\": \"" + deviceid + "\",\n" +
                        "                    \"Email\": \"" + email + "\",\n" +
                        "                    \"CompanyName\": {\n" +
                        "                        \"Code\": \"" + hotelcode + "\"\n" +
                        "                    }\n" +
                        "                }\n" +
                        "            }\n" +
                        "        },\n" +
                        "        \"Rates\": {\n" +
                        "            \"HotelCode\": \"" + hotelcode + "\",\n" +
                        "            \"Rate\": [\n" +
                        "                {\n" +
                        "                    \"StatusApplicationControl\": {\n" +
                        "                        \"InvCodeApplication\": \"InvCode\",\n" +
                        "                        \"InvCode\": \"" + args[0] + "\",\n" +
                        "                        \"RatePlanCode\": \"" + args[1] + "\",\n" +
                        "                        \"Start\": \"" + args[2] + "\",\n" +
                        "                        \"End\": \"" + args[3] + "\"\n" +
                        "                    },\n" +
                        "                    \"InvCounts\": {\n" +
                        "                        \"Rate\": {\n" +
                        "                            \"AmountAfterTax\": \"" + args[4] + "\"\n" +
                        "                        }\n" +
                        "                    }\n" +
                        "                }\n" +
                        "            ]\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
            }
            String responce = common.httpCall(updateJson, context);
            Log.d("", responce);
            return responce;
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        try {
            dialog.dismiss();
            // Both formats use the default locale, so the month name follows the device settings.
            // For example, month 03 in yyyy-MM-dd becomes Mar in dd-MMM-yyyy under English.
            SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            // A date that is not in yyyy-MM-dd form raises ParseException. The outer catch handles
            // it, and both the toast and the listener call are skipped.
            this.fromdate = newDateFormat.format(oldDateFormat.parse(fromdate));
            this.todate = newDateFormat.format(oldDateFormat.parse(todate));
            JSONObject obj;
            try {
                // A null or non-JSON result fails here and the inner catch logs it. No toast
                // appears, but the listener is still called below.
                obj = new JSONObject(result);
                // Error responses show no toast; the caller sees the error through the result
                // passed to the listener.
                if (obj.has("OTA_ErrorRS")) {
                } else {
                    // For example, rate mode with amount 120 shows "Rate Updated between <from>
                    // and <to> to 120", using the reformatted dates.
                    Toast.makeText(context, this.sucessmessage + " Updated between " + this.fromdate + " and " + this.todate + " to " + this.quantity
                            , 80).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener receives the raw response, or null if the request failed.
            onTaskComplete.setMyTaskComplete(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
