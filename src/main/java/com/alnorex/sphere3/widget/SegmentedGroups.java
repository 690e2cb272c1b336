/*
 * Hooks up each SegmentedTabs child as it is added: a tap marks that tab selected and passes it to
 * a single listener.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of SegmentedTabs. Tapping an enabled tab selects it and tells the listener which tab was
 * chosen; clearing the other tabs is left to the listener.
 */
public class SegmentedGroups extends LinearLayout {

    public interface OnSegmentedGroupListener {
        void onSegmentedTabSelected(SegmentedTabs segmentedTab, int tabResId);
    }

    private OnSegmentedGroupListener mListener;

    public SegmentedGroups(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSegmentedGroupListener(OnSegmentedGroupListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // onViewAdded runs for children added in code and for those inflated from XML, so every
        // tab gets this listener. Any click listener the tab had before being added is replaced,
        // and other kinds of child are left alone.
        if (child instanceof SegmentedTabs) {
            child.setOnClickListener(tab -> {
                // Tapping a tab that is already selected selects it again and reports it again.
                // The id passed on is the tab's view id.
                tab.setSelected(true);
                if (mListener != null) {
                    mListener.onSegmentedTabSelected((SegmentedTabs) tab, tab.getId());
                }
            });
        }
    }
}
