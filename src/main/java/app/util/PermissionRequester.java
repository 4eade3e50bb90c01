/*
 * Requests Android runtime permissions through either an Activity or a Fragment and records the
 * outcome in a shared state field. requestPermissions sets the state to REQUESTING,
 * updateGrantState turns parallel permission and result arrays into GRANTED or DENIED, and
 * isDenied reads the result. sourceType 1 routes requests to the activity and 0 to the fragment.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

public class PermissionRequester {
    public PermissionState state = PermissionState.NONE;
    public final PackageManager packageManager;
    public final String packageName;
    public final Activity activity;
    public final Fragment fragment;
    public int sourceType;

    public enum PermissionState {
        NONE, REQUESTING, GRANTED, DENIED
    }

    public PermissionRequester(Activity activity) {
        packageManager = activity.getPackageManager();
        packageName = activity.getPackageName();
        this.activity = activity;
        this.fragment = null;
        this.sourceType = 1;
    }

    /**
     * The fragment must already be attached, because getActivity() is dereferenced here.
     */
    public PermissionRequester(Fragment fragment) {
        packageManager = fragment.getActivity().getPackageManager();
        packageName = fragment.getActivity().getPackageName();
        this.fragment = fragment;
        this.activity = null;
        this.sourceType = 0;
    }

    /**
     * False for a null or empty permission name.
     */
    public boolean hasPermission(String permission) {
        return packageManager != null && packageName != null
                && !TextUtils.isEmpty(permission)
                && packageManager.checkPermission(permission, packageName) ==
                PackageManager.PERMISSION_GRANTED;
    }

    // A denied background location permission does not count as a denial.
    public void updateGrantState(String[] permissions, int[] grantResults) {
        boolean stateValue = grantResults.length > 0;
        // An empty result array leaves stateValue false, so the state becomes DENIED.
        if (grantResults.length > 0) {
            // permissions is read at the same index as grantResults, so it must be at least as
            // long.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.equals(permissions[i], "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        stateValue = false;
                    }
                }
            }
        }

        state = stateValue ? PermissionState.GRANTED : PermissionState.DENIED;
    }

    public void requestPermissions(int requestCode, String[] permissions) {
        // Below API 23 this returns without changing state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (permissions.length == 0) {
            return;
        }

        // If the request call throws ActivityNotFoundException, it is ignored and the state stays
        // REQUESTING.
        state = PermissionState.REQUESTING;
        if (sourceType == 1) {
            try {
                activity.requestPermissions(permissions, requestCode);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            try {
                fragment.requestPermissions(permissions, requestCode);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public boolean isDenied() {
        return state == PermissionState.DENIED;
    }
}
