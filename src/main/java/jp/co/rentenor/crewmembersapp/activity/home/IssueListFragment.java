/*
 * Loads the promotion list for one target group through IssueListLoader and draws it from
 * ContentRepository.issueLists as one-column rows. loadIssueList sends a request only when no
 * ListLoadCallback is pending, so retry taps and swipes made during a load add nothing. On
 * success, the callback clears itself and, if this fragment is current, showList rebuilds the rows
 * and notifies the adapter. On error, the callback drops its loader listener and shows the retry
 * layout. showList also runs at creation, showing a cached list at once or the busy and loading
 * views until the load completes.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.coordinate.model.PromotionResponse;
import app.data.ContentRepository;
import app.data.IssueListLoader;
import app.data.KarteManager;
import app.home.adapter.ProductListAdapter;
import ui.item.ListFooter;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * Single-column list of promotions for the men's or women's group. It reads from
 * ContentRepository.issueLists under cacheKey, is loaded through IssueListLoader, and can be
 * reloaded by swiping.
 */
public class IssueListFragment extends RenteNorFragment implements View.OnClickListener {

	public static final String TAG = IssueListFragment.class.getSimpleName();

	public View contentView;
	public View retryLayout;

	public Context context;

	public DisplayMetrics displayMetrics = new DisplayMetrics();

	public String cacheKey;
	/**
	 * Read from the "BUNDLE_MEN" argument; it picks the request's target group as well as the
	 * cache key.
	 */
	public boolean forMen = false;

	/**
	 * Rows handed to ProductListAdapter; showList clears and refills this same list in place
	 * rather than replacing it.
	 */
	public ArrayList<ListFooter> items = new ArrayList<>();

	public View loadingView;

	public ProductListAdapter adapter = null;
	public RecyclerView recyclerView = null;
	
	/**
	 * Swipe-to-refresh goes through loadIssueList, so a swipe while a load is pending sends
	 * nothing, and the spinner stops only when that load's callback runs.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            IssueListFragment.reloadList(IssueListFragment.this);
        }
    };
    
    public SwipeRefreshLayout	swipeRefresh;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_issue_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		forMen = getArguments().getBoolean("BUNDLE_MEN");
		
		context = getActivity();

		cacheKey = (forMen) ? "issue_list_men" : "issue_list_women";
		// Starts the load; showList below meanwhile shows whatever is already cached.
		loadIssueList();

		getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
        // スワイプビューの設定とリスナの定義
        swipeRefresh = rootView.findViewById(R.id.pull_to_refresh_layout);
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.refresh_colors));
        swipeRefresh.setEnabled(true);

		recyclerView = rootView.findViewById(R.id.issue_recycler_view);
		// 1列の縦並び
		GridLayoutManager layoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(null);

		loadingView = rootView.findViewById(R.id.loadingView);

		// アイテムの表示
		showList();

		return rootView;
	}

	@Override
	public void setPanelVisible(boolean isVisible) {
		// setPanelVisible and reload both set the same toolbar state and send the list-view event.
		getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);
		KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FEATURE_LIST, null, null);
	}
	
	@Override
	public void reload() {
		getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);
		KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FEATURE_LIST, null, null);
	}
	
	@Override
	public void onAction() {
	}
	
	@Override
	public void loadPage(String uriString, String title) {
	}

	@Override
	public void onClick(View v) {
		if (!isCurrentFragment()) {
			return;
		}

		int id = v.getId();
		// A retry tap is ignored while busy. lockButtonClick runs before the list is requested again.
		boolean retry = (id == R.id.issue_retry_button);
		if (retry) {
			if (buttonClickLocked) {
				return;
			}
			lockButtonClick();

			loadIssueList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final void loadIssueList() {
		final RequestIssueList.ListType itemType = RequestIssueList.ListType.ISSUE;
		// loadCallback doubles as the in-flight marker: it stays non-null from here until either
		// callback clears it.
		if (loadCallback == null) {
			loadCallback = new ListLoadCallback();
			RequestIssueList request = (forMen)
					? new RequestIssueList(itemType, RequestIssueList.TargetGroup.MENS)
					: new RequestIssueList(itemType, RequestIssueList.TargetGroup.WOMENS);
			request.checked = false;
			// The listener is registered under cacheKey before the load starts, so the loader can
			// report back for this group.
			IssueListLoader.getInstance().listeners.put(cacheKey, loadCallback);
			RenteNorApplication app = (RenteNorApplication)getNanoActivity().getApplication();
			IssueListLoader.getInstance().loadIssues(app.getRequestQueue(), cacheKey, request);
		}
	}
	
	public class ListLoadCallback implements ContentRepository.ResultCallback2 {
		@Override
		public void onComplete(Object response) {
			// Clearing the marker lets the next swipe or retry send a request.
			loadCallback = null;

	        // スワイプの状態更新
	        swipeRefresh.setRefreshing(false);
	        // スワイプを無効にする
	        swipeRefresh.setEnabled(false);

	        // showList re-enables swiping at its end, so swiping stays off only when this fragment
	        // is not current.
	        if (isCurrentFragment()) {
	        	// 表示
				showList();
			}
		}

		@Override
		public void onError() {
			// Only the error path removes the listener from the loader's map; afterwards the retry
			// layout replaces the list, without the busy overlay.
			IssueListLoader.getInstance().listeners.remove(cacheKey);
			loadCallback = null;

	        // スワイプの状態更新
	        swipeRefresh.setRefreshing(false);
	        // スワイプを有効にする
	        swipeRefresh.setEnabled(true);

	        // 表示
			updateVisibility(false, false, true);
	    }
	}
	/**
	 * Non-null while a request is outstanding.
	 */
	public ListLoadCallback loadCallback;

