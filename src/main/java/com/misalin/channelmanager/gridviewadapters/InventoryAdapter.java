/*
 * Supplies the cells of a month calendar grid, each showing a day number and that day's inventory
 * value. refreshDays fills the shared dayString list with one "yyyy-M-dd" date per cell. The list
 * starts on the previous month's days before the 1st and ends after enough next-month days to
 * finish the last week. getView turns each date into a cell: today gets its own background, the
 * figure is looked up from inventoriesList by a "yyyy-MM-dd" key, and zero values show in red.
 * Days outside the month are dimmed and left without a figure.
 */
package com.misalin.channelmanager.gridviewadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.channelmanager.CalendarView;
import com.misalin.channelmanager.R;
import com.misalin.channelmanager.utilities.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class InventoryAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<HashMap<String, String>> inventoriesList;
	/**
	 * The month being shown, moved to its 1st day in the constructor; pmonth and pmonthmaxset are
	 * working copies derived from it.
	 */
	private java.util.Calendar month;
	public GregorianCalendar pmonth;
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
	String itemvalue, currentDateString;
	DateFormat df;

	/**
	 * Static, so every adapter instance shares one list, and each constructor and each refreshDays
	 * call replaces its contents.
	 */
	public static List<String> dayString;

	// references to our items
	String todaysdate;
	private ArrayList<String> items;
	
	private View previousView;

	
	public View setSelected(View view) {
		this.previousView = view;
		return view;
	}

	public InventoryAdapter(Context context, GregorianCalendar monthCalendar,
			ArrayList<HashMap<String, String>> inventoriesList,String today) {
		dayString = new ArrayList<String>();
		// Changes the default locale for the whole process, not just for this adapter.
		java.util.Locale.setDefault(java.util.Locale.US);
		this.todaysdate = today;
		month = monthCalendar;
		selectedDate = (GregorianCalendar) monthCalendar.clone();
		mContext = context;
		this.inventoriesList = inventoriesList;
		month.set(GregorianCalendar.DAY_OF_MONTH, 1);

		this.items = new ArrayList<String>();
		// The month has no leading zero but the day does, so 5 March 2024 formats as "2024-3-05".
		// todaysdate must use the same form to match a cell.
		df = new SimpleDateFormat("yyyy-M-dd", java.util.Locale.US);
		currentDateString = df.format(selectedDate.getTime());

		refreshDays();
	}

	/**
	 * Entries of one character get a leading zero, so "7" becomes "07". The list itself is kept
	 * rather than copied, so a later refreshDays clears the caller's own list.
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView dayView, invText;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);

		}
		dayView = (TextView) v.findViewById(R.id.date);
		invText = (TextView) v.findViewById(R.id.date_below);
		ImageView iv = (ImageView)v.findViewById(R.id.imageView1);

		// separates daystring into parts.
		String[] separatedTime = dayString.get(position).split("-");
		// taking last part of date. ie; 2 from 2012-12-02
		String gridvalue = separatedTime[2].replaceFirst("^0*", "");
		
		// This is an exact string match against the "yyyy-M-dd" cell date.
		if (dayString.get(position).equals(todaysdate)) {
			setSelected(v);
			previousView = v;
			v.setBackgroundResource(R.drawable.hove_today);
		}else{
			v.setBackgroundResource(R.drawable.hover);
		}
		
		dayView.setText(gridvalue);
		String month = separatedTime[1];
		if(month.length()==1){
			month = "0"+month;
			
		}
		// inventory value for this date
		String itemValue = common.findArrayList(inventoriesList, separatedTime[0]+"-"+month+"-"+separatedTime[2]);
		v.setTag(itemValue);
		// When CalendarView reports that no data is available, every cell shows a red 0. The
		// out-of-month check below still blanks cells that belong to other months.
		if(CalendarView.NodataAvailable){
			invText.setText("0");
			invText.setTextColor(Color.RED);
		}else{
			if(itemValue!=null && itemValue.equals("0")){
				invText.setTextColor(Color.RED);
			} else {
				invText.setTextColor(mContext.getResources().getColor(R.color.ratePlanTxt));
			}
			invText.setText(itemValue);
		}
		
		// A day above 1 placed before index firstDay can only belong to the previous month.
		// Example: a month starting on Wednesday has firstDay 4, so cells 0 to 2 hold the prior
		// month's last days and cell 3 holds the 1st.
		if (Integer.parseInt(gridvalue) > 1 && position < firstDay) {
			invText.setText("");
			dayView.setTextColor(mContext.getResources().getColor(
					R.color.monthDays));
			dayView.setClickable(false);
			dayView.setFocusable(false);
		} else if (Integer.parseInt(gridvalue) < 7 && position > 28) {
			// Cells past index 28 with a day below 7 belong to the next month. Current-month days
			// at those indexes are at least 24, because even a month starting on Saturday puts day
			// 24 at index 29.
			dayView.setTextColor(mContext.getResources().getColor(
					R.color.monthDays));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			invText.setText("");
		} else {
			// setting current month's days color.
			dayView.setTextColor(mContext.getResources().getColor(
					R.color.curMonthDays));
		}

		// create date string for comparison
		String date = dayString.get(position);

		if (date.length() == 1) {
			date = "0" + date;
		}
		String monthStr = "" + (this.month.get(GregorianCalendar.MONTH) + 1);
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		// show icon if date is not empty and it exists in the items array
		ImageView iw = (ImageView) v.findViewById(R.id.date_icon);
		// The icon shows only when items holds the cell's full date string exactly as stored in
		// dayString.
		if (date.length() > 0 && items != null && items.contains(date)) {
			iw.setVisibility(View.VISIBLE);
		} else {
			iw.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	/**
	 * Rebuilds dayString from month; any list given to setItems is emptied here as well.
	 */
	public void refreshDays() {
		// clear items
		items.clear();
		dayString.clear();
		Locale.setDefault(Locale.US);
		pmonth = (GregorianCalendar) month.clone();
		// month start day. ie; sun, mon, etc
		firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
		// finding number of weeks in current month.
		maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
		// number of cells for the gridview.
		mnthlength=getMaxDays();
		maxP = getMaxP(); // previous month maximum day 31,30....
		// Example: if the previous month has 30 days and this month starts on Wednesday (firstDay
		// 4), calMaxP is 27 and the grid starts on the 28th. When the month starts on Sunday,
		// calMaxP equals maxP, and the start date maxP+1 rolls over to the current month's 1st.
		calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
		/**
		 * Calendar instance for getting a complete gridview including the three
		 * month's (previous,current,next) dates.
		 */

		pmonthmaxset = (GregorianCalendar) pmonth.clone();
		/**
		 * setting the start date as previous month's required date.
		 */
		pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

		/**
		 * filling calendar gridview.
		 */
		for (int n = 0; n < mnthlength; n++) {

			// Formats the date before advancing, so the first cell is the start date itself.
			itemvalue = df.format(pmonthmaxset.getTime());
			pmonthmaxset.add(GregorianCalendar.DATE, 1);

			dayString.add(itemvalue);

		}
	}

	/**
	 * Moves pmonth to the previous month and returns that month's length. January is the minimum
	 * month, so it wraps to December of the year before. Other months step back by one, which
	 * stays valid because pmonth is on the 1st.
	 */
	private int getMaxP() {
		int maxP;
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			pmonth.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) - 1);
		}
		maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

		return maxP;
	}
	/**
	 * @return number of grid cells needed for the month, padded to full weeks.
	 */

	private int getMaxDays() {

		// Adds blank cells before the 1st (its DAY_OF_WEEK minus 1, with Sunday as 1) and after
		// the last day (7 minus its DAY_OF_WEEK) to fill whole weeks. Example: a 30-day month that
		// starts on Wednesday and ends on Thursday gets 3 leading and 2 trailing cells, giving 35.
		int nDaysInMonth = 0;

		try {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(month.getTime());

			nDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			calendar.set(Calendar.DAY_OF_MONTH, 1);
			int nFirstDayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			calendar.set(Calendar.DAY_OF_MONTH, nDaysInMonth);
			int nLastDayIndex = 7 - calendar.get(Calendar.DAY_OF_WEEK);

			nDaysInMonth += nFirstDayIndex + nLastDayIndex;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return nDaysInMonth;
	}
}
