/*
 * Runs the main screen. Three buttons act as tabs: each swaps RoomTypeFragment,
 * RoomRatesListFragment or BookingFragment into fragment_place and marks itself active. A
 * FromBooking extra decides which one opens first. When the groupHotel preference is "Y", a drawer
 * lists hotels. Picking a hotel clears the cached room types and portal domains, saves the hotel
 * code and runs HotelMappingRequest, then refreshes the fragment on screen and the title. Log out
 * clears the same two tables and opens LoginWithFourDigitPin.
 */
package com.misalin.channelmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misalin.channelmanager.customlistadaptors.DrawerListAdapter;
import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.http.HotelMappingRequest;
import com.misalin.channelmanager.utilities.common;

public class DashboardActivity extends FragmentActivity {

	Button btnAvailablity,btnBooking,btnRates;
	TextView txtTitleBar;
	ListView mDrawerList;
	DrawerLayout drawerLayout;
	RelativeLayout leftRL;
	FragmentManager fm;
	/**
	 * Shared by every click. Each click begins a fresh transaction, because a committed
	 * FragmentTransaction cannot be committed again.
	 */
	FragmentTransaction frmTransaction;
	Button imgMenu,imgLogOutbutton;
	DatabaseHandler db;
	String group,FromBooking;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashboardactivity);

		// For slide menu
		txtTitleBar=(TextView) findViewById(R.id.txtTitleBar);
		leftRL = (RelativeLayout) findViewById(R.id.whatYouWantInLeftDrawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.listview);
		btnAvailablity=(Button) findViewById(R.id.btnAvailablity);
		btnRates=(Button) findViewById(R.id.btnRates);
		btnBooking=(Button) findViewById(R.id.btnBooking);
		imgLogOutbutton=(Button) findViewById(R.id.imgLogOutbutton);
		imgMenu=(Button) findViewById(R.id.imgMenu);
		db=new DatabaseHandler(this);
		// The default is "N", so the drawer list and the menu button are enabled only when the
		// stored value is exactly "Y".
		group=common.getPreferenceString(DashboardActivity.this, "groupHotel", "N");
		// The menu button starts hidden and is shown only after the group drawer list has been
		// built.
		imgMenu.setVisibility(View.GONE);
		
		if(group!=null&&group.equals("Y")){
			slideMenuList();
			imgMenu.setVisibility(View.VISIBLE);
		}
		// Only presence counts: any non-null FromBooking, even an empty string, opens the booking
		// tab first with its button active. Otherwise room types open first.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			FromBooking=bundle.getString("FromBooking");	
		}
		
		fm = getSupportFragmentManager();
		frmTransaction = fm.beginTransaction();
		Fragment fragment;
		
		if(FromBooking==null){
			fragment=new RoomTypeFragment();
		}else{
			fragment=new BookingFragment();
			btnAvailablity.setBackgroundResource(R.drawable.button_customize);
			btnBooking.setBackgroundResource(R.drawable.tabbackgroundactive);
			btnRates.setBackgroundResource(R.drawable.button_customize);
		}
		// replace rather than add, so fragment_place holds one content fragment at a time.
		frmTransaction.replace(R.id.fragment_place,fragment);
		frmTransaction.commit();

		btnAvailablity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button sets all three backgrounds, so exactly one of them looks active
				// after any click.
				btnAvailablity.setBackgroundResource(R.drawable.tabbackgroundactive);
				btnBooking.setBackgroundResource(R.drawable.button_customize);
				btnRates.setBackgroundResource(R.drawable.button_customize);
				frmTransaction = fm.beginTransaction();
				Fragment fragment=new RoomTypeFragment();
				frmTransaction.replace(R.id.fragment_place,fragment);
				frmTransaction.commit();
			}
		});

		btnRates.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				btnAvailablity.setBackgroundResource(R.drawable.button_customize);
				btnBooking.setBackgroundResource(R.drawable.button_customize);
				btnRates.setBackgroundResource(R.drawable.tabbackgroundactive);
				frmTransaction = fm.beginTransaction();
				Fragment fragment=new RoomRatesListFragment();
				frmTransaction.replace(R.id.fragment_place,fragment);
				frmTransaction.commit();
			}
		});

		btnBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				btnAvailablity.setBackgroundResource(R.drawable.button_customize);
				btnBooking.setBackgroundResource(R.drawable.tabbackgroundactive);
				btnRates.setBackgroundResource(R.drawable.button_customize);
				frmTransaction = fm.beginTransaction();
				Fragment fragment=new BookingFragment();
				frmTransaction.replace(R.id.fragment_place,fragment);
				frmTransaction.commit();
			}
		});

		imgLogOutbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The cached tables are cleared before leaving, so the next session does not start
				// with this hotel's room types and portal domains.
				db.deleteRoomTypest();
				db.deletePortalDomains();
				finish();
				Intent in=new Intent(DashboardActivity.this,LoginWithFourDigitPin.class);
				startActivity(in);
			}
		});
		imgMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the drawer whose content is the leftRL panel. The button is only visible
				// for group hotels.
				drawerLayout.openDrawer(leftRL);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The adapter shows common.hotelNames once common.setHotelCodes has run on the stored
	 * properties. The click handler reads common.hotelCodes at the clicked position, so the two
	 * arrays are expected to line up by index.
	 */
	private void slideMenuList(){

		common.setHotelCodes(db.getProperties());
		DrawerListAdapter adapter = new DrawerListAdapter(DashboardActivity.this,common.hotelNames);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View view,final int position, long id) 
		{
			// The cached room types and domains belong to the previous hotel. They are dropped
			// before the new hotelcode is saved and the mapping request starts.
			drawerLayout.closeDrawers();
			
			db.deletePortalDomains();
			db.deleteRoomTypest();

			common.setPreferenceString(getApplicationContext(),"hotelcode",common.hotelCodes[position]);
			HotelMappingRequest mr=new HotelMappingRequest(DashboardActivity.this);
			mr.execute();
			// On completion, the fragment in fragment_place is refreshed according to its type; a
			// fragment of any other type is left alone.
			mr.setMyTaskCompleteListener(new HotelMappingRequest.OnTaskComplete() {

				@Override
				public void setMyTaskComplete(String result) {
					Fragment someFragment = getSupportFragmentManager()
							.findFragmentById(R.id.fragment_place);
					if (someFragment instanceof RoomTypeFragment) {
						RoomTypeFragment fragment = (RoomTypeFragment) someFragment;
					    fragment.listView();
					}
					else if(someFragment instanceof RoomRatesListFragment)
					{
						RoomRatesListFragment fragment = (RoomRatesListFragment) someFragment;
					    fragment.listView();
					}
					else if(someFragment instanceof BookingFragment)
					{
						BookingFragment fragment = (BookingFragment) someFragment;
					    fragment.bookingList();
					    // the list holds the previous hotel's bookings: a new one loads the picked hotel's
					    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new BookingFragment()).commitNow();
					}
					// The row is checked and the title updated only after the request finishes. An
					// empty curHotelName leaves the title unchanged.
					mDrawerList.setItemChecked(position, true);
					if(!common.getPreferenceString(DashboardActivity.this, "curHotelName", "").equals("")){
						txtTitleBar.setText(common.getPreferenceString(DashboardActivity.this, "curHotelName", ""));
					}
				}
			});
			
		}
	}

}
