package app.data;

import e.c.b.o;

import app.data.ContentRepository.ResultCallback2;
import app.store.request.RankingListRequester;

import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;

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
  public void requestRanking(o requestQueue, String requestId, RequestRankingList dto) {
    ContentRepository repo = ContentRepository.getInstance();

    // Forwards to the callback registered under requestId at the time the result arrives.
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

    // Registering under the same requestId replaces any earlier listener for that id.
    repo.issueListListeners.put(requestId, cb);
    RankingListRequester requester = repo.rankingListRequester;
    requester.repository = repo;
    g.b.b.c(emitter -> requester.requestRankingList(dto, requestId, requestQueue, emitter))
        .n(g.b.m.a.b_3)
        .k(g.b.h.a.a.a())
        .l(result -> requester.onRankingListNext(requestId, result),
            error -> requester.onRankingListError(requestId, error),
            RankingListRequester::onRankingListComplete,
            RankingListRequester::onRankingListSubscribe);
  }
}
