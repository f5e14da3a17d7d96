/*
 * Runs the login request off the main thread and saves the hotel identity it returns. onPreExecute
 * shows a non-cancelable styled spinner. doInBackground builds an OTA_LoginRQ body from the two
 * execute arguments and saved preferences, posts it through common.httpCall, and stores HotelCode
 * and group as preferences. onPostExecute hides the spinner and passes the outcome string to the
 * listener. The listener must be registered before execute, because onPostExecute calls it with no
 * null check; a missing listener throws there and the catch only logs it.
 */
package com.misalin.channelmanager.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.misalin.channelmanager.R;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.utilities.common;

import org.json.JSONObject;

public class LoginASync extends AsyncTask<String, String, String> {
    String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    DatabaseHandler db;
    Context context;
    private ProgressDialog dialog;
    private OnTaskComplete onTaskComplete;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Callback that receives doInBackground's result on the main thread. It gets null after an
     * exception, the whole error JSON when the server answers with OTA_ErrorRS, "wrong" when the
     * returned HotelCode reads null, and an empty string on success.
     */
    public interface OnTaskComplete {
        public void setMyTaskComplete(String result);
    }

    public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
    }

    /**
     * The dialog is built here but only shown in onPreExecute. setCancelable(false) stops the user
     * from closing it during the request, so it stays open until onPostExecute or the failure path
     * dismisses it.
     */
    public LoginASync(Context activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        db = new DatabaseHandler(activity);
        context = activity;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        // The custom layout is set after show() so it replaces the default ProgressDialog content
        // that is built when the dialog first appears. findViewById below depends on this layout
        // to find progressBar1.
        dialog.setContentView(R.layout.customprogressbar);

        ProgressBar progressBar = (ProgressBar) dialog
                .findViewById(R.id.progressBar1);
        // MULTIPLY tints the indeterminate spinner drawable with loaderColor.
        progressBar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.loaderColor),
                PorterDuff.Mode.MULTIPLY);

    }

    @Override
    protected String doInBackground(String... args) {
        // args[0] is sent as ID_Context and args[1] as MessagePassword. With fewer than two
        // arguments the access throws, the catch handles it, and the method returns null.
        try {
            String toastMessage = "";
            String deviceId = common.getPreferenceString(context, "deviceId", "");
            String email = common.getPreferenceString(context, "email", "");
            // GCMKEY starts as the stored deviceId and is replaced by the Firebase token only when
            // Play services report SUCCESS.
            String instanceId = common.getPreferenceString(context, "deviceId", "");
            if (checkPlayServices()) {
                instanceId = FirebaseInstanceId.getInstance().getToken();
            }

            // JSONObject.quote adds its own surrounding quotes and escapes the text, so the two
            // arguments have no literal quotes around them. The stored preference values are
            // placed inside literal quotes as they are.
            String loginJson = "{\n" +
                    "\n" +
                    "    \"OTA_LoginRQ\": {\n" +
                    "\n" +
                    "        \"POS\": {\n" +
                    "\n" +
                    "            \"Source\": {\n" +
                    "\n" +
                    "                \"RequestorID\": {\n" +
                    "\n" +
                    "                    \"MessagePassword\": " + JSONObject.quote(args[1]) + ",\n" +
                    "\n" +
                    "                    \"ID_Context\": " + JSONObject.quote(args[0]) + ",\n" +
                    "                    \"DeviceId\": \"" + deviceId + "\",\n" +
                    "                    \"Email\": \"" + email + "\",\n" +
                    "                    \"GCMKEY\": \"" + instanceId + "\",\n" +
                    "                    \"Type\": \"A\"\n" +
                    "\n" +
                    "                }\n" +
                    "\n" +
                    "            }\n" +
                    "\n" +
                    "        }\n" +
                    "\n" +
                    "    }\n" +
                    "\n" +
                    "}";
            String responce = common.httpCall(loginJson, context);
            JSONObject obj = new JSONObject(responce);
            // An error response is returned whole so the caller can read it, and nothing is saved
            // to preferences in that case.
            if (obj.has("OTA_ErrorRS")) {
                return obj.toString();
            }
            String hotelcode = obj.getJSONObject("OTA_LoginRS").getJSONObject("BasicPropertyInfo")
                    .getString("HotelCode");
            String groupHotel = obj.getJSONObject("OTA_LoginRS").getJSONObject("BasicPropertyInfo")
                    .getString("group");

            // getString turns a JSON null into the text "null", so that value counts as a failed
            // login. It returns "wrong" and leaves the stored hotel identity unchanged.
            if (hotelcode != null && hotelcode.equals("null")) {
                toastMessage = "wrong";
            } else {
                // RatesASync and UpdateASync read these two preferences when they build their
                // requests.
                common.setPreferenceString(context, "groupHotel", groupHotel);
                common.setPreferenceString(context, "hotelcode", hotelcode);
            }

            return toastMessage;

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
            onTaskComplete.setMyTaskComplete(result);
            // Clearing these fields after the callback means a finished task holds no dialog or
            // database handler. Any later use of either field would see null.
            dialog = null;
            db = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkPlayServices() {
        // Returns false for any code other than SUCCESS, whether or not the error is recoverable.
        // Login then falls back to the stored deviceId as GCMKEY.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.isUserRecoverableError(resultCode);
            return false;
        }

        return true;
    }
}
