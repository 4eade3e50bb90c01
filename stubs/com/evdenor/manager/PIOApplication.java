// Stand-in for the push SDK's application class (com.evdenor.manager.PIOApplication, not served
// by any registry), with the names MessageCenterLauncher uses. Each time the app comes to the front
// it tells the started SDK (EvdeNorManager): the event APP_OPEN is tracked and a launch engagement
// reported (PushEngine; only after a push gave an engagement id).
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import evdenor.core.EvdeNorManager;
import evdenor.core.PushEngine;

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

    /** The event tracked when the app comes to the front. */
    public static final String APP_OPEN = "$ExplicitAppOpen";

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        b = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0 && EvdeNorManager.instance != null) {
                    EvdeNorManager.instance.trackEvent(APP_OPEN);
                    if (PushEngine.INSTANCE.engagementRequester != null) {
                        PushEngine.INSTANCE.reportEngagement(1, null, null);
                    }
                }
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
