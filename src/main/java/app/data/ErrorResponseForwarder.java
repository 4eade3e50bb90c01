package app.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import g.b.c_2;
import g.b.l.e.a.b;

/**
 * Forwards Volley errors to the callback.
 */
public final class ErrorResponseForwarder implements Response.ErrorListener {
    public final c_2 callback;

    public ErrorResponseForwarder(c_2 callback) {
        this.callback = callback;
    }

    /**
     * callback must be a b.a, or this cast throws ClassCastException.
     */
    @Override
    public final void onErrorResponse(VolleyError value) {
        ((b.a) this.callback).d(value);
    }
}
