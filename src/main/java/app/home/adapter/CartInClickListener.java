/*
 * Turns a tap on a goods row's cart icon into a handler message for the host fragment, then
 * reports the tap to the Karte and analytics trackers, in that order.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * コーデ画面カート追加アイコンのタップリスナー
 */
public class CartInClickListener implements View.OnClickListener {
    public final CoordinateMenu.GoodsListHolder fragment;
    public final CoordinateMenu.GoodsListHolder.GoodsListData item;

    public CartInClickListener(CoordinateMenu.GoodsListHolder goodsListHolder, CoordinateMenu.GoodsListHolder.GoodsListData item) {
        this.fragment = goodsListHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String goodsId = item.item.goods;
        // Message 501 carries the goods id to the host fragment's handler. No busy check
        // comes before it.
        Message m = Message.obtain();
        m.what = 501;
        m.obj = item.item.goods;
        // Here fragment is the goods list holder, and its own fragment field is the one whose
        // handler receives the message.
        fragment.fragment.sendToHandler(m);
        // Both tracking calls run after the message is sent, on every tap.
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_CART_IN, null, null);
        AnalyticsTracker.instance.track("coordinate_cart_in", null);
    }
}
