/*
 * Forwards a favorite-toggle selection from an item list to the owning fragment's handler. A
 * selection is ignored when the fragment is not current or its button-click lock is set. Otherwise
 * the lock is set and a message with what code 301, carrying the model number, is sent.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteToggleListener implements FavoriteSelectImageView.OnSelectListener {
    public final ItemListAdapter owner;

    public FavoriteToggleListener(@NonNull ItemListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected(String modelSno, @NonNull View v) {
        if (!owner.fragment.isCurrentFragment()) return;
        BaseFragment nuf = owner.fragment;
        if (nuf.buttonClickLocked) {
            return;
        }
        nuf.lockButtonClick();
        Message mess = Message.obtain();
        mess.what = 301;
        mess.obj = modelSno;
        owner.fragment.sendToHandler(mess);
    }
}
