/*
 * Caches a staff list fetched through the app's request queue and the shared ContentRepository,
 * and tracks which staff entry matches the member held in StoreHolder. fetchStaffList either
 * returns the cached list at once or sends a request tagged with extra "1". requestStaffList wraps
 * the caller's key in a callback registered with the repository and runs the StaffRequests call on
 * an io thread, observing on the main thread. At completion the tag picks the route: tagged
 * requests go through completePending, which stores the list and re-syncs the current staff, and
 * others go through completeListener, which fires a callback set by setListener. A callback is
 * removed from its map as it fires, so it runs at most once.
 */
package app.data;

import android.text.TextUtils;

import com.android.volley.RequestQueue;

import app.member.MemberInfo;
import app.core.BooleanState;
import app.core.TypedEvents;
import app.store.request.StaffRequests;
import app.coordinate.model.Staff;
import app.coordinate.model.StaffStoreList;

import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StaffListManager {

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    public static StaffListManager instance = null;
    /**
     * Result of the last tagged request, null until one completes; a failed one sets it back to
     * null, so the next fetchStaffList sends a new request instead of returning the cache.
     */
    public StaffStoreList staffList = null;
    /**
     * Entry of staffList whose staffCode equals the store member's remark, set by
     * syncCurrentStaff; null when none matches.
     */
    public Staff currentStaffItem = null;

    /**
     * One-shot callbacks by key for requests whose extra is not "1"; completeListener removes an
     * entry as it calls it.
     */
    public final HashMap<String, ContentRepository.ResultCallback2> listeners = new HashMap<String, ContentRepository.ResultCallback2>();
    /**
     * Callbacks of fetchStaffList callers waiting on a tagged request, by key; a second fetch with
     * the same key replaces the first callback, which then never fires.
     */
    public final HashMap<String, ContentRepository.ResultCallback2> pendingCallbacks = new HashMap<>();

    public static StaffListManager getInstance() {
        if (instance == null) {
            instance = new StaffListManager();
        }
        return instance;
    }

    /** スタッフリスト取得
     *  @param application
     */
    public void fetchStaffList(RenteNorApplication application,
                               final String key, final ContentRepository.ResultCallback2 callback) {

        // A loaded list short-circuits the request: the callback gets the cache synchronously and
        // nothing is queued.
        if (staffList != null) {
            if (callback != null) {
                callback.onComplete(staffList);
            }
            return;
        }

        // Without an application there is no queue, so the call returns without invoking or
        // registering the callback.
        if (application == null) { return; }

        // リクエストの完了を待つ場合
        if (!TextUtils.isEmpty(key) && callback != null) {
            // An empty key or a null callback still sends the request; its result is then only
            // cached by completePending.
            pendingCallbacks.put(key, callback);
        }

        RequestStaffList request = new RequestStaffList();
        request.page = null;
        request.pageSize = null;
        // The "1" marker is what makes requestStaffList route the result to completePending rather
        // than to listeners.
        request.extra = "1";

        requestStaffList(application.getRequestQueue(), key, request);
    }

    /** リクエスト
     * @param queue
     * @param key
     * @param request
     */
    public void requestStaffList(final RequestQueue queue, final String key, final RequestStaffList request) {


        // Routes by request.extra when the result arrives: "1" goes to pendingCallbacks and the
        // staff cache, anything else to listeners; onError passes a null list with the error flag
        // set.
        ContentRepository.ResultCallback2 callback = new ContentRepository.ResultCallback2() {
            @Override
            public void onError() {
                if (request.extra != null && request.extra.equals("1")) {
                    completePending(StaffListManager.this, key, null, true);
                } else {
                    completeListener(StaffListManager.this, key, null, true);
                }
            }

            @Override
            public void onComplete(Object response) {
                if (request.extra != null && request.extra.equals("1")) {
                    completePending(StaffListManager.this, key, (StaffStoreList) response, false);
                } else {
                    completeListener(StaffListManager.this, key, (StaffStoreList) response, false);
                }
            }
        };

        ContentRepository repository = ContentRepository.getInstance();
        // Stored under the caller's key in the repository, so a later request with the same key
        // replaces this callback.
        repository.staffListCallbacks.put(key, callback);
        if (request != null) {
            StaffRequests head = repository.staffRequests;
            head.listener = repository;

            // The StaffRequests call runs on an io thread and its results are delivered on the
            // main thread, where head receives each list or error together with the key.
            Observable.create(emitter -> head.requestStaffList(request, queue, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(staffStoreList -> head.onListNext(key, staffStoreList), throwable -> head.onListError(key, throwable), StaffRequests::onListCompleted, StaffRequests::onListSubscribe);
        }
    }

    public static void completeListener(StaffListManager instance, String key, StaffStoreList result, boolean isError) {
        // Removing before calling makes the listener one-shot; with nothing registered under the
        // key the result is dropped.
        ContentRepository.ResultCallback2 callback = instance.listeners.remove(key);
        if (callback != null) {
            if (isError) {
                callback.onError();
            } else {
                callback.onComplete(result);
            }
        }
    }

    public static void completePending(StaffListManager instance, String key, StaffStoreList result, boolean isError) {
        ContentRepository.ResultCallback2 callback = instance.pendingCallbacks.remove(key);
        // スタッフリストだけデータ保存
        instance.staffList = result;
        instance.syncCurrentStaff();

        if (callback != null) {
            if (isError) {
                callback.onError();
            } else {
                callback.onComplete(result);
            }
        }
    }

    /** リスナー設定
     * @param key
     * @param listener
     */
    public void setListener(final String key, final ContentRepository.ResultCallback2 listener) {
        String TAG = "setListener";
        String message = TAG + " : " + listener;
        listeners.put(key, listener);
    }

    /** スタッフリストの存在チェック
     * @param staff
     * @return
     */
    public boolean containsStaff(String staff) {

        if (staffList == null) {
            return false;
        }

        // Matches on each entry's staff field, not staffCode; an empty list or no match gives
        // false.
        for (Staff item : staffList.staffs) {
            if (item.staff.equals(staff)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-points currentStaffItem at the staff whose staffCode equals the store member's remark,
     * and publishes a BooleanState on TypedEvents when that code differs from the previous one.
     * With no member, remark stays "" and currentStaffItem is left unchanged.
     */
    public final void syncCurrentStaff() {
        // 変更前のスタッフコード
        String current = currentStaffItem == null ? "" : currentStaffItem.staffCode;

        String remark = "";
        MemberInfo member = StoreHolder.getStore();
        if (member != null) {
            remark = member.remark;

            currentStaffItem = null;
            if (staffList != null) {
                for (Staff item : staffList.staffs) {
                    if (item.staffCode.equals(remark)) {
                        currentStaffItem = item;
                        break;
                    }
                }
            }
        }

        // ログイン中のスタッフが変わった場合は通知する
        if (!current.equals(remark)) {
            // The check compares codes, not found entries: a previous "A1" and a remark "B2"
            // publish an event even when B2 is absent from the list and currentStaffItem becomes
            // null.
            BooleanState state = new BooleanState();
            TypedEvents.subject.onNext(state);
        }
    }

    // デストラクタ
    @Override
    public void finalize() throws Throwable {
        super.finalize();

    }
}
