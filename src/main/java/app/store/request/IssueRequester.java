/*
 * Builds GET requests for two store.example endpoints, an issue list and issue details, and sends
 * them through a Volley queue that the caller supplies. Each request reports its parsed result to
 * an RxJava ObservableEmitter. Every path through a fetch calls onComplete after its onNext or
 * onError. The static on... hooks only log. The instance on... hooks log and pass results or
 * failures to the shared listener field when it is set.
 */
package app.store.request;

import android.net.Uri;

import app.coordinate.model.EventResponse;
import app.coordinate.model.PromotionResponse;
import app.net.callback.StorageCallback;
import app.page.PageLayout;
import app.util.ApiException2;
import event.response.EventListResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;

import n.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベントリスト、IssueDetailsの取得
 */
public class IssueRequester {

    /**
     * Target of onListNext, onListError, onDetailsNext and onDetailsError. While it is null, those
     * methods only log.
     */
    public StorageCallback listener;

    // イベントリソース
    public void fetchIssueList(RequestIssueList request,
                               RequestQueue queue,
                               ObservableEmitter callbacks) {

        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("store.example")
                .path("/services/api/app_issuelist.aspx");

        // パラメータ
        builder.appendQueryParameter("class", request.type.label);

        // The type parameter is sent only when a group is set, so without a group the server
        // receives class alone.
        if (null != request.group) {
            builder.appendQueryParameter("type", request.group.label);
        }

        // A false checked flag leaves out the top parameter entirely rather than sending top=0.
        if (request.checked) {
            builder.appendQueryParameter("top", "1");
        }

        final String url = builder.build().toString();

        a.a("requestIssueList url =" + url);
        // The listener lambda is cast to Response.Listener<JSONObject> so that Volley hands it the
        // parsed body.
        final Request<JSONObject> req = new IssueListRequest(IssueRequester.this,
                Request.Method.GET,
                url,

                // Callback onResponse()
                (Response.Listener<JSONObject>) response -> {

                    a.a("requestIssueList JsonObjectRequest.onResponse");

                    // An empty JSON object counts as a failure, the same as a null body, so
                    // subscribers get networkFailure rather than an empty PromotionResponse.
                    if (response == null || response.length() <= 0) {

                        // Callback onError()（エラー）
                        callbacks.onError(ApiException2.networkFailure());
                        // Callback onComplete()
                        callbacks.onComplete();
                        return;
                    }

                    try {
                        // If parsing throws JSONException, the catch below reports it as
                        // networkFailure.
                        final PromotionResponse promotionResponse = new PromotionResponse(response);
                        a.a("requestIssueList JsonObjectRequest.onResponse: = " + promotionResponse.toString());
                        // Callback onNext()
                        callbacks.onNext(promotionResponse);

                        // Callback onComplete()
                        callbacks.onComplete();

                    } catch (JSONException e) {

                        a.b("requestIssueList JsonObjectRequest JSONException " + e.toString());

                        // Callback onError()（エラー）
                        callbacks.onError(ApiException2.networkFailure());

                        // Callback onComplete()
                        callbacks.onComplete();

                    }
                },

                // Callback onError()（エラー）
                error -> {

                    // Every Volley error, whether a timeout, an HTTP status or a parse error, maps
                    // to the same networkFailure, so subscribers cannot tell the causes apart.
                    a.b("requestIssueList JsonObjectRequest.onErrorResponse: " + error);

                    callbacks.onError(ApiException2.networkFailure());

                    // Callback onComplete()
                    callbacks.onComplete();
                }
        );

        // The request times out after 10000 ms and is retried zero times, so it makes one attempt;
        // with no retries the backoff multiplier has no effect.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the request starts it asynchronously. The lambdas above run later on Volley's
        // delivery thread, which by default is the main thread.
        queue.add(req);
    }

    /**
     * The subscription argument is ignored; this hook only logs.
     */
    public static void onListSubscribe(final Disposable subscription) {
        a.a("requestIssueList onSubscribe()");
    }

    public static void onListCompleted() {
        a.a("requestIssueList onCompleted()");
    }

    /**
     * Passes the caller's key and value to listener.handleValue; they are dropped when no listener
     * is set.
     */
    public void onListNext(final String key, final Object comment) {
        a.a("requestIssueList onNext()");
        if (listener != null) {
            listener.handleValue(key, comment);
        }
    }

