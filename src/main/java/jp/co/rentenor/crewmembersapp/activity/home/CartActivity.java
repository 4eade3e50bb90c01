/*
 * Shows one product's colour and size variations as rows the user can pick from, and returns the
 * outcome to the calling screen as an activity result. onCreate reads the goods ID, cart mode and
 * shop code from the launching Intent and loads the product detail from ContentRepository. For
 * each colour it inflates a header, then one row per size, and each row gets its own
 * CartSelectHandler2. Response codes come in through handleResponseCode or forwardResult, which
 * either finish with RESULT_OK and the SKU code or show an error dialog. A Handler sets
 * timeoutFired once the screen has stayed resumed for five seconds.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbeza.android.abfsdk.R;

import app.data.ContentRepository;
import ui.item.GroupedItems;
import app.coordinate.model.GoodsDetail;
import app.cart.listeners.CartActivityEntryComparator;
import app.cart.listeners.CartActivityKeyComparator;
import app.cart.listeners.CartSelectHandler2;
import app.cart.listeners.CartTouchBlocker;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.activity.BannerActivity;
import jp.co.rentenor.crewmembersapp.widget.CartSelectLayout;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class CartActivity extends BannerActivity implements View.OnClickListener {

    /** ログ用のタグ */
    public static final String TAG = CartActivity.class.getSimpleName();

    /** ディスプレイ情報 */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /** Intentの中にある商品ID */
    public String goodsId;

    /**
     * Cart mode flag from BUNDLE_CART_STATE, false when the extra is absent. When true, each size
     * row's state comes from the fitting status instead of the SKU status.
     */
    public Boolean cartState;

    /**
     * Shop code from the Intent, possibly null, passed to cartData.filterGroups together with the
     * product detail.
     */
    public String shopCode;

    /** セレクトレイアウトをセットするViewGroup */
    public ViewGroup itemContainer;

    /** Groupデータ */
    public GroupedItems cartData;

    /**
     * Cleared at the end of every handleResponseCode call, whatever the response code; nothing in
     * this class sets it to true.
     */
    public boolean resultPending = false;

    /**
     * Becomes true when the timeout message is handled, five seconds after a resume with no pause
     * in between. Once true, onResume stops scheduling the message and nothing here resets the
     * flag.
     */
    public boolean timeoutFired = false;

    /** timeoutFiredコントロール用ハンドラー */
    public Handler timeoutHandler;

    /**
     * カートセッション復帰を要求する結果をセットして画面を閉じる。
     */
    public static void finishWithRecovery(CartActivity activity) {
        // RESULT_CANCELED with KEY_RECOVERY_CART_SESSION set to true lets the caller tell this
        // exit apart from the close button, which finishes with no result intent.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("KEY_RECOVERY_CART_SESSION", true);
        activity.setResult(RESULT_CANCELED, resultIntent);
        activity.finish();
    }

    /** カート処理の結果を通知する */
    public static void forwardResult(CartActivity activity, String responseCode, String skuCode, String goodsCode, String shopCode) {
        activity.handleResponseCode(responseCode, skuCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);
        // レイアウト
        itemContainer = (ViewGroup) findViewById(R.id.parentPanel);
        // Filled only here; the dialog width in onCreateDialog reads fresh metrics from Resources
        // instead.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();

        goodsId = intent.getStringExtra("BUNDLE_CART_GOODS_ID");
        cartState = intent.getBooleanExtra("BUNDLE_CART_STATE", false);
        shopCode = intent.getStringExtra("BUNDLE_CART_SHOP_CODE");
        // Without a goods ID there is nothing to look up, so the screen closes at once with no
        // result set, which reaches the caller as RESULT_CANCELED.
        if (TextUtils.isEmpty(goodsId)) {
            finish();
            return;
        }

        GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(goodsId);
        // The detail must be available from ContentRepository and carry a non-empty goods value;
        // otherwise the screen closes the same way before any views are built.
        if (goodsDetail == null || goodsDetail.info == null || TextUtils.isEmpty(goodsDetail.info.goods)) {
            finish();
            return;
        }

        // Groups are built from the full detail and then filtered with the shop code before any of
        // them are listed.
        cartData = new GroupedItems(goodsDetail);

        cartData.filterGroups(goodsDetail, shopCode);

        /* 閉じる */
        findViewById(R.id.closeButton).setOnClickListener(this);
        // Map entries are copied into a list so CartActivityKeyComparator can order them; the
        // map's own iteration order is not used for display.
        ArrayList<Map.Entry<String, GroupedItems.Group>> groupList = new ArrayList<>(cartData.groups.entrySet());
        Collections.sort(groupList, new CartActivityKeyComparator(this));

        // Views are appended in sequence, so for three groups the container gets: header, its
        // sizes, separator, header, sizes, separator, header, sizes.
        for (int i = 0; i < groupList.size(); i++) {

            /* 2件目以降は区切りを挟み込む */
            if (i >= 1) {
                View orBanner = LayoutInflater.from(CartActivity.this).inflate(R.layout.item_cart_separator, null);
                itemContainer.addView(orBanner);
            }

            /* カラーバリエーションの表示 */
            GroupedItems.Group group = groupList.get(i).getValue();

            View colorGroup = LayoutInflater.from(CartActivity.this).inflate(R.layout.item_cart_color_group, null);

            {
                // The swatch's loading indicator is hidden before any load starts. With no colour
                // code, no image request is made.
                final LoadingImageView imageView = (LoadingImageView) colorGroup.findViewById(R.id.swatch);
                imageView.setLoadingVisible(false);
                imageView.setEmptyTextSize(R.integer.loading_empty_text_size_small);
                String colorId = group.code;

                if (TextUtils.isEmpty(colorId)) {
                    imageView.setLoadingVisible(false);
                } else {
                    // The swatch file name is goodsId_colorId.jpg. For example, goods 12345 and
                    // colour 09 give 12345_09.jpg, which is appended to the fixed image path.
                    String fmt = String.format("%1$s_%2$s.jpg", goodsId, colorId);
                    String url = String.format("https://img.store.shop.example/img/goods/B_T/%s", fmt);
                    new ImageLoader(this).load(url, imageView, null);
                }
            }

            ((TextView) colorGroup.findViewById(R.id.title)).setText(group.name);
            itemContainer.addView(colorGroup);

            /* Sizeバリエーションの表示 */
            ArrayList<Map.Entry<String, GroupedItems.Option>> itemList = new ArrayList<>(group.options.entrySet());
            Collections.sort(itemList, new CartActivityEntryComparator(this));

            for (int j = 0; j < itemList.size(); j++) {
                GroupedItems.Option item = itemList.get(j).getValue();
                final String colorCd = group.code;
                final GroupedItems.Option col = item;
                View itemGroup = LayoutInflater.from(CartActivity.this).inflate(R.layout.item_cart_size, null);
                TextView size = (TextView) itemGroup.findViewById(R.id.title);
                size.setText(col.variationName1);
                TextView stock = (TextView) itemGroup.findViewById(R.id.cart_size_stock_text);
                // A zero resource ID means the stock status has no label, and the stock text is
                // left as inflated.
                int stockStr = CommonUtils.getRankStringRes(col.stockStatus);
                if(stockStr != 0) {
                    stock.setText(getString(R.string.stock_status_format, getString(stockStr)));
                }

                final CartSelectLayout cartSelectLayout = (CartSelectLayout) itemGroup.findViewById(R.id.cart_select8);
                String cartstate;

                // In cart mode the row gets a derived state: fitting status "0" gives "100" and
                // any other value gives "101". Outside cart mode the SKU status code is passed
                // through unchanged.
                if(cartState) {
                    if(col.goodsSkuFittingStatus.equals("0")) {
                        cartstate = "100";
                    } else {
                        cartstate = "101";
                    }
                } else {
                    cartstate = col.goodsSkuStatus;
                }
                cartSelectLayout.setView(cartstate);

                cartSelectLayout.setOnTouchListener(new CartTouchBlocker(this));

                CartSelectHandler2 cartSelectHandler2 = new CartSelectHandler2(this);

                // The layout handles its own clicks and reports through listener; each row
                // gets its own handler.
                cartSelectLayout.setOnClickListener(cartSelectLayout);
                cartSelectLayout.listener = cartSelectHandler2;
                // The value slots carry, in order, the SKU code, goods ID, first variation code
                // and this group's colour code; the fifth slot and the icon are cleared.
                cartSelectLayout.firstValue = col.goodsSkuCd;
                cartSelectLayout.secondValue = goodsId;
                cartSelectLayout.thirdValue = col.variation1;
                cartSelectLayout.fourthValue = colorCd;
                cartSelectLayout.fifthValue = null;
                cartSelectLayout.icon = null;
                itemContainer.addView(itemGroup);
            }
        }

        // Slides in from the right on open; onPause applies the reverse slide when the screen is
        // finishing.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Any message on this handler marks the timeout. onResume schedules it with what 0 and
        // onPause removes it, so only an uninterrupted five-second visit sets the flag.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutFired = true;
            }
        };
    }

    /** ボタンクリック時の処理 */
    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, and closing this way sets no
        // result.
        switch (v.getId()) {
            case R.id.closeButton: {
                finish();
                break;
            }
        }
    }

    /** 指定IDに対応するDialogを生成 */
    @Override
    public Dialog onCreateDialog(final int id) {

        // Dialog ids map to messages: 0 general, 1 wait-cancel, 2 back order, 3 to 5 the 500, 501
        // and 502 errors. Any other id returns null and builds no dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_message, null);
        TextView dialogMessage = (TextView) dialogView.findViewById(R.id.message);

        switch (id) {
            case 5: {
                dialogMessage.setText(R.string.cart_error_502);
                break;
            }
            case 0: {
                dialogMessage.setText(R.string.cart_error_general);
                break;
            }
            case 1: {
                dialogMessage.setText(R.string.cart_error_wait_cancel);
                break;
            }
            case 2: {
                dialogMessage.setText(R.string.cart_error_back_order);
                break;
            }
            case 3: {
                dialogMessage.setText(R.string.cart_error_500);
                break;
            }
            case 4: {
                dialogMessage.setText(R.string.cart_error_501);
                break;
            }
            default:
                return null;
        }

        builder.setView(dialogView);
        // The OK button has no listener; pressing it only dismisses, which then runs the dismiss
        // listener below.
        builder.setPositiveButton(R.string.string_dialog_ok, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Dialog幅の設定
                Resources resources = getResources();
                final DisplayMetrics metrics = resources.getDisplayMetrics();
                // Width is the screen width minus the horizontal margin on both sides; for
                // example, 1080 px with a 48 px margin gives 1080 - 96 = 984 px. It is applied
                // once the dialog is showing.
                final int w = metrics.widthPixels - (resources.getDimensionPixelOffset(R.dimen.dialog_horizontal_margin) * 2);
                dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the 502 dialog closes the screen, asking the caller to recover the cart
                // session; other errors leave the user on the size list.
                switch (id) {
                    case 5: {
                        finishWithRecovery(CartActivity.this);
                        break;
                    }
                }
            }
        });

        // Back and outside touches cannot dismiss, so the OK button is the user's only way out of
        // every dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated message layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reverse slide is applied only when the screen is really closing, not when another
        // screen covers it.
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Cancels a pending timeout so time spent paused does not count toward it.
        timeoutHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!timeoutFired) {
            // Each resume starts a full five-second wait rather than continuing the remainder of
            // an earlier one.
            timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    /** レスポンスコードに応じて結果を返すか、ダイアログを表示する */
    public final void handleResponseCode(String rc, String skuCode) {

        // Only "200" succeeds: the SKU code goes back with RESULT_OK and the screen closes. "500",
        // "501" and "502" show dialogs 3, 4 and 5, and every other code shows the general dialog
        // 0. rc must not be null, because a switch on a null String throws NullPointerException.
        switch(rc) {
            case "200": {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("RESULT_SKU_CODE", skuCode);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            }
            case "500": {
                showDialog(3);
                break;
            }
            case "501": {
                showDialog(4);
                break;
            }
            case "502": {
                showDialog(5);
                break;
            }
            default: {
                showDialog(0);
                break;
            }
        }
        resultPending = false;
    }

    public final void finishWithWaitCancel(String resultSkuCode, String skuCode) {

        // Builds an https URL whose goods_sku_cd query holds skuCode, for example SKU A100 gives
        // …/jp/goods/wait_cancel.aspx?goods_sku_cd=A100. appendQueryParameter encodes the value.
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("store.shop.example")
                .path("/jp/goods/wait_cancel.aspx")
                .appendQueryParameter("goods_sku_cd", skuCode);
        String url = builder.build().toString();

        // The caller receives both the result SKU code and the URL under RESULT_OK; unlike
        // handleResponseCode, this path shows no dialog.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_SKU_CODE", resultSkuCode);
        resultIntent.putExtra("RESULT_WAIT_CANCEL_URL", url);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
