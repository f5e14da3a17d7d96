/*
 * Shows one room type's inventory for a month as a grid of days, and lets the user change that
 * inventory or start a booking from a day. Each way of moving (room buttons or room list, month
 * list, previous and next areas, horizontal swipes) updates the shared fields roomTypeCode, month,
 * currentDate and currentMonth, then calls getData. getData sends an InventoryASync request from
 * currentDate to the month's last day. Only the newest reply is used: it fills inventoriesList,
 * sets readOnly and builds a new InventoryAdapter and Handler for the grid. Tapping a day from
 * today onward opens a dialog whose apply button either sends UpdateASync and refetches on
 * success, or opens NewBookingActivity.
 */
package com.misalin.channelmanager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.misalin.channelmanager.gridviewadapters.InventoryAdapter;
import com.misalin.channelmanager.http.InventoryASync;
import com.misalin.channelmanager.http.UpdateASync;
import com.misalin.channelmanager.utilities.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarView extends Fragment {

	/**
	 * month is the shown month. It keeps the creation moment until navigation sets it to the 1st
	 * of another month. itemmonth is only assigned a clone of month after each fetch reply.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.

	/**
	 * A new adapter is built for each fetch reply, so this is null until the first reply arrives,
	 * and refreshCalendar checks for that.
	 */
	public InventoryAdapter adapter;// adapter instance
	/**
	 * Created together with each new adapter in the fetch reply.
	 */
	public Handler handler;
	public ArrayList<String> items;
	/**
	 * Today in yyyy-M-dd form, for example 2024-3-05, fixed when the view is created. It limits
	 * backward navigation and sets the earliest day that can be edited.
	 */
	String todaysStaticDate;
	/**
	 * Cleared when a fetch starts and filled only by the newest reply, with one single-entry map
	 * per Count key.
	 */
	ArrayList<HashMap<String, String>> inventoriesList = new ArrayList<HashMap<String, String>>();
	/**
	 * Last day of the shown month; formatted with sdf, it is the end date of every fetch.
	 */
	Calendar currentMonth;
	/**
	 * Start date of every fetch: today when the shown month is today's month, otherwise the 1st.
	 */
	String currentDate;
	SimpleDateFormat sdf;
	/**
	 * Copies of common's room arrays taken at creation; entries at the same index describe one
	 * room.
	 */
	String[] roomTypeList, roomCodeList, daywiseList;
	TextView txtCalendarRoomType;
	/**
	 * Static, so all instances share it: set false when a fetch starts and true when its reply
	 * cannot be parsed.
	 */
	public static Boolean NodataAvailable;
	/**
	 * Counts the fetches started, so that only the newest one's reply fills the grid.
	 */
	int fetches;
	/**
	 * ReadOnly value from the last reply; in inventory mode only "N" (any case) lets a day be
	 * edited. Null until a reply arrives.
	 */
	String readOnly;
	/**
	 * Last date picked; mMonth is 0-based, as DatePicker reports it.
	 */
	int mDay = 15;
	int mMonth = 7;
	int mYear = 2012;
	/**
	 * True when the picker was opened from the from field, false when opened from the to field.
	 */
	boolean txtFromOrTo = true;
	/**
	 * Set when the picker's negative button is pressed, so the pending date is not applied;
	 * cleared each time a picker opens.
	 */
	Boolean datePickerDialogCancel = false;
	GridView gridview;
	/**
	 * inventoryOrBooking is compared with "Inventory" and "Booking"; daywise "Y" ties the to date
	 * to the from date when booking.
	 */
	String roomTypeCode, roomCategory, inventoryOrBooking, daywise;
	/**
	 * Index of the current room in common's arrays; it wraps around at both ends.
	 */
	int currentItemInNext = 0;
	Button btnRoomNext, btnRoomPrevious;
	TextView title;
	List<String> monthsList;
	RelativeLayout topbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.calendar, null);

		// The activity's menu button is hidden while this screen is shown.
		Button imgMenu = ((Button) getActivity().findViewById(R.id.imgMenu));
		imgMenu.setVisibility(View.GONE);

		// Each argument is optional; a missing key leaves its field null, or 0 for the position.
		Bundle args = getArguments();
		if (args != null && args.containsKey("roomTypeCode")) {
			roomTypeCode = args.getString("roomTypeCode");
		}

		if (args != null && args.containsKey("roomCategory")) {
			roomCategory = args.getString("roomCategory");
		}

		if (args != null && args.containsKey("inventoryOrBooking")) {
			inventoryOrBooking = args.getString("inventoryOrBooking");
		}

		if (args != null && args.containsKey("position")) {
			currentItemInNext = args.getInt("position");
		}
		if (args != null && args.containsKey("daywise")) {
			daywise = args.getString("daywise");
		}

		topbar = (RelativeLayout) rootView.findViewById(R.id.topbar);

		btnRoomNext = (Button) rootView.findViewById(R.id.btnRoomNext);
		btnRoomPrevious = (Button) rootView.findViewById(R.id.btnRoomPrevious);

		// month starts as the current moment, and currentDate and todaysStaticDate both start as
		// today.
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		currentDate = String.valueOf(DateFormat.format("yyyy-M-dd", month));
		todaysStaticDate = String.valueOf(DateFormat.format("yyyy-M-dd", month));

		txtCalendarRoomType = (TextView) rootView
				.findViewById(R.id.txtCalendarRoomType);
		txtCalendarRoomType.setText(roomCategory);

		title = (TextView) rootView.findViewById(R.id.title);
		gridview = (GridView) rootView.findViewById(R.id.gridview);

		// currentMonth becomes the last day of today's month, e.g. 2024-03-31, so the first fetch
		// covers today through "2024-3-31".
		currentMonth = Calendar.getInstance();
		currentMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
		currentMonth.set(Calendar.DAY_OF_MONTH, currentMonth
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Months offered by the title dialog; when one is picked it is split on a space into a
		// month name and a year.
		monthsList = common.monthsBetween(currentMonth.get(Calendar.YEAR),
				currentMonth.get(Calendar.MONTH));
		final String[] monthsArray = monthsList.toArray(new String[monthsList
				.size()]);

		sdf = new SimpleDateFormat("yyyy-M-dd", Locale.US);

		roomTypeList = common.roomCategory;
		roomCodeList = common.roomTypeCode;
		daywiseList = common.daywise;

		// Steps to the previous room and wraps from index 0 to the last index (with three rooms, 0
		// becomes 2). It then refetches the same date range for that room.
		btnRoomPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentItemInNext--;
				if (currentItemInNext < 0) {
					currentItemInNext = common.roomCategory.length - 1;
					roomTypeCode = common.roomTypeCode[currentItemInNext];
					roomCategory = common.roomCategory[currentItemInNext];
					daywise = common.daywise[currentItemInNext];
					txtCalendarRoomType.setText(roomCategory);
					getData(currentDate, sdf.format(currentMonth.getTime()));
				} else {
					roomTypeCode = common.roomTypeCode[currentItemInNext];
					roomCategory = common.roomCategory[currentItemInNext];
					daywise = common.daywise[currentItemInNext];
					txtCalendarRoomType.setText(roomCategory);
					getData(currentDate, sdf.format(currentMonth.getTime()));
				}

			}
		});
		// Steps to the next room, wrapping past the last index back to 0, then refetches the same
		// date range.
		btnRoomNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentItemInNext++;
				if (currentItemInNext >= common.roomCategory.length) {
					currentItemInNext = 0;
					roomTypeCode = common.roomTypeCode[currentItemInNext];
					roomCategory = common.roomCategory[currentItemInNext];
					daywise = common.daywise[currentItemInNext];
					txtCalendarRoomType.setText(roomCategory);
					getData(currentDate, sdf.format(currentMonth.getTime()));
				} else {
					roomTypeCode = common.roomTypeCode[currentItemInNext];
					roomCategory = common.roomCategory[currentItemInNext];
					daywise = common.daywise[currentItemInNext];
					txtCalendarRoomType.setText(roomCategory);
					getData(currentDate, sdf.format(currentMonth.getTime()));
				}

			}
		});
		// Opens a list of all rooms; picking one sets the room fields and index and refetches.
		txtCalendarRoomType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
				String titleText = "Room List";
				build.setTitle(Html.fromHtml("<font color='"
						+ getResources().getColor(R.color.roomListHeader) + "'>"
						+ titleText + "</font>"));
				// Puts the arrays captured at creation back into common before the list is built,
				// so the picked index selects matching entries from all three arrays.
				common.roomCategory = roomTypeList;
				common.roomTypeCode = roomCodeList;
				common.daywise = daywiseList;
				build.setItems(roomTypeList, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						roomTypeCode = common.roomTypeCode[item];
						roomCategory = common.roomCategory[item];
						daywise = common.daywise[item];
						currentItemInNext = item;
						txtCalendarRoomType.setText(roomCategory);
						getData(currentDate,
								sdf.format(currentMonth.getTime()));
					}
				});
				// An exception while creating, styling or showing the dialog is only logged, and
				// no list appears.
				try {
					final AlertDialog Roomtypelist = build.create();
					ListView listView = Roomtypelist.getListView();
					listView.setDivider(new ColorDrawable(getResources()

					.getColor(R.color.roomListDivider)));
					listView.setDividerHeight(1);
					Roomtypelist.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Opens the month list; a pick moves month and currentMonth to that month and refetches.
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
				String titleText = "Date";
				build.setTitle(Html.fromHtml("<font color='"
						+ getResources().getColor(R.color.roomListHeader) + "'>"
						+ titleText + "</font>"));
				build.setItems(monthsArray, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						title.setText(monthsArray[item]);
						// An entry has the form "<month name> <year>"; month is set to the 1st of
						// that month, so currentDate is the 1st unless the check below picks
						// today.
						String[] splitMonthYear = monthsArray[item].split(" ");
						month.set(Integer.parseInt(splitMonthYear[1]),
								common.monthNameToNumber(splitMonthYear[0]), 1);

						currentDate = String.valueOf(DateFormat.format(
								"yyyy-M-dd", month));
						currentMonth = Calendar.getInstance();
						currentMonth.set(Integer.parseInt(splitMonthYear[1]),
								common.monthNameToNumber(splitMonthYear[0]), 1);
						currentMonth.set(Calendar.DAY_OF_MONTH, currentMonth
								.getActualMaximum(Calendar.DAY_OF_MONTH));
						// The text between the first and last dash of todaysStaticDate is the
						// 1-based month (for "2024-3-05" it is 3). Subtracting 1 matches
						// Calendar's 0-based month. When the chosen month is today's month, the
						// fetch starts at today instead of day 1. The month and the year are
						// compared.
						if (Integer.parseInt(todaysStaticDate.substring(
								todaysStaticDate.indexOf("-") + 1,
								todaysStaticDate.lastIndexOf("-"))) - 1 == currentMonth
								.get(Calendar.MONTH)
								&& todaysStaticDate.startsWith(currentMonth.get(Calendar.YEAR) + "-")) {
							currentDate = todaysStaticDate;
						}
						getData(currentDate,
								sdf.format(currentMonth.getTime()));
					}
				});
				try {
					final AlertDialog Roomtypelist = build.create();
					ListView listView = Roomtypelist.getListView();
					listView.setDivider(new ColorDrawable(getResources()

					.getColor(R.color.roomListDivider)));
					listView.setDividerHeight(1);
					Roomtypelist.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Looks up the same view as the title field and shows the starting month, e.g. "March
		// 2024".
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));

		final RelativeLayout previous = (RelativeLayout) rootView
				.findViewById(R.id.previous);

		// setPreviousMonth refreshes the grid itself.
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousMonth();
			}
		});
		final RelativeLayout next = (RelativeLayout) rootView
				.findViewById(R.id.next);

		// setNextMonth only moves the fields, so refreshCalendar must follow it to fetch and
		// retitle.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
			}
		});

		// A right swipe acts like the previous area and a left swipe like the next area; vertical
		// swipes are consumed and do nothing.
		gridview.setOnTouchListener(new OnSwipeTouchListener() {

			public boolean onSwipeTop() {
				return true;
			}

			public boolean onSwipeRight() {
				previous.performClick();
				return true;
			}

			public boolean onSwipeLeft() {
				next.performClick();
				return true;
			}

			public boolean onSwipeBottom() {
				return true;
			}

		});
		// Tapping a day cell opens the edit or booking dialog for days from today onward. Any
		// exception in this handler is caught at its end and shown as a toast that depends on the
		// mode.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					// In inventory mode the room must be editable (ReadOnly "N"); booking mode
					// skips this check. readOnly comes from a fetch reply, so a tap before any
					// reply throws and ends in the toast.
					if (!readOnly.equalsIgnoreCase("N")
							&& !inventoryOrBooking.equals("Booking")) {
						common.ShowDialog(getActivity(),
								"Unable to update this room.");
					} else {

						((InventoryAdapter) parent.getAdapter())
								.setSelected(view);

						// InventoryAdapter.dayString is indexed by grid position and holds each
						// cell's date, which is parsed below as yyyy-MM-dd.
						String selectedGridDate = InventoryAdapter.dayString
								.get(position);
						String[] separatedTime = selectedGridDate.split("-");

						String[] separatedTimeToday = todaysStaticDate
								.split("-");
						// c is a scratch calendar: set here from today and then from the tapped
						// date, and reused by the apply button to build the from and to dates.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR,
								Integer.parseInt(separatedTimeToday[0]));
						c.set(Calendar.MONTH,
								Integer.parseInt(separatedTimeToday[1]));
						c.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(separatedTimeToday[2]));

						c.set(Calendar.YEAR,
								Integer.parseInt(separatedTime[0]));
						c.set(Calendar.MONTH,
								Integer.parseInt(separatedTime[1]));
						c.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(separatedTime[2]));

						c.getTime();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// The unpadded month in todaysStaticDate still parses with yyyy-MM-dd,
						// which gives today at midnight. That is the lower bound both for opening
						// the dialog and for the apply checks.
						Date todaysDate = dateFormat.parse(todaysStaticDate);
						Date dateObject = dateFormat.parse(selectedGridDate);

						// To delete the older selection in grid when onclick on
						// previous month button
						((InventoryAdapter) parent.getAdapter())
								.setSelected(rootView);

						Integer.parseInt(separatedTime[2].replaceFirst("^0*", ""));

						// Only today or a later day opens the dialog; an earlier day does nothing
						// more.
						if (todaysDate.equals(dateObject) || dateObject
								.after(todaysDate)) {
							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(android.graphics.Color.TRANSPARENT));
							dialog.setCancelable(false);
							dialog.setContentView(R.layout.customdailog);

							final Button closeImg = (Button) dialog
									.findViewById(R.id.image_close);

							final Button btnCancel = (Button) dialog
									.findViewById(R.id.btnCancel);

							final EditText text_from = (EditText) dialog
									.findViewById(R.id.text_from);
							final EditText text_to = (EditText) dialog
									.findViewById(R.id.text_to);

							RelativeLayout mainLayout = (RelativeLayout) dialog
									.findViewById(R.id.mainLayout);

							RelativeLayout roundCornerLayout = (RelativeLayout) dialog
									.findViewById(R.id.roundCornerLayout);

							LinearLayout fromLayout = (LinearLayout) dialog
									.findViewById(R.id.fromLayout);

							LinearLayout fromChildLayout = (LinearLayout) dialog
									.findViewById(R.id.fromChildLayout);

							LinearLayout toLayout = (LinearLayout) dialog
									.findViewById(R.id.toLayout);

							LinearLayout availablityLayout = (LinearLayout) dialog
									.findViewById(R.id.availablityLayout);

							// Booking a day-wise room covers a single day, so the to field is
							// disabled.
							if (!inventoryOrBooking.equals("Inventory")
									&& daywise.equals("Y")) {
								text_to.setEnabled(false);
								text_to.setBackgroundResource(R.drawable.disableroundcorner_text);
							}

							// Tapping any of the dialog's background layouts only hides the soft
							// keyboard.
							mainLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											common.hideKeyboard(getActivity());
										}
									});

							roundCornerLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											common.hideKeyboard(getActivity());
										}
									});

							fromLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									common.hideKeyboard(getActivity());
								}
							});

							fromChildLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											common.hideKeyboard(getActivity());
										}
									});

							toLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									common.hideKeyboard(getActivity());
								}
							});

							availablityLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											common.hideKeyboard(getActivity());
										}
									});

							// Both fields start at the tapped day in dd-MMM-yyyy form (2024-03-05
							// becomes 05-Mar-2024), and cal is set to that day and passed to the
							// picker. On a parse error the fields stay empty and cal stays at the
							// current moment.
							SimpleDateFormat dateRef = new SimpleDateFormat(
									"yyyy-MM-dd");

							SimpleDateFormat dateRef2 = new SimpleDateFormat(
									"dd-MMM-yyyy");

							final Calendar cal = Calendar.getInstance();

							String formattedDate;

							try {
								formattedDate = dateRef2.format(dateRef
										.parse(selectedGridDate));
								text_from.setText(formattedDate);
								text_to.setText(formattedDate);

								cal.setTime(sdf.parse(selectedGridDate));
							} catch (ParseException e1) {
								e1.printStackTrace();
							}

							// Receives the picked date from dateSetListener and writes it into the
							// fields, unless the picker was cancelled.
							final Handler mHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									Bundle bun;
									bun = msg.getData();

									if (!datePickerDialogCancel) {
										mDay = bun.getInt("set_day");
										mMonth = bun.getInt("set_month");
										mYear = bun.getInt("set_year");

										SimpleDateFormat simpledateformat = new SimpleDateFormat(
												"yyyy-MM-dd");

										SimpleDateFormat simpledateformat2 = new SimpleDateFormat(
												"dd-MMM-yyyy");
										try {
											// DatePicker months are 0-based, hence the +1: year
											// 2024, month 2 and day 7 become "2024-3-7", then
											// "07-Mar-2024". dateFrom and dateTo are always the
											// same date.
											String dateFrom = simpledateformat2
													.format(simpledateformat
															.parse(mYear
																	+ "-"
																	+ (mMonth + 1)
																	+ "-" + mDay));

											String dateTo = simpledateformat2
													.format(simpledateformat
															.parse(mYear
																	+ "-"
																	+ (mMonth + 1)
																	+ "-" + mDay));

											// The picked date goes into the field that opened the
											// picker.
											if (txtFromOrTo) {
												text_from.setText(dateFrom);
											} else {
												text_to.setText(dateFrom);
											}

											// The to field is then set in every case: for a
											// day-wise booking it copies the from text, otherwise
											// it takes the picked date, so picking a from date
											// also moves the to date.
											if (!inventoryOrBooking
													.equals("Inventory")) {
												if (daywise.equals("Y")) {
													text_to.setEnabled(false);
													text_to.setText(text_from
															.getText());
												} else {
													text_to.setEnabled(true);
													text_to.setText(dateTo);
												}
											} else {
												text_to.setText(dateFrom);
											}

										} catch (ParseException e) {
											e.printStackTrace();
										}

									}

								}

							};
							// Stores the picked date and hands it to mHandler in a message bundle;
							// the handler reads set_day, set_month and set_year.
							final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									mDay = dayOfMonth;
									mMonth = monthOfYear;
									mYear = year;

									Bundle b = new Bundle();
									b.putInt("set_day", mDay);
									b.putInt("set_month", mMonth);
									b.putInt("set_year", mYear);
									b.putString("set_date", "Set Date : "
											+ Integer.toString(mDay) + " / "
											+ Integer.toString(mMonth + 1)
											+ " / " + Integer.toString(mYear));

									Message msg = new Message();
									msg.setData(b);
									mHandler.sendMessage(msg);
								}
							};

							// Passed to the picker; a negative-button click sets
							// datePickerDialogCancel so that mHandler ignores the date.
							final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_NEGATIVE) {
										datePickerDialogCancel = true;
									}
								}
							};

							// Opening the picker from either field clears the cancel flag and
							// records which field to fill.
							text_from.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									txtFromOrTo = true;
									datePickerDialogCancel = false;
									DatePickerDialog d = common
											.makeDatePicker(getActivity(),
													dateSetListener,
													clickListener, cal);
									d.show();
								}
							});

							text_to.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									txtFromOrTo = false;
									datePickerDialogCancel = false;
									DatePickerDialog d = common
											.makeDatePicker(getActivity(),
													dateSetListener,
													clickListener, cal);
									d.show();
								}
							});

							EditText text_avail = (EditText) dialog
									.findViewById(R.id.text_avail);
							// In booking mode the count is shown but cannot be edited.
							if (inventoryOrBooking.equals("Booking")) {
								text_avail.setEnabled(false);
							}
							Button btn_apply = (Button) dialog
									.findViewById(R.id.btn_apply);
							// The tapped cell's tag holds its availability. It fills in the count,
							// and the cursor goes to the end of the text. availablibility keeps
							// the value as it was when the dialog opened.
							text_avail.setText(view.getTag().toString());
							text_avail.setSelection(text_avail.getText()
									.length());

							final String availablibility = view.getTag()
									.toString();

							closeImg.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							btnCancel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							// Any mode other than "Inventory" labels the button for booking.
							if (!inventoryOrBooking.equals("Inventory")) {
								btn_apply.setText("Make Booking");
							} else {
								btn_apply.setText("Change Inventory");
							}

							// Validates the dialog, then either sends the inventory change or
							// opens the booking screen. A failed check shows a message and leaves
							// the dialog open.
							btn_apply.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									common.hideKeyboard(getActivity());
									SimpleDateFormat dateRef;
									// Any mode other than "Booking" takes the inventory path.
									if (!inventoryOrBooking.equals("Booking")) {
										// Inventory
										if (common
												.isInternetAvailable(getActivity())) {
											UpdateASync _Asnc = new UpdateASync(
													getActivity());
											dateRef = new SimpleDateFormat(
													"yyyy-MM-dd");
											SimpleDateFormat dateRef2 = new SimpleDateFormat(
													"dd-MMM-yyyy");

											String fromDate = "";
											String toDate = "";

											try {
												// Converts the fields back to yyyy-MM-dd for the
												// request, e.g. 05-Mar-2024 becomes 2024-03-05.
												fromDate = dateRef
														.format(dateRef2
																.parse(text_from
																		.getText()
																		.toString()));
												toDate = dateRef
														.format(dateRef2
																.parse(text_to
																		.getText()
																		.toString()));

											} catch (ParseException e) {
												e.printStackTrace();
											}

											String[] separatedFromDate = fromDate
													.split("-");
											String[] separatedToDate = toDate
													.split("-");
											// c keeps the current time of day from
											// Calendar.getInstance, so a from date equal to today
											// is not before todaysDate, which is at midnight.
											// MONTH is 0-based, hence the -1.
											c.set(Calendar.YEAR,
													Integer.parseInt(separatedFromDate[0]));
											c.set(Calendar.MONTH,
													Integer.parseInt(separatedFromDate[1]) - 1);
											c.set(Calendar.DAY_OF_MONTH,
													Integer.parseInt(separatedFromDate[2]));

											Date fromDateObject = c.getTime();

											c.set(Calendar.YEAR,
													Integer.parseInt(separatedToDate[0]));
											c.set(Calendar.MONTH,
													Integer.parseInt(separatedToDate[1]) - 1);
											c.set(Calendar.DAY_OF_MONTH,
													Integer.parseInt(separatedToDate[2]));

											Date toDateObject = c.getTime();

											// Checks run in order: a count is present, it is not
											// negative, from is not before today, and to is not
											// before from.
											if (!text_avail.getText()
													.toString().equals("")) {
												if (text_avail.getText()
														.toString().charAt(0) == '-') {

													common.ShowDialog(
															getActivity(),
															"Inventory should be positive number");
												}

												else {

													if (fromDateObject
															.before(todaysDate)) {

														common.ShowDialog(
																getActivity(),
																"Date should not be lower than today");

													} else if (toDateObject
															.before(fromDateObject)) {

														common.ShowDialog(
																getActivity(),
																"From should be lower than to date");
													} else {
														// The dialog closes before the request, whose
														// arguments are the room code, from, to, the count
														// and the mode "Inventory".
														dialog.dismiss();

														_Asnc
																.execute(
																		roomTypeCode,
																		fromDate,
																		toDate,
																		text_avail
																				.getText()
																				.toString(),
																		"Inventory");

														_Asnc
																.setMyTaskCompleteListener(new UpdateASync.OnTaskComplete() {

																	@Override
																	public void setMyTaskComplete(
																			String result) {
																		// An OTA_ErrorRS object shows its message and stops
																		// here. Otherwise OTA_HotelInvCountNotifRQ must
																		// equal "Success" (any case) for the grid to be
																		// refetched. A parse failure shows the generic
																		// failure message.
																		try {
																			JSONObject jObject = new JSONObject(
																					result);

																			try {
																				JSONObject jJApiObject = new JSONObject(
																						result);

																				if (jJApiObject
																						.has("OTA_ErrorRS")) {
																					common.ShowDialog(
																							getActivity(),
																							jJApiObject
																									.getJSONObject(
																											"OTA_ErrorRS")
																									.getString(
																											"ErrorMessage"));
																					return;
																				}
																			} catch (Exception e) {

																				e.printStackTrace();

																			}

																			String generalInfo = jObject
																					.getString("OTA_HotelInvCountNotifRQ");

																			if (generalInfo != null
																					&& generalInfo
																							.equalsIgnoreCase("Success")) {
																				// Inventory changed successfully
																				getData(
																						currentDate,
																						sdf.format(currentMonth
																								.getTime()));
																			} else {

																				common.ShowDialog(
																						getActivity(),
																						"Failed! Please try again.");

																			}
																		} catch (Exception e) {
																			e.printStackTrace();

																			common.ShowDialog(
																					getActivity(),
																					"Failed! Please try again.");
																		}
																	}

																});

													}

												}
											} else {
												common.ShowDialog(
														getActivity(),
														"Enter Inventory");
											}
										} else {
											common.ShowDialog(
													getActivity(),
													getResources()
															.getString(
																	R.string.nointernet));
										}
									} else {
										// Make booking
										if (availablibility != null
												&& availablibility
												.equals("0")
												|| availablibility.toString().charAt(
												0) == '-') {

											// An availability of "0", or one starting with '-',
											// blocks the booking.
											common.ShowDialog(getActivity(),
													"Inventory not available");
										} else {
											// The same date conversion and checks as the inventory
											// path follow, without the empty-count check, because
											// the count field cannot be edited here.
											dateRef = new SimpleDateFormat(
													"yyyy-MM-dd");
											SimpleDateFormat dateRef2 = new SimpleDateFormat(
													"dd-MMM-yyyy");

											String fromDate = "";
											String toDate = "";

											try {
												fromDate = dateRef
														.format(dateRef2
																.parse(text_from
																		.getText()
																		.toString()));
												toDate = dateRef
														.format(dateRef2
																.parse(text_to
																		.getText()
																		.toString()));

											} catch (ParseException e) {
												e.printStackTrace();
											}

											String[] separatedFromDate = fromDate
													.split("-");
											String[] separatedToDate = toDate
													.split("-");
											c.set(Calendar.YEAR,
													Integer.parseInt(separatedFromDate[0]));
											c.set(Calendar.MONTH,
													Integer.parseInt(separatedFromDate[1]) - 1);
											c.set(Calendar.DAY_OF_MONTH,
													Integer.parseInt(separatedFromDate[2]));

											Date fromDateObject = c.getTime();

											c.set(Calendar.YEAR,
													Integer.parseInt(separatedToDate[0]));
											c.set(Calendar.MONTH,
													Integer.parseInt(separatedToDate[1]) - 1);
											c.set(Calendar.DAY_OF_MONTH,
													Integer.parseInt(separatedToDate[2]));

											Date toDateObject = c.getTime();

											if (text_avail.getText()
													.toString().charAt(0) == '-') {
												common.ShowDialog(
														getActivity(),
														"Inventory should be positive number");
											} else if (fromDateObject
													.before(todaysDate)) {
												common.ShowDialog(
														getActivity(),
														"Date should not be lower than today");
											} else if (toDateObject
													.before(fromDateObject)) {
												common.ShowDialog(
														getActivity(),
														"From should be lower than to date");
											} else {
												try {
													// NewBookingActivity receives the dialog's date
													// texts in dd-MMM-yyyy form, the count text under
													// "rate", the room code, the room name at the
													// current index and that index.
													Intent b = new Intent(
															getActivity(),
															NewBookingActivity.class);
													b.putExtra("fromdate",
															text_from.getText()
																	.toString());
													b.putExtra("todate", text_to
															.getText().toString());
													b.putExtra("rate", text_avail
															.getText().toString());
													b.putExtra("inventory",
															"inventory");
													b.putExtra("roomTypeCode",
															roomTypeCode);
													b.putExtra(
															"RoomType",
															common.roomCategory[currentItemInNext]);
													b.putExtra("position",
															currentItemInNext);

													startActivity(b);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}

								}
							});

							// The dialog appears only for a cell whose tag is present and not
							// empty.
							if (view.getTag() != null
									&& !view.getTag().toString().equals("")) {
								dialog.show();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (inventoryOrBooking.equals("Booking")) {
						Toast.makeText(getContext(), "Unable to make booking.",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getContext(),
								"Unable to update this room.",
								Toast.LENGTH_LONG).show();
					}

				}

			}

		});

		// Initial fetch: today through the last day of today's month.
		getData(currentDate, sdf.format(currentMonth.getTime()));

		return rootView;
	}

	/**
	 * Returns the day after a dd-MMM-yyyy date, in the same form; for example, 31-Dec-2024 gives
	 * 01-Jan-2025. Returns null if the text does not parse.
	 */
	public String addDay(String dateIn) {

		SimpleDateFormat dfSource = new SimpleDateFormat("dd-MMM-yyyy");
		Date dateObject = null;
		try {
			dateObject = dfSource.parse(dateIn);
			SimpleDateFormat currentFormatter = new SimpleDateFormat(
					"dd-MMM-yyyy");

			Calendar c = Calendar.getInstance();
			c.setTime(dateObject);
			c.add(Calendar.DATE, 1);
			String result = currentFormatter.format(c.getTime());

			return result;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Moves month to the 1st of the next month and recomputes currentDate and currentMonth. It
	 * does not fetch, so callers follow it with refreshCalendar.
	 */
	protected void setNextMonth() {
		// December rolls over to January of the next year. Other months step forward by one.
		// Either way the day is the 1st, so the whole month is fetched.
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1), month
					.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) + 1, 1);
		}
		// currentDate is the 1st, e.g. 2024-4-01, and currentMonth is that month's last day, e.g.
		// 2024-04-30.
		currentDate = String.valueOf(DateFormat.format("yyyy-M-dd", month));
		currentMonth = Calendar.getInstance();
		currentMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
		currentMonth.set(Calendar.DAY_OF_MONTH,
				currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		sdf = new SimpleDateFormat("yyyy-M-dd");
	}

	/**
	 * Moves back one month, never before today's month, and refreshes the grid itself.
	 */
	protected void setPreviousMonth() {
		String[] todaysDate = todaysStaticDate.split("-");
		String ContentDate = String
				.valueOf(DateFormat.format("yyyy-M-dd", month));
		String[] contentDate = ContentDate.split("-");
		// Compares the year and the unpadded month: today "2024-3-05" and shown "2024-3-01" both
		// give "2024-3", so nothing happens.
		if ((todaysDate[0] + "-" + todaysDate[1]).equals(contentDate[0] + "-"
				+ contentDate[1])) {

		} else {
			// January rolls back to December of the previous year.
			if (month.get(GregorianCalendar.MONTH) == month
					.getActualMinimum(GregorianCalendar.MONTH)) {
				month.set((month.get(GregorianCalendar.YEAR) - 1), month
						.getActualMaximum(GregorianCalendar.MONTH), 1);
			} else {
				// Other months step back by one. The day stays 1 because only setNextMonth and the
				// month list move month away from today's month, and both set the 1st.
				month.set(GregorianCalendar.MONTH,
						month.get(GregorianCalendar.MONTH) - 1);
			}
			currentDate = String.valueOf(DateFormat.format("yyyy-M-dd", month));
			currentMonth = Calendar.getInstance();
			currentMonth.set(month.get(Calendar.YEAR),
					month.get(Calendar.MONTH), 1);
			currentMonth.set(Calendar.DAY_OF_MONTH,
					currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Returning to today's month starts the fetch at today instead of the 1st.
			if (Integer.parseInt(todaysStaticDate.substring(
					todaysStaticDate.indexOf("-") + 1,
					todaysStaticDate.lastIndexOf("-"))) - 1 == currentMonth
					.get(Calendar.MONTH)
					&& todaysStaticDate.startsWith(currentMonth.get(Calendar.YEAR) + "-")) {
				currentDate = todaysStaticDate;
			}
			refreshCalendar();

		}

	}

	/**
	 * Rebuilds the day cells, then fetches the shown month, from currentDate to month end, and
	 * updates the title. Before the first reply there are no cells yet, only the fetch.
	 */
	public void refreshCalendar() {

		// Redraws the current adapter at once; when the fetch below replies, a new adapter
		// replaces it.
		if (adapter != null) {
			adapter.refreshDays();
			adapter.notifyDataSetChanged();
			handler.post(calendarUpdater);
		}

		getData(currentDate, sdf.format(currentMonth.getTime()));

		title.setText(DateFormat.format("MMMM yyyy", month));

	}

	/**
	 * Redraws the grid; refreshCalendar and each fetch reply post it through handler.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);

			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Starts a fetch for roomTypeCode from currentDate to endDate, both in yyyy-M-dd form. Without
	 * a connection it only shows the no-internet message, and the grid stays as it was.
	 */
	public void getData(String currentDate, String endDate) {

		if (common.isInternetAvailable(getActivity())) {
			inventoriesList.clear();
			NodataAvailable = false;
			// For example, tapping next twice quickly starts fetches 2 and 3, and only the reply
			// for 3 fills the grid.
			final int fetch = ++fetches;
			InventoryASync _Asnc = new InventoryASync(getActivity());
			_Asnc.execute(currentDate, endDate, roomTypeCode);
			_Asnc.setMyTaskCompleteListener(new InventoryASync.OnTaskComplete() {

				@Override
				public void setMyTaskComplete(String result) {
					if (fetch != fetches) {
						return;
					}
					try {
						JSONObject jObject = new JSONObject(result);
						// An OTA_ErrorRS reply passes its message to common.isLogout and shows it;
						// the grid is then rebuilt with no entries.
						if (jObject.has("OTA_ErrorRS")) {
							common.isLogout(
									jObject.getJSONObject("OTA_ErrorRS")
											.getString("ErrorMessage"),
									getContext());
							common.ShowDialog(
									getActivity(),
									jObject.getJSONObject("OTA_ErrorRS")
											.getString("ErrorMessage"));
						} else {
							// Reads ReadOnly from OTA_HotelAvailRS.Inventories, and the Count
							// object of the first Inventory element. Each Count key and its value
							// become one single-entry map, e.g. key K with value 4 gives {K=4}.
							JSONObject generalInfo = jObject.getJSONObject(
									"OTA_HotelAvailRS").getJSONObject(
									"Inventories");

							JSONArray temp = generalInfo
									.getJSONArray("Inventory");
							JSONObject Inventoryobject = temp.getJSONObject(0);
							JSONObject Countobject = Inventoryobject
									.getJSONObject("Count");

							readOnly = generalInfo.getString("ReadOnly");

							for (int i = 0; i < Countobject.names().length(); i++) {
								HashMap<String, String> hm = new HashMap<String, String>();
								// Room count per date
								hm.put(Countobject.names().getString(i),
										Countobject.get(
												Countobject.names()
														.getString(i))
												.toString());
								inventoriesList.add(hm);
							}
						}
					} catch (Exception e) {
						// A missing key or bad JSON sets NodataAvailable; the grid is still
						// rebuilt below.
						e.printStackTrace();
						NodataAvailable = true;
					}
					// Every reply that is not stale, error or not, ends here. The process-wide
					// default locale becomes US, which affects later date formats made without a
					// locale. A new adapter built from month, the list and today then replaces the
					// grid's adapter.
					Locale.setDefault(Locale.US);
					itemmonth = (GregorianCalendar) month.clone();


					adapter = new InventoryAdapter(getActivity(), month, inventoriesList, todaysStaticDate);

			/* set grid view adapter. */
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();

			/* post a calendar refresh */
					handler = new Handler();
					handler.post(calendarUpdater);
				}

			});
		} else {
			common.ShowDialog(getActivity(),
					getResources().getString(R.string.nointernet));
		}
	}

	/**
	 * Turns flings into four swipe hooks. Each hook returns false unless a subclass overrides it,
	 * and the hook's value becomes the fling's result.
	 */
	public class OnSwipeTouchListener implements View.OnTouchListener {

		private final GestureDetector gestureDetector = new GestureDetector(
				new GestureListener());

		/**
		 * Every touch goes to the gesture detector; its return value decides whether the event
		 * counts as handled.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		public boolean onSwipeRight() {
			return false;
		}

		public boolean onSwipeLeft() {
			return false;
		}

		public boolean onSwipeTop() {
			return false;
		}

		public boolean onSwipeBottom() {
			return false;
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

			/**
			 * Minimum horizontal distance in pixels and minimum speed in pixels per second for a
			 * horizontal swipe.
			 */
			private static final int SWIPE_THRESHOLD = 100;

			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			private static final int SWIPE_T_THRESHOLD = 40;

			private static final int SWIPE_T_VELOCITY_THRESHOLD = 40;

			@Override
			public boolean onDown(MotionEvent e) {
				return super.onDown(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean result = false;
				try {
					// A move is horizontal when |dx| > |dy|. It then needs more than 100 px and
					// more than 100 px/s: dx = -150, dy = 30 and vx = -400 call onSwipeLeft.
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_THRESHOLD
								&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								result = onSwipeRight();
							} else {
								result = onSwipeLeft();
							}
						}
					} else {
						// A vertical swipe counts only when the move is between 20 and 35 px and
						// the speed is above 35 px/s; a longer vertical move is ignored.
						if (Math.abs(diffY) > 20.0F
								&& Math.abs(diffY) < 35.0F
								&& Math.abs(velocityY) > 20.0F
								&& Math.abs(velocityY) > 35.0F) {
							if (diffY > 0) {
								result = onSwipeBottom();
							} else {
								result = onSwipeTop();
							}
						}
					}
				} catch (Exception exception) {
					// An error while measuring is logged, and the fling is reported as not
					// handled.
					exception.printStackTrace();
				}
				return result;
			}

		}
	}

}
