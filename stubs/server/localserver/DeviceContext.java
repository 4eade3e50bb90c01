package localserver;

import android.Manifest;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's context (a shadow of the platform's ContextImpl): as Robolectric's, but the network
 * permission, which a device grants when the app is installed, is the app's from the start, also
 * in its Application's onCreate (before the start's Device grants the manifest's permissions).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        return Manifest.permission.INTERNET.equals(permission) ? PackageManager.PERMISSION_GRANTED
                : super.checkPermission(permission, pid, uid);
    }
}
