/*
 * Dialog button listener that always closes the shop dialog, then checks location services. If
 * they are off, it opens the system location settings screen and marks the fragment for a refresh
 * on resume.
 */
package app.favorite.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;

public class LocationSettingsDialogListener
        implements DialogInterface.OnClickListener {
    public final @NonNull FavoriteFragment fragment;

    public LocationSettingsDialogListener(@NonNull final FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String TAG = FavoriteFragment.TAG;
        fragment.dismissShopDialog();

        if (!CommonUtils.isLocationEnabled(fragment.context)) {
            Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            fragment.startActivity(intent);
            // The flag is raised only on this path; when location is already enabled, the dialog
            // just closes and nothing else changes.
            fragment.resumeRefresh = true;
        }
    }
}
