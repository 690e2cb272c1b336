/*
 * The adapter builds its items into a single LinearLayout row. A data-set observer rebuilds that
 * row from scratch whenever the adapter reports a change or is replaced.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows an adapter's items side by side in one horizontally scrolling row, rebuilt whenever the
 * adapter reports a change.
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * HorizontalScrollView takes one direct child, so every item goes into this row and never into
     * the scroll view itself.
     */
    private final LinearLayout mRow;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from rebuilding the row after it has been
        // replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The row is rebuilt at once, so passing a null adapter leaves it empty.
        fillRow();
    }

    private void fillRow() {
        mRow.removeAllViews();
        // Every item is inflated fresh (convertView is null) and all of them are kept, with no
        // recycling. A change to any single item rebuilds the whole row.
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            mRow.addView(mAdapter.getView(i, null, mRow));
        }
    }
}
