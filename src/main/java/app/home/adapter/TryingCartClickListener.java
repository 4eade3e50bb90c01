package app.home.adapter;

import android.os.Message;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * コーデ画面の試着カートアイコンタップリスナー
 */
public class TryingCartClickListener implements View.OnClickListener {
    public final CoordinateMenu.GoodsListHolder fragment;
    public final CoordinateMenu.GoodsListHolder.GoodsListData item;

    public TryingCartClickListener(CoordinateMenu.GoodsListHolder goodsListHolder, CoordinateMenu.GoodsListHolder.GoodsListData item) {
        this.fragment = goodsListHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Message 1101 carries the goods id to the host fragment's handler. Unlike the other
        // taps here, there is no busy check.
        Message m = Message.obtain();
        m.what = 1101;
        m.obj = item.item.goods;
        fragment.fragment.sendToHandler(m);

        // Events are sent after the message, on every tap.
        KarteManager.instance
                .sendEvent(KarteManager.ScreenEvent.COORDINATE_TRYING_CART_IN, null, null);
        AnalyticsTracker.instance.track("coordinate_trying_cart_in", null);
    }
}
