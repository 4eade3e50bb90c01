/*
 * Relays the end of a favourites load to each non-null callback in the owner's
 * firstRefreshCallbacks, passing true on completion and false on error. The loaded data is not
 * passed on, and the list is read at call time, so callbacks registered later are included.
 */
package app.data;

/**
 *　お気に入り一覧 更新通知中継クラス
 */
public class FavoriteFirstNotifier implements ContentRepository.ResultCallback2 {

    public final GoodsFavoriteManager owner;

    public FavoriteFirstNotifier(final GoodsFavoriteManager owner){
        this.owner = owner;
    }

    @Override
    public void onComplete(final Object data) {
        for (int i = 0; i < owner.firstRefreshCallbacks.size(); i++) {
            GoodsFavoriteManager.RefreshCallback callback = owner.firstRefreshCallbacks.get(i);
            if (null != callback) {
                callback.onRefresh(true);
            }
        }
    }

    @Override
    public void onError() {
        for (int i = 0; i < owner.firstRefreshCallbacks.size(); i++) {
            GoodsFavoriteManager.RefreshCallback callback = owner.firstRefreshCallbacks.get(i);
            if (null != callback) {
                callback.onRefresh(false);
            }
        }
    }

}
