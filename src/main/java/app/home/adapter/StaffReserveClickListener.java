/*
 * Starts a fitting request for a staff member. Once the fragment's click lock is free, it takes
 * the lock and records events. It then either sends the user to login or builds a cart URL
 * carrying the staff code and posts it to the fragment's handler with code 503.
 */
package app.home.adapter;

import android.net.Uri;
import android.os.Message;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;

import util.log.Logger;

/**
 * スタッフリクエストリンク
 */
public class StaffReserveClickListener implements View.OnClickListener {
    public final StaffListAdapter.StaffProfileViewHolder outer;
    public final StaffListAdapter.StaffProfileViewHolder.StaffProfileData entry;

    public StaffReserveClickListener(StaffListAdapter.StaffProfileViewHolder outer,
            StaffListAdapter.StaffProfileViewHolder.StaffProfileData entry) {
        this.outer = outer;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // A held lock ends the click before any event is recorded or the lock is taken again.
        if (outer.fragment.buttonClickLocked) {
            StaffListAdapter.getTag();
            return;
        }

        outer.fragment.lockButtonClick();

        // KARTEイベント登録
        KarteManager.instance.sendEvent(
                KarteManager.ScreenEvent.STAFF_RESERVE, null, null);

        // アナリティクスイベント登録
        AnalyticsTracker.instance.track("staff_reserve", null);

        // ログインが必要な場合は処理停止
        RenteNorActivity activity = outer.fragment.activity;
        // The events are already sent before this check, so they are recorded even when login is
        // required and no URL is built.
        if (RenteNorActivity.startByNotLogin) {
            activity.startLoginOnMyPage(true);
            return;
        }

        // スタッフコード
        String staffCode = entry.data.staffCode;

        // URL生成
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https");
        uri.authority("shop.example");
        uri.path("/jp/fitting_cart/cart.aspx");
        // appendQueryParameter encodes the staff code, so the staff value is passed as a single
        // query parameter.
        uri.appendQueryParameter("staff", staffCode);

        String url = uri.build().toString();
        Logger.info("onClick: url=" + url);

        // messageを送信
        Message msg = Message.obtain();
        msg.what = 503;
        // obj packs the URL and the fitting progress state into one comma-joined string, URL
        // first, which the handler has to split.
        msg.obj = url + "," + CartWebViewFragment.ProgressState.fitting;
        outer.fragment.sendToHandler(msg);
    }
}
