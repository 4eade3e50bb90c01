/*
 * Runs a RecyclerView home screen built from fixed sections followed by one row per new-arrival
 * product. Each entry in the flat entries list pairs a ViewType with a data object, and the
 * entries stay grouped by type in the enum's declaration order. Each section setter finds its
 * entry or inserts one at the offset getTypeOffset computes, updates the data object in place and
 * notifies the adapter. getItemViewType returns the enum value, onCreateViewHolder picks the
 * matching factory, and onBindViewHolder hands the entry data plus any per-type extra data to the
 * holder's bind. Every holder casts its layout params to StaggeredGridLayoutManager.LayoutParams,
 * and every section except staggered new-arrival items spans the full width.
 */
package app.home.adapter;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.abfsdk.R;

import app.coordinate.model.CoordinateEntry;
import app.coordinate.model.GenreGoods;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.GoodsListResponse;
import app.coordinate.model.PromotionResponse;
import app.coordinate.model.StaffStoreList;
import app.data.GoodsFavoriteManager;
import app.data.RecentGoodsStore;
import app.data.ShopCache;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.util.ColorScheme;
import app.util.CommonUtils;
import app.util.ImageLoader;
import text.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import ui.item.ImageItem;
import ui.item.ItemWrapper;
import ui.item.ListFooter;
import ui.item.PriceItem;
import ui.item.TextItem;

/**
 * Adapter for the home feature list: one section per view type, followed by the new arrival items.
 */
