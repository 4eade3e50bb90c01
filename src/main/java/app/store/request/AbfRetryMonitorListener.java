/*
 * Handles the outcome of a retried start-monitoring request with the same steps as
 * AbfMonitorListener. It enables the stored flag if needed, emits the shared MonitoringState and
 * completes, or emits a monitoring start error on failure.
 */
package app.store.request;

import com.talbeza.android.abfsdk.ABFDeviceSettingStatus;
import com.talbeza.android.abfsdk.ABFError;
import com.talbeza.android.abfsdk.ABFSDK;

import app.storage.AppPreferences;
import app.util.MonitoringException;
import io.reactivex.ObservableEmitter;
import n.a.a;

public class AbfRetryMonitorListener implements ABFSDK.ABFStartMonitoringListener {

    public final ObservableEmitter callback;
    public final AbfRequests.MonitoringState monitorState;
    public final AbfRequests monitor;

    public AbfRetryMonitorListener(
            AbfRequests monitor,
            AbfRequests.MonitoringState monitorState, ObservableEmitter callback) {
        this.monitor = monitor;
        this.monitorState = monitorState;
        this.callback = callback;

    }

    @Override
    public void success(ABFDeviceSettingStatus abfDeviceSettingStatus) {
        a.a("ABF-DBG ABF retry monitoring success");
        // As in the first attempt, started is set only when the flag was off before this success,
        // so a retry after monitoring was already enabled leaves it untouched.
        if (!AppPreferences.isMonitoringEnabled(monitor.context3)) {
            AppPreferences.setMonitoringFlag(monitor.context3, true);
            monitorState.started = true;
        }
        callback.onNext(monitorState);
        callback.onComplete();
    }

    @Override
    public void failure(ABFError abfError) {
        a.b("ABF-DBG ABF retry monitoring failed e:" + abfError.getErrorCode());
        // The SDK error code is not forwarded, so every failure reaches subscribers as the same
        // monitoringStartError().
        callback.onError(MonitoringException.monitoringStartError());
        callback.onComplete();
    }

}
