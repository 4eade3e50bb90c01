/*
 * Builds the logged-in member page by borrowing views that the activity owns (member card, point
 * footer, store banner, purchase history and link panel), moving them into one container and
 * sending all their clicks through a single onClick switch. Views are bound the first time the
 * panel becomes visible, or later through onViewsReady if the activity's member card is not built
 * yet; onDetach empties the container so those shared views can be attached again. A pull to
 * refresh asks the activity to reload the shop list, waits for a Toggle event, then starts a
 * member card update whose listener reloads history and banner and stops the spinner. The splash
 * overlay is removed by loadIfReady only when both the member update and the view have reported
 * ready.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.disposables.Disposable;

import app.callback.ScreenStateListener;
import app.core.TypedEvents;
import app.core.Toggle;
import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.StaffListManager;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.store.request.SalesHistoryFeed;
import app.ui.listener.StoreInfoView;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseChildRootFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.widget.HistoryListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class MyPageFragment extends BaseChildRootFragment implements View.OnClickListener, ScreenStateListener {

    /**
     * Set in bindViews from the first child of the activity's history frame; it stays null before
     * that or when no history view exists, which is why the refresh callbacks check it first.
     */
    public HistoryListLayout historyTitleView;
    /**
     * Found together with noDataView, at most once, in setHistoryLayout; both may stay null, and
     * every use checks for that.
     */
    public View emptyView;
    public View noDataView;
    public LinearLayout contentContainer;
    public LayoutInflater inflaterLocal;
    public StoreInfoView statusBannerView;
    public View rootView;
    /**
     * Brightness that was in effect before the card's brightness button forced full brightness;
     * the next press puts it back.
     */
    public float mSaveBrightness;
    public SwipeRefreshLayout swipeLayout;
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Read from the arguments in onCreateView; it chooses between the two layouts in bindViews and
     * between the two logout message codes.
     */
    public boolean notLoggedIn = false;
    /**
     * One half of the readiness check in loadIfReady, set by the member update callbacks; viewFlag
     * is the other half. Neither is reset to false here, so once both are true every later call
     * removes the overlay again.
     */
    public boolean mainActivityFlag = false;
    public boolean viewFlag = false;

    public SwipeRefreshLayout.OnRefreshListener refreshCallback = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            HistoryListLayout historyListLayout = historyTitleView;
            if (historyListLayout != null) {
                // The history is marked for reload, and its paging state and the feed caches are
                // dropped. onMembersUpdated does the actual reload once the member update
                // succeeds.
                historyListLayout.pendingRefresh = true;
                historyListLayout.isPaging = false;
                historyListLayout.canLoadMore = false;
                SalesHistoryFeed.initCaches();
            }
            // The Toggle handler is subscribed before the refresh starts, so the result has
            // somewhere to go. The shop list is fetched afresh; its listener posts the Toggle. If
            // the result is enabled, the member update follows; otherwise the spinner is simply
            // stopped.
            if (toggleSubscription != null) {
                toggleSubscription.dispose();
            }
            toggleSubscription = TypedEvents.filterByType(Toggle.class, this::onRefreshResult);
            activity.loadShopList(true);
        }

        /** The Toggle subscription of the running pull; it ends with the first answer. */
        public Disposable toggleSubscription;

        // Receives the Toggle posted after the shop list reload that onRefresh started.
        public void onRefreshResult(Toggle event) {
            // One answer per pull: later Toggle events (other shop list loads) are not this
            // pull's.
            if (toggleSubscription != null) {
                toggleSubscription.dispose();
                toggleSubscription = null;
            }
            if (event.enabled) {
                // The listener is registered before the update starts, so a fast answer cannot be
                // missed; the spinner keeps turning until activityCallback stops it.
                activity.addMembersUpdateListener(activityCallback);
                activity.startMembersCardUpdate();
                activity.refreshStaffBanner();
            } else {
                swipeLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Answers the member card update started by a pull, or any other update that reaches it while
     * it is registered; each handler removes it, so it answers one update only.
     */
    public RenteNorActivity.MembersUpdateListener activityCallback = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            // Removing the listener first means a later update elsewhere does not come back here.
            activity.membersUpdateListeners.remove(activityCallback);

            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }

            // A failure also sets viewFlag, so the overlay is removed even though no new data
            // arrived.
            mainActivityFlag = true;
            viewFlag = true;
            loadIfReady();
        }

        @Override
        public void onMembersUpdated() {
            HistoryListLayout historyListLayout = historyTitleView;
            // The history is reloaded only when a pull marked it; an update started from elsewhere
            // leaves the list alone.
            if (historyListLayout != null && historyListLayout.pendingRefresh) {
                historyListLayout.loadData(false);
            }

            activity.membersUpdateListeners.remove(activityCallback);

            // A running spinner shows that this update came from a pull, so only then is the
            // banner redrawn and the spinner stopped.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                StoreInfoView bannerView = statusBannerView;
                MemberInfo memberInfo = StoreHolder.getStore();
                if (bannerView != null) {
                    // A store with an empty remark clears the banner's staff info by passing null;
                    // a store with a remark keeps what is shown.
                    if (memberInfo != null && TextUtils.isEmpty(memberInfo.remark)) {
                        bannerView.showStoreInfo(null);
                    }
                    bannerView.updateChartVisibility();
                    bannerView.refresh(true);
                }
                swipeLayout.setRefreshing(false);
            }

            // Only the update half is set here; viewFlag has to come from onResumeReady before the
            // overlay goes.
            mainActivityFlag = true;
            loadIfReady();
        }
    };

    /**
     * Set when bindViews had to give up because the activity's member card did not exist yet.
     */
    public boolean pendingViewBind = false;

    /**
     * Drives the empty and no-data views around each history load and strips the list's extra
     * spacing.
     */
    public HistoryListLayout.HistoryListener historyListener = new HistoryListLayout.HistoryListener() {
        @Override
        public void onContentUpdated() {
            if (emptyView != null) {
                emptyView.setVisibility(View.INVISIBLE);
            }
            if (noDataView != null) {
                // Starting a load shows noDataView and hides the empty view. onStateChanged hides
                // noDataView again and shows the empty view only for status 3.
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStateChanged(int memberStatus) {
            // status 3: no purchase history
            if (memberStatus == 3) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFooterBound(View view) {
            // no space for toolbar
            view.getLayoutParams().height = 0;
        }

        @Override
        public void onListAttached(RecyclerView listView) {
            // Padding is zeroed so the list sits flush inside the page.
            listView.setPadding(0, 0, 0, 0);
        }
    };

    public boolean firstShow = true;

    /**
     * Wires a history layout to this page. The two state views are looked up only while emptyView
     * is null, so the first layout decides them; the search climbs parents until one has the
     * history container id, and if none has it both views stay null.
     */
    public void setHistoryLayout(HistoryListLayout historyLayout) {
        if (emptyView == null) {
            // search the ancestor layout that holds the empty / no data views
            ViewGroup parent = (ViewGroup) historyLayout.getParent();
            while (parent != null && parent.getId() != R.id.mypage_history_container) {
                parent = (ViewGroup) parent.getParent();
            }

            if (parent != null) {
                emptyView = parent.findViewById(R.id.empty_message_layout);
                noDataView = parent.findViewById(R.id.mypage_history_loading_view);
            }
        }
        historyLayout.setListener(historyListener);
        historyLayout.setupHistoryView(HistoryListLayout.ViewMode.MYPAGE);
        historyLayout.setFramgment(this);
    }

    /*
     * タブ(Container)が選択されてマイページが表示された時.
     */
    @Override
    public void setPanelVisible(boolean show) {
        n.a.a.a("hideSplash=" + show);

        // The first show binds the views; later shows only reset the toolbar, replay the footer
        // animations and refresh the banner.
        if (firstShow) {
            firstShow = false;
            bindViews();
        }

        activity.setToolbarAndNavState(this,
                RenteNorToolbar.ToolbarState.NONE, false, true);
        if (activity.getPointView() != null) {
            activity.getPointView().playAnimations();
        }

        // staff info
        StoreInfoView bannerView = statusBannerView;
        if (bannerView != null) {
            bannerView.updateChartVisibility();
            statusBannerView.refresh(false);
        }

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE, null, null);
        AnalyticsTracker.instance.track("mypage_view", null);
    }

    /**
     * Clicks are ignored unless this fragment is the current one. Most cases return; the cases
     * that break instead fall through to showStoreLocation after the switch.
     */
    @Override
    public void onClick(View v) {
        if (!isCurrentFragment()) {
            n.a.a.f("no show Fragment");
            return;
        }

        Message message;

        switch (v.getId()) {
            // It breaks rather than returns, so showStoreLocation after the switch opens the store
            // screen once the events are sent.
            case R.id.switch_shop:
                KarteManager.instance.sendEvent(
                        KarteManager.ScreenEvent.MYPAGE_MYSTORE, null, null);
                AnalyticsTracker.instance.track("mypage_mystore", null);
                break;

            case R.id.reload:
                showPersonalStylist();
                KarteManager.instance.sendEvent(
                        KarteManager.ScreenEvent.MYPAGE_CHANGE_PERSONAL_STYLIST, null, null);
                AnalyticsTracker.instance.track("mypage_change_personal_stylist", null);
                return;

            case R.id.configure:
                showPersonalStylist();
                KarteManager.instance.sendEvent(
                        KarteManager.ScreenEvent.MYPAGE_PERSONAL_STYLIST, null, null);
                AnalyticsTracker.instance.track("mypage_personal_stylist", null);
                return;

            case R.id.member_card_coupon_button:
            case R.id.reuse_panel_coupon_button:
                showCoupon(false);
                return;

            case R.id.mypage_credit_card_link:
                showWebViewDefault(
                        getString(R.string.web_tag_card_edit),
                        "https://store.shop.example/jp/customer/cardeditlist.aspx",
                        null, false);
                return;

            case R.id.mypage_member_info_link:
            case R.id.name_text:
            case R.id.member_card_info_button:
            case R.id.photo:
            case R.id.footer_member_info_button:
            case R.id.rank_points_text:
                showProfile(false);
                return;

            case R.id.mypage_customer_service_link:
                showWebViewDefault(
                        "customer_service",
                        "https://store.shop.example/jp/cs/cs-top.aspx",
                        null, false);
                return;

            case R.id.mypage_delivery_link:
                showWebViewDefault(
                        "delivery",
                        "https://store.shop.example/jp/customer/menu.aspx",
                        null, false);
                return;

            case R.id.member_card_brightness_button: {
                // toggle between full screen brightness and the saved brightness
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                float screenBrightness = attributes.screenBrightness;
                if (screenBrightness != 1.0F) {
                    mSaveBrightness = screenBrightness;
                    attributes.screenBrightness = 1.0F;
                } else {
                    attributes.screenBrightness = mSaveBrightness;
                }
                activity.getWindow().setAttributes(attributes);
                return;
            }

            case R.id.mypage_logout_link:
                // The handler receives one of two message codes, chosen by notLoggedIn.
                message = Message.obtain();
                message.what = notLoggedIn ? 204 : 203;
                sendToHandler(message);
                return;

            case R.id.history_more_button:
                showFragment(HistoryFragment.newInstance(), true);
                return;

            case R.id.my_page_messages_button: {
                // Without the hosting activity no fragment can be shown, so the click is dropped.
                if (getNanoActivity() == null) {
                    return;
                }
                Fragment fragment = new MessageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ID_TAG", MessageFragment.class.getSimpleName());
                fragment.setArguments(bundle);
                Bundle arguments = fragment.getArguments();
                arguments.putInt("BUNDLE_ID_ANIMATION", 2);
                fragment.setArguments(arguments);
                showFragment(fragment, true);
                return;
            }

            case R.id.mypage_password_link:
                showPasswordChange();
                return;

            case R.id.member_card_rank_button:
            case R.id.reuse_panel_rank_button:
                showRankDetail(false);
                return;

            case R.id.footer_point_button:
            case R.id.mypage_point_link:
                showPoints(false);
                return;

            // This case drops to showStoreLocation after the switch, but without the event tracking done
            // for the case above.
            case R.id.reuse_panel_my_store_button:
                break;

            case R.id.mypage_store_search_link:
                showStoreLocationList(false);
                return;

            case R.id.mypage_terms_link:
                message = Message.obtain();
                message.what = 201;
                sendToHandler(message);
                return;

            case R.id.mypage_withdraw_link:
                // If CommonUtils.openUrl reports that it could not open the page, the activity
                // shows its dialog with id 10 instead.
                if (!CommonUtils.openUrl(getActivity(), "https://crew.shop.example/ja/members/quit")) {
                    activity.showDialog(10);
                }
                return;

            // Views without a case of their own do nothing.
            default:
                return;
        }

        showStoreLocation(false);
    }

    /*
     * Navigation Drawerから戻ってきた時などに表示
     */
    @Override
    public void reload() {
        n.a.a.a("");

        /* title toolbar */
        activity.setToolbarAndNavState(this,
                RenteNorToolbar.ToolbarState.NONE, false, true);
        if (activity.getPointView() != null) {
            activity.getPointView().playAnimations();
        }

        StoreInfoView bannerView = statusBannerView;
        if (bannerView != null) {
            bannerView.updateChartVisibility();
            statusBannerView.refresh(false);
        }

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE, null, null);
        AnalyticsTracker.instance.track("mypage_view", null);
    }

    @Override
    public void registerBanner(Context context) {
        // Arguments are stored here, so this must run before onCreateView reads them. The
        // not-login flag is captured as it stands at this call.
        Bundle b = new Bundle();
        b.putString("BUNDLE_ID_TAG", MyPageFragment.class.getSimpleName());
        b.putBoolean("BUNDLE_NOT_LOGIN", RenteNorActivity.startByNotLogin);
        setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The arguments come from registerBanner, which must run before the view is created;
        // otherwise getArguments() returns null here.
        notLoggedIn = getArguments().getBoolean("BUNDLE_NOT_LOGIN");

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        contentContainer = (LinearLayout) rootView.findViewById(R.id.content_container);
        inflaterLocal = inflater;

        /* SwipeRefreshLayout */
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_layout);

        // A start without login disables pull to refresh entirely; otherwise refreshCallback is
        // attached with the colors from the resource array.
        if (RenteNorActivity.startByNotLogin) {
            swipeLayout.setEnabled(false);
        } else {
            swipeLayout.setOnRefreshListener(refreshCallback);
            swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_colors));
        }

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null supplies no custom transition animation from this fragment.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    /**
     * Finishes a bind that bindViews deferred; with none pending it does nothing. It is meant to
     * be called once the activity's member card exists.
     */
    public void onViewsReady() {
        if (pendingViewBind) {
            bindViews();
            pendingViewBind = false;
        }
    }

    /**
     * Moves the activity-owned views into contentContainer in a fixed order: member card, point
     * footer, status banner, history, link panel. The page's own link rows are then wired. The
     * order of addView calls is the order on screen.
     */
    public final void bindViews() {
        LinearLayout reuseView = null;
        if (!notLoggedIn) {
            RelativeLayout v = activity.membersCardView;
            // The activity may not have built its members view yet, so the request is remembered
            // for onViewsReady. firstShow is already false by then, so setPanelVisible will
            // not retry it.
            if (v == null) {
                pendingViewBind = true;
                return;
            }

            /* btn */
            v.findViewById(R.id.photo).setOnClickListener(this);
            v.findViewById(R.id.name_text).setOnClickListener(this);
            v.findViewById(R.id.rank_points_text).setOnClickListener(this);
            v.findViewById(R.id.member_card_info_button).setOnClickListener(this);
            v.findViewById(R.id.member_card_coupon_button).setOnClickListener(this);
            v.findViewById(R.id.member_card_rank_button).setOnClickListener(this);
            v.findViewById(R.id.member_card_brightness_button).setOnClickListener(this);

            // member info
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                if (contentContainer.getChildAt(i) == v) {
                    contentContainer.removeView(v);
                    break;
                }
            }

            // addView throws if the child still has a parent, so any other parent is cleared of
            // all its children before the card is added.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeAllViews();
            }
            contentContainer.addView(v);

            // footer
            RelativeLayout footView = activity.getPointView();
            if (footView != null) {
                footView.findViewById(R.id.footer_member_info_button).setOnClickListener(this);
                footView.findViewById(R.id.footer_point_button).setOnClickListener(this);
                contentContainer.addView(footView);
            }

            // status view
            statusBannerView = activity.storeInfoView;
            if (statusBannerView != null) {
                statusBannerView.setOnClickListener(this);
                // The banner starts out showing the staff item that StaffListManager currently
                // holds.
                statusBannerView.showStoreInfo(StaffListManager.getInstance().currentStaffItem);
                contentContainer.addView(statusBannerView);
            }

            // history view
            RelativeLayout historyView = RenteNorActivity.startByNotLogin ? null : activity.shopLayout;
            if (historyView != null) {
                FrameLayout frame = (FrameLayout) historyView.findViewById(R.id.history_container);
                // The frame's first child must be a HistoryListLayout, or this cast fails.
                historyTitleView = (HistoryListLayout) frame.getChildAt(0);
                historyTitleView.setListener(historyListener);
                historyTitleView.setFramgment(this);
                historyView.findViewById(R.id.history_more_button).setOnClickListener(this);

                // 履歴用layoutを追加
                contentContainer.addView(historyView);
            } else {
                n.a.a.b("historyView null");
            }

            // reuse view
            if (!RenteNorActivity.startByNotLogin) {
                reuseView = activity.linkView;
            }
            if (reuseView != null) {
                reuseView.findViewById(R.id.reuse_panel_coupon_button).setOnClickListener(this);
                reuseView.findViewById(R.id.reuse_panel_rank_button).setOnClickListener(this);
                reuseView.findViewById(R.id.reuse_panel_my_store_button).setOnClickListener(this);

                contentContainer.addView(reuseView);
            }

            /* info text */
            View infoLayout = rootView.findViewById(R.id.mypage_info_links_layout);
            infoLayout.findViewById(R.id.mypage_member_info_link).setOnClickListener(this);
            infoLayout.findViewById(R.id.mypage_password_link).setOnClickListener(this);
            infoLayout.findViewById(R.id.mypage_credit_card_link).setOnClickListener(this);
            infoLayout.findViewById(R.id.mypage_delivery_link).setOnClickListener(this);

            /* other links */
            View platformLayout = rootView.findViewById(R.id.mypage_other_links_layout);
            platformLayout.findViewById(R.id.mypage_point_link).setOnClickListener(this);
            platformLayout.findViewById(R.id.mypage_store_search_link).setOnClickListener(this);
            platformLayout.findViewById(R.id.mypage_customer_service_link).setOnClickListener(this);
            platformLayout.findViewById(R.id.mypage_terms_link).setOnClickListener(this);
            platformLayout.findViewById(R.id.mypage_logout_link).setOnClickListener(this);
            platformLayout.findViewById(R.id.mypage_withdraw_link).setOnClickListener(this);
            return;
        }

        /* not logged in mypage */
        View view = inflaterLocal.inflate(R.layout.view_members_card, null);
        contentContainer.addView(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the container releases the activity-owned views, so a later bindViews can add
        // them to a new container.
        contentContainer.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the view half of the readiness check.
     */
    public void onResumeReady() {
        viewFlag = true;
        loadIfReady();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The banner chart's animation is restarted only when a valid shop with a name is shown
        // and the chart is stopped, has a total and can be shown.
        StoreInfoView bannerView = statusBannerView;
        if (bannerView != null) {
            bannerView.updateChartVisibility();
            StoreInfoView banner = statusBannerView;
            if (banner.shopValid
                    && banner.shopNameSet
                    && banner.chart.isStopped()
                    && banner.chart.hasTotal() && banner.chart.canShowChart()) {
                banner.chart.startAnimations();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A member update that finishes after the view is gone must not reach this fragment's
        // callbacks.
        activity.membersUpdateListeners.remove(activityCallback);
    }

    public void loadIfReady() {
        // The non-short-circuit & reads both booleans and gives the same result as &&.
        if (mainActivityFlag & viewFlag) {
            /* for splash close */
            removeOverlay();
        }
    }

    @Override
    public void showBannerView() {
        // Brings the page back to its top.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_page;
    }

    @Override
    public void loadPage(String from, String to) {
        n.a.a.a("query1=" + from + " query2=" + to);
    }

    @Override
    public void onAction() {
        n.a.a.a("onInvisibleFromContainerFragment");
    }
}
