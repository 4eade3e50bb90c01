/*
 * Fetches one coordinate detail over Volley and feeds the outcome to an RxJava emitter, and
 * separately turns emitted values or errors into cache entries and callbacks on the repository.
 * fetchCoordinateDetails builds the HTTPS URL, queues a single-attempt request, and emits either a
 * parsed CoordinateDetail or a network-failure ApiException2. onNextCoordinateDetails and
 * onErrorCoordinateDetails expect listener to be a ContentRepository. They store a result under
 * the key in its coordinateDetails map, then invoke any callback registered for that key in
 * detailCallbacks. When listener is null, both return without doing anything.
 */
package app.store.request;

import android.net.Uri;
import android.text.TextUtils;

import app.coordinate.model.CoordinateDetail;
import app.coordinate.model.GenreHashtag;
import app.data.ContentRepository;
import app.net.callback.ResultListener;
import app.util.ApiException2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.data.goods.RequestCoordinateDetails;

import org.json.JSONObject;

public class CoordinateDetailsRequest2 {

	/**
	 * When set, this must be a ContentRepository, because both handlers cast it; while it is null,
	 * results are neither cached nor reported.
	 */
	public ResultListener listener;

	public void fetchCoordinateDetails(RequestCoordinateDetails requestData, RequestQueue queue, ObservableEmitter subscriber) {

		// requestData.latitude fills the coordinate parameter and requestData.longitude fills the
		// rank parameter; Uri.Builder percent-encodes both values.
		String url = new Uri.Builder()
				.scheme("https")
				.authority("store.shop.example")
				.path("/services/api/app_coordinatedetail.aspx")
				.appendQueryParameter("coordinate", requestData.latitude)
				.appendQueryParameter("rank", requestData.longitude)
				.build()
				.toString();

		n.a.a.a("requestCoordinateDetails url=" + url);

		// Request a json response from the provided URL.
		Request<JSONObject> jsObjRequest = new CoordinateDetailsRequest
				(this, 0, url,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								n.a.a.a("requestCoordinateDetails JsonObjectRequest.onResponse");

								ObservableEmitter emitter;
								// A null object or one with no keys counts as failure, so an empty
								// JSON body gives the same networkFailure error as a transport
								// error.
								if(response != null && 0 < response.length()) {
									CoordinateDetail ret = new CoordinateDetail(response);
									n.a.a.a("requestCoordinateDetails JsonObjectRequest.onResponse: = " + ret.toString());
									emitter = subscriber;
									emitter.onNext(ret);
								} else {
									ApiException2 err = ApiException2.networkFailure();
									emitter = subscriber;
									emitter.onError(err);
								}
								emitter.onComplete();
							}
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								n.a.a.b("requestCoordinateDetails JsonObjectRequest.onErrorResponse: " + error);
								ApiException2 err = ApiException2.networkFailure();
								ObservableEmitter emitter = subscriber;
								emitter.onError(err);
								emitter.onComplete();
							}
						});

		// The timeout is 10000 ms with zero retries and a backoff multiplier of 1, so each fetch
		// makes exactly one attempt that gives up after ten seconds.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1f));

		queue.add(jsObjRequest);
	}


	/**
	 * Turns an emitted detail into a cache entry for key, dropping hashtags whose genre is not
	 * among the known genres before the detail is stored and reported.
	 */
	public void onNextCoordinateDetails(String key, Object object) {

		n.a.a.a("requestCoordinateDetails onNext()");

		ResultListener listener = this.listener;
		if (listener != null) {
			ContentRepository repository = (ContentRepository) listener;
			n.a.a.a("onCompletionCoordinateDetails key=" + key);
			CoordinateDetail detail = (CoordinateDetail) object;
			ArrayList<CoordinateDetail.HashTag> filtered = new ArrayList<>();
			// The genres come from the repository singleton, not from the listener cast above; if
			// they are null, the detail keeps its hashTags as received.
			GenreHashtag genreHashtag = ContentRepository.getInstance().issueApi;
			if (genreHashtag != null) {
				// keep only the items whose tag appears in the genre hashtags
				for (int i = 0; i < detail.hashTags.size(); i++) {
					CoordinateDetail.HashTag item = detail.hashTags.get(i);
					// An item is appended once for each matching entry, so a list holding genre A
					// twice adds an A item twice; TextUtils.equals also treats two null genres as
					// equal.
					for (int j = 0; j < genreHashtag.genres.size(); j++) {
						GenreHashtag.GenreEntry tag = genreHashtag.genres.get(j);
						if (TextUtils.equals(item.genre, tag.genre)) {
							filtered.add(item);
						}
					}
				}
				detail.hashTags = filtered;
			}
			// The cached detail and the object passed to the callback are the same instance, so
			// both carry the filtered hashTags; put replaces any earlier entry for the key.
			repository.coordinateDetails.put(key, detail);
			// With no callback registered for the key, the result is only cached.
			ContentRepository.ResultCallback2 callback = repository.detailCallbacks.get(key);
			if (callback != null) {
				callback.onComplete(object);
			}
		}
	}

	/**
	 * The throwable is used only for its message: every error, whatever its type, leads to the
	 * same argument-less callback.onError().
	 */
	public void onErrorCoordinateDetails(String key, Throwable e) {
		n.a.a.b("requestCoordinateDetails onError,, err=" + e.getMessage());
		ResultListener listener = this.listener;
		if (listener != null) {
			ContentRepository repository = (ContentRepository) listener;
			n.a.a.b("onErrorCoordinateDetails key=" + key);
			// On error an empty CoordinateDetail is cached under the key, so the key still gets an
			// entry before onError runs.
			CoordinateDetail detail = new CoordinateDetail();
			repository.coordinateDetails.put(key, detail);
			ContentRepository.ResultCallback2 callback = repository.detailCallbacks.get(key);
			if (callback != null) {
				callback.onError();
			}
		}
	}

	public static void onCompletedCoordinateDetails() {

		n.a.a.a("requestCoordinateDetails onCompleted()");

	}


	public static void onSubscribeCoordinateDetails(Disposable sub) {

		n.a.a.a("requestCoordinateDetails onSubscribe()");

	}


}
