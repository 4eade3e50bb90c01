package app.home.adapter;

import android.os.Message;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * コーデ画面カート追加アイコンのタップリスナー
 */
public class CartInClickListener implements View.OnClickListener {
    public final DetailAdapter.GoodsListHolder fragment;
    public final DetailAdapter.GoodsListHolder.GoodsListData item;

    public CartInClickListener(DetailAdapter.GoodsListHolder goodsListHolder, DetailAdapter.GoodsListHolder.GoodsListData item) {
        this.fragment = goodsListHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String coordinateId = item.item.coordinateId;
        // Message 501 carries the coordinate id to the host fragment's handler. No busy check
        // comes before it.
        Message m = Message.obtain();
        m.what = 501;
        m.obj = item.item.coordinateId;
        fragment.hostFragment.sendToHandler(m);
        // Events are sent on every tap, after the message.
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_CART_IN, null, null);
        AnalyticsTracker.instance.track("coordinate_cart_in", null);
    }
}
