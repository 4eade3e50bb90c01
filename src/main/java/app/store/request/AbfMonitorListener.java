/*
 * Bridges the SDK's callback-style start-monitoring listener to an RxJava ObservableEmitter. On
 * success it switches the stored monitoring flag on if it was off, emits the shared
 * MonitoringState and completes the stream. On failure the emitter gets a MonitoringException
 * instead. The AbfRequests instance supplies the context for AppPreferences, and all three
 * collaborators are fixed in the constructor.
 */
package app.store.request;

import com.talbeza.android.abfsdk.ABFDeviceSettingStatus;
import com.talbeza.android.abfsdk.ABFError;
import com.talbeza.android.abfsdk.ABFSDK;

import app.storage.AppPreferences;
import app.util.MonitoringException;
import io.reactivex.ObservableEmitter;
import n.a.a;

/**
 * Handles the result of an ABF SDK start-monitoring call. Both paths finish by calling
 * onComplete() on the callback.
 */
public class AbfMonitorListener implements ABFSDK.ABFStartMonitoringListener {

    public final ObservableEmitter callback;
    public final AbfRequests.MonitoringState monitorState;
    public final AbfRequests monitor;

    public AbfMonitorListener(
            AbfRequests monitor,
            AbfRequests.MonitoringState monitorState, ObservableEmitter callback) {
        this.monitor = monitor;
        this.monitorState = monitorState;
        this.callback = callback;

    }

    @Override
    public void success(ABFDeviceSettingStatus abfDeviceSettingStatus) {
        a.a("ABF-DBG ABF monitoring success");
        // started turns true only when this call is the one that enables the flag. If monitoring
        // was already on, the state is emitted with started unchanged.
        if (!AppPreferences.isMonitoringEnabled(monitor.context3)) {
            AppPreferences.setMonitoringFlag(monitor.context3, true);
            monitorState.started = true;
        }
        callback.onNext(monitorState);
        callback.onComplete();
    }

    @Override
    public void failure(ABFError abfError) {
        a.b("ABF-DBG ABF monitoring failed e:" + abfError.getErrorCode());
        callback.onError(MonitoringException.monitoringStartError());
        callback.onComplete();
    }

}
