package jp.co.rentenor.crewmembersapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.banner.BannerDialog;
import app.banner.MessageDialog;
import app.callback.BannerEndCheckReceiver;
import app.callback.BannerMessageReceiver;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;

import util.log.Logger;

/**
 * Base of the screens that show the check-in banner and the nearby-shop message banner while
 * they are in front (the main screen, cart, scan, chat and full-screen picture).
 * <p>
 * While the activity is resumed it listens for END_CHECK_IN (a beacon check-in has ended) and
 * PUSH_NEAR_BY_SHOP (a nearby-shop push arrived with the app in front). The receivers fill the
 * banner fields below and show BannerDialog or MessageDialog over bannerContainer. Closing the
 * check-in banner reports onCheckInUpdated; tapping the message banner opens the nearby shops'
 * favourites (selectFavorite).
 */
public class BannerActivity extends FinishReceiverActivity {

    /** Sent by CheckInManager when a check-in has ended. */
    public static final String ACTION_END_CHECK_IN = "jp.co.rentenor.crewmembersapp.END_CHECK_IN";

    /** Sent by the push receiver when a nearby-shop push arrives with the app in front. */
    public static final String ACTION_PUSH_NEAR_BY_SHOP = "jp.co.rentenor.crewmembersapp.PUSH_NEAR_BY_SHOP";

    /** handleCheckIn's type for showBannerAndDialog: a completed check-in. */
    public static final int CHECK_IN_COMPLETED = 1;

    /** handleCheckIn's type for showBannerAndDialog: a failed check-in. */
    public static final int CHECK_IN_FAILED = 2;

    /** Tells the activity that the check-in banner has slid away. */
    public interface BannerDialogListener extends BannerDialog.BannerListener {
        /**
         * @param showStamp true when the user tapped the banner of a check-in that added stamps
         */
        void onBannerDialogListener(boolean showStamp);
    }

    /** Tells the activity that the message banner has slid away after a tap. */
    public interface MessageDialogListener extends MessageDialog.MessageListener {
        void onMoveHidden();
    }

    /** The last check-in shown in the banner. */
    public String point;
    public String stamp;
    public String kind;
    public String message;
    public String shopName;
    public boolean hasStamp;

    /** The last nearby-shop push shown in the message banner. */
    public String nearByShopCode;
    public String remotePushMessage;

    public BannerDialog bannerDialog;
    public MessageDialog messageDialog;

    /**
     * Shown while a banner is up. It is the layout's banner_container when there is one, else a
     * view of its own laid over the content.
     */
    public View bannerContainer;

    /** The screen's size, filled in onCreate. */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /** True between onResume and onPause. */
    public boolean isForeground = false;

