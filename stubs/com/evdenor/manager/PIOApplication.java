// Stand-in for the push SDK's application class (com.evdenor.manager.PIOApplication, not served
// by any registry), with the names MessageCenterLauncher uses.
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * An Application that knows whether the app is in front: OPEN while at least one of its
 * activities is started, CLOSED otherwise. The running one is b once onCreate has run.
 */
public class PIOApplication extends Application {

    /** Whether the app is in front. */
    public enum a {
        OPEN,
        CLOSED
    }

    /** The running application, set in onCreate. */
    public static PIOApplication b;

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        b = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) {
                    startedActivities--;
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
        });
    }

    /**
     * @return OPEN while an activity of the app is started
     */
    public a a() {
        return startedActivities > 0 ? a.OPEN : a.CLOSED;
    }
}
