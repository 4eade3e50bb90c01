/*
 * Shows the signed-in member's profile page and keeps it in step with background member-data
 * refreshes and the email-confirmation resend request. updateProfileViews reads the MemberInfo
 * from StoreHolder and fills every section, marking incomplete ones through setCardBackground and
 * setTextOrPlaceholder. It runs when the view is created and again when the hosting activity
 * reports a members update through activityCallback. The resend request goes through presenter,
 * and its outcome comes back through notifyValue or notifyResult. An overlay blocks input while a
 * refresh or resend is pending and is removed by whichever callback ends it.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import util.log.Logger;

import app.callback.BitmapListener;
import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.store.request.MemberProfileApi;
import app.net.callback.MenuListener;
import app.util.ApiException2;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * onClick routes the page's buttons, notifyValue and notifyResult receive presenter outcomes, and
 * onBitmapReady receives an icon image.
 */
public class ProfileFragment extends RenteNorFragment implements View.OnClickListener, MenuListener, BitmapListener
{
    /**
     * Filled from the default display in onCreateView.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public MemberProfileApi presenter;
    public Context context;
    /**
     * Looked up on each updateProfileViews call; notifyValue hides it after a successful resend
     * and notifyResult shows it again.
     */
    public View retransmitView;

    /**
     * Static entry point so the anonymous FrameLayout built in notifyValue can clear the overlay
     * of the fragment that built it.
     */
    public static void refreshFromFragment(ProfileFragment nowFragment)
    {

        nowFragment.removeOverlay();

    }

    /**
     * The presenter is recreated on every attach and gets this fragment as its listener; onDetach
     * clears that link again.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        presenter = new MemberProfileApi(context);
        presenter.listener = this;
    }

    /**
     * Only logs.
     */
    @Override
    public void onAction()
    {
        Logger.debug("onInvisibleFromContainerFragment");
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.profile_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for getCategoryName in updateProfileViews and for the FrameLayout that wraps the
        // toast view.
        context = getActivity();

        // Fills displayMetrics in place, since getMetrics writes into the object it is given.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // データの表示
        updateProfileViews();

        // Button
        rootView.findViewById(R.id.button_back).setOnClickListener(this);
        rootView.findViewById(R.id.errand_prof_top_setting_edit_profile_btn).setOnClickListener(this);
        rootView.findViewById(R.id.errand_prof_top_setting_edit_password_btn).setOnClickListener(this);
        rootView.findViewById(R.id.act_errand_prof_my_info_card_card_btn).setOnClickListener(this);
        rootView.findViewById(R.id.act_errand_prof_my_info_card_deliv_history_btn).setOnClickListener(this);

        // With no arguments, or without the update flag, the page shows the stored data as it is
        // and no overlay appears.
        Bundle args = getArguments();
        if ( args != null ) {
            // The listener is registered before startMembersCardUpdate so the result is not missed.
            // The overlay stays up until onMembersUpdated or onMembersUpdateFailed removes it.
            if ( args.getBoolean("BUNDLE_ID_UPDATE_DATA", false) ) {
                getNanoActivity().addMembersUpdateListener(activityCallback);
                getNanoActivity().startMembersCardUpdate();
                showOverlay();
            }
        }

        return rootView;
    }

    /**
     * Does the same work as reload: hides the toolbar and sends the mypage-edit view events.
     * hideSplash is only logged.
     */
    @Override
    public void setPanelVisible(boolean hideSplash)
    {
        Logger.debug("hideSplash=" + hideSplash);
        getNanoActivity().setToolbarState(
                ProfileFragment.this,
                RenteNorToolbar.ToolbarState.NONE,
                false, false, false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_EDIT, null, null);
        AnalyticsTracker.instance.track("mypage_edit_view", null);
    }

