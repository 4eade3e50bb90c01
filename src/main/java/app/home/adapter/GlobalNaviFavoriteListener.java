/*
 * Forwards a favourite toggle in a ranking row to the owning fragment's handler as message 301,
 * with the item id as obj. The toggle is dropped when the fragment is not current or clicks are
 * locked. Otherwise clicks are locked before the message is sent, so further taps are ignored
 * until the lock is released.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class GlobalNaviFavoriteListener implements FavoriteSelectImageView.OnSelectListener {
    public final RankingAdapter.TotalRankingListHolder owner;

    public GlobalNaviFavoriteListener(RankingAdapter.TotalRankingListHolder owner) {
        this.owner = owner;
    }

    // お気に入りON/OFF
    @Override
    public void onSelected(String ItemId, View view) {
        if (!owner.fragment.isCurrentFragment()) {
            RankingAdapter.getTag();
            return;
        }
        if (owner.fragment.buttonClickLocked) {
            RankingAdapter.getTag();
            return;
        }

        owner.fragment.lockButtonClick();

        Message msg = Message.obtain();
        msg.what = 301;
        msg.obj = ItemId;
        owner.fragment.sendToHandler(msg);
    }
}
