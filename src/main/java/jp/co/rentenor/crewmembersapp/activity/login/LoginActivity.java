/*
 * Runs a two-step sign-in flow, a login form followed by a gender choice, and hands an outcome
 * back to the screen that launched it. Fragment clicks and network callbacks are turned into
 * numbered messages on uiHandler, so view changes run on the thread that created the activity.
 * After a login succeeds, shop data is refreshed and a member card request is sent. The member
 * update then shows the genre step if no gender is saved, and otherwise finishes. mState picks the
 * fragment that showFragment displays and decides how back is handled, and finishWithResult builds
 * the result from the startFrom flags read in onCreate.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.ShopCache;
import app.member.MemberInfo;
import app.net.callback.CompleteListener;
import app.net.callback.SelectListener;
import app.net.callback.SyncListener;
import app.storage.AppPreferences;
import app.store.request.LoginPresenter;
import app.store.request.MembersCardTask;
import app.store.request.ShopRequestTask;
import app.util.ApiException2;
import app.util.CommonUtils;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseActivity;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for all three request objects made in onCreate. notifyValue receives
 * their successes and notifyResult their errors, each keyed by an action string.
 */
public class LoginActivity extends BaseActivity implements CompleteListener, SelectListener, SyncListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    // Context
    public Context context;
    /**
     * Launch-source flags read from intent extras in onCreate. finishWithResult checks
     * startFromTop, then startFromMypage, then startFromNotLogin, so the first true flag decides
     * the result extras.
     */
    public boolean startFromTop;
    public boolean startFromMypage;
    public boolean startFromSignUp;
    public boolean startFromNotLogin;
    /**
     * Set only by the shop data listener; once it is true, later calls to beginLogin skip fetching
     * and resetting shop data.
     */
    public boolean callbackReceived = false;
    /**
     * Member record delivered with ACTION_MEMBERS_UPDATE. beginLogin clears it before each member
     * request, so a value from an earlier attempt is not read by the genre step.
     */
    public MemberInfo memberData = null;
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after finish(), for example from a late network callback; it is
            // dropped so no fragment views are touched.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // 1: the server accepted the login, so shop data and the member card are loaded
                // next.
                case 1:
                    beginLogin();
                    break;
                // 2 handles an invalid id or password; 3 below handles any other login failure and
                // shows a different message.
                case 2:
                    hideProgress();
                    showError();
                    break;
                case 3:
                {
                    hideProgress();
                    LoginFragment loginFragment = (LoginFragment) findFragment(LoginState.LOGIN.fragmentTag);
                    if (loginFragment != null) {
                        TextView errorView = (TextView) (loginFragment.rootView.findViewById(R.id.login_error_message));
                        errorView.setText(R.string.message_authentication_error2);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
                    break;

                // 6: login button pressed. In LOGIN state a request is sent only when both fields
                // are non-empty; otherwise the authentication error is shown and nothing is sent.
                case 6:
                {
                    switch (mState) {
                        case LOGIN:
                            LoginFragment f = (LoginFragment) findFragment(LoginState.LOGIN.fragmentTag);
                            if (f != null) {
                                String id = f.loginIdField.getText().toString();
                                String pw = f.passwordField.getText().toString();
                                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) {
                                    loginTask.login2(id, pw);
                                    showProgress();
                                } else {
                                    showError();
                                }
                            }
                            // falls through to the genre step
                        case GENRE:
                            GenreFragment fg = (GenreFragment) findFragment(LoginState.GENRE.fragmentTag);
                            if (fg != null) {
                                // Stores MEN when the men option is selected and WOMEN in every
                                // other case, then returns the result.
                                boolean flg = fg.isMenSelected;
                                AppPreferences.setSelectGenre(context, flg ? CommonUtils.Gender.MEN : CommonUtils.Gender.WOMEN);

                                String menber_street = null;
                                if (!startFromNotLogin) {
                                    if (memberData != null) {
                                        menber_street = memberData.street;
                                        SharedPreferences pref = LoginActivity.this.getApplicationContext().getSharedPreferences("first_exec_flag_pref", MODE_PRIVATE);
                                        pref.getBoolean("first_exec_flag", false);
                                        TextUtils.isEmpty(menber_street);
                                    }
                                }

                                finishWithResult();
                            }
                    }
                }
                    break;

                // 7: the guide link. An empty URL does nothing; if CommonUtils.openUrl reports
                // failure, dialog 1 shows the unavailable message.
                case 7:
                    String url = context.getString(R.string.guide_url);
                    if (url != null && !url.equals("")) {
                        if (!CommonUtils.openUrl(LoginActivity.this, url)) {
                            showDialog(1);
                        }
                    }
                    break;
                // 8: the member link, handled exactly like the back key.
                case 8:
                    handleBack();
                    break;
            }
        }
    };
    /**
     * Starts at LOGIN. It becomes GENRE in onCreate for a sign-up or not-logged-in launch with no
     * saved gender, or later in handleMembersUpdate.
     */
    public LoginState mState = LoginState.LOGIN;
    public MembersCardTask sessionTask;
    public ShopRequestTask membersTask;
    public LoginPresenter loginTask;
    private ShopCache.ShopDataListener shopDataListener;

    public LoginActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.Gender gender = CommonUtils.Gender.NONE;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        context = this;

        // Each request object gets the application context and this activity as its callback;
        // onDestroy clears these links again.
        sessionTask = new MembersCardTask(this.getApplicationContext());
        sessionTask.listener = this;
        loginTask = new LoginPresenter(this.getApplicationContext());
        loginTask.view = this;
        membersTask = new ShopRequestTask(this.getApplicationContext());
        membersTask.listener = this;

        Intent intent = getIntent();
        if (intent != null) {
            startFromTop = getIntent().getBooleanExtra("startFromTop", false);
            startFromMypage = getIntent().getBooleanExtra("startFromMypage", false);
            startFromSignUp = getIntent().getBooleanExtra("startFromSignUp", false);
            startFromNotLogin = intent.getBooleanExtra("startFromNotLogin", false);
        }

        // For a sign-up launch with no saved gender, the flow jumps straight to the genre step and
        // starts loading. If a gender is already saved there is nothing to ask, so the activity
        // finishes at once.
        if (startFromSignUp) {
            if (AppPreferences.getSelectGenre(this.getApplicationContext()) == gender) {
                // 新規会員登録遷移
                mState = LoginState.GENRE;
                beginLogin();
            } else {
                finishWithResult();
            }
        } else if (startFromNotLogin) {
            if (AppPreferences.getSelectGenre(this.getApplicationContext()) == gender) {
                mState = LoginState.GENRE;
            } else {
                finishWithResult();
            }
        }

        // This runs in every case, even right after finishWithResult, because finish() only
        // schedules the end of the activity.
        showFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the callbacks so late responses don't reach this activity. The shared ShopCache
        // listener is cleared only if it is still the one this activity installed, which keeps
        // another screen's listener in place.
        loginTask.view = null;
        sessionTask.listener = null;
        membersTask.listener = null;
        ShopCache cache = ShopCache.getInstance();
        if (shopDataListener != null && cache.listener == shopDataListener) {
            cache.listener = null;
        }
        shopDataListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is really leaving does the shared ShopCache log its state.
        if (isFinishing()) {
            ShopCache cache = ShopCache.getInstance();
            cache.logState(getApplicationContext());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is always consumed and routed to handleBack, so the default back behaviour never
        // runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_unavailable_url, null);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        Dialog result = null;
        // Only id 1 builds a dialog, falling into default to return it; any other id returns null.
        // OK only dismisses, and the dialog can't be cancelled by back or by an outside touch.
        switch (id) {
        case 1:
            messageView.setText(R.string.message_unavailable);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            result = alert;
        default:
            return result;
        }
    }

    @Override
    public void notifyValue(String key, Object value) {
        // A successful login is reported to analytics and sent as a login event with status true;
        // message 1 then continues the flow on the handler.
        if (key.equals("ACTION_LOGIN")) {
            AnalyticsTracker.instance.track("login", null);
            KarteManager instance = KarteManager.instance;
            KarteManager.ScreenEvent event = KarteManager.ScreenEvent.EVENT_LOGIN;
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("status", true);
            } catch (JSONException e) {
                n.a.a.c(e);
            }
            instance.sendEvent(event, null, parameter);
            uiHandler.sendEmptyMessage(1);
        } else if (key.equals("ACTION_MEMBERS_UPDATE")) {
            // The value is cast to MemberInfo and stored before deciding whether the genre step is
            // needed.
            memberData = (MemberInfo) value;
            handleMembersUpdate();
        } else if (key.equals("ACTION_SHOP_REGISTER_FAVORITE")) {
            hideProgress();
            finishWithResult();
        }
    }

    @Override
    public void notifyResult(String key, ApiException2 result) {
        if (key.equals("ACTION_LOGIN")) {
            Handler handler;
            int message;

            // Only INVALID_ID_PASSWORD maps to message 2; every other error code maps to 3.
            if (result.code.equals(ApiException2.ErrorCode.INVALID_ID_PASSWORD) == true) {
                handler = uiHandler;
                message = 2;
            } else {
                handler = uiHandler;
                message = 3;
            }
            handler.sendEmptyMessage(message);
        } else if (key.equals("ACTION_MEMBERS_UPDATE")) {
            handleMembersUpdate();
        } else if (key.equals("ACTION_SHOP_REGISTER_FAVORITE")) {
            hideProgress();
            finishWithResult();
        }
    }

    /**
     * Until the listener has reported a load, shop data is fetched again and the shop list reset.
     * The listener records only that a callback came, whether or not the load succeeded. The
     * member card request then starts, and progress stays visible until handleMembersUpdate hides
     * it.
     */
    public void beginLogin() {
        hideProgress();
        ShopCache cache = ShopCache.getInstance();
        if (!this.callbackReceived) {
            cache.fetchShopData(this.getApplicationContext());
            cache.resetShops();
            shopDataListener = new ShopCache.ShopDataListener() {
                @Override
                public void onShopDataLoaded(boolean success) {
                    LoginActivity.this.callbackReceived = true;
                }
            };
            cache.listener = shopDataListener;
        }
        memberData = null;
        sessionTask.requestWithAuthCheck(false, 0);
        showProgress();
    }

    /**
     * In LOGIN state the activity finishes with a slide-out animation. In GENRE state the switch
     * does nothing, so a normal launch stays on the genre step. For a not-logged-in launch, the
     * top back-stack entry is popped if there is one and the activity finishes.
     */
    public void handleBack() {
        switch (mState) {
            case LOGIN:
                finish();
                overridePendingTransition(0, R.anim.config_out_anim_pop);
                break;
            case GENRE:
                break;
        }

        if (startFromNotLogin) {
            new ArrayList<>();
            int count = this.fragmentManager.getBackStackEntryCount();
            isFinishing();
            if (count > 0) {
                this.fragmentManager.popBackStackImmediate();
            }
            this.fragmentManager.getBackStackEntryCount();

            if ((startFromSignUp || startFromNotLogin) == true) {
                finish();
                overridePendingTransition(0, R.anim.config_out_anim_pop);
            }
        }
    }

    /**
     * Asks for a gender only when none is saved. For example, with Gender.NONE after a fresh
     * install the genre fragment replaces the login form; with MEN or WOMEN saved, the result is
     * returned immediately.
     */
    public final void handleMembersUpdate() {
        hideProgress();
        if (AppPreferences.getSelectGenre(this.getApplicationContext()) == CommonUtils.Gender.NONE) {
            mState = LoginState.GENRE;
            showFragment();
        } else {
            finishWithResult();
        }
    }

    /**
     * The progress overlay is a view owned by LoginFragment, removed here from its root frame.
     * When no login fragment exists, for example on the genre step, both this method and
     * showProgress do nothing.
     */
    public final void hideProgress() {
        LoginFragment fragment = (LoginFragment) findFragment(LoginState.LOGIN.fragmentTag);
        if (fragment != null) {
            FrameLayout container = (FrameLayout) fragment.rootView.findViewById(R.id.login_fragment_root_frame);
            container.removeView(fragment.progressView);
            fragment.loginButton.setEnabled(true);
        }
    }

    /**
     * Disables the login button while the overlay is shown so a second request can't be sent;
     * hideProgress enables it again.
     */
    public final void showProgress() {
        LoginFragment fragment = (LoginFragment) findFragment(LoginState.LOGIN.fragmentTag);
        if (fragment != null) {
            fragment.loginButton.setEnabled(false);
            FrameLayout container = (FrameLayout) fragment.rootView.findViewById(R.id.login_fragment_root_frame);
            container.addView(fragment.progressView);
        }
    }

    /**
     * Used both for a wrong id or password and for empty fields; other login failures show
     * message_authentication_error2 in handler case 3.
     */
    public final void showError() {
        LoginFragment fragment = (LoginFragment) findFragment(LoginState.LOGIN.fragmentTag);
        if (fragment != null) {
            TextView errorView = (TextView) fragment.rootView.findViewById(R.id.login_error_message);
            errorView.setText(R.string.message_authentication_error);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses a fragment already registered under the state's tag, or else creates one with tag and
     * animation arguments. Both paths then replace the current fragment under that tag.
     */
    public final void showFragment() {
        Throwable t = new Throwable();
        final String fragmentTag = mState.fragmentTag;

        BaseFragment f = (BaseFragment) findFragment(fragmentTag);
        if (f == null) {
            Bundle args = new Bundle();
            args.putString("BUNDLE_ID_TAG", fragmentTag);
            args.putInt("BUNDLE_ID_ANIMATION", 1);
            switch (mState) {
                case GENRE:
                    f = new GenreFragment();
                    break;
                case LOGIN:
                    f = new LoginFragment();
                    break;
                default:
                    return;
            }
            f.setArguments(args);

            replaceFragment(f, fragmentTag);
        } else {
            replaceFragment(f, fragmentTag);
        }
    }

    /**
     * Top and Mypage launches report a completed login, while a not-logged-in launch reports
     * key_not_login. With none of the three flags set, finish() runs without any result being set.
     */
    public final void finishWithResult() {
        final Intent returnIntent = new Intent();
        if (startFromTop) {
            returnIntent.putExtra("key_login", true);
            returnIntent.putExtra("key_sing_up", startFromSignUp);
            setResult(Activity.RESULT_OK, returnIntent);

            //未ログイン状態をセットする
            AppPreferences.setNotLoginFlag(this, false);
        } else if (startFromMypage) {
            returnIntent.putExtra("key_login", true);
            setResult(Activity.RESULT_OK, returnIntent);

            //未ログイン状態をセットする
            AppPreferences.setNotLoginFlag(this, false);
        } else if (startFromNotLogin) {
            returnIntent.putExtra("key_login", false);
            returnIntent.putExtra("key_not_login", true);
            setResult(Activity.RESULT_OK, returnIntent);

            //未ログイン状態をセットする
            AppPreferences.setNotLoginFlag(this, true);
        }
        finish();
    }

    /**
     * Each state holds its fragment class's simple name as the tag, used both to find an existing
     * fragment and to register a new one.
     */
    public enum LoginState {
        LOGIN(LoginFragment.class.getSimpleName()),
        GENRE(GenreFragment.class.getSimpleName());

        public String fragmentTag;

        LoginState(String tag) {
            fragmentTag = tag;
        }
    }

}
