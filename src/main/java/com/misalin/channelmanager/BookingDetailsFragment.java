/*
 * Fetches one booking and spreads its details over three tabs: booking info, guest names and room
 * details. onCreateView stores the BookingId and NumberOfGuests arguments in static fields, hides
 * the activity's menu button, builds the FragmentTabHost and then calls getData. getData runs
 * BookingDetailsASync with bookingId. Its callback parses the reservation JSON into the static
 * fields and the three static lists. From the first HotelReservation it builds one customer map
 * and the booking totals, and from every RoomStay it builds one row per guest and one row per room
 * rate. No connection, an error body and a parse exception each end in a dialog.
 */
package com.misalin.channelmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.misalin.channelmanager.http.BookingDetailsASync;
import com.misalin.channelmanager.utilities.common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingDetailsFragment extends Fragment {	
	
	/**
	 * Because these are static, they outlive this instance, and each loaded booking overwrites
	 * them. bookingId and NumberOfGuests come from the arguments; the rest come from the first
	 * reservation in the response.
	 */
	public static String bookingId,NumberOfGuests,ArrivalTime,status,Amount,Tax,CurrencyCode,Comment;
	
	/**
	 * Static lists, shared by every instance and emptied each time getData starts a request.
	 * listMemberDetails gets one customer map per successful response.
	 */
	static ArrayList<HashMap<String, String>> listMemberDetails = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> listGuestNames = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> listRoomDetails = new ArrayList<HashMap<String, String>>();
	
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activitysample, container, false);
		Button imgMenu=(Button) getActivity().findViewById(R.id.imgMenu);
			imgMenu.setVisibility(View.GONE);
		Bundle args = getArguments();
		// Each key is optional. When one is missing, its static field keeps the value from the
		// previous booking, so getData may request that booking again.
		if (args != null&&args.containsKey("BookingId")) {
			bookingId=args.getString("BookingId");
		}
		if (args != null&&args.containsKey("NumberOfGuests")) {
			NumberOfGuests=args.getString("NumberOfGuests");
		}
		mTabHost = (FragmentTabHost)rootView.findViewById(android.R.id.tabhost);
		// setup must run before any addTab call. The tab fragments are shown in
		// android.R.id.tabcontent through the child fragment manager, so they belong to this
		// fragment.
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

		// Each tab gets null arguments, so no booking data travels in a bundle.
		mTabHost.addTab(mTabHost.newTabSpec("Booking Info").setIndicator("Booking Info", null),
				MemberDetailsFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Guest Names").setIndicator("Guest Names", null),
				GuestNamesFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Room Details").setIndicator("Room Details", null),
				RoomDetailsFragment.class, null);
		// This runs after all three tabs exist, because getChildCount only counts indicators that
		// have already been added.
		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
		{
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.my_tab_selector);
		}
		
		// The result arrives later in the callback, so rootView is returned while the lists are
		// still empty.
		getData();
		
		return rootView;
	}

	/**
	 * Without connectivity this only shows the no-internet dialog, and the lists keep their
	 * previous contents.
	 */
	public void getData(){
		
		if(common.isInternetAvailable(getActivity())){
			BookingDetailsASync ASync=new BookingDetailsASync(getActivity());
			ASync.execute(bookingId);
			// The lists are cleared when the request starts, so no tab shows the previous booking.
			listMemberDetails.clear();
			listGuestNames.clear();
			listRoomDetails.clear();
			ASync.setMyTaskCompleteListener(new BookingDetailsASync.OnTaskComplete() {
				
				@Override
				public void setMyTaskComplete(String result) {
					try{
						// A result that is not a JSON object throws here, and the catch below
						// shows the message.
						JSONObject allData = new JSONObject(result);
						Log.d("print json","Json"+allData);
						// An error body shows its ErrorMessage, and the lists stay empty.
						if(allData.has("OTA_ErrorRS")){
							common.ShowDialog(getActivity(), allData.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
						}else{
							// A missing key on this path throws JSONException, which the catch
							// handles. An empty HotelReservation array skips all parsing, leaving
							// every list empty and showing no dialog.
							JSONArray OTA_HotelAvailRS =allData.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation");
							
							if(OTA_HotelAvailRS.length()>0){
								
								// Only reservation index 0 is read, for the customer, UniqueID,
								// ResGlobalInfo and RoomStays. Any further reservations in the
								// array are ignored.
								JSONObject Customer =allData.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation").getJSONObject(0).getJSONObject("ResGuests").getJSONObject("ResGuest").getJSONObject("Profiles").getJSONObject("ProfileInfo").getJSONObject("Profile").getJSONObject("Customer");
								
								JSONObject UniqueID =allData.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation").getJSONObject(0).getJSONObject("UniqueID");
								
								JSONObject ResGlobalInfo =allData.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation").getJSONObject(0).getJSONObject("ResGlobalInfo");
								
								JSONArray RoomStay      =allData.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation").getJSONObject(0).getJSONObject("RoomStays").getJSONArray("RoomStay");
								
								// Name joins GivenName and Surname with one space; for example,
								// GivenName "A" and Surname "B" give "A B".
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Name", Customer.getJSONObject("PersonName").getString("GivenName")+" "+Customer.getJSONObject("PersonName").getString("Surname"));
								// Booking-wide values go into the static fields, not the map:
								// ResStatus from UniqueID, and CurrencyCode, Tax, Amount and the
								// comment Text from ResGlobalInfo.
								status=UniqueID.getString("ResStatus");
								CurrencyCode=ResGlobalInfo.getJSONObject("Total").getString("CurrencyCode");
								Tax=ResGlobalInfo.getJSONObject("Total").getString("Tax");
								Amount=ResGlobalInfo.getJSONObject("Total").getString("Amount");
								Comment=ResGlobalInfo.getJSONObject("Comments").getJSONObject("Comment").getString("Text");
								ArrivalTime=allData.getJSONObject("OTA_HotelBookingNotifRS").getJSONObject("HotelReservations").getJSONArray("HotelReservation").getJSONObject(0).getString("ArrivalTime");
								
								map.put("Email", Customer.getString("Email"));
								// org.json's getString returns a JSON null as the text "null", so
								// that text becomes an empty string before it is shown.
								String postal=Customer.getString("PostalCode");
								if(postal==null||(postal!=null&&postal.equals("null"))){
									postal="";
								}
								map.put("PostalCode", postal);
								// Telephone and Address must be nested objects; if either is
								// absent, the lookup throws into the catch.
								map.put("PhoneNumber", Customer.getJSONObject("Telephone").getString("PhoneNumber"));
								map.put("AddressLine1", Customer.getJSONObject("Address").getString("AddressLine1"));
								map.put("AddressLine1", Customer.getJSONObject("Address").getString("AddressLine1"));
								map.put("AddressLine2", Customer.getJSONObject("Address").getString("AddressLine2"));
								map.put("CountryName", Customer.getJSONObject("Address").getString("CountryName"));
								map.put("CityName", Customer.getJSONObject("Address").getString("CityName"));

								listMemberDetails.add(map);
								
								// These are static views of MemberDetailsFragment. While its view
								// is gone they are null, and it shows listMemberDetails when it
								// comes back.
								if (MemberDetailsFragment.txtName != null) {
									MemberDetailsFragment.txtName.setText(map.get("Name"));
									MemberDetailsFragment.txtEmail.setText(map.get("Email"));
									MemberDetailsFragment.txtTel.setText(map.get("PhoneNumber"));
									// City and country are shown together, for example CityName
									// "Paris" and CountryName "France" give "Paris/France".
									MemberDetailsFragment.txtCity.setText(map.get("CityName")+"/"+map.get("CountryName"));
									MemberDetailsFragment.txtPostal.setText(map.get("PostalCode"));
									MemberDetailsFragment.txtAddress.setText(map.get("AddressLine1"));
								}
																
						//guest names
								
								
								listGuestNames.clear();
								// Cleared again right before refilling, so each parsed response
								// replaces the guest and rate rows instead of adding to them.
								listRoomDetails.clear();
								
								// Each stay adds Guests.length() guest rows and RoomRate.length()
								// rate rows, all tagged with that stay's RoomName. For example,
								// two stays with 2 guests and 3 rates each give 4 guest rows and 6
								// rate rows.
								for(int i=0;i<RoomStay.length();i++){
									JSONObject RoomStayJSONObject =RoomStay.getJSONObject(i);
									JSONArray  Guests= RoomStayJSONObject.getJSONArray("Guests");
									// RoomType and RatePlan are read as single objects per stay,
									// while Guests and RoomRate are read as arrays. A value of the
									// other kind throws.
									JSONObject RoomType= RoomStayJSONObject.getJSONObject("RoomTypes").getJSONObject("RoomType");
									JSONObject RatePlan= RoomStayJSONObject.getJSONObject("RatePlans").getJSONObject("RatePlan");
									JSONArray  RoomRate= RoomStayJSONObject.getJSONObject("RoomRates").getJSONArray("RoomRate");
									JSONArray  GuestCount= RoomStayJSONObject.getJSONObject("GuestCounts").getJSONArray("GuestCount");
									
									for(int j=0;j<Guests.length();j++){
										JSONObject GuestsJSONObject=Guests.getJSONObject(j);
										HashMap<String, String> map11 = new HashMap<String, String>();
										map11.put("RoomName",RoomType.getString("RoomName"));
										map11.put("FirstName",GuestsJSONObject.getString("FirstName"));
										map11.put("LastName",GuestsJSONObject.getString("LastName"));
										map11.put("Adults",GuestsJSONObject.getString("Adults"));
										map11.put("Childs",GuestsJSONObject.getString("Childs"));
										// The JSON key is Comments, but the row stores it under
										// Comment.
										map11.put("Comment",GuestsJSONObject.getString("Comments"));
										listGuestNames.add(map11);
									}
									
									for(int j=0;j<RoomRate.length();j++){
										HashMap<String, String> map12 = new HashMap<String, String>();
										map12.put("RoomName",RoomType.getString("RoomName"));
										map12.put("RatePlanName",RatePlan.getString("RatePlanName"));
										JSONObject RoomRateJSONObject=RoomRate.getJSONObject(j);
										map12.put("ExtraChild",RoomRateJSONObject.getString("ExtraChild"));
										map12.put("ExtraChildRate",RoomRateJSONObject.getString("ExtraChildRate"));
										map12.put("ExtraAdult",RoomRateJSONObject.getString("ExtraAdult"));
										map12.put("ExtraAdultRate",RoomRateJSONObject.getString("ExtraAdultRate"));
										map12.put("EffectiveDate",RoomRateJSONObject.getString("EffectiveDate"));
										map12.put("CurrencyCode",RoomRateJSONObject.getString("CurrencyCode"));
										map12.put("Amount",RoomRateJSONObject.getString("Amount"));
										map12.put("NumberOfUnits",RoomRateJSONObject.getString("NumberOfUnits"));
										map12.put("RoomBasePrice",RoomRateJSONObject.getString("RoomBasePrice"));
										// The JSON key NumberOfGuest is stored under
										// NewGuestCount, so anything reading listRoomDetails must
										// use that name.
										map12.put("NewGuestCount",RoomRateJSONObject.getString("NumberOfGuest"));
										
										listRoomDetails.add(map12);					
										
									}
								}
								
							}
						}
					}catch(Exception e){
						// Any exception, including a missing key partway through parsing, ends
						// here. Rows and fields filled before the failure stay as they are.
						common.ShowDialog(getActivity(), e.getMessage());
						e.printStackTrace();
					}	
				}
			});
		}
		else{
			common.ShowDialog(getActivity(), getResources().getString(R.string.nointernet));
		}
		
	}
	
}
