/*
 * Sends a request string built by the caller to the server on a background thread while a
 * non-cancelable progress dialog is shown, then hands the raw response text to a listener on the
 * UI thread. The listener should be registered with setMyTaskCompleteListener before execute,
 * because onPostExecute passes it whatever doInBackground returned, including null when the
 * request throws.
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

public class BookingASync extends AsyncTask<String, String, String> {

	private ProgressDialog dialog;
	private OnTaskComplete onTaskComplete;
	Context context;

	public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
		this.onTaskComplete = onTaskComplete;
	}

	public BookingASync(Context context) {
		// The dialog is only created here and is shown in onPreExecute; setCancelable(false) stops
		// a back press from closing it while the call runs.
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		this.context = context;
	}

	protected void onPreExecute() {
		dialog.show();
	    dialog.setContentView(R.layout.customprogressbar);
	    ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
	    // Tints the spinner with the app's loader colour; MULTIPLY blends that colour with the
	    // drawable's own pixels.
	    progress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.loaderColor), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected String doInBackground(String... params) {

		try {

			String ID_Context = common.getPreferenceString(context,
					"ID_Context", "");
			String MessagePassword = common.getPreferenceString(context,
					"MessagePassword", "");
			String deviceId = common.getPreferenceString(context,
					"deviceId", "");
			String email = common.getPreferenceString(context, "email",
					"");
			String hotelcode = common.getPreferenceString(context,
					"hotelcode", "");

			String group = common.getPreferenceString(context,
					"groupHotel", "N");
			
			Log.d("", "BookingRequest "+params[0]);	
		// params[0] is the complete request body and is sent unchanged; the response text is
		// returned as is for onPostExecute.
		String response = common.httpCall(params[0], context);

		Log.d("", "BookingRequest" + response);
		return response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the try block throws; the null return then reaches the listener
		// through onPostExecute.
		dialog.dismiss();
		return null;

	}

	public interface OnTaskComplete {
		void setMyTaskComplete(String result);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			dialog.dismiss();
			// The listener gets the raw response or null, and any exception it throws is printed
			// here rather than rethrown.
			onTaskComplete.setMyTaskComplete(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
