/*
 * Drives a staggered grid of favorite goods: a full-width keyword header at position 0, goods
 * cards after it, and, while loggedIn is false, a full-width row with refresh and
 * location-settings buttons at position 3. getItemViewType maps each position to a ViewType id,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches on the type
 * stored in that holder. When it binds a goods card it shifts the list index past the function
 * row. The methods share state through items, header, loggedIn, functionView and listOffset. A
 * list shorter than two still reports a fixed minimum row count, and the spare card slots are
 * collapsed to zero size by hideView and restored on a later bind.
 */
package app.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.coordinate.model.StoreStockResponse;
import ui.item.ListState;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.NetUtilKt;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class FavoriteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be a FavoriteFragment whenever a goods row is bound, because onBindViewHolder casts it;
     * it also supplies the context, resources and strings for every row.
     */
    public RenteNorFragment fragment;

    // Adapter position of the favorite function row
    public int listOffset = ViewType.VIEW_TYPE_FAVORITE_FUNCTION.span + 2;

    public LayoutInflater inflater;
    /**
     * getItemCount treats null as an empty list, but binding a goods row calls items.size()
     * without a null check.
     */
    public List<StoreStockResponse.StoreStockGoods> items;
    /**
     * Supplies the top row's keyword and is passed to FavoriteFragment.setListVisible; it may be
     * null for the top row, but the empty-list branch reads header.tab.
     */
    public ListState header;

    /**
     * Starts from CommonUtils.isLocationEnabled; while false, the function row holds position 3
     * and goods past it shift by one index. hideFunctionView sets it to true.
     */
    public boolean loggedIn;
    /**
     * Overwritten with the last position passed to getItemViewType.
     */
    public int indexType;
    /**
     * Set when the function row is bound; hideFunctionView signals a removal only when this is
     * non-null.
     */
    public View functionView;

    public FavoriteListAdapter(RenteNorFragment fragment) {
        this.fragment = fragment;

        inflater = LayoutInflater.from(fragment.getContext());

        loggedIn = CommonUtils.isLocationEnabled(this.fragment.getContext());
    }

    /**
     * Worked trace with 4 items: headers becomes 1 + (4 + 1) = 6. Position 0 gives TOP id 1;
     * position 3 gives FUNCTION id 3 while loggedIn is false and LIST id 2 otherwise; positions 1,
     * 2, 4, 5 and 6 give LIST; 7 and above give 0.
     */
    @Override
    public int getItemViewType(int position) {
        ViewType id = ViewType.VIEW_TYPE_LIST;
        int headers = id.span;
        int max = 0;
        this.indexType = position;
        if (items != null) {
            max = items.size() + headers;
        }

        headers = id.span + max;
        if (position == 0) {
            return ViewType.VIEW_TYPE_TOP.id;
        } else if (position != 3) {
            if (position > headers)
                return 0;
            else return id.id;
        } else if (!loggedIn || position > headers)
            // position 3 holds the function row unless it has been removed
            return ViewType.VIEW_TYPE_FAVORITE_FUNCTION.id;
        else return id.id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreStockResponse.StoreStockGoods goods;

        NetUtilKt.shortStacktrace();

        // Every holder made by onCreateViewHolder is a BaseHolder, and the branch taken follows
        // the ViewType stored at creation, not the position.
        if (holder instanceof FavoriteListAdapter.BaseHolder) {

            BaseHolder hd = (BaseHolder) holder;

            switch (hd.viewType) {

                case VIEW_TYPE_TOP:
                    NetUtilKt.shortStacktrace();

                    // The header is made to span every grid column on each bind; this cast
                    // requires a StaggeredGridLayoutManager.
                    StaggeredGridLayoutManager.LayoutParams set_top_params =
                            (StaggeredGridLayoutManager.LayoutParams) hd.itemView.getLayoutParams();
                    set_top_params.setFullSpan(true);

                    // A null header or an empty keyword hides the keyword text with GONE.
                    String kw = header != null ? header.keyword : "";
                    boolean isEmptyKeyword = TextUtils.isEmpty(kw);
                    TextView tv = hd.itemView.findViewById(R.id.favorite_keyword_text);
                    tv.setText(kw);
                    tv.setVisibility(isEmptyKeyword ? View.GONE : View.VISIBLE);

                    NetUtilKt.shortStacktrace();
                    break;

                case VIEW_TYPE_LIST:

                    FavoriteFragment fr = (FavoriteFragment) this.fragment;
                    // items must be non-null here; an empty list takes the else branch, which
                    // collapses the slot and tells the fragment to show its empty state.
                    if (items.size() != 0) {
                        // Subtracting the LIST span of 1 steps past the top row, so position 1
                        // becomes index 0.
                        int cal_position = position - ViewType.VIEW_TYPE_LIST.span;

                        // A height of 0 means hideView collapsed this recycled view earlier;
                        // VISIBLE and WRAP_CONTENT make it usable for a goods item again.
                        if (holder.itemView.getLayoutParams().height == 0) {

                            View itemView = holder.itemView;

                            NetUtilKt.shortStacktrace();
                            itemView.setVisibility(View.VISIBLE);

                            RecyclerView.LayoutParams params =
                                    (RecyclerView.LayoutParams) itemView.getLayoutParams();

                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            itemView.setLayoutParams(params);
                            NetUtilKt.shortStacktrace();
                        }

                        // With one item, getItemCount still reports listOffset rows, so index 1 is
                        // a filler slot and is collapsed.
                        if (items.size() == 1 && cal_position == 1) {
                            hideView(holder.itemView);
                        } else {
                            NetUtilKt.shortStacktrace();
                            // skip the slot taken by the function row
                            if (cal_position > listOffset - 2 && !loggedIn) {
                                // Example with loggedIn false: position 4 gives cal_position 3,
                                // cut to 2, so items.get(2) follows items 0 and 1 at positions 1
                                // and 2.
                                cal_position--;
                            }
                            // An index at or past the list size binds no goods data.
                            if (cal_position < items.size()) {
                                goods = items.get(cal_position);

                                FavoriteSelectImageView favoriteToggle = holder.itemView.findViewById(R.id.favorite_toggle);
                                // The toggle is bound to this goods item's itemId and is always
                                // shown as activated.
                                favoriteToggle.setSelectListener(goods.itemId, new FavoriteSelectListener(this, goods));
                                favoriteToggle.setActivated(true);
                                holder.itemView.setOnClickListener(new FavoriteItemClickListener2(this, goods));
                                View itemView1 = holder.itemView;
                                LoadingImageView iv = itemView1.findViewById(R.id.photo);
                                iv.findViews();

                                iv.setImageScaleType(ImageView.ScaleType.FIT_XY);
                                // The placeholder background cycles through four shades by index:
                                // 0, 4 and 8 use shade 1, 5 uses shade 2, and 3 uses shade 4.
                                int i = cal_position % 4;
                                int id = R.color.placeholder_shade_1;
                                if (i == 3) {
                                    id = R.color.placeholder_shade_4;
                                } else if (i == 2) {
                                    id = R.color.placeholder_shade_3;
                                } else if (i == 1) {
                                    id = R.color.placeholder_shade_2;
                                }

                                iv.setBackgroundColor(this.fragment.getResources().getColor(id));

                                ViewGroup.LayoutParams tmp_present_params = itemView1.getLayoutParams();
                                // Image height comes from note and width from remark.
                                // Integer.parseInt throws NumberFormatException when either is
                                // null or not a decimal integer, which ends this bind.
                                int h = Integer.parseInt(goods.note);
                                int w = Integer.parseInt(goods.remark);

                                // Each card is set to half the screen width in pixels, while the
                                // image takes the parsed pixel sizes.
                                tmp_present_params.width =
                                        this.fragment.getContext().getResources().getDisplayMetrics().widthPixels / 2;

                                ViewGroup.LayoutParams image_params = iv.getLayoutParams();

                                image_params.height = h;
                                image_params.width = w;
                                // An empty image path only hides the loading indicator; otherwise
                                // the URL from CommonUtils.toImageUrl is loaded into the view.
                                if (TextUtils.isEmpty(goods.img)) {
                                    iv.setLoadingVisible(false);
                                } else {
                                    ImageLoader loader = new ImageLoader(this.fragment);
                                    loader.loadImage(CommonUtils.toImageUrl(goods.img), iv, null);
                                }

                                View itemView2 = holder.itemView;
                                ((TextView) itemView2.findViewById(R.id.name_text)).setText(goods.goodsName);
                                ((TextView) itemView2.findViewById(R.id.favorite_brand_text)).setText(goods.brandName);
                                ((TextView) itemView2.findViewById(R.id.color_text)).setText(this.fragment.getString(R.string.favorite_color_format, goods.colorName2));

                                ((TextView) itemView2.findViewById(R.id.size_text)).setText(this.fragment.getString(R.string.favorite_size_format, goods.sizeName2));

                                TextView tv2 = itemView2.findViewById(R.id.goods_price_text);
                                // The sale format and colour apply only when salePrice and
                                // cutRatio are both non-empty; otherwise the regular price is
                                // shown in the normal price colour.
                                boolean isExistEventPrice = !TextUtils.isEmpty(goods.salePrice) && !TextUtils.isEmpty(goods.cutRatio);

                                String str = isExistEventPrice ? this.fragment.getString(R.string.sale_price_ratio_format, CommonUtils.formatYenPrice(goods.salePrice), goods.cutRatio) : CommonUtils.formatYenPrice(goods.price);
                                tv2.setText(str);
                                int color = isExistEventPrice ? R.color.sale_price_text : R.color.favorite_price_text;

                                tv2.setTextColor(this.fragment.getResources().getColor(color));

                                LinearLayout ll = holder.itemView.findViewById(R.id.content_container);
                                if (ll != null) {
                                    // Odd and even indices get different gravities, so content
                                    // aligns differently in alternating cards.
                                    ll.setGravity(cal_position % 2 != 0 ? 8388611 : 8388613);
                                }
                                NetUtilKt.shortStacktrace();
                            }

                            // Passed false on every bound goods row; the empty-list branch below
                            // passes true.
                            fr.setListVisible(header, false);

                        }
                    } else {
                        // header must be non-null here, since header.tab is read before the slot
                        // is collapsed.
                        StringBuilder sb = new StringBuilder();
                        sb.append("showEmptyView :");
                        sb.append(header.tab);
                        sb.toString();
                        hideView(holder.itemView);
                        fr.setListVisible(header, true);
                    }
                    break;

                // The function row carries no goods data; binding records the view for
                // hideFunctionView and attaches the refresh and location-settings listeners.
                case VIEW_TYPE_FAVORITE_FUNCTION:
                    View functionItemView = hd.itemView;

                    NetUtilKt.shortStacktrace();
                    FrameLayout fresh_btn = functionItemView.findViewById(R.id.favorite_refresh_button);
                    functionView = functionItemView;
                    fresh_btn.setOnClickListener(new FavoriteRefreshClickListener(this));

                    LinearLayout setPos =
                            functionItemView.findViewById(R.id.location_settings_button);
                    setPos.setOnClickListener(new LocationSettingsClickListener(this));

                    NetUtilKt.shortStacktrace();

            }
        }
        NetUtilKt.shortStacktrace();
    }

    /**
     * The viewType id is found by a linear search over the ViewType constants; an id with no
     * match, such as 0, resolves to VIEW_TYPE_INVALID.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewType[] viewTypes = ViewType.values();
        int listSize = viewTypes.length;
        ViewType id = ViewType.VIEW_TYPE_INVALID;

        ViewType type = id;
        for (byte b = 0; b < listSize; b++) {
            type = viewTypes[b];
            if (type.id == viewType)
                break;
            type = id;

        }

        String str = "onCreateViewHolder id = " + type + " viewType = " + viewType;

        StaggeredGridLayoutManager.LayoutParams lp =
                new StaggeredGridLayoutManager.LayoutParams(-2, -2);
        View view;

        switch (type) {

            case VIEW_TYPE_TOP:
                FavoriteListAdapter.TopHolder topHolder = TopHolder.create(fragment.getContext(),
                        inflater, parent, type);
                return topHolder;
            case VIEW_TYPE_LIST:
                FavoriteListAdapter.FavoriteItemHolder itemHolder = FavoriteListAdapter.FavoriteItemHolder.create(fragment.getContext(),
                        inflater, parent, type);
                return itemHolder;
            case VIEW_TYPE_FAVORITE_FUNCTION:
                view = inflater.inflate(R.layout.item_favorite_function, parent, false);
                // The function row is made full-span here at creation, while the top row is made
                // full-span on each bind. It uses FavoriteItemHolder but stores FUNCTION as its
                // type, so it binds through the FUNCTION branch.
                lp.setFullSpan(true);
                lp.setMargins(0, 0, 0, (int) fragment.getResources().getDimension(R.dimen.favorite_function_margin_bottom));
                view.setLayoutParams(lp);
                return new FavoriteItemHolder(fragment.getContext(), parent, view, type);

        }

        return null;
    }

    /**
     * The changed position is the type's span plus the list size, or plus 1 for a null or empty
     * list. For example, LIST with 4 items notifies position 5, and TOP with an empty list
     * notifies position 1.
     */
    public final void notifyTypeChanged(FavoriteListAdapter.ViewType paramViewType) {
        int indexType;
        if (items != null && !items.isEmpty()) {
            indexType = this.items.size();
        } else {
            indexType = 1;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("offsetNotifyItemChanged=");
        sb.append(paramViewType.span + indexType);
        sb.append(", indexType:");
        sb.append(paramViewType);
        sb.append(", article:");
        sb.append(indexType);
        sb.toString();
        notifyItemChanged(paramViewType.span + indexType);
    }

    /**
     * Sets loggedIn to true even when no function view was bound. getItemCount then drops the
     * function slot and list indices stop shifting. Calls notifyItemRemoved with listOffset (3).
     */
    public void hideFunctionView() {

        NetUtilKt.shortStacktrace();
        View view = this.functionView;
        // After the first call loggedIn is true, so the removal is signalled at most once; later
        // calls only set the flag again.
        if (view != null && !this.loggedIn) {
            int i = this.listOffset;
            notifyItemRemoved(i);
        }

        this.loggedIn = true;
        NetUtilKt.shortStacktrace();
    }

    /**
     * Collapses the row to GONE at zero size instead of removing it, so the adapter count stays
     * the same; onBindViewHolder restores rows whose height is 0. The params must be
     * RecyclerView.LayoutParams.
     */
    public final void hideView(View paramView) {

        NetUtilKt.shortStacktrace();
        paramView.setVisibility(View.GONE);
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) paramView.getLayoutParams();
        params.height = 0;
        params.width = 0;
        paramView.setLayoutParams(params);
        NetUtilKt.shortStacktrace();
    }

    /**
     * Keeps the caller's list reference; every row may have changed.
     */
    public void setItems(List<StoreStockResponse.StoreStockGoods> paramList) {
        NetUtilKt.shortStacktrace();
        this.items = paramList;
        // A full refresh is needed because the list size changes both getItemCount and where goods
        // sit relative to the function row.
        notifyDataSetChanged();
        NetUtilKt.shortStacktrace();
    }

    /**
     * Both positions are shifted past the full-width header (countFullSpan is 1). Example:
     * paramInt1 0 and paramInt2 5 with loggedIn false give header 2 and segment 3, so
     * notifyItemRangeChanged(1, 2) and then notifyItemRangeChanged(3, 3) are called.
     */
    public void onItemsMoved(int paramInt1, int paramInt2) {
        NetUtilKt.shortStacktrace();
        int paramInt1_header = paramInt1 + ViewType.countFullSpan();
        int header = this.listOffset;

        if (!this.loggedIn)
            header--;

        if (paramInt2 > this.listOffset) {

            // With loggedIn true, header stays 3, so paramInt1 0 and paramInt2 5 give segment 2,
            // then notifyItemRangeChanged(1, 3) and notifyItemRangeChanged(4, 2).
            int segment = paramInt2 - header;
            notifyItemRangeChanged(paramInt1_header, paramInt2 - segment);
            notifyItemRangeChanged(header + ViewType.countFullSpan(), segment);

        } else {
            // At or below listOffset the range is not split: paramInt1 0 and paramInt2 3 give one
            // notifyItemRangeChanged(1, 3).
            notifyItemRangeChanged(paramInt1_header, paramInt2);
        }

        NetUtilKt.shortStacktrace();
    }

    /**
     * Example: 5 items with loggedIn false give 1 + 5 + 1 = 7 rows. A non-null list under two
     * items returns listOffset plus the function slot, 3 or 4 rows, and binding collapses its
     * spare goods slots; a null list returns 1 or 2.
     */
    @Override
    public int getItemCount() {
        List<StoreStockResponse.StoreStockGoods> items_tmp = this.items;
        int size = 0;
        if (items_tmp != null)
            size = items_tmp.size();

        int favoriteHeader = ViewType.countFullSpan();

        boolean favoriteFunction = !this.loggedIn;

        int favoriteFunction_size = favoriteFunction ? 1 : 0;
        favoriteHeader += size + favoriteFunction_size;
        if (this.items != null && this.items.size() < 2)
            return this.listOffset + favoriteFunction_size;
        else
            return favoriteHeader;
    }

    /**
     * Clears the photo so a reused card does not show the previous goods image; holders without a
     * photo view are skipped.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        LoadingImageView view = holder.itemView.findViewById(R.id.photo);
        if (view != null)
            view.setImageDrawable(null);
    }

    /**
     * The ViewType stored here, not the adapter position, decides which branch onBindViewHolder
     * takes.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {
        public final FavoriteListAdapter.ViewType viewType;

        public BaseHolder(View param1View, FavoriteListAdapter.ViewType param1ViewType) {
            super(param1View);
            this.viewType = param1ViewType;
        }
    }

    /**
     * Serves goods cards through create and the function row through the four-argument
     * constructor.
     */
    public static class FavoriteItemHolder extends FavoriteListAdapter.BaseHolder {
        public FavoriteItemHolder(Context ctx, ViewGroup parent, View view, FavoriteListAdapter.ViewType vt) {
            super(view, vt);
        }

        public FavoriteItemHolder(View param1View, FavoriteListAdapter.ViewType param1ViewType) {
            super(param1View, param1ViewType);
        }

        public static FavoriteListAdapter.FavoriteItemHolder create(Context ctx, LayoutInflater in, ViewGroup parent, FavoriteListAdapter.ViewType vt) {
            View view = in.inflate(R.layout.item_favorite_goods, parent, false);
            return new FavoriteListAdapter.FavoriteItemHolder(view, vt);
        }
    }

    /**
     * Built by create from the header layout that holds the keyword text.
     */
    public static class TopHolder extends FavoriteListAdapter.BaseHolder {
        public static FavoriteListAdapter.TopHolder create(Context ctx, LayoutInflater in, ViewGroup parent, FavoriteListAdapter.ViewType vt) {
            View view = in.inflate(R.layout.item_favorite_header, parent, false);
            return new FavoriteListAdapter.TopHolder(view, vt);
        }

        public TopHolder(View param1View, FavoriteListAdapter.ViewType param1ViewType) {
            super(param1View, param1ViewType);
        }
    }

    /**
     * Each constant is (id, span, fullSpan). id is what getItemViewType returns and
     * onCreateViewHolder matches, span is the position offset used for indices and notifications,
     * and fullSpan marks rows counted by countFullSpan. FUNCTION's span of 1 gives listOffset 1 +
     * 2 = 3.
     */
    public enum ViewType {
        VIEW_TYPE_INVALID(-1, -1, false),
        VIEW_TYPE_TOP(1, 0, true),
        VIEW_TYPE_LIST(2, 1, false),
        VIEW_TYPE_FAVORITE_FUNCTION(3, 1, false);

        public int id;
        public boolean fullSpan;
        public int span;

        ViewType(int param1Int1, int param1Int2, boolean param1Boolean) {
            this.id = param1Int1;
            this.span = param1Int2;
            this.fullSpan = param1Boolean;
        }

        // Number of view types that take the full width of the grid
        public static int countFullSpan() {
            // Only TOP has fullSpan true, so this returns 1; getItemCount and onItemsMoved add it,
            // so another full-span type would shift both.
            FavoriteListAdapter.ViewType[] types = FavoriteListAdapter.ViewType.values();
            int size = types.length;
            byte b = 0;

            for (int i = 0; i < size; i++) {
                if (types[i].fullSpan)
                    b++;
            }
            return b;
        }
    }
}
