/*
 * Broadcast receiver bound to one BannerActivity. It ignores any intent whose action is not the
 * check-in end action and passes the intent's extras to the activity's handleCheckIn. If that
 * returns false and the complete flag is set, it copies the extras onto the activity and shows the
 * banner dialog with the stamp, message and shop name.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.banner.BannerDialog;

import jp.co.rentenor.crewmembersapp.activity.BannerActivity;

import util.log.Logger;

public class BannerEndCheckReceiver extends BroadcastReceiver {

    public final BannerActivity activity;

    public BannerEndCheckReceiver(BannerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String logMessage = "initReceiver().mBannerReceiver.onReceive" + context + "," + intent + ")";
        Logger.log(logMessage);

        if (!TextUtils.equals(intent.getAction(), "jp.co.rentenor.crewmembersapp.END_CHECK_IN")) {
            return;
        }

        boolean isComplete = intent.getBooleanExtra("complete", false);
        String point = intent.getStringExtra("point");
        String stamp = intent.getStringExtra("stamp");
        String kind = intent.getStringExtra("kind");
        String message = intent.getStringExtra("message");

        // handleCheckIn gets the negated complete flag; a true return means the activity has dealt
        // with the broadcast, so nothing else happens here.
        if (activity.handleCheckIn(!isComplete, point, stamp, kind, message)) {
            return;
        }
        if (!isComplete) {
            return;
        }

        activity.point = point;
        activity.stamp = stamp;
        activity.kind = kind;
        activity.message = intent.getStringExtra("message");
        activity.shopName = intent.getStringExtra("shop_name");
        // The comparison is on strings: for example "2" gives true, while "0" or a null stamp
        // gives false.
        activity.hasStamp = activity.stamp != null && activity.stamp.compareTo("0") > 0;

        // バナーを表示する
        Logger.log("showBanner()");
        // The dialog is created once and reused, so later broadcasts only overwrite its fields
        // before showing it again.
        if (activity.bannerDialog == null) {
            activity.initBannerDialog();
        }
        BannerDialog dialog = activity.bannerDialog;
        dialog.stampCount = activity.stamp;
        dialog.bodyText = activity.message;
        dialog.titleText = activity.shopName;
        dialog.show();
        activity.bannerContainer.setVisibility(View.VISIBLE);
    }

}
