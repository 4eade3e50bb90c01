package app.net.callback;

import com.talbeza.android.abfsdk.ABFBeaconData;

import app.model.beacon.BeaconResponse;

/**
 * Listener of the beacon check-in: the check-in call result or its error, besides the API results.
 */
public interface BeaconErrorListener extends BaseCallback {

    /**
     * The check-in call failed; beaconData is the beacon it was made for.
     */
    void reportError(Exception e, ABFBeaconData beaconData);

    /**
     * The check-in call for the beacon answered.
     */
    void sendBeacon(String pushUrl, BeaconResponse response, ABFBeaconData beaconData, String beaconId);
}
