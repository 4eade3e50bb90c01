/*
 * Shows stylists grouped by area, lets the user pick one, and registers the choice. loadStylists
 * asks StaffListManager for the list, and stylistLoadListener switches between the progress view,
 * the list and the error panel through setViewVisibility. Submit compares the pick with the stored
 * member's remark and calls StylistUpdateRequest only when they differ; success goes back. The
 * submit button slides with the global navigation: onToggled animates it, and onPause and onAction
 * record the navigation state, which setupToolbar restores on reload or re-show.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ToggleListener;
import app.coordinate.model.Staff;
import app.coordinate.model.StaffStoreList;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.data.StaffListManager;
import app.data.StoreHolder;
import app.net.callback.PurchaseListener;
import app.store.request.StylistUpdateRequest;
import app.util.ApiException2;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.StylistRadioGroup;

/**
 * パーソナルスタイリストを選択するフラグメントです。
 */
public class PersonalStylistFragment extends RenteNorFragment implements View.OnClickListener, PurchaseListener, ToggleListener {

    public static final String TAG = PersonalStylistFragment.class.getSimpleName();

    /**
     * Pixel size of global_navi_height, read in onCreateView. animateSubmitButton moves the button
     * down by this amount when the navigation is hidden.
     */
    public int dimensionOffset = 0;
    public View submitButton, progressView, staffSelectionPanel;
    /**
     * The last recorded navigation visibility. It starts true, so setupToolbar puts the button in
     * its raised position until a state has been saved.
     */
    public boolean globalNaviVisible = true;
    public StylistRadioGroup stylistRadioGroup;
    public StylistUpdateRequest stylistPresenter;

    public StaffListManager stylistManager = StaffListManager.getInstance();

    /**
     * Null data or an empty staffByArea is routed to onError, so the user gets the refresh panel
     * instead of an empty list.
     */
    public final ContentRepository.ResultCallback2 stylistLoadListener = new ContentRepository.ResultCallback2() {

        @Override
        public void onError() {
            setViewVisibility(false, true);
        }

        @Override
        public void onComplete(Object result) {
            final StaffStoreList data = (StaffStoreList) result;

            // 取得に成功しているかbackendの状態を確認
            if (data == null || data.staffByArea.isEmpty()) {
                onError();
                return;
            }
            // 成功
            stylistRadioGroup.setAreaStaffData(data.staffByArea);
            // The stylist held in stylistManager.currentStaffItem is marked after the area data is
            // set, so the highlight applies to the new rows.
            stylistRadioGroup.highlightSelected(stylistRadioGroup, stylistManager.currentStaffItem);
            setViewVisibility(false, false);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_personal_stylist;
    }

    @Override
    public void loadPage(String url, String base64Data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        stylistPresenter = new StylistUpdateRequest(context);
        stylistPresenter.listener = this;
    }

    /**
     * スタイリスト一覧を読み込みます。
     *
     * @param refresh trueの場合はキャッシュを破棄してから読み込む
     */
    public final void loadStylists(boolean refresh) {
        // The progress view shows and the error panel hides at once; the callback later hides the
        // progress view in both outcomes.
        setViewVisibility(true, false);
        StaffListManager stylistManager = StaffListManager.getInstance();
        final String tag = PersonalStylistFragment.class.getSimpleName();
        // The two branches differ only in clearing staffList before the same fetch call.
        if (refresh) {
            stylistManager.staffList = null;
            stylistManager.fetchStaffList((RenteNorApplication) getNanoActivity().getApplication(), tag, stylistLoadListener);
        } else {
            stylistManager.fetchStaffList((RenteNorApplication) getNanoActivity().getApplication(), tag, stylistLoadListener);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                getNanoActivity().onBackPressed();
                break;
            }
            case R.id.what_is_personal_stylist: {
                Message msg = Message.obtain();
                msg.what = 1201;
                this.sendToHandler(msg);

                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.WHAT_IS_PERSONAL_STYLIST, null, null);
                AnalyticsTracker.instance.track("what_is_personal_stylist", null);
                break;
            }
            case R.id.refresh_button: {
                loadStylists(true);
                break;
            }
            case R.id.submit_button: {
                // StoreHolder must hold a member with a non-null remark here. With no selection
                // the code is the empty string, so an empty code is sent when a stylist was set
                // before. If the pick equals the current code, nothing happens, not even the
                // loading view.
                final String currentCode = StoreHolder.getStore().remark;
                final Staff selectedStaff = stylistRadioGroup.getSelectedStaff();
                final String selectedCode = (selectedStaff != null) ? selectedStaff.staffCode : "";
                if (!currentCode.equals(selectedCode)) {
                    showLoading();
                    stylistPresenter.requestWithAuthCheck(false, 0, selectedCode);
                }
                break;
            }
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
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        // 下部固定
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.what_is_personal_stylist).setOnClickListener(this);

