/*
 * Drives a RecyclerView that shows one detail screen as a stack of typed rows: an image carousel,
 * hashtag chips, a comment with height and SKU lines, a goods title, goods rows with prices, a
 * favorite toggle and cart or fitting buttons, a staff profile, and staff image cards. Each row is
 * an Item that pairs a data object with an ItemType. The type's code is the view type: it selects
 * a holder factory in onCreateViewHolder, and the type also selects a shared payload in
 * onBindViewHolder, which passes both to BaseHolder.bind. onViewRecycled calls BaseHolder.recycle.
 * The carousel page survives detach and rebind through the static MainHolder.pagerPosition.
 */
package app.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.coordinate.model.CoordinateDetail;
import app.data.GoodsFavoriteManager;
import app.data.StaffListManager;
import app.util.ColorScheme;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import me.relex.circleindicator.CircleIndicator;

import text.LogFormat;

/**
 * Adapter whose rows are held in items. countItemsBefore and removeItemsOfType assume items stay
 * grouped in ItemType declaration order.
 */
public class CoordinateMenu extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Last MainHolder made by onCreateViewHolder, or null until one is created.
     */
    public MainHolder mainHolder;
    /**
     * Row list read by getItemCount, getItemViewType and onBindViewHolder; callers that change it
     * must also send the matching notify call.
     */
    public ArrayList<Item> items;
    /**
     * One payload object per ItemType, shared by every row of that type; only GOODS_LIST gets one
     * in the constructor, so other holders receive null.
     */
    public HashMap<ItemType, Object> payloads;
    /**
     * Maps ItemType.code to the static create method of the matching holder; a view type with no
     * entry falls back to EmptyHolder.
     */
    public HashMap<Integer, HolderFactory> factories;
    public RenteNorFragment fragment;
    public LayoutInflater inflater;

    /**
     * Saves the carousel's current page in the static field when the main row leaves the window,
     * so the next MainHolder.bind can restore that page.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof MainHolder) {
            MainHolder.pagerPosition = ((ViewPager) ((MainHolder) holder).itemView.findViewById(R.id.viewpager)).getCurrentItem();
        }
    }

    /**
     * Removes every row of itemType and reports one contiguous removed range. The range starts at
     * the number of rows of earlier types. Example: 1 MAIN, 1 HASH_TAG and 2 COMMENT rows;
     * removing COMMENT gives start 2 and removed 2. The count may be zero when no row has that
     * type.
     */
    public final void removeItemsOfType(ItemType itemType) {
        Iterator<Item> iterator = this.items.iterator();
        // Computed before any removal, because afterwards the counts of earlier types are still
        // right but the rows being removed would no longer be present.
        int start = this.countItemsBefore(itemType);
        if (start != Integer.MAX_VALUE) {
            int removed = 0;
            while (iterator.hasNext()) {
                if (iterator.next().type != itemType) continue;
                iterator.remove();
                ++removed;
            }
            this.notifyItemRangeRemoved(start, removed);
        }
    }

    /**
     * Builds the lookup tables: a shared goods payload carrying the colour scheme, and one factory
     * per ItemType except INVALID. The inflater comes from the fragment's context, so the fragment
     * must already have one.
     */
    public CoordinateMenu(RenteNorFragment renteNorFragment, ColorScheme colorScheme) {
        ItemType goodsListType = ItemType.GOODS_LIST;
        GoodsListHolder.GoodsListPayload goodsListPayload = new GoodsListHolder.GoodsListPayload();
        this.mainHolder = null;
        this.items = new ArrayList<>();
        this.payloads = new HashMap<>();
        this.factories = new HashMap<>();
        this.fragment = renteNorFragment;
        this.inflater = LayoutInflater.from(this.fragment.getContext());
        goodsListPayload.colors = colorScheme;
        // Every goods row is bound with this same payload object, so a change to its colors
        // reaches all goods rows on their next bind.
        this.payloads.put(goodsListType, goodsListPayload);
        this.factories.put(ItemType.MAIN.code, MainHolder::create);
        this.factories.put(ItemType.HASH_TAG.code, HashTagHolder::create);
        this.factories.put(ItemType.COMMENT.code, CommentHolder::create);
        this.factories.put(ItemType.GOODS_TITLE.code, GoodsTitleHolder::create);
        this.factories.put(goodsListType.code, GoodsListHolder::create);
        this.factories.put(ItemType.STAFF_PROFILE.code, StaffProfileHolder::create);
        this.factories.put(ItemType.STAFF_DETAILS_LIST.code, StaffDetailsHolder::create);
    }

    /**
     * Linear scan of items; returns 0 for an empty list or a type that is absent.
     */
    public final int countItemsOfType(ItemType itemType) {
        int count = 0;
        Iterator<Item> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().type == itemType) {
                ++count;
            }
        }
        return count;
    }

    // Sums the counts of all types that come before itemType; the cases fall through on purpose.
    public final int countItemsBefore(ItemType itemType) {
        // Switches on ordinal, not code. Ordinals run from INVALID = 0 to STAFF_DETAILS_LIST = 7,
        // so ordinal is always code + 1.
        int ordinal = itemType.ordinal();
        int count = 0;
        switch (ordinal) {
            // STAFF_DETAILS_LIST: plain assignment is fine because count is still 0. Falling
            // through adds all six earlier types.
            case 7:
                count = this.countItemsOfType(ItemType.STAFF_PROFILE);
            case 6:
                count += this.countItemsOfType(ItemType.GOODS_LIST);
            case 5:
                count += this.countItemsOfType(ItemType.GOODS_TITLE);
            case 4:
                count += this.countItemsOfType(ItemType.COMMENT);
            case 3:
                count += this.countItemsOfType(ItemType.HASH_TAG);
            case 2:
                count += this.countItemsOfType(ItemType.MAIN);
                break;
            // MAIN and INVALID have no earlier counted types and yield 0. Example: 1 MAIN, 1
            // HASH_TAG, 1 COMMENT, 1 GOODS_TITLE and 3 GOODS_LIST rows give 4 for GOODS_LIST, the
            // index of its first row.
            default:
                break;
        }
        return count;
    }

    /**
     * Returns the index of the first row of itemType.
     */
    public final int indexOfType(ItemType itemType) {
        int index = 0;
        while (index < this.items.size()) {
            if (this.items.get(index).type == itemType) {
                return index;
            }
            ++index;
        }
        // Signals absence with Integer.MAX_VALUE rather than -1, so callers must compare against
        // that value.
        return Integer.MAX_VALUE;
    }

    public static String tag() {
        return "o1";
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Uses the type's code, which is the key into factories; an INVALID row (code -1) therefore
     * gets an EmptyHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).type.code;
    }

    /**
     * Rows whose holder is not a BaseHolder are left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseHolder) {
            BaseHolder baseHolder = (BaseHolder) holder;
            Item item = this.items.get(position);
            // Null for every type except GOODS_LIST, so holders of other types must not read their
            // payload.
            Object payload = this.payloads.get(item.type);
            baseHolder.bind(item.data, payload);
        }
    }

    /**
     * Empties the three collections before the superclass finalizer runs.
     */
    @Override
    public void finalize() throws Throwable {
        this.items.clear();
        this.payloads.clear();
        this.factories.clear();
        super.finalize();
    }

    /**
     * Builds a holder through the factory registered for viewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseHolder holder;
        if (this.factories.containsKey(viewType)) {
            holder = this.factories.get(viewType).createHolder(this.fragment, this.inflater, viewGroup);
            // Records the carousel holder so other code can reach it through mainHolder.
            if (holder instanceof MainHolder) {
                this.mainHolder = (MainHolder) holder;
            }
        } else {
            // Unknown view types still get a holder, so RecyclerView never receives null.
            holder = EmptyHolder.create(this.fragment, this.inflater, viewGroup);
        }
        return holder;
    }

    /**
     * Lets each holder drop images or observers when RecyclerView reuses its view.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof BaseHolder) {
            ((BaseHolder) viewHolder).recycle();
        }
    }

    /**
     * Row showing the coordinate's comment, staff height and the list of SKUs.
     */
    public static class CommentHolder
    extends BaseHolder<CommentHolder.CommentData, CommentHolder.CommentPayload> {
        public Context context;

        public CommentHolder(RenteNorFragment renteNorFragment, View view) {
            super(view);
            this.context = renteNorFragment.getContext();
        }

        public static CommentHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_comment, viewGroup, false);
            return new CommentHolder(renteNorFragment, view);
        }

        /**
         * Forces the row to span every column of the StaggeredGridLayoutManager; the cast fails
         * under any other layout manager.
         */
        @Override
        public void bind(CommentData commentData, CommentPayload commentPayload) {
            ((StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams()).setFullSpan(true);
            // A missing detail hides the row instead of leaving stale text in a reused view.
            if (commentData.item == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                ((CustomGothicTextView) this.itemView.findViewById(R.id.coordinate_comment_text)).setText(commentData.item.comment);
                ((CustomGothicTextView) this.itemView.findViewById(R.id.staff_height_text)).setText(commentData.item.height + "cm");
                // The SKU text is rebuilt on each bind, so nothing from an earlier bind stays in
                // it.
                TextView skuView = (CustomGothicTextView) this.itemView.findViewById(R.id.coordinate_sku_text);
                StringBuilder stringBuilder = new StringBuilder();
                // One line per SKU: a fixed prefix, the genre name, a colon, variationName2, a
                // space and variationName1, then a newline.
                for (CoordinateDetail.CoordinateGoodsSku coordinateGoodsSku : commentData.item.goodsSkus) {
                    stringBuilder.append(LogFormat.newBuilder("\u30fb").append(coordinateGoodsSku.genreName).append(":").append(coordinateGoodsSku.variationName2).append(" ").append(coordinateGoodsSku.variationName1).append("\n").toString());
                }
                // trim drops the final newline; an empty goodsSkus list leaves the view empty.
                skuView.setText(stringBuilder.toString().trim());
            }
        }

        /**
         * Clears the photo only if this layout contains one, since findViewById returns null
         * otherwise.
         */
        @Override
        public void recycle() {
            LoadingImageView loadingImageView = (LoadingImageView) this.itemView.findViewById(R.id.photo);
            if (loadingImageView != null) {
                loadingImageView.setImageDrawable(null);
            }
        }

        public static class CommentData {
            public CoordinateDetail item;
        }

        public static class CommentPayload {
        }

    }

    /**
     * Fallback row for view types with no factory; it inflates a layout and binds nothing.
     */
    public static class EmptyHolder
    extends BaseHolder<Object, Object> {
        public EmptyHolder(View view) {
            super(view);
        }

        public static EmptyHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.list_item_empty, viewGroup, false);
            return new EmptyHolder(view);
        }

        @Override
        public void bind(Object data, Object payload) {
        }

        @Override
        public void recycle() {
        }
    }

    /**
     * One purchasable goods row: image, names, prices, sale and status labels, a favorite toggle,
     * and cart or fitting actions.
     */
    public static class GoodsListHolder
    extends BaseHolder<GoodsListHolder.GoodsListData, GoodsListHolder.GoodsListPayload> {
        public RenteNorFragment fragment;

        public GoodsListHolder(RenteNorFragment renteNorFragment, View view) {
            super(view);
            this.fragment = renteNorFragment;
        }

        public static GoodsListHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_goods, viewGroup, false);
            return new GoodsListHolder(renteNorFragment, view);
        }

        /**
         * Each bind sets every visibility and colour it depends on, because a recycled view keeps
         * the state of its previous item.
         */
        @Override
        public void bind(GoodsListData goodsListData, GoodsListPayload goodsListPayload) {
            ((StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams()).setFullSpan(true);
            if (goodsListData.item == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                // The click listeners get this holder and the current data, so a reused holder
                // gets fresh listeners on each bind.
                this.itemView.setOnClickListener(new CoordinateClickListener(this, goodsListData));
                LoadingImageView loadingImageView = (LoadingImageView) this.itemView.findViewById(R.id.photo);
                loadingImageView.findViews();
                loadingImageView.setImageScaleType(ImageView.ScaleType.FIT_XY);
                loadingImageView.setEmptyTextSize(R.integer.loading_empty_text_size_grid);
                // With no image path, only the loading indicator is hidden. Otherwise the path is
                // turned into a URL by CommonUtils.toImageUrl and loaded into the view.
                if (TextUtils.isEmpty(goodsListData.item.img)) {
                    loadingImageView.setLoadingVisible(false);
                } else {
                    new ImageLoader(this.fragment).load(CommonUtils.toImageUrl(goodsListData.item.img), loadingImageView, null);
                }
                ((TextView) this.itemView.findViewById(R.id.name_text)).setText(goodsListData.item.genreName);
                TextView brandView = (TextView) this.itemView.findViewById(R.id.goods_brand_text);
                brandView.setText(goodsListData.item.brandName);
                TextView textView = (TextView) this.itemView.findViewById(R.id.goods_price_text);
                TextView textView2 = (TextView) this.itemView.findViewById(R.id.sale_price_text);
                // The regular price is shown by default and hidden again below when a sale price
                // exists.
                textView.setText(CommonUtils.formatYenPrice(goodsListData.item.price));
                textView.setVisibility(View.VISIBLE);
                TextPaint textPaint = textView.getPaint();
                // remove a strike-through flag left from an earlier bind
                if ((textView.getPaintFlags() & 16) == 16) {
                    // 16 is Paint.STRIKE_THRU_TEXT_FLAG. Subtracting it only after checking the
                    // bit clears just that flag.
                    textPaint.setFlags(textView.getPaintFlags() - 16);
                }
                String salePrice = goodsListData.item.salePrice;
                TextView textView3 = (TextView) this.itemView.findViewById(R.id.goods_status_text);
                Resources resources = this.fragment.getResources();
                String statusKeyword = this.fragment.getString(R.string.goods_status_sale_keyword);
                // The item counts as a favorite when GoodsFavoriteManager has it cached. That
                // choice picks the text colour here and the toggle state later.
                boolean favorite = GoodsFavoriteManager.getInstance().findCachedGoods(goodsListData.item.goods) != null;
                ColorScheme colors = goodsListPayload.colors;
                // The price, brand and status views all take this colour, normalColor or
                // favoriteColor from the shared payload.
                int color = favorite ? colors.favoriteColor : colors.normalColor;
                textView.setTextColor(color);
                brandView.setTextColor(color);
                textView3.setTextColor(color);
                boolean saleVisible;
                // An empty or null sale price skips every sale branch and hides the sale label.
                if (!TextUtils.isEmpty(salePrice)) {
                    // With a sale, the regular price view is hidden, while its paint still gets
                    // the strike-through flag and anti-aliasing.
                    textView.setVisibility(View.GONE);
                    TextPaint salePaint = textView.getPaint();
                    salePaint.setFlags(textView.getPaintFlags() | 16);
                    salePaint.setAntiAlias(true);
                    // The sale label combines the yen-formatted sale price with cutRatio through a
                    // string resource format.
                    textView2.setText(this.fragment.getString(R.string.sale_price_ratio_format, CommonUtils.formatYenPrice(salePrice), goodsListData.item.cutRatio));
                    String goodsStatus = goodsListData.item.goodsStatus;
                    // A status containing the sale keyword turns the sale label into a badge with
                    // its own colours, padding and margins. Any other status, including null, gets
                    // the plain sale colours.
                    if (goodsStatus != null && goodsStatus.contains(statusKeyword)) {
                        textView2.setBackgroundColor(resources.getColor(R.color.sale_badge_background));
                        textView2.setTextColor(resources.getColor(R.color.sale_badge_text));
                        textView2.setPadding(resources.getDimensionPixelSize(R.dimen.sale_badge_padding_left), resources.getDimensionPixelSize(R.dimen.sale_badge_padding_top), resources.getDimensionPixelSize(R.dimen.sale_badge_padding_right), resources.getDimensionPixelSize(R.dimen.sale_badge_padding_bottom));
                        // -2 is WRAP_CONTENT for both width and height.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        params.setMargins(resources.getDimensionPixelSize(R.dimen.coordinate_sale_badge_margin_left), resources.getDimensionPixelSize(R.dimen.coordinate_sale_badge_margin_top), resources.getDimensionPixelSize(R.dimen.coordinate_sale_badge_margin_right), resources.getDimensionPixelSize(R.dimen.coordinate_sale_badge_margin_bottom));
                        textView2.setLayoutParams(params);
                    } else {
                        // Only colours are set here; padding and layout params are left as they
                        // are.
                        textView2.setBackgroundColor(this.fragment.getResources().getColor(R.color.sale_price_background));
                        textView2.setTextColor(this.fragment.getResources().getColor(R.color.sale_price_text));
                    }
                    saleVisible = true;
                } else {
                    saleVisible = false;
                }
                // 0 is View.VISIBLE and 8 is View.GONE.
                textView2.setVisibility(saleVisible ? 0 : 8);
                boolean statusVisible = true;
                // The status label shows goodsStatus inside the bracket format resource.
                if (!TextUtils.isEmpty(goodsListData.item.goodsStatus)) {
                    textView3.setText(this.fragment.getString(R.string.goods_status_bracket_format, goodsListData.item.goodsStatus));
                } else {
                    statusVisible = false;
                }
                // 4 is View.INVISIBLE, so an empty status keeps its space and the row height stays
                // the same.
                textView3.setVisibility(statusVisible ? 0 : 4);
                FavoriteSelectImageView favoriteView = (FavoriteSelectImageView) this.itemView.findViewById(R.id.favorite_toggle);
                // The toggle is tied to this goods object with a new listener on each bind.
                favoriteView.setSelectListener(goodsListData.item.goods, new FavoriteSelectListener2(this));
                // The toggle starts in the state found by the cache lookup above.
                favoriteView.setActivated(favorite);
                // The measure button's listener also gets the shared payload, unlike the other
                // listeners here.
                this.itemView.findViewById(R.id.goods_measure_button).setOnClickListener(new CoordinateDetailsClickListener(this, goodsListData, goodsListPayload));
                View fittingView = this.itemView.findViewById(R.id.fitting_button);
                fittingView.setOnClickListener(new TryingCartClickListener(this, goodsListData));
                this.itemView.findViewById(R.id.add_to_cart_button).setOnClickListener(new CartInClickListener(this, goodsListData));
                View cartView = this.itemView.findViewById(R.id.add_to_cart_layout);
                // An enableFittingFlg of "1" shows only the fitting button; any other value shows
                // only the cart layout.
                if (goodsListData.item.enableFittingFlg.equals("1")) {
                    fittingView.setVisibility(View.VISIBLE);
                    cartView.setVisibility(View.GONE);
                } else {
                    fittingView.setVisibility(View.GONE);
                    cartView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Drops the loaded bitmap so a reused view does not show the old image while a new one
         * loads.
         */
        @Override
        public void recycle() {
            LoadingImageView loadingImageView = (LoadingImageView) this.itemView.findViewById(R.id.photo);
            if (loadingImageView != null) {
                loadingImageView.setImageDrawable(null);
            }
        }

        /**
         * One goods entry; a null item hides the row.
         */
        public static class GoodsListData {
            public CoordinateDetail.GoodsDetail item;
        }

        /**
         * Shared by all goods rows through the adapter's payloads map.
         */
        public static class GoodsListPayload {
            /**
             * Set once in the adapter constructor from its colour scheme.
             */
            public ColorScheme colors;
            public HolderState state;
        }

    }

    /**
     * Static heading row whose only job in bind is to span the full width.
     */
    public static class GoodsTitleHolder
    extends BaseHolder<GoodsTitleHolder.GoodsTitleData, GoodsTitleHolder.GoodsTitlePayload> {
        public GoodsTitleHolder(View view) {
            super(view);
        }

        public static GoodsTitleHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_goods_title, viewGroup, false);
            return new GoodsTitleHolder(view);
        }

        /**
         * No data is read; the layout supplies all content.
         */
        @Override
        public void bind(GoodsTitleData goodsTitleData, GoodsTitlePayload goodsTitlePayload) {
            ((StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams()).setFullSpan(true);
        }

        @Override
        public void recycle() {
        }

        public static class GoodsTitleData {
        }

        public static class GoodsTitlePayload {
        }

    }

    /**
     * Row hosting a nested horizontal RecyclerView of hashtag chips.
     */
    public static class HashTagHolder
    extends BaseHolder<HashTagHolder.HashTagData, HashTagHolder.HashTagPayload> {
        /**
         * Chip adapter built on this holder's first non-null bind and kept afterwards.
         */
        public ChipListAdapter adapter;
        public Context context;
        public RenteNorFragment fragment;
        public RecyclerView recyclerView;

        public HashTagHolder(RenteNorFragment renteNorFragment, View view) {
            super(view);
            this.adapter = null;
            this.context = renteNorFragment.getContext();
            this.fragment = renteNorFragment;
        }

        public static HashTagHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_hashtag, viewGroup, false);
            return new HashTagHolder(renteNorFragment, view);
        }

        /**
         * Hides the row when the tag list is null. An empty but non-null list still shows the row.
         */
        @Override
        public void bind(HashTagData hashTagData, HashTagPayload hashTagPayload) {
            ((StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams()).setFullSpan(true);
            if (hashTagData.items == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                // Span count 1 and orientation 0 (HORIZONTAL), not reversed, give a single
                // scrolling row of chips.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 1, 0, false);
                this.recyclerView = (RecyclerView) this.itemView.findViewById(R.id.viewpager);
                // Only the first bind installs the layout manager and adapter. Later binds keep
                // the first adapter and its list, and the manager built above goes unused.
                if (this.adapter == null) {
                    this.recyclerView.setLayoutManager(gridLayoutManager);
                    this.adapter = new ChipListAdapter(this.fragment, hashTagData.items);
                    this.recyclerView.setAdapter(this.adapter);
                }
            }
        }

        @Override
        public void recycle() {
        }

        public static class HashTagData {
            public ArrayList<CoordinateDetail.HashTag> items;
        }

        public static class HashTagPayload {
        }

    }

    /**
     * Full-width image carousel with a dot indicator.
     */
    public static class MainHolder
    extends BaseHolder<MainHolder.MainData, MainHolder.MainPayload> {
        /**
         * Static, so every MainHolder shares one saved page. It is set on detach, reset in create
         * and applied in bind.
         */
        public static int pagerPosition = 0;
        /**
         * Last non-null pager adapter bound; recycle needs it to unregister the indicator's
         * observer.
         */
        public ImagePagerAdapter adapter;
        public Context context;

        public MainHolder(RenteNorFragment renteNorFragment, View view) {
            super(view);
            this.adapter = null;
            this.context = renteNorFragment.getContext();
        }

        public static MainHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_main, viewGroup, false);
            // A newly created carousel starts at page 0 instead of a page saved by an earlier
            // holder.
            pagerPosition = 0;
            return new MainHolder(renteNorFragment, view);
        }

        /**
         * Binds the carousel and restores the saved page.
         */
        @Override
        public void bind(MainData mainData, MainPayload mainPayload) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams();
            ViewPager viewPager = (ViewPager) this.itemView.findViewById(R.id.viewpager);
            layoutParams.setFullSpan(true);
            ImagePagerAdapter pagerAdapter = mainData.adapter;
            // A null adapter hides the row, and the adapter stored from an earlier bind stays in
            // place.
            if (pagerAdapter == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.adapter = pagerAdapter;
                this.itemView.setVisibility(View.VISIBLE);
                ViewPager viewPager2 = (ViewPager) this.itemView.findViewById(R.id.viewpager);
                viewPager2.setAdapter(mainData.adapter);
                // Restores the page saved by onViewDetachedFromWindow, or 0 after create.
                viewPager2.setCurrentItem(pagerPosition);
                // The pager's height is 1.3 times the screen width. For example, a 1080 px width
                // gives (int) 1404.0 = 1404 px.
                viewPager2.getLayoutParams().height = (int) ((float) this.context.getResources().getDisplayMetrics().widthPixels * 1.3f);
                // Links the indicator to the pager and registers it for adapter changes so the
                // dots follow the page count.
                try {
                    if (mainData.adapter != null) {
                        CircleIndicator circleIndicator = (CircleIndicator) this.itemView.findViewById(R.id.carousel_indicator);
                        circleIndicator.setViewPager(viewPager2);
                        PagerAdapter indicatorAdapter = mainData.adapter;
                        DataSetObserver dataSetObserver = circleIndicator.getDataSetObserver();
                        indicatorAdapter.registerDataSetObserver(dataSetObserver);
                    }
                }
                catch (IllegalStateException illegalStateException) {
                    // a failed indicator registration is ignored
                }
            }
        }

        /**
         * Unregisters the indicator's observer from the stored adapter so the adapter no longer
         * calls into this reused view.
         */
        @Override
        public void recycle() {
            try {
                // Skipped when no adapter was ever bound.
                if (this.adapter != null) {
                    CircleIndicator circleIndicator = (CircleIndicator) this.itemView.findViewById(R.id.carousel_indicator);
                    PagerAdapter pagerAdapter = this.adapter;
                    DataSetObserver dataSetObserver = circleIndicator.getDataSetObserver();
                    pagerAdapter.unregisterDataSetObserver(dataSetObserver);
                }
            }
            catch (IllegalStateException illegalStateException) {
                // an observer that was never registered is ignored
            }
        }

        public static class MainData {
            public ImagePagerAdapter adapter;
        }

        public static class MainPayload {
        }

    }

    /**
     * Card for one staff image: the photo, up to two goods names with prices, and a count of the
     * remaining goods.
     */
    public static class StaffDetailsHolder
    extends BaseHolder<StaffDetailsHolder.StaffDetailsData, StaffDetailsHolder.StaffDetailsPayload> {
        public RenteNorFragment fragment;

        public StaffDetailsHolder(RenteNorFragment renteNorFragment, View view) {
            super(view);
            this.fragment = renteNorFragment;
        }

        public static StaffDetailsHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_staff_details, viewGroup, false);
            return new StaffDetailsHolder(renteNorFragment, view);
        }

        /**
         * Fills one name and price pair from goods[index] and makes both views visible. index must
         * be below goods.size().
         */
        public final void bindTextPair(StaffDetailsData staffDetailsData, int index, TextView textView, TextView textView2) {
            textView.setText(staffDetailsData.item.goods.get(index).genreName);
            textView.setVisibility(View.VISIBLE);
            // The sale price is preferred; the regular price is used only when the sale price is
            // null or empty.
            boolean noSalePrice = TextUtils.isEmpty(staffDetailsData.item.goods.get(index).salePrice);
            String shownPrice = noSalePrice ? staffDetailsData.item.goods.get(index).price : staffDetailsData.item.goods.get(index).salePrice;
            textView2.setText(CommonUtils.formatYenPrice(shownPrice));
            textView2.setVisibility(View.VISIBLE);
        }

        /**
         * Unlike the other holders, this one leaves the full-span setting unchanged.
         */
        @Override
        public void bind(StaffDetailsData staffDetailsData, StaffDetailsPayload staffDetailsPayload) {
            // Checks the data wrapper itself, not its item; a null item with a non-null wrapper
            // fails below.
            if (staffDetailsData == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                LoadingImageView loadingImageView = (LoadingImageView) this.itemView.findViewById(R.id.photo);
                loadingImageView.findViews();
                // The whole card gets a listener that carries this data.
                this.itemView.setOnClickListener(new CoordinateRelationClickListener(this, staffDetailsData));
                loadingImageView.setEmptyTextSize(R.integer.loading_empty_text_size_grid);
                loadingImageView.getLayoutParams();
                // An empty image URL hides the loading indicator. Otherwise the URL is passed to
                // ImageLoader unchanged and the indicator is shown.
                if (TextUtils.isEmpty(staffDetailsData.item.imageUrl)) {
                    loadingImageView.setLoadingVisible(false);
                } else {
                    new ImageLoader(this.fragment).load(staffDetailsData.item.imageUrl, loadingImageView, null);
                    loadingImageView.setLoadingVisible(true);
                }
                // The row views are filled only for indexes 0 and 1, and the size also drives the
                // overflow count.
                int size = staffDetailsData.item.goods.size();
                // only the first two goods get their own rows
                for (int i = 1; i <= size && i <= 2; ++i) {
                    TextView nameView;
                    TextView priceView;
                    if (i == 1) {
                        // A first item without a genre name leaves the first row views as they
                        // were.
                        if (staffDetailsData.item.goods.get(0).genreName == null) continue;
                        nameView = (TextView) this.itemView.findViewById(R.id.first_goods_name);
                        priceView = (TextView) this.itemView.findViewById(R.id.first_goods_price);
                        this.bindTextPair(staffDetailsData, i - 1, nameView, priceView);
                        continue;
                    }
                    // The second row is filled the same way from index 1 and likewise skipped on a
                    // null genre name.
                    if (i != 2 || staffDetailsData.item.goods.get(1).genreName == null) continue;
                    nameView = (TextView) this.itemView.findViewById(R.id.second_goods_name);
                    priceView = (TextView) this.itemView.findViewById(R.id.second_goods_price);
                    this.bindTextPair(staffDetailsData, i - 1, nameView, priceView);
                }
                // With three or more goods, the text shows how many are not listed. For example,
                // size 5 puts 3 between the fixed prefix and suffix.
                if (size >= 3) {
                    TextView moreView = (TextView) this.itemView.findViewById(R.id.goods_more_count_text);
                    moreView.setText("\u4ed6" + (size - 2) + "\u70b9");
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    // With two or fewer goods, the overflow text is hidden.
                    this.itemView.findViewById(R.id.goods_more_count_text).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void recycle() {
            LoadingImageView loadingImageView = (LoadingImageView) this.itemView.findViewById(R.id.photo);
            if (loadingImageView != null) {
                loadingImageView.setImageDrawable(null);
            }
        }

        public static class StaffDetailsData {
            public CoordinateDetail.CoordinateImage item;
        }

        public static class StaffDetailsPayload {
        }

    }

    /**
     * Row showing the staff member's icon, a my-stylist badge, store, gender and height, name, an
     * Instagram link and profile text.
     */
    public static class StaffProfileHolder
    extends BaseHolder<StaffProfileHolder.StaffProfileData, StaffProfileHolder.StaffProfilePayload> {
        public RenteNorFragment fragment;

        public StaffProfileHolder(RenteNorFragment renteNorFragment, View view) {
            super(view);
            this.fragment = renteNorFragment;
        }

        /**
         * Static entry point for refreshing only the badge of an existing holder.
         */
        public static void refresh(StaffProfileHolder staffProfileHolder, CoordinateDetail.CoordinateStaff coordinateStaff) {
            staffProfileHolder.updateBadge(coordinateStaff);
        }

        public static StaffProfileHolder create(RenteNorFragment renteNorFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_coordinate_staff_profile, viewGroup, false);
            return new StaffProfileHolder(renteNorFragment, view);
        }

        /**
         * The badge follows StaffListManager membership and can be refreshed without a full
         * rebind.
         */
        public final void updateBadge(CoordinateDetail.CoordinateStaff coordinateStaff) {
            // 8 is View.GONE and 0 is View.VISIBLE, so the badge shows only for staff already in
            // the list.
            int visibility = !StaffListManager.getInstance().containsStaff(coordinateStaff.staff) ? 8 : 0;
            this.itemView.findViewById(R.id.my_stylist_badge).setVisibility(visibility);
        }

        /**
         * Binds the profile.
         */
        @Override
        public void bind(StaffProfileData staffProfileData, StaffProfilePayload staffProfilePayload) {
            ((StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams()).setFullSpan(true);
            // A null wrapper hides the row; the fields below assume item is not null.
            if (staffProfileData == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                LoadingImageView loadingImageView = (LoadingImageView) this.itemView.findViewById(R.id.photo);
                loadingImageView.findViews();
                loadingImageView.setImageScaleType(ImageView.ScaleType.FIT_XY);
                loadingImageView.setEmptyTextSize(R.integer.loading_empty_text_size_grid);
                // The loading indicator is visible only when an icon URL exists; the image is then
                // masked into a circle.
                boolean hasIcon = !TextUtils.isEmpty(staffProfileData.item.iconImage);
                if (hasIcon) {
                    new ImageLoader(this.fragment).load(staffProfileData.item.iconImage, loadingImageView, null);
                }
                loadingImageView.setCircleView(1.0f);
                loadingImageView.setLoadingVisible(hasIcon);
                this.updateBadge(staffProfileData.item);
                TextView infoView = (TextView) this.itemView.findViewById(R.id.staff_info_text);
                if (infoView != null) {
                    String storeName = staffProfileData.item.storeName;
                    // Height is shown with a "cm" suffix, for example "170cm".
                    String height = LogFormat.concat(staffProfileData.item.height, "cm");
                    String separator = " / ";
                    // staffGender must parse as an int, or parseInt throws NumberFormatException.
                    // 1 and 2 insert the male or female label between slashes; any other number
                    // leaves " / ".
                    switch (Integer.parseInt(staffProfileData.item.staffGender)) {
                        default: {
                            break;
                        }
                        case 2: {
                            separator = LogFormat.newBuilder(" / ").append(this.fragment.getString(R.string.staff_gender_female)).append(" / ").toString();
                            break;
                        }
                        case 1: {
                            separator = LogFormat.newBuilder(" / ").append(this.fragment.getString(R.string.staff_gender_male)).append(" / ").toString();
                        }
                    }
                    // The result is store, separator, height. For example, gender 2 gives the
                    // store name, " / ", the female label, " / ", then "170cm".
                    infoView.setText(String.format("%s%s%s", storeName, separator, height));
                } else {
                    infoView.setVisibility(View.INVISIBLE);
                }
                TextView nameView = (TextView) this.itemView.findViewById(R.id.name_text);
                // An empty name leaves whatever text the view already had.
                if (nameView != null && !TextUtils.isEmpty(staffProfileData.item.staffName)) {
                    nameView.setText(staffProfileData.item.staffName);
                }
                LinearLayout linearLayout = (LinearLayout) this.itemView.findViewById(R.id.staff_instagram_layout);
                TextView instagramView = (TextView) this.itemView.findViewById(R.id.staff_instagram_name_text);
                // The Instagram block needs both the account and the display name; otherwise the
                // layout becomes INVISIBLE and keeps its space.
                if (!TextUtils.isEmpty(staffProfileData.item.instagramAccount) && !TextUtils.isEmpty(staffProfileData.item.instagramDisplayName) && linearLayout != null) {
                    instagramView.setText(staffProfileData.item.instagramDisplayName);
                    ((LinearLayout) this.itemView.findViewById(R.id.staff_instagram_button)).setOnClickListener(new InstagramClickListener(this, staffProfileData));
                } else {
                    linearLayout.setVisibility(View.INVISIBLE);
                }
                TextView profileView = (TextView) this.itemView.findViewById(R.id.staff_profile_text);
                // An empty profile hides the text view; its text is still set afterwards.
                if (TextUtils.isEmpty(staffProfileData.item.profile)) {
                    profileView.setVisibility(View.GONE);
                } else {
                    profileView.setVisibility(View.VISIBLE);
                }
                profileView.setText(staffProfileData.item.profile);
            }
        }

        @Override
        public void recycle() {
        }

        public static class StaffProfileData {
            public CoordinateDetail.CoordinateStaff item;
        }

        public static class StaffProfilePayload {
        }

    }

    /**
     * Marker type for GoodsListPayload.state; it declares no methods.
     */
    public static interface HolderState {
    }

    /**
     * Functional shape matched by each holder's static create method, so a method reference can be
     * stored in the factories map.
     */
    public static interface HolderFactory {
        public BaseHolder createHolder(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Row kinds in display order; code is the RecyclerView view type and is always one less than
     * the ordinal.
     */
    public static enum ItemType {
        INVALID(-1),
        MAIN(0),
        HASH_TAG(1),
        COMMENT(2),
        GOODS_TITLE(3),
        GOODS_LIST(4),
        STAFF_PROFILE(5),
        STAFF_DETAILS_LIST(6);

        /**
         * View-type key used by getItemViewType and the factories map.
         */
        public final int code;

        private ItemType(int code) {
            this.code = code;
        }
    }

    /**
     * Common holder contract: T is the row's data, U the payload shared by its type.
     */
    public static abstract class BaseHolder<T, U>
    extends RecyclerView.ViewHolder {
        public BaseHolder(View view) {
            super(view);
        }

        /**
         * Called from onBindViewHolder with the item's data and the type's payload, which is null
         * for types without one.
         */
        public abstract void bind(T data, U payload);

        /**
         * Called from onViewRecycled before the view is reused.
         */
        public abstract void recycle();
    }

    /**
     * One row. It is an inner class, so an Item can only be created through a CoordinateMenu
     * instance; type picks the holder and payload, and data is passed to bind.
     */
    public class Item<T> {
        public T data;
        public ItemType type;
    }

}
