/*
 * Shows a store screen with two tabs, check-in and shop info, and switches which content is
 * visible and the background color through the shared StoreTab enum. In onCreateView, a signed-in
 * user gets a stamp card view plus a stamp list whose adapter is filled asynchronously by
 * refreshStampList. A signed-out user gets two static stamp card layouts instead. A check-in
 * result held by the application as banner data opens StampCardDialog, whose dismiss reloads the
 * stamp list and clears that data. onResume and onPause add and remove a StampUpdateListener on
 * GoodsFavoriteManager, and StoreActionSheet forwards its button clicks to this fragment's
 * onClick.
 */
package jp.co.rentenor.crewmembersapp.activity.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.data.AnalyticsTracker;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.data.ShopCache;
import app.model.checkin.CheckInResult;
import app.shop.Shop;
import app.storage.AppPreferences;
import app.ranking.adapter.StoreAdapter;
import app.store.model.Store;
import store.StampCardScrollAnimListener;
import store.StoreLocationSelectListener;
import app.util.CommonUtils;
import app.util.PermissionRequester;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.BaseChildRootFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.widget.CheckInStampCardBoard;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.StoreCheckInInfoView;
import jp.co.rentenor.crewmembersapp.widget.StoreCheckInStampView;
import jp.co.rentenor.crewmembersapp.widget.StoreLocationListLayout;

/**
 * 店舗チェックインと店舗情報のタブを表示する画面
 */
