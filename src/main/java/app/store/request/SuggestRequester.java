/*
 * Requests keyword suggestions from a suggest endpoint and gives the parsed KeywordSuggestResponse
 * to an RxJava emitter. The onSuggest hooks then store that result on the listener, which they
 * cast to ContentRepository, and notify an optional ResultCallback2. On error the stored result is
 * replaced with an empty response.
 */
package app.store.request;

import android.net.Uri;

import app.coordinate.model.KeywordSuggestResponse;
import app.data.ContentRepository;
import app.net.callback.CancelListener;
import app.util.ApiException2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

import org.json.JSONObject;

public class SuggestRequester {

    /**
     * When non-null this must be a ContentRepository, because both onSuggest handlers cast it; any
     * other CancelListener would throw ClassCastException.
     */
    public CancelListener listener;

    public static void onSuggestSubscribe(final Disposable subscription) {
        a.a("requestSuggest onSubscribe()");
    }

    public static void onSuggestCompleted() {
        a.a("requestSuggest onCompleted()");
    }

    /**
     * Nothing happens beyond the log when listener is null, and in that case the callback is
     * skipped too.
     */
    public void onSuggestNext(final ContentRepository.ResultCallback2 callback, final Object object) {

        a.a("requestSuggest onNext()");

        if (listener != null) {
            final ContentRepository repository = (ContentRepository) listener;
            a.a("onCompletionSuggest");
            // object must be a KeywordSuggestResponse, or this cast throws.
            repository.suggestResponse = (KeywordSuggestResponse) object;
            if (callback != null) {
                callback.onComplete(object);
            }
        }
    }

    public void onSuggestError(final ContentRepository.ResultCallback2 callback, final Throwable error) {

        a.b("requestSuggest onError,, err=" + error.getMessage());

        if (listener != null) {
            final ContentRepository repository = (ContentRepository) listener;
            a.b("onErrorSuggest");
            // Earlier suggestions are replaced with an empty KeywordSuggestResponse before the
            // callback hears of the error.
            repository.suggestResponse = new KeywordSuggestResponse();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public void fetchSuggest(String keyword, RequestQueue queue, ObservableEmitter callbacks) {

        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("nu.gs3.goo.ne.jp")
                .path("/suggest");

        // Only q varies; the other parameters are fixed. Uri.Builder percent-encodes the keyword,
        // so red shoes is sent as q=red%20shoes.
        builder.appendQueryParameter("q", keyword)

                // 決め打ち
                .appendQueryParameter("type", "0")
                .appendQueryParameter("enc", "utf8")
                .appendQueryParameter("count", "100")
                .appendQueryParameter("uid", "0")
                .appendQueryParameter("from", "store.example");

        final String url = builder.build().toString();

        a.a("requestSuggest url=" + url);

        final Request<JSONObject> req = new SuggestRequest(SuggestRequester.this,
                Request.Method.GET,
                url,

                // Callback onResponse()
                (Response.Listener<JSONObject>) response -> {

                    a.a("requestSuggest JsonObjectRequest.onResponse");

                    // Both branches fall through to the single onComplete below, so an empty body
                    // still completes after its onError.
                    if (response == null || response.length() <= 0) {

                        // Callback onError()（エラー）
                        callbacks.onError(ApiException2.networkFailure());

                    } else {

                        // No JSONException is caught here, unlike the issue fetches.
                        final KeywordSuggestResponse suggest = new KeywordSuggestResponse(response);

                        a.a("requestSuggest JsonObjectRequest.onResponse: suggest= " + suggest);

                        // Callback onNext()
                        callbacks.onNext(suggest);
                    }
                    // Callback onComplete()
                    callbacks.onComplete();
                },

                // Callback onError()（エラー）
                error -> {

                    a.b("requestSuggest JsonObjectRequest.onErrorResponse: " + error);

                    callbacks.onError(ApiException2.networkFailure());

                    // Callback onComplete()
                    callbacks.onComplete();
                }
        );

        // One attempt with a ten-second timeout and no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Enqueuing sends the request asynchronously; the emitter is driven later from the
        // response lambdas.
        queue.add(req);
    }
}
