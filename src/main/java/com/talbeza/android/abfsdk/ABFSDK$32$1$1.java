package com.talbeza.android.abfsdk;

/**
 * Callback for the re-login started when the campaign fetch reports an expired account.
 */
public class ABFSDK$32$1$1 implements ABFSDK.LoginCheckCallback {

    public final ABFSDK$32$1 callback;

    public ABFSDK$32$1$1(ABFSDK$32$1 callback) {
        this.callback = callback;
    }

    @Override
    public  void onLoginChecked(ABFError authError) {
        // The beacon is dropped from the cache whatever the re-login result is.
        ABFSDK.getDetectedBeaconCache(callback.parent.sdk).removeBeacon(callback.parent.beacon,
                                                    callback.parent.region);
    }
}
