/*
 * Runs the launch screen: it reads how the app was opened from the starting Intent, loads
 * application data in the background, checks the app version, keeps the splash up for at least
 * SHOW_SPLASH_MINIMUM_TIME, and then routes to maintenance, login, sign-up or the main activity.
 * Control passes through mUiHandler, whose message codes chain the steps: 1 or 2 after the data
 * load, 0 to route, 3 to 5 for the entrance animations, and 6 for a delayed login launch. Launch
 * flags gathered in initView are stored in fields and read later, when message 0 arrives. A
 * looping background video plays on a SurfaceView when one is assigned, tied to the resume,
 * surface and stop callbacks.
 */
package jp.co.rentenor.crewmembersapp.activity;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.callback.StartupAlphaListener;
import app.callback.WelcomeAnimationListener;
import app.callback.LogoAlphaListener;
import app.callback.LoginButtonAnimationListener;
import app.callback.ButtonAlphaListener;
import app.callback.SignUpAnimationListener;
import app.callback.SplashCheckRunnable;
import app.data.KarteManager;
import app.data.AnalyticsTracker;
import app.data.ColorSettings;
import app.client.core.common.model.api.ApplicationData;
import app.store.request.DeviceRegistration;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.AppSettingsHolder;
import app.util.CommonUtils;
import app.util.UrlUtils;
import app.net.callback.ProgressListener;

import java.io.IOException;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.login.LoginActivity;
import jp.co.rentenor.crewmembersapp.activity.login.SignUpActivity;

import n.a.a;