public class StoreFragment extends BaseChildRootFragment implements 
    View.OnClickListener 
{

    /**
     * Simple class name, written into the arguments by registerBanner and used as the
     * tab-independent identity of this screen.
     */
    public static final String TAG = StoreFragment.class.getSimpleName();

    public Context appContext;
    public LayoutInflater inflater;
    public NestedScrollView scrollView;
    public View checkInContainer;
    public ViewGroup stampContainer;
    public StoreCheckInInfoView checkInInfoView;
    public View shopInfoView;

    /**
     * Read from the arguments in onCreateView. When true, stampView, stampListView, stampAdapter,
     * stampRecycler and both tab texts stay null, onPause and onResume skip the listener, and
     * refreshStampList does nothing because the adapter is null.
     */
    public boolean notLoggedIn = false;

    public StoreCheckInStampView stampView;
    public View stampListView;

    public StoreAdapter stampAdapter;
    public RecyclerView stampRecycler;

    public TextView checkInTabText;
    public TextView stampTabText;

    /**
     * Starts true and becomes false in onCreateView when the saved genre is WOMEN; afterwards it
     * mirrors the last setTabSelected argument, which is also copied into stampAdapter.menEnabled.
     */
    public boolean checkInSelected = true;

    /**
     * Created anew on each onCreateView with this fragment as target; setPanelVisible reuses the
     * same instance to show the card.
     */
    public StampCardDialog stampCardDialog;


    public CheckInInfoClickListener checkInInfoClickListener;
    public CheckInListener checkInListener;
    /**
     * Replaced by a new instance on every onResume; onPause removes the current instance, so
     * removal depends on this field still holding the object that was added.
     */
    public StampUpdateListener stampUpdateListener;

    public PermissionRequester permissionHelper;
    public StoreActionSheet checkInOptionSheet;

    public StoreLocationListLayout locationList;

    /**
     * Kept across view recreation because it lives on the fragment, so a rebuilt view reopens on
     * the last chosen tab.
     */
    public StoreTab currentTab = StoreTab.CHECKIN;

    @Override
    public void registerBanner(Context context) {
        // The context must be a RenteNorActivity; the cast throws ClassCastException for any
        // other host.
        RenteNorActivity activity = (RenteNorActivity)context;

        // onCreateView reads BUNDLE_NOT_LOGIN from this bundle through getArguments(), so this
        // must run before the view is created or that call has no bundle to read.
        Bundle arguments = new Bundle();
        arguments.putString("BUNDLE_ID_TAG", TAG);
        // The not-logged-in flag is captured at registration time; later changes to
        // RenteNorActivity.startByNotLogin are not seen by this fragment.
        arguments.putBoolean("BUNDLE_NOT_LOGIN", RenteNorActivity.startByNotLogin);
        setArguments(arguments);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.page_store;
    }

    /**
     * タブ状態
     */
    public enum StoreTab {
        /**
         * Each constant pairs a tab button, its indicator and its content page; bindViews resolves
         * the three ids against the root view.
         */
        CHECKIN(R.id.tab_check_in, R.id.tab_ind_check_in, R.id.page_check_in),
        SHOPINFO(R.id.tab_shop_info, R.id.tab_ind_shop_info, R.id.page_shop_info);

        public int viewId;
        public int indicatorId;
        public int contentId;

        /**
         * Enum constants are process-wide singletons, so these view references are shared by every
         * instance of this fragment; they are set by bindViews and cleared in onDestroyView, and
         * setActivatedAll needs them set.
         */
        public View tabView;
        public View tabIndicator;
        public View tabContent;

        StoreTab(int viewId, int indicatorId, int contentId) {
            this.viewId = viewId;
            this.indicatorId = indicatorId;
            this.contentId = contentId;
        }

        /**
         * Sets the activated state on the button, indicator and content together so the three
         * always agree.
         */
        public void setActivatedAll(boolean activated) {
            tabView.setActivated(activated);
            tabIndicator.setActivated(activated);
            tabContent.setActivated(activated);
        }

        public void bindViews(View rootView) {
            tabView = rootView.findViewById(viewId);
            tabIndicator = rootView.findViewById(indicatorId);
            tabContent = rootView.findViewById(contentId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;

        // Relies on registerBanner having set the arguments; appContext is the host activity, not
        // the application.
        notLoggedIn = getArguments().getBoolean("BUNDLE_NOT_LOGIN");
        appContext = getActivity();

        // Both tabs must be bound before updateTabs runs, because it calls setActivatedAll on
        // every constant.
        StoreTab.CHECKIN.bindViews(rootView);
        StoreTab.SHOPINFO.bindViews(rootView);
        StoreTab.CHECKIN.tabView.setOnClickListener(this);
        StoreTab.SHOPINFO.tabView.setOnClickListener(this);

        checkInContainer = rootView.findViewById(R.id.pager_check_in);
        stampContainer = checkInContainer.findViewById(R.id.container_stamp);
        scrollView = checkInContainer.findViewById(R.id.scroll_stamp);
        checkInInfoView = rootView.findViewById(R.id.checkin_info);
        checkInInfoView.setOnClickListener(checkInInfoClickListener = new CheckInInfoClickListener());
        checkInInfoView.setCheckInListener(checkInListener = new CheckInListener());
        shopInfoView = rootView.findViewById(R.id.pager_shop_info);

        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.STORE, false, true);
        // Clears children left from an earlier view creation so the container holds only what this
        // pass adds.
        stampContainer.removeAllViews();

        if (notLoggedIn) {
            View topView = this.inflater.inflate(R.layout.store_stamp_card_view, null);
            stampContainer.addView(topView);
            View bottomView = this.inflater.inflate(R.layout.store_stamp_card_bottom, null);
            stampContainer.addView(bottomView);

        } else {
            // The store_stamp_card_view root must be a StoreCheckInStampView for this cast; the
            // signed-out path inflates the same layout without casting.
            stampView = (StoreCheckInStampView)this.inflater.inflate(R.layout.store_stamp_card_view, null);

            // スタンプカードのビューを初期化
            n.a.a.a("initViewsStamp()");
            // The monitoring preference drives three things below: the expire text color, the
            // stamp count color, and whether the loading view shows (only when monitoring is off).
            boolean stampMonitoring = AppPreferences.isMonitoringEnabled(stampView.context);
            stampView.expireText = stampView.findViewById(R.id.stamp_title);
            stampView.setExpireColor(stampMonitoring);
            stampView.cardBoard = stampView.findViewById(R.id.stamp_card_board);
            stampView.loadingView = stampView.findViewById(R.id.stamp_description);
            stampView.setLoadingVisible(!stampMonitoring);
            stampView.errorText = stampView.findViewById(R.id.stamp_notice);
            stampView.errorText.setVisibility(View.GONE);
            stampView.stampCountText = stampView.findViewById(R.id.stamp_count);
            stampView.setStampCountColor(stampMonitoring);
            stampView.startUpdateStamp2();

            stampContainer.addView(stampView);


            // stamp list
            stampListView = this.inflater.inflate(R.layout.store_stamp_list, null);
            stampAdapter = new StoreAdapter(this);
            stampRecycler = stampListView.findViewById(R.id.recycler_stamp_list);

            checkInTabText = stampListView.findViewById(R.id.checkin_tab);
            checkInTabText.setOnClickListener(this);
            stampTabText = stampListView.findViewById(R.id.shopinfo_tab);
            stampTabText.setOnClickListener(this);

            // Example: genre WOMEN gives checkInSelected false, so setTabSelected(false) colors
            // stampTabText active, shows the stamp list line and sets menEnabled to false.
            if (AppPreferences.getSelectGenre(getContext()) == CommonUtils.Gender.WOMEN) {
                checkInSelected = false;
            }
            // Runs after both tab texts, stampListView and stampAdapter are assigned, since
            // setTabSelected touches all four.
            setTabSelected(checkInSelected);

            // A single-span vertical staggered grid, so rows lay out as a plain vertical list.
            final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

            stampRecycler.setLayoutManager(layoutManager);
            stampRecycler.setAdapter(stampAdapter);

            stampContainer.addView(stampListView);

            // Starts the asynchronous fetch; the adapter is empty until the callback delivers a
            // store.
            refreshStampList();

            // The howto button gets both this click listener and the touch listener below; the
            // touch listener returns false on every path, so the click still reaches onClick.
            stampView.findViewById(R.id.howto).setOnClickListener(this);
            View howToButton = stampView.findViewById(R.id.howto);
            // 押下中は半透明にする
            howToButton.setOnTouchListener((v, event) -> {
                // Only a starting value: every path that reaches setAlpha replaces it, 0.6 while
                // pressed and 1.0 on release or cancel; other actions such as moves return early
                // and leave the alpha as it is.
                float alpha = 0.0f;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    alpha = 0.6f;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    alpha = 1.0f;
                } else {
                    return false;
                }
                howToButton.setAlpha(alpha);
                return false;
            });

        }

        // The location list is set up for both signed-in and signed-out users.
        locationList = (StoreLocationListLayout)rootView.findViewById(R.id.check_in_tabs);
        locationList.setOnClickListener(new StoreLocationSelectListener(this));

        String[] locNames = appContext.getResources().getStringArray(R.array.store_location_names);

        // Shops grouped per location come from the ShopCache singleton and are paired with the
        // location name array from resources.
        List<List<Shop>> shopsByStamp = ShopCache.getInstance().shopsByStamp;
        String buttonLabel = getString(R.string.check_in_select_all);
        locationList.setData(locNames, shopsByStamp, buttonLabel, true);

        // Runs after the check-in container, info view and shop info view are found, since
        // updateTabs changes the visibility of all three.
        updateTabs();

        permissionHelper = new PermissionRequester(this);



        // The dialog needs this target so showStampDialog and dismiss can reach this fragment.
        stampCardDialog = new StampCardDialog();
        stampCardDialog.setTargetFragment(this, 0);
        // A check-in result still waiting to be shown opens the card; the dialog's dismiss clears
        // it, so it triggers the card only once.
        if (pendingCheckIn() != null) {
            stampCardDialog.showStampDialog();
        }

        // Its target lets the sheet show itself on this fragment's manager and forward clicks
        // here.
        checkInOptionSheet = new StoreActionSheet();
        checkInOptionSheet.setTargetFragment(this, 0);

        // The view events are sent once at creation; setPanelVisible and reload send the same
        // events per tab later.
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_CHECK_IN, null, null);
        AnalyticsTracker.instance.track("store_check_in_view", null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are inner-class instances that hold a reference to this fragment, so
        // clearing them stops the info view from keeping it.
        checkInInfoView.fragmentListener = null;
        checkInInfoView.checkInListener = null;
        // Because the enum constants outlive this view, their view references are dropped here;
        // updateTabs and setActivatedAll cannot run again until the next onCreateView binds them.
        for (StoreTab tab : StoreTab.values()) {
            tab.tabView.setOnClickListener(null);
            tab.tabView = null;
            tab.tabIndicator = null;
            tab.tabContent = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Empties the stamp container once the fragment leaves its activity.
        stampContainer.removeAllViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!notLoggedIn) {
            n.a.a.a("onPause()");
            // Removes the instance added in onResume; signed-out users never added one.
            GoodsFavoriteManager.getInstance().queryCallbacks.remove(stampUpdateListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!notLoggedIn) {
            n.a.a.a("onResume()");
            // A fresh listener per resume, paired with the removal in onPause.
            stampUpdateListener = new StampUpdateListener();
            GoodsFavoriteManager.getInstance().queryCallbacks.add(stampUpdateListener);
        }
    }

    /**
     * ページが表示されたとき
     */
    @Override
    public void setPanelVisible(boolean becauseFragmentResume) {
        // Called when the page becomes visible; only the check-in tab also reloads the stamp list.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.STORE, false, true);

        switch(currentTab) {
            case CHECKIN:
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_CHECK_IN, null, null);
                AnalyticsTracker.instance.track("store_check_in_view", null);
                refreshStampList();
                break;

            case SHOPINFO:
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_SHOP_DETAIL, null, null);
                AnalyticsTracker.instance.track("store_shop_detail_view", null);
                break;
        }

        // フラグが立っていればチェックインタブに戻してスタンプカードを表示
        if (pendingCheckIn() != null) {

            // The card is shown over the check-in tab, so a user on shop info is switched back
            // first and updateTabs redraws the tabs.
            if (currentTab == StoreTab.SHOPINFO) {
                currentTab = StoreTab.CHECKIN;
                updateTabs();
            }
            stampCardDialog.showStampDialog();
        }        
    }

    /**
     * ページに戻ったときのツールバー設定とトラッキング
     */
    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.STORE, false, true);

        // Same tracking as setPanelVisible, but the stamp list is not reloaded.
        switch(currentTab) {
            case CHECKIN:
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_CHECK_IN, null, null);
                AnalyticsTracker.instance.track("store_check_in_view", null);
                break;

            case SHOPINFO:
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_SHOP_DETAIL, null, null);
                AnalyticsTracker.instance.track("store_shop_detail_view", null);
                break;
        }
    }



    /**
     * チェックイン操作用のボトムシート
     */
    public static class StoreActionSheet extends BottomSheetDialogFragment implements View.OnClickListener {

        /**
         * Shows on the target fragment's manager with the sheet's simple class name as tag, and
         * does nothing when the target is not a StoreFragment.
         */
        public void showDialog() {
            if (getTargetFragment() instanceof StoreFragment) {
                show(((StoreFragment) getTargetFragment()).getFragmentManager(), StoreActionSheet.class.getSimpleName());
            }
        }

        @Override
        public void onClick(View v) {
            // StoreFragment.onClick handles both buttons by view id and applies its
            // current-fragment and click-lock checks to them as well.
            if (getTargetFragment() instanceof StoreFragment) {
                ( (StoreFragment) getTargetFragment() ).onClick(v);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Uses the dimmed background style instead of the default bottom sheet theme.
            return new BottomSheetDialog(getContext(), R.style.BackgroundDimDialogTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.store_actionsheet_view, container, false);
            // Both buttons go through this sheet's onClick, which sends them on to the fragment.
            rootView.findViewById(R.id.btn_cancel_check_in).setOnClickListener(this::onClick);
            rootView.findViewById(R.id.btn_cancel).setOnClickListener(this::onClick);
            return rootView;
        }
    }

    /**
     * Has no members of its own; as an inner class it keeps a reference to the enclosing fragment,
     * which onDestroyView drops from the info view.
     */
    public class CheckInInfoClickListener implements StoreCheckInInfoView.FragmentListener {
    }

    public class CheckInListener implements StoreCheckInInfoView.CheckInListener {
    }

    /**
     * スタンプ情報を更新するコールバック
     */
    public class StampUpdateListener implements GoodsFavoriteManager.QueryCallback {

        @Override
        public void onFavoriteChanged(boolean b, String message) {
            // Both parameters are ignored; it walks every adapter position and refreshes only
            // holders that are currently bound, since findViewHolderForAdapterPosition returns
            // null for rows not laid out. Example: 20 items with 5 on screen gives 5 refresh
            // calls.
            StoreAdapter adapter = stampAdapter;
            RecyclerView recycler = stampRecycler;
            for (int index = 0; index < adapter.items.size(); index++) {
                RecyclerView.ViewHolder view = recycler.findViewHolderForAdapterPosition(index);
                if (view instanceof StoreAdapter.ItemViewHolder) {
                    ((StoreAdapter.ItemViewHolder)view).refreshFavorites();
                }
            }

        }
    }

    /**
     * スタンプカードをダイアログ表示するフラグメント
     */
    public static class StampCardDialog extends DialogFragment {

        /**
         * Set by showStampDialog, or by onCreateDialog from the target when the dialog is rebuilt
         * without going through showStampDialog.
         */
        public StoreFragment storeFragment;

        public ViewGroup stampCardContainer;
        public CheckInStampCardBoard stampBoard;

        public ViewGroup stampPanel;
        public ImageView stampImage;
        public TextView stampMessage;


        public void showStampDialog() {

            if (getTargetFragment() instanceof StoreFragment) {
                storeFragment = ( (StoreFragment)getTargetFragment() );
                // The tag is the simple class name of the target fragment, and nothing is shown
                // when the target is not a StoreFragment.
                super.show(storeFragment.getFragmentManager(), storeFragment.getClass().getSimpleName());
            }
        }

        @Override
        public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
            // Fade in only for the open transition; every other transit, including 0, fades out.
            if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            } else {
                return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.store_stamp_animation, null);

            builder.setView(dialogLayout);

            // The card starts at 80% alpha and scale and is animated to full size and opacity at
            // the end of onCreateDialog.
            stampCardContainer = dialogLayout.findViewById(R.id.v_stamp_card_container);
            stampCardContainer.setAlpha(0.8f);
            stampCardContainer.setScaleX(0.8f);
            stampCardContainer.setScaleY(0.8f);
            stampBoard = dialogLayout.findViewById(R.id.v_stamp_card);

            // The stamp panel, image and message start fully transparent, with the image and
            // message 50 pixels below their place; nothing in this method shows them.
            stampPanel = dialogLayout.findViewById(R.id.stamp_image_panel);
            stampPanel.setAlpha(0.0f);
            stampImage = dialogLayout.findViewById(R.id.stamp_image);
            stampImage.setAlpha(0.0f);
            stampImage.setTranslationY(50);
            stampMessage = dialogLayout.findViewById(R.id.stamp_message);
            stampMessage.setAlpha(0.0f);
            stampMessage.setTranslationY(50);

            stampBoard.setStampAnimationEndListener(new StoreStampCallback());

            TextView maintenanceText = dialogLayout.findViewById(R.id.maintenance_text);
            // Covers a dialog recreated by the fragment manager, where showStampDialog was not
            // called and storeFragment is still null.
            if (storeFragment == null && getTargetFragment() instanceof StoreFragment) {
                storeFragment = (StoreFragment) getTargetFragment();
            }
            CheckInResult pending = storeFragment != null ? storeFragment.pendingCheckIn() : null;
            // Shows the pending result's message, or empty text when there is no fragment or no
            // pending result.
            maintenanceText.setText(pending != null ? pending.message : "");

            dialogLayout.findViewById(R.id.check_in_send_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the overridden dismiss, so the stamp list refresh and the
                    // clearing of banner data also happen here.
                    dismiss();
                }
            });

            DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is handled on key release; returning false leaves the key unconsumed,
                    // so the dialog's own handling still sees it.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                    return false;
                }
            };

            builder.setOnKeyListener(dialogKeyListener);

            Dialog dialog = builder.create();
            // The transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Started while the dialog is being built; with a 100 ms delay and 200 ms duration,
            // the card reaches full size about 300 ms after this call.
            stampCardContainer.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setListener(new StampCardScrollAnimListener(this))
                .setStartDelay(100)
                .setDuration(200)
                .start();

            return dialog;
        }

        /**
         * The stamp board's listener: when the last new stamp starts playing, StampAnimationTask
         * fades in this dialog's stamp panel through it.
         */
        public class StoreStampCallback implements CheckInStampCardBoard.StampAnimationEndListener {
            /**
             * Gives the stamp board's code a handle to the dialog that owns this callback.
             */
            public final StampCardDialog dialog = StampCardDialog.this;
        }

        @Override
        public void dismiss() {
            Fragment fragment = getTargetFragment();
            if (fragment instanceof StoreFragment) {
                StoreFragment target = (StoreFragment) fragment;
                // Dismissing reloads the stamp list and clears the pending check-in so the card
                // does not reopen on the next setPanelVisible.
                target.refreshStampList();
                ((RenteNorApplication) target.getNanoActivity().getApplication()).setBannerData(null);
                // stampView is null for signed-out users, hence the check before restarting the
                // stamp update.
                StoreCheckInStampView targetStampView = target.stampView;
                if (targetStampView != null) {
                    targetStampView.startUpdateStamp2();
                }
            }
            // Drops the board's reference to the callback, which holds this dialog, before the
            // dialog closes.
            stampBoard.stampListener = null;
            super.dismiss();
        }
    }

    /**
     * The check-in result that has not been shown yet (RenteNorApplication's banner data), or
     * null. It opens the stamp card dialog on this screen.
     */
    public CheckInResult pendingCheckIn() {
        // Reads the application's banner data through the host activity, so it needs the fragment
        // to be attached.
        return ((RenteNorApplication) getNanoActivity().getApplication()).getBannerData();
    }

    /**
     * 選択中のタブに合わせて表示を切り替える
     */
    public final void updateTabs() {
        StoreTab currentTab = this.currentTab;

        // With only two constants, one branch always sets the color unless currentTab is null.
        int color = 0;

        if (currentTab == StoreTab.CHECKIN) {
            checkInContainer.setVisibility(View.VISIBLE);
            checkInInfoView.setVisibility(View.VISIBLE);
            shopInfoView.setVisibility(View.GONE);
            color = getResources().getColor(R.color.check_in_bg);
        } else if (currentTab == StoreTab.SHOPINFO) {
            checkInContainer.setVisibility(View.GONE);
            checkInInfoView.setVisibility(View.GONE);
            shopInfoView.setVisibility(View.VISIBLE);
            color = getResources().getColor(R.color.store_shopinfo_bg);
        }

        // All tabs are deactivated before the current one is activated; in the other order the
        // current tab would end up inactive too.
        for (StoreTab tab : StoreTab.values()) {
            tab.setActivatedAll(false);
        }

        this.currentTab.setActivatedAll(true);

        rootView.setBackgroundColor(color);
    }

    /**
     * クリックイベント処理
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while another fragment is in front or while the click lock is held;
        // otherwise the lock is taken before any action.
        if (!isCurrentFragment()) {
            return;
        }

        if (buttonClickLocked) return;
        lockButtonClick();

        Message message = Message.obtain();

        switch(v.getId()) {
            // After the break the id matches neither tab, so the method returns at the final else
            // without calling updateTabs.
            case R.id.btn_cancel_check_in:

                checkInInfoView.stopMonitoring();
                checkInInfoView.showErrorState();
                checkInOptionSheet.dismiss();
                break;

            // These cases return at once and skip the top-tab handling below.
            case R.id.btn_cancel:
                checkInOptionSheet.dismiss();
                return;

            case R.id.checkin_tab:
                setTabSelected(true);
                return;

            case R.id.shopinfo_tab:
                setTabSelected(false);
                return;

            case R.id.howto:
                // Opens the how-to page in a web view under its tracking key.
                showWebViewDefault(
                        "store_check_in_how_to_use",
                        "https://store.fashion.example/jp/cs/sg_05_5.aspx",
                        null,
                        false);
                return;

        }
        // Tapping the tab that is already active does nothing.
        if (v.getId() == currentTab.viewId) {
            return;
        }

        // A tab switch sends that tab's view events and then redraws through updateTabs.
        if (v.getId() == StoreTab.CHECKIN.viewId) {
            currentTab = StoreTab.CHECKIN;
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_CHECK_IN, null, null);
            AnalyticsTracker.instance.track("store_check_in_view", null);

        } else if (v.getId() == StoreTab.SHOPINFO.viewId) {
            currentTab = StoreTab.SHOPINFO;
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STORE_SHOP_DETAIL, null, null);
            AnalyticsTracker.instance.track("store_shop_detail_view", null);

        } else {
            return;
        }
        updateTabs();


    }

    /**
     * タブを選択
     */
    public final void setTabSelected(boolean selectCheckInTab) {

        checkInSelected = selectCheckInTab;

        int activeColor = getResources().getColor(R.color.appColor);
        int inactiveColor = getResources().getColor(R.color.tabColorInactive);

        // When monitoring is off, both labels and both lines drop to 40% alpha whatever the
        // selection. Example: monitoring off and selectCheckInTab true gives an active-colored
        // check-in label at 0.4 alpha, a visible check-in line and an invisible stamp list line.
        boolean monitoring = AppPreferences.isMonitoringEnabled(getContext());
        checkInTabText.setTextColor(selectCheckInTab ? activeColor : inactiveColor);
        checkInTabText.setAlpha(monitoring ? 1.0f : 0.4f);

        stampTabText.setTextColor(selectCheckInTab ? inactiveColor : activeColor);
        stampTabText.setAlpha(monitoring ? 1.0f : 0.4f);

        View checkInLine = stampListView.findViewById(R.id.check_in_tab_line);
        checkInLine.setVisibility(selectCheckInTab ? View.VISIBLE : View.INVISIBLE);
        checkInLine.setAlpha(monitoring ? 1.0f : 0.4f);

        View stampListLine = stampListView.findViewById(R.id.stamp_list_tab_line);
        stampListLine.setVisibility(selectCheckInTab ? View.INVISIBLE : View.VISIBLE);
        stampListLine.setAlpha(monitoring ? 1.0f : 0.4f);

        // The adapter reads menEnabled when it rebinds, so notifyDataSetChanged redraws every row
        // with the new flag.
        stampAdapter.menEnabled = selectCheckInTab;
        stampAdapter.notifyDataSetChanged();
    }

    /**
     * スタンプを再取得
     */
    public final void refreshStampList() {

        // Null when the user is signed out, in which case nothing is fetched.
        StoreAdapter adapter = stampAdapter;
        if (adapter != null) {

            // The list is emptied before the fetch, so it stays empty if the refresh reports
            // failure.
            adapter.items.clear();
            adapter.notifyDataSetChanged();

            KarteManager.instance.refreshStores((result) -> {
                if (result) {
                    // Skips the update when getActivity() is null at callback time; otherwise
                    // the result is applied on the UI thread.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {

                            // The store is read back from KarteManager after a successful refresh
                            // and passed to the adapter even when null; the store name is updated
                            // only for a non-null store.
                            Store store = KarteManager.getInstance().loadStoreData();
                            stampAdapter.setData(store);
                            if (store != null) {
                                checkInInfoView.setStoreName(store.name);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Does nothing on platforms without runtime permissions; request code 0 is the code
        // ensureLocationPermission uses.
        if (!CommonUtils.isRuntimePermissionRequired()) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }

        if (requestCode == 0) {
            permissionHelper.updateGrantState(permissions, grantResults);
        }
    }

    /**
     * 位置情報の権限を確認し、未許可ならリクエストする
     */
    public static boolean ensureLocationPermission(StoreFragment fragment) {
        // Returns true without asking on platforms without runtime permissions. Otherwise, if the
        // helper is not denied and either location permission is missing, it requests both once
        // and returns false; if the helper is already denied it returns false and requests again
        // in the block below.
        boolean granted = true;

        if (CommonUtils.isRuntimePermissionRequired()) {
            if (!fragment.permissionHelper.isDenied()) {
                if (!fragment.permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        !fragment.permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    fragment.requestPermissions(
                            new String[] {
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }, 0);
                    granted = false;
                }
            } else {
                granted = false;
            }

            // Checks isDenied again, so after the first request above it asks a second time only
            // if the helper now reports denial.
            if (!granted && fragment.permissionHelper.isDenied()) {
                fragment.requestPermissions(
                        new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 0);
            }
        }

        return granted;
    }

    @Override
    public void onAction() {

    }

    @Override
    public void showBannerView() {
        // Scrolls the stamp area and the shop event list back to their tops; the event list must
        // be an ExpandableListView for the cast.
        scrollView.smoothScrollTo(0, 0);
        ( (ExpandableListView)shopInfoView.findViewById(R.id.shop_event_detail_list) ).smoothScrollToPosition(0);
    }

    @Override
    public void loadPage(String bdash, String message) {

    }

}
