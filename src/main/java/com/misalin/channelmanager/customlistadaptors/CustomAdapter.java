/*
 * Binds each room-category map to a list_row view with three buttons. getView inflates a new row
 * per call and loads the room image through ImageLoader. It queries db for every rate plan of the
 * category and adds a bullet, the plan name and a day-use slot for each one. The data each button
 * needs is encoded into that button's view tag. The click handlers parse the tags back: Booking
 * and Availability replace fragment_place with a CalendarView whose arguments carry "Booking" or
 * "Inventory", and the channels button opens a dialog.
 */
package com.misalin.channelmanager.customlistadaptors;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misalin.channelmanager.CalendarView;
import com.misalin.channelmanager.ImageLazyLoading.ImageLoader;
import com.misalin.channelmanager.R;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.models.RoomTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends BaseAdapter {

	/**
	 * Overwritten by every getView call, so it holds the last row bound. The click handlers
	 * therefore read their data from the view tag, not from this field.
	 */
	HashMap<String, String> roomType = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> data;

	Context context;
	/**
	 * Each adapter keeps its own inflater, which goes with the adapter's screen.
	 */
	private LayoutInflater inflater = null;
	FragmentManager frg;
	public ImageLoader imageLoader;
	private DatabaseHandler db;

	public CustomAdapter(Context con,
			ArrayList<HashMap<String, String>> arraylist, FragmentManager frg, DatabaseHandler db) {
		data = arraylist;
		context = con;
		this.frg = frg;
		this.db = db;
		// One ImageLoader per adapter, shared by all rows for loading the image URLs.
		imageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView lblCatTitle;
		Button btnBooking, btnAvailibility, btnChannelsLinked;
		public ImageView image;
		LinearLayout ratePlansLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View rowView;
		roomType = data.get(position);

		rowView = inflater.inflate(R.layout.list_row, null);
		holder.lblCatTitle = (TextView) rowView.findViewById(R.id.text_title);

		holder.btnBooking = (Button) rowView.findViewById(R.id.btnBooking);
		holder.btnAvailibility = (Button) rowView
				.findViewById(R.id.btnAvailablity);
		holder.image = (ImageView) rowView.findViewById(R.id.image_main);

		holder.ratePlansLayout = (LinearLayout) rowView.findViewById(R.id.ratePlansLayout);
		
		// The format is "code=category=position=daywise", for example "DLX=Deluxe Room=2=N". The
		// listener reads tag[0] as code, tag[1] as category, tag[2] as position and tag[3] as
		// daywise.
		holder.btnBooking.setTag(roomType.get("RoomTypeCode") + "="
				+ roomType.get("RoomCatgName") + "=" + position +"="+roomType.get("Daywise"));
		
		holder.btnBooking.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FragmentTransaction trans = frg.beginTransaction();
					Fragment frag = new CalendarView();
					Bundle bundle = new Bundle();
					String[] tag = v.getTag().toString().split("=");
					bundle.putString("roomTypeCode", tag[0]);
					bundle.putString("roomCategory", tag[1]);
					// A non-numeric position would throw here; the catch below turns this into a
					// toast and no fragment is shown.
					bundle.putInt("position", Integer.valueOf(tag[2]));
					bundle.putString("daywise", tag[3]);
					bundle.putString("inventoryOrBooking", "Booking");

					frag.setArguments(bundle);
					trans.setCustomAnimations(R.animator.slide_in_right,
							R.animator.slide_out_left,
							0, 0);
					trans.replace(R.id.fragment_place, frag);
					// Adding the transaction to the back stack lets Back return to the room list.
					trans.addToBackStack("tag");
					trans.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Some error occured while processing for Booking",Toast.LENGTH_LONG).show();
				}
			}
		});

		// Null or empty URLs skip loading, so the ImageView keeps whatever its layout defines.
		if (roomType.get("RoomImage") != null && !roomType.get("RoomImage")
				.equals("")) {
			imageLoader.DisplayImage(roomType.get("RoomImage"), holder.image);
		}

		// List every rate plan of this room category
		String whereClause = " where " + "RoomCatgName" + "=" + "'"
				+ String.valueOf(roomType.get("RoomCatgName")).replace("'", "''") + "'";
		// Single quotes in the category are doubled, so "King's" becomes 'King''s'. The query runs
		// again on every bind of the row.
		List<RoomTypes> roomTypes = db.getAllRoomTypes(whereClause);

		for(int i=0;i<roomTypes.size();i++)
		{
			RoomTypes ratePlanData = roomTypes.get(i);

			// Each plan gets its own horizontal row: a bullet with a 20px top margin, the plan
			// name in 12sp, then a day-use image.
			LinearLayout LL = new LinearLayout(context);

			ImageView imgBullet = new ImageView (context);
			imgBullet.setBackgroundResource(R.drawable.bulletorange);
			LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout2.setMargins(0, 20, 0, 0);
			imgBullet.setScaleType(ImageView.ScaleType.FIT_XY);
			imgBullet.setLayoutParams(layout2);

			LL.addView(imgBullet);

			TextView tv2 = new TextView(context);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(30, 4, 5, 0);
			tv2.setLayoutParams(layout);
			tv2.setTextColor(context.getResources().getColor(R.color.ratePlanTxt));
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

			tv2.setText(ratePlanData.getRatePlanName());

			// The day-use ImageView is added in every case; it only gets the icon and a 50x50 size
			// when Daywise is "Y".
			ImageView imgDayUse = new ImageView(context);
			if(ratePlanData.getDaywise().equals("Y")) {
				LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(50, 50);
				layout3.setMargins(10, 4, 0, 0);
				imgDayUse.setImageResource(R.drawable.dayuse);

				imgDayUse.setLayoutParams(layout3);
			}
			LL.addView(tv2);
			LL.addView(imgDayUse);

			// The rows pile into ratePlansLayout, but because the row view is freshly inflated on
			// each bind, plans from earlier binds never carry over.
			holder.ratePlansLayout.addView(LL);
		}

		// Comma-separated as "code,position,category". An empty category gives a two-element array
		// because split drops trailing empty strings, and the guard below catches this.
		holder.btnAvailibility.setTag(roomType.get("RoomTypeCode") + "," + position + ","
				+ roomType.get("RoomCatgName"));
		holder.btnAvailibility.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FragmentTransaction trans = frg.beginTransaction();
					Fragment frag = new CalendarView();
					Bundle bundle = new Bundle();
					String[] tag = v.getTag().toString().split(",");
					if (tag.length < 3) {
						Toast.makeText(context,"Cannot check availability right now...", Toast.LENGTH_LONG).show();
						return;
					}
					bundle.putString("roomTypeCode", tag[0]);
					bundle.putString("roomCategory", tag[2]);
					// In this tag the position is at index 1 and the category at index 2, the
					// reverse of the booking tag.
					bundle.putInt("position", Integer.valueOf(tag[1]));
					bundle.putString("inventoryOrBooking", "Inventory");
					frag.setArguments(bundle);

					trans.setCustomAnimations(R.animator.slide_in_right,
							R.animator.slide_out_left, 0,
							0);
					trans.replace(R.id.fragment_place, frag);
					trans.addToBackStack("tag");
					trans.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Some error occured while fetching availability.",Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.btnChannelsLinked = (Button) rowView.findViewById(R.id.btnChannelsLinked);
		// The tag has the form "image=channels=category" and only the last two parts are read, so
		// an image URL containing "=", such as one with a query string, shifts neither.
		holder.btnChannelsLinked.setTag(roomType.get("RoomImage")+ "="+roomType.get("LinkedChannels") + "="
				+ roomType.get("RoomCatgName"));
		holder.btnChannelsLinked.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					final Dialog dialog=new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// The dialog is not cancelable, so only the close button wired below dismisses
					// it.
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.channelslinkeddialog);
					Button btnCancel= (Button) dialog.findViewById(R.id.image_close);
					final TextView txtChannels = (TextView) dialog.findViewById(R.id.txtChannelsLinked);
					TextView txtRoomTypeName = (TextView) dialog.findViewById(R.id.txtRoomTypeName);


					// The limit -1 keeps trailing empty strings, so an empty channel list or
					// category still yields the last two slots. For example
					// "u=Booking,Expedia=Deluxe" gives the channels "Booking | Expedia" and the
					// category "Deluxe".
					String[] additionalInfo = v.getTag().toString().split("=", -1);
					String dataChannels = additionalInfo[additionalInfo.length - 2];
					String categoryName = additionalInfo[additionalInfo.length - 1];


					txtRoomTypeName.setText(categoryName);
					txtChannels.setText(dataChannels.replace(",", " | "));

					btnCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});

					dialog.show();

				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(context, "Some Error occured while fetching channels.", Toast.LENGTH_LONG).show();
				}
			}
		});


		// The row title is the category name, the same value used for the rate-plan query and the
		// button tags.
		holder.lblCatTitle.setText(roomType.get("RoomCatgName"));

		return rowView;
	}

}
