/*
 * Sends the user to the system location settings screen when tapped, but only while CommonUtils
 * reports location as disabled; when it is enabled the tap does nothing.
 */
package app.home.adapter;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.util.CommonUtils;

public class LocationSettingsClickListener implements View.OnClickListener
{
    public final FavoriteListAdapter host;

    public LocationSettingsClickListener(FavoriteListAdapter presenter)
    {
        host = presenter;
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isLocationEnabled(host.fragment.getActivity().getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started from the host fragment's activity, so the fragment must be attached when
            // tapped.
            host.fragment.getActivity().startActivity(intent);
        }

    }
}
