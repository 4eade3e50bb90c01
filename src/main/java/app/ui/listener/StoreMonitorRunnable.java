/*
 * Each time it runs, asks the view's check-in controller to reload check-in data if a controller
 * is set, then calls the view's start30SecondTimer.
 */
package app.ui.listener;

import app.data.CheckInManager;

import jp.co.rentenor.crewmembersapp.widget.StoreCheckInInfoView;

import util.log.Logger;

public class StoreMonitorRunnable implements Runnable {
    public final StoreCheckInInfoView view;

    public StoreMonitorRunnable(StoreCheckInInfoView view) {
        this.view= view;
    }

    @Override
    public void run() {
        Logger.log("startMonitor().mDelayHandleRunnable.run()");
        CheckInManager checkInController = view.checkInController;
        if (checkInController != null) {
            checkInController.loadCheckInData();
        }
        // The timer is restarted even when no controller is present.
        view.start30SecondTimer();
    }
}