    /**
     * Registered before a members refresh starts, and again when the card web page opens. On
     * success it redraws the page; on failure it leaves the old data. In both cases it unregisters
     * itself and removes the overlay.
     */
    public RenteNorActivity.MembersUpdateListener activityCallback = new RenteNorActivity.MembersUpdateListener()
    {
        @Override
        public void onMembersUpdateFailed()
        {
            // getActivityOf returns getNanoActivity, so this removes the callback from the same
            // list that onMembersUpdated uses.
            getActivityOf( ProfileFragment.this).membersUpdateListeners.remove(activityCallback);

            removeOverlay();
        }

        @Override
        public void onMembersUpdated()
        {
            // The views are redrawn before the overlay comes down, so the page is never shown
            // unblocked with old data.
            updateProfileViews();
            getNanoActivity().membersUpdateListeners.remove(activityCallback);

            removeOverlay();
        }
    };

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Unregisters so the activity cannot call updateProfileViews after this fragment's views
        // are gone.
        getNanoActivity().membersUpdateListeners.remove(activityCallback);
    }

    /**
     * Same value as fragment.getNanoActivity().
     */
    public static RenteNorActivity getActivityOf(ProfileFragment fragment)
    {
        return fragment.getNanoActivity();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Detaches this fragment from the presenter, so presenter results that arrive after detach
        // have no listener to reach.
        presenter.listener = null;
    }

    /**
     * Same toolbar and event calls as setPanelVisible.
     */
    @Override
    public void reload()
    {
        Logger.debug("");
        getNanoActivity().setToolbarState(
                ProfileFragment.this,
                RenteNorToolbar.ToolbarState.NONE,
                false, false, false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_EDIT, null, null);
        AnalyticsTracker.instance.track("mypage_edit_view", null);
    }

    /**
     * Redraws every section from the stored MemberInfo. It reads rootView, so it must run only
     * after onCreateView has set the root view.
     */
    public void updateProfileViews()
    {
        // 会員情報がないときは何もしない
        MemberInfo info = StoreHolder.getStore();
        // With no stored member, the views keep whatever they showed before.
        if ( info == null ) return;

        // ユーザー名
        ( (TextView) rootView.findViewById(R.id.member_data_username_txv) ).setText(
                info.memberId);

        // プロフィール
        TextView submitCompletenessTxv = (TextView) rootView.findViewById(R.id.btm_panel_submit_completeness_txv);
        // Shows completeness out of six. With completeness 4 the filled bar gets weight 4 and the
        // empty bar gets weight 2, so the filled part takes four sixths of the row.
        submitCompletenessTxv.setText(getString(R.string.str_fmt_x_over_x, String.valueOf(info.getCompleteness())));

        LinearLayout.LayoutParams params = null;

        // 達成済み
        View submitCompletenessBarOnEmpty = rootView.findViewById(R.id.btm_panel_submit_completeness_bar_filled);
        params = (LinearLayout.LayoutParams) submitCompletenessBarOnEmpty.getLayoutParams();
        params.weight = (float) info.getCompleteness();
        submitCompletenessBarOnEmpty.setLayoutParams(params);

        // 未達成
        View submitCompletenessBarOnEmpty0 = rootView.findViewById(R.id.btm_panel_submit_completeness_bar_empty);
        params = (LinearLayout.LayoutParams) submitCompletenessBarOnEmpty0.getLayoutParams();
        // The weight is 6 minus completeness. A value above 6 would give a negative weight.
        params.weight = (float) (6 - info.getCompleteness());
        submitCompletenessBarOnEmpty0.setLayoutParams(params);

        // ランク
        CommonUtils.MemberRank memberRank = CommonUtils.MemberRank.fromCode(info.issueDate);
        TextView memberRankTxv = (TextView) rootView.findViewById(R.id.btm_panel_member_rank_txv);
        // The rank comes from MemberRank.fromCode(info.issueDate). With level L and PLATINUM's
        // level P, the filled bar gets weight L and the empty bar P−L, so the filled share is L/P.
        memberRankTxv.setText(getString(R.string.str_pre_lv, String.valueOf(memberRank.getLevel())));

        // 達成済み
        View memberRankBarOnEmpty = rootView.findViewById(R.id.btm_panel_member_rank_bar_filled);
        params = (LinearLayout.LayoutParams) memberRankBarOnEmpty.getLayoutParams();
        params.weight = (float) memberRank.getLevel();
        memberRankBarOnEmpty.setLayoutParams(params);

        // 未達成
        View memberRankBarOnEmpty0 = rootView.findViewById(R.id.btm_panel_member_rank_bar_empty);
        params = (LinearLayout.LayoutParams) memberRankBarOnEmpty0.getLayoutParams();
        params.weight = (float) (CommonUtils.MemberRank.PLATINUM.getLevel() - memberRank.getLevel());
        memberRankBarOnEmpty0.setLayoutParams(params);

        // ID
        TextView txv = (TextView) rootView.findViewById(R.id.errand_prof_top_setting_id_txv);
        setTextOrPlaceholder(txv, info.memberId);

        // 紹介コード
        {
            // An empty referral code hides the row entirely instead of showing the placeholder.
            if ( TextUtils.isEmpty(info.referralCode) ) {
                rootView.findViewById(R.id.errand_prof_top_setting_id_invitation_code_txv).setVisibility(View.GONE);
            } else {
                TextView invitationCodeTxv = (TextView) rootView.findViewById(R.id.errand_prof_top_setting_id_invitation_code_txv);
                invitationCodeTxv.setVisibility(View.VISIBLE);
                setTextOrPlaceholder(invitationCodeTxv, info.referralCode);
            }
        }

        // 性別
        TextView sexTxv = (TextView) rootView.findViewById(R.id.errand_prof_top_setting_id_sex_txv);
        // The sex label is taken from firstName. "1" shows 女性, any other non-empty value shows 男性,
        // and an empty value shows the placeholder.
        setTextOrPlaceholder(sexTxv, TextUtils.isEmpty(info.firstName) ? null : (info.firstName.equals("1") ? "女性" : "男性"));

        // 生年月日
        TextView birtTxv = (TextView) rootView.findViewById(R.id.errand_prof_top_setting_id_btn1_btng_txv);
        {
            String birthday = null;

            // The birth date is read from kanaName. A value that CommonUtils.isNullDate accepts
            // becomes "", so the placeholder appears.
            if ( CommonUtils.isNullDate(info.kanaName) ) {
                birthday = "";
            } else {
                birthday = info.kanaName;
            }
            setTextOrPlaceholder(birtTxv, birthday);
        }

        // アカウント
        {
            // The account card gets the filled background if memberId, firstName or kanaName is
            // empty, or if kanaName passes isNullDate. These are the same values that produced
            // placeholders above.
            if ( TextUtils.isEmpty(info.memberId)
                    || TextUtils.isEmpty(info.firstName)
                    || TextUtils.isEmpty(info.kanaName)
                    || (!TextUtils.isEmpty(info.kanaName) && CommonUtils.isNullDate(info.kanaName)) ) {
                setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_id), true);
            } else {
                setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_id), false);
            }
        }

        // メール
        TextView emailTxv = (TextView) rootView.findViewById(R.id.errand_prof_top_setting_email_txv);
        setTextOrPlaceholder(emailTxv, info.email);

        // メール確認状態
        TextView confirmBtn = (TextView) rootView.findViewById(R.id.errand_prof_top_setting_confirmation_email_btn);

        // Only an unconfirmed address keeps the button clickable; once confirmed, its listener is
        // cleared and taps do nothing.
        if ( info.confirmState == MemberInfo.ConfirmState.CONFIRMED ) {
            confirmBtn.setText(R.string.str_mail_confirmed);
            confirmBtn.setOnClickListener(null);
        } else {
            confirmBtn.setText(R.string.str_mail_not_confirm);
            confirmBtn.setOnClickListener(this);
        }

        // 電話番号
        {
            // Never prints the stored value. A non-empty zipCode shows the decided-registration
            // text, and an empty one shows the placeholder.
            setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_phone_txv),
                    TextUtils.isEmpty(info.zipCode) ? null : getString(R.string.str_decided_registration));
        }

        // メール・電話番号
        if ( TextUtils.isEmpty(info.email) || TextUtils.isEmpty(info.zipCode) ) {
            // This card is filled when either email or zipCode is empty.
            setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_mail_and_tel),
                    true);
        } else {
            setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_mail_and_tel),
                    false);
        }

        {
            // 再送信View
            retransmitView = rootView.findViewById( R.id.include_basic_info_email_title );

            // The birthday here is info.birthday. The birth date row above uses kanaName instead.
            String birthday = info.birthday;
            String addressInfo = null;
            {
                // Starts as "" and only has empty strings or values appended, so addressInfo is
                // never null. It is empty only when the prefecture name, job and address are all
                // empty.
                addressInfo = "";
                // 都道府県
                String prefectureName = CommonUtils.getCategoryName(context,
                        info.gender);
                addressInfo += TextUtils.isEmpty(prefectureName) ? "" : prefectureName;
                // 市以下
                addressInfo += TextUtils.isEmpty(info.job) ? "" : info.job;
                // 丁目番地
                addressInfo += TextUtils.isEmpty(info.address) ? "" : info.address;
            }

            // There are four cases. With neither value, the address text shows the placeholder and
            // the birthday line is hidden. With only an address, the address is shown and the
            // birthday line is hidden. With only a birthday, the birthday line is shown and the
            // address text is hidden. With both, both are shown.
            if ( TextUtils.isEmpty(birthday) ) {
                if ( TextUtils.isEmpty(addressInfo) ) {
                    rootView.findViewById(R.id.errand_prof_top_setting_address_birthday).setVisibility(View.GONE);
                    rootView.findViewById(R.id.errand_prof_top_setting_address_txv).setVisibility(View.VISIBLE);
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_address_txv),
                            "");
                } else {
                    rootView.findViewById(R.id.errand_prof_top_setting_address_birthday).setVisibility(View.GONE);
                    rootView.findViewById(R.id.errand_prof_top_setting_address_txv).setVisibility(View.VISIBLE);
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_address_txv),
                            addressInfo);
                }
            } else {
                if ( TextUtils.isEmpty(addressInfo) ) {
                    rootView.findViewById(R.id.errand_prof_top_setting_address_birthday).setVisibility(View.VISIBLE);
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_address_birthday),
                            getString(R.string.str_address_birthday, birthday));
                    rootView.findViewById(R.id.errand_prof_top_setting_address_txv).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.errand_prof_top_setting_address_birthday).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.errand_prof_top_setting_address_txv).setVisibility(View.VISIBLE);
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_address_birthday),
                            getString(R.string.str_address_birthday, birthday));
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_address_txv), addressInfo);
                }
            }

            // 住所
            if ( !TextUtils.isEmpty(info.birthday) && addressInfo != null ) {
                // addressInfo is never null, so this card's background depends only on whether
                // info.birthday is empty.
                setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_address), false);
            } else {
                setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_address), true);
            }
        }

        // カード情報
        {
            // An empty cardNumber shows the placeholder and fills the card.
            setTextOrPlaceholder((TextView) rootView.findViewById(R.id.errand_prof_top_setting_card_txv), info.cardNumber);
            if ( TextUtils.isEmpty(info.cardNumber) ) {
                setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_card), true);
            } else {
                setCardBackground(rootView.findViewById(R.id.errand_prof_top_setting_card), false);
            }
        }

        // 登録カード
        {
            // Both branches produce text, so this label never shows the placeholder.
            setTextOrPlaceholder((TextView) rootView.findViewById(R.id.profile_nano_card_registration_button_txv),
                    info.registrationState == MemberInfo.RegistrationState.REGISTERED ? getString(R.string.str_registration_card) : getString(R
                            .string.str_no_registration_card));
        }

        // なのカード
        if ( info.registrationState != MemberInfo.RegistrationState.REGISTERED ) {
            // Any state other than REGISTERED fills this card.
            setCardBackground(rootView.findViewById(R.id.errand_prof_act_nano_card), true);
        } else {
            setCardBackground(rootView.findViewById(R.id.errand_prof_act_nano_card), false);
        }

        // 画像部分
        {
            // Uses the activity's cached photoBitmap. onBitmapReady can later replace the image on
            // the same ImageView.
            ImageView iconImgv = (ImageView) rootView.findViewById(R.id.member_data_icon_imgv);

            // アイコン画像が未取得の時はデフォルト画像を表示
            if ( getNanoActivity().photoBitmap == null ) {
                iconImgv.setImageResource(R.drawable.load_image);
            } else {
                iconImgv.setImageBitmap(getNanoActivity().photoBitmap);
            }
        }

        {
            // Only REGISTERED members get the moderator-code text; every other state shows the
            // placeholder.
            TextView moderatorTxv = (TextView) rootView.findViewById(R.id.profile_moderator_title_txv);
            setTextOrPlaceholder(moderatorTxv,
                    info.registrationState == MemberInfo.RegistrationState.REGISTERED
                            ? getString(R.string.str_registration_mod_code)
                            : null);
        }

        {
            // モデレーターカード
            boolean unregistered = info.registrationState == MemberInfo.RegistrationState.UNREGISTERED;
            // Unlike the card above, only UNREGISTERED fills the moderator card. Any other state
            // that is not REGISTERED gets the empty background here.
            if ( unregistered ) {
                setCardBackground(rootView.findViewById(R.id.errand_prof_act_mod), true);
            } else {
                setCardBackground(rootView.findViewById(R.id.errand_prof_act_mod), false);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // 表示中のフラグメントでないときは処理しない
        if ( !(getCurrentFragment() == this) ) return;

        // Clicks are ignored unless this fragment is the current one, so a fragment still in the
        // back stack cannot act on taps.
        switch(view.getId()) {
            case R.id.button_back: {
                getNanoActivity().onBackPressed();
                break;
            }

            // パスワード変更
            case R.id.errand_prof_top_setting_edit_password_btn: {
                showPasswordChange();
                break;
            }

            // プロフィール編集へ
            case R.id.errand_prof_top_setting_edit_profile_btn: {
                // Without the hosting activity no edit screen is opened.
                if ( getNanoActivity() == null ) {
                    break;
                }

                // 編集画面へ
                Fragment newFragment = new ProfileEditFragment();
                // The new fragment's arguments carry its own class name as the tag and animation
                // value 1, then showFragment opens it.
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ID_TAG", ProfileEditFragment.class.getSimpleName() );
                newFragment.setArguments(bundle);
                Bundle arguments = newFragment.getArguments();
                arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                newFragment.setArguments(arguments);
                showFragment(newFragment, true);
                break;
            }

            case R.id.errand_prof_top_setting_confirmation_email_btn: {
                MemberInfo info = StoreHolder.getStore();

                // 会員情報がない場合はリターン
                if ( info == null ) return;

                // An empty overlay container means no request is pending. Showing the overlay
                // first means a second tap lands in the else branch and sends nothing.
                if ( overlayContainer.getChildCount() == 0 ) {
                    showOverlay();
                    // 認証メールの再送信: the confirm API takes the mail address, the login
                    // password (hashed, nickName) and the login id (member number, referralCode).
                    presenter.requestWithAuthCheck(
                            false,
                            0,
                            info.email,
                            info.nickName,
                            info.referralCode);
                } else {
                    // Returns rather than breaks; nothing follows the switch, so the effect is the
                    // same.
                    return;
                }

                break;
            }

            case R.id.act_errand_prof_my_info_card_card_btn: {
                StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append("https://store.example/jp/customer/cardeditlist.aspx");

                showWebViewDefault(getString(R.string.url_title_card),
                        queryBuilder.toString(),
                        null, false);
                // Registered after the web page opens, so a members update reported later redraws
                // this page and removes the callback again.
                getNanoActivity().addMembersUpdateListener(activityCallback);
                break;
            }

            // Opens the delivery history page with the fixed title "delivery". Unlike the card
            // page, it registers no update callback.
            case R.id.act_errand_prof_my_info_card_deliv_history_btn: {
                StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append( "https://store.example/jp/customer/menu.aspx" );

                showWebViewDefault("delivery", queryBuilder.toString(), null, false);

                break;
            }

            default:
                break;
        }
    }

    /**
     * A null bitmap clears the icon instead of restoring the default load_image drawable.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        ImageView view = (ImageView) rootView.findViewById(R.id.member_data_icon_imgv);

        if ( bitmap == null ) {
            view.setImageDrawable(null);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Only logs its arguments.
     */
    @Override
    public void loadPage(String title, String url)
    {
        Logger.debug("startCustomScheme query1=" + title + " query2=" + url);
    }

    /**
     * Handles a successful resend: it hides the resend view and shows a long, vertically centered
     * toast. The overlay shown in onClick stays up until that toast goes away.
     */
    @Override
    public void notifyValue(String action, Object values)
    {
        if ( action.equals("ACTION_RETRANSMISSION_EMAIL_AUTH") ) {
            retransmitView.setVisibility(View.GONE);

            // Toast ──────────────────────────
            {
                // The error-info toast layout is inflated against the activity's main container
                // only for layout parameters, since attachToRoot is false.
                LayoutInflater layoutInflater = getNanoActivity().getLayoutInflater();

                // トースト用のViewを作成
                View view = layoutInflater.inflate(
                        R.layout.toast_error_info, (ViewGroup) getNanoActivity().findViewById( R.id.main_act_act_container ), false );

                Toast toast = new Toast( getNanoActivity() );
                toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration( Toast.LENGTH_LONG );
                toast.setView( view );

                // 非表示時にオーバーレイを解除
                // トーストのViewを包むレイアウトを作成
                new FrameLayout( context ) {
                    {
                        // Viewを追加
                        addView( toast.getView() );
                        // The instance initializer moves the toast's view inside this FrameLayout
                        // and makes the wrapper the toast's view. Its onDetachedFromWindow
                        // therefore fires when the toast is removed from the screen.
                        toast.setView( this );
                    }

                    // Detaching means the toast has been hidden, which is when the overlay is
                    // removed.
                    @Override
                    public void onDetachedFromWindow() {
                        super.onDetachedFromWindow();

                        // オーバーレイ解除
                        refreshFromFragment(ProfileFragment.this);
                    }
                };

                // The toast is shown only after the wrapper has replaced its view; showing it
                // earlier would leave the overlay without a trigger to clear it.
                toast.show();
            }
        }
    }

    /**
     * Handles a failed resend: it removes the overlay at once and shows the resend view again so
     * the user can retry. The exception itself is not inspected.
     */
    @Override
    public void notifyResult(String action, ApiException2 exception)
    {
        if ( action.equals("ACTION_RETRANSMISSION_EMAIL_AUTH") ) {
            removeOverlay();
            retransmitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True selects the rounded black background, which this page uses for sections with missing
     * required data. False selects the empty variant.
     */
    public final void setCardBackground(View rootView, boolean needsToFill)
    {
        if ( needsToFill ) {
            rootView.setBackground(getResources().getDrawable(R.drawable.container_background_rounded_black));
        } else {
            rootView.setBackground(getResources().getDrawable(R.drawable.container_background_rounded_black_empty));
        }
    }

    /**
     * Null and "" both show the required-input string in its color. Any other text is shown in
     * black, so re-filling a view undoes an earlier placeholder color.
     */
    public final void setTextOrPlaceholder(TextView textView, String text)
    {
        if ( TextUtils.isEmpty(text) ) {
            textView.setTextColor(getResources().getColor(R.color.str_required_input));
            textView.setText(R.string.str_required_input);
        } else {
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setText(text);
        }
    }
}
