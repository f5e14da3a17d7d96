/*
 * Loads the current hotel's mapping from the server and caches it on the device. doInBackground
 * builds an OTA_HotelMappingRQ with JSONObject from stored login preferences and posts it. It then
 * parses OTA_HotelMappingRS into preferences and into the room type and portal domain tables of
 * DatabaseHandler. The returned string tells the listener the outcome: the error response JSON,
 * "wrong", "correct", "error", or null after a JSON failure. A progress dialog shown in
 * onPreExecute is dismissed in onPostExecute, which then drops the dialog and database references.
 */
package com.misalin.channelmanager.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.misalin.channelmanager.R;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.models.PortalDomains;
import com.misalin.channelmanager.models.RoomTypes;
import com.misalin.channelmanager.utilities.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelMappingRequest extends AsyncTask<String, String, String> {
	/**
	 * Root of the request; doInBackground puts the whole tree under the OTA_HotelMappingRQ key
	 * here before serialising it with toString().
	 */
	private JSONObject OTA_HotelMappingRQ = new JSONObject();

	private DatabaseHandler db;
	private ProgressDialog dialog;
	private OnTaskComplete onTaskComplete;
	private String Response;
	private Context context;

	public HotelMappingRequest(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		// The database handler is created up front with the same context; doInBackground clears
		// and refills its tables.
		db = new DatabaseHandler(context);
		this.context = context;
	}

	public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
		this.onTaskComplete = onTaskComplete;
	}

	protected void onPreExecute() {

		dialog.show();		
		dialog.setContentView(R.layout.customprogressbar);
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
	    progress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.loaderColor), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected String doInBackground(String... params) {

		String deviceId = common.getPreferenceString(context,
				"deviceId", "");
		String email = common.getPreferenceString(context, "email", "");
		String ID_Context = common.getPreferenceString(context,
				"ID_Context", "");
		String MessagePassword = common.getPreferenceString(context,
				"MessagePassword", "");
		String hotelcode = common.getPreferenceString(context,
				"hotelcode", "");
		String group = common.getPreferenceString(context,
				"groupHotel", "N");

		JSONObject CompanyName = new JSONObject();
		JSONObject CompanyNamedata = new JSONObject();
		JSONObject RequestorIDValue = new JSONObject();
		JSONObject RequestorID = new JSONObject();
		JSONObject POS = new JSONObject();
		JSONObject HotelRef = new JSONObject();
		JSONObject Criterion = new JSONObject();
		JSONObject HotelSearchCriteria = new JSONObject();
		JSONObject OTA_HotelMappingRQData = new JSONObject();

		try {
			HotelRef.put("HotelCode", hotelcode);
			Criterion.put("HotelRef", HotelRef);
			HotelSearchCriteria.put("Criterion", Criterion);
			CompanyName.put("Code", hotelcode);
			CompanyNamedata.put("CompanyName", CompanyName);
			RequestorID.put("MessagePassword", MessagePassword);
			RequestorID.put("ID_Context", ID_Context);
			RequestorID.put("group", group);
			// CompanyName, which holds the hotel code, is nested in RequestorID, so the code is
			// sent there and again as HotelRef HotelCode.
			RequestorID.put("CompanyName", CompanyName);
			RequestorID.put("DeviceId", deviceId);
			RequestorID.put("Email", email);
			RequestorIDValue.put("RequestorID", RequestorID);
			POS.put("Source", RequestorIDValue);
			OTA_HotelMappingRQData.put("POS", POS);
			OTA_HotelMappingRQData.put("HotelSearchCriteria",
					HotelSearchCriteria);
			OTA_HotelMappingRQ.put("OTA_HotelMappingRQ",
					OTA_HotelMappingRQData);
			Response = common.httpCall(OTA_HotelMappingRQ.toString(), context);

			Log.d("", "test" + Response);

			// Parsing throws JSONException when the body is not a JSON object, which ends in the
			// null return below.
			JSONObject object = new JSONObject(Response);
			// A server error response is returned as its JSON text without further parsing, and
			// the local tables are left untouched.
			if (object.has("OTA_ErrorRS")) {

				return object.toString();
			} else {
				// Both preferences are blanked first, so a field missing below leaves its
				// preference empty instead of holding an earlier value.
				common.setPreferenceString(context,
						"BookingStatus", "");
				common.setPreferenceString(context, "Promocodes", "");
				common.setPreferenceString(
						context,
						"BookingStatus",
						object.getJSONObject("OTA_HotelMappingRS").getString(
								"BookingStatus"));
				common.setPreferenceString(
						context,
						"Promocodes",
						object.getJSONObject("OTA_HotelMappingRS").getString(
								"Promocodes"));
				JSONObject OTA_HotelMappingRS = object
						.getJSONObject("OTA_HotelMappingRS");
				JSONObject BasicPropertyInfo = OTA_HotelMappingRS
						.getJSONObject("BasicPropertyInfo");
				String HotelName = BasicPropertyInfo.getString("HotelName");
				// curHotelName is stored before the check below, so it is written even when the
				// hotel turns out to be unmapped.
				common.setPreferenceString(context, "curHotelName",
						HotelName);
				String HotelCodenull = BasicPropertyInfo.getString("HotelCode");
				// getString turns a JSON null into the text "null". When both HotelName and
				// HotelCode come back null, the result is "wrong" and nothing is deleted from the
				// local tables.
				if (HotelName != null && HotelName.equals("null")
						&& HotelCodenull != null && HotelCodenull.equals("null")) {
					return "wrong";
				} else {
					JSONObject RoomTypes = OTA_HotelMappingRS
							.getJSONObject("RoomTypes");
					JSONArray RoomType = RoomTypes.getJSONArray("RoomType");
					// Old room types and portal domains are deleted before the new list is read.
					// If a field is missing partway through, the tables keep only the rows added
					// before the failure.
					db.deleteRoomTypest();
					db.deletePortalDomains();
					// An empty RoomType array leaves both tables empty, since they were already
					// cleared, and returns "error".
					if (RoomType.length() > 0) {
						for (int i = 0; i < RoomType.length(); i++) {
							JSONObject data = RoomType.getJSONObject(i);
							RoomTypes roomTypes = new RoomTypes();
							roomTypes.setRatePlanCode(data
									.getString("RatePlanCode"));
							roomTypes.setRoomCatgName(data
									.getString("RoomCatgName"));
							roomTypes.setMappedRoomHeader(data
									.getString("MappedRoomHeader"));
							roomTypes.setRoomTypeCode(data
									.getString("RoomTypeCode"));
							roomTypes.setRatePlanName(data
									.getString("RatePlanName"));
							roomTypes.setLinkedChannels(data
									.getString("LinkedChannels"));
							roomTypes.setRoomDescription(data
									.getString("RoomDescription"));
							roomTypes.setImageUrl(data.getString("RoomImage"));
							roomTypes.setDaywise(data.getString("DayUse"));
							// RoomTypePriority is optional; when present it arrives as a string
							// and is parsed to an int.
							if (data.has("RoomTypePriority")) {
								String priority = data
										.getString("RoomTypePriority");
								roomTypes.setRoomTypePriority(Integer
										.parseInt(priority));
							}
							db.addRoomTypest(roomTypes);
						}
						JSONObject data = OTA_HotelMappingRS
								.getJSONObject("PortalDomains");
						PortalDomains portalDomains = new PortalDomains();
						// An "All" domain with ID "0" is added before the server's domains.
						portalDomains.setId("0");
						portalDomains.setDomain("All");
						db.addPortalDomains(portalDomains);
						// PortalDomains maps a domain ID to its name: each key becomes an ID, and
						// its value, turned to text by concatenation, becomes the domain. For
						// example, {"12":"Site"} adds a row with ID 12 and domain Site.
						for (int i = 0; i < data.names().length(); i++) {
							PortalDomains portalDomains1 = new PortalDomains();
							portalDomains1.setId(data.names().getString(i));
							portalDomains1.setDomain(data.get(data.names()
									.getString(i))
									+ "");
							db.addPortalDomains(portalDomains1);
						}

						return "correct";
					}
					return "error";
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		// Reached only after a JSONException; the listener then receives null.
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
			onTaskComplete.setMyTaskComplete(result);
			// Both references are released once the listener has the result.
			dialog=null;
			db=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
