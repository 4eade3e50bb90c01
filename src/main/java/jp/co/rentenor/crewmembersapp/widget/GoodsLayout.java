/*
 * Goods item card built by inflating layout_goods into this LinearLayout; its setters look up
 * child views by id and fill in the favorite toggle, image, brand, genre and price. The price area
 * has two modes. setPriceInfo shows the plain price and unit and hides the status badge.
 * setStatusInfo hides the plain price and shows a badge styled as a sale badge or a sale price.
 * Whichever of the two runs last decides what is visible.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ImageLoader;

import jp.co.rentenor.crewmembersapp.R;

public class GoodsLayout extends LinearLayout {

    /**
     * Set by inflateLayout and used for resources and strings in setStatusInfo and setPriceInfo.
     */
    public Context context;

    public interface OnFavoriteClickListener{
        void onSelected(String key, View view);
    }

    public GoodsLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    public GoodsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GoodsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public final void inflateLayout(Context context){
        // Every constructor runs this, so the child views the setters look up exist from
        // construction on.
        inflate(context, R.layout.layout_goods, this);
        this.context = context;
    }

    public void setFavoriteListener(final String tag, final OnFavoriteClickListener listener){
        FavoriteSelectImageView favo = (FavoriteSelectImageView)findViewById(R.id.item_goods_favorite_side);
        // The wrapper forwards the key and view unchanged, so the caller receives the tag given
        // here once the pulse animation ends.
        favo.setSelectListener(tag, new FavoriteSelectImageView.OnSelectListener(){
            @Override
            public void onSelected(String key, View view) {
                listener.onSelected(key, view);
            }
        });
    }

    /**
     * isSelected sets the activated state of the favorite toggle for activated-state drawables.
     * The same color goes to the price, brand and unit texts.
     */
    public void setSelectedState(boolean isSelected, int color){
        ((FavoriteSelectImageView)findViewById(R.id.item_goods_favorite_side)).setActivated(isSelected);
        ((TextView)findViewById(R.id.item_goods_price)).setTextColor(color);
        ((TextView)findViewById(R.id.item_goods_brand_name)).setTextColor(color);
        ((TextView)findViewById(R.id.item_goods_price_unit)).setTextColor(color);
    }

    public void setImage(String imageUrl){
        Context context = getContext();
        ImageLoader loader = new ImageLoader(context);
        LoadingImageView imageView = (LoadingImageView)findViewById(R.id.item_goods_image);
        // findViews runs before each display so the loading view has its child views bound. A new
        // ImageLoader is created on each call.
        imageView.findViews();
        loader.displayImage(imageUrl, imageView, null);

    }

    public void setImageBackgroundColor(int color){
        ((LoadingImageView)findViewById(R.id.item_goods_image)).setBackgroundColor(color);
    }

    public void setStatusInfo(String price, String unit, String status, boolean isEvent){
        TextView priceText = (TextView)findViewById(R.id.item_goods_price);
        TextView priceStatus = (TextView)findViewById(R.id.item_goods_price_status);
        TextView statusText = (TextView)findViewById(R.id.item_goods_price_unit);
        Resources res = context.getResources();

        String ticket = context.getString(R.string.goods_status_sale_keyword);
        priceText.setVisibility(View.GONE);
        // status must be non-null because contains is called on it. A status containing the sale
        // keyword string gets the sale badge colors.
        if (status.contains(ticket)) {
            priceStatus.setBackgroundColor(res.getColor(R.color.sale_badge_background));
            priceStatus.setTextColor(res.getColor(R.color.sale_badge_text));
            // Outside events the badge also gets fixed padding and margins with wrap-content size;
            // during events it keeps whatever padding and params it already had.
            if (!isEvent) {
                priceStatus.setPadding(
                        res.getDimensionPixelSize(R.dimen.sale_badge_padding_left),
                        res.getDimensionPixelSize(R.dimen.sale_badge_padding_top),
                        res.getDimensionPixelSize(R.dimen.sale_badge_padding_right),
                        res.getDimensionPixelSize(R.dimen.sale_badge_padding_bottom));
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                
                layout.setMargins(
                        res.getDimensionPixelSize(R.dimen.sale_badge_margin_left),
                        res.getDimensionPixelSize(R.dimen.sale_badge_margin_top),
                        res.getDimensionPixelSize(R.dimen.sale_badge_margin_right),
                        res.getDimensionPixelSize(R.dimen.sale_badge_margin_bottom));
                priceStatus.setLayoutParams(layout);
            }
        } else {
            priceStatus.setBackgroundColor(res.getColor(R.color.sale_price_background));
            priceStatus.setTextColor(res.getColor(R.color.sale_price_text));
        }
        priceStatus.setVisibility(VISIBLE);
        priceStatus.setText(context.getString(R.string.sale_price_ratio_format, CommonUtils.formatYenPrice(price), unit));

        statusText.setVisibility(VISIBLE);
        statusText.setText(status);
        statusText.setText(context.getString(R.string.goods_status_bracket_format, status));
    }

    public void setPriceInfo(String price, String unit){
        TextView priceText = (TextView)findViewById(R.id.item_goods_price);
        TextView priceStatus = (TextView)findViewById(R.id.item_goods_price_status);
        TextView unitText = (TextView)findViewById(R.id.item_goods_price_unit);
        priceText.setVisibility(View.VISIBLE);
        priceText.setText(CommonUtils.formatYenPrice(price));
        // A null or empty unit hides the unit text with INVISIBLE, which keeps its space in the
        // row.
        if (unit != null && !unit.isEmpty()) {
            unitText.setVisibility(View.VISIBLE);
            unitText.setText(unit);
            unitText.setText(context.getString(R.string.goods_status_bracket_format, unit));
        } else {
            unitText.setVisibility(View.INVISIBLE);
        }
        priceStatus.setVisibility(View.GONE);
    }

    public void setGanreName(String ganreName){
        ((TextView)findViewById(R.id.item_goods_label)).setText(ganreName);
    }

    public void setBrandName(String brandName){
        ((TextView)findViewById(R.id.item_goods_brand_name)).setText(brandName);
    }

    public void setWeight(int weight){
        // The cast expects LinearLayout params from a LinearLayout parent. Null params are
        // ignored. The change is made in place without requesting layout, so it shows at the next
        // layout pass.
        LayoutParams lp = (LayoutParams)(this.getLayoutParams());
        if(lp!=null){
            lp.weight = weight;
        }
    }

    public void setWidth(int width){
        LayoutParams lp = (LayoutParams)(this.getLayoutParams());
        if(lp!=null){
            lp.width = width;
        }
    }

    public void setLayoutHeight(int height){
        // Changes the height of the details container only, not of this layout; the change also
        // waits for the next layout pass.
        LinearLayout layout = (LinearLayout) findViewById(R.id.item_goods_details);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if(lp!=null){
            lp.height = height;
        }
    }
}
