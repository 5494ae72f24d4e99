/*
 * Holds the app's one Google Analytics tracker, built from the package name on first request and
 * reused after that.
 */
package com.renberen.ontime;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BAApplication extends Application {

    private Tracker mTracker;

    /**
     * Gets the app's analytics tracker, made on first use.
     */
    public synchronized Tracker getTracker() {
        // Being synchronized keeps two threads from each building a tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
