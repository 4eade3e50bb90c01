package app.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsListRequest;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

/**
 * The category strip of the search top screen (ProductListAdapter2's CATEGORY row). Each entry is
 * a spacer or a block of up to six categories, laid out as two lines of three tiles (image and
 * name). Blocks alternate TYPE_A and TYPE_B. The binding stored in typeData for a block type gives
 * the gender, whose catalog code goes with every tap, and the listener the tap is handed to.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Tiles per line of a block; a block holds two lines. */
    public static final int COLUMNS = 3;

    /**
     * code is the RecyclerView view type.
     */
    public enum CategoryRowType {
        INVALID(-1),
        SPACER(0),
        TYPE_A(1),
        TYPE_B(2);

        public final int code;

        CategoryRowType(int code) {
            this.code = code;
        }
    }

    /**
     * The gender whose catalog is shown; code is the catalog key the tap passes on.
     */
    public enum GenderFilter {
        MEN(GoodsListRequest.CategoryType.MENS.code),
        WOMEN(GoodsListRequest.CategoryType.WOMENS.code);

        public final String code;

        GenderFilter(String code) {
            this.code = code;
        }
    }

    /**
     * Marker for the object a block binding hands taps to (SelectionHolder).
     */
    public interface CategoryTag {}

    /**
     * The data of the block rows.
     */
    public static class CategoryRows {

        /** One category tile: description is the genre code, title its name. */
        public static class CategoryRowItem {
            public String description;
            public String title;
            public String imageUrl;
        }

        /** The categories of one block, in display order. */
        public static class CategoryRowGroup {
            public ArrayList<CategoryRowItem> items = new ArrayList<>();
        }

        /** Shared by every block of one type. */
        public static class CategoryRowBinding {
            public GenderFilter gender = GenderFilter.MEN;
            public CategoryTag listener;
        }
    }

    /**
     * Non-static, so every Row belongs to an adapter instance.
     */
    public class Row {
        public CategoryRowType type;
        public CategoryRows.CategoryRowGroup data;

        public Row(CategoryRowType type, CategoryRows.CategoryRowGroup data) {
            this.type = type;
            this.data = data;
        }
    }

    public RenteNorFragment fragment;
    public ArrayList<Row> entries = new ArrayList<>();
    /**
     * Keyed by row type. TYPE_A and TYPE_B start with a binding each, so callers can set gender and
     * listener on them.
     */
    public HashMap<CategoryRowType, Object> typeData = new HashMap<>();

    public CategoryAdapter(RenteNorFragment fragment) {
        this.fragment = fragment;
        typeData.put(CategoryRowType.TYPE_A, new CategoryRows.CategoryRowBinding());
        typeData.put(CategoryRowType.TYPE_B, new CategoryRows.CategoryRowBinding());
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report INVALID, which is drawn as a spacer.
        if (position < entries.size()) {
            return entries.get(position).type.code;
        }
        return CategoryRowType.INVALID.code;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == CategoryRowType.TYPE_A.code || viewType == CategoryRowType.TYPE_B.code) {
            return BlockHolder.create(context);
        }
        return SpacerHolder.create(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BlockHolder) || position >= entries.size()) {
            return;
        }
        Row row = entries.get(position);
        CategoryRows.CategoryRowBinding binding = (CategoryRows.CategoryRowBinding) typeData.get(row.type);
        ((BlockHolder) holder).bind(this, row.data, binding);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BlockHolder) {
            ((BlockHolder) holder).clear();
        }
    }

    public static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The gap at both ends of the strip.
     */
    public static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View view) {
            super(view);
        }

        public static SpacerHolder create(Context context) {
            View view = new View(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(dp(context, 12), dp(context, 1)));
            return new SpacerHolder(view);
        }
    }

    /**
     * One block: two lines of COLUMNS tiles. Tiles beyond the block's categories stay invisible,
     * so a short last block keeps the height of the others.
     */
    public static class BlockHolder extends RecyclerView.ViewHolder {
        public final ArrayList<View> tiles = new ArrayList<>();

        public BlockHolder(View view) {
            super(view);
        }

        public static BlockHolder create(Context context) {
            LinearLayout block = new LinearLayout(context);
            block.setOrientation(LinearLayout.VERTICAL);
            block.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            BlockHolder holder = new BlockHolder(block);
            int size = dp(context, 96);
            int margin = dp(context, 4);
            for (int line = 0; line < 2; line++) {
                LinearLayout lineLayout = new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int column = 0; column < COLUMNS; column++) {
                    LinearLayout tile = new LinearLayout(context);
                    tile.setOrientation(LinearLayout.VERTICAL);
                    tile.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(size,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tileParams.setMargins(margin, margin, margin, margin);
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tile.addView(image, new LinearLayout.LayoutParams(size, size));
                    TextView title = new TextView(context);
                    title.setGravity(Gravity.CENTER);
                    title.setMaxLines(2);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tile.addView(title, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lineLayout.addView(tile, tileParams);
                    holder.tiles.add(tile);
                }
                block.addView(lineLayout);
            }
            return holder;
        }

        /**
         * Fills the tiles from the group. A tap hands the binding's gender code and the tile's
         * category to ItemTagClickListener; without a binding the tiles are not clickable.
         */
        public void bind(CategoryAdapter adapter, CategoryRows.CategoryRowGroup group,
                         CategoryRows.CategoryRowBinding binding) {
            int count = group == null ? 0 : group.items.size();
            for (int i = 0; i < tiles.size(); i++) {
                LinearLayout tile = (LinearLayout) tiles.get(i);
                ImageView image = (ImageView) tile.getChildAt(0);
                TextView title = (TextView) tile.getChildAt(1);
                if (i >= count) {
                    tile.setVisibility(View.INVISIBLE);
                    tile.setOnClickListener(null);
                    image.setImageDrawable(null);
                    title.setText(null);
                    continue;
                }
                CategoryRows.CategoryRowItem item = group.items.get(i);
                tile.setVisibility(View.VISIBLE);
                title.setText(item.title);
                image.setImageDrawable(null);
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    new ImageLoader(adapter.fragment).load(item.imageUrl, image, null);
                }
                if (binding != null && binding.listener != null) {
                    GenderFilter gender = binding.gender != null ? binding.gender : GenderFilter.MEN;
                    tile.setOnClickListener(new ItemTagClickListener(adapter, binding, gender.code, item));
                } else {
                    tile.setOnClickListener(null);
                }
            }
        }

        /** Drops the images of a recycled block. */
        public void clear() {
            for (View tile : tiles) {
                ((ImageView) ((LinearLayout) tile).getChildAt(0)).setImageDrawable(null);
            }
        }
    }
}
