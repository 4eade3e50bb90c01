/*
 * Passes a Volley request failure into an RxJava emitter. The VolleyError ends the Observable
 * through its error path and reaches the subscriber's error handler.
 */
package app.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.reactivex.ObservableEmitter;

public final class ErrorResponseForwarder implements Response.ErrorListener {
    public final ObservableEmitter callback;

    public ErrorResponseForwarder(ObservableEmitter callback) {
        this.callback = callback;
    }

    /**
     * The error reaches the callback through onError.
     */
    @Override
    public final void onErrorResponse(VolleyError value) {
        this.callback.onError(value);
    }
}
