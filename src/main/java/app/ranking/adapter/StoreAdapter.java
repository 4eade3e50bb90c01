/*
 * Builds the vertically stacked sections of a store screen, namely ranking, coordinates,
 * recommended goods, new arrivals, in-stock favorites and a closing title block, as rows of one
 * RecyclerView. setData turns a Store into one Item per section and orders them by ViewType
 * declaration order. getItemViewType hands the section's int value to onCreateViewHolder, which
 * picks a registered factory or falls back to EmptyViewHolder. onBindViewHolder passes each
 * section its data, a per-type payload and the adapter-wide menEnabled flag. Each section shows
 * either its goods or a no-data message with three blank placeholder cells.
 */
package app.ranking.adapter;

import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talbeza.android.abfsdk.R;
import evdenor.core.PushUtils;

import app.data.AnalyticsTracker;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.storage.AppPreferences;
import app.store.model.Coordinate;
import app.store.model.Goods;
import app.store.model.Store;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Holders get the fragment and the adapter's inflater through the factories, and they use the
 * fragment for resources, preferences, navigation and handler messages.
 */
public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returns a constant string, and the early-return guards below call it without using the
     * result.
     */
    public static String logTag() {
        return "p";
    }

    /**
     * Each value doubles as the RecyclerView view-type int and the key into factories. Declaration
     * order also decides the row order that setData produces. INVALID has no factory registered,
     * so a row of that type would get an EmptyViewHolder.
     */
    public enum ViewType {
        INVALID(-1),
        RANKING(0),
        COORDINATE(1),
        RECOMMENDED(2),
        NEW_ARRIVAL(3),
        FAVORITE(4),
        TITLE(5),
        ;

        /**
         * The int handed to RecyclerView; it must stay unique across constants or factory lookups
         * would collide.
         */
        public final int value;

        ViewType(int value) {
            this.value = value;
        }
    }

    /**
     * Pairs a section type with its holder-specific Data object; data is left untyped by the raw
     * Item uses here, so bind casts it implicitly through ItemViewHolder's generic signature.
     */
    public class Item<T> {
        public ViewType type;
        public T data;

        public Item(ViewType type, T data) {
            this.type = type;
            this.data = data;
        }
    }

    public RenteNorFragment fragment;
    public LayoutInflater inflater;
    /**
     * Read once in the constructor; bind receives it on every call and uses it to choose between
     * the two lists each section carries.
     */
    public boolean menEnabled;
    /**
     * The rows in display order; setData rebuilds it and position indexes into it directly.
     */
    public ArrayList<Item> items = new ArrayList<>();
    /**
     * Optional extra object per section type handed to bind; HashMap.get yields null for a type
     * with no entry.
     */
    public HashMap<ViewType, Object> payloads = new HashMap<>();
    /**
     * Maps ViewType.value to a holder constructor; onCreateViewHolder consults it and any
     * unregistered int falls back to EmptyViewHolder.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();

    /**
     * The fragment must already have a context, since both the inflater and the genre preference
     * are read from it here.
     */
    public StoreAdapter(RenteNorFragment fragment) {
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(fragment.getContext());
            // Every ViewType except INVALID gets a factory, so every row setData creates resolves
            // to its proper holder.
            factories.put(ViewType.TITLE.value, TitleViewHolder::create);
            factories.put(ViewType.NEW_ARRIVAL.value, NewArrivalViewHolder::create);
            factories.put(ViewType.FAVORITE.value, FavoriteViewHolder::create);
            factories.put(ViewType.COORDINATE.value, CoordinateViewHolder::create);
            factories.put(ViewType.RECOMMENDED.value, RecommendedViewHolder::create);
            factories.put(ViewType.RANKING.value, RankingViewHolder::create);
            // Any genre other than WOMEN counts as men-enabled, so a later change of the
            // preference only takes effect when a new adapter is constructed.
            menEnabled = AppPreferences.getSelectGenre(fragment.getContext()) != CommonUtils.Gender.WOMEN;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the enum's int, not the ordinal; for example RANKING yields 0 and TITLE yields
        // 5.
        return items.get(position).type.value;
    }
    /**
     * Always produces exactly six rows, one per non-INVALID ViewType, whether or not store is
     * null, and then tells the RecyclerView to rebind everything.
     */
    public void setData(Store store){
        // Clearing first matters because the ordering loop below counts rows already in items;
        // stale rows would shift every insertion index.
        items.clear();

        RankingViewHolder.Data    dataRanking   = new RankingViewHolder.Data();
        CoordinateViewHolder.Data dataCoordinate= new CoordinateViewHolder.Data();
        RecommendedViewHolder.Data dataRecommended= new RecommendedViewHolder.Data();
        NewArrivalViewHolder.Data dataNewArrival= new NewArrivalViewHolder.Data();
        FavoriteViewHolder.Data   dataFavorite= new FavoriteViewHolder.Data();
        TitleViewHolder.Data      dataTitle     = new TitleViewHolder.Data();

        List<Item> datas;

        // A null store leaves every title and list in the Data objects null, which each holder's
        // bind turns into its no-data state.
        if (store != null) {
            // The same store name goes into five sections; the holders only test it for emptiness
            // to choose which no-data message to show.
            dataRanking.title  =dataCoordinate.title=dataRecommended.title=dataNewArrival.title=dataFavorite.title= store.name;
            dataRanking.items   = store.rankingMen;
            // Each section keeps the list shown when menEnabled is true in items and the list for
            // the WOMEN genre in placeholders.
            dataRanking.placeholders   = store.rankingWomen;

            dataCoordinate.items= store.recommendedCoordinateMen;
            dataCoordinate.placeholders = store.recommendedCoordinateWomen;

            dataRecommended.items= store.recommendedGoodsMen;
            dataRecommended.placeholders= store.recommendedGoodsWomen;

            dataNewArrival.items= store.newInMen;
            dataNewArrival.placeholders = store.newInWomen;
            // The favorites section has a single list and ignores the genre flag.
            dataFavorite.items  = store.inStockFavorites;
        }
        // TitleViewHolder.Data carries no fields, so the title row looks the same for every store.
        Item[] itemsArr = {
                new Item<RankingViewHolder.Data>(ViewType.RANKING,dataRanking),
                new Item<CoordinateViewHolder.Data>(ViewType.COORDINATE,dataCoordinate),
                new Item<RecommendedViewHolder.Data>(ViewType.RECOMMENDED,dataRecommended),
                new Item<NewArrivalViewHolder.Data>(ViewType.NEW_ARRIVAL,dataNewArrival),
                new Item<FavoriteViewHolder.Data>(ViewType.FAVORITE,dataFavorite),
                new Item<TitleViewHolder.Data>(ViewType.TITLE,dataTitle)
        };
        datas= new ArrayList<Item>(Arrays.asList(itemsArr));
        // ViewType の定義順に並ぶよう、前の種類の件数分だけ後ろに挿入する
        for (Item item : datas) {
            ViewType t      =item.type;
            int      index  =0;
            int      sectCnt;

            // Sums the rows already placed whose type is declared before this item's type. Trace
            // for NEW_ARRIVAL after RANKING, COORDINATE and RECOMMENDED are in: INVALID 0, RANKING
            // 1, COORDINATE 1, RECOMMENDED 1, so index is 3.
            for (ViewType lt : ViewType.values()) {
                if (lt == t) {
                    break;
                }
                sectCnt =0;
                for (Item item2 : items) {
                    if (item2.type==lt) {
                        ++sectCnt;
                    }
                }
                index += sectCnt;
            }
            // The index counts only earlier types, so a second item of a type already present
            // would go in front of the existing ones; with the array above each type appears once
            // and the result matches enum order.
            items.add(index,item);
        }
        // Row count and types may all change, so a full refresh is used rather than ranged
        // notifications.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder created here extends ItemViewHolder, so the check only guards against
        // foreign holders.
        if (holder instanceof ItemViewHolder) {
            @SuppressWarnings("unchecked")
            ItemViewHolder vh = (ItemViewHolder)holder;
            Item item = items.get(position);
            // Payloads are per section type, not per position, so all rows of one type would
            // receive the same object.
            Object payload = payloads.get(item.type);
            vh.bind(item.data, payload, menEnabled);
        }
    }

    /**
     * Empties the three collections before the superclass finalizer runs.
     */
    @Override
    public void finalize() throws Throwable {
        items.clear();
        payloads.clear();
        factories.clear();
        super.finalize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, so it is always a ViewType.value; unmatched values
        // such as -1 get an empty row instead of an exception.
        if (factories.containsKey(viewType)) {
            ViewHolderFactory factory = factories.get(viewType);
            holder = factory.create(this.fragment, this.inflater, parent);
        } else {
            holder = EmptyViewHolder.create(this.fragment, this.inflater, parent);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears images when the RecyclerView recycles a row, so a reused holder does not briefly
        // show the previous section's pictures.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder h = (ItemViewHolder<?, ?>) holder;
            h.releaseImages();
        }
    }

    /**
     * Matches the static create methods of the holder classes, which lets the constructor register
     * them as method references.
     */
    public interface ViewHolderFactory {
        ItemViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * T is the section's Data type and U the payload type. refreshFavorites re-reads favorite
     * state without rebinding, and releaseImages drops loaded drawables.
     */
    static public abstract class ItemViewHolder<T, U> extends RecyclerView.ViewHolder {
        public abstract void bind(T item, U payloads, boolean menEnabled);
        public abstract void refreshFavorites();
        public abstract void releaseImages();

        /**
         * Private, so only classes nested in StoreAdapter can extend it.
         */
        private ItemViewHolder(View v) {super(v);}
    }

    /**
     * Ranking section showing goods through a nested horizontal RecyclerView driven by a
     * RankingAdapter.
     */
    static public class RankingViewHolder extends ItemViewHolder<RankingViewHolder.Data, Object> {

        static public class Data {
            public String title;
            public List<Goods> items;          // 女性以外を選択時の一覧
            public List<Goods> placeholders;   // 女性選択時の一覧
        }

        /**
         * attachToRoot is false because the RecyclerView attaches the row itself.
         */
        static public RankingViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_store_ranking, parent,false);
            return new RankingViewHolder(fragment, view);
        }

        public RenteNorFragment fragment;
        public RankingAdapter innerAdapter;
        public RecyclerView recyclerView;

        /**
         * The inner adapter is created once per holder and reused on every bind, only its items
         * being replaced.
         */
        public RankingViewHolder(RenteNorFragment fragment,View v) {
            super(v);
            this.fragment = fragment;
            this.innerAdapter = new RankingAdapter(this.fragment, RankingAdapter.ListType.TOTAL_RANKING_LIST);
            this.recyclerView = itemView.findViewById(R.id.recycler_view);
        }

        /**
         * Enabled colour when the section has content, disabled colour when it shows the no-data
         * state.
         */
        public final void setTitleHighlight(boolean highlight) {
            Resources r = fragment.getResources();
            int color = r.getColor(R.color.colorAccentDisable);
            if (highlight) {
                color = r.getColor(R.color.colorAccentEnable);
            }
            ((TextView)itemView.findViewById(R.id.title)).setTextColor(color);
        }

        @Override
        public void bind(Data data, Object payloads, boolean menEnabled) {
            // The cast assumes the outer RecyclerView uses a StaggeredGridLayoutManager; full span
            // makes this section take the whole width regardless of span count.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

            ((TextView)itemView.findViewById(R.id.title)).setText(fragment.getString(R.string.total_ranking_list_title));
            boolean isAppMonitoring = AppPreferences.isMonitoringEnabled(fragment.getContext());
            // Trace: with genre WOMEN menEnabled is false, so store.rankingWomen is shown.
            List<Goods> list = menEnabled ? data.items : data.placeholders;
            // Content is shown only when the monitoring preference is on and the chosen list is
            // non-empty; otherwise the no-data branch runs.
            if (isAppMonitoring && (!PushUtils.isEmpty(list))) {
                setTitleHighlight(true);
                innerAdapter.setItems(list);
                itemView.findViewById(R.id.no_data_text).setVisibility(View.GONE);
            } else {
                String noDataText = fragment.getString(R.string.total_ranking_list_nodata_sub);
                // Monitoring on with a named store and an empty list gives the section-specific
                // hint; monitoring off, or no store name as after setData(null), gives the generic
                // no_ranking_data text.
                if (!isAppMonitoring || TextUtils.isEmpty(data.title)) {
                    noDataText = fragment.getString(R.string.no_ranking_data);
                }
                setTitleHighlight(false);
                TextView noDataTextView = itemView.findViewById(R.id.no_data_text);
                noDataTextView.setText(noDataText);
                noDataTextView.setVisibility(View.VISIBLE);
                // Three null entries stand for blank cells under the message; the list from
                // nCopies is immutable, so it must not be changed after it is handed over.
                List items = Collections.nCopies(3, null);
                innerAdapter.setItems(items);
            }

            // One span laid out horizontally makes the inner list a single scrolling row; a fresh
            // manager is attached on each bind.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(innerAdapter);
        }

        @Override
        public void refreshFavorites() {
            // Rebinding the inner adapter's cells lets them re-read favorite state.
            innerAdapter.notifyDataSetChanged();
        }
        /**
         * Nothing to clear here because the images live in the inner adapter's cells.
         */
        @Override
        public void releaseImages() {}
    }

    /**
     * Coordinates section, a horizontal list of Coordinate entries driven by a
     * StoreCoordinateAdapter whose items list is filled directly.
     */
    static public class CoordinateViewHolder extends ItemViewHolder<CoordinateViewHolder.Data, Object>  {

        static public class Data {
            public String title;
            public List<Coordinate> items;    // 女性以外を選択時の一覧
            public List<Coordinate> placeholders; // 女性選択時の一覧
        }

        static public CoordinateViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_store_coordinate, parent,false);
            return new CoordinateViewHolder(fragment, view);
        }

        public RenteNorFragment fragment;
        /**
         * Created once per holder; bind replaces the contents of its public items list and
         * notifies it.
         */
        public StoreCoordinateAdapter adapter;
        public RecyclerView recyclerView;

        public CoordinateViewHolder(RenteNorFragment fragment,View v) {
            super(v);
            this.fragment = fragment;
            this.adapter= new StoreCoordinateAdapter(this.fragment);
            this.recyclerView = itemView.findViewById(R.id.recycler_view);
        }

        public final void setTitleHighlight(boolean highlight) {
            Resources r = fragment.getResources();
            int color = r.getColor(R.color.colorAccentDisable);
            if (highlight) {
                color = r.getColor(R.color.colorAccentEnable);
            }
            ((TextView)itemView.findViewById(R.id.coordinatetitle)).setTextColor(color);
        }

        @Override
        public void bind(Data data, Object payloads, boolean menEnabled) {
            // Same precondition as the other sections: the parent must use
            // StaggeredGridLayoutManager so this cast succeeds.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

            boolean isAppMonitoring = AppPreferences.isMonitoringEnabled(fragment.getContext());
            // Trace: menEnabled true selects recommendedCoordinateMen, false selects
            // recommendedCoordinateWomen.
            List<Coordinate> list = menEnabled ? data.items : data.placeholders;
            if (isAppMonitoring && (!PushUtils.isEmpty(list))) {
                setTitleHighlight(true);
                itemView.findViewById(R.id.no_data_text).setVisibility(View.GONE);

                // Contents are copied into the adapter's own list, so later changes to the store's
                // list do not reach the adapter until the next bind.
                this.adapter.items.clear();
                this.adapter.items.addAll(list);
                this.adapter.notifyDataSetChanged();
            } else {
                String noDataText = fragment.getString(R.string.store_nodata_sub);
                // Same message rule as the ranking section, but with store_nodata_sub as the hint
                // for an empty list.
                if (!isAppMonitoring  || TextUtils.isEmpty(data.title)) {
                    noDataText = fragment.getString(R.string.no_ranking_data);
                }
                setTitleHighlight(false);
                TextView noDataTextView = itemView.findViewById(R.id.no_data_text);
                noDataTextView.setText(noDataText);
                noDataTextView.setVisibility(View.VISIBLE);
                // addAll copies the three nulls into the adapter's list, so the immutability of
                // nCopies does not matter here.
                List items = Collections.nCopies(3, null);
                this.adapter.items.clear();
                this.adapter.items.addAll(items);
                this.adapter.notifyDataSetChanged();
            }

            // A linear horizontal manager, unlike the staggered one used for ranking; it is
            // recreated on each bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(this.adapter);

        }

        /**
         * No favorite toggles are kept by this holder, so there is nothing to refresh.
         */
        @Override
        public void refreshFavorites() {}
        @Override
        public void releaseImages() {
            // Every visible child's holder is cast to LoadingHolder, so the inner adapter must
            // only produce LoadingHolder subclasses. Only StoreItemHolder cells have an image to drop.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                StoreCoordinateAdapter.LoadingHolder holder;
                holder = (StoreCoordinateAdapter.LoadingHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof StoreCoordinateAdapter.StoreItemHolder) {
                    ((StoreCoordinateAdapter.StoreItemHolder) holder).imageView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Recommended goods section; unlike ranking and coordinates, cells are inflated straight into
     * a LinearLayout on every bind instead of going through an inner adapter.
     */
    static public class RecommendedViewHolder extends ItemViewHolder<RecommendedViewHolder.Data, Object>  {

        static public class Data {
            public String title;
            public List<Goods> items;              // 女性以外を選択時の一覧
            public List<Goods> placeholders;       // 女性選択時の一覧
        }

        static public RecommendedViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_store_recommend, parent,false);
            return new RecommendedViewHolder(fragment, view);
        }

        public RenteNorFragment fragment;
        /**
         * Built from the fragment's context and used by bindItems for each cell.
         */
        public LayoutInflater inflater;

        public RecommendedViewHolder(RenteNorFragment fragment,View v) {
            super(v);
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(fragment.getContext());
        }

        /**
         * Sets the title colour to the enabled or disabled accent.
         */
        public final void setTitleActive(boolean active) {
            Resources r = fragment.getResources();
            int color = r.getColor(R.color.colorAccentDisable);
            if (active) {
                color = r.getColor(R.color.colorAccentEnable);
            }
            ((TextView)itemView.findViewById(R.id.title)).setTextColor(color);
        }

        public void onItemClick(Goods goods, View view) {
            // Taps are ignored unless this fragment is current and not busy. lockButtonClick runs before
            // navigation, so a second tap is rejected until the busy flag is cleared elsewhere.
            if (!this.fragment.isCurrentFragment()) {
                logTag();  return;
            }
            if (this.fragment.buttonClickLocked) {
                logTag(); return;
            }
            this.fragment.lockButtonClick();
            this.fragment.showProductDetails(goods.goods);
            // Tracking runs only for taps that passed both guards and started navigation to the
            // product details.
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.STORE_RECOMEND, null, null);
            AnalyticsTracker.instance.track("store_recomend", null);
        }

        /**
         * Each call rebuilds the row from scratch, inflating one cell per entry; a null entry
         * becomes a placeholder cell with no listeners, image or text.
         */
        public final void bindItems(List<Goods> items) {
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            // Without removing old cells, every rebind would append a further set of cells after
            // the previous ones.
            body.removeAllViews();
            for (Goods goods : items) {
                View cell = inflater.inflate(R.layout.cell_favorite_item,body, false);

                View placeholder = cell.findViewById(R.id.cell_placeholder);
                View viewGoods= cell.findViewById(R.id.cell_content);
                // Null entries come from the three-null list used in the no-data state.
                if (goods == null) {
                    placeholder.setVisibility(View.VISIBLE);
                    viewGoods.setVisibility(View.GONE);
                } else {
                    placeholder.setVisibility(View.GONE);
                    viewGoods.setVisibility(View.VISIBLE);


                    LoadingImageView imageView = (LoadingImageView) cell.findViewById(R.id.item_image);
                    imageView.findViews();

                    if (!TextUtils.isEmpty(goods.imageUrl)) {
                        String imageUrl = String.format("https:%s", goods.imageUrl);
                        ImageLoader loader = new ImageLoader(this.fragment);
                        loader.load(imageUrl, imageView,null);
                    } else {
                        // With no URL the loading indicator is hidden so the cell does not appear
                        // to load forever.
                        imageView.setLoadingVisible(false);
                    }

                    FavoriteSelectImageView likeImage = (FavoriteSelectImageView) cell.findViewById(R.id.favorite_image);
                    // The listener is keyed by the goods id and uses the same current-fragment and
                    // click-lock guards as onItemClick before passing the id to the fragment's
                    // handler.
                    likeImage.setSelectListener(goods.goods, new FavoriteSelectImageView.OnSelectListener() {
                        @Override
                        public void onSelected(String tag, View view) {
                            if (!RecommendedViewHolder.this.fragment.isCurrentFragment()) {
                                logTag();  return;
                            }
                            if (RecommendedViewHolder.this.fragment.buttonClickLocked) {
                                logTag();  return;
                            }
                            RecommendedViewHolder.this.fragment.lockButtonClick();
                            // The handler receives the message code 301 and the goods id as obj.
                            Message msg = Message.obtain();
                            msg.what = 301;
                            msg.obj = tag;
                            RecommendedViewHolder.this.fragment.sendToHandler(msg);
                        }
                    });
                    // The heart is shown as active when GoodsFavoriteManager holds a cached entry
                    // for this goods id.
                    boolean isCached = GoodsFavoriteManager.getInstance().findCachedGoods(goods.goods) != null;

                    likeImage.setActivated(isCached);

                    TextView brandName = (TextView) cell.findViewById(R.id.brand_name);
                    brandName.setText(goods.brandName);
                    TextView genre = (TextView) cell.findViewById(R.id.genre);
                    genre.setText(goods.genreName);
                    TextView price = (TextView) cell.findViewById(R.id.price);
                    // The sale price, when present, replaces the regular price before yen
                    // formatting.
                    String text = goods.price;
                    if (!TextUtils.isEmpty(goods.salePrice)) {
                        text = goods.salePrice;
                    }
                    String yen = CommonUtils.formatYenPrice(text);
                    price.setText(yen);

                    // The lambda captures this cell's goods, so each cell opens its own product.
                    cell.setOnClickListener(view -> onItemClick(goods, view));
                }

                body.addView(cell);
            }
        }

        @Override
        public void refreshFavorites() {
            // Re-reads favorite state for cells already on screen without inflating them again,
            // for example after the fragment handles a favorite change.
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            for (int i = 0; i < body.getChildCount(); i++) {
                View cell = body.getChildAt(i);

                FavoriteSelectImageView likeImage = (FavoriteSelectImageView) cell.findViewById(R.id.favorite_image);
                String tag = likeImage.tag;
                // Stops at the first cell whose tag is empty rather than skipping it, so any cells
                // after that one keep their previous state.
                if (TextUtils.isEmpty(tag)) {
                    break;
                }
                boolean isCached = GoodsFavoriteManager.getInstance().findCachedGoods(tag) != null;
                likeImage.setActivated(isCached);
            }
        }

        @Override
        public void bind(Data data, Object payloads, boolean menEnabled) {
            // Same full-span precondition on the parent layout manager as the other sections.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

            boolean isAppMonitoring = AppPreferences.isMonitoringEnabled(fragment.getContext());
            // Trace: menEnabled true selects recommendedGoodsMen, false selects
            // recommendedGoodsWomen.
            List<Goods> list = menEnabled ? data.items : data.placeholders;
            if (isAppMonitoring && (!PushUtils.isEmpty(list))) {
                setTitleActive(true);
                itemView.findViewById(R.id.no_data_text).setVisibility(View.GONE);
                bindItems(list);
            } else {
                // Monitoring on with a named store gives store_nodata_sub; otherwise
                // no_ranking_data.
                String noDataText = fragment.getString(R.string.store_nodata_sub);
                if (!isAppMonitoring  || TextUtils.isEmpty(data.title)) {
                    noDataText = fragment.getString(R.string.no_ranking_data);
                }
                setTitleActive(false);
                TextView noDataTextView = itemView.findViewById(R.id.no_data_text);
                noDataTextView.setText(noDataText);
                noDataTextView.setVisibility(View.VISIBLE);
                // The three nulls become three placeholder cells through bindItems.
                List items = Collections.nCopies(3, null);
                bindItems(items);
            }
        }

        @Override
        public void releaseImages() {
            // Clears the item image of every cell, placeholder cells included, since each cell
            // layout has an item_image view.
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            for (int i = 0; i < body.getChildCount(); i++) {
                View cell = body.getChildAt(i);
                LoadingImageView imageView = cell.findViewById(R.id.item_image);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * New-arrival section, built like the recommended section but with its own cell layout, view
     * ids and URL helper.
     */
    static public class NewArrivalViewHolder extends ItemViewHolder<NewArrivalViewHolder.Data, Object> {

        static public class Data {
            public String title;
            public List<Goods> items;                  // 女性以外を選択時の一覧
            public List<Goods> placeholders;           // 女性選択時の一覧
        }

        static public NewArrivalViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_store_new_arrival, parent,false);

            return new NewArrivalViewHolder(fragment, view);
        }

        public RenteNorFragment fragment;
        public LayoutInflater inflater;

        public NewArrivalViewHolder(RenteNorFragment fragment,View v) {
            super(v);
            this.fragment = fragment;
            this.inflater= LayoutInflater.from(fragment.getContext());
        }

        public final void setTitleActive(boolean active) {
            Resources r = fragment.getResources();
            int color = r.getColor(R.color.colorAccentDisable);
            if (active) {
                color = r.getColor(R.color.colorAccentEnable);
            }
            ((TextView)itemView.findViewById(R.id.title)).setTextColor(color);
        }

        /**
         * Same guards as the recommended section; only the tracked event names differ.
         */
        public void onItemClick(Goods goods, View view) {
            if (!this.fragment.isCurrentFragment()) {
                logTag(); return;
            }
            if (this.fragment.buttonClickLocked) {
                logTag(); return;
            }
            this.fragment.lockButtonClick();
            this.fragment.showProductDetails(goods.goods);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.STORE_NEW_ARRIVAL, null, null);
            AnalyticsTracker.instance.track("store_new_arrival", null);
        }

        /**
         * Rebuilds all cells on each call; null entries become placeholders without listeners.
         */
        public final void bindItems(List<Goods> items) {
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            body.removeAllViews();
            for (Goods goods : items) {
                View cell = inflater.inflate(R.layout.cell_new_arrival_detail,body, false);

                View placeholder = cell.findViewById(R.id.cell_placeholder);
                View viewNewArrival= cell.findViewById(R.id.cell_content);
                if (goods == null) {
                    placeholder.setVisibility(View.VISIBLE);
                    viewNewArrival.setVisibility(View.GONE);
                } else {
                    placeholder.setVisibility(View.GONE);
                    viewNewArrival.setVisibility(View.VISIBLE);
                    LoadingImageView imageView = (LoadingImageView) cell.findViewById(R.id.new_arrival_image);
                    imageView.findViews();
                    // A background colour sits behind the image so the cell keeps a visible block
                    // while loading or when there is no URL.
                    imageView.setBackgroundResource(R.color.image_placeholder);

                    FavoriteSelectImageView likeImage = (FavoriteSelectImageView) cell.findViewById(R.id.favorite_image);
                    likeImage.setSelectListener(goods.goods, new FavoriteSelectImageView.OnSelectListener() {
                        @Override
                        public void onSelected(String tag, View view) {
                            if (!NewArrivalViewHolder.this.fragment.isCurrentFragment()) {
                                logTag(); return;
                            }
                            if (NewArrivalViewHolder.this.fragment.buttonClickLocked) {
                                logTag(); return;
                            }
                            NewArrivalViewHolder.this.fragment.lockButtonClick();
                            Message msg = Message.obtain();
                            msg.what = 301;
                            msg.obj = tag;
                            NewArrivalViewHolder.this.fragment.sendToHandler(msg);
                        }
                    });
                    boolean isCached = GoodsFavoriteManager.getInstance().findCachedGoods(goods.goods) != null;
                    likeImage.setActivated(isCached);

                    TextView brand= (TextView) cell.findViewById(R.id.new_arrival_brand_name);
                    TextView genre= (TextView) cell.findViewById(R.id.new_arrival_genre);
                    TextView price= (TextView) cell.findViewById(R.id.new_arrival_price);

                    // The URL goes through CommonUtils.toImageUrl instead of a plain scheme
                    // prefix, and the loading indicator is left as it is when there is no URL.
                    if (!TextUtils.isEmpty(goods.imageUrl)) {
                        String imageUrl = CommonUtils.toImageUrl(goods.imageUrl);
                        ImageLoader loader = new ImageLoader(this.fragment);
                        loader.load(imageUrl, imageView,null);
                    }
                    brand.setText(goods.brandName);
                    genre.setText(goods.genreName);
                    // Sale price first, then regular price; if both are empty the price view keeps
                    // whatever text the layout gives it.
                    if (!TextUtils.isEmpty(goods.salePrice)) {
                        String yen = CommonUtils.formatYenPrice(goods.salePrice);
                        price.setText(yen);
                    } else if (!TextUtils.isEmpty(goods.price)) {
                        String yen = CommonUtils.formatYenPrice(goods.price);
                        price.setText(yen);
                    }

                    cell.setOnClickListener(view -> onItemClick(goods, view));
                }

                body.addView(cell);
            }
        }

        /**
         * Same early stop at the first empty tag as the other sections.
         */
        @Override
        public void refreshFavorites() {
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            for (int i = 0; i < body.getChildCount(); i++) {
                View cell = body.getChildAt(i);

                FavoriteSelectImageView likeImage = (FavoriteSelectImageView) cell.findViewById(R.id.favorite_image);
                String tag = likeImage.tag;
                if (TextUtils.isEmpty(tag)) {
                    break;
                }
                boolean isCached = GoodsFavoriteManager.getInstance().findCachedGoods(tag) != null;
                likeImage.setActivated(isCached);
            }
        }

        @Override
        public void bind(Data data, Object payloads, boolean menEnabled) {
            // Same full-span precondition on the parent layout manager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

            boolean isAppMonitoring = AppPreferences.isMonitoringEnabled(fragment.getContext());
            List<Goods> list = menEnabled ? data.items : data.placeholders;
            if (isAppMonitoring && (!PushUtils.isEmpty(list))) {
                setTitleActive(true);
                itemView.findViewById(R.id.no_data_text).setVisibility(View.GONE);
                bindItems(list);
            } else {
                // Uses the ranking section's hint text for an empty list; no store name or
                // monitoring off still gives no_ranking_data.
                String noDataText = fragment.getString(R.string.total_ranking_list_nodata_sub);
                if (!isAppMonitoring  || TextUtils.isEmpty(data.title)) {
                    noDataText = fragment.getString(R.string.no_ranking_data);
                }
                setTitleActive(false);
                TextView noDataTextView = itemView.findViewById(R.id.no_data_text);
                noDataTextView.setText(noDataText);
                noDataTextView.setVisibility(View.VISIBLE);
                List items = Collections.nCopies(3, null);
                bindItems(items);
            }
        }

        @Override
        public void releaseImages() {
            // Clears new_arrival_image in every cell, placeholder cells included.
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            for (int i = 0; i < body.getChildCount(); i++) {
                View cell = body.getChildAt(i);
                LoadingImageView imageView = (LoadingImageView) cell.findViewById(R.id.new_arrival_image);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * In-stock favorites section; it shares the recommended section's cell layout and ignores the
     * genre flag.
     */
    static public class FavoriteViewHolder extends ItemViewHolder<FavoriteViewHolder.Data, Object> {

        /**
         * Only one list, filled from store.inStockFavorites.
         */
        static public class Data {
            public String title;
            public List<Goods> items;
        }

        static public FavoriteViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_store_favorite, parent,false);
            return new FavoriteViewHolder(fragment, view);
        }

        public RenteNorFragment fragment;
        public LayoutInflater inflater;

        public FavoriteViewHolder(RenteNorFragment fragment,View v) {
            super(v);
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(fragment.getContext());
        }

        public final void setTitleActive(boolean active) {
            Resources r = fragment.getResources();
            int color = r.getColor(R.color.colorAccentDisable);
            if (active) {
                color = r.getColor(R.color.colorAccentEnable);
            }
            ((TextView)itemView.findViewById(R.id.title)).setTextColor(color);
        }

        /**
         * Same guards as the other sections, with favorite-specific tracking events.
         */
        public void onItemClick(Goods goods, View view) {
            if (!this.fragment.isCurrentFragment()) {
                logTag(); return;
            }
            if (this.fragment.buttonClickLocked) {
                logTag(); return;
            }
            this.fragment.lockButtonClick();
            this.fragment.showProductDetails(goods.goods);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.STORE_FAVORITE, null, null);
            AnalyticsTracker.instance.track("store_favorite", null);
        }

        /**
         * Same rebuild-per-call logic as the recommended section, using cell_favorite_item.
         */
        public final void bindItems(List<Goods> items) {
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            body.removeAllViews();
            for (Goods goods : items) {
                View cell = inflater.inflate(R.layout.cell_favorite_item,body, false);

                View placeholder = cell.findViewById(R.id.cell_placeholder);
                View viewGoods= cell.findViewById(R.id.cell_content);
                if (goods == null) {
                    placeholder.setVisibility(View.VISIBLE);
                    viewGoods.setVisibility(View.GONE);
                } else {
                    placeholder.setVisibility(View.GONE);
                    viewGoods.setVisibility(View.VISIBLE);
                    LoadingImageView imageView = (LoadingImageView) cell.findViewById(R.id.item_image);
                    imageView.findViews();

                    if (!TextUtils.isEmpty(goods.imageUrl)) {
                        String imageUrl = String.format("https:%s", goods.imageUrl);
                        ImageLoader loader = new ImageLoader(this.fragment);
                        loader.load(imageUrl, imageView,null);
                    } else {
                        imageView.setLoadingVisible(false);
                    }

                    FavoriteSelectImageView likeImage = (FavoriteSelectImageView) cell.findViewById(R.id.favorite_image);
                    likeImage.setSelectListener(goods.goods, new FavoriteSelectImageView.OnSelectListener() {
                        @Override
                        public void onSelected(String tag, View view) {
                            if (!FavoriteViewHolder.this.fragment.isCurrentFragment()) {
                                logTag(); return;
                            }
                            if (FavoriteViewHolder.this.fragment.buttonClickLocked) {
                                logTag(); return;
                            }
                            FavoriteViewHolder.this.fragment.lockButtonClick();
                            Message msg = Message.obtain();
                            msg.what = 301;
                            msg.obj = tag;
                            FavoriteViewHolder.this.fragment.sendToHandler(msg);
                        }
                    });
                    boolean isCached = GoodsFavoriteManager.getInstance().findCachedGoods(goods.goods) != null;

                    likeImage.setActivated(isCached);

                    TextView brand= (TextView) cell.findViewById(R.id.brand_name);
                    TextView genre= (TextView) cell.findViewById(R.id.genre);
                    TextView price= (TextView) cell.findViewById(R.id.price);

                    brand.setText(goods.brandName);
                    genre.setText(goods.genreName);
                    // The sale price overrides the regular price when non-empty.
                    String text = goods.price;
                    if (!TextUtils.isEmpty(goods.salePrice)) {
                        text = goods.salePrice;
                    }
                    String yen = CommonUtils.formatYenPrice(text);
                    price.setText(yen);

                    cell.setOnClickListener(view -> onItemClick(goods, view));
                }
                body.addView(cell);
            }
        }

        /**
         * Same early stop at the first empty tag.
         */
        @Override
        public void refreshFavorites() {
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            for (int i = 0; i < body.getChildCount(); i++) {
                View cell = body.getChildAt(i);

                FavoriteSelectImageView likeImage = (FavoriteSelectImageView) cell.findViewById(R.id.favorite_image);
                String tag = likeImage.tag;
                if (TextUtils.isEmpty(tag)) {
                    break;
                }
                boolean isCached = GoodsFavoriteManager.getInstance().findCachedGoods(tag) != null;
                likeImage.setActivated(isCached);
            }
        }

        /**
         * menEnabled is accepted but not consulted, since this section has one list.
         */
        @Override
        public void bind(Data data, Object payloads, boolean menEnabled) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

            boolean isAppMonitoring = AppPreferences.isMonitoringEnabled(fragment.getContext());
            // Always store.inStockFavorites, whatever the genre.
            List<Goods> list = data.items;
            if (isAppMonitoring && (!PushUtils.isEmpty(list))) {
                setTitleActive(true);
                itemView.findViewById(R.id.no_data_text).setVisibility(View.GONE);
                bindItems(list);
            } else {
                // Monitoring on with a named store gives store_nodata_sub; otherwise
                // no_ranking_data.
                String noDataText = fragment.getString(R.string.store_nodata_sub);
                if (!isAppMonitoring  || TextUtils.isEmpty(data.title)) {
                    noDataText = fragment.getString(R.string.no_ranking_data);
                }
                setTitleActive(false);
                TextView noDataTextView = itemView.findViewById(R.id.no_data_text);
                noDataTextView.setText(noDataText);
                noDataTextView.setVisibility(View.VISIBLE);
                List items = Collections.nCopies(3, null);
                bindItems(items);
            }
        }

        /**
         * Clears the item image of every cell.
         */
        @Override
        public void releaseImages() {
            LinearLayout body = (LinearLayout)itemView.findViewById(R.id.linear_layout);
            for (int i = 0; i < body.getChildCount(); i++) {
                View cell = body.getChildAt(i);
                LoadingImageView imageView = (LoadingImageView) cell.findViewById(R.id.item_image);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Closing block whose only work is taking the full width.
     */
    static public class TitleViewHolder extends ItemViewHolder<TitleViewHolder.Data, Object>  {

        /**
         * Empty because the title layout needs no per-store data.
         */
        static public class Data {
        }

        static public TitleViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_store_title, parent,false);
            return new TitleViewHolder(view);
        }

        public TitleViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(Data data, Object payloads, boolean menEnabled) {
            // Without full span this block would fill only one column of a multi-span staggered
            // grid.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        @Override
        public void refreshFavorites() {}
        @Override
        public void releaseImages() {}
    }

    /**
     * Fallback for view types with no registered factory; it shows an empty layout and binds
     * nothing.
     */
    static public class EmptyViewHolder extends ItemViewHolder<Object, Object>   {

        static public EmptyViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            // The fragment and inflater parameters match ViewHolderFactory; only the inflater is
            // used.
            View view = inflater.inflate(R.layout.view_game_category_empty, parent,false);
            return new EmptyViewHolder(view);
        }

        public EmptyViewHolder(View v) {
            super(v);
        }


        /**
         * The fallback row has no data to show, so bind, refresh and release do nothing.
         */
        @Override
        public void bind(Object data, Object payloads, boolean menEnabled) {}
        @Override
        public void refreshFavorites() {}
        @Override
        public void releaseImages() {}
    }
}
