package app.home.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * Tap on the staff's Instagram row of the coordinate details list: posts message 1001 with the
 * profile URL to the fragment's handler, which opens it, and records the tap.
 */
public class InstagramClickListener implements View.OnClickListener {
    public final CoordinateMenu.StaffProfileHolder holder;
    public final CoordinateMenu.StaffProfileHolder.StaffProfileData data;

    public InstagramClickListener(CoordinateMenu.StaffProfileHolder holder,
                                  CoordinateMenu.StaffProfileHolder.StaffProfileData data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // Without an account there is nothing to open: no message and no events.
        if (TextUtils.isEmpty(data.item.instagramAccount)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1001;
        msg.obj = String.format("https://www.instagram.com/%s", data.item.instagramAccount);
        holder.fragment.sendToHandler(msg);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_IG, null, null);
        AnalyticsTracker.instance.track("coordinate_ig", null);
    }
}
