/*
 * Forwards a favourite toggle in a RankingAdapter2 ranking row to the holder's fragment as message
 * 301, with the item id as obj. The toggle is dropped when the fragment is not current or clicks
 * are locked. Otherwise clicks are locked before sending, so later taps are ignored until the lock
 * is released.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class RankingFavoriteListener2 implements FavoriteSelectImageView.OnSelectListener {
    public final RankingAdapter2.RankingItemViewHolder holder;

    public RankingFavoriteListener2(RankingAdapter2.RankingItemViewHolder holder) {
        this.holder = holder;
    }
    // お気に入りON/OFF
    @Override
    public void onSelected(String ItemId, View view) {
        if (!holder.fragment.isCurrentFragment()) {
            RankingAdapter2.tag();
            return;
        }
        if (holder.fragment.buttonClickLocked) {
            RankingAdapter2.tag();
            return;
        }

        holder.fragment.lockButtonClick();

        Message msg = Message.obtain();
        msg.what = 301;
        msg.obj = ItemId;
        holder.fragment.sendToHandler(msg);
    }
}
