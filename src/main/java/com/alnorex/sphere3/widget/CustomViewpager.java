/*
 * A ViewPager subclass that adds no behaviour of its own; it only forwards the two standard
 * constructors.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the help and settings dialogs.
 */
public class CustomViewpager extends ViewPager {

    public CustomViewpager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor and passes in the XML attributes.
     */
    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
