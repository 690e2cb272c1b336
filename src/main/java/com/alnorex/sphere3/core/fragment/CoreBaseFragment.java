/*
 * Fragment base implementing CoreContext; each accessor goes through getContext(), so it is only
 * usable while attached, and coreService() reaches the service through the application context
 * cast to CoreApplication.
 */
package com.alnorex.sphere3.core.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.CoreContext;
import com.alnorex.sphere3.core.CoreService;

public class CoreBaseFragment extends Fragment implements CoreContext {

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
        return (CoreApplication) applicationContext();
    }

    @Override
    public CoreService coreService() {
        return coreApplication().coreService();
    }
}
