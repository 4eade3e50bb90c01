/*
 * Pages through goods two at a time in a ViewPager. The constructor groups the items into rows of
 * two and gives each cell a background color that cycles through four resources. instantiateItem
 * then builds one page of GoodsLayout views per row, with the image, genre, brand, price or sale
 * status, and sold-out state. Taps and favorite taps are forwarded only if clickListener or
 * nameListener was set before the page was built. Both listeners are cast to concrete listener
 * classes at tap time.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.page.GoodsItem;
import app.util.ColorScheme;
import app.util.CommonUtils;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.GoodsLayout;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class GoodsPagerAdapter extends PagerAdapter {
    public class GoodsRow {
        public ArrayList<GoodsCell> items;
    }

    public class GoodsCell {
        public GoodsItem product;
        public int color;
    }

    public ArrayList<GoodsRow> rows = new ArrayList<>();
    public LayoutInflater inflater;
    public GoodsClickListener clickListener = null;
    public GoodsNameClickListener nameListener = null;
    public ColorScheme callback;
    public RenteNorFragment fragment;

    public interface GoodsClickListener {
    }
    public interface GoodsNameClickListener { }


    public GoodsPagerAdapter(RenteNorFragment fragment, ArrayList<GoodsItem> items, ColorScheme callback) {
        super();
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.callback = callback;

        GoodsRow row = new GoodsRow();
        row.items = new ArrayList<>();
        int n = 0;

        for (GoodsItem item : items) {
            GoodsCell goodsItem = new GoodsCell();
            goodsItem.product = item;
            int color = R.color.coordinate_color_1;
            // Colors repeat every four items by overall index: items 0 to 4 get colors 1, 2, 3, 4
            // and 1.
            switch (n % 4) {
                case 0:
                    color = R.color.coordinate_color_1;
                    break;
                case 1:
                    color = R.color.coordinate_color_2;
                    break;
                case 2:
                    color = R.color.coordinate_color_3;
                    break;
                case 3:
                    color = R.color.coordinate_color_4;
                    break;
            }
            // Resolved to a color value once here, so instantiateItem uses the int directly.
            goodsItem.color = fragment.getResources().getColor(color);
            row.items.add(goodsItem);
            n++;
            // Two goods per page
            if (2 <= row.items.size()) {
                rows.add(row);
                row = new GoodsRow();
                row.items = new ArrayList<>();
            }
        }
        // Keeps a trailing single item as its own row: 5 items make rows [0,1], [2,3] and [4], so
        // getCount is 3.
        if (row.items.size() != 0) {
            rows.add(row);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.scene_item_goods_pager_image, null, false);

        int n = 0;
        for (GoodsCell item : rows.get(position).items) {
            GoodsLayout view = new GoodsLayout(fragment.getContext());
            view.setGanreName(item.product.genreName);
            view.setBrandName(item.product.brandName);

            // An empty sale price shows the regular price; any other sale price shows sale status
            // with the cut ratio.
            if (TextUtils.isEmpty(item.product.salePrice)) {
                view.setPriceInfo(item.product.price, item.product.goodsStatus);
            } else {
                view.setStatusInfo(item.product.salePrice, item.product.cutRatio, item.product.goodsStatus, true);
            }
            // Every goods image is set to 180 by 238 dp, converted to pixels for this context;
            // nothing changes if the image has no layout params yet.
            int width = (int) CommonUtils.dpToPx(fragment.getContext(),180);
            int height = (int) CommonUtils.dpToPx(fragment.getContext(),238);

            view.setImage(item.product.imageUrl);

            LoadingImageView imageView = (LoadingImageView) view.findViewById(R.id.item_goods_image);
            android.view.ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            view.setImageBackgroundColor(item.color);
            // Checked when the page is built, so a listener set afterwards has no effect on pages
            // that already exist.
            if (clickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires a GoodsListClickListener; its binding's
                        // clickListener receives the goods.
                        GoodsClickListener listener = GoodsPagerAdapter.this.clickListener;
                        String goods = item.product.goods;
                        ((GoodsListClickListener) listener).binding.clickListener.onGoodsClick(goods);
                    }
                });
            }
            if (nameListener != null) {
                view.setFavoriteListener(item.product.goods, new GoodsLayout.OnFavoriteClickListener() {
                    @Override
                    public void onSelected(String goods, View selectedView){

                        ((GoodsListFavoriteListener) GoodsPagerAdapter.this.nameListener).binding.itemListener.onItemClick(goods);

                    }
                });
            }
            // The sold-out and normal colors come from the ColorScheme given to the constructor.
            int color = item.product.soldOut ? callback.soldOutColor : callback.normalColor;
            view.setSelectedState(item.product.soldOut, color);
            layout.addView(view);
            view.setWeight(1);
            view.setWidth(0);
            n++;
        }
        // Pad an odd row with an invisible placeholder
        if (n % 2 != 0) {
            // The placeholder gets the same setWeight and setWidth calls as a real cell, and it is
            // invisible rather than gone, so it still occupies space.
            GoodsLayout view = new GoodsLayout(fragment.getContext());
            layout.addView(view);
            view.setWeight(1);
            view.setWidth(0);
            view.setVisibility(View.INVISIBLE);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LinearLayout layout = (LinearLayout)object;
        int count = layout.getChildCount();
        // Every child is cast to GoodsLayout, the placeholder included, and its image is cleared
        // before the page is removed.
        for (int n = 0; n < count; n++) {
            GoodsLayout view = (GoodsLayout)layout.getChildAt(n);
            LoadingImageView imageView = view.findViewById(R.id.item_goods_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        container.removeView(layout);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are never reported as moved or removed, so notifyDataSetChanged leaves existing
        // pages as they are.
        return POSITION_UNCHANGED;
    }
}