    /**
     * error must be non-null because getMessage is called on it. Only the key reaches
     * listener.handleMessage; the throwable itself goes no further than the log.
     */
    public void onListError(final String key, final Throwable error) {

        a.b("requestIssueList onError,, err=" + error.getMessage());

        if (listener != null) {
            listener.handleMessage(key);
        }
    }


    public static void onDetailsSubscribe(final Disposable subscription) {
        a.a("requestIssueDetails onSubscribe()");
    }

    public static void onDetailsCompleted() {
        a.a("requestIssueDetails onCompleted()");
    }

    /**
     * Same pattern as onListNext, but the key and the value go to listener.handlePair.
     */
    public void onDetailsNext(final RequestIssueDetails key, final Object object) {
        a.a("requestIssueDetails onNext()");
        if (listener != null) {
            listener.handlePair(key, object);
        }
    }

    /**
     * Only the request key reaches listener.handleItem, and error must be non-null for the log
     * line.
     */
    public void onDetailsError(final RequestIssueDetails key, final Throwable error) {

        a.b("requestIssueDetails onError,, err=" + error.getMessage());

        if (listener != null) {
            listener.handleItem(key);
        }
    }

    // イベント詳細リソース
    public void fetchIssueDetails(RequestIssueDetails request,
                                  RequestQueue queue,
                                  final ObservableEmitter callbacks) {

        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("store.example")
                .path("/services/api/app_issuedetail.aspx");

        // パラメータ
        String event = request.title;
        // MEDIA appends _flareblouse to the title, so title abc is sent as event=abc_flareblouse.
        // Every other type sends the title unchanged.
        if (request.type == RequestIssueDetails.IssueType.MEDIA) {
            event = event + "_flareblouse";
        }

        builder.appendQueryParameter("event", event);

        final String url = builder.build().toString();

        a.a("requestIssueDetails url=" + url);

        final Request<JSONObject> req = new IssueDetailsRequest(IssueRequester.this,
                Request.Method.GET,
                url,

                // Callback onResponse()
                (Response.Listener<JSONObject>) response -> {

                    a.a("requestIssueDetails JsonObjectRequest.onResponse");

                    // Same rule as the list fetch: a null or empty body ends the stream with
                    // networkFailure.
                    if (response == null || response.length() <= 0) {

                        // Callback onError()（エラー）
                        callbacks.onError(ApiException2.networkFailure());
                        // Callback onComplete()
                        callbacks.onComplete();
                        return;
                    }

                    try {

                        // The parsed type depends on request.type. VIDEO gives EventListResponse,
                        // SCENE gives PageLayout, and every other type, MEDIA included, gives
                        // EventResponse. Subscribers must cast the onNext value to match.
                        final Object eventResponse;

                        if (request.type == RequestIssueDetails.IssueType.VIDEO){
                            final EventListResponse videoResponse = new EventListResponse(response);
                            a.a("requestIssueDetails(Video) JsonObjectRequest.onResponse: = " + videoResponse.toString());
                            eventResponse = videoResponse;

                            // sceneの処理
                        }else if (request.type == RequestIssueDetails.IssueType.SCENE){
                            // This branch does not log its result, unlike the other two.
                            final PageLayout eventLayout = new PageLayout(response);
                            eventResponse = eventLayout;

                        }else {
                            // その他
                            final EventResponse coordinateResponse = new EventResponse(response);
                            a.a("requestIssueDetails JsonObjectRequest.onResponse: = " + coordinateResponse.toString());
                            eventResponse = coordinateResponse;
                        }

                        // Callback onNext()
                        callbacks.onNext(eventResponse);

                        // Callback onComplete()
                        callbacks.onComplete();

                    } catch (JSONException e) {

                        a.b("requestIssueDetails JsonObjectRequest.onResponse: " + e.toString());

                        // Callback onError()（エラー）
                        callbacks.onError(ApiException2.networkFailure());

                        // Callback onComplete()
                        callbacks.onComplete();

                    }
                },

                // Callback onError()（エラー）
                error -> {

                    a.b("requestIssueDetails JsonObjectRequest.onErrorResponse: " + error);

                    callbacks.onError(ApiException2.networkFailure());

                    // Callback onComplete()
                    callbacks.onComplete();
                }
        );

        // Same single attempt with a ten-second timeout as the list request.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(req);
    }
}
