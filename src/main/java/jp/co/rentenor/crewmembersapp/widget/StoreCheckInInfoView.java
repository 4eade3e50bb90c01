/*
 * Drives the store check-in card, where exactly one of four child views (start, loading, error,
 * not found) is visible, switched by the show...State methods. A tap on start or error checks
 * location, Bluetooth and the member number, then starts monitoring through the shared
 * CheckInManager. The view registers itself as that controller's listener, and notifyValue,
 * notifyResult, reportError and sendBeacon handle its callbacks. A 30-second handler timer plus a
 * matching system alarm turn an unanswered first attempt into the error state, and a check-in
 * response from sendBeacon cancels the handler timer. Detaching cancels the handler timers and
 * unregisters from the controller.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.talbeza.android.abfsdk.ABFBeaconData;

import app.alarm.AlarmCanceller;
import app.data.CheckInManager;
import app.model.beacon.BeaconResponse;
import app.net.callback.BeaconErrorListener;
import app.storage.AppPreferences;
import app.ui.listener.StoreMonitorRunnable;
import app.util.ApiException2;
import app.util.CommonUtils;
import app.util.MonitoringException;

import util.log.Logger;

import java.util.Calendar;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;
import jp.co.rentenor.crewmembersapp.alarm.AlarmReceiver;

/**
 * お店チェックインアイテムのView
 */
public class StoreCheckInInfoView extends ConstraintLayout implements BeaconErrorListener, View.OnClickListener {

    /** クリックリスナー用のインターフェース */
    public interface FragmentListener {}

    /**
     * Set by StoreFragment (its CheckInListener); notifyValue and sendBeacon act on that
     * fragment.
     */
    public interface CheckInListener {}

    /**
     * Host context, used for preferences, resources and alarms; dialogs and the controller are
     * reached only when it is a RenteNorActivity.
     */
    public Context context;
    public String storeName;
    public TextView storeNameText;

    /**
     * Set by StoreFragment (its CheckInInfoClickListener); onClick acts on that fragment.
     */
    public FragmentListener fragmentListener;
    public CheckInListener checkInListener;

    /**
     * Shared controller from the application; null when the host is not a RenteNorActivity and
     * after detach. Its lastResult holds the error behind the last failed attempt.
     */
    public CheckInManager checkInController;

    public View startView;
    public View loadingView;
    public View errorView;
    public View notFoundView;

    /**
     * Both handlers bind to the looper of the thread that creates this view, so their runnables
     * run on that thread.
     */
    public Handler timerHandler = new Handler();
    /**
     * Non-null only while a 30-second timeout is pending; cancel30sTimer and a check-in in
     * sendBeacon reset it to null.
     */
    public Runnable timerRunnable = null;

    public Handler delayHandler = new Handler();
    /**
     * Holds the pending 3-second StoreMonitorRunnable of a repeat check-in; cancelDelayTimer
     * removes and clears it.
     */
    public Runnable delayRunnable = null;

