/*
 * Feeds a ListView from parallel arrays of labels and icon resource ids, one row per label. Each
 * row shows the same icon on both sides. A row tap is forwarded to DriveSelectorCallback only when
 * the list type is "DriveList"; for any other type the tap is only logged.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorex.sphere3.R;

public class DropDownListViewAdapter extends BaseAdapter {
    private Context mContext = null;
    private String[] mItemList = null;
    private int[] mIconList = null;
    private String mListType = "";
    private DriveSelectorCallback mDriveSelectorCallback = null;
    private String TAG = "ListViewAdapter";

    /**
     * iconList must be at least as long as list, since getView indexes both arrays by the same
     * position. list must be non-null because its length is read here.
     */
    public DropDownListViewAdapter(Context mContext,String listType,String[] list, int[] iconList, DriveSelectorCallback driveSelectorCallback) {
        this.mContext = mContext;
        this.mItemList = list;
        this.mIconList = iconList;
        this.mListType = listType;
        this.mDriveSelectorCallback = driveSelectorCallback;
        Log.i(TAG,"data size"+mItemList.length);

    }

    @Override
    public int getCount() {
        return this.mItemList.length;
    }

    @Override
    public Object getItem(int position) {
        return this.mItemList[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names the same item only while the array stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {
        Log.i(TAG,"Inside getview");
        LayoutInflater mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row, and the click listener below captures this row's position.
        View myView=mInflater.inflate(R.layout.layout_listview_item, null);
        TextView textView=  myView.findViewById(R.id.item_title);
        ImageView icon=  myView.findViewById(R.id.item_icon);
        ImageView rightIcon = myView.findViewById(R.id.item_icon_right);
        LinearLayout layout=  myView.findViewById(R.id.layout_listitem);
        textView.setText(mItemList[position]);
        icon.setImageResource(mIconList[position]);
        rightIcon.setImageResource(mIconList[position]);
        layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only "DriveList" reaches the callback, so for that type
                        // mDriveSelectorCallback must be non-null.
                        switch(mListType){
                            case "DriveList": mDriveSelectorCallback.onDriveSelected(mItemList[position]);
                                        break;
                            default:break;
                        }

                        Log.d(TAG,"item selected:  "+mItemList[position]);

                    }
                }
        );
        Log.i(TAG,""+mItemList[position]);
        return myView;
    }


    public interface DriveSelectorCallback{
        void onDriveSelected(String val);
    }


}
