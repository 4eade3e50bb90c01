/*
 * Sends ranking-list requests and routes each result back by request ID. The caller registers its
 * own ResultCallback2 under that ID in this manager's callbacks map. requestRanking puts a
 * forwarding callback under the same ID in the repository's rankingCallbacks, and that forwarder
 * looks up the caller's callback only when a result arrives. If nothing is registered by then, the
 * result is dropped.
 */
package app.data;

import com.android.volley.RequestQueue;

import app.data.ContentRepository.ResultCallback2;
import app.store.request.RankingListRequester;

import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RankingManager {

  public static RankingManager instance = null;

  /**
   * 人気のアイテム取得結果の対象IDをキーにしたコールバック.
   */
  public HashMap<String, ResultCallback2> callbacks = new HashMap<>();

  //------------------------------------------------------------------------------------------------
  public RankingManager() {
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }

  //------------------------------------------------------------------------------------------------
  public static RankingManager getInstance() {
    if (instance == null) {
      instance = new RankingManager();
    }
    return instance;
  }



  //------------------------------------------------------------------------------------------------
  /**
   * 人気のアイテムのリクエストを行います.
   * 自動的にContentRepositoryにrequestIdをキーとしてコールバックを登録します。
   */
  public void requestRanking(RequestQueue requestQueue, String requestId, RequestRankingList dto) {
    ContentRepository repo = ContentRepository.getInstance();

    // The target is looked up at result time, so the caller's callback may be registered after
    // requestRanking as long as it is in place before the result arrives.
    ResultCallback2 cb = new ResultCallback2() {
      @Override
      public void onError() {
        ResultCallback2 orig = callbacks.get(requestId);
        if (orig != null) {
          orig.onError();
        }
      }

      @Override
      public void onComplete(Object response) {
        ResultCallback2 orig = callbacks.get(requestId);
        if (orig != null) {
          orig.onComplete(response);
        }
      }
    };

    // The requester's onNext and onError receive only requestId, so it must match the key used
    // here. Reusing an ID replaces the earlier forwarder.
    repo.rankingCallbacks.put(requestId, cb);
    RankingListRequester requester = repo.rankingRequester;
    requester.listener = repo;
    Observable.create(emitter -> requester.requestRankingList(dto, requestId, requestQueue, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> requester.onNext(requestId, result),
            error -> requester.onError(requestId, error),
            RankingListRequester::onCompleted,
            RankingListRequester::onSubscribe);
  }
}
