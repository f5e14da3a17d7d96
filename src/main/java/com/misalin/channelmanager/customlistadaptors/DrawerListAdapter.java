/*
 * Lists the navigation drawer's titles, one string per row, reusing a recycled row view when the
 * list passes one in and otherwise inflating drawer_list_item.
 */
package com.misalin.channelmanager.customlistadaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misalin.channelmanager.R;

public class DrawerListAdapter extends BaseAdapter{
	
	Context mContext;
	String[] mNavItems;
	 
    public DrawerListAdapter(Context context, String[] navItems) {
        mContext = context;
        mNavItems = navItems;
    }
 
    @Override
    public int getCount() {
        return mNavItems.length;
    }
 
    @Override
    public Object getItem(int position) {
        return mNavItems[position];
    }
 
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
 
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_list_item, null);
        } else {
            // A recycled view already holds the title view, so only its text needs resetting
            // below.
            view = convertView;
        }
 
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(mNavItems[position]);
 
        return view;
    }

}
