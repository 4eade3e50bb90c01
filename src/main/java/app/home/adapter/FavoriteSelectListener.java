package app.home.adapter;

import android.os.Message;
import android.view.View;

import app.coordinate.model.StoreStockResponse;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteSelectListener implements FavoriteSelectImageView.OnSelectListener
{
    public final FavoriteListAdapter host;
    public final StoreStockResponse.StoreStockGoods data;

    public FavoriteSelectListener(FavoriteListAdapter presenter, StoreStockResponse.StoreStockGoods target)
    {
        host = presenter;
        data = target;
    }

    /**
     * Uses the same current/unlocked guard, with lockButtonClick before the message is sent. The
     * fragment's handler receives the article ID with what set to 701.
     */
    @Override
    public void onSelected(String articleId, View target) {
        String tag = data.itemId;
        if (!host.fragment.isCurrentFragment())
        {
            return;
        }

        if (host.fragment.buttonClickLocked)
        {
            return;
        }
        host.fragment.lockButtonClick();

        // obtain takes the message from the pool. After sending, it belongs to the handler.
        Message msg = Message.obtain();
        msg.what = 701;
        msg.obj = articleId;
        host.fragment.sendToHandler(msg);
    }
}
