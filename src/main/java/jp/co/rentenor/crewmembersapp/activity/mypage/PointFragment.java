/*
 * Shows the member's points in two sections, regular points (pointType "1") and campaign points,
 * with a total across both, and lets the user pull to refresh. onAttach creates a
 * CurrentPointRequest with this fragment as its listener, onCreateView asks it for data, and
 * results come back through notifyValue (a list of PointItem) or notifyResult (an error). When the
 * arguments set BUNDLE_ID_UPDATE_DATA, the fragment also starts a members card update on the host
 * activity behind an overlay, and resultListener ends it. The request's listener is cleared in
 * onDetach, so later results no longer reach this fragment.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.PointSummary;
import app.model.point.PointItem;
import app.net.callback.LoginListener;
import app.store.request.CurrentPointRequest;
import app.util.ApiException2;
import app.util.CommonUtils;

import util.log.Logger;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class PointFragment extends RenteNorFragment implements View.OnClickListener, LoginListener {

    public Context context;
    /**
     * Created in onAttach, before onCreateView calls refresh on it.
     */
    public CurrentPointRequest presenter;
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    public SwipeRefreshLayout refreshLayout;

    /**
     * A pull-to-refresh only asks the request for fresh data; the spinner is stopped in
     * notifyValue or notifyResult, whichever runs.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }
    };

    @Override
    public void loadPage(String query1, String query2) {
        Logger.log("startCustomScheme query1=" + query1 + " query2=" + query2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new CurrentPointRequest(context);
        presenter.listener = this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mypage_point;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        // Fills displayMetrics with the metrics of the activity's default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        refreshLayout = rootView.findViewById(R.id.point_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.loading_color));

        // The heading is copied from the toolbar's previous_title view, so it matches the text the
        // toolbar shows.
        TextView title = (TextView) getNanoActivity().toolbar.findViewById(R.id.previous_title);
        ((TextView) rootView.findViewById(R.id.point_title_text)).setText(title.getText());

        // First load; the answer arrives later in notifyValue or notifyResult.
        presenter.refresh();

        rootView.findViewById(R.id.title_close).setOnClickListener(this);

        Bundle args = getArguments();
        // A missing bundle or a missing flag both count as false, and the update is skipped.
        if (args != null && args.getBoolean("BUNDLE_ID_UPDATE_DATA", false)) {
            // The listener is added before the update starts, so it is in place when the result is
            // reported.
            getNanoActivity().addMembersUpdateListener(resultListener);
            getNanoActivity().startMembersCardUpdate();
            showOverlay();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Takes resultListener off the activity once the view is gone, so a late update result
        // does not write into a destroyed view.
        getNanoActivity().membersUpdateListeners.remove(this.resultListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches the request from this fragment; onAttach sets it again on the next attach.
        presenter.listener = null;
    }

    @Override
    public void setPanelVisible(boolean visible) {
        Logger.log("hideSplash=" + visible);
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_POINT_DETAIL, null, null);

        AnalyticsTracker.instance.track("mypage_point_detail_view", null);
    }

    @Override
    public void reload() {
        Logger.log("");
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_POINT_DETAIL, null, null);

        AnalyticsTracker.instance.track("mypage_point_detail_view", null);
    }

    @Override
    public void notifyValue(String tag, Object o) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }

        // Hides the error tag that notifyResult may have shown.
        this.rootView.findViewById(R.id.point_info_tag).setVisibility(View.GONE);

        ArrayList<PointItem> pointItems = (ArrayList<PointItem>) o;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout pointLayout = (LinearLayout) this.rootView.findViewById(R.id.point_layout);
        // Both lists are cleared first, so a repeated refresh does not stack duplicate rows.
        pointLayout.removeAllViews();
        LinearLayout campaignPointLayout = (LinearLayout) this.rootView.findViewById(R.id.point_campaign_layout);
        campaignPointLayout.removeAllViews();
        int pointCount = 0;
        int campaignPointCount = 0;
        int totalPoint = 0;
        for (PointItem item : pointItems) {
            if (item.point != null && !item.point.equals("0")) {
                // item.point must parse as a decimal integer; any other text makes Integer.valueOf
                // throw.
                totalPoint += Integer.valueOf(item.point);

                // Only the exact string "1" counts as regular; every other type, null included,
                // goes to the campaign section.
                if (TextUtils.equals(item.pointType, "1")) {
                    // 1つ目の項目だけレイアウトが違うので、処理を分けている
                    if (pointCount == 0) {
                        ((TextView) this.rootView.findViewById(R.id.point_item_name)).setText(TextUtils.isEmpty(item.pointName) ? getString(R.string.point_common_name) : item.pointName);
                        ((TextView) this.rootView.findViewById(R.id.point_item_point)).setText(CommonUtils.formatPrice(item.point));
                        ((TextView) this.rootView.findViewById(R.id.point_item_expire)).setText(item.expireDate != null ? item.expireDate.replace("-", ".") : "");
                    } else {
                        // Inflated with no parent, so the item's root layout attributes are not
                        // applied, and addView gives it the LinearLayout's default params.
                        View view = inflater.inflate(R.layout.layout_point_list_item, null);
                        ((TextView) view.findViewById(R.id.point_list_item_name)).setText(TextUtils.isEmpty(item.pointName) ? getString(R.string.point_common_name) : item.pointName);
                        ((TextView) view.findViewById(R.id.point_list_item_point)).setText(CommonUtils.formatPrice(item.point));
                        ((TextView) view.findViewById(R.id.point_list_item_expire)).setText(item.expireDate != null ? item.expireDate.replace("-", ".") : "");
                        pointLayout.addView(view);
                    }
                    pointCount++;

                } else {
                    // 1つ目の項目だけレイアウトが違うので、処理を分けている
                    if (campaignPointCount == 0) {
                        ((TextView) this.rootView.findViewById(R.id.point_campaign_item_name)).setText(item.campaignName);
                        ((TextView) this.rootView.findViewById(R.id.point_campaign_item_point)).setText(CommonUtils.formatPrice(item.point));
                        ((TextView) this.rootView.findViewById(R.id.point_campaign_item_expire)).setText(item.expireDate != null ? item.expireDate.replace("-", ".") : "");
                    } else {
                        View view = inflater.inflate(R.layout.layout_point_list_item, null);
                        ((TextView) view.findViewById(R.id.point_list_item_name)).setText(item.campaignName);
                        ((TextView) view.findViewById(R.id.point_list_item_point)).setText(CommonUtils.formatPrice(item.point));
                        ((TextView) view.findViewById(R.id.point_list_item_expire)).setText(item.expireDate != null ? item.expireDate.replace("-", ".") : "");
                        campaignPointLayout.addView(view);
                    }
                    campaignPointCount++;
                }
            }
        }

        // With no regular items shown, the notice replaces the section.
        if (pointCount == 0) {
            this.rootView.findViewById(R.id.point_item_layout).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.point_item_notice).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.point_item_layout).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.point_item_notice).setVisibility(View.GONE);
        }

        if (campaignPointCount == 0) {
            this.rootView.findViewById(R.id.point_campaign_item_layout).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.point_campaign_item_notice).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.point_campaign_item_layout).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.point_campaign_item_notice).setVisibility(View.GONE);
        }

        ((TextView) this.rootView.findViewById(R.id.point_total_point)).setText(CommonUtils.formatPrice(String.valueOf(totalPoint)));
        // Keeps the full list in PointSummary.instance, zero-point items included, replacing the
        // previous list.
        PointSummary.instance.pointItems = pointItems;
    }

    @Override
    public void notifyResult(String tag, ApiException2 exception2) {
        // On error the tag is shown and the rows from the previous load stay on screen.
        this.rootView.findViewById(R.id.point_info_tag).setVisibility(View.VISIBLE);

        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless this fragment is the current one.
        if (getCurrentFragment() != this) {
            return;
        }
        switch (view.getId()) {

            case R.id.title_close:
                // Closing the screen works like pressing back.
                getNanoActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The listener removes itself on either outcome, so it fires once per startMembersCardUpdate. On
     * success, the heading is re-read from the toolbar.
     */
    public RenteNorActivity.MembersUpdateListener resultListener = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            activityFor(PointFragment.this).membersUpdateListeners.remove(PointFragment.this.resultListener);
            PointFragment.this.removeOverlay();
        }

        @Override
        public void onMembersUpdated() {
            TextView title = (TextView) activityOf(PointFragment.this).toolbar.findViewById(R.id.previous_title);
            ((TextView) PointFragment.this.rootView.findViewById(R.id.point_title_text)).setText(title.getText());

            PointFragment.this.getNanoActivity().membersUpdateListeners.remove(PointFragment.this.resultListener);
            PointFragment.this.removeOverlay();
        }
    };

    /**
     * Returns the host activity, as does activityFor; resultListener uses both.
     */
    public static RenteNorActivity activityOf(PointFragment fragment) {
        return fragment.getNanoActivity();
    }

    public static RenteNorActivity activityFor(PointFragment fragment) {
        return fragment.getNanoActivity();
    }

    @Override
    public void onAction() {
        // Only logs.
        Logger.log("onInvisibleFromContainerFragment");
    }
}
