/*
 * Builds one row per rate-plan map for a list, showing the MappedRoomHeader title, an image loaded
 * through ImageLoader, an optional description and a day-use icon. Each row's Rates and Booking
 * buttons carry that row's codes in their view tags. On click, the tag is split back apart and
 * passed as arguments to a new RatesView, which replaces the fragment_place container and is added
 * to the back stack. A third button opens a dialog listing the row's linked channels. getView
 * reads the row's values from the shared roomType field, while the click handlers read only the
 * tags.
 */
package com.misalin.channelmanager.customlistadaptors;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import com.misalin.channelmanager.ImageLazyLoading.ImageLoader;
import com.misalin.channelmanager.R;
import com.misalin.channelmanager.RatesView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomRateListAdapter extends BaseAdapter {
	/**
	 * Holds the map of whichever row getView built last; each call overwrites it, which is why the
	 * click handlers work from view tags instead of this field.
	 */
	HashMap<String, String> roomType = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	Context context;
	FragmentManager frg;

	public CustomRateListAdapter(Context context, ArrayList<HashMap<String, String>> data,FragmentManager frg) {
		this.data = data;
		this.context = context;
		this.frg=frg;
		imageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map, so callers wanting the data must index data
	 * directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder = new Holder();
		roomType = data.get(position);

		// Inflates a new row on every call and ignores convertView, so no listener, tag or
		// visibility setting from another row can carry over.
		View vi = inflater.inflate(R.layout.rate_list_row, null);
		holder.tv = (TextView) vi.findViewById(R.id.text_title);
		holder.image_dayuse = (ImageView) vi.findViewById(R.id.img_dayuse);
		holder.btnRates = (Button) vi.findViewById(R.id.btnAvailablity);
		holder.btnBooking = (Button) vi.findViewById(R.id.btnBooking);
		holder.btnRates.setText("RATES");
		holder.txtRoomDescription= (TextView) vi.findViewById(R.id.txtRoomDescription);
		// The fields are joined with "," and the Rates handler splits on "," into at most four
		// parts. Index 2 is the row's position, and the header comes last, so it may hold commas.
		holder.btnRates.setTag(roomType.get("RoomTypeCode") + "," + roomType.get("RatePlanCode")+","+position+","+roomType.get("MappedRoomHeader"));
		
		holder.image = (ImageView) vi.findViewById(R.id.image_main);
		holder.image_bullet=(ImageView) vi.findViewById(R.id.image_bullet);
		imageLoader.DisplayImage(roomType.get("RoomImage"), holder.image);

		// Five parts joined with "=": room type code, rate plan code, header, position and
		// day-wise flag; for example DLX=BAR=Deluxe=3=N gives position 3 and daywise N in the
		// handler below.
		holder.btnBooking.setTag(roomType.get("RoomTypeCode") + "=" + roomType.get("RatePlanCode")+"="+roomType.get("MappedRoomHeader")+"="+position+"="+roomType.get("Daywise"));
		holder.btnBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The transaction comes from the adapter's FragmentManager here, before the
					// next line declares a local Fragment also named frg that hides that field for
					// the rest of this method.
					FragmentTransaction tr = frg.beginTransaction();
					Fragment frg = new RatesView();
					Bundle b = new Bundle();
					String[] str = v.getTag().toString().split("=");
					Log.d("", "Test " + str[0]);
					Log.d("", "Test " + str[1]);
					b.putString("roomTypeCode", str[0]);
					b.putString("ratePlanCode", str[1]);
					b.putString("ratePlanName", str[2]);
					// A missing part or a non-numeric position throws here and falls to the catch,
					// which shows a toast instead of navigating.
					b.putInt("position", Integer.parseInt(str[3]));
					b.putString("daywise", str[4]);
					b.putString("ratesOrBooking", "Booking");
					frg.setArguments(b);
					tr.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, 0, 0);
					tr.replace(R.id.fragment_place, frg);
					// Adding the transaction to the back stack lets Back pop RatesView and return
					// to this list.
					tr.addToBackStack("tag2");
					tr.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Some error occured while processing for booking",Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.btnRates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FragmentTransaction tr = frg.beginTransaction();
					Fragment frg = new RatesView();
					Bundle b = new Bundle();
					String[] str = v.getTag().toString().split(",", 4);
					b.putString("roomTypeCode", str[0]);
					b.putString("ratePlanCode", str[1]);
					// The Rates and Booking paths send the same keys except daywise, and they
					// differ in the ratesOrBooking value.
					b.putString("ratePlanName", str[3]);
					b.putInt("position", Integer.parseInt(str[2]));
					b.putString("ratesOrBooking", "Rates");
					frg.setArguments(b);
					tr.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, 0, 0);
					tr.replace(R.id.fragment_place, frg);
					tr.addToBackStack("tag2");
					tr.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Cannot view Rate right now.", Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.btnChannelsLinked = (Button) vi.findViewById(R.id.btnChannelsLinked);
		// Parts joined with "=": image, linked channels and rate plan name; the handler below uses
		// only parts 1 and 2.
		holder.btnChannelsLinked.setTag(roomType.get("RoomImage")+"="+roomType.get("LinkedChannels")+"="+roomType.get("RatePlanName"));
		holder.btnChannelsLinked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// The dialog is not cancelable, so only the close button dismisses it.
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.channelslinkeddialog);
					Button btnClose = (Button) dialog.findViewById(R.id.image_close);
					TextView txtChannelsLinked= (TextView) dialog.findViewById(R.id.txtChannelsLinked);
					TextView txtRoomTypeName= (TextView) dialog.findViewById(R.id.txtRoomTypeName);
					String s=v.getTag().toString();
					String[] str= s.split("=");
					String txt=str[1];
					txtRoomTypeName.setText(str[2]);
					
					// Channel lists arrive comma-separated, so A,B,C is shown as A | B | C.
					txtChannelsLinked.setText(txt.replace(",", " | "));
					btnClose.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();							
						}
					});
					
					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Some Error occured while fetching channels.", Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.tv.setText(roomType.get("MappedRoomHeader"));
		// Only an exact "Y" shows the day-use icon; any other value hides it.
		if(roomType.get("Daywise").equals("Y")){
			holder.image_dayuse.setVisibility(View.VISIBLE);
		} else{
			holder.image_dayuse.setVisibility(View.GONE);
		}
		String str=roomType.get("RoomDescription");
		// With no description, the bullet and text are removed from the layout rather than left
		// blank.
		if(str!=null && !str.equals("")){
			holder.txtRoomDescription.setText(str);
		}
		else{
			holder.image_bullet.setVisibility(View.GONE);
			holder.txtRoomDescription.setVisibility(View.GONE);
		}
		return vi;
	}

	/**
	 * Groups one row's views for a single getView call; a new instance is made per row and is not
	 * stored on the view.
	 */
	public class Holder {
		public ImageView image_dayuse;
		TextView tv,txtRoomDescription;
		LinearLayout ll;
		Button btnRates,btnBooking,btnChannelsLinked;
		public ImageView image,image_bullet;
	}
}
