/*
 * Shows the video list screen. On view creation, on each pull-to-refresh and on each error-panel
 * tap, it asks the shared IssueListLoader for a VIDEO issue list. A one-shot callback keyed by
 * KEY_VIDEO_BANNER then reads the result from ContentRepository and binds it to the RecyclerView
 * through a new ItemAdapter. updateViews switches between the loading view, the error view and the
 * footer. The callback only touches views while isCurrentFragment() holds. setPanelVisible and
 * reload both set the VIDEO_LIST toolbar state and send the same Karte view event.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.ContentRepository;
import app.data.IssueListLoader;
import app.data.KarteManager;
import app.coordinate.model.PromotionResponse;
import ui.item.ItemAdapter;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class VideoListFragment extends RenteNorFragment implements View.OnClickListener {

    public static final String TAG = VideoListFragment.class.getSimpleName();

    /**
     * Shared key: it names both the listener slot in IssueListLoader.listeners and the entry read
     * back from ContentRepository.issueLists, so the two uses must stay equal.
     */
    private static final String KEY_VIDEO_BANNER = "video_banner_key";

    public Context context;
    /**
     * Filled from the default display in onCreateView.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Pull-to-refresh starts a fresh load; the spinner is turned off again by the onComplete or
     * onError branch, but only when the fragment is current.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // 画面リロード.
                    loadVideoBanners();
                }
            };

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public View loadingView;
    public View bannerLayout;
    public View footerView;
    public ItemAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_entertainment_video_list;
    }

    @Override
    /* RenteNorFragment.loadPage(String,String) より */
    public void loadPage(String path, String baseUrl) {
        // do nothing...
    }

    /**
     * Runs the same toolbar setup and Karte event as reload(); no data is loaded here.
     */
    @Override
    /* RenteNorFragment.setPanelVisible(boolean) より */
    public void setPanelVisible(boolean animated) {
        RenteNorActivity activity = getNanoActivity();
        activity.setToolbarAndNavState(
                this, RenteNorToolbar.ToolbarState.VIDEO_LIST, false, true);

        // Karte 動画一覧閲覧
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MOVIE_LIST, null, null);
    }

    /**
     * Does not fetch videos; it only restores the VIDEO_LIST toolbar state and logs the view event
     * again, while fetching is done by loadVideoBanners.
     */
    @Override
    /* RenteNorFragment.reload() より */
    public void reload() {
        RenteNorActivity activity = getNanoActivity();
        activity.setToolbarAndNavState(
                this, RenteNorToolbar.ToolbarState.VIDEO_LIST, false, true);

        // Karte 動画一覧閲覧
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MOVIE_LIST, null, null);
    }

    /**
     * Starts one VIDEO list request and shows the loading state. The callback is put under
     * KEY_VIDEO_BANNER before loadIssues is called, and calling this again before a result arrives
     * puts a new callback under the same key.
     */
    public void loadVideoBanners() {
        final IssueListLoader loader = IssueListLoader.getInstance();
        ContentRepository.ResultCallback2 callback = new ContentRepository.ResultCallback2() {
            @Override
            public void onComplete(Object object) {
                // 一度限りの受け取りなので削除.
                IssueListLoader.getInstance().listeners.remove(KEY_VIDEO_BANNER);
                // When another fragment is current the result is dropped here, and no views,
                // including the refresh spinner, are changed.
                if (!isCurrentFragment()) {
                    return;
                }

                ContentRepository repository = ContentRepository.getInstance();
                // The object passed to onComplete is not used; the list is read from the
                // repository entry under the same key, and a null entry counts as failure.
                PromotionResponse promotionResponse =
                        repository.issueLists.get(KEY_VIDEO_BANNER);
                // Example: success gives updateViews(false,false,false), hiding the loading view,
                // error view and footer; failure gives (false,false,true), leaving only the error
                // view shown.
                boolean success = applyBanners(promotionResponse);
                if (success) {
                    // 読み込み完了.
                    updateViews(false, false, false);

                } else {
                    // エラー表示.
                    updateViews(false, false, true);
                }
                // Both outcomes end the pull-to-refresh spinner and keep the gesture enabled.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
            }

            @Override
            public void onError() {
                // 一度限りの受け取りなので削除.
                IssueListLoader.getInstance().listeners.remove(KEY_VIDEO_BANNER);
                if (!isCurrentFragment()) {
                    return;
                }

                // エラー表示.
                updateViews(false, false, true);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
            }
        };
        // 動画はキャッシュせず取得する.
        loader.listeners.put(KEY_VIDEO_BANNER, callback);
        RequestIssueList requestIssueList =
                new RequestIssueList(RequestIssueList.ListType.VIDEO, null);
        requestIssueList.checked = false;
        RenteNorApplication app = (RenteNorApplication) getNanoActivity().getApplication();
        loader.loadIssues(app.getRequestQueue(), KEY_VIDEO_BANNER, requestIssueList);
        // Runs right after the request is started: the loading view and footer are shown and the
        // error view is hidden.
        updateViews(true, true, false);
    }
    /**
     * Returns false only for a null response. Otherwise each call builds a new ItemAdapter and a
     * one-span vertical StaggeredGridLayoutManager, so the items lay out as a single column.
     */
    private boolean applyBanners(PromotionResponse promotionResponse) {
        if (promotionResponse == null) {
            return false;
        }

        adapter = new ItemAdapter(this, promotionResponse);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Each flag controls one view: showLoading the loading view, showError the view held in
     * bannerLayout, and showBanner the footer, which is skipped when absent. The error view's
     * background, text colour and frame are restyled on every call, whatever the flags.
     */
    public final void updateViews(boolean showLoading, boolean showBanner, boolean showError) {
        int visibility = (showLoading) ? View.VISIBLE : View.GONE;
        loadingView.setVisibility(visibility);

        visibility = (showError) ? View.VISIBLE : View.GONE;
        bannerLayout.setVisibility(visibility);
        Drawable drawable = getResources().getDrawable(R.drawable.oval_gradient_3_line);
        LinearLayout errorItemLayout =
                (LinearLayout) bannerLayout.findViewById(R.id.error_layout);
        errorItemLayout.setBackground(drawable);
        TextView errorTextView =
                (TextView) bannerLayout.findViewById(R.id.error_text_view);
        errorTextView.setTextColor(Color.WHITE);
        drawable = getResources().getDrawable(R.drawable.rounded_stroke_white);
        FrameLayout frameLayout = (FrameLayout) bannerLayout.findViewById(R.id.error_frame_layout);
        frameLayout.setBackground(drawable);

        visibility = (showBanner) ? View.VISIBLE : View.GONE;
        if (footerView != null) {
            footerView.setVisibility(visibility);
        }
    }

    @Override
    public void onAction() {
        // do nothing...
    }


    /**
     * Taps are ignored unless this fragment is current. Only error_layout is handled, and the
     * click lock keeps repeated taps from starting further loads until it is released.
     */
    @Override
    public void onClick(View view) {
        if (!isCurrentFragment()) {
            return;
        }

        final int id = view.getId();
        if (id == R.id.error_layout) {
            // 画面リロード.
            if (buttonClickLocked) return;
            lockButtonClick();
            loadVideoBanners();
        }
    }

    /**
     * Caches the context and display metrics, wires the swipe refresh, list, loading, footer and
     * error views, then starts the first load. loadVideoBanners must come last because updateViews
     * uses loadingView, bannerLayout and footerView assigned above.
     */
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(layoutInflater, container, bundle);

        context = getActivity();
        WindowManager windowManager = getNanoActivity().getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.color_scheme));
        swipeRefresh.setEnabled(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        loadingView = rootView.findViewById(R.id.loading_layout);
        footerView = rootView.findViewById(R.id.footer_pager_layout);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        bannerLayout = rootView.findViewById(R.id.error_view);
        // Only the inner error_layout gets the listener, which is the id onClick matches.
        bannerLayout.findViewById(R.id.error_layout).setOnClickListener(this);

        loadVideoBanners();

        return rootView;
    }

}
