/*
 * Sends a group login request (OTA_GroupLoginRQ) and hands the raw response string to a listener.
 * The request is built from an ID and password passed by the caller, together with the device ID
 * and email stored in preferences. The request body is assembled by string concatenation on a
 * background thread and posted with common.httpCall. onPostExecute dismisses the dialog and then
 * calls the listener registered through setMyTaskCompleteListener.
 */
package com.misalin.channelmanager.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.misalin.channelmanager.utilities.common;

import org.json.JSONObject;

public class GetListOfProperties extends AsyncTask<String, String, String> {

	private ProgressDialog dialog;
	private OnTaskComplete onTaskComplete;
	
	Context context;
	public GetListOfProperties(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		this.context=context;
	}

	public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
		this.onTaskComplete = onTaskComplete;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		// Device ID and email are read on the background thread before the try and default to
		// empty strings.
		String deviceId=common.getPreferenceString(context, "deviceId", "");
        String email=common.getPreferenceString(context, "email", "");
		try {

			// values are JSON-quoted so that quotes or backslashes cannot break the request
			String request="{\n"+
					"\n"+
					"    \"OTA_GroupLoginRQ\": {\n"+
					"\n"+
					"        \"POS\": {\n"+
					"\n"+
					"            \"Source\": {\n"+
					"\n"+
					"                \"RequestorID\": {\n"+
					"\n"+
					"                    \"MessagePassword\": "+JSONObject.quote(params[1])+",\n"+
					"\n"+
					"                    \"ID_Context\": "+JSONObject.quote(params[0])+",\n"+
					"                    \"DeviceId\": "+JSONObject.quote(deviceId)+",\n"+
					"                    \"Email\": "+JSONObject.quote(email)+",\n"+
					"                    \"GCMKEY\": \"\",\n"+
					"                    \"Type\": \"A\"\n"+
					"\n"+
					"                }\n"+
					"\n"+
					"            }\n"+
					"\n"+
					"        }\n"+
					"\n"+
					"    }\n"+
					"\n"+
					"}";

			// params[0] fills ID_Context and params[1] MessagePassword, GCMKEY is sent empty and
			// Type is fixed as "A"; response stays null if this call throws.
			response = common.httpCall(request, context);

		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		}
		return response;

	}

	protected void onPostExecute(String result) {
		try {
			dialog.dismiss();
			onTaskComplete.setMyTaskComplete(result);
			// The dialog reference is released only after the listener has been given the result.
			dialog=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	public interface OnTaskComplete {
		void setMyTaskComplete(String result);
	}
}
