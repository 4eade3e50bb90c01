package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cart.listeners.CartSelectHandler;
import app.cart.listeners.SaveEntryComparator;
import app.cart.listeners.SaveKeyComparator;
import app.coordinate.model.GoodsDetail;
import app.coordinate.model.SkuDetail;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.util.CommonUtils;
import app.util.ImageLoader;
import ui.item.GroupedItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BannerActivity;
import jp.co.rentenor.crewmembersapp.widget.CartSelectLayout;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Picks the colour and size of a product to save as a favourite. Like CartActivity it lists the
 * product's colour groups, each followed by its size rows. A size that is not saved yet goes back
 * to the caller as the result (RESULT_SAVE_ITEM_*), which saves it; a size already saved is
 * removed from the favourites in place (CartSelectHandler).
 * <p>
 * Extras: BUNDLE_SAVE_GOODS_ID (the product; its details must be in ContentRepository) and
 * BUNDLE_SAVE_SHOP_CODE (optional shop whose stock limits the sizes).
 */
public class ProductDetailsSaveActivity extends BannerActivity implements View.OnClickListener {

    /** ログ用のタグ */
    public static final String TAG = ProductDetailsSaveActivity.class.getSimpleName();

    /** The product shown; also returned as RESULT_SAVE_ITEM_GOODS_CODE. */
    public String goodsCode;

    public String shopCode;

    /**
     * The pending delete's callback, registered with GoodsFavoriteManager while a delete runs;
     * null when none runs.
     */
    public GoodsFavoriteManager.ResultCallback2 deleteCallback;

    /** Where the colour and size rows are added. */
    public ViewGroup itemContainer;

    public GroupedItems saveData;

    public DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);
        itemContainer = (ViewGroup) findViewById(R.id.parentPanel);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();
        goodsCode = intent.getStringExtra("BUNDLE_SAVE_GOODS_ID");
        shopCode = intent.getStringExtra("BUNDLE_SAVE_SHOP_CODE");
        // Without a product there is nothing to pick; the screen closes with no result.
        if (TextUtils.isEmpty(goodsCode)) {
            finish();
            return;
        }
        GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(goodsCode);
        if (goodsDetail == null || goodsDetail.info == null || TextUtils.isEmpty(goodsDetail.info.goods)) {
            finish();
            return;
        }

        saveData = new GroupedItems(goodsDetail);
        if (!TextUtils.isEmpty(shopCode)) {
            saveData.filterGroups(goodsDetail, shopCode);
        }

        findViewById(R.id.closeButton).setOnClickListener(this);

        GoodsFavoriteManager favorites = GoodsFavoriteManager.getInstance();
        ArrayList<Map.Entry<String, GroupedItems.Group>> groupList = new ArrayList<>(saveData.groups.entrySet());
        Collections.sort(groupList, new SaveKeyComparator(this));
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < groupList.size(); i++) {
            // Separators go only between groups.
            if (i >= 1) {
                itemContainer.addView(inflater.inflate(R.layout.item_cart_separator, itemContainer, false));
            }
            GroupedItems.Group group = groupList.get(i).getValue();
            itemContainer.addView(createColorRow(inflater, group));

            ArrayList<Map.Entry<String, GroupedItems.Option>> optionList = new ArrayList<>(group.options.entrySet());
            Collections.sort(optionList, new SaveEntryComparator(this));
            for (Map.Entry<String, GroupedItems.Option> entry : optionList) {
                itemContainer.addView(createSizeRow(inflater, favorites, group, entry.getValue()));
            }
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** The colour's swatch and name. */
    public final View createColorRow(LayoutInflater inflater, GroupedItems.Group group) {
        View colorGroup = inflater.inflate(R.layout.item_cart_color_group, itemContainer, false);
        LoadingImageView imageView = (LoadingImageView) colorGroup.findViewById(R.id.swatch);
        imageView.findViews();
        if (TextUtils.isEmpty(group.code)) {
            imageView.setLoadingVisible(false);
        } else {
            // Same swatch images as the cart picker: "<goods>_<colour>.jpg".
            String fileName = String.format("%1$s_%2$s.jpg", goodsCode, group.code);
            new ImageLoader(this).load(String.format("https://img.store.shop.example/img/goods/B_T/%s", fileName), imageView, null);
        }
        ((TextView) colorGroup.findViewById(R.id.title)).setText(group.name);
        return colorGroup;
    }

    /**
     * One size row. Its select layout carries the SKU, product, size and colour codes and, for a
     * size already saved, the saved favourite's id, in the order CartSelectHandler reads them.
     */
    public final View createSizeRow(LayoutInflater inflater, GoodsFavoriteManager favorites,
                                    GroupedItems.Group group, GroupedItems.Option option) {
        View row = inflater.inflate(R.layout.item_save_size, itemContainer, false);
        ((TextView) row.findViewById(R.id.title)).setText(option.variationName1);
        TextView stock = (TextView) row.findViewById(R.id.cart_size_stock_text);
        int stockText = CommonUtils.getRankStringRes(option.stockStatus);
        if (stockText != 0) {
            stock.setText(getString(stockText));
        }

        SkuDetail saved = GoodsFavoriteManager.goodsCache != null
                ? favorites.getCachedGoods(goodsCode, group.code, option.variation1) : null;
        ImageView icon = (ImageView) row.findViewById(R.id.save_icon);
        icon.setImageResource(saved != null ? R.drawable.check_blue : R.drawable.ic_cart_select_off);

        CartSelectLayout selectLayout = (CartSelectLayout) row.findViewById(R.id.cart_select8);
        selectLayout.setOnClickListener(selectLayout);
        selectLayout.listener = new CartSelectHandler(this, favorites);
        selectLayout.code = option.goodsSkuStatus;
        selectLayout.firstValue = option.goodsSkuCd;
        selectLayout.secondValue = goodsCode;
        selectLayout.thirdValue = option.variation1;
        selectLayout.fourthValue = group.code;
        // An empty id means "not saved yet": the handler then returns the pick as the result.
        selectLayout.fifthValue = saved != null && saved.id != null ? saved.id : "";
        selectLayout.icon = icon;
        return row;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            finish();
        }
    }

    /** Dialog 0: the favourite could not be removed. */
    @Override
    public Dialog onCreateDialog(int id) {
        if (id != 0) {
            return null;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.string_dialog_error_message);
        final AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                .setView(dialogView)
                .setPositiveButton(R.string.string_dialog_ok, null)
                .create();
        dialog.setOnShowListener(shown -> {
            Resources resources = getResources();
            int width = resources.getDisplayMetrics().widthPixels
                    - resources.getDimensionPixelOffset(R.dimen.dialog_horizontal_margin) * 2;
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onDestroy() {
        // A delete still running reports to nobody once the screen is gone.
        if (deleteCallback != null) {
            GoodsFavoriteManager.getInstance().resultCallbacks.remove(deleteCallback);
            deleteCallback = null;
        }
        super.onDestroy();
    }
}
