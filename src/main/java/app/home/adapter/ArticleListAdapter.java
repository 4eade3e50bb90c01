/*
 * Binds a RecyclerView laid out as a staggered grid. Adapter position 0 is a full-span header
 * built from the header Label, and positions 1 through items.size() are product cards built from
 * items. getItemViewType and getItemCount work out the row kind and the row count from the
 * ViewType enum. onCreateViewHolder inflates a holder tagged with that kind, and onBindViewHolder
 * branches on the tag. Each card looks up its favorite state in the GoodsFavoriteManager cache to
 * choose its text color and the heart view state, and switches between the regular and the sale
 * price display.
 */
package app.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talbeza.android.abfsdk.R;

import app.util.ColorScheme;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.SkuDetail;
import app.data.GoodsFavoriteManager;
import ui.item.ItemWrapper;
import ui.item.Label;

import java.util.List;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Product list adapter.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** RecyclerViewの種別ID とオフセット codeは必ずユニークにする*/
    public enum ViewType {
        VIEW_TYPE_INVALID(-1, -1, false),
        /**
         * Only TOP is visible, so getItemCount adds exactly one row for it. The LIST offset of 1
         * is subtracted from an adapter position to get the index into items.
         */
        VIEW_TYPE_TOP(1, 0, true),
        VIEW_TYPE_LIST(2, 1, false);
        /** id */
        public int code;

        /** 配列のオフセット */
        public int offset;

        /** 表示フラグ */
        public boolean visible;

        ViewType(int code, int offset, boolean visible) {
            this.code = code;
            this.offset = offset;
            this.visible = visible;
        }
    }


    /**
     * Host fragment: its context, resources and strings are read on every bind, and it is handed
     * to each ImageLoader and click listener.
     */
    public RenteNorFragment fragment;

    public LayoutInflater inflater;

    /**
     * May be null. getItemCount then returns 1, so only the header row is bound and the list
     * branch, which reads items without a null check, is never reached.
     */
    public List<ItemWrapper> items;

    /**
     * colors.a is the normal card text color and colors.c the favorite one, applied to the genre,
     * brand, price and status text alike.
     */
    public ColorScheme colors;

    // ヘッダ情報
    public Label header;

    /**
     * The inflater is created once from the fragment's context, so the fragment must already have
     * a context when the adapter is built.
     */
    public ArticleListAdapter(RenteNorFragment fragment, ColorScheme colors) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.colors = colors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the int code back to its enum constant. A code that matches no constant, such as
        // the 0 that getItemViewType returns past the last row, stays VIEW_TYPE_INVALID and
        // reaches the default case, which returns null.
        ViewType id = ViewType.VIEW_TYPE_INVALID;
        for (ViewType type : ViewType.values()) {
            if (type.code == viewType) {
                //見つかった
                id = type;
                break;
            }
        }

        String message = "onCreateViewHolder id = " + id + " viewType=" + viewType;

        RecyclerView.ViewHolder holder = null;
        switch (id) {
            case VIEW_TYPE_TOP:
                holder = TopViewHolder.create(fragment.getContext(), inflater, parent, id);
                break;

            case VIEW_TYPE_LIST:
                holder = ListViewHolder.create(fragment.getContext(), inflater, parent, id);
                break;

            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        // Only holders created by this adapter carry a viewType; any other holder is left as it
        // is.
        if (!(h instanceof BaseViewHolder)) {
            return;
        }

        final BaseViewHolder holder = (BaseViewHolder)h;
        switch (holder.viewType) {
            case VIEW_TYPE_TOP: // headerエリア
                if (header == null) {
                    //表示するものがない時

                } else {
                    // 表示
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    // Makes the header span every column of the staggered grid instead of taking
                    // one cell.
                    layoutParams.setFullSpan(true);

                    ((TextView)holder.itemView.findViewById(R.id.title)).setText(header.name);
                    TextView text =  ((TextView)holder.itemView.findViewById(R.id.description));
                    // The description is parsed as HTML and is set only when non-empty, so an
                    // empty comment leaves the view's current text in place.
                    if (!TextUtils.isEmpty(header.comment)) {
                        text.setText(Html.fromHtml(header.comment));
                    }

                    LoadingImageView productImage = (LoadingImageView) holder.itemView.findViewById(R.id.image);
                    productImage.findViews();
                    // The loading indicator is shown only when there is an image path to load;
                    // that path is inserted into a fixed image host URL.
                    boolean isDisplay = !TextUtils.isEmpty(header.src);
                    if (isDisplay) {
                        new ImageLoader(fragment).load(String.format("https://img.shop.example/%s", header.src), productImage, null);
                    }
                    productImage.setLoadingVisible(isDisplay);
                }
                break;
            case VIEW_TYPE_LIST: // list
            {
                // Converts the adapter position to an index into items, e.g. position 3 minus the
                // LIST offset of 1 gives p = 2. The size check skips binding for any position past
                // the list.
                final int p = position - holder.viewType.offset;
                if (p < items.size()) {
                    final ItemWrapper wrapper = items.get(p);
                    GoodsItem item = wrapper.goodsItem;

                    //お気に入りか
                    SkuDetail findItem = GoodsFavoriteManager
                        .getInstance()
                        .findCachedGoods(item.goods);
                    // A cached favorite entry for this goods code marks the card as a favorite,
                    // which drives the text color and the heart view below.
                    final boolean isFavorite = findItem != null ? true : false;

                    LoadingImageView productImage = (LoadingImageView) holder.itemView.findViewById(R.id.image);
                    productImage.findViews();
                    productImage.setImageScaleType(ImageView.ScaleType.FIT_XY);
                    // 背景色 4種の色を切り替える
                    int idx = p % 4;
                    int colorResId = R.color.placeholder_shade_1;
                    if (idx == 1) {
                        colorResId = R.color.placeholder_shade_2;
                    } else if (idx == 2) {
                        colorResId = R.color.placeholder_shade_3;
                    } else if (idx == 3) {
                        colorResId = R.color.placeholder_shade_4;
                    }
                    productImage.setBackgroundColor(fragment.getResources().getColor(colorResId));

                    //クリックイベントを設定
                    holder.itemView.setOnClickListener(new FavoriteItemClickListener(this,wrapper));

                    productImage.setEmptyTextSize(R.integer.loading_empty_text_size_grid);

                    // ImageViewのサイズを調整する
                    int height = Integer.parseInt(item.note);
                    // item.note holds the image height and item.remark the width, both as decimal
                    // strings in pixels. A non-numeric value makes parseInt throw
                    // NumberFormatException and the bind stops there.
                    int width = Integer.parseInt(item.remark);
                    ViewGroup.LayoutParams imageLayout = productImage.getLayoutParams();
                    imageLayout.height = height;
                    imageLayout.width = width;
                    productImage.setImageScaleType(ImageView.ScaleType.FIT_XY);

                    // 画像。無いときはローディング表示を隠す。
                    if (!TextUtils.isEmpty(item.img)) {
                        // CommonUtils.toImageUrl builds the full URL from the stored path. With no
                        // path, only the loading indicator is hidden and the shaded background
                        // remains.
                        new ImageLoader(fragment).load(
                                CommonUtils.toImageUrl(item.img),
                                productImage, null);
                    } else {
                        productImage.setLoadingVisible(false);
                    }

                    // 商品情報（コード、商品名など）
                    TextView genreView = (TextView) holder.itemView.findViewById(R.id.genre_text);
                    genreView.setText(item.genreName);
                    TextView brandView = (TextView) holder.itemView.findViewById(R.id.brand_text);
                    brandView.setText(item.brandName);

                    final TextView priceView = (TextView) holder.itemView.findViewById(R.id.price);
                    final TextView salePriceView = (TextView) holder.itemView.findViewById(R.id.sale_price);

                    priceView.setText(CommonUtils.formatYenPrice(item.price));
                    priceView.setVisibility(View.VISIBLE);

                    // 取り消し線をいったん外す。
                    final TextPaint paint = priceView.getPaint();
                    // A recycled view may still carry the strike-through set by the sale branch
                    // below, so the flag is subtracted only when it is present. Subtracting it
                    // unconditionally would alter other flag bits.
                    if ((priceView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                        paint.setFlags(priceView.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    String salePriceString = item.salePrice;
                    TextView kataSale = (TextView) holder.itemView.findViewById(R.id.kata_sale);
                    final Resources r = this.fragment.getResources();
                    // Keyword that, when found inside goodsStatus, switches the sale price to the
                    // badge style.
                    final String kataSaleString = this.fragment.getString(R.string.goods_status_sale_keyword);

                    int fontColor = isFavorite?
                        colors.c : //お気に入り
                        colors.a; //通常

                    genreView.setTextColor(fontColor);
                    priceView.setTextColor(fontColor);
                    brandView.setTextColor(fontColor);
                    kataSale.setTextColor(fontColor);

                    boolean isSale = false;
                    // A non-empty salePrice marks the item as on sale. The regular price is
                    // hidden, and the sale view shows the formatted sale price together with
                    // item.cutRatio through the sale_price_ratio_format string.
                    if (!TextUtils.isEmpty(salePriceString)) {
                        isSale = true;
                        priceView.setVisibility(View.GONE);
                        final TextPaint paintOfPrice = priceView.getPaint();
                        paintOfPrice.setFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        paintOfPrice.setAntiAlias(true);
                        salePriceView.setText(fragment.getString(R.string.sale_price_ratio_format, CommonUtils.formatYenPrice(salePriceString), item.cutRatio));
                        // ステータスにセール表記を含む場合は背景・テキストの色を変えてスタイルを変える。
                        // それ以外の場合は通常のスタイル
                        String goodsStatus = item.goodsStatus;
                        // Each branch sets both the background and the text color, so a recycled
                        // view does not keep the colors of the other style.
                        if (goodsStatus != null && goodsStatus.contains(kataSaleString)) {
                            salePriceView.setBackgroundColor(r.getColor(R.color.sale_badge_background));
                            salePriceView.setTextColor(r.getColor(R.color.sale_badge_text));
                            salePriceView.setPadding(r.getDimensionPixelSize(R.dimen.sale_badge_padding_left),
                                    r.getDimensionPixelSize(R.dimen.sale_badge_padding_top),
                                    r.getDimensionPixelSize(R.dimen.sale_badge_padding_right),
                                    r.getDimensionPixelSize(R.dimen.sale_badge_padding_bottom));
                            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout.setMargins(r.getDimensionPixelSize(R.dimen.sale_badge_margin_left),
                                    r.getDimensionPixelSize(R.dimen.sale_badge_margin_top),
                                    r.getDimensionPixelSize(R.dimen.sale_badge_margin_right),
                                    r.getDimensionPixelSize(R.dimen.sale_badge_margin_bottom));
                            salePriceView.setLayoutParams(layout);
                        } else {
                            salePriceView.setBackgroundColor(this.fragment.getResources().getColor(R.color.sale_price_background));
                            salePriceView.setTextColor(this.fragment.getResources().getColor(R.color.sale_price_text));
                        }
                    }

                    // セール表記
                    salePriceView.setVisibility(isSale ? View.VISIBLE : View.GONE);

                    // Any non-empty goodsStatus is shown in brackets in kataSale, whether or not
                    // it contains the sale keyword; an empty status hides the label.
                    boolean isKata = false;
                    if (!TextUtils.isEmpty(item.goodsStatus)) {
                        isKata = true;
                        kataSale.setText(fragment.getString(R.string.goods_status_bracket_format, wrapper.goodsItem.goodsStatus));
                    }

                    // KATAの表示
                    kataSale.setVisibility(isKata ? View.VISIBLE : View.GONE);

                    // お気に入りチェックを処理
                    FavoriteSelectImageView imageView = (FavoriteSelectImageView) holder.itemView.findViewById(R.id.cart_status);
                    // The select listener is bound to this goods code, and activated mirrors the
                    // favorite state read above, so the heart agrees with the card's text color.
                    imageView.setSelectListener(item.goods, new FavoriteSelectMessageListener(this));
                    imageView.setActivated(isFavorite);
                }
            } break;
            default:
                break;
        }
    }


    /**
     * Redraws the one row of the given type: TOP maps to position 0, and LIST maps to size - 1 + 1
     * = size, the last card. With 5 items LIST gives 5; with null or empty items size counts as 1,
     * giving position 1.
     */
    public final void notifyTypeChanged(ViewType type) {
        int size = items != null && !items.isEmpty()? items.size() : 1; //アイテムがなかったら1とする

        // 種別のオフセットを追加
        int offset = type == ViewType.VIEW_TYPE_TOP ? type.offset : size - 1 + type.offset;

        new StringBuilder("offsetNotifyItemChanged=").append(offset).append(", indexType:").append(type).append(", article:").append(size).toString();
        //再描画
        notifyItemChanged(offset);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder h) {
        // Both layouts have an image view with this id. Clearing its drawable keeps a reused
        // holder from showing the previous product's image before the next load finishes.
        LoadingImageView productImage = (LoadingImageView) h.itemView.findViewById(R.id.image);
        if (productImage != null) {
            productImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        int listArticleSize = (items != null ? items.size(): 0);
        // Position 0 is the header, and positions 1 through size + 1 report LIST, which covers
        // every row getItemCount allows (the last row is at size). Anything beyond that returns 0,
        // which matches no ViewType code.
        if (position == 0) {
            //トップヘッダ
            return ViewType.VIEW_TYPE_TOP.code;
        } else if (position <= (listArticleSize + ViewType.VIEW_TYPE_LIST.offset)) {
            return ViewType.VIEW_TYPE_LIST.code;
        }

        // 範囲外
        return 0;
    }

    @Override
    public int getItemCount() {

        int count = 0;
        if (items != null) {
            count = items.size();
        }

        //Viewタイプの数
        for (ViewType value: ViewType.values()) {
            // Adds one row per visible ViewType. Only TOP is visible, so the total is items.size()
            // + 1, e.g. 6 for 5 items.
            if (value.visible) {
                count++;
            }
        }
        return count;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fixed at creation in onCreateViewHolder; onBindViewHolder switches on it rather than on
         * the position.
         */
        public final ViewType viewType;

        public BaseViewHolder(View itemView, ViewType viewType, FavoriteItemClickListener clickListener) {
            super(itemView);
            this.viewType = viewType;
        }
    }

    public static class TopViewHolder extends BaseViewHolder {
        public TopViewHolder(View itemView, ViewType t) {
            super(itemView, t, null);
        }

        public static TopViewHolder create(Context context,
                LayoutInflater inflater, ViewGroup parent, ViewType t) {
            // Inflated with attachToRoot false, since RecyclerView attaches the view itself. The
            // parent still supplies the layout params, which the header bind casts to
            // StaggeredGridLayoutManager.LayoutParams.
            View v = inflater.inflate(R.layout.item_article_list_header, parent, false);
            return new TopViewHolder(v, t);
        }
    }
    public static class ListViewHolder extends BaseViewHolder {
        public ListViewHolder(View itemView, ViewType t) {
            super(itemView, t, null);
        }

        public static ListViewHolder create(Context context,
                LayoutInflater inflater, ViewGroup parent, ViewType t) {
            // The card layout must contain the image, genre, brand, price, sale, status and
            // cart_status views that the list bind looks up.
            View v = inflater.inflate(R.layout.item_article_list_goods, parent, false);
            return new ListViewHolder(v, t);
        }
    }
}
