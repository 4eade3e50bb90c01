/*
 * Shows a ranking screen as a list of typed entries, each a category plus a payload, in a
 * StaggeredGridLayoutManager grid. getItemViewType returns the entry's category value,
 * onCreateViewHolder uses it to pick a factory from the map filled in the constructor, and
 * onBindViewHolder passes the entry's payload and the per-category object from payloads to the
 * holder's bind. Categories without a factory get an empty placeholder row. The main holder shows
 * up to two ranked products per row.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

// Adapter for ranking items which uses RecyclerView.
public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // This class corresponds to data set corresponding display section
    public enum RankingCategory {
        /**
         * Each value is the view type int returned by getItemViewType and the key into factories,
         * so values must stay distinct; INVALID (-1) has no factory and ends up as an EmptyHolder.
         */
        INVALID(-1),
        TOTAL_RANKING_TITLE(0),
        TOTAL_RANKING_LIST(1),
        GLOBALNAVI(2);

        public final int value;
        RankingCategory(int value) {
            this.value = value;
        }
    }
    // This class corresponds to ranking list type
    public enum RankingMode {
        /**
         * Passed to every factory; TotalRankingListHolder inflates its layout only for
         * TOTAL_RANKING_LIST.
         */
        INVALID,
        TOTAL_RANKING_LIST
    }
    /**
     * One list row: category selects the view type, and payload is handed to that holder's bind as
     * its data argument. Being a non-static inner class, it is created through an adapter
     * instance.
     */
    public class RankingEntry<T> {
        public RankingCategory category;
        public T payload;
        public RankingEntry() {}
        public RankingEntry(RankingCategory category, T payload) {
            this.category = category;
            this.payload = payload;
        }
    }

    public static String getTag() {
        return "i5";
    }

    @SuppressWarnings("unused")
    public final int countCategory(RankingCategory category) {
        int count = 0;
        for (RankingEntry dataset : items) {
            if (dataset.category == category) { count++; }
        }
        return count;
    }

    /**
     * The reference is final, so the list is filled and cleared in place rather than replaced.
     */
    public final ArrayList<RankingEntry> items = new ArrayList<>();
    // Parameters to be passed to view holder's bind method
    public HashMap<RankingCategory, Object> payloads = new HashMap<>();

    /**
     * Base of every row holder: T is the entry payload type and U the per-category payload type;
     * bind fills the row and recycle releases what bind loaded. The private constructor limits
     * subclasses to classes nested in RankingAdapter.
     */
    public static abstract class RankingViewHolder<T, U> extends RecyclerView.ViewHolder {
        public RenteNorFragment fragment;
        private RankingViewHolder(RenteNorFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
        }
        public abstract void bind(T data, U payload);
        public abstract void recycle();
    }

    public interface ViewHolderFactory {
        RankingViewHolder create(RenteNorFragment fragment, ViewGroup parent, RankingMode listmode);
    }

    /**
     * Maps a view type int, which is a RankingCategory value, to the factory that builds its
     * holder.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();

    public RenteNorFragment fragment;
    public RankingMode mode = RankingMode.INVALID;

    public RankingAdapter(RenteNorFragment fragment, RankingMode mode) {
        LayoutInflater lif = LayoutInflater.from(fragment.getContext());
        this.fragment = fragment;
        this.mode = mode;
        // Registers one factory per displayable category, keyed by the same int that
        // getItemViewType returns.
        factories.put(RankingCategory.TOTAL_RANKING_TITLE.value, RankingTitleHolder::create);
        factories.put(RankingCategory.TOTAL_RANKING_LIST.value, TotalRankingListHolder::create);
        factories.put(RankingCategory.GLOBALNAVI.value,   RankingAdapter.GlobalNaviHolder::create);
    }

    @Override
    public int getItemViewType(int position) {
        RankingCategory category = RankingCategory.INVALID;
        // Positions past the end report INVALID (-1), which onCreateViewHolder turns into an
        // EmptyHolder.
        if (position < items.size()) {
            category = items.get(position).category;
        }
        return category.value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders that are not RankingViewHolder, and positions past the list, are left unbound.
        if (holder instanceof RankingViewHolder && position < items.size()) {
            // The unchecked cast relies on each entry's payload type matching the holder its
            // category creates; a mismatch surfaces as a ClassCastException inside bind.
            @SuppressWarnings("unchecked") RankingViewHolder<Object, Object> filledHolder = (RankingViewHolder<Object, Object>) holder;
            RankingAdapter.RankingEntry<Object> dataset = items.get(position);
            // Lookup is by category, not position, so every row of one category gets the same
            // object, or null if none was put.
            Object payload = payloads.get(dataset.category);
            filledHolder.bind(dataset.payload, payload);
        }
    }
    @Override
    public void finalize() throws Throwable {
        items.clear();
        payloads.clear();
        factories.clear();
        super.finalize();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An unregistered view type, such as INVALID's -1, falls back to an empty row rather than
        // failing.
        if (factories.containsKey(viewType)) {
            return factories.get(viewType).create(fragment, parent, mode);
        }
        return EmptyHolder.create(fragment, parent);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only RankingViewHolder subclasses know what to release, so other holders are left as
        // they are.
        if (holder instanceof RankingViewHolder) {
            final RankingViewHolder rHolder = (RankingViewHolder) holder;
            rHolder.recycle();
        }
    }

    /**
     * Placeholder for view types without a factory: it inflates list_item_empty and binds and
     * recycles nothing.
     */
    public static class EmptyHolder extends RankingViewHolder<Object, Object> {
        public EmptyHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }
        public static EmptyHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.list_item_empty, parent, false);
            EmptyHolder holder = new EmptyHolder(fragment, view);
            return holder;
        }
        @Override
        public void bind(Object item, Object payload) {
        }
        @Override
        public void recycle() {
        }
    }

    /**
     * Section header row: bind ignores its data and payload and sets fixed title and subtitle
     * resources.
     */
    public static class RankingTitleHolder extends RankingViewHolder<RankingTitleHolder.TitleData, Object> {

        public static class TitleData {
        }

        public RankingTitleHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }
        public static RankingTitleHolder create(RenteNorFragment fragment, ViewGroup parent, RankingMode mode) {
            View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.row_ranking_section_title, parent, false);
            RankingTitleHolder holder = new RankingTitleHolder(fragment, view);
            return holder;
        }
        @Override
        public void bind(TitleData title, Object payload) {
            // The cast requires a StaggeredGridLayoutManager; full span stretches the header
            // across every column.
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            slp.setFullSpan(true);
            TextView titleview = (TextView) itemView.findViewById(R.id.title);
            titleview.setText(R.string.ranking_title);
            TextView subtitle = (TextView) itemView.findViewById(R.id.section_subtitle);
            subtitle.setText(R.string.ranking_subtitle);
        }
        @Override
        public void recycle() {
        }
    }

    /**
     * Spacer row that inflates item_global_navi_spacer and has no data to show.
     */
    public static class GlobalNaviHolder extends RankingViewHolder<Object, Object> {

        public GlobalNaviHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }
        public static GlobalNaviHolder create(RenteNorFragment fragment, ViewGroup parent, RankingMode mode) {
            View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_global_navi_spacer, parent, false);
            GlobalNaviHolder holder = new GlobalNaviHolder(fragment, view);
            return holder;
        }
        @Override
        public void bind(Object item, Object payload) {
            // Globalnavi items take whole span of column
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            slp.setFullSpan(true);
        }
        @Override
        public void recycle() {
        }
    }

    /**
     * Row of up to two ranked products side by side; one data item carries both slots, and
     * secondProductId is null when the row holds only one product.
     */
    public static class TotalRankingListHolder extends RankingViewHolder<TotalRankingListHolder.RankingItem, TotalRankingListHolder.RowMarker> {
        public static class RowMarker {
        }

        public static class RankingItem {
            public String productId;
            public String imageUrl;
            public String title;
            public String subtitle;
            public String price;
            public String discountedPrice;
            public String discountRate;
            public String badgeText;
            /**
             * Zero-based: the label shows rank + 1, and rank 0 gets the wider first-place padding.
             */
            public int rank;
            public String secondProductId;
            public String secondImageUrl;
            public String secondTitle;
            public String secondSubtitle;
            public String secondPrice;
            public String secondDiscountedPrice;
            public String secondDiscountRate;
            public String secondBadgeText;
            public int secondRank;
        }

        public TotalRankingListHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }
        /**
         * Only TOTAL_RANKING_LIST mode inflates a layout, so this factory needs the adapter to be
         * built with that mode.
         */
        public static TotalRankingListHolder create(RenteNorFragment fragment, ViewGroup parent, RankingAdapter.RankingMode mode) {
            View view = null;
            final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            if (mode == RankingMode.TOTAL_RANKING_LIST) {
                view = inflater.inflate(R.layout.row_total_ranking_pair, (ViewGroup)parent, false);
            }
            TotalRankingListHolder holder = new TotalRankingListHolder(fragment, view);
            return holder;
        }
        @Override
        public void bind(TotalRankingListHolder.RankingItem item, RowMarker marker)
        {
            Boolean isFavorite = false;
            FavoriteSelectImageView favoriteView = null;
            final TextView titleView = (TextView) itemView.findViewById(R.id.first_name);
            final TextView subtitleView = (TextView) itemView.findViewById(R.id.first_subtitle);
            final TextView priceView = (TextView) itemView.findViewById(R.id.first_price);
            final TextView badgeView = (TextView) itemView.findViewById(R.id.first_badge_text);
            final View layout1 = itemView.findViewById(R.id.first_item_layout);
            final View layout2 = itemView.findViewById(R.id.second_item_layout);
            int rowLabelWidth;
            // Only the first-ranked item (rank 0, shown as 1) uses rank_number_padding_first;
            // every other rank, and every second slot, uses rank_number_padding.
            if (item.rank == 0) {
                rowLabelWidth = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding_first);
            } else {
                rowLabelWidth = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding);
            }
            layout1.setVisibility(View.VISIBLE);
            // Image
            final LoadingImageView image = itemView.findViewById(R.id.first_image);
            loadImage(image, item.imageUrl);
            CustomTerminaTextView ranklabel1 = (CustomTerminaTextView) itemView.findViewById(R.id.first_rank_number);
            ranklabel1.setVisibility(View.VISIBLE);
            ranklabel1.setText(Integer.toString(item.rank + 1));
            ranklabel1.setPadding(rowLabelWidth, 0, rowLabelWidth, 0);
            // Set title
            titleView.setText(item.title);
            subtitleView.setText(item.subtitle);
            // Price
            String priceLab = "";
            int color;
            // With no discounted price, the regular price is formatted as currency on a white
            // background, so price must then be an integer string for parseInt.
            if (TextUtils.isEmpty(item.discountedPrice)) {
                String sprice = CommonUtils.formatCurrency(Integer.parseInt(item.price));
                priceLab = sprice;
                priceView.setBackgroundColor(fragment.getResources().getColor(R.color.background_white));
                color = fragment.getResources().getColor(R.color.ranking_price_text);
            } else {
                // With no rate, the discounted price is formatted as currency; with a rate, it is
                // shown as given plus the rate, e.g. discountedPrice 3990 and rate 30 give "3990
                // (30%OFF)".
                if (item.discountRate == null || item.discountRate.isEmpty()) {
                    String sprice = CommonUtils.formatCurrency(Integer.parseInt(item.discountedPrice));
                    priceLab = sprice;
                } else {
                    StringBuilder bld = new StringBuilder();
                    bld.append(item.discountedPrice);
                    bld.append(" (");
                    bld.append(item.discountRate);
                    bld.append("%OFF)");
                    priceLab = bld.toString();
                }
                String labelSale = fragment.getResources().getString(R.string.goods_status_sale_keyword);
                // A discounted item's badgeText must be non-null here; when it contains the sale
                // keyword resource, the price gets the sale badge colors, otherwise the sale price
                // colors.
                if (item.badgeText.contains(labelSale)) {
                    priceView.setBackgroundColor(fragment.getResources().getColor(R.color.sale_badge_background));
                    color = fragment.getResources().getColor(R.color.background_white);
                } else {
                    priceView.setBackgroundColor(fragment.getResources().getColor(R.color.sale_price_background));
                    color = fragment.getResources().getColor(R.color.sale_price_text);
                }
            }
            // color is assigned on each of the three branches above, so the price text gets a
            // color matching its background.
            priceView.setTextColor(color);
            priceView.setText(priceLab);
            // Badge
            String badge = "";
            // Null or empty badge text makes the view INVISIBLE rather than GONE, so it still
            // takes its space.
            if (item.badgeText != null && !item.badgeText.isEmpty()) {
                badge = "[" + item.badgeText + "]";
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(badge);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
            GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
            // Handle favorite icon
            {
                // An item counts as a favorite when the favorite manager's cache finds its product
                // ID; the toggle is reset on each bind because row views are reused.
                isFavorite = favoriteManager.findCachedGoods(item.productId) != null ? true : false;
                favoriteView = (FavoriteSelectImageView) itemView.findViewById(R.id.first_favorite_toggle);
                RankingFavoriteListener favoriteListener = new RankingFavoriteListener(this);
                favoriteView.setSelectListener(item.productId, favoriteListener);
                favoriteView.setActivated(isFavorite);
                layout1.setOnClickListener(new RankingItemClickListener(this, item));
            }

            // Is there 2nd item in this row ?
            if (item.secondProductId != null) { // yes.. 2nd item exists in this row
                // Handle Layout2
                {
                    // The second slot fills its own views from the second* fields, with its own
                    // padding and listeners.
                    layout2.setVisibility(View.VISIBLE);
                    // Image
                    final LoadingImageView image2 = itemView.findViewById(R.id.second_image);
                    loadImage(image2, item.secondImageUrl);
                    CustomTerminaTextView ranklabel2 = (CustomTerminaTextView) itemView.findViewById(R.id.second_rank_number);
                    ranklabel2.setVisibility(View.VISIBLE);
                    // Shows secondRank + 1 like the first slot, but always with the ordinary
                    // padding, since this slot never takes the first-place width.
                    ranklabel2.setText(Integer.toString(item.secondRank + 1));
                    int rowLabelWidth2 = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding);
                    ranklabel2.setPadding(rowLabelWidth2, 0, rowLabelWidth2, 0);
                    final TextView titleView2 = (TextView) itemView.findViewById(R.id.second_name);
                    final TextView subtitleView2 = (TextView) itemView.findViewById(R.id.second_subtitle);

                    final TextView priceView2 = (TextView) itemView.findViewById(R.id.second_price);
                    final TextView badgeView2 = (TextView) itemView.findViewById(R.id.second_badge_text);
                    // Set title
                    titleView2.setText(item.secondTitle);
                    subtitleView2.setText(item.secondSubtitle);
                    // Price
                    String priceLab2 = "";
                    // Same price rules as the first slot: plain currency with no discount,
                    // formatted discounted price with no rate, otherwise the discounted price and
                    // rate text.
                    if (TextUtils.isEmpty(item.secondDiscountedPrice)) {
                        String sprice = CommonUtils.formatCurrency(Integer.parseInt(item.secondPrice));
                        priceLab2 = sprice;
                        priceView2.setBackgroundColor(fragment.getResources().getColor(R.color.background_white));
                        color = fragment.getResources().getColor(R.color.ranking_price_text);
                    } else {
                        if (item.secondDiscountRate == null || item.secondDiscountRate.isEmpty()) {
                            String sprice = CommonUtils.formatCurrency(Integer.parseInt(item.secondDiscountedPrice));
                            priceLab2 = sprice;
                        } else {
                            StringBuilder bld = new StringBuilder();
                            bld.append(item.secondDiscountedPrice);
                            bld.append(" (");
                            bld.append(item.secondDiscountRate);
                            bld.append("%OFF)");
                            priceLab2 = bld.toString();
                        }
                        String labelSale = fragment.getResources().getString(R.string.goods_status_sale_keyword);
                        // secondBadgeText must be non-null whenever secondDiscountedPrice is set.
                        if (item.secondBadgeText.contains(labelSale)) {
                            priceView2.setBackgroundColor(fragment.getResources().getColor(R.color.sale_badge_background));
                            color = fragment.getResources().getColor(R.color.background_white);
                        } else {
                            priceView2.setBackgroundColor(fragment.getResources().getColor(R.color.sale_price_background));
                            color = fragment.getResources().getColor(R.color.sale_price_text);
                        }
                    }
                    priceView2.setTextColor(color);
                    priceView2.setText(priceLab2);
                    // Badge
                    String badge2lab = "";
                    if (item.secondBadgeText != null && !item.secondBadgeText.isEmpty()) {
                        badge2lab = "[" + item.secondBadgeText + "]";
                        badgeView2.setVisibility(View.VISIBLE);
                        badgeView2.setText(badge2lab);
                    } else {
                        badgeView2.setVisibility(View.INVISIBLE);
                    }
                    // Handle favorite icon
                    {
                        isFavorite = favoriteManager.findCachedGoods(item.secondProductId) != null ? true : false;
                        favoriteView = (FavoriteSelectImageView) itemView.findViewById(R.id.second_favorite_toggle);
                        FavoriteSelectImageView.OnSelectListener listener2 = new GlobalNaviFavoriteListener(this);
                        favoriteView.setSelectListener(item.secondProductId, listener2);
                        favoriteView.setActivated(isFavorite);

                        layout2.setOnClickListener(new ActionClickListener(this, item));
                    }
                }

            } else {
                // INVISIBLE keeps the empty half's space in the layout rather than collapsing it.
                layout2.setVisibility(View.INVISIBLE);
            }

        }
        /**
         * Shared by both slots: an empty path hides the loading indicator and loads nothing;
         * otherwise the path goes through CommonUtils.toImageUrl and a new ImageLoader tied to the
         * fragment.
         */
        public final void loadImage(final LoadingImageView image, String goodsurl) {
            image.findViews();
            if (TextUtils.isEmpty(goodsurl)) {
                image.setLoadingVisible(false);
            } else {
                String image_url = CommonUtils.toImageUrl(goodsurl);
                ImageLoader loader = new ImageLoader(fragment);
                loader.load(image_url, image, null);
            }
        }
        @Override
        public void recycle() {
            // Both images are cleared even when only one slot was shown; the null checks cover
            // layouts that lack either view.
            LoadingImageView image1 = (LoadingImageView) itemView.findViewById(R.id.first_image);
            if (image1 != null) {
                image1.setImageDrawable(null);
            }
            LoadingImageView image2 = (LoadingImageView) itemView.findViewById(R.id.second_image);
            if (image2 != null) {
                image2.setImageDrawable(null);
            }
        }
    }
}
