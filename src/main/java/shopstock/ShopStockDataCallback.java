/*
 * Fills the stock screen when the repository reports completion. It reads the GoodsStockInfo
 * stored under the fragment's goodsId, writes the name, brand and prices into views under
 * scrollView2, and styles the sale labels when goodsStatus contains the gone text. It then stores
 * the SKUs and areas on the fragment. When a member store is known and ShopCache names it, the
 * callback shows that shop underlined and sets the stock mark from the first SKU's matching store
 * entry. Each SKU then gets card and tab views, the first one's are bound and selected, and the
 * shop-name frame is wired to open the region dialog.
 */
package shopstock;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.content.res.Resources;

import app.data.ContentRepository;
import app.data.ShopCache;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.stock.GoodsSku;
import app.stock.GoodsStockInfo;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;

/**
 * Callback handed to the repository; it keeps the fragment so that loaded data is written into
 * that fragment's fields and views.
 */
public class ShopStockDataCallback implements ContentRepository.ResultCallback2 {

    public final ShopStockFragment fragment;

    @Override
    public void onError() {
        String tag = ShopStockFragment.TAG;
    }

    @Override
    public void onComplete(Object o) {
        String tag = ShopStockFragment.TAG;
        String goodsId = this.fragment.goodsId;

        ContentRepository repository = ContentRepository.getInstance();
        String key = String.valueOf(this.fragment.goodsId);
        // The key is built with String.valueOf, and the lookup happens before the current-fragment
        // check, so it runs even when the result is then ignored.
        GoodsStockInfo info = repository.storeInfos.get(key);
        // View work is skipped when the fragment is no longer current, so a late result doesn't
        // touch a screen that has changed.
        if (!this.fragment.isCurrentFragment()) {
            String switchedTag = ShopStockFragment.TAG;

        } else {
            CustomGothicTextView productNameView = (CustomGothicTextView) this.fragment.scrollView2.findViewById(R.id.txt_product_name);
            productNameView.setText(info.goodsName);
            CustomGothicTextView brandNameView = (CustomGothicTextView) this.fragment.scrollView2.findViewById(R.id.txt_brand_name);
            brandNameView.setText(info.brandName);
            TextView priceView = (TextView) this.fragment.scrollView2.findViewById(R.id.txt_price);
            TextView salePriceView = (TextView) this.fragment.scrollView2.findViewById(R.id.txt_sale_price);
            TextView cutRationView = (TextView) this.fragment.scrollView2.findViewById(R.id.car_sale);
            boolean hasSale = false;
            // With no sale price, the regular price goes through the item_detail_price template
            // and bit 16 is cleared if a previous result set it; the subtraction only runs when
            // the bit is on, so flags 17 become 1 and the other bits survive.
            if (TextUtils.isEmpty(info.salePrice)) {
                priceView.setText(this.fragment.getString(R.string.item_detail_price, new Object[]{CommonUtils.formatYenPrice(info.price)}));
                TextPaint paint = priceView.getPaint();
                if ((priceView.getPaintFlags() & 16) == 16) {
                    paint.setFlags(priceView.getPaintFlags() - 16);
                }
            } else {
                // With a sale price, the regular price is shown bare with bit 16 added and
                // anti-aliasing on, while the sale price goes through its own template.
                hasSale = true;
                priceView.setText(CommonUtils.formatYenPrice(info.price));
                TextPaint paint = priceView.getPaint();
                paint.setFlags(priceView.getPaintFlags() | 16);
                paint.setAntiAlias(true);
                salePriceView.setText(this.fragment.getString(R.string.item_detail_sale_price, new Object[]{CommonUtils.formatYenPrice(info.salePrice)}));
                // The cut-ratio label is filled only when the fragment holds a non-empty
                // cutRation; otherwise it keeps whatever text it already had.
                if (this.fragment.cutRation != null && !this.fragment.cutRation.isEmpty()) {
                    cutRationView.setText(this.fragment.getString(R.string.item_detail_sale_cutration, new Object[]{this.fragment.cutRation}));
                }
            }

            // Only the sale price view's visibility follows hasSale; the cut-ratio view's
            // visibility is not changed here.
            CommonUtils.setViewVisible(salePriceView, hasSale);
            String goneText = this.fragment.getResources().getString(R.string.gone);
            // When goodsStatus contains the gone string, both sale labels get the red background,
            // white text and padding (padding1 left and right, padding2 top and bottom);
            // goodsStatus must be non-null here.
            if (this.fragment.goodsStatus.contains(goneText)) {
                int color = this.fragment.getResources().getColor(R.color.red_palette);
                salePriceView.setBackgroundColor(color);
                cutRationView.setBackgroundColor(color);
                Resources resources = this.fragment.getResources();
                salePriceView.setPadding(resources.getDimensionPixelSize(R.dimen.padding1), resources.getDimensionPixelSize(R.dimen.padding2), resources.getDimensionPixelSize(R.dimen.padding1), resources.getDimensionPixelSize(R.dimen.padding2));
                cutRationView.setPadding(resources.getDimensionPixelSize(R.dimen.padding1), resources.getDimensionPixelSize(R.dimen.padding2), resources.getDimensionPixelSize(R.dimen.padding1), resources.getDimensionPixelSize(R.dimen.padding2));
                salePriceView.setTextColor(Color.WHITE);
                cutRationView.setTextColor(Color.WHITE);
            }

            // SKUs and areas are copied to the fragment because the region dialog and tab
            // listeners read them later; everything below needs a non-null SKU list.
            this.fragment.goodsList = info.goodsSkuItems;
            this.fragment.shops = info.areas;
            if (this.fragment.goodsList != null) {
                MemberInfo member = StoreHolder.getStore();
                if (member != null) {
                    CustomGothicTextView shopNameView = (CustomGothicTextView) this.fragment.scrollView2.findViewById(R.id.txt_shop_name);
                    // The member's street serves as the store code, and it stays in fallbackCode
                    // so the item-select listener can open the map for it.
                    this.fragment.fallbackCode = member.street;
                    String shopName = ShopCache.getInstance().getShopName(this.fragment.fallbackCode);
                    if (shopName != null) {
                        this.fragment.selectedShop = ShopCache.getInstance().getShopName(this.fragment.fallbackCode);
                        // Only the first SKU's store stocks are searched; an empty SKU list yields
                        // an empty iterator, so the loop falls straight to the default case.
                        Iterator<GoodsSku.StoreStock> stocks = this.fragment.goodsList.isEmpty()
                                ? new ArrayList<GoodsSku.StoreStock>().iterator()
                                : this.fragment.goodsList.get(0).storeStocks.iterator();
                        int stockStatus;
                        // The loop exits in exactly one of two ways: the matching store's entry
                        // supplies the status, or the iterator runs out and the default applies.
                        // In both cases the shop name is underlined across its full length.
                        while (true) {
                            if (stocks.hasNext()) {
                                GoodsSku.StoreStock stock = stocks.next();
                                String storeName = stock.storeName;
                                // Store codes are compared with TextUtils.equals, which treats two
                                // nulls as equal.
                                if (!TextUtils.equals(stock.store, this.fragment.fallbackCode)) {
                                    continue;
                                }

                                SpannableString underlinedName = new SpannableString(this.fragment.selectedShop);
                                underlinedName.setSpan(new UnderlineSpan(), 0, this.fragment.selectedShop.length(), 0);
                                shopNameView.setText(underlinedName);
                                stockStatus = stock.stockStatus;
                                break;
                            }

                            SpannableString underlinedName = new SpannableString(shopName);
                            underlinedName.setSpan(new UnderlineSpan(), 0, shopName.length(), 0);
                            shopNameView.setText(underlinedName);
                            // default status when the member's store is not in the list
                            stockStatus = 40;
                            break;
                        }

                        this.fragment.setStockMark(stockStatus, this.fragment.storeView);
                    }
                }

                // Each SKU gets a card view and a tab view from createShopView; only the entry at
                // index 0 is bound and selected, and only when both views exist. indexOf returns
                // the first equal entry, so an SKU equal to the first one also counts as index 0.
                Iterator<GoodsSku> skus = this.fragment.goodsList.iterator();

                while (skus.hasNext()) {
                    GoodsSku sku = skus.next();
                    ViewGroup cardView = (ViewGroup) this.fragment.createShopView(sku, true);
                    View tabView = this.fragment.createShopView(sku, false);
                    int index = this.fragment.goodsList.indexOf(sku);
                    if (index == 0 && cardView != null && tabView != null) {
                        this.fragment.bindCardView(cardView, true);
                        this.fragment.selectTab(tabView);
                    }
                }

                // The shop-name frame opens the region picker, which reads the shops list stored
                // above.
                FrameLayout shopNameFrame = (FrameLayout) this.fragment.scrollView2.findViewById(R.id.framlay_shop_name);
                shopNameFrame.setOnClickListener(new ShopStockRegionDialogListener(this.fragment));
            }
        }
    }

    public ShopStockDataCallback(ShopStockFragment fragment) {
        this.fragment = fragment;
    }
}
