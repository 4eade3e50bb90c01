/*
 * Starts an issue list fetch under a caller-chosen key and routes the outcome to whatever callback
 * sits under that key in listeners. loadIssues stores a forwarding callback under the key in the
 * ContentRepository's issueListCallbacks and makes the repository its IssueRequester's listener.
 * It then runs the fetch on an RxJava io thread and hands each result, error, completion and
 * subscription to IssueRequester methods on the Android main thread.
 */
package app.data;

import app.store.request.IssueRequester;

import com.android.volley.RequestQueue;

import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Issue一覧を読み込むクラスのシングルトン
 */
public class IssueListLoader {

    public static IssueListLoader instance;

    // 読み込み後のコールバック管理用
    public HashMap<String, ContentRepository.ResultCallback2> listeners = new HashMap<String, ContentRepository.ResultCallback2>();

    public static IssueListLoader getInstance() {

        if (null == instance) {
            instance = new IssueListLoader();
        }
        return instance;
    }

    /**
     * RequestIssueListを受け取り、一覧を読み込む
     * @param goodsRequestHandler リクエストに使用するオブジェクト
     * @param key 識別用キー
     * @param reqIssueList リクエスト引数
     */
    public void loadIssues(final RequestQueue goodsRequestHandler, final String key, final RequestIssueList reqIssueList) {
        ContentRepository contentRepository = ContentRepository.getInstance();
        ContentRepository.ResultCallback2 delegator = new ContentRepository.ResultCallback2() {

            @Override
            public void onError() {

                // The target is looked up when the outcome arrives, not when loadIssues runs, so a
                // callback put under the key later still hears it, and one removed in the meantime
                // does not.
                final ContentRepository.ResultCallback2 callback = listeners.get(key);
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onComplete(Object data) {

                final ContentRepository.ResultCallback2 callback = listeners.get(key);
                if (null != callback) {
                    callback.onComplete(data);
                }
            }
        };
		// Replaces any delegator already stored for this key.
		contentRepository.issueListCallbacks.put(key, delegator);

        IssueRequester detailRepo = contentRepository.issueRequester;
		detailRepo.listener = contentRepository;
        // Nothing runs until subscribe; only the next and error handlers receive the key.
        Observable.create(emitter -> detailRepo.fetchIssueList(reqIssueList, goodsRequestHandler, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> detailRepo.onListNext(key, result), error -> detailRepo.onListError(key, error), IssueRequester::onListCompleted, IssueRequester::onListSubscribe);

    }

    /**
     * デストラクタ
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
