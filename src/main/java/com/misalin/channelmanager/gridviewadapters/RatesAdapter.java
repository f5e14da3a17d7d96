package com.misalin.channelmanager.gridviewadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.channelmanager.R;
import com.misalin.channelmanager.RatesView;
import com.misalin.channelmanager.utilities.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds the cells of a month grid of whole weeks, starting on Sunday. Each cell holds a
 * "yyyy-M-dd" date string, and cells outside the month show blank rate and count.
 */
@SuppressLint("SimpleDateFormat")
public class RatesAdapter extends BaseAdapter {
	private Context mContext;

	private java.util.Calendar month;
	public GregorianCalendar pmonth; // calendar instance for previous month
	/**
	 * calendar instance for previous month for getting complete view
	 */
	public GregorianCalendar pmonthmaxset;
	private GregorianCalendar selectedDate;
	int firstDay;
	int maxWeeknumber;
	int maxP;
	int calMaxP;
	int lastWeekDay;
	int leftDays;
	int mnthlength;
	String itemvalue, curentDateString;
	DateFormat df;
	private ArrayList<String> items;
	public static List<String> dayString;
	private View previousView;
	String todaysdate;
    ArrayList<HashMap<String, String>> ratesList;
    ArrayList<HashMap<String, String>> countList;

	public RatesAdapter(Context c, GregorianCalendar monthCalendar,ArrayList<HashMap<String, String>> ratesList2,
			String todaysdate2, ArrayList<HashMap<String, String>> count)
	{
		// dayString is static, so the last adapter constructed replaces the list that every
		// instance counts and reads from.
		dayString = new ArrayList<String>();
		// This changes the default locale for the whole process, not only for this adapter.
		Locale.setDefault(Locale.US);
		month = monthCalendar;
		todaysdate=todaysdate2;
		// The clone keeps the caller's original day. month is the caller's own calendar object, so
		// the next set moves the caller's calendar to day 1 as well.
		selectedDate = (GregorianCalendar) monthCalendar.clone();
		mContext = c;
		this.ratesList= ratesList2;
		this.countList= count;
		month.set(GregorianCalendar.DAY_OF_MONTH, 1);
		this.items = new ArrayList<String>();
		df = new SimpleDateFormat("yyyy-M-dd", Locale.US);
		curentDateString = df.format(selectedDate.getTime());
		refreshDays();
	}

	/**
	 * Pads single-character entries with a leading zero. This changes the caller's list in place,
	 * and the adapter then keeps that same list.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// create a new view for each item referenced by the Adapter
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		TextView dayView,tvRate,tvCount;
		ImageView ivimage;
		if (convertView == null)
		{ // if it's not recycled, initialize some
			// attributes
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rates_item, null);

		} 
		dayView = (TextView) v.findViewById(R.id.date);
		tvRate = (TextView) v.findViewById(R.id.date_below);
		tvCount = (TextView) v.findViewById(R.id.date_below1);
		ivimage = (ImageView) v.findViewById(R.id.imageView1);

		// separates daystring into parts.
		String[] separatedTime = dayString.get(position).split("-");
		// taking last part of date. ie; 2 from 2012-12-02
		String gridvalue = separatedTime[2].replaceFirst("^0*", "");
		// todaysdate only matches if it uses the same "yyyy-M-dd" form as dayString.
		if (dayString.get(position).equals(todaysdate))
		// if date is todays date selected date in the view
		{
			// setting todays date's back ground colour as orange
			v = setSelected(v);
			previousView = v;
			dayView.setBackgroundResource(R.drawable.orangeround);
			v.setBackgroundResource(R.drawable.hover);
			

		}
		else
		{
			//setting rest days background.
			v.setBackgroundResource(R.drawable.hover);
		}
		// setting days.
		dayView.setText(gridvalue);
		if(gridvalue.length()>1){
			dayView.setPadding(5, 1, 0, 0);
		}
		String date = separatedTime[2];

		// Pads the month so the lookup key is yyyy-MM-dd, for example "2012-3-05" becomes
		// "2012-03-05".
		if (separatedTime[1].length() == 1) {
			separatedTime[1] = "0" + separatedTime[1];
		}
		
		String rate = common.findArrayList(ratesList, separatedTime[0]+"-"+separatedTime[1]+"-"+date);
		String count = common.findArrayList(countList, separatedTime[0]+"-"+separatedTime[1]+"-"+date);
		// The tag carries both values as "rate=count".
		v.setTag(rate+"="+count);
		
		// The rate goes into the date_below1 view (tvCount) and the count into date_below
		// (tvRate).
		tvCount.setText(rate);
		tvRate.setText(count);
		tvCount.setVisibility(View.VISIBLE);
		
		// A static flag on RatesView overrides every in-month cell with zeros.
		if (RatesView.NodataAvailable) {
			tvCount.setText("0");
			tvRate.setText("0");
		} else {
			tvRate.setText(count);
			tvCount.setText(rate);
		}
	
		// Leading cells come from the previous month, so their day is above 1 and their position
		// is below firstDay. The cell for the 1st has day 1, so it is not blanked.
		if(Integer.parseInt(date)>1 && position<firstDay) { // check whether date is first day.
			dayView.setTextColor(Color.WHITE);
			// date which are not in current month
			dayView.setClickable(false);
			dayView.setFocusable(false);
			tvCount.setText("");
			tvRate.setText("");
		}else if(Integer.parseInt(date)<7 && position>28){ // remaining days of next month
			dayView.setTextColor(Color.WHITE);
			dayView.setClickable(false);
			dayView.setFocusable(false);
			tvCount.setText("");
			tvRate.setText("");
		}else{
			dayView.setTextColor(Color.parseColor("#61717e"));
		}
		// A count of "0" is drawn in red, and that includes the NodataAvailable case.
		if (tvRate.getText() != null & tvRate.getText().toString().equals("0")) {
			tvRate.setTextColor(Color.RED);
		} else {
			tvRate.setTextColor(mContext.getResources().getColor(R.color.ratePlanTxt));
		}
		String daystring = dayString.get(position);
		if (daystring.length() == 1) {
			daystring = "0" + daystring;
		}
		String month = "" + (this.month.get(GregorianCalendar.MONTH) + 1); // Here
																			// January
																			// is
																			// 0
																			// so
																			// we
																			// have
																			// to
																			// add
																			// 1.
		if (month.length() == 1) {
			month = "0" + month;
		}
		
		ImageView pn_icon = (ImageView) v.findViewById(R.id.date_icon);

		// The icon only shows when items holds an entry in the same form as dayString.
		if (daystring.length() > 0 && items != null && items.contains(daystring)) {
			pn_icon.setVisibility(View.VISIBLE);
		} else {
			pn_icon.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * Records the given view as previousView and hands it back unchanged.
	 */
	public View setSelected(View view) {
		previousView = view;
		return view;
	}

