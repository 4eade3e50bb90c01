/*
 * Drives a staggered-grid RecyclerView for a scene page from a flat list of typed entries. Each
 * SceneItem pairs an ItemType with its data. getItemViewType reports the type's number,
 * onCreateViewHolder builds a holder with the factory registered for that number, and
 * onBindViewHolder passes the entry's data, together with the per-type binding, to the holder's
 * bind. Callers fill items and bindings, then notify the adapter. refreshGoodsItems re-binds only
 * the goods rows. Holders keep the fragment to inflate layouts, read display metrics and load
 * images.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import app.page.DetailBlock;
import app.page.GoodsItem;
import app.page.ListHeader;
import app.util.ColorScheme;
import app.util.CommonUtils;
import app.util.ImageLoader;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.GoodsLayout;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import me.relex.circleindicator.CircleIndicator;

public class SceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order, where an entry's index is its adapter position. Each entry's data
     * must be the type its holder's bind expects, because the call through the raw BaseViewHolder
     * casts it unchecked and a mismatch throws ClassCastException.
     */
    public ArrayList<SceneItem> items;
    public RenteNorFragment fragment;
    /**
     * Handler objects keyed by row type, so every row of one type shares the same binding. A type
     * with no entry gives bind a null binding. The goods holder tolerates that; the goods-list and
     * recommend holders dereference it.
     */
    public HashMap<ItemType, Object> bindings;
    /**
     * Maps a type's number to the factory that builds its holder. The constructor registers one
     * factory for each ItemType except INVALID.
     */
    public HashMap<Integer, ViewHolderCreator> factories = new HashMap<>();

    public SceneAdapter(RenteNorFragment fragment) {
        items = new ArrayList<>();
        bindings = new HashMap<>();
        this.fragment = fragment;

        factories.put(SceneAdapter.ItemType.TOP.value, (fragment1, root) -> TopViewHolder.create(fragment1, root));
        factories.put(SceneAdapter.ItemType.BLOCK.value, (fragment1, root) -> BlockViewHolder.create(fragment1, root));
        factories.put(SceneAdapter.ItemType.GOODS.value, (fragment1, root) -> GoodsViewHolder.create(fragment1, root));
        factories.put(SceneAdapter.ItemType.GOODS_LIST.value, (fragment1, root) -> GoodsListViewHolder.create(fragment1, root));
        factories.put(SceneAdapter.ItemType.RECOMMEND_TITLE.value, (fragment1, root) -> RecommendTitleViewHolder.create(fragment1, root));
        factories.put(SceneAdapter.ItemType.RECOMMEND.value, (fragment1, root) -> RecommendViewHolder.create(fragment1, root));
        factories.put(SceneAdapter.ItemType.SPACER.value, (fragment1, root) -> SpacerViewHolder.create(fragment1, root));
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reports INVALID (-1). No factory is registered for -1, so such a
        // row would be created as an empty row.
        int type = ItemType.INVALID.value;
        if (position < items.size()) {
            type = items.get(position).type.value;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders not derived from BaseViewHolder, and positions no longer in items, are skipped,
        // leaving the row's views as they were.
        if (holder instanceof BaseViewHolder && position < items.size()) {
            BaseViewHolder viewHolder = (BaseViewHolder)holder;
            SceneItem item = items.get(position);
            Object binding = bindings.get(item.type);
            viewHolder.bind(item.data, binding);
        }
    }

    @Override
    public void finalize() throws Throwable {
        factories.clear();
        items.clear();
        bindings.clear();
        super.finalize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type without a factory, such as INVALID's -1, gets an EmptyViewHolder whose
        // bind does nothing.
        BaseViewHolder viewHolder =
                factories.containsKey(viewType) ?
                        factories.get(viewType).create(fragment, parent) :
                        EmptyViewHolder.create(fragment, parent);
        return viewHolder;
    }

    /**
     * Each value is the view type number RecyclerView sees. The numbers must stay distinct, since
     * both factories and getItemViewType key on them.
     */
    public enum ItemType {
        INVALID(-1),
        TOP(0),
        BLOCK(1),
        GOODS(2),
        GOODS_LIST(3),
        RECOMMEND_TITLE(4),
        RECOMMEND(5),
        SPACER(6);
        public final int value;

        ItemType(int typeNumber) {
            this.value = typeNumber;
        }
    }

    /**
     * This is an inner, non-static class, so creating one needs an adapter instance (adapter.new
     * SceneItem(...)). T is not tied to the holder's data type, so matching them is up to whoever
     * builds the list.
     */
    public class SceneItem<T> {
        public ItemType type;
        public T data;

        public SceneItem(ItemType type, T data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * T is the entry's data type and U the binding type. bind runs on every bind of a possibly
     * recycled view, so it must set every piece of view state that varies between rows.
     */
    public static abstract class BaseViewHolder<T, U> extends RecyclerView.ViewHolder {
        public RenteNorFragment fragment;

        public BaseViewHolder(RenteNorFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
        }

        public abstract void bind(T data, U  binding);
    }

    public static class EmptyViewHolder extends BaseViewHolder<Object, Object> {
        public EmptyViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        @Override
        public void bind(Object data, Object binding) {
        }

        public static EmptyViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_empty_view, parent, false);
            return new EmptyViewHolder(fragment, view);
        }
    }

    public static class TopViewHolder extends BaseViewHolder<TopViewHolder.TopData, Object> {
        public TopViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static TopViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_image_block_view, parent, false);
            return new TopViewHolder(fragment, view);
        }

        @Override
        public void bind(TopData data, Object binding) {
            // The cast to the staggered grid's params means this holder works only under a
            // StaggeredGridLayoutManager. Full span stretches the header across all columns.
            ViewGroup.LayoutParams manager = itemView.getLayoutParams();
            ((StaggeredGridLayoutManager.LayoutParams)manager).setFullSpan(true);

            ((TextView)itemView.findViewById(R.id.scene_number)).setText(data.header.number);
            ((TextView)itemView.findViewById(R.id.scene_title1)).setText(data.header.title1);
            ((TextView)itemView.findViewById(R.id.scene_title2)).setText(data.header.title2);
            ((TextView)itemView.findViewById(R.id.scene_summary)).setText(data.header.summary);

            LoadingImageView imageView = itemView.findViewById(R.id.scene_image);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The image becomes a square as wide as the screen, for example 1080 × 1080 px on a
            // 1080 px wide display.
            params.width = params.height = this.fragment.getContext().getResources().getDisplayMetrics().widthPixels;
            imageView.findViews();
            imageView.setLayoutParams(params);
            new ImageLoader(fragment).load(data.header.imageUrl, imageView, null);
        }

        public static class TopData {
            public ListHeader header;

            public TopData(ListHeader header) {
                this.header = header;
            }
        }
    }

    public static class BlockViewHolder extends BaseViewHolder<BlockViewHolder.BlockData, Object> {
        public BlockViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static BlockViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_text_view, parent, false);
            return new BlockViewHolder(fragment, view);
        }

        @Override
        public void bind(BlockData data, Object binding) {
            ViewGroup.LayoutParams manager = itemView.getLayoutParams();
            ((StaggeredGridLayoutManager.LayoutParams)manager).setFullSpan(true);

            TextView txtView = itemView.findViewById(R.id.scene_text);
            // body must be non-null. An empty body hides the text and a non-empty one shows it
            // again, which matters when a hidden view is reused.
            if (data.detail.body.equals("")) {
                txtView.setVisibility(View.GONE);
            } else {
                txtView.setVisibility(View.VISIBLE);
                txtView.setText(data.detail.body);
            }

            LoadingImageView image = itemView.findViewById(R.id.select_image);
            ViewGroup.LayoutParams lparms = image.getLayoutParams();
            // The image's share of the screen width is its own weight divided by the layout's
            // weight sum.
            float parentWeight = ((LinearLayout)itemView.findViewById(R.id.select_layout)).getWeightSum();
            float imageWeight = ((LinearLayout.LayoutParams)lparms).weight;

            // Width and height arrive as strings, so a null value throws NullPointerException and
            // a non-numeric one throws NumberFormatException.
            float p_width = Float.parseFloat(data.detail.imageWidth);
            float p_height = Float.parseFloat(data.detail.imageHeight);
            float width = 0;
            float height = 0;
            // If either source size is zero, the image stays at 0 × 0 px. Otherwise the height
            // keeps the source's aspect ratio. For example, on a 1080 px screen with weight 1 of a
            // sum of 2 and a 600 × 400 source, width = 540 and height = 400 × 540 / 600 = 360.
            if (p_width != 0 && p_height != 0) {
                DisplayMetrics displayMetrics = fragment.getContext().getResources().getDisplayMetrics();
                width = displayMetrics.widthPixels * (imageWeight / parentWeight);
                height = p_height * (width / p_width);
            }
            // The int casts truncate, so 359.9 becomes 359.
            lparms.width = (int)width;
            lparms.height = (int)height;
            image.findViews();
            image.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            new ImageLoader(fragment).load(data.detail.imageUrl, image, null);
        }

        public static class BlockData {
            public DetailBlock detail;

            public BlockData(DetailBlock detail) {
                this.detail = detail;
            }
        }
    }

    public static class GoodsViewHolder extends BaseViewHolder<GoodsViewHolder.GoodsData, GoodsViewHolder.GoodsBinding> {
        public GoodsViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static GoodsViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            // The goods card is built in code as a GoodsLayout rather than inflated from a layout
            // resource.
            GoodsLayout view = new GoodsLayout(fragment.getContext());
            return new GoodsViewHolder(fragment, view);
        }

        @Override
        public void bind(GoodsData data, GoodsBinding binding) {
            GoodsLayout layout = (GoodsLayout)itemView;

            layout.setGanreName(data.item.genreName);
            layout.setBrandName(data.item.brandName);

            // A card with an empty or null sale price shows the regular price. Otherwise it shows
            // the sale price with the cut ratio.
            if (TextUtils.isEmpty(data.item.salePrice)) {
                layout.setPriceInfo(data.item.price, data.item.goodsStatus);
            } else {
                layout.setStatusInfo(data.item.salePrice, data.item.cutRatio, data.item.goodsStatus, false);
            }

            // Sizes are set in dp and converted to pixels for the device: a 380 dp tall card
            // holding a 180 × 238 dp photo.
            int layoutHeight = (int) CommonUtils.dpToPx(fragment.getContext(), 380);
            int photoHeight = (int) CommonUtils.dpToPx(fragment.getContext(), 238);
            int photoWidth = (int) CommonUtils.dpToPx(fragment.getContext(), 180);
            layout.setLayoutHeight(layoutHeight);

            layout.setImage(data.item.imageUrl);

            LoadingImageView photo = layout.findViewById(R.id.item_goods_image);
            ViewGroup.LayoutParams lparms = photo.getLayoutParams();
            // When the photo has no layout params yet, the size change is skipped and the photo
            // keeps its layout's size.
            if (lparms != null) {
                lparms.width = photoWidth;
                lparms.height = photoHeight;
            }
            layout.setImageBackgroundColor(data.backgroundColor);
            // Listeners are attached only when both the binding and the handler exist. A recycled
            // card whose new binding lacks a handler keeps any listener set by an earlier bind.
            if (binding != null && binding.clickListener != null) {
                itemView.setOnClickListener(new SceneDetailClickListener(this, binding, data));
            }

            // Sold-out goods use the scheme's sold-out color for the favourite label, while other
            // goods use its default color.
            int favoriteLabelColor =
                    data.item.soldOut ? data.colors.soldOutColor : data.colors.defaultColor;
            layout.setSelectedState(data.item.soldOut, favoriteLabelColor);
            if (binding != null && binding.itemListener != null) {
                layout.setFavoriteListener(data.item.goods, new GoodsSelectListener(this, binding));
            }
        }

        public static class GoodsData {
            public GoodsItem item;
            public ColorScheme colors;
            public int backgroundColor;
        }

        public static class GoodsBinding {
            public GoodsClickListener clickListener;
            public GoodsItemListener itemListener;
        }
    }

    public static class  GoodsListViewHolder extends BaseViewHolder<GoodsListViewHolder.GoodsListData, GoodsListViewHolder.GoodsListBinding> {
        public GoodsListViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static GoodsListViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_goodslist_view, parent, false);
            return new GoodsListViewHolder(fragment, view);
        }


        @Override
        public void bind(GoodsListData data, GoodsListBinding binding) {
            // The cast to the staggered grid's params means this row must be laid out by a
            // StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams lparms = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();

            ViewPager pager = itemView.findViewById(R.id.pager);

            // A fresh pager adapter is built on every bind from the entry's goods list and color
            // scheme.
            GoodsPagerAdapter pagerAdapter = new GoodsPagerAdapter(fragment, data.goods, data.colors);

            CircleIndicator indicator = itemView.findViewById(R.id.indicator);

            lparms.setFullSpan(true);

            // binding is dereferenced without a null check, so GOODS_LIST rows need an entry in
            // the adapter's bindings.
            if (binding.clickListener != null) {
                pagerAdapter.clickListener = new GoodsListClickListener(this, binding);
            }
            if (binding.itemListener != null) {
                pagerAdapter.nameListener = new GoodsListFavoriteListener(this, binding);
            }

            // keep the visible page when the adapter is replaced
            int currentItem = pager.getCurrentItem();
            pager.setAdapter(pagerAdapter);
            // If the new list is shorter than the old one, ViewPager clamps the restored index to
            // the last page.
            pager.setCurrentItem(currentItem);

            indicator.setViewPager(pager);
            // Registering the indicator as a data observer lets its dots follow later changes to
            // the pager adapter's data.
            pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        }

        public static class GoodsListData {
            public ArrayList<GoodsItem> goods;
            public ColorScheme colors;
        }

        public static class GoodsListBinding {
            public GoodsClickListener clickListener;
            public GoodsItemListener itemListener;
        }
    }

    public static class RecommendTitleViewHolder extends BaseViewHolder<Object, Object> {
        public RecommendTitleViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static RecommendTitleViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_recommend_title_view, parent, false);
            return new RecommendTitleViewHolder(fragment, view);
        }

        @Override
        public void bind(Object data, Object binding) {
            // The recommend title spans every column of the staggered grid. It has no other
            // per-row state to set.
            StaggeredGridLayoutManager.LayoutParams lparms = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
            lparms.setFullSpan(true);
        }
    }

    public static class RecommendViewHolder extends BaseViewHolder<RecommendViewHolder.RecommendData, RecommendViewHolder.RecommendBinding> {
        public RecommendViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static RecommendViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_recommend_view, parent, false);
            return new RecommendViewHolder(fragment, view);
        }

        @Override
        public void bind(RecommendData data, RecommendBinding binding) {
            StaggeredGridLayoutManager.LayoutParams lparms = (StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
            lparms.setFullSpan(true);

            ((TextView)itemView.findViewById(R.id.scene_number)).setText(data.item.number);
            ((TextView)itemView.findViewById(R.id.scene_title1)).setText(data.item.title1);
            ((TextView)itemView.findViewById(R.id.scene_title2)).setText(data.item.title2);
            ((TextView)itemView.findViewById(R.id.scene_summary)).setText(data.item.summary);

            LoadingImageView imageView = itemView.findViewById(R.id.scene_image);
            // The image is loaded from the entry's URL on every bind, replacing whatever a
            // recycled view showed.
            imageView.findViews();
            new ImageLoader(fragment).load(data.item.imageUrl, imageView, null);

            // binding must be non-null for RECOMMEND rows. The image becomes tappable only when a
            // listener is set, and the click handler receives this row's data.
            if (binding.listener != null) {
                imageView.setOnClickListener(new SceneClickListener(this, binding, data));
            }
        }

        public static class RecommendData {
            public app.page.SceneItem item;

            public RecommendData(app.page.SceneItem item) {
                this.item = item;
            }
        }

        public static class RecommendBinding {
            public RecommendItemListener listener;
        }
    }

    public static class SpacerViewHolder extends BaseViewHolder<Integer, Object> {

        public SpacerViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        public static SpacerViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.scene_spacer_view, parent, false);
            return new SpacerViewHolder(fragment, view);
        }

        @Override
        public void bind(Integer data, Object binding) {

        }
    }

    /**
     * The host's handlers, stored in the bindings. A RecommendItemListener only marks recommended
     * scenes as tappable (SceneClickListener opens them); the goods handlers receive the tapped
     * goods id.
     */
    public interface RecommendItemListener {
    }

    /** Favourite tap on a goods card. */
    public interface GoodsItemListener {
        void onItemClick(String goodsId);
    }

    /** Tap on a goods card. */
    public interface GoodsClickListener {
        void onGoodsClick(String goodsId);
    }

    /**
     * Re-binds goods and goods-list rows whose data is non-null, using each entry's index in items
     * as its adapter position. For example, goods rows at indexes 2 and 5 notify positions 2 and
     * 5. Other rows, and goods rows with null data, are left untouched.
     */
    public void refreshGoodsItems() {
        int pos = 0;
        for (SceneItem item : items) {
            if (item.data != null) {
                if (item.type == ItemType.GOODS || item.type == ItemType.GOODS_LIST) {
                    notifyItemChanged(pos);
                }
            }
            pos++;
        }
    }

    /**
     * Builds the holder for one view type. Each creator is stored in factories and called from
     * onCreateViewHolder with the adapter's fragment.
     */
    public interface ViewHolderCreator {
        BaseViewHolder create(RenteNorFragment fragment, ViewGroup parent);
    }
}
