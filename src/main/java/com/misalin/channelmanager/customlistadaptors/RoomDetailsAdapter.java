/*
 * Shows one row per room map of a booking: room and rate plan names, units, base and extra-guest
 * rates with their currency, the total, the guest count and the effective date. The booking status
 * is read once from BookingDetailsFragment's static status when the adapter is constructed, and it
 * styles every row's status label. getView inflates list_row_room anew for each position and
 * copies strings from fixed map keys, reformatting only the date.
 */
package com.misalin.channelmanager.customlistadaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalin.channelmanager.BookingDetailsFragment;
import com.misalin.channelmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RoomDetailsAdapter extends BaseAdapter
{
    ArrayList<HashMap<String, String>> data;
    HashMap<String, String> objHashMap;
    private LayoutInflater inflater = null;
    Context context;
    String[] result;
    /**
     * Starts empty and is replaced in the constructor; because the value is fixed at construction,
     * a later change to the fragment's status shows only in a new adapter.
     */
    String status = "";
    

    public RoomDetailsAdapter(Context context, ArrayList<HashMap<String, String>> data)
    {
        this.data = data;
        status = BookingDetailsFragment.status;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Holder holder = new Holder();
        View vi = inflater.inflate(R.layout.list_row_room, null);

        holder.txtDate = (TextView) vi.findViewById(R.id.txtDate);
        holder.txtRoomType = (TextView) vi.findViewById(R.id.txtRoomType);
        holder.txtRatePlanName = (TextView) vi.findViewById(R.id.txtRatePlanName);
        holder.txtNumberOfUnits = (TextView) vi.findViewById(R.id.txtNumberOfUnits);
        holder.txtBaseRateLabel = (TextView) vi.findViewById(R.id.txtBaseRateLabel);
        holder.txtBaseRate = (TextView) vi.findViewById(R.id.txtBaseRate);
        holder.txtExtraGuestsRate = (TextView) vi.findViewById(R.id.txtExtraGuestsRate);
        holder.txtExtraAdults = (TextView) vi.findViewById(R.id.txtExtraAdults);
        holder.txtExtraAdultRate = (TextView) vi.findViewById(R.id.txtExtraAdultRate);
        holder.txtExtraChildren = (TextView) vi.findViewById(R.id.txtExtraChildren);
        holder.txtExtraChildrenRate = (TextView) vi.findViewById(R.id.txtExtraChildrenRate);
        holder.txtTotalCurrency = (TextView) vi.findViewById(R.id.txtTotalCurrency);
        holder.txtTotal = (TextView) vi.findViewById(R.id.txtTotal);
        holder.txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
        holder.tv_guests1 = (TextView) vi.findViewById(R.id.tv_guests1);



        objHashMap = data.get(position);
        holder.txtRoomType.setText(objHashMap.get("RoomName"));
        holder.txtRatePlanName.setText(objHashMap.get("RatePlanName"));
        holder.txtNumberOfUnits.setText(objHashMap.get("NumberOfUnits"));
        // The currency code is inserted into the labels, so USD gives Rate(USD): and Extra Guests
        // Rate (USD).
        holder.txtBaseRateLabel.setText("Rate(" + objHashMap.get("CurrencyCode") + "):");
        holder.txtBaseRate.setText(objHashMap.get("RoomBasePrice"));
        holder.txtExtraGuestsRate.setText("Extra Guests Rate (" + objHashMap.get("CurrencyCode") + ")");
        holder.txtExtraAdults.setText(objHashMap.get("ExtraAdult"));
        holder.txtExtraAdultRate.setText(objHashMap.get("ExtraAdultRate"));
        holder.txtExtraChildren.setText(objHashMap.get("ExtraChild"));
        holder.txtExtraChildrenRate.setText(objHashMap.get("ExtraChildRate"));
        holder.txtTotalCurrency.setText(objHashMap.get("CurrencyCode"));
        holder.txtTotal.setText(objHashMap.get("Amount"));

        // Matching ignores case: new is shown as Confirmed on greenbg, Cancel uses redbg and
        // request or modify use yellobg, each keeping its own text, and any other status leaves
        // the label as the layout defines it.
        if (status.equalsIgnoreCase("new"))
        {
            holder.txtStatus.setBackgroundResource(R.drawable.greenbg);
            holder.txtStatus.setText("Confirmed");
        }
        else if (status.equalsIgnoreCase("Cancel"))
        {
            holder.txtStatus.setBackgroundResource(R.drawable.redbg);
            holder.txtStatus.setText(status);
        }
        else if (status.equalsIgnoreCase("request") || status.equalsIgnoreCase("modify"))
        {
            holder.txtStatus.setBackgroundResource(R.drawable.yellobg);
            holder.txtStatus.setText(status);
        }

        // This runs after every branch, so the status label is hidden in all rows whatever status
        // matched.
        holder.txtStatus.setVisibility(View.GONE);

        // Neither format sets a locale, so the month abbreviation follows the device's default
        // locale.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date;
        // The guest count is taken from the NewGuestCount key as a string, unchanged.
        holder.tv_guests1.setText(objHashMap.get("NewGuestCount"));

        try
        {
            // The parser reads yyyy-MM-dd, so an EffectiveDate in that form is shown day first
            // with a short month name, as dd-MMM-yyyy.
            date = originalFormat.parse(objHashMap.get("EffectiveDate"));
            String formattedDate = targetFormat.format(date);
            holder.txtDate.setText("Date: " + formattedDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // A date in another form is shown as it came.
            holder.txtDate.setText("Date: " + objHashMap.get("EffectiveDate"));
        }
        return vi;
    }

    /**
     * Groups one row's views for a single getView call; it is not stored on the view.
     */
    public class Holder
    {
        TextView txtDate,txtRoomType,txtRatePlanName,txtNumberOfUnits,txtBaseRateLabel,txtBaseRate,txtExtraGuestsRate;
        TextView txtExtraAdults,txtExtraAdultRate,txtExtraChildren,txtExtraChildrenRate,txtTotalCurrency,txtTotal,txtStatus,tv_guests1;
        LinearLayout ll;
    }
}
