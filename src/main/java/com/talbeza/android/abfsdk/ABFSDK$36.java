/*
 * Finishes a start-monitoring request in one step. An error sets the status to GENETIC_ERROR and
 * is reported to the listener. Success sets the status to monitoring and the mode to server, then
 * reports the device setting status. Unlike ABFSDK$35$1 it does not apply scan settings, start log
 * detection or clear the UUID list.
 */
package com.talbeza.android.abfsdk;

public class ABFSDK$36 implements ABFSDK.ResultCallback2<ABFError, Void> {

    public final ABFSDK.ABFStartMonitoringListener listener;

    public ABFSDK$36(ABFSDK abfsdk, ABFSDK.ABFStartMonitoringListener listener) {
        this.sdk = abfsdk;
        this.listener = listener;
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

        ABFSDK.setMonitoringStatus(sdk, ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING);

        ABFSDK.setMonitoringMode(sdk, ABFSDK.ABFMonitoringMode.ABF_MONITORING_MODE_SERVER);

        if (listener != null) {
            ABFDeviceSettingStatus status = sdk.getDeviceSettingStatus();
            AbfLog.debug("%s", status.toString());

            listener.success(status);
        }

        return null;
    }

    public final ABFSDK sdk;
}
