/*
 * Lists the room types and rate plans stored in the local database and binds them to a list
 * through CustomRateListAdapter. onCreateView inflates its own layout but also reaches into views
 * of the host activity, showing the menu button for group accounts and setting the title bar, so
 * the host layout must contain imgMenu and txtTitleBar. listView then reads the room types, hands
 * them to the shared dialog helper and turns each one into a map keyed by field name for the
 * adapter.
 */
package com.misalin.channelmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.channelmanager.customlistadaptors.CustomRateListAdapter;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.models.RoomTypes;
import com.misalin.channelmanager.utilities.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomRatesListFragment extends Fragment {
	ListView lv;

	DatabaseHandler db;
	private TextView txtTitleBar;
	List<RoomTypes> roomTypes;

	ArrayList<HashMap<String, String>> roomTypeList = new ArrayList<HashMap<String, String>>();

	String group;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with the activity's inflater and a null parent, so layout parameters from
		// container are not applied to the root.
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.activity_rates_room_list, null);

		Button imgMenu = (Button) getActivity().findViewById(R.id.imgMenu);
		group = common.getPreferenceString(getActivity(), "groupHotel", "N");
		// Only an exact uppercase Y shows the menu button; for any other value its visibility is
		// left as it is.
		if (group != null && group.equals("Y")) {
			imgMenu.setVisibility(View.VISIBLE);
		}

		lv = (ListView) view.findViewById(R.id.list_display);

		/************************ Header *******************/
		txtTitleBar = (TextView) getActivity().findViewById(R.id.txtTitleBar);

		String strCurHotl = common.getPreferenceString(getActivity(),
				"curHotelName", "");
		// The stored current hotel name becomes the title when it is non-empty; otherwise the
		// fixed text Rates is used.
		if (!strCurHotl.equals("")) {
			txtTitleBar.setText(common.getPreferenceString(getActivity(),
					"curHotelName", ""));
		} else {
			txtTitleBar.setText("Rates");
		}

		// A failure while opening the database or building the list is printed and shown as the
		// support dialog, and the view is still returned without its list filled.
		try {

			db = new DatabaseHandler(getActivity());
			listView();
		} catch (Exception e) {
			e.printStackTrace();
			common.ShowDialog(getActivity(), getString(R.string.appSupport));
		}

		return view;
	}

	/**
	 * Method to list all the room types and bind it to listview
	 */
	public void listView() {
		// Clearing first keeps repeated calls from adding duplicates to roomTypeList, because that
		// list is a field; the same room types also go to setRoomTypeCodeForDialog before the maps
		// are built.
		roomTypeList.clear();
		roomTypes = db.getAllRoomTypes("");
		common.setRoomTypeCodeForDialog(roomTypes);

		for (int i = 0; i < roomTypes.size(); i++) {
			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();
			RoomTypes r1 = roomTypes.get(i);

			// adding each child node to HashMap key => value
			map.put("MappedRoomHeader", r1.getMappedRoomHeader());
			map.put("RatePlanCode", r1.getRatePlanCode());
			map.put("RatePlanName", r1.getRatePlanName());
			map.put("RoomCatgName", r1.getRoomCatgName());
			map.put("RoomTypeCode", r1.getRoomTypeCode());
			// LinkedChannels is stored as HTML and reduced to plain text, so tags are dropped and
			// entities decoded; for example, a<br>b becomes a and b on separate lines.
			map.put("LinkedChannels", Html.fromHtml(r1.getLinkedChannels()).toString());
			map.put("RoomImage", r1.getImageUrl());
			map.put("RoomDescription", r1.getRoomDescription());
			map.put("Daywise", r1.getDaywise());

			// adding HashList to ArrayList
			roomTypeList.add(map);
		}

		// getSupportFragmentManager is called on the host, so the host must be a FragmentActivity.
		CustomRateListAdapter adapter = new CustomRateListAdapter(getActivity(),
				roomTypeList, getActivity().getSupportFragmentManager());

		lv.setAdapter(adapter);
	}

}
