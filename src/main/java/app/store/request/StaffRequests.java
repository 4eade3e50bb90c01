package app.store.request;

import android.net.Uri;

import app.coordinate.model.StaffCoordinates;
import app.coordinate.model.StaffStoreList;
import app.data.ContentRepository;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffDetails;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffList;

import n.a.a;

/**
 * Staff (stylist) API of the shop: the staff list with its search filters (app_stafflist.aspx,
 * reply StaffStoreList) and one staff member with the coordinates (app_staffdetail.aspx, reply
 * StaffCoordinates). Results are cached in the repository under the caller's key and passed to
 * the callback registered there for that key.
 */
public class StaffRequests {

    /** The repository while the app screens are alive; null drops every result. */
    public ContentRepository listener;

    /**
     * When set, the staff list is requested with a fixed Basic authorization (a stub server of
     * the staff API); see StaffListRequest. Off by default.
     */
    public boolean useStubApi;

    //////////////////////////////
    // staff list

    /** GET app_stafflist.aspx with the filters that are set; emits a StaffStoreList. */
    public void requestStaffList(RequestStaffList request, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_stafflist.aspx");
        ShopJsonRequest.appendIfSet(builder, "keyword", request.keyword);
        ShopJsonRequest.appendIfSet(builder, "sort", request.sort);
        if (request.gender != null) {
            builder.appendQueryParameter("gender", request.gender.label);
        }
        ShopJsonRequest.appendIfSet(builder, "date_from", request.dateFrom);
        ShopJsonRequest.appendIfSet(builder, "date_to", request.dateTo);
        ShopJsonRequest.appendIfSet(builder, "p", request.page);
        ShopJsonRequest.appendIfSet(builder, "ps", request.pageSize);
        String url = builder.build().toString();
        a.a("requestStaffList url=" + url);
        ShopJsonRequest.send(queue, new StaffListRequest(this, Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestStaffList", emitter, StaffStoreList::new),
                ShopJsonRequest.emitFailure("requestStaffList", emitter)));
    }

    public void onListNext(String key, Object result) {
        a.a("requestStaffList onNext()");
        if (listener != null) {
            listener.staffLists.put(key, (StaffStoreList) result);
            ContentRepository.ResultCallback2 callback = listener.staffListCallbacks.get(key);
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /** Caches an empty list under the key, so a lookup finds an entry, then tells the callback. */
    public void onListError(String key, Throwable error) {
        a.b("requestStaffList onError,, err=" + error.getMessage());
        if (listener != null) {
            listener.staffLists.put(key, new StaffStoreList());
            ContentRepository.ResultCallback2 callback = listener.staffListCallbacks.get(key);
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void onListCompleted() {
        a.a("requestStaffList onCompleted()");
    }

    public static void onListSubscribe(Disposable disposable) {
        a.a("requestStaffList onSubscribe()");
    }

    //////////////////////////////
    // staff details

    /**
     * GET app_staffdetail.aspx?staff=&rank=; emits a StaffCoordinates. RequestStaffDetails holds
     * the staff id in name and the member rank in comment.
     */
    public void requestStaffDetails(RequestStaffDetails request, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_staffdetail.aspx");
        ShopJsonRequest.appendIfSet(builder, "staff", request.name);
        ShopJsonRequest.appendIfSet(builder, "rank", request.comment);
        String url = builder.build().toString();
        a.a("requestStaffDetails url=" + url);
        ShopJsonRequest.send(queue, new StaffDetailsRequest(this, Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestStaffDetails", emitter, StaffCoordinates::new),
                ShopJsonRequest.emitFailure("requestStaffDetails", emitter)));
    }

    public void onStaffDetailsLoaded(String staffId, Object result) {
        a.a("requestStaffDetails onNext()");
        if (listener != null) {
            listener.stylistDetails.put(staffId, (StaffCoordinates) result);
            ContentRepository.ResultCallback2 callback = listener.staffDetailCallbacks.get(staffId);
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /** Caches an empty detail under the staff id, then tells the callback. */
    public void onStaffDetailsFailed(String staffId, Throwable error) {
        a.b("requestStaffDetails onError,, err=" + error.getMessage());
        if (listener != null) {
            listener.stylistDetails.put(staffId, new StaffCoordinates());
            ContentRepository.ResultCallback2 callback = listener.staffDetailCallbacks.get(staffId);
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void onStaffDetailsComplete() {
        a.a("requestStaffDetails onCompleted()");
    }

    public static void onStaffDetailsSubscribe(Disposable disposable) {
        a.a("requestStaffDetails onSubscribe()");
    }
}
