package app.store.request;

import app.coordinate.model.GenreHashtag;
import app.data.ContentRepository;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

/**
 * Hashtag master of the search screens (the genres that may appear as hashtags). It is a static
 * JSON file beside the genre catalogs: https://store.retailer.example/json/hashtag/jp/hashtag.json
 * with a "root" array of {genre, name}. The reply becomes the repository's issueApi, which the
 * search screens and the coordinate hashtag filter read.
 */
public class HashtagApi {

    public static final String URL = "https://store.retailer.example/json/hashtag/jp/hashtag.json";

    /** The repository while the app screens are alive; null drops every result. */
    public ContentRepository listener;

    /** Emits a GenreHashtag, or ApiException2.networkFailure() for an empty or failed reply. */
    public void request(RequestQueue queue, ObservableEmitter emitter) {
        a.a("requestHashtag url=" + URL);
        ShopJsonRequest.send(queue, new ShopJsonRequest("requestHashtag", Request.Method.GET, URL,
                ShopJsonRequest.emitParsed("requestHashtag", emitter, GenreHashtag::new),
                ShopJsonRequest.emitFailure("requestHashtag", emitter)));
    }

    /** Stores the master and tells the search refresh callback, if one is set. */
    public void deliverResult(Object result) {
        a.a("requestHashtag onNext()");
        if (listener != null) {
            listener.issueApi = (GenreHashtag) result;
            ContentRepository.ResultCallback2 callback = listener.searchRefreshCallback;
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /**
     * Keeps whatever master was loaded before (null at first, which leaves hashtags unfiltered)
     * and tells the search refresh callback.
     */
    public void deliverError(Throwable error) {
        a.b("requestHashtag onError,, err=" + error.getMessage());
        if (listener != null) {
            ContentRepository.ResultCallback2 callback = listener.searchRefreshCallback;
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void onComplete() {
        a.a("requestHashtag onCompleted()");
    }

    public static void onSubscribe(Disposable disposable) {
        a.a("requestHashtag onSubscribe()");
    }
}