	public final void showList() {
		// Looked up on every call because updateVisibility dereferences both views.
		contentView = rootView.findViewById(R.id.issue_busy_overlay);
		retryLayout = rootView.findViewById(R.id.issue_retry_layout);

		final ContentRepository repository = ContentRepository.getInstance();

		final String cacheKey = (forMen) ? "issue_list_men" : "issue_list_women";
		// null means nothing is cached yet, which brings up the busy and loading views; a cached
		// response marked empty leaves the views as they are.
		PromotionResponse promotionResponse = repository.issueLists.get(cacheKey);
		if (promotionResponse != null) {
			int itemSize = promotionResponse.promotions.size();
			if (!promotionResponse.empty) {
				// Rows are rebuilt from scratch on each call, one ListFooter per promotion in
				// response order.
				items.clear();
				for (int i = 0; i < itemSize; i++) {
					// 表示情報を取得
					PromotionResponse.Promotion promotion = promotionResponse.promotions.get(i);

					String log = "[" + i + "] list=" + promotion;
					
					// リスト用のオブジェクトに変換
					ListFooter list = new ListFooter(displayMetrics, promotion);
					items.add(list);
				}
				updateVisibility(false, false, false);

				// アダプターを生成して設定
				RecyclerView.Adapter currentAdapter;
				// The adapter is created only once; later calls reuse the one already set on the
				// grid, and notifyDataSetChanged redraws the refilled list.
				if (adapter == null) {
					adapter = new ProductListAdapter(this, items, forMen, displayMetrics);
					recyclerView.setAdapter(adapter);
					currentAdapter = adapter;
				}
				else {
					currentAdapter = recyclerView.getAdapter();
				}
				currentAdapter.notifyDataSetChanged();
			}
		}
		else {
			updateVisibility(true, true, false);
		}

        // スワイプを有効にする
        swipeRefresh.setEnabled(true);
	}

	/**
	 * Static entry used by the swipe listener; it does the same as calling loadIssueList.
	 */
	public static void reloadList(IssueListFragment fragment) {
		fragment.loadIssueList();
	}

	/**
	 * isBussy controls the busy overlay, isLoading the optional loadingView and isRerty the retry
	 * layout, which replaces the list while shown. The retry button is wired to onClick on every
	 * call.
	 */
	public final void updateVisibility(boolean isBussy, boolean isLoading, boolean isRerty) {
		contentView.setVisibility(isBussy ? View.VISIBLE : View.GONE);

		LinearLayout row = retryLayout.findViewById(R.id.issue_retry_button);
		row.setOnClickListener(this);
		retryLayout.setVisibility(isRerty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(isRerty ? View.GONE : View.VISIBLE);

		View loadingView = this.loadingView;
		if (isLoading) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
		} else {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}
}
