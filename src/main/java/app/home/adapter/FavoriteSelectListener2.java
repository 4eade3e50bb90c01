/*
 * Forwards a favorite selection from the image widget to the owning fragment's handler as a
 * message with what 301 and the selected tag as obj. The message is sent only when the fragment is
 * current and its click lock is not set.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteSelectListener2 implements FavoriteSelectImageView.OnSelectListener {

    public final CoordinateMenu.GoodsListHolder host;

    public FavoriteSelectListener2(CoordinateMenu.GoodsListHolder coordinateItemHolder) {
        host = coordinateItemHolder;
    }

    @Override
    public void onSelected(String tag, View view) {
        // If the fragment is not current or is busy, the selection is ignored and sends nothing.
        if (!host.fragment.isCurrentFragment()) {
            CoordinateMenu.tag();
            return;
        }

        if (host.fragment.buttonClickLocked) {
            CoordinateMenu.tag();
            return;
        }

        // Locking before sending makes further taps return at the buttonClickLocked check while
        // the lock holds, so one selection queues one message.
        host.fragment.lockButtonClick();

        Message msg = Message.obtain();
        msg.what = 301;
        msg.obj = tag;
        host.fragment.sendToHandler(msg);
    }

}