	/**
	 * Rebuilds dayString from scratch for the current month.
	 */
	public void refreshDays() {
		// clear items
		items.clear();
		dayString.clear();
		Locale.setDefault(Locale.US);
		 // getMaxP later shifts pmonth to the previous month. That must happen before pmonthmaxset
		 // copies it, so the first date falls in the right month.
		 pmonth = (GregorianCalendar) month.clone();
		// month start day. ie; sun, mon, etc
		firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
		// finding number of weeks in current month.
		maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
		// total number of cells in the gridview.
		mnthlength = getMaxDays();
		// previous month maximum day ie;28,30,etc
		maxP = getMaxP();
		// previous month day the gridview starts with
		calMaxP = maxP - (firstDay - 1);
		// calender instance for previous month
		pmonthmaxset = (GregorianCalendar) pmonth.clone();
		// setting the first date shown in the gridview.
		pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);
		
		// Fills one cell per day, starting from the first shown date. For example, a 30-day month
		// starting on a Wednesday, after a 30-day month, gives 35 cells: 28 to 30 of the previous
		// month, then 1 to 30, then 1 and 2 of the next month.
		for (int n = 0; n < mnthlength; n++) {
			itemvalue = df.format(pmonthmaxset.getTime());
			pmonthmaxset.add(GregorianCalendar.DATE, 1);
			dayString.add(itemvalue);
			
		}
	}

	/**
	 * Returns the length of the previous month and leaves pmonth set to it. January wraps to
	 * December of the year before.
	 */
	private int getMaxP() {
		int maxP;
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			// pmonth has day 1 here, so stepping back a month cannot roll over. Without it, a day
			// such as 31 moved into February would roll into March.
			pmonth.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) - 1);
		}
		maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

		return maxP;
	}

	/**
	 * Works out the total cell count as lead days plus month days plus trailing days. For example,
	 * a 31-day month starting on a Sunday and ending on a Tuesday gives 0 + 31 + 4 = 35.
	 */
	private int getMaxDays() {
		
		int pDays = 0;
		// number of lead gap days
		int lDays; 
		// total days in gridview.
		int mLength;

		try
		{
    		Calendar calendar = Calendar.getInstance();
    		// Get calendar for current month
    		calendar.setTime(month.getTime());
    		// number of days in current month
    		pDays = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    		//Set DAY_OF_MONTH to 1st, so that we find at what day month is starting
    		calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
    		lDays = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;
    		calendar.set(GregorianCalendar.DAY_OF_MONTH, pDays);
    		int lastDays = 7 - calendar.get(GregorianCalendar.DAY_OF_WEEK);
    		mLength = lDays + pDays + lastDays; // total number of cells
    																// required.
    		pDays = mLength;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// If an exception is thrown, this returns 0 or the month length, depending on where it
		// stopped.
		return pDays;
	}
}
