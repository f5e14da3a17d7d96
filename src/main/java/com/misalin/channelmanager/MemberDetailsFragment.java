/*
 * Shows the guest details of the current booking, read from static data that
 * BookingDetailsFragment holds. onCreateView inflates the layout, binds the text views and then
 * fills them, so setData must run only after InitilizeElements.
 */
package com.misalin.channelmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class MemberDetailsFragment extends Fragment {
	/**
	 * These static view references live only between onCreateView and onDestroyView, which sets
	 * them to null.
	 */
	static TextView txtName, txtEmail, txtTel, txtCity, txtPostal, txtAddress,
			txtReservation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.memberdetails, container,
				false);
		InitilizeElements(rootView);
		setData();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The views are static, so they are let go with the view that holds them.
		txtName = txtEmail = txtTel = txtCity = txtPostal = txtAddress = txtReservation = null;
	}

	public void InitilizeElements(View rootView) {
		txtName = (TextView) rootView.findViewById(R.id.txtName);
		txtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
		txtTel = (TextView) rootView.findViewById(R.id.txtTel);
		txtCity = (TextView) rootView.findViewById(R.id.txtCity);
		txtPostal = (TextView) rootView.findViewById(R.id.txtPostal);
		txtAddress = (TextView) rootView.findViewById(R.id.txtAddress);
		txtReservation = (TextView) rootView.findViewById(R.id.txtReservation);
	}

	public void setData() {
		// Only the first entry of listMemberDetails is shown. With an empty list the guest fields
		// keep their layout text, but the reservation id is still set. City and country are joined
		// with a slash, and a missing key prints as null, so Paris with no country gives
		// Paris/null.
		if (BookingDetailsFragment.listMemberDetails.size() != 0) {
			HashMap<String, String> hashmap = BookingDetailsFragment.listMemberDetails
					.get(0);
			txtName.setText(hashmap.get("Name"));
			txtEmail.setText(hashmap.get("Email"));
			txtTel.setText(hashmap.get("PhoneNumber"));
			txtCity.setText(hashmap.get("CityName") + "/"+hashmap.get("CountryName"));
			txtPostal.setText(hashmap.get("PostalCode"));
			txtAddress.setText(hashmap.get("AddressLine1"));
		}

		txtReservation.setText(BookingDetailsFragment.bookingId);
	}

}
