/*
 * Tracks whether the app has an activity in the foreground by counting resume and pause callbacks.
 * It registers itself only when constructed with an Application context; with any other Context,
 * no callbacks arrive, activeCount stays 0 and isInBackground always reports true.
 */
package com.talbeza.android.abfsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

@TargetApi(14)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static ActivityLifecycleTracker instance;

    public Context context;

    /**
     * Number of resumed activities minus paused ones; pauses can drive it below zero, and resumes
     * pull it back to at least 1.
     */
    public int activeCount = 0;

    public ActivityLifecycleTracker(Context context) {
        this.context = context;
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public static ActivityLifecycleTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker(context);
        }
        return instance;
    }

    public boolean isInBackground() {
        return activeCount < 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // No lower bound here; a pause for an activity resumed before registration makes the count
        // negative.
        activeCount--;
        if (activity != null) {
            AbfLog.debug("activity paused: " + activity.getLocalClassName() + "  active count: %s", activeCount);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeCount++;
        if (activity != null) {
            AbfLog.debug("activity resumed: " + activity.getLocalClassName() + "  active count: %s", activeCount);
        }
        // Raises the count to 1 after any resume, so one unmatched pause cannot leave the app
        // looking backgrounded: -1 + 1 = 0 becomes 1.
        if (activeCount < 1) {
            activeCount = 1;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
