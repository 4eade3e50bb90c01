/*
 * Shows a stamp card, a stamp count and an expiry date, fed by a StampTask presenter that the
 * constructor creates with this view as its listener. On attach the view registers as listener
 * again. If the application holds no banner data, it then asks the presenter for the stamp count
 * and the expiry. The presenter reports back through notifyValue with an action key, or through
 * notifyResult on error. The stamp totals are read from the shared TotalCounter singleton and the
 * expiry from RenteNorApplication.sStampExpire. On detach the listener link is dropped.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.abfsdk.ABFBeaconData;

import app.model.beacon.BeaconResponse;
import app.data.TotalCounter;
import product.token.Token;
import app.store.request.StampTask;
import app.util.ApiException2;
import app.util.CommonUtils;
import app.net.callback.BeaconErrorListener;
import app.net.callback.EventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import n.a.a;

/**
 * 来店チェックインスタンプカードView
 */
public class StoreCheckInStampView extends RelativeLayout implements BeaconErrorListener, EventListener {


    public Context context;
    /**
     * The listener link is set to null on detach and restored on attach, so presenter results
     * reach this view only while it is attached.
     */
    public StampTask presenter;

    // スタンプカードView
    public CheckInStampCardBoard cardBoard = null;

    /**
     * These text views and cardBoard are not looked up in this class. They must be assigned before
     * the presenter reports, because notifyValue and the colour setters use them without null
     * checks; only notifyResult checks errorText.
     */
    public TextView stampCountText;
    public TextView expireText;
    public TextView loadingView;
    public TextView errorText;

    /**
     * Only setEnabled writes this field in this class.
     */
    public boolean enabled = true;

