/*
 * Opens a staff member's Instagram profile by posting a message with code 1001 and the profile URL
 * to the fragment's handler, then records a tracking event and an analytics event.
 */
package app.home.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * スタッフインスタリンク
 */
public class StaffInstagramClickListener implements View.OnClickListener {
    public final StaffListAdapter.StaffProfileViewHolder outer;
    public final StaffListAdapter.StaffProfileViewHolder.StaffProfileData entry;

    public StaffInstagramClickListener(StaffListAdapter.StaffProfileViewHolder outer,
            StaffListAdapter.StaffProfileViewHolder.StaffProfileData entry) {
        this.outer = outer;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // An empty or null account does nothing: no message is posted and no events are sent.
        if (!TextUtils.isEmpty(entry.data.instagramAccount)) {
            String url = String.format("https://www.instagram.com/%s", entry.data.instagramAccount);
            // Message.obtain takes a message from the shared pool; the handler receives the URL as
            // obj.
            Message msg = Message.obtain();
            msg.what = 1001;
            msg.obj = url;
            outer.fragment.sendToHandler(msg);

            // KARTEイベント登録
            KarteManager.instance.sendEvent(
                    KarteManager.ScreenEvent.STAFF_IG, null, null);

            // アナリティクスイベント登録
            AnalyticsTracker.instance.track("staff_ig", null);
        }
    }
}
