package localserver;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services (a shadow of the served library's GoogleApiAvailability; no
 * registry serves Robolectric's own): the device has them, up to date, as a phone does, so the
 * availability check answers SUCCESS (installed for every test through robolectric.properties).
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class DevicePlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
