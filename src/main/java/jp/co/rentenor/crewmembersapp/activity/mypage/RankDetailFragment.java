/*
 * Shows the member rank detail screen: bindRankInfo reads the stored MemberInfo and fills in a
 * tappable notice, a yen amount, two date terms derived from the saved server time and a
 * last-updated stamp, then expands, highlights and dims five collapsible sections according to the
 * member's rank. Pulling to refresh, or opening with the update flag set in the arguments,
 * registers membersUpdateListener on the hosting activity and starts a member card update. The
 * listener clears the spinners and overlay, re-runs bindRankInfo on success and unregisters itself
 * on either outcome; onDestroyView also unregisters it. Taps toggle sections, close the screen or
 * open a web page, but only while this fragment is the current one.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import text.LogFormat;

import app.callback.mypage.Logger;
import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import net.cachapa.expandablelayout.ExpandableLayout;

public class RankDetailFragment
        extends RenteNorFragment
        implements View.OnClickListener {

    /**
     * Five collapsible sections in screen order; bindRankInfo sets the expanded state of all five
     * for every rank, and onClick toggles them one at a time with animation.
     */
    public ExpandableLayout firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout;
    public Context context;
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    //Pull to Refresh
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The listener is added before the update starts so the completion callback can reach
            // this fragment; it is removed again in both callbacks and in onDestroyView.
            // onCreateView also calls this method directly when the update flag is set.
            activityOf(RankDetailFragment.this).addMembersUpdateListener(membersUpdateListener);
            getNanoActivity().startMembersCardUpdate();
        }
    };

    /**
     * Static shortcut to the hosting activity of the given fragment, used from inside the
     * anonymous refresh listener.
     */
    public static RenteNorActivity activityOf(RankDetailFragment action) {
       return action.getNanoActivity();
    }

    // アカウント更新通知のリスナー
    public RenteNorActivity.MembersUpdateListener membersUpdateListener = new RenteNorActivity.MembersUpdateListener() {
        // On failure the rank info on screen stays as it was; only the progress wheel, the refresh
        // spinner and the overlay are cleared, and the listener detaches itself so the next
        // refresh registers it afresh.
        @Override
        public void onMembersUpdateFailed() {
            // エラー
            setProgressVisible(RankDetailFragment.this, false);
            getNanoActivity().membersUpdateListeners.remove(membersUpdateListener);
            // swipeRefreshLayout is only assigned in onCreateView, so it is checked before use.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            removeOverlay();
        }

        // Does the same cleanup as the failure path, plus bindRankInfo to redraw from the freshly
        // stored MemberInfo.
        @Override
        public void onMembersUpdated() {
            // 成功
            setProgressVisible(RankDetailFragment.this, false);

            // Rebinding can be repeated because every rank branch resets all five sections, the
            // status views, the stage colors and the title backgrounds, so nothing from the
            // previous rank lingers.
            bindRankInfo();

            getNanoActivity().membersUpdateListeners.remove(membersUpdateListener);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            removeOverlay();
        }
    };
    /**
     * Assigned in onCreateView only after the first bindRankInfo call; the listener callbacks
     * check it for null.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    // ------------------------------------------------------------ life-cycle

    @Override
    public void onAction() {
        util.log.Logger.debug( "onInvisibleFromContainerFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below goes through the inherited rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        // Context
        context = getActivity();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The five sections must be looked up before bindRankInfo, whose rank switch expands and
        // dims them; context likewise has to be set first because bindRankInfo reads the default
        // SharedPreferences through it.
        firstLayout = (ExpandableLayout)rootView.findViewById(R.id.first_layout);
        secondLayout = (ExpandableLayout)rootView.findViewById(R.id.second_layout);
        thirdLayout = (ExpandableLayout)rootView.findViewById(R.id.third_layout);
        fourthLayout = (ExpandableLayout)rootView.findViewById(R.id.fourth_layout);
        fifthLayout = (ExpandableLayout)rootView.findViewById(R.id.fifth_layout);

        // Rank情報を上書き
        bindRankInfo();

        //Pull to Refresh
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh));

        // listener
        rootView.findViewById(R.id.close_button).setOnClickListener(this);
        // Each of these clicks goes through onClick, which ignores it unless this fragment is
        // current.
        rootView.findViewById(R.id.information_button).setOnClickListener(this);
        rootView.findViewById(R.id.first_content).setOnClickListener(this);
        rootView.findViewById(R.id.second_content).setOnClickListener(this);
        rootView.findViewById(R.id.third_content).setOnClickListener(this);
        rootView.findViewById(R.id.fourth_content).setOnClickListener(this);
        rootView.findViewById(R.id.fifth_content).setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // update
            boolean isUpdate = bundle.getBoolean("BUNDLE_ID_UPDATE_DATA", false);
            // With BUNDLE_ID_UPDATE_DATA true, a member update starts at once and an overlay
            // covers the screen until a listener callback removes it. Without arguments, or with
            // the flag false, the screen shows only the stored data.
            if (isUpdate) {
                util.log.Logger.debug( "update data");
                refreshListener.onRefresh();
                showOverlay();
            }
        }
        return rootView;
    }

    @Override
    public void setPanelVisible(boolean hideSplash) {
        util.log.Logger.debug(LogFormat.concat("hideSplash=", hideSplash));
        // Sets toolbar state NONE and records a screen view with both trackers; hideSplash is only
        // logged.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_SPECIAL_FAVOR, null, null);
        AnalyticsTracker.instance.track("mypage_special_favor_view", null);
    }

    @Override
    public void reload() {
        util.log.Logger.debug("");
        // Does the same as setPanelVisible: toolbar state NONE and the same two screen-view
        // events.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_SPECIAL_FAVOR, null, null);
        AnalyticsTracker.instance.track("mypage_special_favor_view", null);
    }

    /**
     * Rank情報を上書き
     */
    public final void bindRankInfo() {
        // Without a stored MemberInfo nothing on the screen is touched, not even the notice text.
        MemberInfo info = StoreHolder.getStore();
        if (info == null) {
            return;
        }

        TextView attentionText =  rootView.findViewById(R.id.attention_text);
        String stringClickable = getString(R.string.request_here);
        String stringFull = getString(R.string.request_attention);
        SpannableString ss = new SpannableString(stringFull);
        // The clickable text must occur inside the full notice string; the span covers exactly its
        // characters, from start to start plus its length.
        int start = stringFull.indexOf(stringClickable);
        // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either edge join the span.
        ss.setSpan(new Logger(this), start, start + stringClickable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        attentionText.setText(ss);
        // LinkMovementMethod makes the TextView pass taps to clickable spans in its text.
        attentionText.setMovementMethod(LinkMovementMethod.getInstance());

        String result = CommonUtils.formatYenPrice(info.building);
        TextView resultMoney = (TextView) rootView.findViewById(R.id.result_money);
        // An empty formatted amount shows as ¥ 0; otherwise every ¥ sign gets a space after it.
        resultMoney.setText(TextUtils.isEmpty(result) ? "¥ 0" : result.replace("¥", "¥ "));

        // 期間の開始日と終了日の確定({0}〜{0}を表示)
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/d", Locale.ENGLISH);
        // sdf prints year, two-digit month and unpadded day; parse reads the HTTP-date style time
        // saved under server_date, with English day and month names.
        SimpleDateFormat parse = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar calendar = Calendar.getInstance();
        try {
            // When server_date is missing, the empty default makes parse throw ParseException, so
            // the catch leaves both terms and the last-updated text as laid out, and the rank
            // switch below still runs.
            String defaultDayTime = pres.getString("server_date", "");
            TextView basicTerm = (TextView) rootView.findViewById(R.id.text_basic_term_number);
            calendar.setTime(parse.parse(defaultDayTime));
            // Start of the basic term: day 1 of a month one year back, moving to the following
            // month when today is past the 14th. Example: day 20 of month 6 in year Y gives day 1
            // of month 7 in year Y-1; day 10 of month 6 gives day 1 of month 6 in year Y-1.
            if (calendar.get(Calendar.DAY_OF_MONTH) > 14) {
                // STARTの日付
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                // Calendar is lenient by default, so month 12 plus one rolls into month 1 of the
                // next year: day 20 of month 12 in year Y starts the term on day 1 of month 1 in
                // year Y.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            } else {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
            }
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            String date = sdf.format(calendar.getTime());
            // ENDの日付
            calendar.setTime(parse.parse(defaultDayTime));
            // End of the basic term: the last day of the current month when today is past the
            // 14th, otherwise of the previous month. Day 20 of month 6 ends on the last day of
            // month 6, and day 10 ends on the last day of month 5, so each term spans twelve whole
            // months.
            if (calendar.get(Calendar.DAY_OF_MONTH) <= 14) {
                // In month 1 this rolls back to month 12 of the previous year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
            }
            // getActualMaximum gives that month's own length, from 28 to 31 days.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            basicTerm.setText(date + " \u301c " + sdf.format(calendar.getTime()));

            // 15日の日付(15日以降は翌月)
            TextView airlineTerm = (TextView) rootView.findViewById(R.id.text_airline_term_number);
            calendar.setTime(parse.parse(defaultDayTime));
            // Airline date: the 15th of this month up to day 14, and the 15th of next month from
            // day 15 on. Day 20 of month 6 gives day 15 of month 7.
            if (calendar.get(Calendar.DAY_OF_MONTH) > 14) {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            }
            calendar.set(Calendar.DAY_OF_MONTH, 15);
            airlineTerm.setText(sdf.format(calendar.getTime()));

            // 最終更新日時
            calendar.setTime(parse.parse(defaultDayTime));
            // The last-updated stamp is the saved server time itself, printed with the time of
            // day.
            SimpleDateFormat renewDate = new SimpleDateFormat("yyyy/MM/d HH:mm:ss", Locale.ENGLISH);
            TextView lastUpdatedDate = (TextView) rootView.findViewById(R.id.last_updated_date);
            lastUpdatedDate.setText(getString(R.string.screen_my_page_last_updated, renewDate.format(calendar.getTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rank別に表示内容を変更
        switch (CommonUtils.MemberRank.fromCode(info.issueDate).ordinal()) {
            // Branches on the ordinal of the rank decoded from info.issueDate: ordinals 1 to 4
            // have their own case, and every other ordinal takes default. Each branch sets all
            // five sections, four status views, four stage text colors and five title backgrounds,
            // so one colored title and one full-opacity section mark the current rank.
            case 1:
                // Ordinal 1: the second and third sections open, only zero_status_text shows,
                // zero_stage is highlighted, the zero_reservation_privilege title is colored and
                // only the second section's images stay opaque.
                firstLayout.setExpanded(false, false);
                secondLayout.setExpanded(true, false);
                thirdLayout.setExpanded(true, false);
                fourthLayout.setExpanded(false, false);
                fifthLayout.setExpanded(false, false);
                rootView.findViewById(R.id.zero_status_text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.status_badge).setVisibility(View.GONE);
                rootView.findViewById(R.id.current_rank).setVisibility(View.GONE);
                rootView.findViewById(R.id.current_rank_text).setVisibility(View.GONE);

                TextView zeroStage = rootView.findViewById(R.id.zero_stage);
                LogFormat.setTextColorRes(context, R.color.zero_stage_highlight, zeroStage);

                TextView zeroStageNotice = rootView.findViewById(R.id.zero_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, zeroStageNotice);

                TextView firstStage = rootView.findViewById(R.id.first_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, firstStage);

                TextView firstStageNotice = rootView.findViewById(R.id.first_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, firstStageNotice);

                //背景色を変更
                rootView.findViewById(R.id.first_courtesy).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_reservation_privilege).setBackgroundResource(R.drawable.custom_title_left_arrow_colored);
                rootView.findViewById(R.id.first_new_special_preferential).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_new_article).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_stamp).setBackgroundResource(R.drawable.custom_title_left_arrow);

                setChildrenAlpha(firstLayout, false);
                setChildrenAlpha(secondLayout, true);
                setChildrenAlpha(thirdLayout, false);
                setChildrenAlpha(fourthLayout, false);
                break;
            case 2:
                // Ordinal 2: the third and fourth sections open, the status text and badge show,
                // the first_new_special_preferential title is colored and the third section stays
                // opaque.
                firstLayout.setExpanded(false, false);
                secondLayout.setExpanded(false, false);
                thirdLayout.setExpanded(true, false);
                fourthLayout.setExpanded(true, false);
                fifthLayout.setExpanded(false, false);
                rootView.findViewById(R.id.zero_status_text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.status_badge).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.current_rank).setVisibility(View.GONE);
                rootView.findViewById(R.id.current_rank_text).setVisibility(View.GONE);

                TextView thirdPartyStage = rootView.findViewById(R.id.zero_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, thirdPartyStage);

                TextView thirdPartyStageNotice = rootView.findViewById(R.id.zero_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_caption_dark, thirdPartyStageNotice);

                TextView firdsPartyPreferentialStage = rootView.findViewById(R.id.first_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, firdsPartyPreferentialStage);

                TextView firdsPartyStageNotice = rootView.findViewById(R.id.first_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, firdsPartyStageNotice);

                //背景色を変更
                rootView.findViewById(R.id.first_courtesy).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_reservation_privilege).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_new_special_preferential).setBackgroundResource(R.drawable.custom_title_left_arrow_colored);
                rootView.findViewById(R.id.zero_new_article).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_stamp).setBackgroundResource(R.drawable.custom_title_left_arrow);

                setChildrenAlpha(firstLayout, false);
                setChildrenAlpha(secondLayout, false);
                setChildrenAlpha(thirdLayout, true);
                setChildrenAlpha(fourthLayout, false);
                break;
            case 3:
                // Ordinal 3: the fourth and fifth sections open, current_rank joins the badge,
                // first_stage is highlighted, zero_new_article is colored and the fourth section
                // stays opaque.
                firstLayout.setExpanded(false, false);
                secondLayout.setExpanded(false, false);
                thirdLayout.setExpanded(false, false);
                fourthLayout.setExpanded(true, false);
                fifthLayout.setExpanded(true, false);
                rootView.findViewById(R.id.zero_status_text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.status_badge).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.current_rank).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.current_rank_text).setVisibility(View.GONE);

                TextView upperStage = rootView.findViewById(R.id.zero_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, upperStage);

                TextView upperStageNotice = rootView.findViewById(R.id.zero_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, upperStageNotice);

                TextView upperPreferentialStage = rootView.findViewById(R.id.first_stage);
                LogFormat.setTextColorRes(context, R.color.first_stage_highlight, upperPreferentialStage);

                TextView upperStageNotice3 = rootView.findViewById(R.id.first_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, upperStageNotice3);

                //背景色を変更
                rootView.findViewById(R.id.first_courtesy).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_reservation_privilege).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_new_special_preferential).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_new_article).setBackgroundResource(R.drawable.custom_title_left_arrow_colored);
                rootView.findViewById(R.id.first_stamp).setBackgroundResource(R.drawable.custom_title_left_arrow);

                setChildrenAlpha(firstLayout, false);
                setChildrenAlpha(secondLayout, false);
                setChildrenAlpha(thirdLayout, false);
                setChildrenAlpha(fourthLayout, true);
                break;
            case 4:
                // Ordinal 4: only the fifth section opens, all four status views show,
                // first_stage_notice gets the title_gold color, first_stamp is colored and the
                // fifth section stays opaque.
                firstLayout.setExpanded(false, false);
                secondLayout.setExpanded(false, false);
                thirdLayout.setExpanded(false, false);
                fourthLayout.setExpanded(false, false);
                fifthLayout.setExpanded(true, false);
                rootView.findViewById(R.id.zero_status_text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.status_badge).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.current_rank).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.current_rank_text).setVisibility(View.VISIBLE);

                TextView sendOnlyStage = rootView.findViewById(R.id.zero_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, sendOnlyStage);

                TextView sendOnlyStageNotice = rootView.findViewById(R.id.zero_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, sendOnlyStageNotice);

                TextView sendOnlyPreferentialStage = rootView.findViewById(R.id.first_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, sendOnlyPreferentialStage);

                TextView sendOnlyStageNotice3 = rootView.findViewById(R.id.first_stage_notice);
                LogFormat.setTextColorRes(context, R.color.title_gold, sendOnlyStageNotice3);

                //背景色を変更
                rootView.findViewById(R.id.first_courtesy).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_reservation_privilege).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_new_special_preferential).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_new_article).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_stamp).setBackgroundResource(R.drawable.custom_title_left_arrow_colored);
                setChildrenAlpha(firstLayout, false);
                setChildrenAlpha(secondLayout, false);
                setChildrenAlpha(thirdLayout, false);
                setChildrenAlpha(fourthLayout, false);
                setChildrenAlpha(fifthLayout, true);
                // return instead of break skips the final dimming of the fifth section, which is
                // the highlighted one here.
                return;
            default:
                // Any other ordinal, 0 included: the first and second sections open, every status
                // view is hidden, no stage text is highlighted, first_courtesy is colored and the
                // first section stays opaque.
                firstLayout.setExpanded(true, false);
                secondLayout.setExpanded(true, false);
                thirdLayout.setExpanded(false, false);
                fourthLayout.setExpanded(false, false);
                fifthLayout.setExpanded(false, false);
                rootView.findViewById(R.id.zero_status_text).setVisibility(View.GONE);
                rootView.findViewById(R.id.status_badge).setVisibility(View.GONE);
                rootView.findViewById(R.id.current_rank).setVisibility(View.GONE);
                rootView.findViewById(R.id.current_rank_text).setVisibility(View.GONE);

                TextView ztStage = rootView.findViewById(R.id.zero_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, ztStage);

                TextView ztStageNotice = rootView.findViewById(R.id.zero_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, ztStageNotice);

                TextView ztPreferentialStage = rootView.findViewById(R.id.first_stage);
                LogFormat.setTextColorRes(context, R.color.text_black, ztPreferentialStage);

                TextView ztStageNotice3 = rootView.findViewById(R.id.first_stage_notice);
                LogFormat.setTextColorRes(context, R.color.text_black, ztStageNotice3);

                //背景色を変更
                rootView.findViewById(R.id.first_courtesy).setBackgroundResource(R.drawable.custom_title_left_arrow_colored);
                rootView.findViewById(R.id.zero_reservation_privilege).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_new_special_preferential).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.zero_new_article).setBackgroundResource(R.drawable.custom_title_left_arrow);
                rootView.findViewById(R.id.first_stamp).setBackgroundResource(R.drawable.custom_title_left_arrow);

                setChildrenAlpha(firstLayout, true);
                setChildrenAlpha(secondLayout, false);
                setChildrenAlpha(thirdLayout, false);
                setChildrenAlpha(fourthLayout, false);
                break;
        }
        // Reached by every branch except ordinal 4, and dims the fifth section's images.
        setChildrenAlpha(fifthLayout, false);
    }


    @Override
    public void loadPage(String query1, String query2) {
        // Only logs the two query values.
        util.log.Logger.debug( LogFormat.concat("startCustomScheme query1=", query1, " query2=", query2));
    }

    /**
     * Walks the whole subtree depth first, giving every ImageView alpha 1.0 when the flag is true
     * and 0.4 otherwise. A root that is not a ViewGroup is ignored, even if it is an ImageView.
     * The flag is separate from the section's expanded state: ordinal 1 opens the third section
     * but still dims it.
     */
    public final void setChildrenAlpha(View view, boolean isExpanded) {
        // 子孫のImageViewの透明度を切り替える

        if ((view instanceof ViewGroup)) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                if (v instanceof ViewGroup) {
                    setChildrenAlpha(v, isExpanded);
                }
                if (v instanceof ImageView) {
                    v.setAlpha(isExpanded ? 1.0f : 0.4f);
                }
            }
        } else {
            return;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_myapge_rank_detail;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while another fragment is current, so a tap on this hidden screen
        // neither closes it nor toggles a section.
        if (getCurrentFragment() != RankDetailFragment.this) {
            return;
        }

        switch (v.getId()) {
            case R.id.close_button:
                getNanoActivity().onBackPressed();
                break;
            case R.id.first_content:
                // Toggles with animation, unlike the unanimated setup in bindRankInfo.
                if (firstLayout.isExpanded()) {
                    firstLayout.setExpanded(false, true);
                } else {
                    firstLayout.setExpanded(true, true);
                }
                break;
            case R.id.second_content:
                if (secondLayout.isExpanded()) {
                    secondLayout.setExpanded(false, true);
                } else {
                    secondLayout.setExpanded(true, true);
                }
                break;
            case R.id.third_content:
                if (thirdLayout.isExpanded()) {
                    thirdLayout.setExpanded(false, true);
                } else {
                    thirdLayout.setExpanded(true, true);
                }
                break;
            case R.id.fourth_content:
                if (fourthLayout.isExpanded()) {
                    fourthLayout.setExpanded(false, true);
                } else {
                    fourthLayout.setExpanded(true, true);
                }
                break;
            case R.id.fifth_content:
                if (fifthLayout.isExpanded()) {
                    fifthLayout.setExpanded(false, true);
                } else {
                    fifthLayout.setExpanded(true, true);
                }
                break;
            case R.id.information_button:
                // A second current-fragment check, which also logs a warning when it fails.
                if (isCurrentFragment() == false) {
                    util.log.Logger.warn( "no show Fragment");
                    return;
                }
                String url = "https://shop.example/jp/cs/sg_05_4.aspx";
                // Opens a fixed page in a web view.
                showWebViewDefault("information", url, null, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the update listener so an update that finishes after the view is gone does not
        // call back into its views.
        getNanoActivity().membersUpdateListeners.remove(membersUpdateListener);
    }
    /**
     * 呼び出し元にProgressBarを表示/非表示する
     */
    public static void setProgressVisible(RankDetailFragment action, boolean visible) {
        // Shows or hides the progress_wheel view of the given fragment's root view; both listener
        // callbacks use it to hide the wheel.
        final int viewId = R.id.progress_wheel;
        action.rootView.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
