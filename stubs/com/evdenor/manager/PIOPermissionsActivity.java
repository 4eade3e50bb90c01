// Stand-in for the push SDK's permission screen (com.evdenor.manager.PIOPermissionsActivity, not
// served by any registry).
package com.evdenor.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import evdenor.core.LocationProvider;
import evdenor.core.PermissionType;
import evdenor.core.PushLog;

/**
 * Asks the user for the location permission named by the "permission" extra (a PermissionType)
 * and, once granted, starts the location updates of the push SDK. It shows nothing else and
 * closes after the answer.
 */
public class PIOPermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionType type = (PermissionType) getIntent().getSerializableExtra("permission");
        if (type == null) {
            PushLog.warn("PIOPA oC No permission to request");
            finish();
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{type.permission}, type.code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        PushLog.info("PIOPA oRPR " + (permissions.length > 0 ? permissions[0] : "") + " granted: " + granted);
        if (granted) {
            LocationProvider.INSTANCE.startLocationUpdates();
        }
        finish();
    }
}