    public StoreCheckInStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        presenter = new StampTask(context);
        presenter.listener = this;

    }

    /**
     * Sends two requests one after the other, first the stamp update and then the expiry. Each
     * answer returns through notifyValue or notifyResult with its own action key.
     */
    public void startUpdateStamp2(){
        a.a("startUpdateStamp()");
        presenter.updateStamp();

        a.a("startUpdateStampExpire()");
        presenter.requestWithAuthCheck(false, 1);
    }


    /**
     * 有効期限の表示更新
     */
    public final void updateStampExpire2() {
        a.a("updateStampExpire()");
        TextView textView = (TextView) findViewById(R.id.text_expire);

        // The expiry date is shown only when TotalCounter has a non-null item list, its summed
        // count is above zero and sStampExpire is set. In every other case, and when parsing
        // fails, the plain label_mypage_str_07_1 text is used.
        ArrayList<Token> coupons = TotalCounter.getInstance().items;
        int allCount = TotalCounter.getInstance().sumItemCounts();

        String text;
        // スタンプを保有していて有効期限が設定されている場合は、有効期限の表示を行います。
        if (coupons != null && allCount > 0 && RenteNorApplication.sStampExpire != null) {

            Calendar startTime = Calendar.getInstance();
            // The stored expiry must be in yyyy/MM/dd form. A value that does not parse goes to
            // the catch block and falls back to the plain label.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            try {
                startTime.setTime(simpleDateFormat.parse(RenteNorApplication.sStampExpire));
                // The label shows the day before the stored date. Calendar rolls over month and
                // year ends, so a stored first day of a month shows the last day of the previous
                // month.
                startTime.add(Calendar.DATE, -1);
                String date = simpleDateFormat.format(startTime.getTime());
                text = context.getString(R.string.label_mypage_str_07_2, date);
            } catch (ParseException e) {
                e.printStackTrace();
                text = context.getString(R.string.label_mypage_str_07_1);
            }

        } else {
            text = context.getString(R.string.label_mypage_str_07_1);
        }

        textView.setText(text);
    }

    @Override
    public void onDetachedFromWindow(){
        a.a("onDetachedFromWindow()");
        super.onDetachedFromWindow();
        if(presenter!=null){
            presenter.listener = null;
        }
    }

    /**
     * 表示更新時、Presenterから呼び出されます。
     */
    @Override
    public void notifyValue(String key, Object value) {

        // key must be non-null. Keys other than the two handled here are ignored.
        if (key.equals("ACTION_UPDATE_STAMP")) {
            // スタンプカード更新

            // エラー表示を消します。
            errorText.setVisibility(GONE);

            // The loading view and the active colours are switched only when at least one stamp is
            // held; with a total of zero they stay as they were.
            if (TotalCounter.getInstance().sumItemCounts() > 0) {
                // ローディング表示を消します。
                setLoadingVisible(false);

                // スタンプ数の表示色を変えます。
                setStampCountColor(true);

                // 有効期限の表示色を変えます
                setExpireColor(true);
            }

            // スタンプカードへの反映（1枚の枠数を超えた分は次のカードに回します）
            int total = TotalCounter.getInstance().sumItemCounts();
            int stampCount = CommonUtils.parseIntOrDefault(null, 0) + total;
            int maxStamp = cardBoard.stampCount;
            // Counts above one card's frame count wrap onto the next card. With 10 frames and 13
            // stamps, 13 % 10 = 3 frames are filled; a count of exactly 10 is not reduced and
            // fills all 10.
            if (stampCount > maxStamp) {
                stampCount %= maxStamp;
            }
            // Frames are looked up in cardBoard by the view ids 0 to stampCount-1, and each must
            // hold an img_stamp image. This loop only makes stamps visible and never hides any.
            for (int i = 0; i < stampCount; i++) {
                ((ImageView) ((ViewGroup) cardBoard.findViewById(i)).findViewById(R.id.img_stamp)).setVisibility(VISIBLE);
            }
        } else if (key.equals("ACTION_UPDATE_STAMP_EXPIRE")) {
            // 有効期限の表示更新

            // エラー表示を消します。
            errorText.setVisibility(GONE);

            updateStampExpire2();
        }

    }

    public void setLoadingVisible(boolean on) {
        int visibility = on ? VISIBLE : GONE;
        loadingView.setVisibility(visibility);
    }


    /**
     * エラー受信時、Presenterから呼び出されます。
     */
    @Override
    public void reportError(Exception e, ABFBeaconData beaconData) {
    }

    /**
     * エラー受信時、Presenterから呼び出されます。
     */
    @Override
    public void notifyResult(String action, ApiException2 e) {
        // Both e and action must be non-null. e.toString() runs for the log line, and a switch on
        // a null String throws.
        a.b("onError action:" + action + " e:" + e.toString());
        switch (action) {
            case "ACTION_UPDATE_STAMP":
            case "ACTION_UPDATE_STAMP_EXPIRE":
                // Both actions show the same server error text and hide the loading view. Any
                // other action is only logged.
                if(errorText!=null){
                    errorText.setText(context.getString(R.string.error_500_str_01));
                    errorText.setVisibility(VISIBLE);
                    setLoadingVisible(false);
                }
                break;
        }


    }

    @Override
    public void sendBeacon(String eventName, BeaconResponse eventType, ABFBeaconData f, String message) {
    }

    @Override
    public void onAttachedToWindow() {
        a.a("onAttachedToWindow()");
        super.onAttachedToWindow();
        if(presenter!=null){
            presenter.listener = this;
        }

        // The context must be a RenteNorActivity, or the cast throws.
        RenteNorApplication app = (RenteNorApplication) ((RenteNorActivity) context).getApplication();

        // スタンプ更新のリクエスト
        if (app.getBannerData() == null) {
            // Requests are sent on attach only while the application has no banner data; otherwise
            // the current display is left as it is.
            startUpdateStamp2();
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        a.a("onWindowFocusChanged Focus:%b", hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);

    }

    @Override
    public void setEnabled(boolean enabled) {
        a.a("setEnabled(" + enabled + ")");
        // The flag is stored only in the public field. The superclass is not called, so View's own
        // enabled state does not change.
        this.enabled = enabled;
    }

    /**
     * Both colour setters pick one colour resource for the active state and another for the
     * inactive one. notifyValue only ever passes true.
     */
    public void setExpireColor(boolean active) {
        Resources res = getResources();
        int colorId;
        if (active) {
            colorId = res.getColor(R.color.color_pbccd3e);
        } else {
            colorId = res.getColor(R.color.color_pb3b3b3);
        }
        expireText.setTextColor(colorId);
    }

    public void setStampCountColor(boolean active) {
        Resources res = getResources();
        int colorId;
        if (active) {
            colorId = res.getColor(R.color.color_pe52727);
        } else {
            colorId = res.getColor(R.color.color_p_4_b_3_b_3_b);
        }
        stampCountText.setTextColor(colorId);
    }
}
