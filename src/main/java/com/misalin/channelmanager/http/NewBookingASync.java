/*
 * Sends a booking request body supplied by the caller on a background thread while a
 * non-cancelable spinner is shown, then gives the raw response to the listener. args[0] is passed
 * unchanged to common.httpCallBooking together with isBookingHomeaway, and the listener receives
 * null if the call throws.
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

public class NewBookingASync extends AsyncTask<String, String, String> {
    Context context;
    /**
     * doInBackground reads this flag, so it must be set before execute to affect the request.
     */
    public boolean isBookingHomeaway=false;

    private ProgressDialog dialog;
    private OnTaskComplete onTaskComplete;

    public interface OnTaskComplete {
        public void setMyTaskComplete(String result);
    }

    public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
    }

    public NewBookingASync(Context activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        context = activity;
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
            String password = common.getPreferenceString(context, "ID_Context", "");
            String userName = common.getPreferenceString(context, "MessagePassword", "");
            String hotelcode = common.getPreferenceString(context, "hotelcode", "");
            String groupHotel = common.getPreferenceString(context, "groupHotel", "N");
            String deviceid = common.getPreferenceString(context, "deviceId", "");
            String email = common.getPreferenceString(context, "email", "");
            // The server response is returned unchanged; any exception returns null instead.
            String responce = common.httpCallBooking(args[0], context, isBookingHomeaway);
            // This log runs only after the call returns, so a failed request leaves no log of the
            // body.
            Log.d("", "NewBookingJson" + args[0]);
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
            // The dismiss comes first so the spinner closes even when the listener call throws. A
            // listener left unset before execute throws here, and the catch only logs it.
            dialog.dismiss();
            onTaskComplete.setMyTaskComplete(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
