/*
 * Turns a favorite-icon selection into message 301, carrying the selected id, which is sent to the
 * host fragment's handler; taps are dropped when the fragment check fails or clicks are locked.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteSelectHandler implements FavoriteSelectImageView.OnSelectListener{

    public final RankingAdapter2.RankingItemViewHolder host;

    public FavoriteSelectHandler(RankingAdapter2.RankingItemViewHolder host){
        this.host = host;
    }
    @Override
    public void onSelected(String id, View view) {
        if(!host.fragment.isCurrentFragment()) {
            // ログインしていなければお気に入りを押下できない
            RankingAdapter2.tag();
            return;
        }

        if(host.fragment.buttonClickLocked) {
            RankingAdapter2.tag();
            return;
        }

        // Locking before sending makes a repeat tap hit the check above and be dropped; nothing
        // here releases the lock.
        host.fragment.lockButtonClick();

        Message message = Message.obtain();
        message.what = 301;
        message.obj = id;
        host.fragment.sendToHandler(message);
    }
}
