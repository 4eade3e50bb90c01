/*
 * Relays the end of a favourites load to each non-null callback in the owner's
 * thirdRefreshCallbacks, which are read at call time. Both onComplete and onError pass true, so
 * these callbacks cannot tell a failed load from a finished one, and the loaded data is not passed
 * on.
 */
package app.data;

/**
 * お気に入り一覧 更新通知中継クラス（失敗時も更新を通知する）
 */
public class FavoriteThirdNotifier implements ContentRepository.ResultCallback2 {

    public final GoodsFavoriteManager owner;

    public FavoriteThirdNotifier(final GoodsFavoriteManager owner){
        this.owner = owner;
    }

    @Override
    public void onComplete(final Object data) {

        for (int i = 0; i < owner.thirdRefreshCallbacks.size(); i++) {
            GoodsFavoriteManager.RefreshCallback callback = owner.thirdRefreshCallbacks.get(i);
            if (null != callback) {
                callback.onRefresh(true);
            }
        }
    }

    @Override
    public void onError() {
        for (int i = 0; i < owner.thirdRefreshCallbacks.size(); i++) {
            GoodsFavoriteManager.RefreshCallback callback = owner.thirdRefreshCallbacks.get(i);
            if (null != callback) {
                callback.onRefresh(true);
            }
        }
    }

}
