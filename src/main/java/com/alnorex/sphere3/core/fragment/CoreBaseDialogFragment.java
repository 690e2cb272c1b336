/*
 * Dialog fragment base implementing CoreContext; every accessor goes through getContext(), so they
 * only work while the fragment is attached, and the core service comes from the application
 * context cast to CoreApplication.
 */
package com.alnorex.sphere3.core.fragment;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.CoreContext;
import com.alnorex.sphere3.core.CoreService;

public class CoreBaseDialogFragment extends DialogFragment implements CoreContext {
    @Override
    public Context applicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public Context context() {
        return this.getContext();
    }

    @Override
    public CoreApplication coreApplication() {
        // The cast throws ClassCastException unless the application context is a CoreApplication.
        return (CoreApplication) applicationContext();
    }

    @Override
    public CoreService coreService() {
        return coreApplication().coreService();
    }
}
