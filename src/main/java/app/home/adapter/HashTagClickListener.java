/*
 * Handles a tap on a hashtag chip while the adapter's fragment is current and unlocked. It takes
 * the lock, builds a genre entry from the tapped tag, and sends the entry to the fragment's
 * handler as message 1002. Then it reports the tap to the Karte and analytics trackers.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import app.coordinate.model.CoordinateDetail;
import app.coordinate.model.GenreHashtag;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class HashTagClickListener implements View.OnClickListener {
    public final ChipListAdapter adapter;
    public final int position;

    public HashTagClickListener(ChipListAdapter chipListAdapter, int position) {
        this.adapter = chipListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A tap while the fragment is not current, or while the lock is held, is dropped without
        // any tracking.
        if (adapter.fragment.isCurrentFragment()) {
            if (adapter.fragment.buttonClickLocked) {
                return;
            }
            adapter.fragment.lockButtonClick();
            // The tag is read from adapter.items using the position captured at bind time.
            CoordinateDetail.HashTag hashTag = adapter.items.get(position);
            GenreHashtag.GenreEntry entry = new GenreHashtag.GenreEntry();
            entry.genre = hashTag.genre;
            entry.name = hashTag.hashtagName;
            Message m = Message.obtain();
            m.what = 1002;
            m.obj = entry;
            adapter.fragment.sendToHandler(m);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_HASH, null, null);
            AnalyticsTracker.instance.track("coordinate_hash", null);
        }
    }
}
