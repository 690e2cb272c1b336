package com.alnorex.sphere3.core.app;

import android.app.Application;

/**
 * The application base of the app; CoreApplication builds on it.
 */
public abstract class CoreBaseApplication extends Application {
}
