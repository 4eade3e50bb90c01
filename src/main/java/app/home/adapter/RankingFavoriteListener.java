/*
 * Forwards a favorite-toggle selection from a ranking row to the holder's fragment. A selection is
 * dropped when the fragment is not current or its button-click lock is set. Otherwise the lock is
 * set and a message with what code 301 and the model number goes to the fragment's handler.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

// Handles favorite status changes of the first item in a ranking row
public class RankingFavoriteListener implements FavoriteSelectImageView.OnSelectListener {
    public final RankingAdapter.TotalRankingListHolder holder;

    public RankingFavoriteListener(@NonNull RankingAdapter.TotalRankingListHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onSelected(String modelSno, @NonNull View v) {
        if (!holder.fragment.isCurrentFragment()) {
            RankingAdapter.getTag();
            return;
        }
        BaseFragment nuf = holder.fragment;
        if (nuf.buttonClickLocked) {
            RankingAdapter.getTag();
            return;
        }
        nuf.lockButtonClick();
        Message mess = Message.obtain();
        mess.what = 301;
        mess.obj = modelSno;
        holder.fragment.sendToHandler(mess);
    }
}