    public BannerEndCheckReceiver bannerEndCheckReceiver;
    public BannerMessageReceiver bannerMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        bannerEndCheckReceiver = new BannerEndCheckReceiver(this);
        bannerMessageReceiver = new BannerMessageReceiver(this);
    }

    /**
     * Finds the banner container each time the content view is set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View container = findViewById(R.id.banner_container);
        if (container == null) {
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            container = new FrameLayout(this);
            content.addView(container, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.setVisibility(View.GONE);
        bannerContainer = container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Only the screen in front shows banners.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(bannerEndCheckReceiver, new IntentFilter(ACTION_END_CHECK_IN));
        manager.registerReceiver(bannerMessageReceiver, new IntentFilter(ACTION_PUSH_NEAR_BY_SHOP));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(bannerEndCheckReceiver);
        manager.unregisterReceiver(bannerMessageReceiver);
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (bannerDialog != null && bannerDialog.isShowing()) {
            bannerDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        super.onDestroy();
    }

    //////////////////////////////
    // check-in banner

    /**
     * Creates the check-in banner. When it has slid away, the banner is closed and
     * onCheckInUpdated is told whether the user asked to see the stamps.
     */
    public void initBannerDialog() {
        bannerDialog = new BannerDialog(this);
        bannerDialog.listener = new BannerDialogListener() {
            @Override
            public void onBannerDialogListener(boolean showStamp) {
                Logger.log("onBannerDialogListener(" + showStamp + ")");
                // A new dialog is built for the next check-in, since the banner reads its texts
                // only when it is first shown.
                if (bannerDialog != null) {
                    bannerDialog.dismiss();
                    bannerDialog = null;
                }
                hideBannerContainer();
                onCheckInUpdated(showStamp);
            }
        };
    }

    /**
     * Creates the message banner. A tap slides it away and opens the nearby shops' favourites.
     */
    public void initMessageDialog() {
        messageDialog = new MessageDialog(this);
        messageDialog.listener = new MessageDialogListener() {
            @Override
            public void onMoveHidden() {
                Logger.log("onMoveHidden()");
                if (messageDialog != null) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
                hideBannerContainer();
                selectFavorite();
            }
        };
    }

    /**
     * Lets the screen handle an ended check-in itself before the banner is shown.
     *
     * @param failed whether the check-in failed
     * @return true when the screen has shown it, so no banner is needed
     */
    public boolean handleCheckIn(boolean failed, String point, String stamp, String kind, String message) {
        int type = failed ? CHECK_IN_FAILED : CHECK_IN_COMPLETED;
        return showBannerAndDialog(type, point, stamp, kind, message);
    }

    /**
     * Shows the check-in in the screen's own views. This screen has none for it.
     *
     * @param type CHECK_IN_COMPLETED or CHECK_IN_FAILED
     * @return true when the check-in was shown (and needs no banner)
     */
    public boolean showBannerAndDialog(int type, String point, String stamp, String kind, String message) {
        return false;
    }

    /**
     * Shows the check-in banner for a check-in that ended while the app was not in front, or
     * before this screen was: the values come from the check-in notification.
     */
    public void showCheckInBanner(String point, String stamp, String kind, String message, String shopName) {
        Logger.log("showCheckInBanner(" + point + "," + stamp + "," + kind + "," + message + "," + shopName + ")");
        this.point = point;
        this.stamp = stamp;
        this.kind = kind;
        this.message = message;
        this.shopName = shopName;
        // Compared as text, as BannerDialog does: "5" and "10" count, null and "0" do not.
        this.hasStamp = stamp != null && stamp.compareTo("0") > 0;

        if (bannerDialog == null) {
            initBannerDialog();
        }
        bannerDialog.stampCount = stamp;
        bannerDialog.bodyText = message;
        bannerDialog.titleText = shopName;
        bannerDialog.show();
        bannerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the check-in banner has closed: the check-in result no longer waits for a
     * banner. The main screen also refreshes the stamps and shows the store tab.
     *
     * @param showStore true when the user asked to see the stamps
     */
    public void onCheckInUpdated(boolean showStore) {
        ((RenteNorApplication) getApplication()).setBannerData(null);
    }

    /**
     * Opens the favourites of the shops near the user, after a tap on the nearby-shop banner: the
     * main screen does so when it gets the shop code (as from the push notification).
     */
    public void selectFavorite() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(this, RenteNorActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("startByNearShopCode", nearByShopCode);
        intent.putExtra("startByRemotePushMessage", remotePushMessage);
        startActivity(intent);
    }

    /**
     * Records whether the member data is being reloaded. Screens that show member data keep
     * this; the others have none to reload.
     */
    public void setMembersLoading(boolean membersLoading) {
        Logger.log("setMembersLoading(" + membersLoading + ")");
    }

    public final void hideBannerContainer() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    //////////////////////////////
    // tab containers

    /**
     * Adds a tab container to the main content (root_container) under the tag, at once: the
     * callers (RenteNorActivity.fragmentFor) show it and reach its screens right after.
     */
    public void addContainerFragment(Fragment fragment, String tag) {
        fragmentManager.beginTransaction()
                .add(R.id.root_container, fragment, tag)
                .commitNowAllowingStateLoss();
    }
}
