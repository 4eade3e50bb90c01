/*
 * Shows the goods of one event as a two-column staggered grid under a header, built from the event
 * detail cached in ContentRepository. loadIssues registers loadCallback and requests the detail.
 * On success the callback resets pageOffset and calls appendPage, which turns the next ten goods
 * into ItemWrapper rows, and a scroll listener calls appendPage again as the end comes into view.
 * The loading flag is shared by the callback, the scroll listener, refreshVisibleItems and the
 * onPause/onResume pair, which re-requests a load cut off by a pause. Favorite changes redraw the
 * visible rows through RefreshListener.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.coordinate.model.EventResponse;
import app.coordinate.model.GoodsItem;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.home.adapter.ArticleListAdapter;
import ui.item.ItemWrapper;
import ui.item.Label;
import ui.item.SectionItem;
import app.util.ColorScheme;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class IssueFragment extends RenteNorFragment implements View.OnClickListener {

	public static final String TAG = IssueFragment.class.getSimpleName();

	/**
	 * Filled from the default display in onCreateView and handed to SectionItem when the first
	 * page is built.
	 */
	public DisplayMetrics displayMetrics = new DisplayMetrics();

	// 各ビュー
	public RecyclerView recyclerView;
	public LinearLayout footer;

	// コンテキスト
	public Context context;

	public View statusView;
	public FrameLayout retryLayout;

	// アイテムリストのアダプター
	public ArticleListAdapter issueAdapter;

	public Label headerInfo;
	public SectionItem itemAdapter;

	public View loadingView;

	/**
	 * Set from the "BUNDLE_EVENT" argument; it keys the detail listener, the request and every
	 * getShopDetail lookup.
	 */
	public String eventId = "";

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_issue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		loadingView = rootView.findViewById(R.id.loadingView);

		// The fragment must be created with an arguments Bundle, or this call throws before any
		// view is set up.
		eventId = getArguments().getString("BUNDLE_EVENT");
		TextView title = rootView.findViewById(R.id.issue_title_text);
		title.setText(fragmentTitle);

		context = getActivity();
		getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		footer = rootView.findViewById(R.id.content_container);

		// Starts the first load; the grid stays behind the busy overlay until loadCallback runs.
		loadIssues();

		return rootView;
	}

	@Override
	public void setPanelVisible(boolean isVisible) {
		// Unlike reload, this also reports the screen view, which trackView sends only once the
		// detail is cached.
		getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);
		trackView();
	}
	
	@Override
	public void reload() {
		getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);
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
		boolean retry = (id == R.id.issue_retry_button);
		if (retry) {
			// A retry tap is ignored while busy. lockButtonClick runs before the new load starts.
			if (buttonClickLocked) {
				return;
			}
			lockButtonClick();

			loadIssues();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// With the listener detached, a response arriving while paused is not delivered here;
		// resumeLoad records whether one was still pending.
		ContentRepository.getInstance().removeIssueDetailListener(eventId);
		
		GoodsFavoriteManager.getInstance().queryCallbacks.remove(refreshListener);
		// Copies the in-flight state so onResume knows to send the request again.
		resumeLoad = loading;
	}

	private boolean resumeLoad = false;

	@Override
	public void onResume() {
		super.onResume();

		// A fresh listener is added on each resume and removed in onPause, so only a resumed
		// fragment reacts to favorite changes.
		refreshListener = new RefreshListener();
		GoodsFavoriteManager.getInstance().queryCallbacks.add(refreshListener);

		if (resumeLoad) {
			resumeLoad = false;
			ContentRepository repository = ContentRepository.getInstance();
			// The same callback is re-attached before the request is re-sent, so the result still
			// reaches onComplete.
			repository.setIssueDetailListener(eventId, loadCallback);
			RenteNorApplication app = (RenteNorApplication)getNanoActivity().getApplication();
			repository.requestIssueDetails(app.getRequestQueue(), new RequestIssueDetails(eventId, RequestIssueDetails.IssueType.ISSUE));
		}
		
		// Redraws visible rows in case favorites changed while paused; it does nothing while
		// loading or before the first page exists.
		refreshVisibleItems();
	}

	public final void loadIssues() {
		// These lookups must come before updateVisibility at the end of this method, which
		// dereferences all three views.
		retryLayout = rootView.findViewById(R.id.issue_retry_layout);
		statusView = rootView.findViewById(R.id.issue_busy_overlay);
		recyclerView = rootView.findViewById(R.id.issue_recycler_view);

		final ContentRepository repository = ContentRepository.getInstance();
		loadCallback = new ContentRepository.ResultCallback2() {
			@Override
			public void onComplete(Object response) {
				// The listener is one-shot: it is dropped as soon as a response arrives.
				repository.removeIssueDetailListener(eventId);

				loading = false;
				// When this fragment is not current, the result stays cached in the repository and
				// nothing is drawn.
				if (!isCurrentFragment()) {
					return;
				}

				loading = false;
				// Resetting to 0 makes appendPage clear the row list and build the first ten rows
				// again.
				pageOffset = 0;

				appendPage(IssueFragment.this);

				updateVisibility(false, false, false);

				trackView();
			}

			@Override
			public void onError() {
				loading = false;
				if (!isCurrentFragment()) {
					return;
				}

				// Keeps the busy overlay up and shows the retry button in place of the grid.
				updateVisibility(true, false, true);
			}
		};

		// スクロールのイベントリスナ定義
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			// スクロールが発生したときの処理
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int COUNT = recyclerView.getChildCount();
				StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
				int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPositions(new int[2])[0];
				int lastItem = layoutManager.findFirstVisibleItemPositions(new int[2])[0] + COUNT;

				boolean reqNext = false;
				if (!loading) {
					final ContentRepository repository = ContentRepository.getInstance();
					EventResponse eventItem = repository.getShopDetail(eventId);
					// lastItem is the first visible position in span 0 plus the attached child
					// count. For example, first 3 and 8 children give 11, and with pageOffset 10
					// the test 10 >= 10 requests the next page. The size check stops paging once
					// every goods item has been added.
					if ((lastItem - 1) >= pageOffset && pageOffset < eventItem.goodsLists.size()) {
						reqNext = true;
					}
				}

				// 末尾付近までスクロールしたら次のページを追加読み込みする
				if (reqNext) {
					appendPage(IssueFragment.this);
				}
			}

			// スクロールの状態が変化したときの処理
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
		});

		// コールバック登録
		repository.setIssueDetailListener(eventId, loadCallback);

		// コンテンツ読み込み
		RequestIssueDetails requestDetails = new RequestIssueDetails(eventId, RequestIssueDetails.IssueType.ISSUE);
		RenteNorApplication app = (RenteNorApplication)getNanoActivity().getApplication();
		repository.requestIssueDetails(app.getRequestQueue(), requestDetails);

		// Shows the busy overlay and loading view and hides retry; loading then stays true until a
		// callback clears it.
		updateVisibility(true, true, false);
		loading = true;
	}

	/**
	 * Sent only once the detail for eventId is cached (not yet when the screen is first pushed).
	 */
	public final void trackView() {
		ContentRepository repository = ContentRepository.getInstance();
		EventResponse eventItem = repository.getShopDetail(eventId);
		if (eventItem == null) {
			return;
		}
		KarteManager.instance.sendEvent(
				KarteManager.ScreenEvent.VIEW_FEATURE,
				eventItem.eventInfo.name, null);
	}

	/**
	 * isBussy controls the busy overlay, isLoading the loadingView and isRerty the retry layout,
	 * which replaces the grid while shown. The retry button gets this fragment as its click
	 * listener on every call.
	 */
	public final void updateVisibility(boolean isBussy, boolean isLoading, boolean isRerty) {
		statusView.setVisibility(isBussy ? View.VISIBLE : View.GONE);
		retryLayout.setVisibility(isRerty ? View.VISIBLE : View.GONE);
		LinearLayout retry = retryLayout.findViewById(R.id.issue_retry_button);
		retry.setOnClickListener(this);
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

	public ContentRepository.ResultCallback2 loadCallback;
	/**
	 * True from the request until a callback runs; while set, it blocks paging and visible-row
	 * refreshes.
	 */
	public boolean loading = false;
	/**
	 * Index into goodsLists of the next goods item to add; it grows by ten per page even when
	 * fewer items remain.
	 */
	public int pageOffset = 0;

	public static void appendPage(IssueFragment fragment) {
		final ContentRepository repository = ContentRepository.getInstance();
		EventResponse eventResponse = repository.getShopDetail(fragment.eventId);

		// Worked case: 23 goods and pageOffset 20 give lastCount 23, add items 20 to 22 and leave
		// pageOffset at 30, after which the scroll check pageOffset < 23 stops further pages.
		final int PAGE_SIZE = 10;
		int itemsCount = eventResponse.goodsLists.size();
		int lastCount = fragment.pageOffset + PAGE_SIZE;
		if (lastCount > itemsCount) {
			lastCount = itemsCount;
		}
		// An offset equal to the count passes this check and adds nothing.
		if (fragment.pageOffset > itemsCount) {
			return;
		}

		if (fragment.itemAdapter == null) {
			fragment.itemAdapter = new SectionItem(fragment.displayMetrics, eventResponse.eventInfo);
		}
		// Page zero starts from an empty list, so a reload does not duplicate rows.
		if (fragment.pageOffset == 0) {
			fragment.itemAdapter.items.clear();
		}

		Point size = new Point();
		for (int i = fragment.pageOffset; i < lastCount; i++) {
			// 商品情報を取得
			GoodsItem goodsItem = eventResponse.goodsLists.get(i);

			// The computed display width and height are written as strings into remark and note on
			// the GoodsItem taken from the response.
			CommonUtils.computeImageSize(fragment.getNanoActivity(), size, goodsItem.imgWidth, goodsItem.imgHeight);
			goodsItem.remark = String.valueOf(size.x);
			goodsItem.note = String.valueOf(size.y);

			// Convert GoodsItem to ItemWrapper.
			ItemWrapper itemWrapper = new ItemWrapper(goodsItem);

			goodsItem.toString();

			fragment.itemAdapter.items.add(itemWrapper);
		}

		// The first call sets up the grid, adapter and header; later calls only report the
		// inserted rows.
		if (fragment.issueAdapter == null) {
			// 横は2つに設定
			fragment.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

			// アイテムリストのアダプター
			ColorScheme colorScheme = new ColorScheme(fragment.context,
					fragment.getResources().getColor(R.color.issue_item_text),
					fragment.getResources().getColor(R.color.issue_item_text_accent),
					true);
			fragment.issueAdapter = new ArticleListAdapter(fragment, colorScheme);
			fragment.recyclerView.setAdapter(fragment.issueAdapter);

			fragment.recyclerView.setItemAnimator(null);

			// Update header.
			fragment.headerInfo = new Label();
			fragment.headerInfo.name = eventResponse.eventInfo.name;
			fragment.headerInfo.comment = eventResponse.eventInfo.comment;
			fragment.headerInfo.src = eventResponse.eventInfo.src;
			fragment.issueAdapter.header = fragment.headerInfo;
			fragment.issueAdapter.notifyTypeChanged(ArticleListAdapter.ViewType.VIEW_TYPE_TOP);
			// The adapter now holds the same list object as the SectionItem, so rows appended on
			// later pages reach it without reassignment.
			fragment.issueAdapter.items = fragment.itemAdapter.items;
			fragment.issueAdapter.notifyTypeChanged(ArticleListAdapter.ViewType.VIEW_TYPE_LIST);
		}
		else {
			int count = lastCount - fragment.pageOffset;
			// Positions are shifted by one past the top header row; with pageOffset 10 and ten new
			// items, this reports rows 11 to 20.
			fragment.issueAdapter.notifyItemRangeInserted(fragment.pageOffset + 1, count);
		}

		fragment.pageOffset += PAGE_SIZE;
	}

	public RefreshListener refreshListener;

	/**
	 * Registered with GoodsFavoriteManager in onResume; any favorite change redraws the visible
	 * rows, whatever goods id changed.
	 */
	public class RefreshListener implements GoodsFavoriteManager.QueryCallback {
		@Override
		public void onFavoriteChanged(boolean changed, String goods) {
			refreshOnChange(IssueFragment.this);
		}
	}

	public static void refreshOnChange(IssueFragment fragment) {
		fragment.refreshVisibleItems();
	}

	public final void refreshVisibleItems() {
		if (issueAdapter == null || loading) {
			return;
		}

		// Each array receives one position per span of the two-column grid. The range runs from
		// the smaller first to the larger last; for example, firsts [4, 3] and lasts [9, 10]
		// redraw rows 3 through 10.
		int[] firstVisibles = new int[2];
		StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
		layoutManager.findFirstVisibleItemPositions(firstVisibles);
		int[] lastVisibles = new int[2];
		layoutManager.findLastVisibleItemPositions(lastVisibles);

		int first = firstVisibles[0];
		if (first > firstVisibles[1]) {
			first = firstVisibles[1];
		}
		int last = lastVisibles[0];
		if (last < lastVisibles[1]) {
			last = lastVisibles[1];
		}
		for (int i = first; i <= last; i++) {
			issueAdapter.notifyItemChanged(i);
		}
	}
}
