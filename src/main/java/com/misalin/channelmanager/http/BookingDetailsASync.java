/*
 * Fetches the details of one booking. On a background thread it builds an OTA_FetchBooking JSON
 * request from the stored login preferences and the booking ID in params[0], posts it with
 * common.httpCall and returns the raw response. A non-cancelable, tinted progress dialog shows
 * from onPreExecute until onPostExecute dismisses it. onPostExecute then passes the result to the
 * listener registered with setMyTaskCompleteListener; the result is null if building or sending
 * the request threw.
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

public class BookingDetailsASync extends AsyncTask<String, String, String> {

	private ProgressDialog dialog;
	private OnTaskComplete onTaskComplete;
	Context context;

	public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
		this.onTaskComplete = onTaskComplete;
	}

	public BookingDetailsASync(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		this.context = context;
	}

	protected void onPreExecute() {
		dialog.show();
	    dialog.setContentView(R.layout.customprogressbar);
	    ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
	    progress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.loaderColor), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected String doInBackground(String... params) {

		try {

			String ID_Context = common.getPreferenceString(context,
					"ID_Context", "");
			String MessagePassword = common.getPreferenceString(context,
					"MessagePassword", "");
			String hotelcode = common.getPreferenceString(context,
					"hotelcode", "");
			// group falls back to "N" when no groupHotel preference is stored, while the other
			// stored values fall back to an empty string.
			String group = common.getPreferenceString(context,
					"groupHotel", "N");
			String deviceId = common.getPreferenceString(context,
					"deviceId", "");
			String email = common.getPreferenceString(context, "email",
					"");
			
			// values are JSON-quoted so that quotes or backslashes cannot break the request
			String request = "{\n"
					+ "  \"OTA_FetchBooking\": {\n"
					+ "    \"POS\": {\n"
					+ "      \"Source\": {\n"
					+ "        \"RequestorID\": {\n"
					+ "          \"MessagePassword\": " + JSONObject.quote(MessagePassword)
					+ ",\n" + "          \"ID_Context\": " + JSONObject.quote(ID_Context)
					+ ",\n" + "          \"group\": " + JSONObject.quote(group) + ",\n"
					+ "          \"CompanyName\": { \"Code\": " + JSONObject.quote(hotelcode)
					+ " }\n" + "        }\n" + "      }\n" + "    },\n"
					+ "    \"AvailRequestSegments\": {\n"
					+ "      \"AvailRequestSegment\": {\n"
					+ "        \"HotelSearchCriteria\": {\n"
					+ "          \"Criterion\": {\n"
					+ "            \"HotelRef\": {\n"
					+ "              \"HotelCode\": " + JSONObject.quote(hotelcode)
					+ ",\n"
					+ "\"BookingId\": "+JSONObject.quote(params[0])+"\n"
					+ "            }\n" + "          }\n" + "        }\n"
					+ "      }\n" + "    }\n" + "  }\n" + "}\n ";
		// The hotel code appears twice in the body: as CompanyName Code under RequestorID, and as
		// HotelCode next to BookingId under HotelRef. JSONObject.quote supplies the surrounding
		// quotes, so the template has none. If params is empty, the index throws, the catch below
		// handles it, and the task yields null.
		String response = common.httpCall(request, context);

		Log.d("", "BookingResponse" + response);
		return response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when building or sending the request throws; the listener then receives
		// null.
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
			// The dialog is dismissed before the listener runs; an exception from the listener is
			// printed, not rethrown.
			onTaskComplete.setMyTaskComplete(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
