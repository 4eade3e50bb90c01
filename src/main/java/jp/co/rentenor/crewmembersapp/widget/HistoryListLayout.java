/*
 * Shows a member's order, fitting and check-in history as a RecyclerView of date cards, each card
 * stacking rows for orders, their option images, footer links and one usage record per order
 * group. setupHistoryView picks the list view for the mode, attaches the adapter, finds the status
 * views, then either reuses loaded data or calls loadData. loadData either clears HistoryManager's
 * static caches and starts a full request (sortMode 1), or requests the next window of up to 10
 * keys from orderList (sortMode 2). Binding reads the shared fields dateGroups, historyItems,
 * details and storeNameMap, so those must be filled before the adapter is notified. Scrolling to
 * the bottom calls tryLoadMore, and showState and updateState switch between the list and the
 * loading, error and empty views.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import com.talbeza.android.abfsdk.R;

import app.data.HistoryManager;
import app.data.StoreHolder;
import app.ui.listener.HistoryMessageHandler;
import app.ui.listener.HistoryResultHandler;
import app.member.MemberInfo;
import i.a.a.a.g.sort.CheckInRecord;
import i.a.a.a.g.sort.SortKey;
import i.a.a.a.g.sort.SortedEntry;
import app.store.request.CrmAuthRequest;
import app.store.request.SalesHistoryFeed;
import app.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

public class HistoryListLayout extends LinearLayout {

	public Context context;
	public LayoutInflater inflater;
	public RenteNorFragment fragment;

	public Handler handler;

	/**
	 * Starts as a no-op HistoryListener, and setListener never stores null, so callers invoke it
	 * without null checks.
	 */
	public HistoryListener listener = new HistoryListener();
	/**
	 * May be null; it is checked before onReset is called.
	 */
	public OnUpListener onUpListener;

	/**
	 * Set by setupHistoryView to either the list or the list_reversed view, depending on mode.
	 */
	public HistoryListView listView;
	public View historyContainer;
	public View emptyView;
	public View errorView;
	public View loadingView;
	public MyPageLayout myPageLayout;
	public HistoryManager historyLoader;
	/**
	 * Reassigned to historyLoader.listener at every full load, so results of that request reach
	 * this layout.
	 */
	public HistoryManager.HistoryListener loadCallback;

	/**
	 * Created once, lazily, in setupHistoryView; tryLoadMore, updateState and applyItemBackground
	 * dereference it, so setupHistoryView must run first.
	 */
	public HistoryAdapter adapter = null;

	public int selectedIndex = 0;
	/**
	 * A card whose group date string equals this value shows the customer card label; null
	 * disables the highlight.
	 */
	public String highlightedDate = null;

	/**
	 * Set by reload and cleared by showState; while true, the last card's divider stays hidden.
	 */
	public boolean isLoading;
	/**
	 * False makes the next loadData a full reload; true makes it fetch the next page from
	 * orderList.
	 */
	public boolean isPaging = false;
	public boolean canLoadMore = false;
	/**
	 * When true, a paging loadData only sends message 2 to the handler and returns.
	 */
	public boolean loadedAll = false;
	/**
	 * Set by updateState and cleared by showState; tryLoadMore pages only when it is true, and
	 * setupHistoryView reuses data instead of loading when it is true.
	 */
	public boolean hasLoaded;

	/**
	 * offset and pageSize select the window of orderList keys for the next page request.
	 */
	public int offset = 0;
	public int pageSize = 0;

	public String filterKey = null;
	public String filterValue = null;
	public String filterLabel = null;
	public String filterType = null;

	public boolean pendingRefresh;

	/**
	 * Stays INIT until setupHistoryView assigns the real mode.
	 */
	public ViewMode mode = ViewMode.INIT;

	/**
	 * onBindViewHolder reads this list at position minus one while getItemCount counts
	 * adapter.dateGroups, so both must hold the same groups in the same order.
	 */
	public List<DateGroup> dateGroups;
	public List<OrderGroup> orderGroups;

	/**
	 * Paging reads keys from it at indexes offset through offset + pageSize - 1.
	 */
	public ArrayList<SortKey> orderList;

	/**
	 * Looked up by item title and by check-in store code; bindOrder and bindDetail dereference it,
	 * so it must be non-null before binding.
	 */
	public HashMap<String, String> storeNameMap;

	/** Screen width in pixels, read when the dates arrive (HistoryMessageHandler). */
	public int screenWidth;

	public boolean enabled = true;


	/**
	 * index is the date-group index, not the adapter position. The first card gets the head
	 * background and the last gets the foot background; for three groups 0 is head, 1 middle and 2
	 * foot. A single group takes the head background because the first test wins.
	 */
	public static void applyItemBackground (HistoryListLayout layout, int index, View view) {
		view.setBackgroundResource( index == 0 ?
				R.drawable.bg_history_item_head :
				index == layout.adapter.dateGroups.size() - 1 ?
						R.drawable.bg_history_item_foot :
						R.drawable.bg_history_item );
		// Lets the installed listener adjust the row after its background is set.
		layout.listener.onRowBound(index, view);
	}

	// 項目バインディング
	public static final int[] ROW_IDS = {
			R.id.item_row1,
			R.id.item_row2,
			R.id.item_row3,
			R.id.item_row4,
			R.id.item_row5,
	};

	/**
	 * Fills one order row. The store label comes from storeNameMap by the item's title and is
	 * empty when no name is found; "ONLINE STORE" gets a fixed Japanese label, and any other name
	 * is passed through toFullWidthKana.
	 */
	public static void bindOrder (HistoryListLayout layout, LinearLayout content, SortedEntry item) {

		TextView labelStore = content.findViewById(R.id.label_store);
		String storeName = layout.storeNameMap.get(item.getTitle());
		labelStore.setText( storeName==null ? "":
				storeName.equals("ONLINE STORE")? "オンラインストア": CommonUtils.toFullWidthKana(storeName) );

		TextView labelCaption = content.findViewById(R.id.history_content_caption);
		ImageView imageIcon = content.findViewById(R.id.icon);
		TextView labelPrice = content.findViewById(R.id.history_content_price);
		TextView labelAction = content.findViewById(R.id.history_content_action);

		// Hidden first because row views are reused across binds; it is shown again only when
		// points are earned.
		content.findViewById(R.id.history_point_layout).setVisibility(View.GONE);

		labelCaption.setTextColor( ContextCompat.getColor(layout.getContext(), R.color.nu_memo_text) );

		// Items with an alias are fitting records: they get a check icon, no price or action, and
		// a caption chosen from detail. For example, detail "2" selects the guest2 caption, while
		// null (mapped to "") or any value outside "0" to "3" selects the "other" caption.
		if (item.hasAlias()) {

			imageIcon.setImageResource(R.drawable.ic_check_white);
			labelPrice.setText("");
			labelAction.setText("");

			String colorName = item.detail==null?"" :item.detail;
			int colorCode = 0;
			switch (colorName) {
				case "0": colorCode = 0; break;
				case "1": colorCode = 1; break;
				case "2": colorCode = 2; break;
				case "3": colorCode = 3; break;
				default:
					colorCode = -1;
					break;
			}

			labelCaption.setText( colorCode == 0? R.string.fitting_history_applied:
					colorCode == 1? R.string.fitting_history_guest1:
							colorCode == 2? R.string.fitting_history_guest2:
									colorCode == 3? R.string.fitting_history_guest3:
											R.string.fitting_history_other );
		} else {
			// Purchase or exchange records: shouldShow picks the plus or minus sign and the bought
			// or exchanged caption.
			imageIcon.setImageResource(R.drawable.iconoir_shopping_bag);

			boolean isIncome = item.shouldShow();
			String symbol = isIncome? "＋":"－";

			labelCaption.setText(
					isIncome? R.string.history_bought_product:
							R.string.history_exchanged_product);

			String siteId = item.group;
			// A null or empty group is shown as "0" in the action label.
			if (siteId==null || siteId.equals("")) {
				siteId = "0";
			}
			labelAction.setText( symbol + layout.context.getString(R.string.number_joku, siteId) );

			int formatResId = isIncome ? R.string.history_detail_count_summary: R.string.exchange_number_summary;
			String price;
			// With no note the price is in yen using code with grouping and a minimum width of 3,
			// so 12345 gives "¥12,345". Otherwise extra is formatted with %g, six significant
			// digits, so 1234.5 gives "NT$ 1,234.50".
			if (item.note==null || item.note.equals("")) {
				price = "¥" + String.format(Locale.US,"%1$,3d", item.code);

			} else {
				price = "NT$ " + String.format(Locale.US,"%1$,3g", item.extra);
			}
			labelPrice.setText(layout.context.getString(formatResId, price));

			// 今回のポイント
			int pointEarned = CommonUtils.parseIntOrDefault(item.sortKey, 0);
			// sortKey parsed as an int, with unparsable values counting as 0; only positive values
			// reveal the point line, for example "+120points".
			if (pointEarned > 0) {
				content.findViewById(R.id.history_point_layout).setVisibility(View.VISIBLE);

				String customPointFullText = symbol + pointEarned +"points";
				((TextView) content.findViewById(R.id.history_point_content)).setText(customPointFullText);
			}
		}
	}

	/**
	 * Fills a check-in row from a CheckInRecord. A storeCode starting with "GMO" selects the
	 * quantity branch; anything else shows the store name. An unparsable pointsRaw counts as 0,
	 * which leaves the point text empty.
	 */
	public static void bindDetail (HistoryListLayout layout, LinearLayout content, CheckInRecord detail) {

		String type = detail.storeCode;
		boolean gmoShop = !TextUtils.isEmpty(type) && type.startsWith("GMO");
		int usedPoint = 0;
		try {
			usedPoint = Integer.parseInt(detail.pointsRaw);
		} catch (Exception err) {}
		String customPointFullText = usedPoint > 0? layout.context.getString(R.string.number_joku,  String.valueOf(usedPoint)): "";

		ImageView iconSpa = content.findViewById(R.id.icon2);
		TextView labelSpa = content.findViewById(R.id.spait_name);
		TextView labelStore = content.findViewById(R.id.history_detail_content_store);
		// All three labels start hidden because rows are reused; each is re-shown only when it has
		// content.
		labelStore.setVisibility(View.GONE);
		TextView labelEventId = content.findViewById(R.id.history_detail_content_eventid);
		labelEventId.setVisibility(View.GONE);
		TextView labelCaption = content.findViewById(R.id.history_detail_content_caption);
		labelCaption.setVisibility(View.GONE);
		// 利用ポイント
		if (!customPointFullText.isEmpty()) {
			labelEventId.setVisibility(View.VISIBLE);
			labelEventId.setText(customPointFullText);
		}

		if (gmoShop) {
			if (!TextUtils.isEmpty(detail.subtitle)) {
				labelStore.setVisibility(View.VISIBLE);
				labelStore.setText(detail.subtitle);
			}

			labelSpa.setText( layout.context.getString(R.string.history_spa_detail_type_gmo) );
			// 50 単位で切り上げた数
			int num = 0;
			if (detail.quantityRaw != null && ! detail.quantityRaw.isEmpty()) {
				try {
					int q = Integer.parseInt(detail.quantityRaw);
					// Example: quantity 120 gives 2 with remainder 20, so 3 is shown; quantity 100
					// gives exactly 2.
					num = q / 50;
					num = q % 50 > 0 ? num+1: num;
				} catch (Exception e) {
					num = 0;
				}
			}
			String quantity = layout.context.getString(R.string.number_gyou, String.valueOf(num));
			// Points go on a second line of the same label, and this text replaces what the point
			// check above put into labelEventId.
			if (!customPointFullText.isEmpty()) {
				quantity += "\n" + customPointFullText;
			}

			labelEventId.setVisibility(View.VISIBLE);
			labelEventId.setText(quantity);


		} else {
			// The name is read twice from the map; an empty or missing name keeps the store label
			// hidden.
			if (!TextUtils.isEmpty(layout.storeNameMap.get(detail.storeCode))) {
				labelStore.setVisibility(View.VISIBLE);
				labelStore.setText(CommonUtils.toFullWidthKana(layout.storeNameMap.get(detail.storeCode)));
			}

			labelSpa.setText( layout.context.getString(R.string.history_spa_detail_type_kitsua) );
		}

		// A non-empty memo is shown as the caption in both branches.
		if( !TextUtils.isEmpty(detail.memo)) {
			labelCaption.setVisibility(View.VISIBLE);
			labelCaption.setText( detail.memo );
		}
	}

	/**
	 * Only in non-MYPAGE mode. When the list can no longer scroll down, tryLoadMore is posted to
	 * run after this scroll callback returns, so the load and its adapter notifications happen
	 * outside the callback.
	 */
	final private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (! recyclerView.canScrollVertically(1)) {
				new Handler().post( HistoryListLayout.this::tryLoadMore );
			}
		}
	};


	/**
	 * Decides by the item's mode string, with alias items always displayable. Mode "1" needs type
	 * "1" or "2"; mode "2" needs flag "0" or "1"; mode "4" accepts flag/status pairs 0/0, 0/2 and
	 * 1/0. Mode "3", empty, null or unknown modes give false; for example, mode "4" with flag "1"
	 * and status "2" is false. The local mode shadows the field.
	 */
	public final boolean isDisplayable(int index) {
		SortedEntry item = historyItems.get(index);
		if (item.hasAlias()) {
			return true;
		}
		String mode = item.mode;
		String type = item.type;
		String detail = item.flag;
		String detail2 = item.status;

		if (mode==null || mode.equals("")) {
			return false;
		}
		if (mode.equals("1")) {
			return !(type == null || !type.equals("1") && !type.equals("2"));
		} else if (mode.equals("2")) {
			return !(detail == null || !detail.equals("0") && !detail.equals("1"));
		} else if (mode.equals("3")) {
			return false;
		} else if (mode.equals("4")) {
			if (detail != null && detail2 != null) {
				return detail.equals("0") && detail2.equals("0") || detail.equals("0") && detail2.equals("2") || detail.equals("1") && detail2.equals("0");
			}
		}
		return false;
	}

	/**
	 * In MYPAGE mode the list is shown directly. Otherwise, with no groups, position 0 (the
	 * loading footer) is refreshed; after a page load the last position is refreshed so its
	 * divider can update. Listeners are told in both cases.
	 */
	public void updateState(boolean autoloaded) {
		hasLoaded = true;

		if (isMyPageMode()) {

			historyContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);

		} else {

			if (adapter.dateGroups.size() == 0) {
					adapter.notifyItemChanged(0);
			} else {
				if (autoloaded) {
					adapter.notifyItemChanged(adapter.getItemCount() - 1);
				}
			}
		}

		listener.onContentUpdated();
	}

	/**
	 * Pages only when there is at least one group, more data is allowed and not everything is
	 * loaded. sortMode must not be 2, the value a paging load sets, so no further page is
	 * requested while it holds. hasLoaded must be true, meaning showState has not run since the
	 * last updateState.
	 */
	public void tryLoadMore() {
		boolean ready = !isMyPageMode() && adapter.dateGroups.size() > 0 && canLoadMore && !loadedAll && historyLoader.sortMode != 2;
		if (ready) {
			if (hasLoaded) {
				loadData(true);
			}
		}
	}

	/**
	 * Used by the reload button. Clearing isPaging forces loadData down the full-reload path after
	 * the feed caches are reset.
	 */
	public void reload() {
		isLoading = true;
		pendingRefresh = true;
		isPaging = false;
		canLoadMore = false;

		SalesHistoryFeed.initCaches();
		loadData(false);

	}

	/**
	 * Full reload when not paging, otherwise one page request; both paths except the loadedAll
	 * exit finish with updateState.
	 */
	public void loadData(boolean autoloaded) {

		if (! isPaging) {
			resetState();

			// 読込済みデータを破棄して最初から要求し直す
			HistoryManager loader = historyLoader;
			// Each static cache is cleared before being replaced, which also empties the old list
			// object for any other holder of it.
			if (HistoryManager.sortKeys != null) {
				HistoryManager.sortKeys.clear();
			}
			HistoryManager.sortKeys = new ArrayList<>();
			if (HistoryManager.historyItemsCache != null) {
				HistoryManager.historyItemsCache.clear();
			}
			HistoryManager.historyItemsCache = new ArrayList<>();
			if (HistoryManager.historyGroupsCache != null) {
				HistoryManager.historyGroupsCache.clear();
			}
			HistoryManager.historyGroupsCache = new ArrayList<>();
			if (HistoryManager.storeNames == null) {
				HistoryManager.storeNames = new HashMap<>();
			} else {
				HistoryManager.storeNames.clear();
			}
			loader.cutoffDate = null;
			loader.code = null;
			loader.label = null;
			loader.sortMode = 0;
			loader.listener = loadCallback;
			// The request is created once and reused; pointing its callback at the loader routes
			// responses through HistoryManager to loadCallback.
			if (loader.request == null) {
				loader.request = new SalesHistoryFeed(context);
			}
			loader.request.callback = loader;
			CustomImageView.setFinishMembersCard(false);

			// sortMode 1 marks a full load, overwriting the 0 set during the reset above, before
			// the auth-checked request starts.
			historyLoader.sortMode = 1;
			CrmAuthRequest request = historyLoader.request;
			request.requestWithAuthCheck(false, 0);

		} else {
			if (loadedAll) {
				// Message 2 goes to the handler instead of a request, and updateState is skipped.
				this.handler.sendEmptyMessage(2);
				return;
			}
			resetState();

			historyLoader.sortMode = 2;
			// The window is capped at the end of orderList. For example, 23 keys with offset 20
			// give pageSize 3.
			pageSize = 10;
			if (offset + pageSize > orderList.size()) {
				pageSize = orderList.size() - offset;
			}

			// 次回読込範囲
			String fromUUID = orderList.get(offset + pageSize -1).key;
			// The request spans from the last key in the window (offset + pageSize - 1) back to
			// the first (offset).
			String toUUID = orderList.get(offset).key;
			historyLoader.requestHistory(fromUUID, toUUID);
		}
		updateState(autoloaded);
	}


	/** アダプター */
	public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Position 0 always holds the loading footer; positions 1 and up are date cards.
		 */
		private static final int VIEWTYPE_FOOTER = 1;
		private static final int VIEWTYPE_HISTORY = 2;

		public ImageCache imageCache = new ImageCache();

		public ImageLoader imageLoader;
		public List<DateGroup> dateGroups = new ArrayList<>();

		public HistoryAdapter(Context context) {
			// Each adapter gets its own Volley request queue, backed by the memory cache above.
			this.imageLoader = new ImageLoader(Volley.newRequestQueue(context), imageCache);
		}

		/**
		 * One footer row plus one card per date group; with no groups the count is 1, so the
		 * footer is still bound.
		 */
		@Override
		public int getItemCount() { return 1 + dateGroups.size(); }

		@Override
		public int getItemViewType(int index) {
			return (index == 0? VIEWTYPE_FOOTER: VIEWTYPE_HISTORY);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return (viewType != VIEWTYPE_FOOTER? new HistoryViewHolder(inflater.inflate(R.layout.history_item, parent, false)):
					new FooterViewHolder(inflater.inflate(R.layout.history_loading_item, parent, false)));
		}


		/**
		 * Takes the next row, shows only its history_detail message part, and tags it with
		 * itemIndex so itemClickListener can open that item. Returns the advanced row index for
		 * the caller to continue with.
		 */
		public final int addFooterRow(HistoryViewHolder viewHolder, int rowIndex, String labelText, int itemIndex) {
			View view = obtainRow_(viewHolder, rowIndex++);
			RelativeLayout target = view.findViewById(R.id.history_detail);
			TextView message = target.findViewById(R.id.instant_message_content);
			message.setText(labelText);

			final View content = view.findViewById(R.id.history_item_order_layout);
			content.setVisibility(View.GONE);

			final View content2 = view.findViewById(R.id.history_item_fitting_message_layout);
			content2.setVisibility(View.GONE);

			final View content3 = view.findViewById(R.id.history_item_usage_layout);
			content3.setVisibility(View.GONE);

			final View content4 = view.findViewById(R.id.history_item_use_point_layout);
			content4.setVisibility(View.GONE);

			// rowIndex was already incremented, so a value above 5 means this row used index 5 or
			// more, which obtainRow_ inflated and must be attached here. For example, the sixth
			// row has index 5, leaves rowIndex at 6, and is added.
			if (rowIndex > 5) {
				viewHolder.itemContainer.addView(view);
			}

			target.setTag(R.id.main_info_pos, itemIndex);
			target.setOnClickListener(itemClickListener);
			return rowIndex;
		}

		// 先頭5行は固定のビューを使い、それ以降は新たに inflate する
		public final View obtainRow_ (HistoryViewHolder viewHolder, int rowIndex){

			// Indexes 0 to 4 return the matching fixed row, made visible. Any other index inflates
			// a new line with no parent, which the caller must add to itemContainer.
			if (-1 < rowIndex && rowIndex < ROW_IDS.length) {
				for (int i=0; i < ROW_IDS.length; i ++) {
					if (rowIndex == i) {
						LinearLayout view = viewHolder.rowViews[i];
						view.setVisibility(View.VISIBLE);
						return view;
					}
				}
				return null;
			}

			return inflater.inflate(R.layout.history_item_line, null);
		}

		// 本体バインディング
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {

			if (holder instanceof FooterViewHolder) {

				View view = holder.itemView;
				// Footer content is left entirely to the listener.
				listener.onFooterBound(view);

			} else {

				HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
				final int dateIndex = index - 1;

				// Only the last card shows its divider, and only after loading has finished.
				int visibility = dateIndex == this.dateGroups.size() - 1 && this.dateGroups.size() > 0 && hasLoaded && !isLoading
						? View.VISIBLE: View.GONE;
				viewHolder.divider.setVisibility(visibility);

				applyItemBackground(HistoryListLayout.this, dateIndex, holder.itemView);

				Context context = viewHolder.itemView.getContext();

				// (reset) views
				for (int i = viewHolder.itemContainer.getChildCount(); i > 0; i--) {
					View view = viewHolder.itemContainer.getChildAt(i - 1);

					// 読込中の画像リクエストを取り消す
					ImageLoader.ImageContainer request = (ImageLoader.ImageContainer) ((CustomImageView) view.findViewById(R.id.item_image)).getTag(R.id.imageview);
					// Cancels the image request stored on the row, so a late image cannot land in
					// a reused row.
					if (request != null) {
						request.cancelRequest();
					}

					// 追加した行は削除し、固定の行は非表示にして初期状態へ戻す
					if (i > 5) {
						viewHolder.itemContainer.removeView(view);
					} else {
						view.setVisibility(View.GONE);

						view.findViewById(R.id.history_item_fitting_message_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.history_item_usage_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.history_item_use_point_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.history_item_order_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.history_detail).setVisibility(View.VISIBLE);
					}
				}

				// Counts rows across every order group of this card and decides which rows are
				// fixed and which are inflated.
				int rowIndex = 0;
				DateGroup group = HistoryListLayout.this.dateGroups.get(dateIndex);
				List<OrderGroup> orders = group.orderGroupList;

				String headDate = null;
				for (int i1 = 0; i1 < orders.size(); i1++) {

					// 日付ヘッダ
					String orderDate = orders.get(i1).date;
					// The header text always comes from the group date; it is rewritten whenever
					// an order's date differs from it. A yyyy/MM/dd string is shown as MM/dd, and
					// an unparsable string is shown as is.
					if ( headDate ==null || !headDate.equals(orderDate) ) {
						headDate = group.date;
						String displayDate;
						try {
							Date date = (new SimpleDateFormat("yyyy/MM/dd", Locale.US)).parse(headDate);
							SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
							displayDate = formatter.format(date);
						} catch (Throwable err) {
							displayDate = headDate;
						}
						viewHolder.dateView.setText(displayDate);
					}

					int itemIndex;
					SortedEntry item;

					// detailIndexes, filled by addItem, index into historyItems.
					int count = orders.get(i1).detailIndexes.size();
					for (int i2 = 0; i2 < count; i2++) {
						itemIndex = orders.get(i1).detailIndexes.get(i2);
						item = historyItems.get(itemIndex);

						View view = obtainRow_(viewHolder, rowIndex++);
						final LinearLayout content;
						content = view.findViewById(R.id.history_item_order_layout);

						bindOrder(HistoryListLayout.this, content, item);

						view.findViewById(R.id.history_item_fitting_message_layout).setVisibility(View.GONE);
						view.findViewById(R.id.history_item_usage_layout).setVisibility(View.GONE);
						view.findViewById(R.id.history_item_use_point_layout).setVisibility(View.GONE);
						view.findViewById(R.id.history_detail).setVisibility(View.GONE);

						if (rowIndex > 5) {
							viewHolder.itemContainer.addView(view);
						}

						// Items that fail shouldShow get just their order row plus an optional
						// footer; their options are skipped.
						if ( ! item.shouldShow()) {

							if (item.isTargeted()) {
								rowIndex = addFooterRow(viewHolder, rowIndex, context.getString(R.string.history_popup_footer), itemIndex);
							}
							continue;
						}

						int optionCount = item.options.size();
						for (int i = 0; i < optionCount; i++) {
							SortedEntry.Option option = item.getOption(i);

							boolean hasNote = item.note != null && ! item.note.equals("");

							View view2 = obtainRow_(viewHolder, rowIndex++);
							CustomImageView image = view2.findViewById(R.id.item_image);
							String url = option.hasImage()? option.link: option.optionType;
							ImageLoader.ImageListener tag = ImageLoader.getImageListener(image, R.drawable.img_loading, R.drawable.no_image);
							// Stores the Volley ImageContainer on the image for cancellation at
							// rebind. Max width and height of 0 load the image without
							// downscaling.
							image.setTag(R.id.imageview, imageLoader.get(url, tag, 0, 0, ImageView.ScaleType.CENTER_INSIDE));

							// Items with a note, the ones priced in NT$ by bindOrder, use the
							// option hint; others use caption or extraText depending on hasImage.
							String text = hasNote? option.hint:
									CommonUtils.toFullWidthKana(option.hasImage()? option.caption: option.extraText);

							((TextView) view2.findViewById(R.id.item_option_size)).setText(text);

							TextView itemOptionUrl = view2.findViewById(R.id.item_option_url);
							// The wear-info line appears only when both the URL and its paired
							// text are non-empty.
							if (TextUtils.isEmpty(option.getUrl()) || TextUtils.isEmpty(option.hasImage()? option.subCaption: option.optionKey)) {
								itemOptionUrl.setVisibility(View.GONE);
							} else {
								itemOptionUrl.setVisibility(View.VISIBLE);
								itemOptionUrl.setText(CommonUtils.toFullWidthKana( HistoryListLayout.this.context.getString(R.string.history_send_product_wear_info_format, option.getUrl() , (option.hasImage()? option.subCaption: option.optionKey) ) ) );
							}

							view2.findViewById(R.id.history_item_usage_layout).setVisibility(View.GONE);
							view2.findViewById(R.id.history_item_use_point_layout).setVisibility(View.GONE);
							view2.findViewById(R.id.history_item_order_layout).setVisibility(View.GONE);
							view2.findViewById(R.id.history_detail).setVisibility(View.GONE);

							if (rowIndex > 5) {
								viewHolder.itemContainer.addView(view2);
							}

							// listener
							image.setTag(R.id.main_pos, itemIndex);
							// main_pos and sub_pos let itemClickListener find the item and the
							// option that was tapped.
							image.setTag(R.id.sub_pos, i);
							image.setOnClickListener(itemClickListener);
						}

						if (item.isTargeted()){
							// Fitting items get the fitting footer text and others the popup
							// footer, both opening the detail page on tap.
							rowIndex = addFooterRow(viewHolder, rowIndex, context.getString(item.hasAlias()?R.string.fitting_history_footer:R.string.history_popup_footer), itemIndex);
						}
					}

					// 利用履歴
					if (orders.get(i1).itemIndexes.size() > 0) {
						// Only the first usage record of the order group is shown; itemIndexes
						// index into details.
						CheckInRecord detail = HistoryListLayout.this.details.get( orders.get(i1).itemIndexes.get(0));

						// String comparison: a pointsRaw such as "15", which sorts after "0", uses
						// the point-usage layout, while null, "" or "0" use the plain usage
						// layout.
						if (detail.pointsRaw != null && detail.pointsRaw.compareTo("0") > 0) {
							View view3 = obtainRow_(viewHolder, rowIndex++);
							LinearLayout content = view3.findViewById(R.id.history_item_use_point_layout);

							bindDetail(HistoryListLayout.this, content, detail);

							view3.findViewById(R.id.history_item_fitting_message_layout).setVisibility(View.GONE);
							view3.findViewById(R.id.history_item_usage_layout).setVisibility(View.GONE);
							view3.findViewById(R.id.history_item_order_layout).setVisibility(View.GONE);
							view3.findViewById(R.id.history_detail).setVisibility(View.GONE);

							if (rowIndex > 5) {
								viewHolder.itemContainer.addView(view3);
							}
						} else {
							View view3 = obtainRow_(viewHolder, rowIndex++);
							LinearLayout content = view3.findViewById(R.id.history_item_usage_layout);

							bindDetail(HistoryListLayout.this, content, detail);

							view3.findViewById(R.id.history_item_fitting_message_layout).setVisibility(View.GONE);
							view3.findViewById(R.id.history_item_use_point_layout).setVisibility(View.GONE);
							view3.findViewById(R.id.history_item_order_layout).setVisibility(View.GONE);
							view3.findViewById(R.id.history_detail).setVisibility(View.GONE);

							if (rowIndex > 5) {
								viewHolder.itemContainer.addView(view3);
							}
						}
					}

					// Checked once per order group against the header date. On a match the label
					// shows the member's mobileNumber with "/" turned into ".", so "ab/cd" shows
					// "ab.cd", or a dashed placeholder when there is no member or number. isPaging
					// is cleared, so the next loadData does a full reload.
					if (highlightedDate == null || !headDate.equals(highlightedDate)) {
						viewHolder.icon.setVisibility(View.GONE);
						viewHolder.highlightText.setVisibility(View.GONE);
					} else {
						viewHolder.highlightText.setVisibility(View.VISIBLE);

						String text = HistoryListLayout.this.context.getResources().getString(R.string.customer_card_number);

						MemberInfo member = StoreHolder.getStore();
						String label = member != null && ! TextUtils.isEmpty(member.mobileNumber)? Pattern.compile("/").matcher(member.mobileNumber).replaceAll("."): "----.--.--";

						text = text + "\n" + label;
						viewHolder.highlightText.setText(text);
						viewHolder.highlightText.setAllCaps(true);


						ViewMode backup = mode;
						HistoryListLayout.this.resetState();
						HistoryListLayout.this.isPaging = false;
					}
				}

				// Binding the first card tells the up-listener that the list has been refreshed.
				if (dateIndex == 0 && onUpListener != null) {
					onUpListener.onReset();
				}
			}
		}
	}

	/**
	 * Handles two kinds of tagged views. Option images carry main_pos and sub_pos and open product
	 * details. Message rows carry main_info_pos and open a web page. Fitting items (those with an
	 * alias) use option.image cut to its first 10 characters as the size argument, and others use
	 * option.label.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof ImageView){
				log("HistoryView onClick() getTag : main_pos = " + v.getTag(R.id.main_pos) + ", sub_pos = " + v.getTag(R.id.sub_pos));
				int mainPosition = (int) v.getTag(R.id.main_pos);
				int subPosition = (int) v.getTag(R.id.sub_pos);
				SortedEntry historyItem = historyItems.get(mainPosition);
				SortedEntry.Option option = historyItem.getOption(subPosition);
				String size;
				if (historyItem.hasAlias()) {
					size = option.image;
					if (size != null && size.length() > 10) {
						size = size.substring(0, 10);
					}
				} else {
					size = option.label;
				}
				String url = option.value;
				RenteNorFragment frag = HistoryListLayout.this.fragment;
				if (frag != null) {
					frag.showProductDetailsWithColor(size, url);
				}
				return;
			}

			// The page address is a fixed base plus the item's badge for fitting records or its
			// url for orders, and origin names which kind was opened.
			int memoIndex = (int) v.getTag(R.id.main_info_pos);
			SortedEntry historyItem = historyItems.get(memoIndex);
			String link = historyItem.hasAlias()? "https://shop.example/jp/customer/fitting_historydetail.aspx?reserve_id=":
					"https://shop.example/jp/customer/historydetail.aspx?order_id=";
			String origin = historyItem.hasAlias()? "fitting_history_detail":"order detail";

			link = link + (historyItem.hasAlias()? historyItem.badge: historyItem.url);

			RenteNorFragment frag = HistoryListLayout.this.fragment;
			if (frag != null) {
				frag.showWebViewDefault(origin, link, null, false);
			}
		}
	};


	/**
	 * MYPAGE uses the reversed list on a white background, registers no paging scroll listener,
	 * and makes updateState show the list directly.
	 */
	public enum ViewMode {
		INIT,
		MYPAGE,
		ALL,
	}

	/**
	 * Caches the card's views, with the five fixed rows looked up through ROW_IDS in order.
	 */
	public static class HistoryViewHolder extends RecyclerView.ViewHolder {
		public View divider;
		public TextView dateView;
		public LinearLayout itemContainer;
		public LinearLayout[] rowViews;
		public ImageView icon;
		public CustomGothicTextView highlightText;

		public HistoryViewHolder(View view) {
			super(view);
			dateView = view.findViewById(R.id.item_date);
			itemContainer = view.findViewById(R.id.item_container);
			icon = view.findViewById(R.id.img_item);
			highlightText = view.findViewById(R.id.label_new);

			rowViews = new LinearLayout[ROW_IDS.length];
			for (int i=0; i < rowViews.length; i++) {
				rowViews[i] = view.findViewById(ROW_IDS[i]);
			}

			divider = view.findViewById(R.id.divider);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) { super(view); }
	}

	/**
	 * Memory cache for Volley, capped at one eighth of the maximum heap. sizeOf returns kilobytes
	 * to match the capacity unit, so a 256 MB heap gives a cache of 32768 KB.
	 */
	public class ImageCache implements ImageLoader.ImageCache {

		public LruCache<String, Bitmap> bitmaps;

		public ImageCache() {

			log("LruCacheSample.LruCacheSample()");

			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // KB
			int cacheSize = (int)(maxMemory / 8);
			bitmaps = new LruCache<String, Bitmap>(cacheSize) {
				@Override public int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024; // KB 単位
				}
			};

		}

		@Override
		public Bitmap getBitmap(String url) {
			return bitmaps.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			bitmaps.put(url, bitmap);
		}
	}

	/**
	 * No-op base; callers override only the callbacks they need.
	 */
	public static class HistoryListener {
		public void onListAttached (RecyclerView view) {}
		public void onRowBound (int index, View rowView) {}
		public void onFooterBound(View view) {}
		public void onStateChanged(int state) {}
		public void onContentUpdated() {}
	}

	/** Told when a load ends without new data (empty, error), so a pull-to-refresh can stop. */
	public interface OnUpListener {
		void onReset();
	}


	/**
	 * Wires the loading chain: HistoryManager reports to loadCallback, which posts messages 1 to 3
	 * to handler (HistoryMessageHandler), which builds the groups.
	 */
	public HistoryListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new HistoryMessageHandler(this);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// HistoryManager is a shared instance whose static caches every full load clears.
		historyLoader = HistoryManager.getInstance();
		loadCallback = new HistoryResultHandler(this);
	}

	public void log (String line) {
		new StringBuilder("[").append(mode).append("] ").append(line).toString();
	}

	public final boolean isMyPageMode() { return mode == ViewMode.MYPAGE; }

	/**
	 * State 1 shows the loading view, 2 the error view and 3 the empty view; other values only
	 * hide the list. Clearing hasLoaded stops paging and makes the next setupHistoryView load
	 * again.
	 */
	public void showState (int state) {
		hasLoaded = false;
		isLoading = false;
		historyContainer.setVisibility(View.GONE);
		if (state == 1) {
			emptyView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		} else if (state == 2) {
			emptyView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		} else if (state == 3) {
			emptyView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
		listener.onStateChanged(state);
	}

	public final void resetState() {
	}

	/**
	 * Disabling also turns on icon drag mode and stops list scrolling.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

		// アイコンのドラッグモード設定
		CustomImageView.setDragMode( ! enabled );

		// スクロールモード設定
		if (listView != null) {
			listView.setScrollEnabled(enabled);
		}
	}

	/**
	 * Must run before any load: it assigns the views that loadData, updateState and showState use.
	 * The status views are found before loadData or updateState runs at the end.
	 */
	public void setupHistoryView(ViewMode mode) {

		this.mode = mode;

		historyContainer = findViewById(R.id.list_container);
		if (isMyPageMode()){
			historyContainer.setBackgroundColor(0xFFFFFFFF);
			listView = findViewById(R.id.list_reversed);
			findViewById(R.id.list).setVisibility(View.GONE);
		} else {
			historyContainer.setBackgroundColor(0x00000000);
			listView = findViewById(R.id.list);
			findViewById(R.id.list_reversed).setVisibility(View.GONE);
		}
		listView.setVisibility(View.VISIBLE);
		resetState();

		// リスト制御
		if (adapter == null) {
			adapter = new HistoryAdapter(getContext());
		}
		listView.setAdapter(adapter);
		listView.setFocusableInTouchMode(false);
		if (! isMyPageMode()) {
			listView.addOnScrollListener(scrollListener);
		}
		listener.onListAttached( listView );

		emptyView = findViewById(R.id.list_empty);
		errorView = findViewById(R.id.list_error);
		loadingView = findViewById(R.id.list_status);

		loadingView.findViewById(R.id.list_btn_reload)
				.setOnClickListener( view -> reload() );

		// Already-loaded data is only redisplayed; otherwise a full load starts.
		if (hasLoaded) {
			updateState(false);

		} else {
			loadData(false);
		}
	}

	public void setParent(MyPageLayout myPageLayout) {
		log("setParent(" + myPageLayout + ")");
		this.myPageLayout = myPageLayout;
	}

	public void setOnUpListener(OnUpListener onUpListener) {
		this.onUpListener = onUpListener;
	}
	public void setFramgment(RenteNorFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * null installs a fresh no-op listener.
	 */
	public void setListener(HistoryListener listener) {
		this.listener = (listener != null? listener: new HistoryListener());
	}

	/**
	 * Indexed by OrderGroup.itemIndexes.
	 */
	public ArrayList<CheckInRecord> details;
	/**
	 * Indexed by OrderGroup.detailIndexes and by the click tags main_pos and main_info_pos.
	 */
	public ArrayList<SortedEntry> historyItems;

	/**
	 * One card; date is expected as yyyy/MM/dd for the header formatting.
	 */
	public class 	DateGroup {
		public String date;
		public ArrayList<OrderGroup> orderGroupList = null;
		public DateGroup() {
			orderGroupList = new ArrayList<>();
		}
	}

	/**
	 * Groups entries of one order: itemIndexes point into details and detailIndexes into
	 * historyItems.
	 */
	public class 	OrderGroup {
		public String date;
		public ArrayList<Integer> itemIndexes = new ArrayList<>();
		public ArrayList<Integer> detailIndexes = new ArrayList<>();

		public OrderGroup() {
			itemIndexes = new ArrayList<>();
			detailIndexes = new ArrayList<>();
		}

		/** Adds the index of a history item (into historyItems). */
		public void addItem(int itemIndex) {
			this.detailIndexes.add(itemIndex);
		}
	}

}
