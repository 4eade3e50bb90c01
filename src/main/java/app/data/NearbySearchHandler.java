/*
 * Turns the result of a nearby shop search into one boolean call on the registered NearbyListener:
 * true when a value arrives, false when an error arrives. Both paths clear the search flag. Only
 * the action name ACTION_SHOP_SEARCH_NEARBY is handled, and other actions are ignored.
 */
package app.data;

import app.net.callback.SyncListener;
import app.shop.ShopInfo;
import app.store.request.ShopRequestTask;
import app.util.ApiException2;

// Store nearby search information
public class NearbySearchHandler implements SyncListener {

    /**
     * Told when a nearby search ends: true on success, false on error. The listener must not be
     * null while a search runs.
     */
    public interface NearbyListener {
        void onNearbyChanged(boolean changed);
    }

    public static NearbySearchHandler instance = null;
    public static ShopInfo shop = null;
    public boolean search;
    public ShopRequestTask requester;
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
     * Sets the held requester's listener to null. Does nothing when no requester is held.
     */
    public void clearNearbyService() {
        if (null != requester) {
            requester.listener = null;
        }
    }



    @Override
    public void notifyResult(String start, ApiException2 value) {
        // start must be non-null, and listener must be set, or these calls throw
        // NullPointerException.
        if (start.equals("ACTION_SHOP_SEARCH_NEARBY")) {
            search = false;

            // Search completion notification
            listener.onNearbyChanged(false);
        }
    }

    @Override
    public void notifyValue(String start, Object value) {
        if (start.equals("ACTION_SHOP_SEARCH_NEARBY")) {
            search = false;
            listener.onNearbyChanged(true);
        }
    }
}
