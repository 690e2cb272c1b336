/*
 * A TextView made clickable when it is built; SegmentedGroups attaches the tap handling when the
 * tab is added to it.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of a SegmentedGroups row. Its selected state marks the chosen tab; the group reports
 * taps on it.
 */
public class SegmentedTabs extends TextView {

    public SegmentedTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
