/*
 * Lists WiFi network names as single text rows for a selector, reading straight from the list
 * reference passed in, so later changes to that list show after the next redraw.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnorex.sphere3.R;

import java.util.ArrayList;

public class WiFiSelectorAdapter extends BaseAdapter {
    private ArrayList<String> mWifiList;
    private Context mContext;

    public WiFiSelectorAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        mWifiList = list;
    }

    public int getCount() {
        return mWifiList.size();
    }

    public Object getItem(int position) {
        return mWifiList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Removes every double quote before matching, so "\"Office\"" finds Office. It returns -1 for
     * null or an unlisted name, otherwise the first matching index.
     */
    public int getPositionItem(String item){

        if(item != null) {
            item = item.replaceAll("\"", "");
            if (mWifiList.contains(item)) {
                return mWifiList.indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when one is given; the view stays null only if no inflater is
        // available, and then null is returned.
        if(view == null && inflater != null)
            view = inflater.inflate(R.layout.wifi_selector_layout, parent, false);

        if (view != null) {
            TextView mys = (TextView) view.findViewById(R.id.wifi_ssid_name);
            mys.setText(mWifiList.get(position));
        }
        return view;
    }

}
