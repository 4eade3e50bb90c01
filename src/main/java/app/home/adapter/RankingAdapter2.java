/*
 * Feeds a RecyclerView with a genre ranking list made of three kinds of row: a full-width title
 * row, rows that each show up to two ranked products side by side, and a full-width
 * global-navigation spacer. Each entry in items pairs an ItemType with row data. getItemViewType
 * turns the type into its code, onCreateViewHolder looks that code up in factories, and
 * onBindViewHolder passes the holder both the entry data and the shared per-type object from
 * itemData. The constructor only registers the factories and the title data, so the caller must
 * fill items. Codes without a factory produce an empty row.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talbeza.android.abfsdk.R;

import app.data.GoodsFavoriteManager;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomTerminaTextView;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * ランキングリスト用Adapter
 */
public class RankingAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returns a fixed string. RankingFavoriteListener2 calls it on its early-return paths and
     * ignores the result.
     */
    public static String tag() { return "l2"; }

    /**
     * ランキングリストItemタイプ
     */
    public enum ItemType {
        /**
         * Code -1 is reported for positions past the end of items and has no registered factory,
         * so it yields an EmptyViewHolder.
         */
        INVALID(-1),
        /** @see GenreTitleViewHolder */
        GENRE_RANKING_TITLE(0),
        /** @see RankingItemViewHolder */
        GENRE_RANKING_LIST(1),
        GLOBALNAVI(2);
        /**
         * code is the view-type integer handed to RecyclerView and is also the key used in
         * factories.
         */
        ItemType(int code) { this.code = code; }
        public final int code;
    }

    /**
     * RankingItemViewHolder.create inflates a layout only for GENRE_RANKING_LIST.
     */
    public enum ListMode {
        INVALID,
        GENRE_RANKING_LIST,
    }

    /**
     * Host passed to every holder factory. Its context is used for inflation and its resources for
     * dimensions, colors and strings.
     */
    public RenteNorFragment fragment;
    public ListMode listMode = ListMode.INVALID;

    /**
     * Matches the static create methods of the holders, which the constructor registers as method
     * references.
     */
    public interface ViewHolderFactory {
        BaseViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode listMode);
    }

    /**
     * One list row. type selects the holder and data becomes the first argument of bind.
     */
    public class RankingEntry<T> {
        public ItemType type;
        public T data;

        public RankingEntry() {
        }

        public RankingEntry(ItemType type, T data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Rows in display order, so RecyclerView position i is items.get(i). The raw type means data
     * is only checked when a holder casts it.
     */
    public final ArrayList<RankingEntry> items = new ArrayList<>();
    /**
     * Holds one shared object per row type, passed as the second argument of bind. A type with no
     * entry receives null.
     */
    public HashMap<ItemType, Object> itemData = new HashMap();
    /**
     * Keyed by ItemType.code rather than by the enum, because RecyclerView works with integer view
     * types.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap();
    
    /**
     * 各行VIEW HOLDER基底クラス
     */
    public abstract static class BaseViewHolder<T, U> extends RecyclerView.ViewHolder {
        /**
         * bind receives the entry's data and the itemData object for its type. recycle is called
         * from onViewRecycled.
         */
        public RenteNorFragment fragment;

        public BaseViewHolder(RenteNorFragment f, View itemView) {
            super(itemView);
            fragment = f;
        }

        abstract public void bind(T rawData, U adapterData);

        abstract public void recycle();
    }
    
    @Override
    public void finalize() throws Throwable {
        // Empties the three collections when the adapter is finalized, before the superclass
        // finalizer runs.
        items.clear();
        itemData.clear();
        factories.clear();
        super.finalize();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only BaseViewHolder subclasses have a recycle hook; any other holder is left as it is.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder)holder).recycle();
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond items.size() report INVALID, code -1, so onCreateViewHolder
        // builds an empty row for them.
        ItemType itemType = ItemType.INVALID;
        if (position < items.size()) {
            RankingEntry ranking = items.get(position);
            itemType = ranking.type;
        }
        return itemType.code;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For example, code 1 maps to RankingItemViewHolder::create. Code -1 is not registered, so
        // it falls through to EmptyViewHolder.
        if (factories.containsKey(viewType)) {
            return factories.get(viewType).create(fragment, parent, listMode);
        }
        return EmptyViewHolder.create(fragment, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check skips binding for any position past the end of items, which leaves the
        // holder's views unchanged.
        if (holder instanceof BaseViewHolder && position < items.size()) {
            BaseViewHolder h = (BaseViewHolder)holder;
            RankingEntry ranking = items.get(position);
            // The shared object is looked up by the entry's type, so every row of one type
            // receives the same object.
            Object adapterData = itemData.get(ranking.type);
            h.bind(ranking.data, adapterData);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates an empty item layout and binds nothing; it is used for view types without a
     * factory.
     */
    public static class EmptyViewHolder extends BaseViewHolder<Object, Object> {
        @Override
        public void bind(Object rawData, Object adapterData) {
        }

        public EmptyViewHolder(RenteNorFragment fragment, View item) {
            super(fragment, item);
        }

        public static EmptyViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.list_item_empty, parent, false);
            return new EmptyViewHolder(fragment, view);
        }

        @Override
        public void recycle() {
        }
    }

    public static class GlobalNaviViewHolder extends BaseViewHolder<Object, Object> {
        @Override
        public void bind(Object rawData, Object adapterData) {
            // 全幅使う
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The layout manager must be a StaggeredGridLayoutManager for this cast to succeed.
            // setFullSpan(true) makes the spacer cover every column instead of one.
            StaggeredGridLayoutManager.LayoutParams staggeredParam = (StaggeredGridLayoutManager.LayoutParams)params;
            staggeredParam.setFullSpan(true);
        }
        public GlobalNaviViewHolder(RenteNorFragment fragment, View item) {
            super(fragment, item);
        }

        public static GlobalNaviViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode listMode) {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_global_navi_spacer, parent, false);
            return new GlobalNaviViewHolder(fragment, v);
        }

        @Override
        public void recycle() {
        }
    }

    // ランキングタイトル表示
    public static class GenreTitleViewHolder extends BaseViewHolder {
        /**
         * Row data type for the title entry. bind casts to it but reads nothing from it, so a null
         * entry is also accepted.
         */
        public static class Unused { }
        /**
         * Shared title data that the constructor stores in itemData under GENRE_RANKING_TITLE;
         * title fills the subtitle text.
         */
        public static class GenreTitleData {
            public String title;
        }
        @Override
        public void bind(Object o, Object o2) {
            Unused title = (Unused) o;
            GenreTitleData data = (GenreTitleData) o2;
            // 全幅使う
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams staggeredParam = (StaggeredGridLayoutManager.LayoutParams)params;
            staggeredParam.setFullSpan(true);
            // The heading is a fixed string resource; only the subtitle comes from data.
            TextView t = itemView.findViewById(R.id.title);
            t.setText(R.string.genre_ranking_title);

            t = itemView.findViewById(R.id.section_subtitle);
            // data comes from itemData, so it is non-null as long as the constructor's entry for
            // GENRE_RANKING_TITLE is kept.
            t.setText(data.title);
        }

        // コンストラクタ
        public GenreTitleViewHolder(RenteNorFragment fragment, View item) {
            super(fragment, item);
        }

        // static factory
        public static GenreTitleViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode listMode) {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_genre_ranking_title, parent, false);
            return new GenreTitleViewHolder(fragment, v);
        }

        @Override
        public void recycle() {
        }
    }

    /**
     * ランキング
     */
    public static class RankingItemViewHolder extends BaseViewHolder {
        /**
         * Shared object for ranking rows. The constructor puts no instance in itemData, so bind
         * receives null here unless the caller adds one.
         */
        public static class RankingListData {}
        /**
         * One row holds two products: the plain fields describe the left cell and the fields
         * prefixed with "second" describe the right cell. rank is zero-based. A null secondItemId
         * means the row has no right cell.
         */
        public static class RankingItem {
            public String itemId;
            public String imageUrl;
            public int rank;
            public String title;
            public String subtitle;
            public String price;
            public String salePrice;
            public String discountRate;
            public String tags;
            public String secondItemId;
            public String secondImageUrl;
            public int secondRank;
            public String secondTitle;
            public String secondSubtitle;
            public String secondPrice;
            public String secondSalePrice;
            public String secondDiscountRate;
            public String secondTags;
        }
        @Override
        public void bind(Object o, Object adapterData) {
            RankingItem data = (RankingItem)o;
            RankingListData u = (RankingListData)adapterData;
            View cell1 = itemView.findViewById(R.id.cell1);
            View cell2 = itemView.findViewById(R.id.cell2);

            // 1つ目のセル
            CustomTerminaTextView rankView = (CustomTerminaTextView) itemView.findViewById(R.id.rank);
            TextView titleView = (TextView) itemView.findViewById(R.id.first_name);
            TextView subtitleView = (TextView) itemView.findViewById(R.id.first_subtitle);
            TextView priceView = (TextView) itemView.findViewById(R.id.price);
            TextView tagView = (TextView) itemView.findViewById(R.id.tag);

            // The top product (rank 0) gets its own padding dimension; every other rank uses the
            // common one.
            int rankBottomPadding = 0;
            if (data.rank == 0) {
                rankBottomPadding = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding_first);
            } else {
                rankBottomPadding = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding);
            }

            cell1.setVisibility(View.VISIBLE);
            loadImage((LoadingImageView)itemView.findViewById(R.id.image), data.imageUrl);
            rankView.setVisibility(View.VISIBLE);
            // The displayed rank is one-based: rank 0 shows "1" and rank 4 shows "5".
            rankView.setText(Integer.toString(data.rank + 1));
            rankView.setPadding(rankBottomPadding, 0, rankBottomPadding, 0);
            titleView.setText(data.title);
            subtitleView.setText(data.subtitle);

            String price;
            int priceColor;
            // A null or empty salePrice means no sale. price is then parsed with Integer.parseInt
            // and formatted as currency, which throws NumberFormatException unless price is a
            // plain integer string.
            if (TextUtils.isEmpty(data.salePrice)) {
                // SALE価格なし
                price = CommonUtils.formatCurrency(Integer.parseInt(data.price));
                priceView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.background_white));
                priceColor = fragment.getActivity().getResources().getColor(R.color.ranking_price_text);
            } else {
                // セール開催中
                if (data.discountRate != null && !data.discountRate.isEmpty()) {
                    StringBuilder tmp = new StringBuilder();
                    tmp.append(data.salePrice);
                    tmp.append(" (");
                    tmp.append(data.discountRate);
                    tmp.append("%OFF)");
                    price = tmp.toString();
                } else {
                    price = CommonUtils.formatCurrency(Integer.parseInt(data.salePrice));
                }
                // TAGにSALEを含む時は配色を変える
                final String saleText = fragment.getActivity().getResources().getString(R.string.goods_status_sale_keyword);
                // Only sale products whose tags contain the sale keyword string get the badge
                // colors; every other sale product gets the sale-price colors.
                if (data.tags != null && data.tags.contains(saleText)) {
                    priceView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.sale_badge_background));
                    priceColor = fragment.getActivity().getResources().getColor(R.color.background_white);
                } else {
                    priceView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.sale_price_background));
                    priceColor = fragment.getActivity().getResources().getColor(R.color.sale_price_text);
                }
            }
            priceView.setTextColor(priceColor);
            priceView.setText(price);

            if (data.tags != null && !data.tags.isEmpty()) {
                tagView.setVisibility(View.VISIBLE);
                // For example, tags "NEW" is shown as "[NEW]". INVISIBLE rather than GONE keeps
                // the tag's space in the layout.
                tagView.setText(new StringBuilder().append("[").append(data.tags).append("]").toString());
            } else {
                tagView.setVisibility(View.INVISIBLE);
            }

            // お気に入り
            GoodsFavoriteManager favManager = GoodsFavoriteManager.getInstance();
            // Favourite state is read only from the manager's cache; an item missing from the
            // cache shows as not activated.
            boolean isFavorite = favManager.findCachedGoods(data.itemId) != null;

            FavoriteSelectImageView favoriteView = (FavoriteSelectImageView)itemView.findViewById(R.id.favorite);
            // A new listener carrying the current item id is set on every bind, so a recycled
            // holder does not keep the previous product's id.
            favoriteView.setSelectListener(data.itemId, new RankingFavoriteListener2(RankingItemViewHolder.this));
            favoriteView.setActivated(isFavorite);

            cell1.setOnClickListener(new EventClickListener(RankingItemViewHolder.this, data));

            // The right cell is filled only when secondItemId is set. Otherwise it is made
            // INVISIBLE and its space stays reserved.
            if (data.secondItemId != null) {
                // 2つ目のセル
                cell2.setVisibility(View.VISIBLE);
                loadImage((LoadingImageView)itemView.findViewById(R.id.image2), data.secondImageUrl);
                rankView = (CustomTerminaTextView) itemView.findViewById(R.id.rank2);
                rankView.setVisibility(View.VISIBLE);
                rankView.setText(Integer.toString(data.secondRank + 1));
                // The right cell always uses the common padding dimension, whatever secondRank is.
                rankBottomPadding = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding);
                rankView.setPadding(rankBottomPadding, 0, rankBottomPadding, 0);
                titleView = (TextView) itemView.findViewById(R.id.title2);
                titleView.setText(data.secondTitle);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle3);
                subtitleView.setText(data.secondSubtitle);
                priceView = (TextView) itemView.findViewById(R.id.price2);

                // Applies the same price and color rules as the left cell to the fields prefixed
                // with "second", including the integer parse of secondPrice or secondSalePrice.
                if (TextUtils.isEmpty(data.secondSalePrice)) {
                    // SALE価格なし
                    price = CommonUtils.formatCurrency(Integer.parseInt(data.secondPrice));
                    priceView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.background_white));
                    priceColor = fragment.getActivity().getResources().getColor(R.color.ranking_price_text);
                } else {
                    // セール開催中
                    if (data.secondDiscountRate != null && !data.secondDiscountRate.isEmpty()) {
                        StringBuilder tmp = new StringBuilder();
                        tmp.append(data.secondSalePrice);
                        tmp.append(" (");
                        tmp.append(data.secondDiscountRate);
                        tmp.append("%OFF)");
                        price = tmp.toString();
                    } else {
                        price = CommonUtils.formatCurrency(Integer.parseInt(data.secondSalePrice));
                    }
                    // TAGにSALEを含む時は配色を変える
                    final String saleText = fragment.getActivity().getResources().getString(R.string.goods_status_sale_keyword);
                    if (data.secondTags != null && data.secondTags.contains(saleText)) {
                        priceView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.sale_badge_background));
                        priceColor = fragment.getActivity().getResources().getColor(R.color.background_white);
                    } else {
                        priceView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.sale_price_background));
                        priceColor = fragment.getActivity().getResources().getColor(R.color.sale_price_text);
                    }
                }
                priceView.setTextColor(priceColor);
                priceView.setText(price);

                tagView = (TextView)itemView.findViewById(R.id.tag2);

                if (data.secondTags != null && !data.secondTags.isEmpty()) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(new StringBuilder().append("[").append(data.secondTags).append("]").toString());
                } else {
                    tagView.setVisibility(View.INVISIBLE);
                }

                // お気に入り
                isFavorite = favManager.findCachedGoods(data.secondItemId) != null;

                 favoriteView = (FavoriteSelectImageView)itemView.findViewById(R.id.favorite2);
                // The right cell uses FavoriteSelectHandler and ProductClickListener, which are
                // different classes from the left cell's RankingFavoriteListener2 and
                // EventClickListener.
                favoriteView.setSelectListener(data.secondItemId, new FavoriteSelectHandler(RankingItemViewHolder.this));
                favoriteView.setActivated(isFavorite);

                cell2.setOnClickListener(new ProductClickListener(RankingItemViewHolder.this, data));
            } else {
                cell2.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 画像URLから画像を読み込み、ImageViewに設定する
         */
        public final void loadImage(LoadingImageView draweeView, String url) {
            // Hides the loading indicator before anything is loaded. An empty url leaves the image
            // view untouched, so it keeps whatever drawable it had, unless recycle cleared it.
            // Otherwise a new ImageLoader bound to the fragment loads the URL after
            // CommonUtils.toImageUrl converts it.
            draweeView.setLoadingVisible(false);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader loader = new ImageLoader(fragment);
                loader.load(CommonUtils.toImageUrl(url), draweeView, null);
            } else {
                draweeView.setLoadingVisible(false);
            }
        }

        @Override
        public void recycle() {
            {
                // Drops the drawables of both product images when RecyclerView recycles the
                // holder. The null checks cover layouts that lack either image view.
                LoadingImageView v = (LoadingImageView) itemView.findViewById(R.id.image);
                if (v != null) {
                    v.setImageDrawable(null);
                }
            }
            {
                LoadingImageView v = (LoadingImageView) itemView.findViewById(R.id.image2);
                if (v != null) {
                    v.setImageDrawable(null);
                }
            }
            return;
        }

        public RankingItemViewHolder(RenteNorFragment fragment, View item) {
            super(fragment, item);
        }

        // static factory
        public static RankingItemViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode listMode) {
            // listMode must be GENRE_RANKING_LIST whenever ranking rows are shown. For any other
            // mode, v stays null, and RecyclerView.ViewHolder throws IllegalArgumentException for
            // a null item view.
            View v = null;
            LayoutInflater f = LayoutInflater.from(fragment.getContext());
            if (listMode == ListMode.GENRE_RANKING_LIST) {
                v = f.inflate(R.layout.item_genre_ranking_pair, parent, false);
            }
            return new RankingItemViewHolder(fragment, v);
        }
    }

    /**
     * コンストラクタ
     */
    public RankingAdapter2(RenteNorFragment f, ListMode listMode, String title) {
        // Sets only the title row's shared data and the three factories; items starts empty.
        super();
        ItemType itemType;
        LayoutInflater layoutInflater = LayoutInflater.from(f.getContext());
        fragment = f;
        this.listMode = listMode;

        itemType = ItemType.GENRE_RANKING_TITLE;
        GenreTitleViewHolder.GenreTitleData data = new GenreTitleViewHolder.GenreTitleData();
        data.title = title;
        itemData.put(itemType, data);

        // Each static create takes (fragment, parent, listMode), so the method reference fits
        // ViewHolderFactory.
        factories.put(ItemType.GENRE_RANKING_TITLE.code, GenreTitleViewHolder::create);
        factories.put(ItemType.GENRE_RANKING_LIST.code, RankingItemViewHolder::create);

        factories.put(ItemType.GLOBALNAVI.code, GlobalNaviViewHolder::create);
    }

    // 指定タイプの項目数
    public final int countItemsOfType(ItemType targetType) {
        // Scans items linearly and returns 0 for an empty list. For example, one title entry and
        // three ranking rows give 3 for GENRE_RANKING_LIST.
        int count = 0;
        for (RankingEntry item : items) {
            if (item.type == targetType) {
                ++count;
             }
        }
        return count;
    }

}
