/*
 * Shows a booking's guest names in a list, with a "More Information" footer button that opens a
 * dialog with the arrival time and extra comments. The list data and the dialog text are both read
 * from static fields on BookingDetailsFragment, so those fields must be filled before this view is
 * created.
 */
package com.misalin.channelmanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.channelmanager.customlistadaptors.GuestNamesAdapter;

public class GuestNamesFragment extends Fragment {
	Context context;
	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.guestnames, container, false);
		context = view.getContext();

		listView = (ListView) view.findViewById(R.id.list_display);

		// Rows come from the static guest list on BookingDetailsFragment. That list must be set
		// before this view is inflated.
		GuestNamesAdapter guestNamesAdapter = new GuestNamesAdapter(context,BookingDetailsFragment.listGuestNames);
		listView.setAdapter(guestNamesAdapter);

		// The button is built in code and attached below as the list footer, so it scrolls into
		// view after the last guest row.
		Button btnView = new Button(getActivity());
		btnView.setText("More Information");
		btnView.setBackgroundDrawable(getResources().getDrawable(R.drawable.hover_dialog_btn));
		btnView.setTextColor(Color.WHITE);
		btnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog =  new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A transparent window background lets the custom layout's own shape show, without
				// the default dialog frame.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// With cancelable off, back presses and outside taps leave the dialog open. Only
				// the close image below dismisses it.
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.customloadmoreguestnames);
				ImageView ivClose = (ImageView)dialog.findViewById(R.id.image_close);
				TextView txtarrival = (TextView)dialog.findViewById(R.id.txtArrivalTime);
				TextView txtdetails = (TextView)dialog.findViewById(R.id.txtAdditionalDetails);
				// The text is read each time the button is tapped, so the dialog shows the current
				// static values, not those from creation time.
				txtarrival.setText(BookingDetailsFragment.ArrivalTime);
				txtdetails.setText(BookingDetailsFragment.Comment);
				ivClose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				dialog.show();

			}
		});
		
		// The footer is added after the adapter is set. The ListView wraps that adapter so the
		// extra row appears after every guest.
		listView.addFooterView(btnView);

		return view;
	}

}
