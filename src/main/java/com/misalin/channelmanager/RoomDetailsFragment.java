/*
 * Shows the room lines of the current booking with their total and tax, all read once from static
 * fields of BookingDetailsFragment when the view is created, so later changes appear only after
 * the view is created again.
 */
package com.misalin.channelmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.channelmanager.customlistadaptors.RoomDetailsAdapter;

public class RoomDetailsFragment extends Fragment {
    ListView lv;
    public static String[] prgmNameList = {"Date.: Tue 24-Feb-2015",
            "Date.: Wed 25-Feb-2015", "Date.: Tue 24-Feb-2015"};

    Context c;
    TextView txtTotal, txtTax;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inf.inflate(R.layout.roomdetails, container, false);
        c = rootView.getContext();
        lv = (ListView) rootView.findViewById(R.id.list_display_room);
        txtTotal = (TextView) rootView.findViewById(R.id.txtTotal);
        // Each amount gets the currency code and a space in front, so USD and 120 give USD 120; a
        // null part prints as null.
        txtTotal.setText(BookingDetailsFragment.CurrencyCode + " "+BookingDetailsFragment.Amount);
        txtTax = (TextView) rootView.findViewById(R.id.txtTax);
        txtTax.setText(BookingDetailsFragment.CurrencyCode + " " + BookingDetailsFragment.Tax);
        // The adapter gets the view's context and the shared room list from
        // BookingDetailsFragment.
        lv.setAdapter(new RoomDetailsAdapter(c, BookingDetailsFragment.listRoomDetails));

        return rootView;
    }

}