// アプリのSplashActvity（起動画面）
public class StartupActivity extends Activity
        implements SurfaceHolder.Callback,
        ProgressListener {

    /**
     * ボタン2回以上押し禁止のためのもの
     */
    public boolean mIsLocked = false;
    /**
     * Any message clears the tap lock. release() posts one 500 ms after locking, so the buttons'
     * mIsLocked checks ignore a second tap inside that window.
     */
    public Handler mCounter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mIsLocked = false;
        }
    };

    /**
     * Locks the buttons and schedules the unlock. Example: a tap at 0 ms sets mIsLocked, a tap at
     * 300 ms returns early, and from 500 ms taps are accepted again, unless
     * setButtonsEnable(false) has disabled the views.
     */
    public void release() {
        mIsLocked = true;
        if (mCounter != null) {
            mCounter.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Filled by notifyValue after a successful data load and read by checkAppVersion, which treats
     * null as having no version information.
     */
    public ApplicationData mAppData;

    /**
     * Root view inflated in initView. The lookups in showTopView go through it, and onPause
     * releases its images once the activity is finishing.
     */
    public FrameLayout mStartupLayout;

    public RelativeLayout mTopLayout;
    public LinearLayout mButtonTopLayout;
    public View mWelcomeTextView;
    /**
     * Set in showTopView and null until it runs, which is why onResume, setTopViewVisibility and
     * setButtonsEnable check each one for null first.
     */
    public View mStartBtn;
    public View  mToSignupBtn;
    public View  mToLoginBtn;

    // プッシュ通知起動フラグ
    public boolean mStartByRemotePush = false;
    /**
     * Message id of a push launch, copied into the main activity's Intent by
     * startRenteNorActivityForMessage. It is null when the extra is absent.
     */
    public String mRemotePushMessageId;

    // チェックイン通知起動フラグ
    public boolean mStartByCheckInPush = false;
    /**
     * Check-in details are read from the Intent only when startByCheckInPush is true, and
     * startRenteNorActivityForBanner forwards them unchanged.
     */
    public String mCheckInPoint;
    public String mCheckInStamp;
    public String mCheckInStampKind;
    public String mCheckInMessage;
    public String mCheckInShopName;

    // 近店通知起動フラグ
    public boolean mStartByNearShopPush = false;
    /**
     * Set in initView only when bdash_launch_notification equals 1 and bdash_launch_param is
     * non-empty. That path reads none of the other launch extras.
     */
    public boolean mStartByRemotePushBDash = false;
    public String mRemotePushBDashMessageId;
    /**
     * Read only when the Intent has a startByNearShopCode extra, then forwarded by
     * startRenteNorActivityForNearByShop.
     */
    public String mStartByNearShopCode;
    public String mStartByRemotePushMessage;

    /**
     * Loaded from AppPreferences.isNotLoginFlag in initView. The push routes in message 0 are
     * taken only when it is false, and it is passed as startFromNotLogin when message 0 opens
     * login.
     */
    public boolean mFirstLunch = true;

    // 閉じるボタンで戻って来たかどうか
    public boolean mStartByCloseButton = false;

    /**
     * Screen key taken from the app_type extra or from UrlUtils.parseAppTypeUrl. An empty value,
     * the default, means startRenteNorActivity forwards no target.
     */
    public String mRyionKey = "";

    /**
     * Forwarded together with mRyionKey as the parameter extra.
     */
    public String mLaunchParameter = "";

    /**
     * Set by onNewIntent and consumed once by onResume, which opens login in sign-up mode and then
     * clears it.
     */
    public boolean mStartBySignUp = false;

    // 起動時チェック処理のタイミング把握用
    public long mSplashStartTime = 0;
    /**
     * Both stamps come from System.currentTimeMillis(). The start is set only on a normal launch,
     * and the end when the data load succeeds or fails; showSplashCheck compares their difference
     * with SHOW_SPLASH_MINIMUM_TIME.
     */
    public long mSplashEndTime = 0;

    // VideoView関連
    public MediaPlayer mMediaPlayer = null;
    public SurfaceView mVideo = null;
    /**
     * Non-null only between createSurfaceHolder and surfaceDestroyed. prepareVideo does nothing
     * while it is null.
     */
    public SurfaceHolder mVideoHolder = null;

    /**
     * Makes initView run only on the first onResume, so coming back from login or sign-up neither
     * rebuilds the screen nor re-reads the launch Intent.
     */
    public boolean mResumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.a("onCreate(" + savedInstanceState + ")");

        // The presenter is created here and released in onDestroy. This activity is set as its
        // ProgressListener, whose notifyValue and notifyResult methods turn data-load outcomes
        // into mUiHandler messages.
        mPresenter = new DeviceRegistration(getApplicationContext());
        mPresenter.listener = this;

        // 表示カラーリングを設定
        ColorSettings.instance.color = CommonUtils.MemberRank.WHITE;
    }

    @Override
    public void onStart() {
        super.onStart();
        a.a("onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        a.a("onResume()");

        // initView comes before the surface work because showTopView, called inside it, is what
        // assigns mVideo. Without it, createSurfaceHolder would find mVideo null and return.
        if (!mResumed) {
            mResumed = true;
            initView();
        }

        // A null holder means there is no surface yet, or surfaceDestroyed has run. Registering
        // the callback leads to surfaceCreated, which prepares the video. With a live holder, the
        // player released in onStop is rebuilt directly.
        if (mVideoHolder == null) {
            a.a("onResume: createSurfaceHolder");
            createSurfaceHolder();
        } else {
            a.a("onResume: prepareVideo");
            prepareVideo();
        }

        // Runs after onNewIntent set the flag. It broadcasts the finish action, shows the top view
        // fully visible, and opens login in sign-up mode. The flag is then cleared so a later
        // resume does not repeat this.
        if (mStartBySignUp) {
            Intent reloadIntent = new Intent();
            reloadIntent.setAction("jp.co.rentenor.crewmembersapp.FINISH_ACTIVITY_ACTION");
            sendBroadcast(reloadIntent);
            showTopView(false);
            setTopViewVisibility(true);

            startLoginActivity(false,true,false);
            mStartBySignUp = false;
        }

        //画面遷移直後の二重押し禁止処理
        if (mToSignupBtn != null) {
            // Buttons disabled by setButtonsEnable(false) when a screen was opened are re-enabled
            // on each return here.
            mToSignupBtn.setEnabled(true);
        }

        if (mStartBtn != null) {
            mStartBtn.setEnabled(true);
        }

        if (mToLoginBtn != null) {
            mToLoginBtn.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        a.a("onPause()");

        // Images are released only when the activity is finishing, because a paused activity that
        // stays alive still shows the layout.
        if (isFinishing()) {
            CommonUtils.releaseImages(mStartupLayout);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        a.a("onStop()");

        // The player is released on every stop, and onResume builds a new one through prepareVideo
        // or the surface callback.
        stopVideo();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        a.a("onNewIntent(" + intent + ")");

        if (intent != null) {
            // A missing extra resets the flag to false. The application-wide sign-up completion
            // flag below can still set it, and that flag is cleared so it is consumed only once.
            mStartBySignUp = intent.getBooleanExtra("startBySignup",false);
        }

        if (RenteNorApplication.getSignUpCompletion()) {
            mStartBySignUp = true;
            RenteNorApplication.setSignUpCompletion(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a.a("onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

        // Only RESULT_OK with data and requestCode 1, the code used by startLoginActivity, routes
        // onward. RESULT_OK with data and another request code returns without touching the
        // buttons, and every other result re-enables them.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {//ログインからの返り値
                boolean isLogin = data.getBooleanExtra("key_login", false);
                boolean noneLogin = data.getBooleanExtra("key_not_login", false);

                // ログイン、サインアップの場合
                if (isLogin) {
                    // The top view is hidden before the transition, and key_sing_up is passed
                    // through to the main activity.
                    setTopViewVisibility(false);

                    boolean isSignUp = data.getBooleanExtra("key_sing_up", false);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("key_sing_up", isSignUp);
                    startRenteNorActivity(intent);
                    // NotLoginの場合
                } else if (noneLogin) {
                    setTopViewVisibility(false);
                    startRenteNorNotLogin();
                } else {
                    // Neither flag is set, so the user stays on this screen and the buttons come
                    // back.
                    setButtonsEnable(true);
                }
            }
            return;
        }
        setButtonsEnable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a.a("onDestroy()");

        // Detaching the listener and dropping pending handler messages stops delayed messages,
        // such as the 1000 ms message 6, from acting on a destroyed activity.
        mPresenter.listener = null;
        mPresenter = null;
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * ビューの初期化処理
     */
    private void initView() {
        a.a("initView()");
        // Inflated without a parent. It is attached by setContentView, either in showTopView or in
        // the login branch below.
        mStartupLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_startup, null);

        // 起動時のIntentを解析
        Intent intent = getIntent();

        boolean startByLogout = false;
        boolean startByAuthError = false;
        boolean startByLogin = false;
        boolean startBySignup = false;

        if (intent != null) {
            // B Dashの通知から起動された場合
            if (1 == intent.getIntExtra("bdash_launch_notification", 0)) {
                // The notification path reads only bdash_launch_param. An empty value leaves the
                // push flag false, so message 0 routes as for a normal start.
                String launchParam = intent.getStringExtra("bdash_launch_param");
                if (!TextUtils.isEmpty(launchParam)) {
                    mStartByRemotePushBDash = true;
                    mRemotePushBDashMessageId = launchParam;
                }
            } else {
                startByLogout = intent.getBooleanExtra("startByLogout", false);
                startByAuthError = intent.getBooleanExtra("startByAuthError", false);
                startByLogin = intent.getBooleanExtra("startByLogin", false);
                startBySignup = intent.getBooleanExtra("startBySignup", false);
                mStartByCloseButton = intent.getBooleanExtra("startByCloseButton", false);
                // Near-shop mode depends on whether the extra is present, not on its value.
                mStartByNearShopPush = intent.hasExtra("startByNearShopCode");
                mStartByRemotePush = intent.getBooleanExtra("startByRemotePush", false);
                mRemotePushMessageId = intent.getStringExtra("startByRemotePushMessageId");
                mStartByCheckInPush = intent.getBooleanExtra("startByCheckInPush", false);
                if (mStartByCheckInPush) {
                    mCheckInPoint = intent.getStringExtra("check_in_point");
                    mCheckInStamp = intent.getStringExtra("check_in_stamp");
                    mCheckInStampKind = intent.getStringExtra("check_in_stamp_kind");
                    mCheckInMessage = intent.getStringExtra("check_in_message");
                    mCheckInShopName = intent.getStringExtra("check_in_shop_name");
                }
                if (mStartByNearShopPush) {
                    mStartByNearShopCode = intent.getStringExtra("startByNearShopCode");
                    mStartByRemotePushMessage = intent.getStringExtra("startByRemotePushMessage");
                }
                // Both values are overwritten below when the Intent carries data.
                mRyionKey = intent.getStringExtra("app_type");
                mLaunchParameter = intent.getStringExtra("parameter");
                // A link (a VIEW intent) names the screen in its query instead: app_type and its target.
                if (intent.getData() != null) {
                    // The buffer is passed to parseAppTypeUrl, and its contents afterwards become
                    // mLaunchParameter.
                    StringBuffer parameter = new StringBuffer();
                    mRyionKey = UrlUtils.parseAppTypeUrl(intent.getData(), parameter);
                    mLaunchParameter = parameter.toString();
                }
            }
        }

        // 未ログインフラグを取得
        mFirstLunch = AppPreferences.isNotLoginFlag(this);

        // ログアウト、認証エラー、ログイン、サインアップ、閉じるボタンから起動された場合
        if (startByLogout || startByAuthError || startByLogin || startBySignup || mStartByCloseButton) {
            // Logout, auth error and close button share one path. Other screens are told to finish
            // through the broadcast, the top view is shown fully visible without the entrance
            // animation, and login opens unless the launch came from the close button.
            if (startByLogout || startByAuthError || mStartByCloseButton) {
                Intent finishIntent = new Intent();
                finishIntent.setAction("jp.co.rentenor.crewmembersapp.FINISH_ACTIVITY_ACTION");
                sendBroadcast(finishIntent);

                showTopView(false);
                setTopViewVisibility(true);

                if (!mStartByCloseButton) {
                    startLoginActivity(false,false,false);
                }
            } else if (startBySignup) {
                // A sign-up launch also broadcasts and shows the top view, then opens login in
                // sign-up mode.
                Intent finishIntent = new Intent();
                finishIntent.setAction("jp.co.rentenor.crewmembersapp.FINISH_ACTIVITY_ACTION");
                sendBroadcast(finishIntent);
                showTopView(false);
                setTopViewVisibility(true);

                if (!mStartByCloseButton) {
                    startLoginActivity(false,true,false);
                }
            } else if (startByLogin) {
                // Login launch: a loading overlay is shown instead of the top view, and message 6,
                // sent after 1000 ms, chooses between login and the main activity.
                FrameLayout loadingLayout = (FrameLayout) mStartupLayout.findViewById(R.id.V_Loading);
                loadingLayout.setVisibility(View.VISIBLE);
                setContentView(mStartupLayout);

                Intent finishIntent = new Intent();
                finishIntent.setAction("jp.co.rentenor.crewmembersapp.FINISH_ACTIVITY_ACTION");
                sendBroadcast(finishIntent);

                mUiHandler.sendEmptyMessageDelayed(6, 1000);
            }
            // 通常起動
        } else {
            // Normal launch: the top view is built with its parts at alpha 0, so the entrance
            // animations started from message 0 reveal them.
            showTopView(true);
            setTopViewVisibility(false);

            // The splash clock starts here, before the data load.
            mSplashStartTime = System.currentTimeMillis();

            // The language code is stored under application_language in first_exec_flag_pref and
            // is also passed to the data load.
            String currentLangCode = CommonUtils.getLanguageCode(this);
            // アプリの言語コードを取得し端末に保存
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("application_language", currentLangCode);
            editor.apply();

            // アプリケーションデータを取得し、結果をPresenterに渡す
            DeviceRegistration presenter = mPresenter;
            // Local copies are captured so the callbacks keep these references after onDestroy
            // sets mPresenter to null. The load runs on the io scheduler, and its outcome is
            // delivered on the main thread.
            Context applicationContext = getApplicationContext();
            Observable.fromCallable(() -> DeviceRegistration.loadApplicationData(applicationContext, currentLangCode))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> presenter.onApplicationDataSuccess((ApplicationData) result),
                            error -> presenter.onApplicationDataError(error),
                            DeviceRegistration::onApplicationDataComplete,
                            DeviceRegistration::onApplicationDataSubscribe);
        }
    }

    /**
     * Created in onCreate and set to null in onDestroy.
     */
    public DeviceRegistration mPresenter;

    /**
     * プッシュリグレーションIDの取得
     */
    public final void getRegistrationId() {
        a.a("getRegistrationId()");
        // Token flow: emitMessageToken produces the token on an io thread, registerMessageToken
        // sends it, and the result or error reaches the presenter on the main thread.
        // startRenteNorActivity and the three push launchers call this before leaving.
        DeviceRegistration presenter = mPresenter;
        // トークンを取得してサーバーに登録する
        Observable.create(emitter -> presenter.emitMessageToken(emitter))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(token -> presenter.registerMessageToken(token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> presenter.onRegisterTokenSuccess((DeviceRegistration.TokenResult) result),
                        error -> presenter.onRegisterTokenError(error),
                        DeviceRegistration::onRegisterTokenComplete,
                        DeviceRegistration::onRegisterTokenSubscribe);
    }

    @Override
    public void notifyValue(String actionName, Object result) {
        // On a successful data load, the end time is stamped, the data is kept both here and in
        // AppSettingsHolder, and message 1 starts the version check. A refresh-token result needs
        // nothing more.
        if (actionName.equals("ACTION_GET_APPLICATION_DATA")) {
            a.a("アプリケーションデータ取得成功");
            mSplashEndTime= System.currentTimeMillis();
            mAppData = (ApplicationData) result;
            //全体の設定保持
            AppSettingsHolder.INSTANCE.appData = mAppData;

            mUiHandler.sendEmptyMessage(1);

        } else if (actionName.equals("ACTION_REGISTER_REFRESH_TOKEN")) {
            a.a("RegisterRefreshToken complete");
        }
    }

    @Override
    public void notifyResult(String actionName, ApiException2 e) {
        a.b("onError action:" + actionName + " e:" + e.toString());
        // Only a failed data load matters here. The end time is stamped and message 2 goes
        // straight to the splash check, skipping the version check.
        if (actionName.equals("ACTION_GET_APPLICATION_DATA")) {
            a.a("アプリケーションデータ取得失敗");

            mSplashEndTime= System.currentTimeMillis();
            mUiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * スプラッシュの最低表示時間を確認する
     */
    public static void showSplashCheck(StartupActivity activity) {
        a.a("showSplashCheck()");

        // Example: a start at 10000 ms and an end at 10800 ms give 800 ms, under 2000, so
        // SplashCheckRunnable runs on a new thread. An end at 12500 ms gives 2500 ms, and message
        // 0 is sent at once.
        long progressTime = activity.mSplashEndTime - activity.mSplashStartTime;

        if ((progressTime) < SHOW_SPLASH_MINIMUM_TIME) {
            new Thread(new SplashCheckRunnable(activity)).start();
        } else {
            activity.mUiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * トップアニメーション開始
     */
    public final void startTopAnimation() {
        a.a("startTopAnimation()");
        // トップ画像の白→キャラクター表示Alpha
        final FrameLayout topImageLayout = (FrameLayout) findViewById(R.id.V_TopImage);
        final FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.V_Bottom);

        final View whiteBackground = findViewById(R.id.V_TopImage_White);
        final View topBackground = findViewById(R.id.V_TopImage_Black);
        final View topCharaImage = findViewById(R.id.nekokun_top);

        topCharaImage.getY();
        // The character image is offset downward by its own height.
        topCharaImage.setTranslationY(topCharaImage.getHeight());

        PropertyValuesHolder whiteHolder = PropertyValuesHolder.ofFloat("whiteAlpha", 1, 0);
        PropertyValuesHolder blackHolder = PropertyValuesHolder.ofFloat("blackAlpha", 0, 1);

        float startY = bottomLayout.getY();
        float targetY = topImageLayout.getY();

        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("y", startY, targetY );

        // Over 1000 ms, the white layer fades from 1 to 0, the black layer fades from 0 to 1, and
        // the bottom layout slides from its own Y up to the top image's Y.
        ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(blackHolder, whiteHolder, yHolder);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float whiteAlpha = (Float) animation.getAnimatedValue("whiteAlpha");
                float blackAlpha = (Float) animation.getAnimatedValue("blackAlpha");
                float y = (Float) animation.getAnimatedValue("y");

                whiteBackground.setAlpha(whiteAlpha);
                topBackground.setAlpha(blackAlpha);
                bottomLayout.setY(y);
            }
        });
        va.setDuration(1000);
        va.start();
        // The end handler sets the final values exactly, then sends message 3 to begin the welcome
        // text animation.
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                a.a("startTopAnimation().onAnimationStart(" + animation + ")");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                a.a("startTopAnimation().onAnimationRepeat(" + animation + ")");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                a.a("startTopAnimation().onAnimationEnd(" + animation + ")");
                whiteBackground.setAlpha(0);
                topBackground.setAlpha(1);
                bottomLayout.setY(topImageLayout.getY());
                mUiHandler.sendEmptyMessage(3);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                a.a("startTopAnimation().onAnimationCancel(" + animation + ")");
            }
        });
    }

    /**
     * Welcomeテキストをアニメーションさせる
     */
    public static void startWelcomeTextAnimation(StartupActivity activity) {
        a.a("startWelcomeTextAnimation()");
        // Example: an origin Y of 400 with an offset dimension of 60 gives a path from 460 up to
        // 400 while alpha goes from 0 to 1. The animation starts after 500 ms and lasts 500 ms,
        // and the listener receives originWelcomeTextY as the resting position.
        final float originWelcomeTextY = activity.mWelcomeTextView.getY();
        float welcomnTextY = activity.getResources().getDimension(R.dimen.welcome_text_offset_y);

        float startWelcomeY = originWelcomeTextY + welcomnTextY;
        float targetWelcomeY = originWelcomeTextY;

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha",0,1);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("y", startWelcomeY, targetWelcomeY);

        ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(alphaHolder, yHolder);
        va.addUpdateListener(new StartupAlphaListener(activity));
        va.setStartDelay(500);
        va.setDuration(500).start();

        va.addListener(new WelcomeAnimationListener(activity, originWelcomeTextY));
    }


    /**
     * 既存の会員様アニメーション開始.
     */
    public static void startLoginButtonAnimation(StartupActivity activity) {
        a.a("startLoginButtonAnimation()");
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha",0,1);
        // A 500 ms alpha fade from 0 to 1. Updates go to LogoAlphaListener and lifecycle events go
        // to LoginButtonAnimationListener.
        ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(alphaHolder);
        va.addUpdateListener(new LogoAlphaListener(activity));
        va.setDuration(500).start();

        va.addListener(new LoginButtonAnimationListener(activity));
    }

    /**
     * 新規会員登録アニメーション開始.
     */
    public static void startSignUpButtonAnimation(StartupActivity activity) {
        a.a("startSignUpButtonAnimation()");
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha",0,1);
        // Same 500 ms fade, with updates going to ButtonAlphaListener and lifecycle events going
        // to SignUpAnimationListener.
        ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(alphaHolder);
        va.addUpdateListener(new ButtonAlphaListener(activity));
        va.setDuration(500).start();

        va.addListener(new SignUpAnimationListener(activity));
    }


    /**
     * プッシュ通知からの起動
     */
    private void startRenteNorActivityForMessage() {
        a.a("startRenteNorActivityForMessage()");
        getRegistrationId();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // With CLEAR_TOP, activities above an existing RenteNorActivity in the task are cleared
        // instead of a new copy being stacked on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A remote push takes precedence when both push flags are set, so only one source's extras
        // are added.
        if (mStartByRemotePush) {
            intent.putExtra("startByRemotePush", true);
            intent.putExtra("startByRemotePushMessageId", mRemotePushMessageId);
        } else if (mStartByRemotePushBDash) {
            intent.putExtra("startByRemotePushBDash", true);
            intent.putExtra("startByRemotePushBDashMessageId", mRemotePushBDashMessageId);
        }

        intent.setComponent(new ComponentName(getApplicationContext(), RenteNorActivity.class));

        launchIntentAndFinish(intent);
    }

    /**
     * 近店通知起動
     */
    private void startRenteNorActivityForNearByShop() {
        a.a("startRenteNorActivityForNearByShop()");
        getRegistrationId();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The near-shop code and message are forwarded even when null, since only the extra's
        // presence selected this route.
        intent.putExtra("startByNearShopCode", mStartByNearShopCode);
        intent.putExtra("startByRemotePushMessage", mStartByRemotePushMessage);
        intent.setComponent(new ComponentName(getApplicationContext(), RenteNorActivity.class));

        launchIntentAndFinish(intent);
    }

    /**
     * チェックイン通知からの起動
     */
    private void startRenteNorActivityForBanner() {
        a.a("startRenteNorActivityForBanner()");
        getRegistrationId();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The check-in flag and all five details go to the main activity, which presents them.
        intent.putExtra("startByCheckInPush", true);
        intent.putExtra("check_in_point", mCheckInPoint);
        intent.putExtra("check_in_stamp", mCheckInStamp);
        intent.putExtra("check_in_stamp_kind", mCheckInStampKind);
        intent.putExtra("check_in_message", mCheckInMessage);
        intent.putExtra("check_in_shop_name", mCheckInShopName);
        intent.setComponent(new ComponentName(getApplicationContext(), RenteNorActivity.class));

        launchIntentAndFinish(intent);
    }

    /**
     * ログイン画面を表示する.
     *
     * @param animated  trueの場合はアニメーション表示する.
     */
    public final void startLoginActivity(boolean animated, boolean startFromSignUp, boolean startFromNotLogin) {
        a.a("startLoginActivity(" + animated + "," + startFromSignUp + "," + startFromNotLogin + ")");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(getApplicationContext(),LoginActivity.class));
        // A not-logged-in launch sends all three origin flags as false. Otherwise the screen is
        // marked as opened from the top and told whether sign-up mode applies. Request code 1 is
        // what onActivityResult matches.
        if (!startFromNotLogin) {
            intent.putExtra("startFromTop",true);
            intent.putExtra("startFromSignUp",startFromSignUp);
        } else {
            intent.putExtra("startFromTop",false);
            intent.putExtra("startFromSignUp",false);
            intent.putExtra("startFromMypage",false);
        }
        intent.putExtra("startFromNotLogin",startFromNotLogin);
        startActivityForResult(intent, 1);

        if (animated) {
            // The slide-up transition is applied right after the start call, which is when
            // overridePendingTransition takes effect.
            overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
        }
    }

    /**
     * サインアップ画面を表示する.
     *
     * @param animated  trueの場合はアニメーション表示する.
     */
    private void startSignUpActivity(boolean animated) {
        a.a("startSignUpActivity(" + animated + ")");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(getApplicationContext(),SignUpActivity.class));
        // Started without a result, so onActivityResult is not called for it; the buttons are
        // re-enabled by onResume instead.
        startActivity(intent);
        if (animated) {
            overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
        }
    }

    /**
     * RenteNorActivityを起動する.
     */
    public final void startRenteNorActivity(Intent intent) {
        a.a("startRenteNorActivity()");
        getRegistrationId();

        // The key and parameter are forwarded only when a key is present, whereas
        // startRenteNorNotLogin always forwards them.
        if (!TextUtils.isEmpty(mRyionKey)) {
            intent.putExtra("app_type", mRyionKey);
            intent.putExtra("parameter", mLaunchParameter);
        }

        intent.setComponent(new ComponentName(getApplicationContext(), RenteNorActivity.class));
        launchIntentAndFinish(intent);
    }

    public final void startRenteNorNotLogin() {
        new Throwable();
        // Opens the main activity in not-logged-in mode, records the not-login flag in
        // AppPreferences (read back into mFirstLunch on a later launch), and finishes.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("startByNotLogin", true);
        intent.putExtra("app_type", mRyionKey);
        intent.putExtra("parameter", mLaunchParameter);
        intent.setComponent(new ComponentName(getApplicationContext(), RenteNorActivity.class));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
        AppPreferences.setNotLoginFlag(this, true);
        finish();
    }

    public final void setTopViewVisibility(boolean IsVisible) {
        a.a("setTopViewVisibility(" + IsVisible + ")");
        // When visible, the top image, buttons and welcome text get alpha 1, and 0 otherwise.
        // Hidden buttons also stop taking clicks, and the bottom layout gets the inverse alpha.
        // findViewById finds these views only after setContentView.
        FrameLayout topLayout = (FrameLayout) findViewById(R.id.V_TopImage);
        if (topLayout != null) {
            topLayout.setAlpha(IsVisible ? 1 : 0);
        }

        if (mButtonTopLayout != null) {
            mButtonTopLayout.setAlpha(IsVisible ? 1 : 0);
        }

        if (mWelcomeTextView != null) {
            mWelcomeTextView.setAlpha(IsVisible ? 1 : 0);
        }

        if (mStartBtn != null) {
            mStartBtn.setAlpha(IsVisible ? 1 : 0);
            mStartBtn.setClickable(IsVisible);
        }

        if (mToSignupBtn != null) {
            mToSignupBtn.setAlpha(IsVisible ? 1 : 0);
            mToSignupBtn.setClickable(IsVisible);
        }

        if (mToLoginBtn != null) {
            mToLoginBtn.setAlpha(IsVisible ? 1 : 0);
            mToLoginBtn.setClickable(IsVisible);
        }

        FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.V_Bottom);
        if (bottomLayout != null) {
            bottomLayout.setAlpha(IsVisible ? 0 : 1);
        }
    }

    @Override
    public void finalize() throws Throwable {
        hashCode();
        super.finalize();
    }

    public final void launchIntentAndFinish(Intent intent) {
        // キーボードを閉じてから遷移する
        if (getCurrentFocus() != null) {
            InputMethodManager imManager
                    = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
        finish();
    }

    /**
     * In milliseconds. showSplashCheck compares it with the time the data load took.
     */
    public static final int SHOW_SPLASH_MINIMUM_TIME = 2000;

    /**
     * Set by checkAppVersion when it returns 4. Message 0 then opens MaintenanceActivity before
     * any other route.
     */
    public boolean mMaintenanceFlag = false;

    /**
     * RenteNorActivityを起動する
     */
    public static void launchRenteNor(StartupActivity activity) {
        // Opens the main activity with no extras beyond the key and parameter that
        // startRenteNorActivity adds.
        activity.startRenteNorActivity(new Intent(Intent.ACTION_MAIN));
    }

    @Override
    public Dialog onCreateDialog (int id) {
        a.a("onCreateDialog(" + id + ")");
        // Reached through showDialog; the platform creates the dialog for each id once and reuses
        // it. Id 1 is a forced update, 2 a recommended update, 3 a store-not-available notice, and
        // any other id gives null.
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater =
                (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View content = layoutInflater.inflate(R.layout.dialog_message,null);

        TextView textView = (TextView)content.findViewById(R.id.V_DialogText);
        switch (id) {
            case 2:
                // アップデート推奨
                textView.setText(R.string.string_application_update_dialog_message);
                builder.setView(content);

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        a.a("onCreateDialog().builder.onCancel(" + dialog + ")");
                        // A recommended update can be declined, so cancelling it continues the
                        // start-up with message 0, as the negative button and back also do.
                        mUiHandler.sendEmptyMessage(0);
                    }
                });

                builder.setNegativeButton(R.string.string_application_update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a.a("onCreateDialog().builder.R.string.string_application_update_dialog_cancel.onClick(" + dialog + "," + which + ")");
                        mUiHandler.sendEmptyMessage(0);
                    }
                });

                builder.setPositiveButton(R.string.string_application_update_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a.a("onCreateDialog().builder.R.string.string_application_update_dialog_positive.onClick(" + dialog + "," + which + ")");
                        // Store link for this package. If nothing can open it, startActivity
                        // throws and dialog 3 is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=jp.co.rentenor.crewmembersapp"));
                        try {
                            // If nothing can open the store link, dialog 3 is requested. finish()
                            // runs only when the store opens.
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            showDialog(3);
                        }
                    }
                });

                builder.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        a.a("onCreateDialog().builder.onKey(" + dialog +
                                "," + keyCode + "," + event + ")");
                        switch (keyCode) {
                            case KeyEvent. KEYCODE_BACK:
                                mUiHandler.sendEmptyMessage(0);
                                break;
                        }
                        return false;
                    }
                });
                dialog = builder.create();
                break;
            case 1:
                // アップデート強制
                textView.setText(R.string.string_application_update_dialog_force_message);
                builder.setView(content);

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        a.a("onCreateDialog().builder.onCancel(" + dialog + ")");
                        // A forced update offers no way to continue: cancel and back both finish
                        // the activity, and the store button is the only button.
                        finish();
                    }
                });

                builder.setPositiveButton(R.string.string_application_update_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a.a("onCreateDialog().builder.R.string.string_application_update_dialog_positive.onClick(" + dialog + "," + which + ")");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=jp.co.rentenor.crewmembersapp"));
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            showDialog(3);
                        }
                    }
                });

                builder.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        a.a("onCreateDialog().builder.onKey(" + dialog +
                                "," + keyCode + "," + event + ")");
                        switch (keyCode) {
                            case KeyEvent. KEYCODE_BACK:
                                finish();
                                break;
                        }
                        return false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                // ストアを開けなかった場合
                textView.setText(R.string.string_app_not_found_message);
                builder.setView(content);
                // The OK handler takes no further action; the dialog closes on the button press.
                builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                // Neither back nor an outside touch closes this notice, so only OK does.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Messageを受け取ってUI処理を実行するHandler
     */
    public Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            a.a("mUiHandler.handleMessage(" + msg + ")");
            // Messages that arrive after finish() are ignored, so a late animation end or delayed
            // message cannot start a second screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Maintenance takes priority over every other route.
                    if (mMaintenanceFlag) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName(getApplicationContext(), MaintenanceActivity.class));
                        startActivity(intent);
                        StartupActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
                        StartupActivity.this.finish();
                        break;
                    }
                    // Push launches go straight to the matching screen only when mFirstLunch is
                    // false and a device ID exists. If the ID is missing, the inner break is
                    // skipped and control reaches startTopAnimation.
                    if ((mStartByRemotePush || mStartByRemotePushBDash) && !mFirstLunch) {
                        if (!CommonUtils.isDeviceIdMissing(getApplicationContext())) {
                            startRenteNorActivityForMessage();
                            break;
                        }
                    } else if (mStartByNearShopPush && !mFirstLunch) {
                        if (!CommonUtils.isDeviceIdMissing(getApplicationContext())) {
                            startRenteNorActivityForNearByShop();
                            break;
                        }
                    } else if (mStartByCheckInPush && !mFirstLunch) {
                        if (!CommonUtils.isDeviceIdMissing(getApplicationContext())) {
                            startRenteNorActivityForBanner();
                            break;
                        }
                    } else {
                        // Ordinary launch with a device ID. With no genre selected, login opens,
                        // in sign-up mode when an access token is stored and in not-login mode
                        // when mFirstLunch is true. With a selected genre, the main activity
                        // opens.
                        if (!CommonUtils.isDeviceIdMissing(getApplicationContext())) {
                            if (AppPreferences.getSelectGenre(getApplicationContext()) == CommonUtils.Gender.NONE) {
                                startLoginActivity(false,
                                        !TextUtils.isEmpty(AppPreferences.getAccessToken(getApplicationContext())),
                                        mFirstLunch);
                            } else {
                                startRenteNorActivity(new Intent(Intent.ACTION_MAIN));
                            }
                            break;
                        }
                        // Without a device ID, a non-empty mRyionKey together with a selected
                        // genre and an already created main activity leads to the not-logged-in
                        // route. Otherwise the top animation plays so the user can choose.
                        if (!TextUtils.isEmpty(mRyionKey)
                                && AppPreferences.getSelectGenre(getApplicationContext()) != CommonUtils.Gender.NONE
                                && ((RenteNorApplication)getApplication()).isRentenorActivityCreated()) {
                            startRenteNorNotLogin();
                            break;
                        }
                    }
                    startTopAnimation();
                    break;
                case 1:
                    // Results 1 and 2 show the forced or recommended update dialog and wait for
                    // it, while 3 and 4 fall through to case 2. Example: result 4 has set
                    // mMaintenanceFlag, so the later message 0 opens maintenance.
                    int result = checkAppVersion(StartupActivity.this);
                    if (result != 3 && result != 4) {
                        if (result == 1) {
                            showDialog(1);
                        } else {
                            showDialog(2);
                        }
                        break;
                    }
                    // アップデート不要・メンテナンスの場合はそのままスプラッシュ確認へ進む
                case 2:
                    showSplashCheck(StartupActivity.this);
                    break;
                case 3:
                    // Message 3 comes from the end of the top animation.
                    startWelcomeTextAnimation(StartupActivity.this);
                    break;
                case 4:
                    startLoginButtonAnimation(StartupActivity.this);
                    break;
                case 5:
                    startSignUpButtonAnimation(StartupActivity.this);
                    break;
                case 6:
                    // Sent 1000 ms after a login launch. With no genre selected, login opens in
                    // sign-up mode; otherwise the main activity opens.
                    if (AppPreferences.getSelectGenre(getApplicationContext()) == CommonUtils.Gender.NONE) {
                        startLogin(StartupActivity.this, false, true);
                    } else {
                        launchRenteNor(StartupActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * バージョンチェック
     *
     * @return 1:アップデート強制 2:アップデート推奨 3:アップデート不要 4:メンテナンス
     */
    public static int checkAppVersion(StartupActivity activity) {
        a.a("updateAppCheck()");
        String requestVersion = "";
        String updateUrl = "";
        String targetVersion = "";
        String appVersion = "";

        // Without app data, or with an empty server version, the result is 3.
        if (activity.mAppData != null) {
            requestVersion = activity.mAppData.version;
            updateUrl = activity.mAppData.updateUrl;
        }

        // サーバーから返却されたバージョン情報の値を基準とする。
        if (!requestVersion.equals("")) {
            PackageInfo info = null;
            try {
                // A missing package leaves info null, and deviceVersion with it.
                info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String deviceVersion = null;
            if (info != null) {
                deviceVersion = info.versionName;
            }

            // Each version becomes three 3-digit groups, compared as one integer. Example: server
            // 2.1 becomes 002001000 and app 1.9.3 becomes 001009003, so 2001000 > 1009003. Server
            // 1.10 gives 001010000, which is also above 001009003.
            String[] requestVersionArray = requestVersion.split("\\.");
            for (int i = 0; i < requestVersionArray.length; i++) {
                targetVersion = targetVersion + String.format("%1$03d", Integer.valueOf(requestVersionArray[i]));
            }

            // Missing groups count as zero, so 2.1 gains a trailing 000.
            for (int i = requestVersionArray.length; i < 3; i++) {
                targetVersion = targetVersion + "000";
            }

            String[] appVersionArray = deviceVersion.split("\\.");
            for (int i = 0; i < appVersionArray.length; i++) {
                appVersion = appVersion + String.format("%1$03d", Integer.valueOf(appVersionArray[i]));
            }

            for (int i = appVersionArray.length; i < 3; i++) {
                appVersion = appVersion + "000";
            }

            // A server version not above the app's means no update: the result is 4, with
            // mMaintenanceFlag set as a side effect, when updateUrl starts with http, and 3
            // otherwise.
            if (Integer.valueOf(targetVersion).intValue() <= Integer.valueOf(appVersion).intValue()) {
                // 既にアップデートされている
                if (updateUrl != null && !updateUrl.isEmpty() && updateUrl.startsWith("http")) {
                    activity.mMaintenanceFlag = true;
                    return 4;
                } else {
                    // アップデート不要
                    return 3;
                }
            } else {
                // まだアップデートされていない
                String nextMajorVersion = targetVersion.substring(0, 3);
                String nowMajorVersion = appVersion.substring(0, 3);
                if (Integer.valueOf(nextMajorVersion) > Integer.valueOf(nowMajorVersion)) {
                    // アップデート強制
                    return 1;
                } else {
                    // アップデート推奨
                    return 2;
                }
            }
        } else {
            return 3;
        }
    }

    /**
     * ログイン画面を表示する
     */
    public static void startLogin(StartupActivity activity, boolean animated, boolean startFromSignUp) {
        // Always passes startFromNotLogin as false.
        activity.startLoginActivity(animated, startFromSignUp, false);
    }

    ////////////////////////////////////////////////////////////
    // VideoView関連
    ////////////////////////////////////////////////////////////
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        a.a("surfaceCreated START");
        // The surface now exists, so the player can be attached to it.
        prepareVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        a.a("surfaceChanged START");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        a.a("surfaceDestroyed START");
        // Clearing the holder makes the next onResume register a new callback instead of preparing
        // a player on a surface that no longer exists.
        mVideoHolder = null;
    }

    private void createSurfaceHolder() {
        a.a("createSurfaceHolder: IN");
        // No SurfaceView was assigned in showTopView, so no video plays.
        if (mVideo == null) {
            a.a("createSurfaceHolder: mVideo is null");
            return;
        }
        mVideoHolder = mVideo.getHolder();
        mVideoHolder.addCallback(this);
    }

    public final void prepareVideo() {
        a.a("prepareVideo: IN");
        if (mVideoHolder == null) {
            a.a("prepareVideo: mVideoHolder is null");
            return;
        }
        // A player is created only if none exists. onStop releases it, so after a stop a fresh one
        // is built here.
        if (mMediaPlayer == null) {
            a.a("prepareVideo: MediaPlayer is created.");
            mMediaPlayer = new MediaPlayer();
        }
        try {
            a.a("prepareVideo: start preparing video.");
            mMediaPlayer.setDisplay(mVideoHolder);
            mMediaPlayer.setDataSource(StartupActivity.this, Uri.parse("android.resource://jp.co.rentenor.crewmembersapp/2131689475"));
            // Preparation is asynchronous. Setup exceptions are caught, and the listeners below
            // are still attached.
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            a.a("[ERR]IllegalArgumentException: exception = " + e);
        } catch (IllegalStateException e) {
            a.a("[ERR]IllegalStateException: exception = " + e);
        } catch (IOException e) {
            a.a("[ERR]IOException: exception = " + e);
        }
        // The prepared listener removes itself and starts playback once. The completion listener
        // seeks to 0 and restarts, so the video loops.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                a.a("onPrepared");
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The background drawable is removed only when the first frame renders, so the
                // static image covers the surface until then.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideo.setBackground(null);
                }
                return false;
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                a.a("onError: what = " + what);
                if (mVideo != null) {
                    mVideo.setBackground(getResources().getDrawable(R.drawable.bg_startup_video));
                }
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener, which would restart playback. The static background is
                // restored instead.
                return true;
            }
        });
    }

    private void stopVideo() {
        a.a("stopVideo: IN");
        if (mMediaPlayer != null) {
            // Listeners are removed before stopping so completion cannot restart playback during
            // teardown. stop runs only while playing, then reset and release free the player.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);

            if (mMediaPlayer.isPlaying()) {
                a.a("stopVideo: mMediaPlayer stop.");
                mMediaPlayer.stop();
            }

            a.a("stopVideo: mMediaPlayer release.");
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVideo != null) {
            // The static background is restored so it shows until the next playback renders.
            mVideo.setBackground(getResources().getDrawable(R.drawable.bg_startup_video));
        }
    }

    /**
     * トップ画面を構成する.
     *
     */
    public final void showTopView(boolean showVideo) {
        a.a("showTopView(" + showVideo + ")");
        // Every lookup is made on mStartupLayout, which setContentView attaches at the end of this
        // method.
        mTopLayout = (RelativeLayout) mStartupLayout.findViewById(R.id.showTopView);
        FrameLayout bottomLayout = (FrameLayout) mTopLayout.findViewById(R.id.V_Bottom);

        // The video view is assigned only when the device ID is missing and mFirstLunch or
        // mStartByCloseButton is true. Otherwise mVideo stays null and no video plays.
        if (CommonUtils.isDeviceIdMissing(getApplicationContext()) && (mFirstLunch || mStartByCloseButton)) {
            mVideo = (SurfaceView) mTopLayout.findViewById(R.id.videoView);
        }

        // はじめるボタン
        mStartBtn = mTopLayout.findViewById(R.id.V_Start_Button);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //画面遷移直後の二重押し禁止処理　
                if (mIsLocked) {
                    return;
                }

                // The start tap is reported to both AnalyticsTracker and KarteManager before the
                // lock is taken.
                AnalyticsTracker.instance.track("start",null);
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_START, null, null);

                release();

                String empty = "genre=" + AppPreferences.getSelectGenre(getApplicationContext());

                // With no genre selected, the start button opens login in not-login mode;
                // otherwise it takes the not-logged-in route to the main activity. Either way the
                // buttons stay disabled until onResume or onActivityResult re-enables them.
                if (AppPreferences.getSelectGenre(getApplicationContext()) == CommonUtils.Gender.NONE) {
                    startLoginActivity(true,false,true);
                } else {
                    startRenteNorNotLogin();
                }
                setButtonsEnable(false);
            }
        });

        mButtonTopLayout = (LinearLayout) mTopLayout.findViewById(R.id.V_Top_Buttons);
        mWelcomeTextView = mTopLayout.findViewById(R.id.startup_welcome_text);

        // 新規会員登録ボタン
        mToSignupBtn = mTopLayout.findViewById(R.id.V_ToSingup_Button);
        mToSignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.a("showTopView().mToSignupButton.onClick(" + v + ")");
                if (mIsLocked) {
                    return;
                }
                release();

                // Sign-up opens with the slide-up transition, and the lock and disabled buttons
                // block repeat taps meanwhile.
                startSignUpActivity(true);
                setButtonsEnable(false);
            }
        });

        mToLoginBtn = mTopLayout.findViewById(R.id.V_ToLogin_Button);
        mToLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.a("showTopView().mToLoginButton.onClick(" + v + ")");
                if (mIsLocked) {
                    return;
                }
                release();
                // Login opens for an existing member, neither in sign-up nor in not-login mode.
                startLoginActivity(true, false,false);
                setButtonsEnable(false);
            }
        });

        // Attaching the layout last makes the views set up above reachable by findViewById.
        setContentView(mStartupLayout);
    }

    public final void setButtonsEnable(boolean enable) {
        // Changes only the enabled state. Alpha and clickability are set separately by
        // setTopViewVisibility.
        if (mToLoginBtn != null) {
            mToLoginBtn.setEnabled(enable);
        }

        if (mToSignupBtn != null) {
            mToSignupBtn.setEnabled(enable);
        }
        if (mStartBtn != null) {
            mStartBtn.setEnabled(enable);
        }
    }
}
