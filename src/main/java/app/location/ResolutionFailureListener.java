/*
 * Handles a failed location settings check for a LocationUpdater. A resolvable failure shows the
 * system dialog; an unresolvable one clears the owner's updatesRunning flag.
 */
package app.location;

import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

public class ResolutionFailureListener implements OnFailureListener {

    public final LocationUpdater owner;

    @Override
    public void onFailure(Exception e) {
        // Expects an ApiException; any other exception type fails this cast with
        // ClassCastException.
        int status_code = ((ApiException) e).getStatusCode();
        // Status codes other than the two below change nothing.
        switch (status_code) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // 位置情報の設定に失敗したので、端末の設定を促すダイアログを表示する
                try {
                    // ダイアログの表示
                    ResolvableApiException rae = (ResolvableApiException) e;
                    // The dialog's result returns to the owner's activity with request code 1.
                    rae.startResolutionForResult(owner.activity, 1);
                } catch (IntentSender.SendIntentException ignore) {
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // 位置情報の設定がNGで、ここで変更する方法はないのでフラグだけ戻す
                owner.updatesRunning = false;
                break;
        }

    }

    public ResolutionFailureListener(LocationUpdater outer) {
        this.owner = outer;
    }

}
