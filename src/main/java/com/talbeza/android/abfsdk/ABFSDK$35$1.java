/*
 * Handles the result of starting location monitoring, the second step after ABFSDK$35. On error it
 * clears the UUID list manager, sets the status to GENETIC_ERROR and reports the failure. On
 * success it sets the status to monitoring and the mode to server, then reports the device setting
 * status. Each branch notifies only a non-null listener and returns null.
 */
package com.talbeza.android.abfsdk;

public class ABFSDK$35$1 implements ABFSDK.ResultCallback2<ABFError, Void> {

    public final ABFSDK$35 parent;

    public ABFSDK$35$1(ABFSDK$35 parent) {
        this.parent = parent;
    }

    @Override
    public Void onResult(ABFError error) {
        if (error != null) {
            ABFSDK.clearUuidListManagerStatic(parent.sdk);

            ABFSDK.setMonitoringStatus(parent.sdk, ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR);
            if (parent.listener != null) {
                parent.listener.failure(error);
            }

            return null;
        } else {
            ABFSDK.setMonitoringStatus(parent.sdk, ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING);

            ABFSDK.setMonitoringMode(parent.sdk, ABFSDK.ABFMonitoringMode.ABF_MONITORING_MODE_SERVER);

            // Beacon log detection starts only when applyScanSettings returns true; the status and
            // mode above are set either way.
            if (ABFSDK.applyScanSettings(parent.sdk)) {
                BeaconLogUploader.getInstance(ABFSDK.getContext(parent.sdk)).startDetecting();
            }

            if (parent.listener != null) {
                ABFDeviceSettingStatus status = parent.sdk.getDeviceSettingStatus();
                AbfLog.debug("%s", status.toString());

                parent.listener.success(status);
            }

            return null;
        }
    }
}
