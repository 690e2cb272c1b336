/*
 * Gives access to contexts, the CoreApplication and the bound CoreService.
 */
package com.alnorex.sphere3.core;

import android.content.Context;

public interface CoreContext {
    Context context();
    Context applicationContext();
    CoreApplication coreApplication();
    CoreService coreService();
}
