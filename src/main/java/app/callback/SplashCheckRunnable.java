/*
 * Runnable that holds the splash screen for at least two seconds in total. It then sends message 0
 * to the UI handler unless the activity is finishing.
 */
package app.callback;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

import util.log.Logger;

public class SplashCheckRunnable implements Runnable {

    public final StartupActivity activity;

    public SplashCheckRunnable(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.log("showSplashCheck().Thread.run()");
        try {
            // The wait is 2000 ms minus the time already spent; for example, 1500 ms elapsed gives
            // 500 ms, and 2500 ms is clamped to 0.
            Thread.sleep(Math.max(0L, 2000L - (activity.mSplashEndTime - activity.mSplashStartTime)));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!activity.isFinishing()) {
            activity.mUiHandler.sendEmptyMessage(0);
        }
    }

}