public class FeatureListHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Section types, in display order.
	 */
	public enum ViewType {
		/**
		 * Declaration order matters: getTypeOffset walks values() in this order, so a section's
		 * list position follows its place here, not its numeric value. The numeric value is what
		 * getItemViewType returns and what the factories map is keyed by. INVALID has no factory,
		 * and no setter inserts it.
		 */
		VIEW_TYPE_INVALID(-1),
		VIEW_TYPE_DUMMY(1),
		VIEW_TYPE_TOP_BANNER(2),
		VIEW_TYPE_MY_STORE(3),
		VIEW_TYPE_BANNER(4),
		VIEW_TYPE_RANKING(5),
		VIEW_TYPE_PICKUP(6),
		VIEW_TYPE_SCENE(7),
		VIEW_TYPE_VIDEO(8),
		VIEW_TYPE_STAFF(9),
		VIEW_TYPE_RECENT_ITEM(10),
		VIEW_TYPE_NEW_ARRIVAL_TITLE(11),
		VIEW_TYPE_NEW_ARRIVAL_LIST(12);

		/**
		 * 唯一のコンストラクタ
		 * @param value	タイプ値
		 */
		private ViewType(int value) {
			this.value = value;
		}
		public final int value;
	}

	/**
	 * One list entry: its view type and the data bound to it.
	 * @param <T>	data type
	 */
	public class Item<T> {
		/**
		 * Item is an inner, non-static class, so instances are created from inside the adapter.
		 * data holds the holder-specific object, such as BannerData. The setters keep a reference
		 * to it and change its fields in place rather than replacing the entry.
		 */
		public ViewType viewType;
		public T data;
		public Item() {
		}
	}

	private static final String TAG = "u2";
	public static String getTag() {
		return TAG;
	}

	/**
	 * Selected color code per adapter position.
	 */
	public static SparseArray<String> selectedIds = new SparseArray<String>();

	/**
	 * Supplies context and resources, and is passed to every holder factory.
	 */
	public RenteNorFragment fragment;
	/**
	 * Copied into BannerData.autoScroll on each setBanners call, so a later change only takes
	 * effect at the next setBanners.
	 */
	public boolean loopEnabled = true;

	public LayoutInflater inflater;
	public ColorScheme colors;
	/**
	 * mode and items are the last values passed to setNewArrivals. bindNewArrival copies mode into
	 * each item's data, so mode has to be set before items are bound, which setNewArrivals does
	 * first.
	 */
	public TextItem.LayoutMode mode;
	public List<ItemWrapper> items;
	/**
	 * Pixel sizes read in the constructor. Only non-staggered new-arrival items use them;
	 * staggered items take their size from the goods data.
	 */
	public int itemWidth = 0;
	public int itemHeight = 0;

	/**
	 * The backing list, whose indexes are adapter positions. Entries stay grouped by type in enum
	 * order because every insert goes through getTypeOffset or lands beside existing new-arrival
	 * rows.
	 */
	public ArrayList<Item> entries = new ArrayList<Item>();

	/**
	 * Creates the ViewHolder for one view type.
	 */
	public interface ViewHolderFactory {
		/**
		 * Same signature as the static create methods, so they can be registered as method
		 * references.
		 */
		BaseViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent);
	}

	/**
	 * Extra data passed to the ViewHolders, by view type.
	 */
	public HashMap<ViewType,Object> dataByType = new HashMap<>();

	/**
	 * ViewHolder factories, by view type value.
	 */
	public HashMap<Integer,ViewHolderFactory> factories = new HashMap<>();

	/**
	 * @param fragment     owning fragment
	 * @param colors       text colors of the new arrival items
	 * @param loopEnabled  passed to the banner section
	 */
	public FeatureListHelper(RenteNorFragment fragment, ColorScheme colors, boolean loopEnabled) {
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getContext());
		this.colors = colors;
		this.loopEnabled = loopEnabled;
		// Both sizes come from dimension resources; they are copied into each new-arrival ItemData
		// by bindNewArrival.
		this.itemWidth = this.fragment.getResources().getDimensionPixelOffset(R.dimen.new_arrival_item_width);
		this.itemHeight = this.fragment.getResources().getDimensionPixelOffset(R.dimen.new_arrival_item_height);

		// One factory for every type except INVALID. onCreateViewHolder looks them up by the int
		// from getItemViewType.
		this.factories.put(ViewType.VIEW_TYPE_DUMMY.value, DummyViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_TOP_BANNER.value, TopBannerViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_MY_STORE.value, MyStoreViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_BANNER.value, BannerViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_RANKING.value, RankingViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_PICKUP.value, PickupViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_SCENE.value, SceneViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_VIDEO.value, VideoViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_STAFF.value, StaffViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_RECENT_ITEM.value, RecentViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_NEW_ARRIVAL_TITLE.value, TitleViewHolder::create);
		this.factories.put(ViewType.VIEW_TYPE_NEW_ARRIVAL_LIST.value, ItemViewHolder::create);

		// The dummy row is inserted at offset 0 because no other entries exist yet. Every later
		// insert counts it as an earlier type, so it stays at position 0.
		Item dummy = new Item();
		dummy.data = null;
		dummy.viewType = ViewType.VIEW_TYPE_DUMMY;
		this.entries.add(this.getTypeOffset(ViewType.VIEW_TYPE_DUMMY), dummy);

		// Calling each setter with null creates its section's entry with empty data, so after
		// construction the order is dummy 0, top banner 1, my store 2, banner 3, scene 4, video 5,
		// staff 6, new arrival title 7. The ranking, pickup and recent sections have no entry yet.
		setTopBanner(null);
		setMyStore(null);
		setBanners(null);
		setScene(null);
		setVideo(null);
		setStaff(null);
		setNewArrivalTitle(null);
	}

	@Override
	public int getItemViewType(int i) {
		// Returns the enum's value field, not its ordinal; that value is the key into factories.
		return this.entries.get(i).viewType.value;
	}

	/**
	 * Insert position for a type: the number of entries of all types that come before it.
	 * @param type ViewType
	 * @return offset in the entry list
	 */
	public final int getTypeOffset(ViewType type) {
		// Counts entries type by type, so one call costs the number of types times the number of
		// entries. Example: after the constructor, asking for RECENT_ITEM sums 1 each for dummy,
		// top banner, my store and banner, 0 for ranking and pickup, and 1 each for scene, video
		// and staff. That gives 7, so the recent row goes just before the title. For INVALID the
		// loop breaks at once and returns 0.
		int off = 0;
		for (ViewType tp : ViewType.values()) {
			if (tp == type) break;
			int num = 0;
			for (Item e : this.entries) {
				if (e.viewType == tp) num++;
			}
			off += num;
		}
		return off;
	}

	/**
	 * Removes new arrival entries starting at the given position within the new arrival list.
	 *
	 * @param positionStart  first position within the new arrival list
	 * @param itemCount      number of items
	 */
	public void removeNewArrivals(int positionStart, int itemCount) {
		ViewType viewType = ViewType.VIEW_TYPE_NEW_ARRIVAL_LIST;
		int start  = this.indexOfType(viewType);
		// With no new-arrival rows, nothing is removed or notified.
		if (start != Integer.MAX_VALUE) {
			// positionStart is relative to the first new-arrival row, not an adapter position. The
			// loop removes index start + positionStart itemCount times, since each removal shifts
			// the next row into that place. Example: first new arrival at 8, positionStart 2,
			// itemCount 3 takes out the rows that were at 10, 11 and 12.
			for (int end = positionStart; end < positionStart + itemCount; end++) {
				// An index past the end throws IndexOutOfBoundsException, which is caught and
				// printed. An entry of another type at that index is left in place. In both cases
				// the loop still runs itemCount times.
				try {
					Item e = this.entries.get(start + positionStart);
					if (e.viewType == viewType) {
						this.entries.remove(start + positionStart);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The notification covers itemCount rows from start + positionStart, whether or not
			// each removal took place.
			this.notifyItemRangeRemoved(start + positionStart, itemCount);
		}
	}

	/**
	 * @param banners banners to show
	 */
	public void setBanners(List<ListFooter> banners) {

		// Find-or-insert pattern shared by the section setters. Reuse the first entry of the type,
		// or create one with fresh data at its type offset and report the insert. Then change the
		// shared data object and report a change, which makes onBindViewHolder rebind the same
		// BannerData.
		ViewType viewType = ViewType.VIEW_TYPE_BANNER;
		int index = this.indexOfType(viewType);

		BannerViewHolder.BannerData bannerData = null;
		if (index != Integer.MAX_VALUE) {
			bannerData = (BannerViewHolder.BannerData) this.entries.get(index).data;
		}
		else {
			Item mystore = new Item();
			bannerData = new BannerViewHolder.BannerData();
			mystore.data = bannerData;
			mystore.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, mystore);
			this.notifyItemInserted(index);
		}
		// banners may be null; BannerViewHolder then builds no new adapter for the row.
		bannerData.banners = banners;
		bannerData.autoScroll = this.loopEnabled;

		// On the insert path the same position is reported inserted and then changed. On the reuse
		// path the change alone triggers the rebind.
		this.notifyItemChanged(index);
	}

	/**
	 * @param v view shown in the my store section
	 */
	public void setMyStore(View v) {

		// The view is kept by reference and added into the holder's container at bind time. A null
		// view leaves that container untouched at bind.
		ViewType viewType = ViewType.VIEW_TYPE_MY_STORE;
		int index = this.indexOfType(viewType);

		MyStoreViewHolder.MyStoreData mystoreData = null;
		if (index != Integer.MAX_VALUE) {
			mystoreData = (MyStoreViewHolder.MyStoreData) this.entries.get(index).data;
		}
		else {
			Item mystore = new Item();
			mystoreData = new MyStoreViewHolder.MyStoreData();
			mystore.data = mystoreData;
			mystore.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, mystore);
			this.notifyItemInserted(index);
		}
		mystoreData.view = v;

		this.notifyItemChanged(index);
	}

	/**
	 * Copies the adapter-wide mode, sizes and colors into one item's data, so all new-arrival rows
	 * share them. A new mode reaches existing rows only when setNewArrivals rebinds them.
	 */
	public final void bindNewArrival(ItemViewHolder.ItemData itemData, ItemWrapper itemWrapper) {
		itemData.item = itemWrapper;
		itemData.layoutMode = this.mode;
		itemData.width = this.itemWidth;
		itemData.height = this.itemHeight;
		itemData.colors = this.colors;
	}

	/**
	 * @param view view shown as the new arrival title
	 */
	public void setNewArrivalTitle(View view) {
		// The title entry sits directly before the new-arrival rows, because NEW_ARRIVAL_TITLE
		// precedes NEW_ARRIVAL_LIST in the enum.
		ViewType viewType = ViewType.VIEW_TYPE_NEW_ARRIVAL_TITLE;
		int index = this.indexOfType(viewType);
		TitleViewHolder.TitleData titleData = null;
		if (index != Integer.MAX_VALUE) {
			titleData = (TitleViewHolder.TitleData) this.entries.get(index).data;
		}
		else {
			Item item = new Item();
			titleData = new TitleViewHolder.TitleData();
			item.data = titleData;
			item.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, item);
			this.notifyItemInserted(index);
		}
		titleData.view = view;

		this.notifyItemChanged(index);
	}


	/**
	 * Does nothing when the list is empty.
	 * @param items recent goods ids
	 */
	public void setRecentItems(ArrayList<String> items) {
		// items must be non-null. An empty list returns before any entry is created, so the recent
		// section first appears when some id exists. After the constructor its offset is 7, just
		// ahead of the title.
		ViewType viewType = ViewType.VIEW_TYPE_RECENT_ITEM;
		if (items.isEmpty()) {
			return;
		}

		int index = this.indexOfType(viewType);
		RecentViewHolder.RecentData recentData = null;
		if (index != Integer.MAX_VALUE) {
			recentData = (RecentViewHolder.RecentData) this.entries.get(index).data;
		}
		else {
			Item item = new Item();
			recentData = new RecentViewHolder.RecentData();
			item.data = recentData;
			item.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, item);
			this.notifyItemInserted(index);
		}

		// Stored on the data, but RecentViewHolder.bind overwrites recentIds from RecentGoodsStore
		// before building its adapter.
		recentData.recentIds = items;

		this.notifyItemChanged(index);
	}

	/**
	 * With null data the row stays in the list, and the holder reattaches its previous adapter, if
	 * any.
	 */
	public void setScene(PromotionResponse data) {
		ViewType viewType = ViewType.VIEW_TYPE_SCENE;
		int index = this.indexOfType(viewType);

		SceneViewHolder.SceneData sceneData = null;
		if (index != Integer.MAX_VALUE) {
			sceneData = (SceneViewHolder.SceneData) this.entries.get(index).data;
		}
		else {
			Item item = new Item();
			sceneData = new SceneViewHolder.SceneData();
			item.data = sceneData;
			item.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, item);
			this.notifyItemInserted(index);
		}
		sceneData.data = data;

		this.notifyItemChanged(index);
	}

	/**
	 * With null data the row stays and no staff adapter is built at bind. The rank text is still
	 * filled from StoreHolder.
	 */
	public void setStaff(StaffStoreList data) {
		ViewType viewType = ViewType.VIEW_TYPE_STAFF;
		int index = this.indexOfType(viewType);

		StaffViewHolder.StaffData staffData = null;
		if (index != Integer.MAX_VALUE) {
			staffData = (StaffViewHolder.StaffData) this.entries.get(index).data;
		}
		else {
			Item item = new Item();
			staffData = new StaffViewHolder.StaffData();
			item.data = staffData;
			item.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, item);
			this.notifyItemInserted(index);
		}
		staffData.data = data;

		this.notifyItemChanged(index);
	}

	/**
	 * The section is hidden while the data is null.
	 * @param data top banner
	 */
	public void setTopBanner(ImageItem data){
		// Creates the entry on first call even with null, so the row holds its position and is
		// hidden until data arrives.
		ViewType viewType = ViewType.VIEW_TYPE_TOP_BANNER;
		int index = this.indexOfType(viewType);

		TopBannerViewHolder.TopBannerData topbannerData = null;
		if (index != Integer.MAX_VALUE) {
			topbannerData = (TopBannerViewHolder.TopBannerData) this.entries.get(index).data;
		}
		else {
			Item topbanner = new Item();
			topbannerData = new TopBannerViewHolder.TopBannerData();
			topbanner.data = topbannerData;
			topbanner.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, topbanner);
			this.notifyItemInserted(index);
		}
		topbannerData.data = data;

		this.notifyItemChanged(index);
	}

	/**
	 * With null data the row stays, and the holder reattaches its previous video adapter, if any.
	 */
	public void setVideo(PromotionResponse data) {
		ViewType viewType = ViewType.VIEW_TYPE_VIDEO;
		int index = this.indexOfType(viewType);

		VideoViewHolder.VideoData videoData = null;
		if (index != Integer.MAX_VALUE) {
			videoData = (VideoViewHolder.VideoData) this.entries.get(index).data;
		}
		else {
			Item item = new Item();
			videoData = new VideoViewHolder.VideoData();
			item.data = videoData;
			item.viewType = viewType;
			index = this.getTypeOffset(viewType);
			this.entries.add(index, item);
			this.notifyItemInserted(index);
		}
		videoData.data = data;

		this.notifyItemChanged(index);
	}

	@Override
	public int getItemCount() {
		// Counts every entry, including rows whose holders hide themselves.
		return this.entries.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		// entry.data goes to bind as the first argument and dataByType's value for the type as the
		// second. That value is null for types not in the map. Holders not derived from
		// BaseViewHolder are left unbound.
		if (holder instanceof BaseViewHolder) {
			BaseViewHolder vh = (BaseViewHolder) holder;
			Item entry = this.entries.get(i);
			Object feature = this.dataByType.get(entry.viewType);
			vh.bind(entry.data, feature);
		}
	}

	/**
	 * @brief クリーンアップを行う
	 * 
	 */
	@Override
	public void finalize() throws Throwable {

		// Clears the factory, entry and extra-data collections when the garbage collector
		// finalizes the adapter, then runs the superclass finalizer.
		factories.clear();
		entries.clear();
		dataByType.clear();

		super.finalize();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

		// unknown view types get an empty holder
		if (this.factories.containsKey(i)) {
			// i is the ViewType.value that getItemViewType returned for the position.
			return this.factories.get(i).create(this.fragment, this.inflater, parent);
		}
		else {
			return DummyViewHolder.create(this.fragment, this.inflater, parent);
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Lets each holder drop images or detach hosted views before RecyclerView reuses it.
		if (holder instanceof BaseViewHolder) {
			BaseViewHolder vh = (BaseViewHolder) holder;
			vh.recycle();
		}
	}

	public int getNewArrivalOffset() {
		// NEW_ARRIVAL_LIST is the last type, so this equals the number of entries before the first
		// new-arrival row, which is that row's adapter position when any exist.
		return getTypeOffset(ViewType.VIEW_TYPE_NEW_ARRIVAL_LIST);
	}

	/**
	 * Creates an entry with empty ItemData; it has to be filled through bindNewArrival before it
	 * is bound.
	 */
	public final Item createNewArrivalEntry() {
		Item item = new Item();
		item.data = new ItemViewHolder.ItemData();
		item.viewType = ViewType.VIEW_TYPE_NEW_ARRIVAL_LIST;
		return item;
	}

	/**
	 * @return index of the first entry of the type, or Integer.MAX_VALUE if there is none
	 */
	public final int indexOfType(ViewType type) {
		// Linear scan returning the first match. Every caller compares the result with the
		// Integer.MAX_VALUE sentinel before indexing.
		for (int i = 0; i < this.entries.size(); ++i) {
			if (this.entries.get(i).viewType == type) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	public void setNewArrivals(List<ItemWrapper> items, TextItem.LayoutMode mode) {
		ViewType viewType = ViewType.VIEW_TYPE_NEW_ARRIVAL_LIST;
		// items must be non-null. count limits the range reported as changed below.
		int count = items.size();

		this.mode = mode;
		this.items = items;

		// On the first call there are no new-arrival rows, so start is the sentinel and the else
		// branch appends.
		int start = indexOfType(viewType);
		// New arrivals are the last section, so the rows from here on are inserted ones.
		int before = this.entries.size();
		int index;
		if (start != Integer.MAX_VALUE) {
			// reuse the existing new arrival entries, appending where needed
			Iterator<ItemWrapper> p = this.items.iterator();
			index = start;
			while (p.hasNext()) {
				ItemWrapper item = p.next();
				Item entry;
				// Past the end of the list a new entry is appended, and index moves on with the
				// post-increment.
				if (index >= this.entries.size()) {
					entry = createNewArrivalEntry();
					this.entries.add(index++, entry);
				}
				else {
					entry = this.entries.get(index);
					// A non-new-arrival entry at index gets a new entry inserted after it, at
					// index + 1. index then moves onto that new entry.
					if (entry.viewType != viewType) {
						entry = createNewArrivalEntry();
						this.entries.add(index + 1, entry);
					}
					index = index + 1;
				}

				// Existing entries are rebound in place with the new item. Entries beyond the new
				// list's length keep their old data.
				ItemViewHolder.ItemData data = (ItemViewHolder.ItemData)entry.data;
				bindNewArrival(data, item);
			}
			// Example: 12 entries, start 8 (four existing rows), 6 new items. Rows 8 to 11 are
			// reported changed, since min(6, 12 - 8) = 4, and the insert below reports the two
			// appended rows at 12 with count 2.
			this.notifyItemRangeChanged(start, Math.min(count, before - start));
		}
		else {
			// New arrivals are the last type, so this offset equals entries.size() and the items
			// are appended in order.
			index = getTypeOffset(viewType);
			for (ItemWrapper item : this.items) {
				Item entry = createNewArrivalEntry();
				this.entries.add(index, entry);

				ItemViewHolder.ItemData data = (ItemViewHolder.ItemData)entry.data;
				bindNewArrival(data, item);
				index++;
			}
		}
		// Reports the rows added by either branch; the count is zero when the list did not grow.
		this.notifyItemRangeInserted(before, this.entries.size() - before);
	}

	/**
	 * Base of all section ViewHolders.
	 */
	public abstract static class BaseViewHolder<T, U> extends RecyclerView.ViewHolder {
		/**
		 * T is the entry data and U the dataByType value; most subclasses extend the raw type and
		 * cast inside bind.
		 */
		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * @param d  entry data
		 * @param f  extra data of the view type
		 */
		public abstract void bind(T d, U f);

		/**
		 * Called when the view is recycled.
		 */
		public abstract void recycle();
	}

	/**
	 * Empty full-span row.
	 */
	public static class DummyViewHolder extends BaseViewHolder<Object, Object> {

		public DummyViewHolder(View v) { super(v); }

		public static DummyViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_dummy, parent, false);
			DummyViewHolder vh = new DummyViewHolder(v);
			return vh;
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object o, Object f) {
			// The cast requires the RecyclerView to use StaggeredGridLayoutManager; full span
			// makes the row cover every column.
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);
		}
	}

	public static class TopBannerViewHolder extends BaseViewHolder {

		public static class TopBannerData {
			/**
			 * A null value here hides the whole row at bind.
			 */
			public ImageItem data;
		}

		public RenteNorFragment fragment;

		public TopBannerViewHolder(RenteNorFragment fragment, View v) {
			super(v);
			this.fragment = fragment;
		}

		public static TopBannerViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_top_banner, parent, false);
			return new TopBannerViewHolder(fragment, v);
		}

		@Override
		public void recycle() {
			// Drops the drawable so a reused holder shows no earlier banner; the null check allows
			// a layout without that view.
			LoadingImageView li = (LoadingImageView)itemView.findViewById(R.id.image);
			if (li != null) li.setImageDrawable(null);
		}

		@Override
		public void bind(Object sdata, Object extra) {
			final TopBannerData data = (TopBannerData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);

			if (data.data ==  null) {
				this.itemView.setVisibility(View.GONE);

			}
			else {
				this.itemView.setVisibility(View.VISIBLE);
				// Each value has a fallback when promotion is null: link and event become empty
				// strings, and the image path and texts become null.
				String link = (data.data.promotion != null) ?
						data.data.promotion.link : "";

				String eventName = (data.data.promotion != null) ?
						data.data.promotion.event : "";

				String imageUrl = (data.data.promotion != null) ?
						data.data.promotion.topSrcAp : null;

				final String title = (data.data.promotion != null) ?
						data.data.promotion.name : null;
				final String subtitle = (data.data.promotion != null) ?
						data.data.promotion.link : null;

				LoadingImageView image = (LoadingImageView) this.itemView.findViewById(R.id.image);
				image.findViews();

				// The path is appended to a fixed host to form the image URL. With no path the
				// loading indicator is hidden and nothing loads.
				if (!TextUtils.isEmpty(imageUrl)) {
					image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
					new ImageLoader(this.fragment).load(String.format("https://img.shop.example%s", imageUrl), image, null);
				}
				else {
					image.setLoadingVisible(false);
				}

				itemView.findViewById(R.id.transparent);

				// The click passes the link, title and event name to UrlClickListener.
				this.itemView.setOnClickListener(new UrlClickListener(this, link, title, eventName));
				TextView titleView = (TextView) itemView.findViewById(R.id.title);
				// The typeface is chosen by CommonUtils.hasNonAscii(title), between two
				// application-wide fonts.
				titleView.setTypeface(CommonUtils.hasNonAscii(title) ?
						RenteNorApplication.sGothic :
						RenteNorApplication.sTelmina);
				if (!TextUtils.isEmpty(title)) titleView.setText(title);
				// The title and subtitle texts are set, but both views are then hidden, so neither
				// shows.
				titleView.setVisibility(View.GONE);

				TextView subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
				if (!TextUtils.isEmpty(subtitle)) subtitleView.setText(subtitle);
				subtitleView.setVisibility(View.GONE);
			}
		} // end bind
	}

	/**
	 * Hosts a view supplied from outside.
	 */
	public static class MyStoreViewHolder extends BaseViewHolder {

		public static class MyStoreData {
			public View view;
		}


		public MyStoreViewHolder(View v) {
			super(v);
		}

		
		public static MyStoreViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_my_store, parent, false);
			return new MyStoreViewHolder(v);
		}

		@Override
		public void recycle() {
			// Removing the hosted view detaches it from this holder, so a later bind, possibly in
			// another holder, can add it again.
			final ViewGroup box = (ViewGroup)itemView.findViewById(R.id.my_store_box);
			box.removeAllViews();
		}

		@Override
		public void bind(Object sdata, Object extra) {
			MyStoreData data = (MyStoreData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);
			if (null != data.view) {
				final ViewGroup box = (ViewGroup)itemView.findViewById(R.id.my_store_box);
				// addView throws IllegalStateException when the view still has a parent, such as a
				// holder not yet recycled. That case is swallowed and the box stays empty.
				box.removeAllViews();
				try {
					box.addView(data.view);
				}
				catch (IllegalStateException e) {
				}
			}
		}
	}

	

	public static class BannerViewHolder extends BaseViewHolder {

		public static class BannerData {
			public List<ListFooter> banners;
			public boolean autoScroll;
		}

		/**
		 * Kept on the holder, so a later bind with null banners reattaches the last adapter built
		 * here.
		 */
		public FeatureAdapter bannerAdapter;
		public RenteNorFragment fragment;

		public BannerViewHolder(RenteNorFragment fragment, View v) {
			super(v);
			this.fragment = fragment;
		}

		public static BannerViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_banner, parent, false);
			return new BannerViewHolder(fragment, v);
		}

		@Override
		public void recycle() {
			LoadingImageView li = (LoadingImageView)itemView.findViewById(R.id.image);
			if (li != null) li.setImageDrawable(null);
		}

		@Override
		public void bind(Object sdata,  Object extra) {
			final BannerData bannerData = (BannerData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);
			// A fresh horizontal single-row GridLayoutManager is set on every bind.
			RecyclerView.LayoutManager layout = new GridLayoutManager(fragment.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
			RecyclerView box = itemView.findViewById(R.id.banner_box);
			box.setLayoutManager(layout);
			if (bannerData.banners != null) {
				// A new FeatureAdapter is built on every bind that has banners. Each banner's
				// promotion must be non-null, since its fields are read directly.
				FeatureAdapter adapter = new FeatureAdapter(fragment, FeatureAdapter.FeatureMode.BANNER, bannerData.autoScroll);
				this.bannerAdapter = adapter;
				List<ListFooter> banners = bannerData.banners;
				adapter.items.clear();
				// copy each banner's promotion into an adapter entry
				for (ListFooter banner : banners) {
					FeatureAdapter.BannerViewHolder.BannerItem entry = new FeatureAdapter.BannerViewHolder.BannerItem();
					PromotionResponse.Promotion promotion = banner.promotion;
					entry.issueId = promotion.event;
					entry.name = promotion.name;
					entry.url = promotion.link;
					entry.subtitle = promotion.summary;
					entry.goods = promotion.goodsList;
					entry.title = promotion.title1;
					entry.imagePath = promotion.src;
					// FeatureItem is an inner class of FeatureAdapter, so it is created through
					// the adapter instance.
					adapter.items.add(adapter.new FeatureItem(FeatureAdapter.FeatureType.BANNER, entry));
				}
				adapter.notifyDataSetChanged();
				final View more = itemView.findViewById(R.id.banner_more);
				// The more button gets a listener only when banners exist; the listener receives
				// this holder and the BannerData.
				more.setOnClickListener(new FeatureClickListener2(this, bannerData));
			}
			// With null banners this is the adapter from this holder's previous bind, or null if
			// there was none.
			box.setAdapter(bannerAdapter);
			
		}
	}

	/**
	 * Hidden unless there is an adapter and at least one non-empty list.
	 */
	public static class RankingViewHolder extends BaseViewHolder {

		public static class RankingData {
			/**
			 * The adapter supplies the pages; the three lists only decide whether the row is
			 * shown.
			 */
			public HomeRankingPagerAdapter adapter;
			public ArrayList<GoodsListResponse> rankingItems;
			public ArrayList<CoordinateEntry> videos;
			public ArrayList<GenreGoods>topics;
		}

		public RankingViewHolder(View v) {
			super(v);
		}

		public static RankingViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_ranking, parent, false);
			return new RankingViewHolder(v);
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object data, Object extra) {
			final RankingData r = (RankingData)data;

			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);

			if (r.adapter != null) {
				if(
					(r.rankingItems== null || r.rankingItems.size()==0) &&
					(r.videos== null || r.videos.size()==0) &&
					(r.topics== null || r.topics.size()==0)
				){
					itemView.setVisibility(View.GONE);
					return;
				}
				
				itemView.setVisibility(View.VISIBLE);
				
				final ViewPager box = (ViewPager)itemView.findViewById(R.id.list_box);
				box.setAdapter(r.adapter);
				// Every bind shows the first page again.
				box.setCurrentItem(0);
			}
			else {
				itemView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hidden unless both adapter and items are set.
	 */
	public static class PickupViewHolder extends BaseViewHolder {

		public static class PickupData {
			/**
			 * Both fields must be set for the row to show; items is only checked for null, so an
			 * empty list still shows the pager.
			 */
			public PairPagerAdapter adapter;
			public ArrayList<PriceItem> items;
		}

		public PickupViewHolder(View v) {
			super(v);
		}

		public static PickupViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_pickup, parent, false);
			return new PickupViewHolder(v);
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object data, Object extra) {
			final PickupData r = (PickupData)data;

			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);

			if (r.adapter != null && r.items != null) {
				this.itemView.setVisibility(View.VISIBLE);

				final ViewPager box = (ViewPager)itemView.findViewById(R.id.list_box);
				box.setAdapter(r.adapter);
				// Every bind shows the first page again.
				box.setCurrentItem(0);
			}
			else {
				this.itemView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * SceneViewHolder
	 */
	public static class SceneViewHolder extends BaseViewHolder {

		public static class SceneData {
			public PromotionResponse data;
		}

		/**
		 * Kept across binds; a bind with null data reattaches this adapter, or null if none was
		 * built yet.
		 */
		public SceneListAdapter sceneAdapter;
		public RenteNorFragment fragment;
		public SceneViewHolder(RenteNorFragment fragment, View v) {
			super(v);
			this.fragment = fragment;
		}

		public static SceneViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_scene, parent, false);
			return new SceneViewHolder(tag, v);
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object sdata, Object extra) {
			SceneData data = (SceneData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);
			RecyclerView.LayoutManager layout = new GridLayoutManager(this.fragment.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
			RecyclerView box = itemView.findViewById(R.id.scene_box);
			View line = itemView.findViewById(R.id.scene_line);
			box.setLayoutManager(layout);
			// The divider line is hidden on every bind.
			line.setVisibility(View.GONE);
			if (data.data != null) {
				// A new SceneListAdapter is built from the promotions on each bind with data, and
				// the more button gets its listener only then.
				this.sceneAdapter = new SceneListAdapter(fragment, SceneListAdapter.SceneListMode.HOME);
				sceneAdapter.setScenes(data.data.promotions);
				final View more = itemView.findViewById(R.id.scene_more);
				more.setOnClickListener(new SceneListClickListener(this));
			}
			box.setAdapter(sceneAdapter);
		}
	}

	/**
	 * RecentViewHolder 
	 */
	public static class RecentViewHolder extends BaseViewHolder {

		public static class RecentData {
			public ArrayList<String> recentIds;
		}

		/**
		 * Rebuilt on every bind from whichever id list was chosen.
		 */
		public ThumbnailAdapter recentAdapter;
		public RenteNorFragment fragment;

		public RecentViewHolder(RenteNorFragment fragment, View v) {
			super(v);
			this.fragment = fragment;
		}

		public static RecentViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_recent, parent, false);
			return new RecentViewHolder(tag, v);
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object sdata, Object extra) {
			RecentData data = (RecentData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);
			RecyclerView.LayoutManager layout = new GridLayoutManager(this.fragment.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
			RecyclerView box = itemView.findViewById(R.id.list_box);
			box.setLayoutManager(layout);

			// fall back to the stored list when nothing is held in memory
			data.recentIds = RecentGoodsStore.getInstance().goodsIds;
			if (null == data.recentIds || data.recentIds.isEmpty()) {
				data.recentIds = RecentGoodsStore.getInstance().loadRecentGoods(fragment.getContext());
			}
			this.recentAdapter = new ThumbnailAdapter(fragment.getLayoutInflater(), data.recentIds, this.fragment);
			box.setAdapter(recentAdapter);
		}
	}

	/**
	 * Hosts the new arrival title view supplied from outside.
	 */
	public static class TitleViewHolder extends BaseViewHolder {
		public static class TitleData {
			public View view;
		}

		public TitleViewHolder(View v) {
			super(v);
		}

		public static TitleViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_new_arrival_title, parent, false);
			return new TitleViewHolder(v);
		}

		@Override
		public void recycle() {
			// Removing the hosted title view lets another holder add it later without a parent
			// conflict.
			final ViewGroup box = (ViewGroup)itemView.findViewById(R.id.titlebox);
			box.removeAllViews();
		}

		@Override
		public void bind(Object data, Object extra) {
			final TitleData titleData = (TitleData) data;

			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);

			if (null != titleData.view) {
				ViewGroup box = (ViewGroup)itemView.findViewById(R.id.titlebox);
				box.removeAllViews();
				try {
					// A title view still attached elsewhere makes addView throw
					// IllegalStateException; it is swallowed and the box stays empty.
					box.addView(titleData.view);
				}
				catch(IllegalStateException e) {
				}
			}
		}

	}

	/**
	 * One new arrival item.
	 */
	public static class ItemViewHolder extends BaseViewHolder {

		public static class ItemData {
			/**
			 * Filled by bindNewArrival; width and height are used only for non-staggered layouts.
			 */
			public ItemWrapper item;
			public TextItem.LayoutMode layoutMode;
			public int width = 0;
			public int height = 0;
			public ColorScheme colors;
		}

		
		public RenteNorFragment fragment;
		public boolean selected;

		public ItemViewHolder(RenteNorFragment tag, View v) {
			super(v);
			this.fragment = tag;
		}

		/**
		 * Opens the product details with the color selected at the position.
		 *
		 * @param holder
		 * @param item
		 * @param index
		 */
		public static void handleItemClick(ItemViewHolder holder, ItemWrapper item, int index) {
			String goodsId = item.goodsItem.goods;
			// Proceeds only when the fragment is current and buttonClickLocked is false.
			// lockButtonClick is called before the details open.
			if (holder.fragment.isCurrentFragment() && !holder.fragment.buttonClickLocked) {
				// index is the adapter position used as the key in selectedIds during bind. The
				// lookup gives null when no swatch matched at that position, and the details then
				// open with a null color.
				String colorId = FeatureListHelper.selectedIds.get(index);
				holder.fragment.lockButtonClick();
				holder.fragment.showProductDetailsWithColor(item.goodsItem.goods, colorId);
			} else {
				FeatureListHelper.getTag();
			}
		}

		public static ItemViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_new_arrival, parent, false);
			return new ItemViewHolder(tag, v);
		}

		@Override
		public void recycle() {
			// Both the primary and voucher containers must exist, since their findViewById results
			// are dereferenced before the null checks.
			LoadingImageView primary = (LoadingImageView) itemView.findViewById(R.id.primary).findViewById(R.id.image);
			if (null != primary) {
				primary.setImageDrawable(null);
			}
			LoadingImageView secondary = (LoadingImageView) itemView.findViewById(R.id.voucher).findViewById(R.id.image);
			if (null != secondary) {
				secondary.setImageDrawable(null);
			}
		}

		@Override
		public void bind(Object sdata, Object extradata) {
			ItemData data = (ItemData)sdata;

			TextItem.LayoutMode target = TextItem.LayoutMode.STAGGERED;

			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			// Staggered items take one column; every other mode spans the whole row.
			lp.setFullSpan(data.layoutMode != target);

			// This can be RecyclerView.NO_POSITION, which is -1. In Java -1 % 4 is -1, which
			// matches no case, so the color stays at shade 1.
			int position = this.getAdapterPosition();
			View primary = this.itemView.findViewById(R.id.primary);
			View voucher = this.itemView.findViewById(R.id.voucher);

			CommonUtils.setViewVisible(primary, true);
			CommonUtils.setViewVisible(voucher, false);

			FeatureListHelper.getTag();

			GoodsItem item = data.item.goodsItem;

			// Favorite state comes from a cache lookup by goods id. It picks the text colors and
			// the favorite button's activated state below.
			boolean isFavorite = (null != GoodsFavoriteManager.getInstance().findCachedGoods(item.goods));

			LoadingImageView image = (LoadingImageView)primary.findViewById(R.id.image);
			image.findViews();

			// placeholder background color cycles with the position
			image.setImageScaleType(ImageView.ScaleType.FIT_XY);
			int emptyColorResId = R.color.placeholder_shade_1;
			// Example: position 6 gives 6 % 4 = 2, so shade 3.
			switch (position%4) {
				case 0: emptyColorResId = R.color.placeholder_shade_1; break;
				case 1: emptyColorResId = R.color.placeholder_shade_2; break;
				case 2: emptyColorResId = R.color.placeholder_shade_3; break;
				case 3: emptyColorResId = R.color.placeholder_shade_4; break;
			}
			image.setBackgroundColor(this.fragment.getResources().getColor(emptyColorResId));

			// Staggered items take clicks on the image and on the favorite area; other modes take
			// clicks on the whole primary view.
			if (data.layoutMode == TextItem.LayoutMode.STAGGERED) {
				image.setOnClickListener(new NewArrivalClickListener(this, item, data.item, position));
				View favorite = primary.findViewById(R.id.favorite_area);
				favorite.setOnClickListener(new HomeNewArrivalClickListener(this, item, data.item, position));
				image.setEmptyTextSize(R.integer.loading_empty_text_size_grid);
				image.setImageScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				primary.setOnClickListener(new NewArrivalClickListener2(this, item, data.item, position));
				image.setEmptyTextSize(R.integer.loading_empty_text_size_small);
				image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			// note and remark must hold integer strings, or parseInt throws NumberFormatException.
			// They are parsed in every mode but applied only in staggered mode.
			int height = Integer.parseInt(item.note);
			int width = Integer.parseInt(item.remark);

			ViewGroup.LayoutParams lp2 = image.getLayoutParams();
			if (data.layoutMode == TextItem.LayoutMode.STAGGERED) {
				lp2.height = height;
				lp2.width = width;
				image.setImageScaleType(ImageView.ScaleType.FIT_XY);
			}
			else {
				// Non-staggered items use the adapter-wide sizes copied in by bindNewArrival.
				lp2.width = data.width;
				lp2.height = data.height;
			}

			// With an empty image path the loader is hidden, and no swatches are built even in
			// staggered mode.
			if (TextUtils.isEmpty(item.img)) {
				image.setLoadingVisible(false);
			}
			else {
				final String image_path = CommonUtils.toAbsoluteImageUrl(item.img, false);

				if (data.layoutMode == TextItem.LayoutMode.STAGGERED) {
					LinearLayout tabbox = (LinearLayout) primary.findViewById(R.id.tabbar);
					int numImages = item.images.size();
					// Swatches appear only with a non-empty colorCode and at least one image. Old
					// swatch rows are removed first, since the holder may be reused.
					if (null != item.colorCode && !item.colorCode.equals("") && 0 != numImages) {
						tabbox.setVisibility(View.VISIBLE);
						primary.findViewById(R.id.downArrow).setVisibility(View.VISIBLE);
						if (0 != tabbox.getChildCount()) {
							tabbox.removeAllViews();
						}
						int id = 0;

						// true once the selected color's image has been loaded into the main image
						boolean isdef = false;
						LinearLayout row = null;
						int index = 0;
						int group = 0;
						String filterCPcode = item.colorCode;

						// color swatches, four per row
						while (index < numImages) {
							GoodsItem.GoodsImage entry = item.images.get(index);

							if (0 == group) {
								row = new LinearLayout(fragment.getContext());
								row.setOrientation(LinearLayout.HORIZONTAL);
								row.setClipChildren(false);
								row.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
							}
							final ViewGroup v = (ViewGroup) fragment.getLayoutInflater().inflate(R.layout.item_feature_color_swatch, null);
							// Swatch ids run 0, 1, 2 and so on within this bind.
							v.setId(id++);
							LoadingImageView c = (LoadingImageView) v.findViewById(R.id.image);
							c.findViews();

							// A swatch whose image path is empty still takes a cell, but it loads
							// nothing and gets no touch listener.
							if (!entry.image.isEmpty()) {
								final String thumbUrl = CommonUtils.toAbsoluteImageUrl(entry.image, false);
								new ImageLoader(this.fragment).load(thumbUrl, c, null);
								View transparent = v.findViewById(R.id.transparent1);
								transparent.setVisibility(View.GONE);

								LoadingImageView tmpView = (LoadingImageView) v.findViewById(R.id.initColorImagePopup);
								tmpView.findViews();
								tmpView.setImageResource(R.drawable.img_color_popup_placeholder);
								tmpView.setLoadingVisible(true);
								// c is reassigned so the same thumbnail is also loaded into
								// initColorImage.
								c = (LoadingImageView) v.findViewById(R.id.initColorImage);
								c.findViews();

								LogFormat.loadImage(this.fragment, thumbUrl, c, null);

								String ccode = entry.colorCode;
								// The swatch matching the item's colorCode is stored in the static
								// selectedIds under this position and highlighted. Its button
								// image is loaded into the main image.
								if (filterCPcode.equals(ccode)) {
									selectedIds.put(position, ccode);
									v.findViewById(R.id.selectedR).setBackgroundResource(R.drawable.bg_color_tab_selected);
									LogFormat.loadImage(this.fragment, CommonUtils.toAbsoluteImageUrl(entry.button, false), image, null);
									isdef = true;
								}
								v.setOnTouchListener(new ThumbnailTouchListener(this, transparent, item, position, tabbox, entry, image));
							}
							// Each cell has zero width and weight 1, so four cells share a row
							// equally.
							row.addView(v, new LinearLayout.LayoutParams(0,
									LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
							group++;

							// Example: six images give a first row of four swatches. At index 5 a
							// second row holds two swatches plus two invisible cells, keeping the
							// columns aligned.
							if (4 == group || index == (numImages - 1)) {
								// Without a context the padding is skipped and the last row is
								// added short.
								if (4 != group && null != fragment.getContext()) {
									// fill the last row with invisible cells
									while (4 != group && 4 > group) {
										View v2 = new FrameLayout(fragment.getContext());
										v2.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
										v2.setVisibility(View.INVISIBLE);
										row.addView(v2);
										group++;
									}
								}
								tabbox.addView(row);
								group = 0;
							}
							index++;
						}
						// When no swatch matched, the main image falls back to item.img.
						if (!isdef) {
							LogFormat.loadImage(this.fragment, image_path, image, null);
						}
					}
					else {
						tabbox.setVisibility(View.GONE);
						primary.findViewById(R.id.downArrow).setVisibility(View.GONE);
						LogFormat.loadImage(this.fragment, image_path, image, null);
					}
				}
				else {
					LogFormat.loadImage(this.fragment, image_path, image, null);
				}
			}

			TextView caption = (TextView)primary.findViewById(R.id.caption);
			caption.setText(item.genreName);

			TextView brand = (TextView)primary.findViewById(R.id.brand);
			brand.setText(item.brandName);

			TextView price = (TextView)primary.findViewById(R.id.price_orig);
			TextView sale = (TextView)primary.findViewById(R.id.price);

			price.setText(CommonUtils.formatYenPrice(item.price));
			price.setVisibility(View.VISIBLE);

			final TextPaint paint = price.getPaint();
			// Clears a strike-through left by a reused holder's earlier sale binding.
			if((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
				paint.setFlags(price.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
			}
			paint.setAntiAlias(true);

			String salePrice = item.salePrice;
			TextView status = (TextView)primary.findViewById(R.id.status);

			Resources res = this.fragment.getResources();
			final String lottery = this.fragment.getString(R.string.goods_status_sale_keyword);
			// The favorite color takes precedence. Modes other than LIST and STAGGERED keep the
			// views' current text colors.
			if (data.layoutMode == TextItem.LayoutMode.LIST) {

				int c = isFavorite ? data.colors.favoriteColor : data.colors.listColor;

				price.setTextColor(c);
				brand.setTextColor(c);
				status.setTextColor(c);
			}
			else {
				if (data.layoutMode == TextItem.LayoutMode.STAGGERED) {
					int c = isFavorite ? data.colors.favoriteColor : data.colors.staggeredColor;
					price.setTextColor(c);
					brand.setTextColor(c);
					status.setTextColor(c);
				}
			}

			boolean saled = false;
			// A non-empty salePrice hides the regular price and shows sale text built from the
			// sale price and cutRatio. The strike-through is set on the hidden price's paint.
			if (!TextUtils.isEmpty(salePrice)) {
				saled = true;
				price.setVisibility(View.GONE);
				final TextPaint p = price.getPaint();
				p.setFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				p.setAntiAlias(true);
				sale.setText(this.fragment.getString(R.string.sale_price_ratio_format,
						CommonUtils.formatYenPrice(salePrice), item.cutRatio));
				String statusText = item.goodsStatus;
				// A goodsStatus containing the sale keyword string gets badge colors. Staggered
				// mode also gets badge padding and new layout params with margins.
				if (statusText != null && statusText.contains(lottery)) {
					sale.setBackgroundColor(res.getColor(R.color.sale_badge_background));
					sale.setTextColor(res.getColor(R.color.sale_badge_text));
					if(data.layoutMode == TextItem.LayoutMode.STAGGERED) {
						sale.setPadding(
								res.getDimensionPixelSize(R.dimen.sale_badge_padding_left),
								res.getDimensionPixelSize(R.dimen.sale_badge_padding_top),
								res.getDimensionPixelSize(R.dimen.sale_badge_padding_right),
								res.getDimensionPixelSize(R.dimen.sale_badge_padding_bottom));
						LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(
								res.getDimensionPixelSize(R.dimen.sale_badge_margin_left),
								res.getDimensionPixelSize(R.dimen.sale_badge_margin_top),
								res.getDimensionPixelSize(R.dimen.sale_badge_margin_right),
								res.getDimensionPixelSize(R.dimen.sale_badge_margin_bottom));
						sale.setLayoutParams(params);
					}
				} else {
					sale.setBackgroundColor(this.fragment.getResources().getColor(R.color.sale_price_background));
					sale.setTextColor(this.fragment.getResources().getColor(R.color.sale_price_text));
				}
			}
			int visible = saled ? View.VISIBLE : View.GONE;
			sale.setVisibility(visible);

			visible = View.GONE;
			String statusText = item.goodsStatus;
			// The status is shown in a bracket format only when non-empty; otherwise the view is
			// hidden.
			if (!TextUtils.isEmpty(statusText)) {
				status.setText(this.fragment.getString(R.string.goods_status_bracket_format, data.item.goodsItem.goodsStatus));
				visible = View.VISIBLE;
			}
			status.setVisibility(visible);

			final FavoriteSelectImageView favorite = (FavoriteSelectImageView) primary.findViewById(R.id.favorite);

			// The listener is keyed by goods id, and the activated state mirrors the cached
			// favorite lookup.
			favorite.setSelectListener(item.goods, new FavoriteSelectListener3(this));

			favorite.setActivated(isFavorite);
		}
	}

	/**
	 * VideoViewHolder
	 */
	public static class VideoViewHolder extends BaseViewHolder {

		public static class VideoData {
			public PromotionResponse data;
		}

		/**
		 * Kept across binds; a bind with null data reattaches this adapter, or null if none was
		 * built yet.
		 */
		public CoordinateListAdapter videoAdapter;
		public RenteNorFragment fragment;

		
		public VideoViewHolder(RenteNorFragment fragment, View v) {
			super(v);
			this.fragment = fragment;
		}

		public static VideoViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_video, parent, false);
			return new VideoViewHolder(tag, v);
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object sdata, Object extra) {
			VideoData data = (VideoData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
			lp.setFullSpan(true);
			RecyclerView.LayoutManager layout = new GridLayoutManager(this.fragment.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
			RecyclerView box = itemView.findViewById(R.id.video_box);
			box.setLayoutManager(layout);
			if (data.data != null) {
				// A new CoordinateListAdapter is built from the promotions on each bind with data,
				// and the more button gets its listener only then.
				this.videoAdapter = new CoordinateListAdapter(
						fragment.getLayoutInflater(),data.data.promotions, fragment);
				final View more = itemView.findViewById(R.id.video_more);
				more.setOnClickListener(new VideoListClickListener(this));
			}
			box.setAdapter(videoAdapter);
		}
	}

	/**
	 * StaffViewHolder
	 */
	public static class StaffViewHolder extends BaseViewHolder {

		public static class StaffData {
			public StaffStoreList data;
		}

		public CrewProfileAdapter staffAdapter;
		public RenteNorFragment fragment;

		public StaffViewHolder(RenteNorFragment fragment, View v) {
			super(v);
			this.fragment = fragment;
		}

		public static StaffViewHolder create(RenteNorFragment tag, LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_feature_staff, parent, false);
			return new StaffViewHolder(tag, v);
		}

		@Override
		public void recycle() {
		}

		@Override
		public void bind(Object sdata, Object extra) {
			StaffData data = (StaffData) sdata;
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
			lp.setFullSpan(true);
			// Rank text is set only when StoreHolder returns member info; otherwise the view keeps
			// whatever text it had.
			MemberInfo memberInfo = StoreHolder.getStore();
			if(memberInfo != null) {
				Resources resources = fragment.getResources();
				String rank = resources.getString(R.string.staff_rank_default);
				String merchantId = memberInfo.street;
				if (!TextUtils.isEmpty(merchantId)) {
					// rank name from the shop's stamp number
					int stampNumber = CommonUtils.parseIntSafe(ShopCache.getInstance().getShopById(merchantId).region);
					String rankList[] = resources.getStringArray(R.array.stamp_area_names);
					String rankName = resources.getString(R.string.staff_rank_suffix);
					// The rank name and the suffix string are combined through LogFormat.join.
					rank = LogFormat.join(new StringBuilder(), rankList[stampNumber - 1], rankName);
				}
				TextView rankField = (TextView) this.itemView.findViewById(R.id.rank_text);
				rankField.setText(rank);
			}
			RecyclerView.LayoutManager layout = new GridLayoutManager(this.fragment.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
			RecyclerView box = itemView.findViewById(R.id.list_box);
			box.setLayoutManager(layout);
			if (data.data != null) {
				// A new CrewProfileAdapter is built from the staff list on each bind with data.
				// With null data the previous adapter, or null, is set on the list.
				this.staffAdapter = new CrewProfileAdapter(
						fragment.getLayoutInflater(), data.data.staffs, fragment);
				final View more = itemView.findViewById(R.id.staff_more);
				more.setOnClickListener(new StaffListClickListener(this));
			}
			box.setAdapter(staffAdapter);
		}
	}
}
