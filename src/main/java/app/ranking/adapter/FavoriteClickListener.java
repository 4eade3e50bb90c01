/*
 * Handles a tap on a ranking row's favorite icon by passing the goods id to the owning fragment's
 * handler as a message. The tap is ignored if the fragment is not the current one or if button
 * clicks are already locked.
 */
package app.ranking.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteClickListener implements FavoriteSelectImageView.OnSelectListener {
    public final RankingAdapter.RankingItemHolder holder;

    public FavoriteClickListener(RankingAdapter.RankingItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSelected(String goodsId, View v) {
        if (!holder.fragment.isCurrentFragment()) {
            RankingAdapter.getTag();
            return;
        }
        BaseFragment fragment = holder.fragment;
        if (fragment.buttonClickLocked) {
            RankingAdapter.getTag();
            return;
        }
        // lockButtonClick runs before the message is queued, so busy is checked ahead of it.
        fragment.lockButtonClick();
        // The goods id travels in obj with the what code 301, which the fragment's handler must
        // match.
        Message m = Message.obtain();
        m.what = 301;
        m.obj = goodsId;
        holder.fragment.sendToHandler(m);
    }
}