    public StoreCheckInInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreCheckInInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_check_in_info, this);
        this.context = context;

        // The controller is only obtained when hosted in RenteNorActivity. Otherwise it stays
        // null, and every use below is guarded.
        if (this.context instanceof RenteNorActivity) {
            this.checkInController = ((RenteNorApplication) ((RenteNorActivity) this.context).getApplication()).getCheckInController();
        }

        Logger.debug("initViewsCheckIn()");
        if(checkInController != null) {
            // The controller holds a single listener field, so a view registered later replaces
            // this one.
            checkInController.listener = this;
        }

        startView = (View)findViewById(R.id.check_in_start_view);
        startView.setOnClickListener(this);

        loadingView = (View)findViewById(R.id.check_in_loading_view);
        loadingView.setOnClickListener(this);
        // The loading and not-found views get the click listener too, but a disabled view delivers
        // no clicks, so only start and error begin a check-in.
        loadingView.setEnabled(false);

        errorView = (View)findViewById(R.id.check_in_error_view);
        errorView.setOnClickListener(this);
        notFoundView = (View)findViewById(R.id.check_in_notfound_view);
        notFoundView.setOnClickListener(this);
        notFoundView.setEnabled(false);

        storeNameText = (TextView)findViewById(R.id.check_in_store_name);
        // storeName is still null at this point, so this call changes nothing; the name comes
        // later through setStoreName.
        setStoreName(storeName);
        View storeNameLink = findViewById(R.id.check_in_store_name_explain_link);
        storeNameLink.setOnClickListener(this);

        // 初期状態。
        if (!AppPreferences.isMonitoringEnabled(context)) {
            // スタート状態。
            startView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
            clearLoadingAnimation();
        } else {
            if (storeNameText != null) {
                showErrorState();
            } else {
                showNotFoundState();
            }
        }
    }

    /**
     * 30秒タイマーをセットする。
     */
    public final void start30SecondTimer() {
        Logger.debug("set30secondTimer()");

        // Cancels any earlier 30-second alarm first, so only one is outstanding.
        AlarmCanceller.getInstance().cancelThirtySecondAlarm(context);

        Calendar calendar = Calendar.getInstance();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ALARM_TYPE", 2);
        // Request code 2 with FLAG_CANCEL_CURRENT replaces any matching PendingIntent, so the
        // alarm targets this fresh one. AlarmManager.RTC uses wall-clock time and does not wake a
        // sleeping device.
        PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 30秒後
        calendar.add(Calendar.SECOND, 30);
        long triggerAtMillis = calendar.getTimeInMillis();

        // アラームを設定
        am.set(AlarmManager.RTC, triggerAtMillis, sender);

        // Removing the old runnable before replacing it keeps two timeouts from being pending at
        // once.
        if (timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("set30secondTimer().m30secondTimerRunnable.run()");

                showErrorState();
                // An error already recorded, for example by reportError, is kept; NOT_FOUND is
                // filled in only when the timeout is the first failure.
                if(checkInController != null) {
                    // エラー内容を保存
                    if(checkInController.lastResult == null) {
                        checkInController.lastResult = new MonitoringException(MonitoringException.ErrorCode.NOT_FOUND);
                    }
                }

                if (context instanceof RenteNorActivity) {
                    ((RenteNorActivity)context).showDialog(7);
                }

                // Clears timerRunnable and also drops any pending 3-second delay, so no monitor
                // start follows the timeout.
                cancel30sTimer();
                Logger.debug("m30secondTimerRunnable.run() end");
            }
        };

        // 30秒後に実行
        timerHandler.postDelayed(timerRunnable, 30000);

    }

    /**
     * エラー状態に切り替え。
     */
    public final void showErrorState() {
        // Each state method sets all four views, so exactly one is visible. The three non-loading
        // states also stop the spinner.
        startView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        notFoundView.setVisibility(View.GONE);

        clearLoadingAnimation();
    }

    /**
     * ローディングに切り替え。
     */
    public final void showLoadingState() {
        startView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);

        ImageView iv = (ImageView)findViewById(R.id.check_in_loading_image);
        Animation la = AnimationUtils.loadAnimation(context, R.anim.spinner_infinity);
        // The spinner keeps running until another state method calls clearLoadingAnimation.
        iv.startAnimation(la);
    }

    /**
     * stopMonitoring
     *
     */
    public void stopMonitoring() {

        // Cancels both handler timers and the system alarm, then asks the controller to load the
        // check-in campaign.
        cancel30sTimer();
        AlarmCanceller.getInstance().cancelThirtySecondAlarm(this.context);
        if(checkInController != null) {
            checkInController.loadCheckInCampaign();
        }
    }

    /**
     * 30秒タイマーと遅延タイマーを解除する
     */
    public final void cancel30sTimer() {
        Logger.debug("remove30sTimer()");
        // The delay is cancelled first, so a repeat check-in still in its cool-down cannot start
        // once the timeout has been cleared.
        cancelDelayTimer();

        if (timerRunnable != null) {
            Logger.debug("remove30sTimer() mHandler.removeCallbacks(m30secondTimerRunnable)");
            timerHandler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    public final void cancelDelayTimer() {
        Logger.debug("removeDelayTimer()");
        if (delayRunnable != null) {
            Logger.debug("removeDelayHandler() mDelayHandler.removeCallbacks(mDelayHandleRunnable)");
            delayHandler.removeCallbacks(delayRunnable);
            delayRunnable = null;
        }
    }

    /**
     * 店名を設定する（チェックイン成功・該当店なし 状態に移行する。）
     *
     * @param storeName
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
        // お店の名称を表示する。
        if (AppPreferences.isMonitoringEnabled(context)) {
            // Needs monitoring on and a non-empty name. Otherwise the name is only stored, and the
            // text and state stay as they are until setStoreName runs again.
            if (!TextUtils.isEmpty(this.storeName) && storeNameText != null) {
                String a = this.context.getString(R.string.check_in_store_name_last_move, this.storeName);
                storeNameText.setText(a);

                showNotFoundState();
            }
        }
    }

    /**
     * 該当店なし状態に移行。
     *
     */
    public final void showNotFoundState() {
        startView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.VISIBLE);

        clearLoadingAnimation();
    }

    /**
     * 監視タイマーの停止
     */
    @Override
    public void onDetachedFromWindow() {
        Logger.debug("onDetachedFromWindow()");
        super.onDetachedFromWindow();

        // Only the handler timers are cancelled here; the system alarm is left in place.
        cancel30sTimer();

        if(checkInController != null) {
            checkInController.listener = null;
        }
        // Unregistering stops the controller from calling back into a detached view. Clearing the
        // field turns the guarded controller uses into no-ops.
        checkInController = null;
    }

    @Override
    public void notifyValue(String broadcastValue, Object body) {
        switch (broadcastValue) {
            // 測位処理開始のブロードキャストを受け取った場合
            case "ACTION_START_ABF_MONITORING":
                // 測位処理が完了
                Logger.debug("startMonitor().onCompletion");
                // body must be a Boolean for this action. True marks the first start, which
                // switches the fragment to its check-in tab and shows the spinner.
                boolean isFirst = (Boolean)body;
                Logger.debug("startMonitor().onCompletion isFirst=" + String.valueOf(isFirst));
                if (isFirst) {
                    StoreFragment fragment = storeFragment();
                    fragment.setTabSelected(fragment.checkInSelected);

                    showLoadingState();
                }
                break;
            // 測位処理終了のブロードキャストを受け取った場合
            case "ACTION_STOP_ABF_MONITORING":
                // 測位処理の停止が完了
                Logger.debug("stopMonitor().onCompletion");
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyResult(String broadcastValue, ApiException2 e) {
        // Failures are only logged. The card's state is left as it was, and a pending 30-second
        // timeout still applies.
        Logger.error("onError action:" + broadcastValue + " e:" + e.toString());
        switch (broadcastValue) {
            case "ACTION_START_ABF_MONITORING":
                // 測位処理の開始に失敗
                Logger.debug("startMonitor().onError");
                break;
            default:
                break;
        }
    }

    @Override
    public void reportError(Exception e, ABFBeaconData abfBeaconData) {
        // Stops timers and the alarm first, then records the error before showing dialog 7: a
        // MonitoringException as given, anything else as OTHER_ERROR.
        stopMonitoring();
        if(e instanceof MonitoringException) {
            if(checkInController != null) {
                checkInController.lastResult = (MonitoringException) e;
            }
        } else {
            if(checkInController != null) {
                checkInController.lastResult = new MonitoringException(MonitoringException.ErrorCode.OTHER_ERROR);
            }
        }

        showDialog2(7);
    }

    @Override
    public void sendBeacon(String pushUrl, BeaconResponse response, ABFBeaconData abfBeaconData, String storeBeaconId) {
        // Only type "0" (to 0) and type "3" (to 1) count as a check-in. "1", "2" and any other
        // value go to the error state. A null errorCode throws in the string switch.
        int isCheckIn = -1; // 0 or 1のみcheckInを行う。
        switch(response.errorCode) {
            case "0":
                isCheckIn = 0;
                break;
            case "1":
                isCheckIn = 2;
                break;
            case "2":
                isCheckIn = 3;
                break;
            case "3":
                isCheckIn = 1;
                break;
        }
        switch(isCheckIn) {
            case 0: // check-in できた場合
            case 1:
                // Only the 30-second handler timer is removed; the system alarm is not cancelled
                // here.
                if (timerRunnable != null) {
                    timerHandler.removeCallbacks(timerRunnable);
                    timerRunnable = null;
                }
                // Re-applying the stored name moves the card to the not-found view when monitoring
                // is on and a name is set. The fragment's stamp list is then reloaded.
                setStoreName(storeName);
                storeFragment().refreshStampList();
                break;
            default:
                showErrorState();
                break;
        }
    }

    public void setCheckInListener(CheckInListener listener) {
        this.checkInListener = listener;
    }

    public void setOnClickListener(FragmentListener listener) {
        fragmentListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the fragment sets its listener through
        // setOnClickListener(FragmentListener).
        if(fragmentListener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.check_in_error_view || id == R.id.check_in_start_view) { // チェックインスタート
            // 位置情報サービスが有効かの確認
            if (!StoreFragment.ensureLocationPermission(storeFragment())) {
                return;
            } else {
                int dialogId = -1;
                // The do/while(false) is a block that break can leave. A failed check sets
                // dialogId and falls through to showDialog2: location off shows dialog 5, and
                // Bluetooth off shows dialog 6.
                do {
                    if (!CommonUtils.isLocationEnabled(context)) {
                        dialogId = 5;
                        break;
                    }
                    // Bluetooth有効チェック
                    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!bluetoothAdapter.isEnabled()) {
                        dialogId = 6;
                        break;
                    }

                    // クラウドIDが未登録か確認する
                    String cloudId = AppPreferences.getMembersNumber(context);
                    // A missing member number shows dialog 2 and returns without starting
                    // monitoring.
                    if (TextUtils.isEmpty(cloudId)) {
                        // CloudIdが設定されていない場合
                        showDialog2(2);
                        return;
                    }

                    Logger.debug("startMonitor()");
                    // 前回トライした時のエラーを無き物にする
                    if(checkInController != null) {
                        checkInController.lastResult = null;
                    }

                    // A first start happens when monitoring is not yet enabled. It loads check-in
                    // data and arms the 30-second timeout without the spinner, which notifyValue
                    // shows when the first-start broadcast arrives.
                    final boolean isFirst = !AppPreferences.isMonitoringEnabled(context);
                    if (isFirst) {
                        if(checkInController != null) {
                            checkInController.loadCheckInData();
                        }

                        // 30秒タイマーをセット
                        start30SecondTimer();
                    } else {
                        // A repeat start shows the spinner at once and clears the 5-minute flag
                        // and alarm. It then loads the campaign and waits 3 seconds before
                        // StoreMonitorRunnable runs.
                        showLoadingState();
                        // 5分タイマーを事前に終了
                        RenteNorApplication.setCheckIn5minutesFlag(false);
                        AlarmCanceller.getInstance();
                        AlarmCanceller.cancelFiveMinuteAlarm(context);
                        if(checkInController != null) {
                            checkInController.loadCheckInCampaign();
                        }

                        // 2回目以降のチェックインは3秒クールタイムを入れる。
                        cancelDelayTimer();
                        Logger.debug("startMonitor() mDelayHandler.postDelayed");
                        StoreMonitorRunnable monitorRunnable = new StoreMonitorRunnable(this);
                        delayRunnable = monitorRunnable;
                        delayHandler.postDelayed(monitorRunnable, 3000);
                    }
                    // In both branches, right after the request is started, the stamp card takes its
                    // monitoring look: title and count active, the start message hidden (the
                    // state StoreFragment gives it when monitoring is already on). The card is
                    // absent for logged-out users.
                    StoreCheckInStampView stampView = storeFragment().stampView;
                    if (stampView != null) {
                        stampView.setExpireColor(true);
                        stampView.setLoadingVisible(false);
                        stampView.setStampCountColor(true);
                    }
                    return;
                }
                while(false);

                showDialog2(dialogId);
            }
        } else if (id == R.id.check_in_store_name_explain_link) {
            // A tap on the name link opens the fragment's check-in option sheet.
            storeFragment().checkInOptionSheet.showDialog();
        }
    }

    /**
     * The StoreFragment whose page holds this view; the listeners it sets are its own inner
     * classes.
     */
    private StoreFragment storeFragment() {
        // FragmentManager.findFragment throws IllegalStateException when the view is not inside a
        // fragment, so every caller relies on being hosted by StoreFragment.
        return FragmentManager.findFragment(this);
    }

    /**
     * Dialogs are shown only when hosted in RenteNorActivity; otherwise the request is
     * dropped.
     */
    public final void showDialog2(int dialogId) {
        if (this.context instanceof RenteNorActivity) {
            ((RenteNorActivity) this.context).showDialog(dialogId);
        }
    }

    public final void clearLoadingAnimation() {
        ImageView iv = (ImageView)findViewById(R.id.check_in_loading_image);
        // Stops the spinner started by showLoadingState; on an image with no animation, this has
        // no effect.
        iv.clearAnimation();
    }
}
