/*
 * Declares display-settings hooks: show a timer, report chosen toolbar options, signal done.
 */
package com.alnorex.sphere3.callback;

import java.util.ArrayList;

public interface DisplaySettingsCallback {
    void displayTimer();

    void selectedToolbarOptions(ArrayList<String> list);

    void selectionDone();
}
