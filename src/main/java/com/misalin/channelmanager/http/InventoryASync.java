/*
 * Fetches room availability for a date range and hands the raw response to a listener.
 * doInBackground builds an OTA_HotelAvailRQ request by string concatenation from stored login
 * preferences and three caller arguments, then posts it with common.httpCall. onPreExecute shows a
 * non-cancelable, tinted progress dialog. onPostExecute dismisses it and passes the response to
 * the listener set through setMyTaskCompleteListener, or null when building or sending the request
 * threw.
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

public class InventoryASync extends AsyncTask<String, String, String> {

	private ProgressDialog dialog;
	private OnTaskComplete onTaskComplete;
	Context context;

	public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
		this.onTaskComplete = onTaskComplete;
	}

	public InventoryASync(Context context) {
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

			// group falls back to "N" when no groupHotel preference is stored; the other values
			// fall back to an empty string.
			String group = common.getPreferenceString(context,
					"groupHotel", "N");
			String deviceId = common.getPreferenceString(context,
					"deviceId", "");
			String email = common.getPreferenceString(context, "email",
					"");

			// values are JSON-quoted so that quotes or backslashes cannot break the request
			String request = "{\"OTA_HotelAvailRQ\": {"
					+ "\"POS\": {      \"Source\": { \"RequestorID\": {"
					+ "\"MessagePassword\": " + JSONObject.quote(MessagePassword) + ","
					+ "   \"ID_Context\": " + JSONObject.quote(ID_Context) + ","
					+ "   \"group\": " + JSONObject.quote(group) + ","
					+ "\"DeviceId\":" + JSONObject.quote(deviceId) + " ,"
					+ "\"Email\":" + JSONObject.quote(email) + ","   
					+"\"CompanyName\": {\"Code\": "
					+ JSONObject.quote(hotelcode) + "}" + "}}},"
					+ "    \"AvailRequestSegments\": {      \"AvailRequestSegment\": {"
					+ "        \"StayDateRange\": {          \"Start\": "
					+ JSONObject.quote(params[0])
					+ ","
					+ "          \"End\": "
					+ JSONObject.quote(params[1])
					+ "        },"
					+ "        \"HotelSearchCriteria\": {\"Criterion\": { \"HotelRef\": { \"HotelCode\": "
					+ JSONObject.quote(hotelcode)
					+ ", \"RoomCatgId\": "
					+ JSONObject.quote(params[2])
					+ "}"
					+ "}}}}}} ";

			// params[0] and params[1] fill StayDateRange Start and End, and params[2] fills
			// RoomCatgId. With fewer than three arguments the index throws, the catch below
			// handles it, and the task yields null. JSONObject.quote adds the surrounding quotes,
			// so the template leaves them out.
			String response = common.httpCall(request, context);

			Log.d("", "InventoryResponse2" + response);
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
			// The dialog is dismissed before the listener runs, and an exception from the listener
			// is printed, not rethrown.
			onTaskComplete.setMyTaskComplete(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
