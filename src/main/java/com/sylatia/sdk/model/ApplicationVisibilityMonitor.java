/*
 * Counts started activities, not created ones, so moving between two of the app's activities keeps
 * the count above zero and reports nothing. Registration must come before the first
 * onActivityStarted, or stops outnumber starts and the edges are missed.
 */
package com.sylatia.sdk.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells SDKServiceBroker when the app becomes visible (its first activity started) and
 * invisible (its last activity stopped).
 */
public class ApplicationVisibilityMonitor implements Application.ActivityLifecycleCallbacks {

    private int mStartedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value, so appVisible fires only on the 0 to 1 step.
        if (mStartedActivities++ == 0) {
            SDKServiceBroker.getInstance().appVisible();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement, so appInvisible fires only on the 1 to 0 step.
        if (--mStartedActivities == 0) {
            SDKServiceBroker.getInstance().appInvisible();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
