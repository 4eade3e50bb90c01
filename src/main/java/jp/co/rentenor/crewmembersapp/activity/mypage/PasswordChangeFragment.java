/*
 * Collects the current, new and confirmation passwords, checks them on the client, and sends the
 * hashed new password through PasswordUpdateRequest. Each field is checked when it loses focus or
 * on pre-IME keys, and all three again on submit; submit then reads the visibility of the error
 * views. On success the fragment registers backStackListener and starts a members card update.
 * Only when that update completes is the password stored locally and a toast shown, and the screen
 * closes once the toast leaves the window. A failure in either step shows update_failed_message.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.net.callback.FetchListener;
import app.storage.AppPreferences;
import app.store.request.PasswordUpdateRequest;
import app.util.ApiException2;
import app.util.NetUtilKt;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomEditText;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class PasswordChangeFragment extends RenteNorFragment
    implements View.OnClickListener, FetchListener {
    public static final String TAG = PasswordChangeFragment.class.getSimpleName();

    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public Context context;
    public PasswordUpdateRequest passwordPresenter;

    public CustomEditText currentPasswordInput;
    public CustomEditText newPasswordInput;
    public CustomEditText confirmPasswordInput;

    public View currentPasswordErrorView;
    public View lengthErrorView;
    public View mismatchErrorView;
    /**
     * This is the member record from StoreHolder, taken once in onCreateView.
     * validateCurrentPassword compares against its nickName field, and a null record makes every
     * current password fail.
     */
    public MemberInfo savedPasswordInfo;
    /**
     * Gates the mismatch refresh inside validateNewPassword; it starts false.
     */
    public boolean confirmChecked = false;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_password_change;
    }

    @Override
    public void loadPage(String url, String base64Data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        passwordPresenter = new PasswordUpdateRequest(context);
        passwordPresenter.listener = this;
    }

    @Override
    public void reload() {
        final RenteNorActivity activity = getNanoActivity();
        activity.setToolbarState(this, RenteNorToolbar.ToolbarState.NONE,
            false, false, false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_PASSWORD_CHANGE, null, null);
        AnalyticsTracker.instance.track("mypage_password_change_view", null);

    }

    @Override
    public void notifyValue(String actionTag, Object v) {
        if (actionTag.equals("ACTION_UPDATE_PASSWORD")) {
            // A successful password request does not finish the flow by itself. The listener waits
            // for the members card refresh before any local state changes.
            getNanoActivity().addMembersUpdateListener(backStackListener);
            getNanoActivity().startMembersCardUpdate();
        }
    }

    /**
     * Registered only in notifyValue. It removes itself in both callbacks, so it does not stay on
     * the activity's list after the update reports back.
     */
    public RenteNorActivity.MembersUpdateListener backStackListener = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            hideLoading();
            rootView.findViewById(R.id.update_failed_message).setVisibility(View.VISIBLE);

            final RenteNorActivity activity = getNanoActivity();
            activity.membersUpdateListeners.remove(backStackListener);
        }

        @Override
        public void onMembersUpdated() {
            hideLoading();
            rootView.findViewById(R.id.update_failed_message).setVisibility(View.GONE);

            final RenteNorActivity activity = getNanoActivity();
            activity.membersUpdateListeners.remove(backStackListener);

            // The text is read from the field again here rather than carried over from onClick, so
            // it has to still match what was sent.
            String password = newPasswordInput.getText().toString();
            // The plain text goes to AppPreferences. Its hash, from the same hashPassword used for
            // the request, is stored under hashed_password.
            AppPreferences.setPassword(context, password);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("hashed_password", NetUtilKt.hashPassword(password)).apply();

            LayoutInflater inflater = getNanoActivity().getLayoutInflater();
            View toastView = inflater.inflate(R.layout.toast_changed_password, (ViewGroup) getNanoActivity().findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(getNanoActivity());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            // トーストが閉じたら前の画面に戻る
            FrameLayout container = new FrameLayout(context) {
                @Override
                public void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    if(getNanoActivity() != null) {
                        getNanoActivity().onBackPressed();
                    }
                }
            };
            container.addView(toast.getView());
            toast.setView(container);
            toast.show();
        }
    };

    @Override
    public void notifyResult(String actionTag, ApiException2 e) {
        if (actionTag.equals("ACTION_UPDATE_PASSWORD")) {
            hideLoading();
            rootView.findViewById(R.id.update_failed_message).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAction() {
    }

    @Override
    public void onClick(View view) {
        // A tap is ignored unless this fragment is the current one.
        if (getCurrentFragment() != this) {
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                getNanoActivity().onBackPressed();
                break;
            case R.id.submit:
                // overlayContainerに何か表示されている場合は処理しない
                if(overlayContainer.getChildCount() != 0) {
                	return;
				}

                // 確定ボタンを押した場合はキーボードを閉じる
                if (getNanoActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getNanoActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getNanoActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                // 各入力値確認
                validateCurrentPassword();
                validateNewPassword();
                validateConfirmPassword();

                // error表示がない状態で、すべての値が入っている場合のみ、APIを実行させる
                if (!TextUtils.isEmpty(currentPasswordInput.getText()) && !TextUtils.isEmpty(newPasswordInput.getText()) &&
                        !TextUtils.isEmpty(confirmPasswordInput.getText()) && !currentPasswordErrorView.isShown() &&
                        !lengthErrorView.isShown() && !mismatchErrorView.isShown()) {

                    showLoading();
                    final String password = newPasswordInput.getText().toString();
                    // Only the hash of the new password is sent. The result returns with the tag
                    // ACTION_UPDATE_PASSWORD through notifyValue or notifyResult.
                    passwordPresenter.requestWithAuthCheck(false, 0, NetUtilKt.hashPassword(password));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 画面生成時に呼び出されます。
     * UIの初期化等を行なってください。
     *
     * @param inflater           Fragment用のviewを生成するためのLayoutInflater
     * @return Fragment用のview
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        currentPasswordInput = rootView.findViewById(R.id.current_password);
        newPasswordInput = rootView.findViewById(R.id.new_password);
        confirmPasswordInput = rootView.findViewById(R.id.confirmation_password);
        currentPasswordErrorView = rootView.findViewById(R.id.current_password_error);
        lengthErrorView = rootView.findViewById(R.id.length_error);
        mismatchErrorView = rootView.findViewById(R.id.mismatch_error);

        // Each field is checked on pre-IME key events and when focus leaves it, so errors appear
        // before submit; submit still reruns all three checks.
        currentPasswordInput.setOnKeyPreImeListener((keyCode, event) -> validateCurrentPassword());
        currentPasswordInput.setOnFocusChangeListener((view, hasFocus) -> {
            if(!hasFocus) {
                validateCurrentPassword();
            }
        });
        newPasswordInput.setOnKeyPreImeListener((keyCode, event) -> validateNewPassword());
        newPasswordInput.setOnFocusChangeListener((view, hasFocus) -> {
            if(!hasFocus) {
                validateNewPassword();
            }
        });
        confirmPasswordInput.setOnKeyPreImeListener((keyCode, event) -> validateConfirmPassword());
        confirmPasswordInput.setOnFocusChangeListener((view, hasFocus) -> {
            if(!hasFocus) {
                validateConfirmPassword();
            }
        });

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.submit).setOnClickListener(this);

        // The reference is captured once, so replacing the store in StoreHolder later does not
        // change what validateCurrentPassword compares against.
        savedPasswordInfo = StoreHolder.getStore();

        return rootView;
    }

    /**
     * 入力欄（現在のパスワード）に入力された値を検証する
     */
    public final void validateCurrentPassword() {
        final String password = currentPasswordInput.getText().toString();
        // The typed text is hashed with NetUtilKt.hashPassword and compared with nickName of the
        // saved member. A missing member counts as a mismatch and shows current_password_error.
        final boolean match = (savedPasswordInfo != null) && savedPasswordInfo.nickName.equals(NetUtilKt.hashPassword(password));
        currentPasswordErrorView.setVisibility(match? View.GONE : View.VISIBLE);
        setFieldHighlight(currentPasswordInput, !match);
    }

    /**
     * 入力欄（新しいパスワード）に入力された値を検証する
     */
    public final void validateNewPassword() {
        final String password = newPasswordInput.getText().toString();
        final String confirmed = confirmPasswordInput.getText().toString();
        // When confirmChecked is set, editing the new password also refreshes the mismatch error
        // and highlight on the confirmation field.
        if (confirmChecked) {
            if (!password.equals(confirmed)) {
                mismatchErrorView.setVisibility(View.VISIBLE);
                setFieldHighlight(confirmPasswordInput, true);
            } else {
                mismatchErrorView.setVisibility(View.GONE);
                setFieldHighlight(confirmPasswordInput, false);
            }
        }

        // 文字列が全角の場合、lengthMatchがfalseになる
        final boolean lengthMatch = password.matches("[a-zA-Z0-9!#$%&'()*+\\-./:;<>=?@\\\\\\[\\]_^`{}|~]{8,16}");
        if (lengthMatch) {
            lengthErrorView.setVisibility(View.GONE);
            setFieldHighlight(newPasswordInput, false);
        } else {
            lengthErrorView.setVisibility(View.VISIBLE);
            setFieldHighlight(newPasswordInput, true);
        }
    }

    /**
     * 入力欄（確認のパスワード）に入力された値を検証する
     */
    public final void validateConfirmPassword() {
        final String password = newPasswordInput.getText().toString();
        final String confirmed = confirmPasswordInput.getText().toString();

        // The comparison is exact and case-sensitive, and two empty fields count as matching.
        final boolean match = password.equals(confirmed);
        mismatchErrorView.setVisibility(match ? View.GONE : View.VISIBLE);
        setFieldHighlight(confirmPasswordInput, !match);
    }

    /**
     * 指定した入力欄をハイライトする
     *
     * @param component ハイライトを適用させるview
     */
    public final void setFieldHighlight(View component, final boolean error) {
        // A red background marks an error; soft pink is the normal state.
        component.setBackgroundResource(error ? R.drawable.bg_edit_text_red : R.drawable.bg_edit_text_softpink);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared. onAttach replaces the request object with a new one on the
        // next attach.
        passwordPresenter.listener = null;
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // Does the same work as reload: hides the toolbar and records one screen view in each
        // tracker.
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_PASSWORD_CHANGE, null, null);
        AnalyticsTracker.instance.track("mypage_password_change_view", null);
    }
}
