/*
 * First step in starting monitoring with a user name and password. An error sets the status to
 * GENETIC_ERROR and goes to the listener, if any. Otherwise it starts location monitoring with the
 * stored credentials and lets ABFSDK$35$1 finish the work.
 */
package com.talbeza.android.abfsdk;

public class ABFSDK$35 implements ABFSDK.ResultCallback2<ABFError, Void> {

    public final String userName;
    public final String password;
    public final ABFSDK.ABFStartMonitoringListener listener;

    public ABFSDK$35(ABFSDK abfsdk,
            ABFSDK.ABFStartMonitoringListener listener,
            String userName,
            String password)
            {
        this.sdk = abfsdk;
        this.listener = listener;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public Void onResult(ABFError error) {
        if (error != null) {
            ABFSDK.setMonitoringStatus(sdk, ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR);
            if (listener != null) {
                listener.failure(error);
            }

            return null;
        }

        // The listener is not called on this path; only ABFSDK$35$1 reports success or failure
        // after location monitoring starts.
        ABFSDK.startLocationMonitoring(sdk, userName, password, new ABFSDK$35$1(this));

        return null;
    }

    public final ABFSDK sdk;
}
