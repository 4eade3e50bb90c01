package app.data;

import app.net.callback.SyncListener;
import app.shop.ShopInfo;
import app.store.request.ShopRequestTask;
import app.ui.NearbySearchReceiver;
import app.util.ApiException2;

// Store nearby search information
public class NearbySearchHandler implements SyncListener {

    /**
     * Declares no methods. The listener is cast to NearbySearchReceiver when a search ends, so it
     * must also implement that, and it must not be null.
     */
    public interface NearbyListener {
    }

    public static NearbySearchHandler instance = null;
    public static ShopInfo searchConfig = null;
    public boolean search;
    public ShopRequestTask nearbyService;
    public NearbyListener listener;

    public NearbySearchHandler() {
        search = false;
    }

    public static NearbySearchHandler getInstance() {
        if (instance == null) {
            instance = new NearbySearchHandler();
        }

        return instance;
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Detaches this handler from the task so later task callbacks no longer reach it. Does nothing
     * when no task is set.
     */
    public void clearNearbyService() {
        if (null != nearbyService) {
            nearbyService.listener = null;
        }
    }



    @Override
    public void notifyResult(String start, ApiException2 value) {
        // Only the nearby search action is handled. The flag is cleared before notifying, so the
        // receiver may start a new search from the callback.
        if (start.equals("ACTION_SHOP_SEARCH_NEARBY")) {
            search = false;

            // Search completion notification
            ((NearbySearchReceiver) listener).onNearbySearchFinished(false);
        }
    }

    @Override
    public void notifyValue(String start, Object value) {
        // Success reports true, and the error path above reports false.
        if (start.equals("ACTION_SHOP_SEARCH_NEARBY")) {
            search = false;
            ((NearbySearchReceiver) listener).onNearbySearchFinished(true);
        }
    }
}
