/*
 * Backs a staggered-grid product list with three row kinds: a full-span top spacer, one row per
 * ItemWrapper, and a full-span spacer for the global navigation at the end. getItemCount and
 * getItemViewType derive positions from the ViewType offsets, onCreateViewHolder maps the type
 * number back to a ViewType, and onBindViewHolder fills each row. A list row shows either a
 * coordinate summary or a product card with colour swatches, prices and a favourite toggle. The
 * colour chosen for each row is kept in the static selectedIds map, which binding writes and
 * openItem reads when a product is opened.
 */
package app.home.adapter;

import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.data.ColorSettings;
import app.data.GoodsFavoriteManager;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.GoodsListRequest;
import ui.item.ItemWrapper;
import app.util.ColorScheme;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.List;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import text.LogFormat;

/**
 * 商品一覧のRecyclerView用Adapter.
 */
public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies context, resources and strings for binding and image loading, plus the
     * current-fragment and click-lock checks used by openItem.
     */
    public RenteNorFragment fragment;

    /**
     * Provides the text colours: selectedColor for favourited products and defaultColor for all
     * others.
     */
    public ColorScheme colors;

    /** 一覧の位置ごとに選択中のカラーコードを保持する. */
    public static SparseArray<String> selectedIds = new SparseArray<>();

    /** 一覧の要素表示のためのビュー生成に必要とするインフレーター. */
    public LayoutInflater inflater;
    /** リスト先頭に追加で表示するビューの高さ. */
    public int topHeight = 0;

    /** 一覧の商品データ. */
    public List<ItemWrapper> items;
    public boolean hasMore;

    /**
     * ItemListAdapterのコンストラクタ.
     *
     * @param fragment 表示に用いるフラグメント
     * @param colors 色設定
     */
    public ItemListAdapter(RenteNorFragment fragment, ColorScheme colors) {
        // The inflater is built once from the fragment's context and handed to every view holder
        // factory in onCreateViewHolder.
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.colors = colors;

        this.fragment.getResources().getDimensionPixelOffset(R.dimen.icon_price_tax_width);
        this.fragment.getResources().getDimensionPixelOffset(R.dimen.icon_price_tax_height);
    }

    /**
     * 選択中のカラーコードを付けて商品詳細を開く.
     */
    public static void openItem(ItemListAdapter owner, ItemWrapper wrapper, int position) {
        // The goods id is read before the lock check, so wrapper and its goodsItem must be
        // non-null even when the tap ends up ignored.
        String commonId;
        commonId = wrapper.goodsItem.goods;

        String colorCode;

        // Details open only while this fragment is the current one and buttonClickLocked is false;
        // otherwise the tap does nothing. The colour code is the one stored for this list index in
        // selectedIds, and is null if no swatch matched during binding.
        if (owner.fragment.isCurrentFragment() && !owner.fragment.buttonClickLocked) {
            colorCode = selectedIds.get(position);
            owner.fragment.lockButtonClick();
            owner.fragment.showProductDetailsWithColor(wrapper.goodsItem.goods, colorCode);
        }
    }

    /**
     * Counts one row per item plus one for each ViewType marked alwaysShown, which are TOP and
     * DUMMY_GLOBALNAVI. For example three items give 3 + 2 = 5 rows, and a null or empty list
     * still gives 2.
     */
    @Override
    public int getItemCount() {
        int size = items != null ? items.size() : 0;
        for (ViewType vt : ViewType.values()) {
            if (vt.alwaysShown)
                size++;
        }

        return size;
    }

    /**
     * With n items, position 0 is the top spacer, positions 1 to n are products, and v = LIST
     * offset 1 + n is the navigation spacer. For n = 3, v = 4: position 0 is TOP, 1 to 3 are LIST,
     * 4 is DUMMY_GLOBALNAVI. Any later position returns 0, which matches no ViewType.
     */
    @Override
    public int getItemViewType(int position) {
        int size = items != null ? items.size() : 0;
        int v = ViewType.VIEW_TYPE_LIST.offset + size;
        if (position == 0) {
            return ViewType.VIEW_TYPE_TOP.type;
        } else if (position < v) {
            return ViewType.VIEW_TYPE_LIST.type;
        } else if (position - v == 0) {
            return ViewType.VIEW_TYPE_DUMMY_GLOBALNAVI.type;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Every holder this adapter creates is an ItemViewHolder; the switch below uses the
        // holder's own viewType rather than calling getItemViewType again.
        if (!(vh instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder ivh = (ItemViewHolder) vh;
        switch (ivh.viewType) {
            case VIEW_TYPE_TOP:
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) ivh.itemView.getLayoutParams();
                // The top spacer spans all grid columns; with topHeight 0 it is hidden so no gap
                // appears, otherwise its height is set to topHeight pixels.
                lp.setFullSpan(true);
                if (topHeight == 0) {
                    ivh.itemView.setVisibility(View.GONE);
                } else {
                    ivh.itemView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = ivh.itemView.getLayoutParams();
                    params.height = topHeight;
                    ivh.itemView.setLayoutParams(params);
                    ivh.itemView.invalidate();
                }
                break;
            case VIEW_TYPE_DUMMY_GLOBALNAVI: {
                StaggeredGridLayoutManager.LayoutParams lp2 = (StaggeredGridLayoutManager.LayoutParams) ivh.itemView.getLayoutParams();
                // Full span keeps the navigation spacer on its own line beneath every column.
                lp2.setFullSpan(true);
            }
            break;
            case VIEW_TYPE_LIST: {
                // The list offset is 1, so adapter position 1 binds items.get(0). When index is
                // not below items.size(), nothing is bound and the row keeps its previous content.
                int index = position - ivh.viewType.offset;

                if (index < items.size()) {

                    View listLayout = ivh.itemView.findViewById(R.id.list_layout);
                    View detailLayout = ivh.itemView.findViewById(R.id.detail_layout);

                    // The global filter decides the layout: in list mode an entry with an empty
                    // goods id and a non-empty coordinate is shown as a coordinate summary, and
                    // the method returns before the product card code runs. goods and coordinate
                    // must be non-null for these checks.
                    GoodsListRequest req = ColorSettings.instance.filter;
                    GoodsItem item = items.get(index).goodsItem;

                    if (req.listMode && item.goods.isEmpty() && !item.coordinate.isEmpty()) {
                        CommonUtils.setViewVisible(listLayout, false);
                        CommonUtils.setViewVisible(detailLayout, true);
                        LoadingImageView view = detailLayout.findViewById(R.id.goods_list_new_image);
                        view.findViews();
                        detailLayout.setOnClickListener(new CoordinateDetailClickListener(this, item));
                        view.setEmptyTextSize(R.integer.loading_empty_text_size_grid);
                        if (TextUtils.isEmpty(item.coordinateImageUrl)) {
                            view.setLoadingVisible(false);
                        } else {
                            new ImageLoader(this.fragment).load(item.coordinateImageUrl, view, null);
                            view.setLoadingVisible(true);
                        }

                        // All four genre and price views are hidden first because a recycled
                        // holder may still show rows from its previous item.
                        CommonUtils.setViewVisible(detailLayout.findViewById(R.id.detail_section_genre_name_1), false);
                        CommonUtils.setViewVisible(detailLayout.findViewById(R.id.detail_price_section_1), false);
                        CommonUtils.setViewVisible(detailLayout.findViewById(R.id.detail_section_genre_name_2), false);
                        CommonUtils.setViewVisible(detailLayout.findViewById(R.id.detail_price_section_2), false);
                        // Only the first two coordinate goods get rows, and a good whose genreName
                        // is null leaves its row hidden; the loop breaks at i = 3.
                        int count = item.coordinateGoods.size();
                        for (int i = 1; i <= count; ++i) {
                            if (i == 1) {
                                if (item.coordinateGoods.get(0).genreName == null) {
                                    // ジャンル名がない場合は行を表示しない
                                    continue;
                                }
                                TextView section = detailLayout.findViewById(R.id.detail_section_genre_name_1);
                                TextView price = detailLayout.findViewById(R.id.detail_price_section_1);
                                bindDetailRow(item, i - 1, section, price);
                            } else if (i == 2) {
                                if (item.coordinateGoods.get(1).genreName == null) {
                                    // ジャンル名がない場合は行を表示しない
                                    continue;
                                }
                                TextView section = detailLayout.findViewById(R.id.detail_section_genre_name_2);
                                TextView price = detailLayout.findViewById(R.id.detail_price_section_2);
                                bindDetailRow(item, i - 1, section, price);
                            } else {
                                break;
                            }
                        }

                        // Goods beyond the first two are summarised, so five coordinate goods give
                        // 他3点 (5 − 2).
                        if (count >= 3) {
                            TextView text = detailLayout.findViewById(R.id.detail_others_count_text);
                            text.setText("他" + (count - 2) + "点");
                            text.setVisibility(View.VISIBLE);
                        } else {
                            detailLayout.findViewById(R.id.detail_others_count_text).setVisibility(View.GONE);
                        }
                        return;
                    }

                    // Product-card path: the card is shown and the summary hidden, undoing any
                    // earlier coordinate binding of this recycled holder.
                    CommonUtils.setViewVisible(listLayout,true);
                    CommonUtils.setViewVisible(detailLayout, false);

                    ItemWrapper wrapper = items.get(index);
                    // A product counts as favourited when the favourites manager has a cached
                    // entry for its goods id; this drives the text colours and the toggle's
                    // activated state further down.
                    boolean isFavorited = GoodsFavoriteManager.getInstance().findCachedGoods(item.goods) != null;
                    int backColorId;
                    // The image background cycles through four colours by item index: 0 default, 1
                    // border, 2 colorcode, 3 coordinate, so index 6 (6 % 4 = 2) uses the colorcode
                    // colour.
                    switch (index % 4) {
                        case 1:
                           backColorId = R.color.bg_under_icon_border;
                            break;
                        case 2:
                            backColorId = R.color.bg_under_icon_colorcode;
                            break;
                        case 3:
                            backColorId = R.color.bg_under_icon_coordinate;
                            break;
                        default:
                            backColorId = R.color.bg_under_icon_default;
                            break;
                    }
                    LoadingImageView baseImage = listLayout.findViewById(R.id.goods_list_new_image);
                    baseImage.findViews();
                    baseImage.setBackgroundColor(this.fragment.getResources().getColor(backColorId));
                    // The image tap and the fav_layout tap get separate listener types, each
                    // holding the wrapper and the item index.
                    baseImage.setOnClickListener(new CartItemClickListener(this, wrapper, index));

                    View layout_view = listLayout.findViewById(R.id.fav_layout);
                    layout_view.setOnClickListener(new ItemClickListener(this, wrapper, index));

                    baseImage.setEmptyTextSize(R.integer.loading_empty_text_size_grid);
                    baseImage.setImageScaleType(ImageView.ScaleType.FIT_XY);

                    // note and remark are parsed as the image height and width in pixels;
                    // Integer.parseInt throws NumberFormatException if either is null or not a
                    // decimal integer, which stops the bind.
                    int imgHt = Integer.parseInt(item.note);
                    int imgWd = Integer.parseInt(item.remark);

                    ViewGroup.LayoutParams param = baseImage.getLayoutParams();
                    param.height = imgHt;
                    param.width = imgWd;
                    baseImage.setImageScaleType(ImageView.ScaleType.FIT_XY);

                    // The stored colour for this index is cleared before swatches are rebuilt, so
                    // an item with no matching swatch or no image opens with a null colour rather
                    // than one left from an earlier bind.
                    selectedIds.remove(index);
                    if (TextUtils.isEmpty(item.img)) {
                        baseImage.setLoadingVisible(false);
                    } else {
                        String url = CommonUtils.toImageUrl(item.img);

                        LinearLayout LayoutColorCodeList = listLayout.findViewById(R.id.layout_lincolorcode_list);
                        // 選択中カラーの画像を読み込んだ場合true
                        boolean isSelectedColorLoaded = false;

                        // indexLastPic marks the last image so that the final, possibly partial
                        // row of swatches is still closed and added to the list.
                        int indexLastPic = item.images.size() - 1;
                        int colorIdAssigned = 0;
                        LinearLayout colorCodeColumns = null;
                        // Swatches appear only when the item has a non-empty current colour code
                        // and at least one image; otherwise the swatch list and its label are
                        // hidden.
                        if (item.colorCode == null || item.colorCode.equals("") || item.images.size() == 0) {
                            LayoutColorCodeList.setVisibility(View.GONE);
                            listLayout.findViewById(R.id.other_colorcode_label).setVisibility(View.GONE);
                        } else {
                            LayoutColorCodeList.setVisibility(View.VISIBLE);
                            listLayout.findViewById(R.id.other_colorcode_label).setVisibility(View.VISIBLE);

                            // Old swatch rows are removed because a recycled holder still carries
                            // the rows of its previous item.
                            if (LayoutColorCodeList.getChildCount() != 0) {
                                LayoutColorCodeList.removeAllViews();
                            }

                            // Swatches are laid out four per row. cellCount counts the cells in
                            // the current row; a new horizontal row starts when it is 0, and the
                            // row is added to the list when it reaches 4 or at the last image. Six
                            // images give one full row and a second row of two swatches plus two
                            // placeholders.
                            for (int j = 0, cellCount = 0; j < item.images.size(); ++j) {
                                GoodsItem.GoodsImage goodsImage = item.images.get(j);
                                if (cellCount == 0) {
                                    colorCodeColumns = new LinearLayout(this.fragment.getContext());
                                    colorCodeColumns.setOrientation(LinearLayout.HORIZONTAL);
                                    colorCodeColumns.setClipChildren(false);
                                    LinearLayout.LayoutParams param_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    colorCodeColumns.setLayoutParams(param_lp);
                                }

                                ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.list_color_code_row_item, null);

                                // Swatch views get ids 0, 1, 2 and so on in image order within
                                // this item.
                                newView.setId(colorIdAssigned);
                                ++colorIdAssigned;
                                LoadingImageView colorCodeImg = newView.findViewById(R.id.goods_list_new_image);
                                colorCodeImg.findViews();
                                // An image with an empty button path still takes a grid cell but
                                // gets no thumbnail, zoom image or touch listener; button must be
                                // non-null.
                                if (!goodsImage.button.isEmpty()) {
                                    ImageLoader loader = new ImageLoader(this.fragment);
                                    String buttonUrl = CommonUtils.toImageUrl(goodsImage.button);
                                    loader.load(buttonUrl, colorCodeImg, null);
                                    View colorCodeDesc = newView.findViewById(R.id.colorcode_desc_box);
                                    colorCodeDesc.setVisibility(View.GONE);
                                    LoadingImageView colorImageButton = newView.findViewById(R.id.other_color_image_btn);
                                    colorImageButton.findViews();
                                    colorImageButton.setImageResource(R.drawable.icon_default_button);
                                    colorImageButton.setLoadingVisible(true);
                                    LoadingImageView colorCodeZoomImageView = newView.findViewById(R.id.other_color_zoom_image);
                                    colorCodeZoomImageView.findViews();

                                    LogFormat.loadImage(this.fragment, buttonUrl, colorCodeZoomImageView, null);

                                    // The swatch whose colour code equals the item's current code
                                    // is marked selected, and its full image goes into the main
                                    // image in place of item.img.
                                    if (item.colorCode.equals(goodsImage.colorCode)) {
                                        // selectedIds is static, so this entry, keyed by item
                                        // index and read by openItem, is shared across adapter
                                        // instances and is cleared whenever this index is rebound.
                                        selectedIds.put(index, goodsImage.colorCode);
                                        newView.findViewById(R.id.colorcode_desc_text).setBackgroundResource(R.drawable.color_btn_image_selected);
                                        String selectedUrl = CommonUtils.toImageUrl(goodsImage.image);
                                        LogFormat.loadImage(this.fragment, selectedUrl, baseImage, null);
                                        isSelectedColorLoaded = true;
                                    }
                                    newView.setOnTouchListener(new TabTouchListener(this, colorCodeDesc, item, index, LayoutColorCodeList, goodsImage, baseImage));
                                }

                                // Each cell has zero width and weight 1, so the four cells of a
                                // row share its width equally.
                                LinearLayout.LayoutParams param_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                colorCodeColumns.addView(newView, param_lp);
                                cellCount++;

                                if (4 == cellCount || j == indexLastPic) {
                                    // A short last row is padded with invisible weight-1
                                    // FrameLayouts up to four cells, so its swatches keep the same
                                    // width as those in full rows. The inner check always holds
                                    // here because cellCount is below 4 on this path.
                                    if (4 != cellCount) {
                                        while (4 != cellCount) {
                                            if (4 > cellCount) {
                                                FrameLayout frameLayout = new FrameLayout(this.fragment.getContext());
                                                LinearLayout.LayoutParams lp_f = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                                frameLayout.setLayoutParams(lp_f);
                                                frameLayout.setVisibility(View.INVISIBLE);
                                                colorCodeColumns.addView(frameLayout);
                                                cellCount++;
                                            }
                                        }
                                    }

                                    LayoutColorCodeList.addView(colorCodeColumns);
                                    cellCount = 0;
                                }
                            }
                        }

                        if (!isSelectedColorLoaded) {
                            // With no matching swatch, the main image falls back to the item's own
                            // image URL.
                            LogFormat.loadImage(this.fragment, url, baseImage, null);
                        }
                    }

                    // 商品名
                    TextView goodsName = listLayout.findViewById(R.id.goods_name);
                    goodsName.setText(item.genreName);
                    final TextView otherName = listLayout.findViewById(R.id.brand_name);
                    otherName.setText(item.brandName);
                    final TextView priceLabel = listLayout.findViewById(R.id.price_label);
                    final TextView txt_sale_price = listLayout.findViewById(R.id.sale_price_label);
                    priceLabel.setText(CommonUtils.formatYenPrice(item.price));
                    priceLabel.setVisibility(View.VISIBLE);

                    // 打消し線を解除
                    TextPaint txtPrice = priceLabel.getPaint();
                    // The paint may still carry a strike-through from a sale item previously bound
                    // to this holder; the flag is subtracted only when set, since subtracting an
                    // unset flag would change the other flags.
                    if ((priceLabel.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                        txtPrice.setFlags(priceLabel.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    String sale_price = item.salePrice;
                    boolean isStatusTextAvailable;

                    TextView saleStatus;
                    saleStatus = listLayout.findViewById(R.id.sale_status_label);

                    Resources res = this.fragment.getResources();
                    String status_text = this.fragment.getString(R.string.sale_status_price_label);

                    // Favourited products use colors.selectedColor for price, brand and status
                    // text; all others use colors.defaultColor.
                    int textColor = isFavorited ? colors.selectedColor : colors.defaultColor;
                    priceLabel.setTextColor(textColor);
                    otherName.setTextColor(textColor);
                    saleStatus.setTextColor(textColor);

                    // A non-empty salePrice hides the regular price, strikes it through, and shows
                    // the sale label built from the formatted sale price and cutRatio.
                    if (!TextUtils.isEmpty(sale_price)) {
                        priceLabel.setVisibility(View.GONE);
                        TextPaint strikePaint = priceLabel.getPaint();
                        strikePaint.setFlags(priceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        strikePaint.setAntiAlias(true);
                        txt_sale_price.setText(this.fragment.getString(R.string.sale_price_label, CommonUtils.formatYenPrice(sale_price), item.cutRatio));

                        // When goodsStatus contains the sale status text, the sale label is styled
                        // as a badge with its own padding and margins; otherwise it gets the plain
                        // status colours.
                        if (item.goodsStatus != null && item.goodsStatus.contains(status_text)) {
                            txt_sale_price.setBackgroundColor(res.getColor(R.color.sale_badge_background));
                            txt_sale_price.setTextColor(res.getColor(R.color.color_white));
                            int paddingLeft = res.getDimensionPixelSize(R.dimen.sale_price_label_padding_left);
                            int paddingTop = res.getDimensionPixelSize(R.dimen.sale_price_label_padding_top);
                            int paddingRight = res.getDimensionPixelSize(R.dimen.sale_price_label_padding_right);
                            int paddingBottom = res.getDimensionPixelSize(R.dimen.sale_price_label_padding_bottom);
                            txt_sale_price.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                            int marginRight = res.getDimensionPixelSize(R.dimen.sale_price_label_margin_left);
                            int marginLeft = res.getDimensionPixelSize(R.dimen.sale_price_label_margin_top);
                            int marginTop = res.getDimensionPixelSize(R.dimen.sale_price_label_margin_right);
                            int marginBottom = res.getDimensionPixelSize(R.dimen.sale_price_label_margin_bottom);
                            LinearLayout.LayoutParams param_desc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            param_desc.setMargins(marginRight, marginLeft, marginTop, marginBottom);
                            txt_sale_price.setLayoutParams(param_desc);
                        } else {
                            txt_sale_price.setBackgroundColor(this.fragment.getResources().getColor(R.color.sale_status_text_bg));
                            txt_sale_price.setTextColor(this.fragment.getResources().getColor(R.color.sale_status_text_color));
                        }

                        // isStatusTextAvailable is used twice: first for the sale label's
                        // visibility, then it is reassigned for the status label.
                        isStatusTextAvailable = true;
                    } else {
                        isStatusTextAvailable = false;
                    }
                    txt_sale_price.setVisibility(isStatusTextAvailable ? View.VISIBLE : View.GONE);

                    // The status label shows goodsStatus through the goods_status_item format
                    // whenever goodsStatus is non-empty, whether or not a sale price exists.
                    if (!TextUtils.isEmpty(item.goodsStatus)) {
                        saleStatus.setText(this.fragment.getString(R.string.goods_status_item, item.goodsStatus));
                        isStatusTextAvailable = true;
                    } else {
                        isStatusTextAvailable = false;
                    }
                    saleStatus.setVisibility(isStatusTextAvailable ? View.VISIBLE : View.GONE);

                    FavoriteSelectImageView selimage;

                    selimage = listLayout.findViewById(R.id.favbutton);
                    // A new FavoriteToggleListener is bound per row together with the goods id,
                    // and the toggle starts activated when the product is cached as a favourite.
                    FavoriteToggleListener favToggleListener = new FavoriteToggleListener(this);

                    // お気に入りボタンの設定
                    selimage.setSelectListener(item.goods,favToggleListener);
                    selimage.setActivated(isFavorited);
                }
            }
            break;
        }
    }

    /**
     * 一覧のビュータイプ定義.
     */
    public enum ViewType {
        /**
         * type is the number given to RecyclerView, offset is subtracted from the adapter position
         * to get an item index for LIST, and alwaysShown marks rows that getItemCount adds
         * regardless of items. VIEW_TYPE_INVALID (-1) is the fallback for numbers that match
         * nothing.
         */
        VIEW_TYPE_INVALID(-1, -1, false),
        VIEW_TYPE_TOP(1, 0, true),
        VIEW_TYPE_LIST(2, 1, false),
        VIEW_TYPE_DUMMY_GLOBALNAVI(3, 1, true);

        public int type;
        public int offset;
        public boolean alwaysShown;

        ViewType(int type, int offset, boolean alwaysShown) {
            this.type = type;
            this.offset = offset;
            this.alwaysShown = alwaysShown;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The numeric view type is matched back to its ViewType; a number with no match, such as
        // the 0 from getItemViewType past the navigation spacer, stays VIEW_TYPE_INVALID and this
        // method returns null.
        ViewType vt = ViewType.VIEW_TYPE_INVALID;
        for (ViewType temp : ViewType.values()) {
            if (temp.type == viewType) {
                vt = temp;
                break;
            }
        }

        String message = "onCreateViewHolder id = " + vt + " viewType=" + viewType;

        switch (vt) {
            case VIEW_TYPE_TOP:
                return TopViewHolder.create(fragment.getContext(), this.inflater, parent, vt);
            case VIEW_TYPE_LIST:
                return ListViewHolder.create(fragment.getContext(), this.inflater, parent, vt);
            case VIEW_TYPE_DUMMY_GLOBALNAVI:
                return GlobalNaviViewHolder.create(fragment.getContext(), this.inflater, parent, vt);
        }
        return null;
    }

    /**
     * ビューがリサイクルされたタイミングで表示中の画像を解放する.
     *
     * @param holder リサイクルされる対象となったビューホルダー
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }

        ItemViewHolder ivh = (ItemViewHolder) holder;

        // Only list rows hold loaded images; both the card image and the coordinate image are
        // cleared so a recycled holder keeps no image of the item that scrolled away.
        switch (ivh.viewType) {
            case VIEW_TYPE_LIST:
                LoadingImageView baseImage = holder.itemView.findViewById(R.id.list_layout).findViewById(R.id.goods_list_new_image);
                if (baseImage != null) {
                    baseImage.setImageDrawable(null);
                }
                LoadingImageView detailImage = holder.itemView.findViewById(R.id.detail_layout).findViewById(R.id.goods_list_new_image);
                if (detailImage != null) {
                    detailImage.setImageDrawable(null);
                }
                break;
        }
    }

    /**
     * Holder for the top spacer row, whose height onBindViewHolder sets from topHeight.
     */
    public static class TopViewHolder extends ItemViewHolder {
        public TopViewHolder(View itemView, ViewType type) {
            super(itemView, type, null);
        }

        /**
         * 一覧の先頭に追加する空のビューホルダーを生成する.
         *
         * @param context 一覧表示に用いるコンテキスト
         * @param inflater ビューホルダーの生成に用いるインフレーター
         * @param parent 一覧表示に用いる親ビュー
         * @param type ビューホルダーの種類
         * @return 生成したビューホルダー
         */
        public static TopViewHolder create(Context context, LayoutInflater inflater, ViewGroup parent, ViewType type) {
            View itemView = inflater.inflate(R.layout.top_item, parent, false);
            return new TopViewHolder(itemView, type);
        }
    }

    /**
     * Holder for the trailing spacer row that reserves room for the global navigation.
     */
    public static class GlobalNaviViewHolder extends ItemViewHolder {
        public GlobalNaviViewHolder(View itemView, ViewType type) {
            super(itemView, type, null);
        }

        /**
         * グローバルナビ分の余白を確保するビューホルダーを生成する.
         *
         * @param context 一覧表示に用いるコンテキスト
         * @param inflater ビューホルダーの生成に用いるインフレーター
         * @param parent 一覧表示に用いる親ビュー
         * @param type ビューホルダーの種類
         * @return 生成したビューホルダー
         */
        public static GlobalNaviViewHolder create(Context context, LayoutInflater inflater, ViewGroup parent, ViewType type) {
            View itemView = inflater.inflate(R.layout.global_navi_dummy, parent, false);
            return new GlobalNaviViewHolder(itemView, type);
        }
    }

    /**
     * 表示に用いる商品一覧のビューホルダー.
     */
    public static class ListViewHolder extends ItemViewHolder {
        /**
         * コンストラクタ.
         *
         * @param itemView 商品一覧のビュー
         * @param type ビュータイプ
         */
        public ListViewHolder(View itemView, ViewType type) {
            super(itemView, type, null);
        }

        /**
         * 引数からビューホルダーを生成して返す.
         *
         * @param context コンテキスト
         * @param inflater レイアウトを生成する為に必要
         * @param parent 文脈での親ビュー
         * @param type ビュータイプ
         * @return 生成したビューホルダー
         */
        public static ListViewHolder create(Context context, LayoutInflater inflater, ViewGroup parent, ViewType type) {
            View itemView = inflater.inflate(R.layout.list_item, parent, false);
            return new ListViewHolder(itemView, type);
        }
    }

    /**
     * ビューホルダーの汎用Viewholder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set once by each create factory and read by onBindViewHolder and onViewRecycled to
         * choose how the row is filled or cleared.
         */
        public final ViewType viewType;

        /**
         * コンストラクタ.
         *
         * @param itemView 商品一覧のビュー
         * @param viewType ビュータイプ
         */
        public ItemViewHolder(View itemView, ViewType viewType, CartItemClickListener q) {
            super(itemView);

            this.viewType = viewType;
        }
    }

    /**
     * 情報表示の為の列をビューホルダーに追加する.
     *
     * @param item 商品アイテム
     * @param index 列を表すインデックス
     * @param section 情報表示の列を表すビュー
     * @param price 価格表示の列を表すビュー
     *
     * @see GoodsItem#coordinateGoods
     */
    public final void bindDetailRow(GoodsItem item, int index, TextView section, TextView price) {
        // Shows the genre name of coordinate good index and one price: the regular price when that
        // good's salePrice is empty, otherwise the sale price. Callers pass index 0 or 1 together
        // with the matching row views.
        section.setText(item.coordinateGoods.get(index).genreName);
        section.setVisibility(View.VISIBLE);
        boolean hasPrice = TextUtils.isEmpty(item.coordinateGoods.get(index).salePrice);
        GoodsItem.CoordinateGoods cg = item.coordinateGoods.get(index);
        price.setText(CommonUtils.formatYenPrice(hasPrice ? cg.price : cg.salePrice));
        price.setVisibility(View.VISIBLE);
    }

}
