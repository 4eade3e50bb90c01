package localserver;

import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's package manager (a shadow of the platform's ApplicationPackageManager): as
 * Robolectric's, but it answers a permission check for the app itself as the device has granted
 * or refused it (the start's Device grants and revokes), where Robolectric's always grants it.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class DevicePackages extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected int checkPermission(String permission, String packageName) {
        return RuntimeEnvironment.getApplication().getPackageName().equals(packageName)
                ? RuntimeEnvironment.getApplication().checkPermission(permission, Process.myPid(), Process.myUid())
                : super.checkPermission(permission, packageName);
    }
}
