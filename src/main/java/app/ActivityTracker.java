package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

/**
 * Tracks started activities, the last created or resumed activity, and whether a
 * RenteNorActivity currently exists.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared tracker, created on first use. The same instance is the one to register with
     * Application.registerActivityLifecycleCallbacks.
     */
    public static ActivityTracker instance = null;

    /**
     * how many {@link Activity.onStart()} methods have yet to {@link Activity.onStop()}.
     */
    public int startedCount = 0;

    /**
     * 現在開かれているActivity
     */
    public Context currentActivity = null;

    /**
     * RenteNorActivityが生成されているかどうか
     */
    public boolean renteNorVisible = false;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Records the activity as the current one, as onActivityResumed does.
     */
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.currentActivity = activity;
        if (activity instanceof RenteNorActivity) {
            renteNorVisible = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // currentActivity is cleared on destroy only when no activity is still started; otherwise
        // a started activity may still own the reference.
        if (startedCount <= 0) {
            currentActivity = null;
        }
        if (activity instanceof RenteNorActivity) {
            renteNorVisible = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        Adjust.onResume();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }
}
