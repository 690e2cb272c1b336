/*
 * Single hook that hands over the current list of selected objects.
 */
package com.alnorex.sphere3.callback;

import java.util.ArrayList;

public interface SplitScreenAdapterCallback {
    void setSelectList(ArrayList<Object> selectedList);
}
