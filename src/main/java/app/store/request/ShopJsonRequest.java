package app.store.request;

import android.net.Uri;
import android.text.TextUtils;

import app.util.ApiException2;
import app.util.CommonUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import io.reactivex.ObservableEmitter;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET request of the shop JSON API with no body. The reply may be one object or one object in
 * brackets ("[{...}]", optionally followed by CRLF); it is decoded with the charset of its
 * Content-Type (utf-8 by default), passed through CommonUtils.stripBrackets and parsed as one
 * JSONObject. Decoding and JSON errors reach the error listener as a ParseError.
 *
 * The static helpers hold what the shop API requesters share: the URL base, optional query
 * parameters, the emitter-driving listeners and the single-attempt retry policy.
 */
public class ShopJsonRequest extends JsonObjectRequest {

    /** Host of the shop goods API. */
    public static final String API_HOST = "store.example";

    /** Turns a non-empty reply into the model handed to subscribers. */
    public interface Parser {
        Object parse(JSONObject reply) throws JSONException;
    }

    /** Name of the calling request, used only in the log line of the decoded body. */
    public final String logName;

    public ShopJsonRequest(String logName, int method, String url,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        this.logName = logName;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = CommonUtils.stripBrackets(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            n.a.a.a(logName + " parseNetworkResponse jsonString: " + jsonString);
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /** https://store.example/services/api/&lt;page&gt; with no query yet. */
    public static Uri.Builder apiUrl(String page) {
        return new Uri.Builder().scheme("https").authority(API_HOST)
                .path("/services/api/" + page);
    }

    /** Adds key=value only when value is not empty, so no "null" or empty values are sent. */
    public static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * Response listener that emits parser's model of a non-empty reply. A null or empty reply
     * ({@code {}}) or one the parser rejects is emitted as ApiException2.networkFailure(). The
     * emitter is completed in every case.
     */
    public static Response.Listener<JSONObject> emitParsed(final String logName,
                                                           final ObservableEmitter emitter,
                                                           final Parser parser) {
        return response -> {
            n.a.a.a(logName + " JsonObjectRequest.onResponse");
            if (response != null && response.length() > 0) {
                Object model;
                try {
                    model = parser.parse(response);
                } catch (JSONException e) {
                    n.a.a.b(logName + " JSONException " + e);
                    emitter.onError(ApiException2.networkFailure());
                    emitter.onComplete();
                    return;
                }
                n.a.a.a(logName + " JsonObjectRequest.onResponse: = " + model);
                emitter.onNext(model);
            } else {
                emitter.onError(ApiException2.networkFailure());
            }
            emitter.onComplete();
        };
    }

    /** Error listener that emits ApiException2.networkFailure() for any Volley error. */
    public static Response.ErrorListener emitFailure(final String logName,
                                                     final ObservableEmitter emitter) {
        return error -> {
            n.a.a.b(logName + " JsonObjectRequest.onErrorResponse: " + error);
            emitter.onError(ApiException2.networkFailure());
            emitter.onComplete();
        };
    }

    /** One attempt with a 10 s timeout, as the other shop API requests; then queued. */
    public static void send(RequestQueue queue, Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue.add(request);
    }
}
