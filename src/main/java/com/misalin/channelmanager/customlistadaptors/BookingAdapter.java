/*
 * Renders each booking map in bookingList as a booking_row view. getView inflates a fresh row on
 * every call and fills its text fields from map keys. It colours the status badge according to the
 * status value and tags the row layout with the booking id and total number. The list is held
 * rather than copied, so getCount follows its current size.
 */
package com.misalin.channelmanager.customlistadaptors;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misalin.channelmanager.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class BookingAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call; it only holds the map of the row being bound.
	 */
	HashMap<String, String> booking = new HashMap<String, String>();
	ArrayList<HashMap<String, String>> bookingList;
	String status = "";
	Context context;
	/**
	 * Each adapter keeps its own inflater, which goes with the adapter's screen.
	 */
	private LayoutInflater inflater = null;

	public BookingAdapter(Context con,
			ArrayList<HashMap<String, String>> bookingList) {
		this.bookingList = bookingList;
		context = con;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return bookingList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the map, so callers that need the booking data must read
		// bookingList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		RelativeLayout rowlayout;
		TextView text_booking_no;
		TextView text_guest1;
		TextView text_date1;
		TextView text_check_in1;
		TextView tv_status;
		TextView text_amount;
		TextView text_currency;
		TextView text_title;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call, so the Holder is filled
		// fresh and never stored as a view tag.
		Holder holder = new Holder();
		View rowView;

		rowView = inflater.inflate(R.layout.booking_row, null);
		booking = bookingList.get(position);

		holder.tv_status = (TextView) rowView.findViewById(R.id.text_status);
		holder.rowlayout = (RelativeLayout) rowView.findViewById(R.id.rowlayout);
		holder.text_booking_no = (TextView) rowView
				.findViewById(R.id.text_booking_no);
		holder.text_guest1 = (TextView) rowView.findViewById(R.id.text_guest1);
		holder.text_date1 = (TextView) rowView.findViewById(R.id.text_date1);
		holder.text_check_in1 = (TextView) rowView
				.findViewById(R.id.text_check_in1);
		holder.text_booking_no = (TextView) rowView
				.findViewById(R.id.text_booking_no);
		holder.text_amount = (TextView) rowView.findViewById(R.id.text_amount);
		holder.text_currency = (TextView) rowView
				.findViewById(R.id.text_currency);
		holder.text_title = (TextView) rowView.findViewById(R.id.text_title);

		// Matching ignores case, and "new" is shown as "Confirmed". Any value not listed keeps the
		// layout's default text and background. The "Status" key must be present, because a null
		// value would throw when equalsIgnoreCase is called on it.
		status = booking.get("Status");
		if (status.equalsIgnoreCase("new")) {
			holder.tv_status.setBackgroundResource(R.drawable.greenbg);
			holder.tv_status.setText("Confirmed");
		} else if (status.equalsIgnoreCase("Cancel")) {
			holder.tv_status.setBackgroundResource(R.drawable.redbg);
			holder.tv_status.setText(status);
		} else if (status.equalsIgnoreCase("modify")) {
			holder.tv_status.setBackgroundResource(R.drawable.yellobg);
			holder.tv_status.setText(status);
		} else if (status.equalsIgnoreCase("request")) {
			holder.tv_status.setBackgroundResource(R.drawable.yellobg);
			holder.tv_status.setText(status);
		} else if (status.equalsIgnoreCase("Delete")) {
			holder.tv_status.setText(status);
			holder.tv_status.setBackgroundResource(R.drawable.redbg);
		}

		holder.text_booking_no.setText(booking.get("BookingId"));
		// The guest field shows the room count from "NumberOfRooms".
		holder.text_guest1.setText(booking.get("NumberOfRooms"));
		holder.text_amount.setText(booking.get("Amount"));
		holder.text_booking_no.setText(booking.get("BookingId"));
		String name="";
		// If the charset conversion throws, name stays "" and the title is blank. For example,
		// "JosÃ©" read back as UTF-8 gives "José". Html.fromHtml then decodes any entities in the
		// name.
		try {
			// Re-decode the guest name, which arrives as ISO-8859-1 bytes of UTF-8 text
			name = new String(booking.get("name").getBytes("ISO-8859-1"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.text_title.setText(Html.fromHtml(name));

		holder.text_currency.setText(booking.get("Currency"));
		holder.text_check_in1.setText(booking.get("CheckInDate"));

		holder.text_date1.setText(booking.get("CreateDate"));

		// The tag is "id=total", for example "B12=3"; a missing key contributes the text "null".
		holder.rowlayout.setTag(booking.get("BookingId") + "="
				+ booking.get("TotalNumber") + "");



		return rowView;
	}

}
