/*
 * Shows a list of goods followed by one footer row, with every row using the item_goods_list
 * layout. Positions inside items get view type 0 and are filled with an image, texts and a cart
 * button listener. The extra last position gets type 1, is cleared and made invisible. Holders are
 * cleared again when recycled, so no old text stays on a reused row.
 */
package app.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsItem;
import app.util.CommonUtils;
import app.util.ImageLoader;

import text.LogFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * 商品一覧のアダプタ.
 */
public class GoodsListAdapter extends RecyclerView.Adapter {

    public static final String TAG = CrewMemberListAdapter.class.getSimpleName();

    /**
     * Filled by copying the constructor argument's elements, so later additions to the caller's
     * list do not appear here.
     */
    public List<GoodsItem> items = new ArrayList<>();

    public RenteNorFragment fragment;

    public GoodsListAdapter(List<GoodsItem> goods, RenteNorFragment fragment) {
        items.addAll(goods);

        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LogFormat.inflate(fragment, R.layout.item_goods_list, parent, false);

        return new GoodsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodsViewHolder vh = (GoodsViewHolder) holder;
        // The type comes from position alone: with 3 goods, positions 0 to 2 are goods and
        // position 3 is the footer.
        int type = getItemViewType(position);
        // 0: 商品, 1: フッタ
        switch (type) {
            case 0:
                vh.itemView.setVisibility(View.VISIBLE);
                break;
            case 1:
                vh.clear();
                // INVISIBLE rather than GONE keeps the footer's space at the end of the list.
                vh.itemView.setVisibility(View.INVISIBLE);
                return;
        }
        // 0. データの整理
        String url = CommonUtils.toImageUrl(items.get(position).img);
        String genreName = items.get(position).genreName;
        String goodsName = items.get(position).goodsName;
        // Price stays "0" and intPrice stays 0 unless CommonUtils.isNumeric accepts the raw
        // string; a numeric value is parsed and then formatted as currency.
        String price = "0";
        int intPrice = 0;
        if (CommonUtils.isNumeric(items.get(position).price)) {
            intPrice = CommonUtils.parseIntSafe(items.get(position).price);
            price = CommonUtils.formatCurrency(intPrice);
        }
        String colorName = items.get(position).colorName;
        String sizeName = items.get(position).sizeName;
        // Formatted with the default locale's digit grouping, for example 12000 becomes "12,000"
        // in an English locale.
        String countStr = NumberFormat.getNumberInstance().format(intPrice);
        // 1. イメージをセット
        ImageLoader il = new ImageLoader(fragment);
        il.load(url, vh.image, null);
        // 2. テキストをセット
        vh.genreNameView.setText(genreName);
        vh.goodsNameView.setText(goodsName);
        vh.priceView.setText(price);
        vh.colorView.setText(colorName);
        vh.sizeView.setText(sizeName);
        vh.countView.setText(countStr);
        // カートボタン
        vh.cartButton.setOnClickListener(new CartAddClickListener(this, position));
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        GoodsViewHolder vh = (GoodsViewHolder) holder;
        vh.clear();
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise one footer row is added, so
        // 5 goods give 6 rows.
        int count = items.isEmpty() ? 0 : (items.size() + 1); // フッタのため +1
        return count;
    }

    /**
     * セクションを管理するViewHolder
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        public LoadingImageView image;
        public TextView genreNameView;
        public TextView goodsNameView;
        public TextView priceView;
        public TextView colorView;
        public TextView sizeView;
        public TextView countView;
        public FrameLayout cartButton;
        /**
         * コンストラクタ
         */
        public GoodsViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            genreNameView = itemView.findViewById(R.id.item_genre);
            goodsNameView = itemView.findViewById(R.id.item_name);
            priceView = itemView.findViewById(R.id.item_price);
            colorView = itemView.findViewById(R.id.item_color);
            sizeView = itemView.findViewById(R.id.item_size);
            countView = itemView.findViewById(R.id.item_count);
            cartButton = itemView.findViewById(R.id.item_button);
            // clear runs before image.findViews; the same clear is reused on recycle and for the
            // footer row.
            clear();
            image.findViews();
        }

        /**
         * Resets the image and every text field; the cart button's listener is left as it is.
         */
        public void clear() {
            image.setImageDrawable(null);
            genreNameView.setText("");
            goodsNameView.setText("");
            priceView.setText("");
            colorView.setText("");
            sizeView.setText("");
            countView.setText("");
        }
    }
}
