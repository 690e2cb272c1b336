/*
 * Declares a single back-press callback that reports its outcome as a boolean.
 */
package com.alnorex.sphere3.activity;

public interface DashboardListener {
    boolean onBackBtnPressed();
}
