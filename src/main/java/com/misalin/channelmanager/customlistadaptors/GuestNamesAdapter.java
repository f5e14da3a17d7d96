/*
 * Shows one row per guest map, filling room name, first and last name, adult and child counts and
 * the special request from fixed map keys. getView inflates list_row_guest anew for each position
 * and copies the map's strings straight into its text views.
 */
package com.misalin.channelmanager.customlistadaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalin.channelmanager.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GuestNamesAdapter extends BaseAdapter  {
	ArrayList<HashMap<String, String>> data;
	/**
	 * Holds the map of the row most recently built; getView overwrites it on each call.
	 */
	HashMap<String, String> objHashMap;
	private LayoutInflater inflater = null;
	Context context;


	public GuestNamesAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the guest map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		 final Holder holder = new Holder();
		View vi = inflater.inflate(R.layout.list_row_guest, null);

		holder.tv_room_type = (TextView) vi.findViewById(R.id.text_room_type);
		holder.txtFirstName = (TextView) vi.findViewById(R.id.txtFirstName);
		holder.txtLastName = (TextView) vi.findViewById(R.id.txtLastName);
		holder.txtAdult = (TextView) vi.findViewById(R.id.txtAdults);
		holder.txtChildren = (TextView) vi.findViewById(R.id.txtChildren);
		holder.txtSpecialRequest = (TextView) vi.findViewById(R.id.txtSpecialRequest);




		objHashMap = data.get(position);
		holder.tv_room_type.setText(objHashMap.get("RoomName"));
		holder.txtFirstName.setText(objHashMap.get("FirstName"));
		holder.txtLastName.setText(objHashMap.get("LastName"));
		holder.txtAdult.setText(objHashMap.get("Adults"));
		// The child count is read from the "Childs" key and the request from "Comment"; a key
		// missing from the map leaves that text view empty.
		holder.txtChildren.setText(objHashMap.get("Childs"));
		holder.txtSpecialRequest.setText(objHashMap.get("Comment"));

		return vi;
	}

	public class Holder {
		TextView tv_room_type,txtFirstName,txtLastName,txtAdult,txtChildren,txtSpecialRequest;
		LinearLayout ll;
	}


}
