/*
 * Keeps the shop list in memory under two indexes: shopsById by shop code, and shopsByStamp by
 * region, one list per STAMP_NUMBERS entry. Both are static, so every ShopCache instance shares
 * them. resetShops must run first: before it, addShop stores nothing, and clearShops leaves a null
 * index null. The lookups return null when the cache is not built or the id is empty.
 * fetchShopData sends a ShopRequestTask and reports through listener whether ACTION_SHOP_DATA
 * succeeded.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import app.shop.Shop;
import app.net.callback.SyncListener;
import app.store.request.ShopRequestTask;
import app.util.ApiException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCache {
    /**
     * Created on first use by getInstance.
     */
    public static ShopCache instance;

    public interface ShopDataListener {
        void onShopDataLoaded(boolean loaded);
    }
    /**
     * Receives true when the ACTION_SHOP_DATA request succeeds and false when it fails. It may be
     * null, in which case the outcome is not reported.
     */
    public ShopDataListener listener;

    /**
     * Index i of shopsByStamp holds the shops whose region equals STAMP_NUMBERS[i] exactly.
     * For example, "3" goes to index 2, and "03" matches nothing.
     */
    public static final String[] STAMP_NUMBERS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    public static final int STAMP_COUNT = STAMP_NUMBERS.length;

    // Key: Shop.code String
    public static HashMap<String, Shop> shopsById;
    // One list of shops per entry of STAMP_NUMBERS
    public static List<List<Shop>> shopsByStamp;

    /**
     * Pairs a shop with a distance. ShopDistanceComparator sorts these nearest first.
     */
    public class ShopDistance {
        public Shop shop;
        public float distance;

        public ShopDistance(Shop shop, float distance) {
            this.shop = shop;
            this.distance = distance;
        }
    }

    public static ShopCache getInstance() {
        if (instance == null) {
            instance = new ShopCache();
        }

        return instance;
    }

    public ShopCache() {
    }

    /**
     * Builds a debug string for the given context; has no other effect.
     *
     * @param c
     */
    public void logState(Context c) {
        String s = "c=" + c;
        Throwable e = new Throwable();
    }

    /**
     * Refills shopsByStamp with STAMP_COUNT empty lists, so addShop's shopsByStamp.get(index)
     * stays in range for indexes 0 to 9.
     */
    public void clearShops() {
        if (shopsById != null) {
            shopsById.clear();
        }

        if (shopsByStamp != null) {
            shopsByStamp.clear();
            for (int i = 0; i < STAMP_COUNT; i++) {
                ArrayList<Shop> shops = new ArrayList<Shop>();
                shopsByStamp.add(shops);
            }
        }
    }

    /**
     * Afterwards shopsById is empty and shopsByStamp holds exactly STAMP_COUNT empty lists,
     * whether or not they existed before.
     */
    public void resetShops() {
        // Reset shop lists
        if (shopsById == null) {
            shopsById = new HashMap<String, Shop>();
        } else {
            shopsById.clear();
        }

        if (shopsByStamp == null) {
            shopsByStamp = new ArrayList<List<Shop>>();
            for (int i = 0; i < STAMP_COUNT; i++) {
                ArrayList<Shop> shops = new ArrayList<Shop>();
                shopsByStamp.add(shops);
            }
        } else {
            shopsByStamp.clear();
            for (int i = 0; i < STAMP_COUNT; i++) {
                ArrayList<Shop> shops = new ArrayList<Shop>();
                shopsByStamp.add(shops);
            }
        }
    }

    /**
     * Before resetShops runs, nothing is stored. A repeated id replaces the map entry but adds a
     * second copy to its stamp list. Shops with an empty or unlisted region go only into the
     * map.
     */
    public void addShop(Shop shop) {
        if (shopsById != null) {
            shopsById.put(shop.code, shop);
        }

        if (shopsByStamp != null) {
            String s = shop.region;
            if (!TextUtils.isEmpty(s)) {
                // Stays -1 when the region matches no STAMP_NUMBERS entry, and the shop is then
                // left out of every stamp list.
                int index = -1;
                for (int i = 0; i < STAMP_COUNT; i++) {
                    if (TextUtils.equals(STAMP_NUMBERS[i], s)) {
                        index = i;
                        break;
                    }
                }

                if (index >= 0 && index < STAMP_COUNT) {
                    List<Shop> shops = shopsByStamp.get(index);
                    shops.add(shop);
                }
            }
        }
    }

    /**
     * Null for a null or empty id, an unknown id, or before resetShops has run.
     */
    public Shop getShopById(String id) {
        Shop shop = null;
        ShopCache shopMemoryCache = getInstance();
        if (shopsById != null && !TextUtils.isEmpty(id)) {
            shop = shopMemoryCache.shopsById.get(id);
        }
        return shop;
    }

    /**
     * Same lookup as getShopById, but returns the shop's name, or null in the same cases.
     */
    public String getShopName(String mId) {
        String shopName = null;
        ShopCache shopMemoryCache = getInstance();

        if (shopMemoryCache.shopsById != null && !TextUtils.isEmpty(mId)) {
            Shop shop = shopMemoryCache.shopsById.get(mId);
            if (shop != null) {
                shopName = shop.name;
            }
        }
        return shopName;
    }

    /**
     * Fetch shop data
     *
     * @return always true
     */
    public boolean fetchShopData(Context context) {
        // Nothing changes this, so the caller learns the outcome only through listener.
        boolean result = true;
        final ShopRequestTask task = new ShopRequestTask(context);
        task.listener = new SyncListener() {
            @Override
            public void notifyResult(String s, ApiException2 error) {
                if (s.equals("ACTION_SHOP_DATA")) {
                    if (listener != null) {
                        listener.onShopDataLoaded(false);
                    }
                }
                // The task's listener is cleared after the first callback of any action. A
                // callback for an action other than ACTION_SHOP_DATA is not passed on, yet it
                // still detaches this listener.
                task.listener = null;
            }

            @Override
            public void notifyValue(String s, Object value) {

                if (s.equals("ACTION_SHOP_DATA")) {

                    if (listener != null) {
                        listener.onShopDataLoaded(true);
                    }
                }
                task.listener = null;
            }
        };
        task.requestWithAuthCheck(false, 0);
        return result;
    }
}
