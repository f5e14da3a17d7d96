/*
 * Builds a list screen of room categories. onCreateView inflates the layout, sets the host
 * activity's title bar and menu button from stored preferences, opens a DatabaseHandler and calls
 * listView. listView reads the room types grouped by category, turns each into a string map with a
 * de-duplicated channel list, and hands the maps and the same handler to CustomAdapter. db must be
 * assigned before listView runs, because listView queries it and passes it on.
 */
package com.misalin.channelmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.channelmanager.customlistadaptors.CustomAdapter;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.models.RoomTypes;
import com.misalin.channelmanager.utilities.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoomTypeFragment extends Fragment {

    ListView lv;
    List<RoomTypes> roomTypes;

    String group;
    /**
     * Kept across calls; listView clears it first, so calling listView again rebuilds the rows
     * instead of appending duplicates.
     */
    ArrayList<HashMap<String,String>> roomTypeList = new ArrayList<>();
    DatabaseHandler db;
    private TextView txtTitleBar;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater lInflater = LayoutInflater.from(getActivity());
        View convertView = lInflater
                .inflate(R.layout.activity_room_type, null);

        lv = (ListView) convertView.findViewById(R.id.list_display);

        // The menu button lives in the host activity's layout, not in this fragment's view. It is
        // only ever made visible here, when the "groupHotel" preference is "Y", and never hidden.
        Button imgmenu = (Button) this.getActivity().findViewById(R.id.imgMenu);

        group = common.getPreferenceString(getActivity(), "groupHotel", "N");
        if(group!=null && group.equals("Y"))
            imgmenu.setVisibility(View.VISIBLE);

        txtTitleBar = (TextView) this.getActivity().findViewById(R.id.txtTitleBar);

        // An empty stored hotel name falls back to the fixed title "Availability".
        String hotelName = common.getPreferenceString(this.getActivity(), "curHotelName", "");
        if (!hotelName.equals("")) {
            txtTitleBar.setText(hotelName);
        }
        else
        {
            txtTitleBar.setText("Availability");
        }

        // If the DatabaseHandler constructor throws, listView is skipped. In every case the
        // inflated view is still returned, possibly with an empty list.
        try {
            db = new DatabaseHandler(getActivity());
            try {
                listView();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    public void listView() {
        roomTypeList.clear();
        // The clause groups rows by RoomCatgName so each category gives one entry, ordered by
        // RoomTypePriority.
        String whereClause = "GROUP BY RoomCatgName ORDER BY RoomTypePriority";
        roomTypes = db.getAllRoomTypesWithLinkedChannels(whereClause);
        common.setRoomTypeCodeForDialog(roomTypes);

        for (int i = 0; i < roomTypes.size(); i++) {
            HashMap<String,String> hm = new HashMap<>();
            RoomTypes roomType = roomTypes.get(i);

            // Remove duplicate channel names before joining them for display
            Spanned spLinkedChannels = Html.fromHtml(roomType.getLinkedChannels());
            String[] linkedChannels = spLinkedChannels.toString().split(",");
            // Html.fromHtml decodes entities before the split. For example
            // "Booking,Expedia,Booking" becomes the set {Booking, Expedia}, joined as "Booking |
            // Expedia" in HashSet order, not in input order. Surrounding spaces are kept, so "A,
            // A" stays as two entries.
            Set<String> setChannels = new HashSet<>(Arrays.asList(linkedChannels));
            String dataFinal = TextUtils.join(" | ", setChannels.toArray(new String[0]));

            hm.put("MappedRoomHeader", roomType.getMappedRoomHeader());
            hm.put("RatePlanCode", roomType.getRatePlanCode());
            hm.put("RatePlanName", roomType.getRatePlanName());
            hm.put("RoomCatgName", roomType.getRoomCatgName());
            hm.put("RoomTypeCode", roomType.getRoomTypeCode());
            hm.put("LinkedChannels", dataFinal);
            hm.put("RoomDescription", roomType.getRoomDescription());
            hm.put("RoomImage", roomType.getImageUrl());
            // The maps hold only strings, so numbers are converted here; CustomAdapter later
            // copies "Daywise" into a button tag.
            hm.put("RoomTypePriority", String.valueOf(roomType.getRoomTypePriority()));
            hm.put("Daywise", String.valueOf(roomType.getDaywise()));

            roomTypeList.add(hm);
        }

        // The adapter uses this FragmentManager to swap in CalendarView on button clicks, and the
        // shared db to load each category's rate plans.
        CustomAdapter adapter = new CustomAdapter(getActivity(), roomTypeList,getFragmentManager(),db);
        lv.setAdapter(adapter);
    }

}
