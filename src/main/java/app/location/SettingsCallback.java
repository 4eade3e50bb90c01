/*
 * Reacts to a nearby-shop result for a LocationUpdater. The nearby service is cleared, then the
 * static shop held by NearbySearchHandler goes to the owner's callback, if one is set.
 */
package app.location;

import app.data.NearbySearchHandler;
import app.shop.ShopInfo;

public class SettingsCallback implements NearbySearchHandler.NearbyListener {

    public final LocationUpdater owner;
    public final NearbySearchHandler settingsClient;

    /**
     * 取得した設定をコールバックに渡す
     */
    @Override
    public void onNearbyChanged(boolean changed) {
        // The changed flag is ignored, so the shop is read and passed on whether or not it
        // changed.
        settingsClient.clearNearbyService();

        ShopInfo settings = NearbySearchHandler.shop;
        if (owner.callback != null) {
            owner.callback.onVicinityShop(settings);
        }
    }

    public SettingsCallback(LocationUpdater outer, NearbySearchHandler settingsClient) {
        this.owner = outer;
        this.settingsClient = settingsClient;
    }
}
