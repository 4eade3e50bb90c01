/*
 * Pages through PriceItem entries, each shown as a pair of products with a title and a store link.
 * instantiateItem inflates pair_item, fills the left product from item and the right one from
 * secondItem, and attaches click listeners to both name areas and to the store link. destroyItem
 * clears both images when a page is removed. The page count is taken from the list size once, in
 * the constructor.
 */
package app.home.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.coordinate.model.GoodsItem;
import ui.item.PriceItem;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * 商品アイテムのPagerAdapter.
 */
public class PairPagerAdapter extends PagerAdapter {

    public RenteNorFragment fragment;

    /**
     * ビューの生成に使用する.
     */
    public LayoutInflater inflater;

    /**
     * 商品アイテム.
     */
    public ArrayList<PriceItem> items = new ArrayList<>();

    /**
     * Copied from items.size() in the constructor; getCount returns this value, so adding to or
     * removing from items later does not change the page count unless count is updated too.
     */
    public int count = 0;

    /**
     * コンストラクタ.
     *
     * @param items イベント商品アイテム
     */
    public PairPagerAdapter(RenteNorFragment fragment, ArrayList<PriceItem> items) {
        super();
        this.fragment = fragment;

        this.items = items;
        count = items.size();

        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * 引数で渡された参照先index値に関連付けされたビューを画面から捨てる.
     *
     * @param container 表示上のContainer
     * @param position 対処するデータセット上の参照index
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        View view = (View) obj;
        // Removing the page and dropping both drawables releases its images; the null checks cover
        // a layout lacking either image view.
        container.removeView(view);
        LoadingImageView leftItem = (LoadingImageView) view.findViewById(R.id.pair_left_item_image);
        if (leftItem != null) {
            leftItem.setImageDrawable(null);
        }
        LoadingImageView rightItem = (LoadingImageView) view.findViewById(R.id.pair_right_item_image);
        if (rightItem != null) {
            rightItem.setImageDrawable(null);
        }
    }

    /**
     * ページ数を取得する.
     *
     * @return ページ数
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * 引数で渡された参照先index値に対応するビューを生成して返す.
     *
     * @return 要求されたposition値に対応するビュー要素
     */
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        int resId = R.layout.pair_item;
        View layout = inflater.inflate(resId, null, false);
        View leftNameLayout = layout.findViewById(R.id.pair_left_name_layout);
        View rightNameLayout = layout.findViewById(R.id.pair_right_name_layout);
        View storeLinkLayout = layout.findViewById(R.id.pair_store_bottom_layout);

        String storeUrl = items.get(position).storeUrl;
        GoodsItem item = items.get(position).item;

        // The left product is always filled, so every PriceItem needs a non-null item.
        loadImage((LoadingImageView)layout.findViewById(R.id.pair_left_item_image), item.img);
        ((TextView)layout.findViewById(com.talbeza.android.abfsdk.R.id.title)).setText(items.get(position).title);
        ((TextView)layout.findViewById(R.id.brand_name_text)).setText(item.brandName);
        ((TextView)layout.findViewById(R.id.goods_name_text)).setText(item.genreName);
        String price = item.price;
        String salePrice = item.salePrice;
        TextView priceText = (TextView) layout.findViewById(R.id.price_text);
        // The price shown is salePrice when non-empty, otherwise the regular price; the right
        // product follows the same rule.
        priceText.setText(CommonUtils.formatYenPrice(TextUtils.isEmpty(salePrice) ? price : salePrice));
        leftNameLayout.setOnClickListener(new HomeFeatureItemClickListener(this, item.goods, item));

        GoodsItem secondItem = items.get(position).secondItem;
        // Without a secondItem the right image is not loaded and the right name area is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (secondItem != null) {
            loadImage((LoadingImageView)layout.findViewById(R.id.pair_right_item_image), secondItem.img);
            ((TextView)layout.findViewById(R.id.brand_name_text_2)).setText(secondItem.brandName);
            ((TextView)layout.findViewById(R.id.goods_name_text_2)).setText(secondItem.genreName);
            TextView priceText2 = (TextView) layout.findViewById(R.id.price_text_2);
            price = secondItem.price;
            salePrice = secondItem.salePrice;
            priceText2.setText(CommonUtils.formatYenPrice(TextUtils.isEmpty(salePrice) ? price : salePrice));
            rightNameLayout.setOnClickListener(new HomeFeatureClickListener(this, secondItem.goods,secondItem));

        } else {
            rightNameLayout.setVisibility(View.INVISIBLE);
        }

        // ストアリンクへリスナーを設定
        storeLinkLayout.setOnClickListener(new StoreLinkClickListener(this, storeUrl));

        collection.addView(layout);
        return layout;
    }

    /**
     * ビューがオブジェクトに対応するかどうかを判断する.
     *
     * @param arg0 対象となるビュー
     * @param arg1 比較対象となるオブジェクト
     * @return 対象のビューがオブジェクトと同一の場合true
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity is enough because instantiateItem returns the inflated layout itself as the key
        // object.
        return arg0 == arg1;
    }

    public final void loadImage(LoadingImageView imageView, String imagePath) {
        imageView.findViews();
        if (!TextUtils.isEmpty(imagePath)) {
            new ImageLoader(fragment).load(String.format("https:%s", imagePath), imageView, null);
        } else {
            imageView.setLoadingVisible(false);
        }
    }
}