        stylistRadioGroup = (StylistRadioGroup) rootView.findViewById(R.id.stylist_radio_group);
        // Tapping a stylist's coordinate goes to showStaffDetailsFrom rather than changing the
        // selection.
        stylistRadioGroup.setCoordinateClickListener(this::showStaffDetailsFrom);
        staffSelectionPanel = rootView.findViewById(R.id.staff_selection_panel);
        staffSelectionPanel.findViewById(R.id.refresh_button).setOnClickListener(this);

        progressView = rootView.findViewById(R.id.progressView);

        rootView.findViewById(R.id.submit_button).setOnClickListener(this);

        rootView.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onScrollTouch(event);
                // Returning false leaves the event unconsumed, so the layout still handles it
                // after onScrollTouch sees it.
                return false;
            }
        });

        dimensionOffset = (int) getContext().getResources().getDimension(R.dimen.global_navi_height);
        submitButton = rootView.findViewById(R.id.submit_button);
        // Loads without refresh, so staffList is not cleared first.
        loadStylists(false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_PERSONAL_STYLIST_SELECT, null, null);
        AnalyticsTracker.instance.track("personal_stylist_select_view", null);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(stylistPresenter != null) {
            stylistPresenter.listener = null;
            stylistPresenter = null;
        }
    }

    @Override
    public void notifyResult(String actionTag, ApiException2 e) {
        switch (actionTag) {
            case "updatePersonalStylist":
                // On failure a dialog is shown and the screen stays open with its current
                // selection.
                CommonUtils.showMessageDialog(getActivity(), "パーソナルスタイリストの登録に失敗しました");
                hideLoading();
                break;
            default:

                break;
        }
    }

    @Override
    public void notifyValue(String actionTag, Object v) {
        switch (actionTag) {
            case "updatePersonalStylist":
                // Navigation goes back first, and the loading view is hidden afterwards.
                getNanoActivity().onBackPressed();
                hideLoading();
                break;
            default:

                break;
        }
    }

    /**
     * 表示状態を切り替えます。
     *
     * @param loading  ローディング中かどうかのフラグ
     * @param errorout エラー時のフラグ
     */
    public final void setViewVisibility(boolean loading, boolean errorout) {
        // The argument pairs give three layouts: (true, false) shows progress and the list;
        // (false, false) shows the list only; (false, true) shows only the error panel with its
        // refresh button.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        stylistRadioGroup.setVisibility(errorout ? View.GONE : View.VISIBLE);
        staffSelectionPanel.setVisibility(errorout ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The navigation state saved when the screen pauses is what setupToolbar later restores.
        globalNaviVisible = getNanoActivity().isGlobalNaviShown();
    }

    /**
     * Globalナビの表示切り替えを通知します。
     *
     * @param show Globalナビを表示させているタイミング
     */
    @Override
    public void onToggled(boolean show) {
        // Toggles that match the navigation's current state are ignored, so the button moves only
        // on a real change.
        if (getNanoActivity().isGlobalNaviShown() == show) {
            return;
        }
        animateSubmitButton(show, true);
    }

    @Override
    public void reload() {
        setupToolbar();
    }

    @Override
    public void setPanelVisible(boolean visible) {
        setupToolbar();
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_PERSONAL_STYLIST_SELECT, null, null);
        AnalyticsTracker.instance.track("personal_stylist_select_view", null);
    }

    @Override
    public void onAction() {
        globalNaviVisible = getNanoActivity().isGlobalNaviShown();
        new StringBuilder("mIsSaveGlobalNavi=").append(globalNaviVisible).append(" this=").append(this).toString();
    }

    public final void animateSubmitButton(boolean show, boolean animate) {
        // For example, show false with animate true slides the button down by dimensionOffset over
        // 100 ms. Show true returns it to 0, and animate false applies the position immediately.
        submitButton.animate()
                .setDuration(animate ? 100 : 0)
                .translationY(show ? 0 : dimensionOffset)
                .start();
    }




    /**
     * UIを復旧させます。
     */
    public final void setupToolbar() {
        // Restores the toolbar and navigation with the saved flag, then snaps the button to match
        // without animation.
        getNanoActivity().setToolbarAndNavStateWithFlag(this, RenteNorToolbar.ToolbarState.NONE, false, true, true, globalNaviVisible);
        animateSubmitButton(globalNaviVisible, false);
    }
}
