/*
 * Reacts to the favorite manager's insert status for one RenteNorActivity. Success posts UI work
 * to the activity's main handler: it shows the title, slides in the toolbar and global navigation
 * when present, replays the navigation indicator animation and shows a done toast. Failure shows
 * an error toast at once.
 */
package app.callback;

import app.data.GoodsFavoriteManager;
import app.ui.listener.NaviAnimatorListener;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;

import util.log.Logger;

/**
 * Handles the add-to-cart result, then drops the activity's insert callback so it gets no further
 * results.
 */
public class ItemResultCallback implements GoodsFavoriteManager.StatusCallback {

    public final RenteNorActivity activity;

    public ItemResultCallback(RenteNorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInserted(boolean isComplete) {
        Logger.log("isComplete=" + isComplete);
        if (isComplete) {
            // The success work runs on the main handler, so it happens only after this method has
            // returned and the callback has been removed below.
            activity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.setTitleViewVisibility(true);
                    if (activity.toolbar != null) {
                        activity.toolbar.slideToolbar(true, false);
                    }
                    if (activity.globalNavi != null) {
                        activity.globalNavi.animateShow(true, false);
                        // アイコンをフェードインしながら拡大する
                        GlobalNavi navi = activity.globalNavi;
                        // Cancelling and resetting to alpha 0 and scale 1 first makes each run
                        // start from the same state, even if an earlier run was still in progress;
                        // it then grows to 1.3 over 500 ms.
                        navi.indicator.animate().cancel();
                        navi.indicator.setAlpha(0.0f);
                        navi.indicator.setScaleX(1.0f);
                        navi.indicator.setScaleY(1.0f);
                        navi.indicator.animate().alpha(1.0f).scaleX(1.3f).scaleY(1.3f).setDuration(500L)
                                .setListener(new NaviAnimatorListener(navi)).start();
                    }
                    activity.showToast(R.string.product_add_cart_done);
                }
            });
        } else {
            activity.showToast(R.string.product_add_cart_error);
        }

        // disable callback
        GoodsFavoriteManager.getInstance().insertCallbacks.remove(activity.insertCallback);
        activity.insertCallback = null;
    }

}
