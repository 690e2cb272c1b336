/*
 * Activity base that implements CoreContext by returning the activity itself as context, the
 * application context, and the core service reached through the application object.
 */
package com.alnorex.sphere3.core.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.CoreContext;
import com.alnorex.sphere3.core.CoreService;

public class CoreBaseActivity extends AppCompatActivity implements CoreContext {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Context applicationContext() {
        return getApplicationContext();
    }

    @Override
    public CoreApplication coreApplication() {
        // The cast throws ClassCastException unless the running Application object is a
        // CoreApplication.
        return (CoreApplication) getApplication();
    }

    @Override
    public CoreService coreService() {
        return coreApplication().coreService();
    }

    @Override
    public Context context() {
        return this;
    }
}
