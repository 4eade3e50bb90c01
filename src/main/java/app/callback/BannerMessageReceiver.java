/*
 * Broadcast receiver tied to one BannerActivity that reacts only to the nearby-shop push action.
 * It stores the shop code and push message extras on the activity. It then shows the activity's
 * message dialog with that message and makes the banner container visible.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.banner.MessageDialog;

import jp.co.rentenor.crewmembersapp.activity.BannerActivity;

import util.log.Logger;

public class BannerMessageReceiver extends BroadcastReceiver {

    public final BannerActivity activity;

    public BannerMessageReceiver(BannerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String logMessage = "initReceiver().mBannerMessageReceiver.onReceive" + context + "," + intent + ")";
        Logger.log(logMessage);

        String action = intent.getAction();
        if (!action.equals("jp.co.rentenor.crewmembersapp.PUSH_NEAR_BY_SHOP")) {
            return;
        }

        activity.nearByShopCode = intent.getStringExtra("startByNearShopCode");
        activity.remotePushMessage = intent.getStringExtra("startByRemotePushMessage");

        // メッセージバナーを表示する
        Logger.log("showBanner(" + activity.remotePushMessage + ")");
        // The dialog is built on the first broadcast and reused afterwards, so each later push
        // only replaces its message before it is shown again.
        if (activity.messageDialog == null) {
            activity.initMessageDialog();
        }
        MessageDialog dialog = activity.messageDialog;
        dialog.message = activity.remotePushMessage;
        dialog.show();
        activity.bannerContainer.setVisibility(View.VISIBLE);
    }

}
