/*
 * Fetches a genre catalog for one id over HTTPS with Volley, reports it through an RxJava emitter,
 * and records the outcome in a ContentRepository. requestCategory builds the URL, queues a
 * CategoryRequest, and pushes into the emitter either a parsed GenreCatalog or an error, followed
 * by completion. onCategoryNext and onCategoryError are the matching result handlers. Both write
 * into the repository's categories map under the same id and then fire the per-id callback held in
 * categoryCallbacks.
 */
package app.store.request;

import android.net.Uri;

import app.coordinate.model.GenreCatalog;
import app.data.ContentRepository;
import app.net.callback.StateListener;
import app.util.ApiException2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

import org.json.JSONObject;

public class CategoryRequest2 {

    /**
     * Must be a ContentRepository whenever it is set, because both result handlers cast it and any
     * other StateListener fails there with a ClassCastException. When it is null, results are
     * dropped without touching any cache.
     */
    public StateListener listener;

    public void requestCategory(final String id, final RequestQueue requestQueue, ObservableEmitter subscriber) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority("store.retailer.example");
        // Uri.Builder encodes the path but keeps its slashes, so id 12 yields the path
        // /json/genre/jp/12.json.
        builder.path("/json/genre/jp/" + id + ".json");
        Uri uri = builder.build();
        final String url = uri.toString();

        a.a("requestCategory url=" + url);

        Request<JSONObject> jsObjRequest = new CategoryRequest(this, Request.Method.GET, url, (Response.Listener<JSONObject>) response -> {
            a.a("requestCategory JsonObjectRequest.onResponse");
            // A null or key-less JSON object counts as a failure, so an empty {} body reaches the
            // subscriber as a network-failure error rather than as an empty catalog.
            if (response != null && response.length() > 0) {
                GenreCatalog genreCatalog = new GenreCatalog(response);
                a.a("requestCategory JsonObjectRequest.onResponse: = " + genreCatalog.toString());

                int length = genreCatalog.genres.size();
                for (int i = 0; i < length; i++) {
                    a.a("[" + i + "] categories=" + String.valueOf(genreCatalog.genres.get(i)));
                }
                subscriber.onNext(genreCatalog);
            } else {
                Exception error = ApiException2.networkFailure();
                subscriber.onError(error);
            }
            // Completion is signalled on both branches, after either the value or the error.
            subscriber.onComplete();
        }, error -> {
            a.b("requestCategory JsonObjectRequest.onErrorResponse: " + error);
            // The Volley error itself is not passed on; subscribers always receive the generic
            // network-failure exception.
            Exception error0 = ApiException2.networkFailure();
            subscriber.onError(error0);
            subscriber.onComplete();
        });

        // A 10000 ms timeout with zero retries means a single attempt. The backoff multiplier of 1
        // only applies to retries, so it has no effect here.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Stores the catalog before firing the callback, so the callback can already read it from the
     * repository. objects must be a GenreCatalog or the cast fails. If no callback is registered
     * for the id, the cache is still filled.
     */
    public void onCategoryNext(String id, Object objects) {
        a.a("requestCategory onNext()");

        if (listener != null) {
            ContentRepository repository = (ContentRepository) listener;
            a.a("onCompletionCategory key=" + id);
            GenreCatalog genreCatalog = (GenreCatalog) objects;
            repository.categories.put(id, genreCatalog);
            ContentRepository.ResultCallback2 callback = repository.categoryCallbacks.get(id);
            if (callback != null) {
                callback.onComplete(objects);
            }
        }
    }

    public void onCategoryError(String id, Throwable error) {
        a.b("requestCategory onError,, err=" + error.getMessage());

        if (listener != null) {
            ContentRepository repository = (ContentRepository) listener;
            a.b("onErrorCategory key=" + id);
            // On failure an empty catalog is cached under the id, so the repository holds an entry
            // for the id either way before onError is fired.
            GenreCatalog genreCatalog = new GenreCatalog();
            repository.categories.put(id, genreCatalog);
            ContentRepository.ResultCallback2 callback = repository.categoryCallbacks.get(id);
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void onCategoryCompleted() {
        a.a("requestCategory onCompleted()");

    }

    public static void onCategorySubscribe(Disposable d) {
        a.a("requestCategory onSubscribe()");
    }
}
