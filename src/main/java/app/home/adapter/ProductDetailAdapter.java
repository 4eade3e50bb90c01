/*
 * Feeds a RecyclerView that shows one product's detail page as a vertical list of full-width rows:
 * a banner pager, a goods header with prices and status, picture-and-comment rows, purchase
 * buttons, horizontal coordinate and scene lists, and a spacer. The adapter keeps an ordered list
 * of ItemEntry rows, each with a ViewType and its own data, plus one shared payload per ViewType
 * holding listeners or settings. onCreateViewHolder looks up a factory by the type's int value,
 * and onBindViewHolder hands each holder both the row's data and its type's shared payload.
 * Holders release images or observers in unbind when RecyclerView recycles them. The banner's page
 * index lives in a static field, so it survives detach and rebind.
 */
package app.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.data.GoodsFavoriteManager;
import app.coordinate.model.GoodsDetail;
import ui.item.DetailItem;
import ui.item.ProductItem;
import ui.item.TitleItem;
import app.storage.AppPreferences;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import me.relex.circleindicator.CircleIndicator;

/**
 * Every holder except BlankHolder casts its itemView layout params to
 * StaggeredGridLayoutManager.LayoutParams, so the host RecyclerView must use a
 * StaggeredGridLayoutManager or binding throws ClassCastException.
 */
public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * @param fragment Fragment
     * @param bannerKey スクロール位置復帰用バナーキー
     */
    public ProductDetailAdapter(RenteNorFragment fragment, String bannerKey) {
        this.fragment_ = fragment;
        this.inflater_ = LayoutInflater.from(fragment.getContext());

        // The MAIN payload is created here and never replaced, so BannerHolder.bind always
        // receives a non-null BannerPayload whose key may still be null or empty.
        BannerHolder.BannerPayload bannerPayload = new BannerHolder.BannerPayload();
        bannerPayload.bannerKey = bannerKey;
        payloads_.put(ViewType.MAIN, bannerPayload);
        // A new adapter starts with exactly one row, the SUMMARY buttons. Other rows must be added
        // to items_ by outside code, and ItemEntry is a non-static inner class, so it has to be
        // created through an adapter instance.
        items_.add(new ItemEntry(ViewType.SUMMARY));

        // Keys are the ViewType int values that getItemViewType returns, so each enum constant
        // maps to one holder class. INVALID has no entry and falls to BlankHolder.
        factories_.put(ViewType.MAIN.value, BannerHolder::create);
        factories_.put(ViewType.GOODS.value, GoodsHolder::create);
        factories_.put(ViewType.ITEM_LIST.value, InfoHolder::create);
        factories_.put(ViewType.SUMMARY.value, ButtonsHolder::create);
        factories_.put(ViewType.COORDINATE.value, CoordinateHolder::create);
        factories_.put(ViewType.SCENE.value, SceneHolder::create);
        factories_.put(ViewType.GLOBALNAVI.value, SpacerHolder::create);
    }

    @Override
    public int getItemCount() {
        // Counts entries in items_, not distinct types, so several ITEM_LIST rows each take their
        // own position.
        return items_.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the enum's int value, which onCreateViewHolder uses as the factories_ key.
        return items_.get(position).type.value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderBase holder;
        // Unknown view types, such as INVALID's -1, get an empty BlankHolder instead of failing.
        if (factories_.containsKey(viewType)) {
            holder = factories_.get(viewType).create(fragment_, inflater_, parent);
            // Only the most recently created BannerHolder is kept; an older one created earlier is
            // replaced here.
            if (holder instanceof BannerHolder) {
                bannerHolder_ = (BannerHolder) holder;
            }
        } else {
            holder = BlankHolder.create(fragment_, inflater_, parent);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates extends HolderBase, so this check only guards against
        // a foreign holder.
        if (holder instanceof HolderBase) {
            HolderBase base = (HolderBase) holder;
            ItemEntry entry = items_.get(position);
            // The second argument comes from payloads_ by type, so all rows of one type share a
            // single payload object, while entry.payload is the row's own data; either may be null
            // if nothing was stored.
            Object payload = payloads_.get(entry.type);
            base.bind(entry.payload, payload);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof BannerHolder) {
            // Saves the pager's page into the static BannerHolder.currentPage so the next bind
            // restores it; because the field is static, every BannerHolder shares this one value.
            BannerHolder.currentPage = ((ViewPager) holder.itemView.findViewById(R.id.pager)).getCurrentItem();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof HolderBase) {
            HolderBase base = (HolderBase) holder;
            // Lets the holder drop image drawables or data set observers before RecyclerView
            // reuses it for another row.
            base.unbind();
        }
    }

    @Override
    public void finalize() throws Throwable {
        items_.clear();
        payloads_.clear();
        factories_.clear();
        super.finalize();
    }

    public final GoodsHolder.GoodsPayload getGoodsPayload() {
        GoodsHolder.GoodsPayload payload;
        // Created lazily and stored, so callers can set click listeners on the returned object and
        // the next GoodsHolder bind picks them up.
        if (payloads_.containsKey(ViewType.GOODS)) {
            payload = (GoodsHolder.GoodsPayload) payloads_.get(ViewType.GOODS);
        } else {
            payload = new GoodsHolder.GoodsPayload();
            payloads_.put(ViewType.GOODS, payload);
        }
        return payload;
    }

    /**
     * Linear scan over all rows; returns 0 when the type has no rows.
     */
    public final int countItems(ViewType type) {
        int count = 0;
        for (ItemEntry entry : items_) {
            if (entry.type == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * 指定した型より前に並ぶアイテムの数(意図的にフォールスルーで加算する)
     */
    public final int getStartPosition(ViewType type) {
        // Each case adds the count of the type just before it and then falls through, summing
        // every earlier type down to MAIN. For example, with 1 MAIN, 1 GOODS and 3 ITEM_LIST rows,
        // SUMMARY gives 3 + 1 + 1 = 5. The sum equals a list position only while items_ stays
        // grouped in enum order.
        int count = 0;
        switch (type) {
            case GLOBALNAVI:
                count += countItems(ViewType.SCENE);
            case SCENE:
                count += countItems(ViewType.COORDINATE);
            case COORDINATE:
                count += countItems(ViewType.SUMMARY);
            case SUMMARY:
                count += countItems(ViewType.ITEM_LIST);
            case ITEM_LIST:
                count += countItems(ViewType.GOODS);
            case GOODS:
                count += countItems(ViewType.MAIN);
                // MAIN rows start at 0; MAIN and INVALID reach the default branch and return 0.
                break;
            default:
                break;
        }
        return count;
    }

    public final ButtonsHolder.ButtonsPayload getButtonsPayload() {
        ButtonsHolder.ButtonsPayload payload;
        // Same lazy create-and-store pattern as getGoodsPayload, used for the SUMMARY buttons'
        // listeners.
        if (payloads_.containsKey(ViewType.SUMMARY)) {
            payload = (ButtonsHolder.ButtonsPayload) payloads_.get(ViewType.SUMMARY);
        } else {
            payload = new ButtonsHolder.ButtonsPayload();
            payloads_.put(ViewType.SUMMARY, payload);
        }
        return payload;
    }

    /**
     * 指定した型の最初の位置。見つからない場合は Integer.MAX_VALUE
     */
    public final int indexOf(ViewType type) {
        // Returns the first match, so for repeated types such as ITEM_LIST this is the position of
        // the first row only.
        for (int i = 0; i < items_.size(); i++) {
            if (items_.get(i).type == type) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Keyed by ViewType.value, filled once in the constructor.
     */
    public HashMap<Integer, HolderFactory> factories_ = new HashMap<>();
    public RenteNorFragment fragment_;
    public LayoutInflater inflater_;
    /**
     * Display order of rows; position in this list is the adapter position.
     */
    public ArrayList<ItemEntry> items_ = new ArrayList<>();
    /**
     * At most one payload per ViewType, holding listeners or settings shared by all rows of that
     * type.
     */
    public HashMap<ViewType, Object> payloads_ = new HashMap<>();
    /**
     * Returns a constant tag string; the catch blocks below call it without using the result, so a
     * failed parse leaves the variable at its earlier value.
     */
    public static String logTag() {
        return "o3";
    }

    /**
     * アイテムの型
     */
    public enum ViewType {
        /**
         * The int values are the RecyclerView view-type ids and the factories_ keys;
         * getStartPosition assumes rows appear in this enum order.
         */
        INVALID(-1),
        MAIN(0),                    // バナー
        GOODS(1),                   // 商品情報
        ITEM_LIST(2),               // アイテムリスト
        SUMMARY(3),                 // 購入ボタン
        COORDINATE(4),              // コーディネート
        SCENE(5),                   // シーンリスト
        GLOBALNAVI(6);              // グローバルナビ
        ViewType(int value) {
            this.value = value;
        }
        public final int value;
    }

    /**
     * Raw-typed in items_, so payload is handed to bind as Object and each holder casts it to its
     * own data class.
     */
    public class ItemEntry<T> {
        public ItemEntry() {
        }
        public ItemEntry(ViewType vt) {
            type = vt;
        }
        public ViewType type;
        public T payload;
    }
    /**
     * Set in onCreateViewHolder to the latest banner holder created; null until a MAIN row is
     * first created.
     */
    public BannerHolder bannerHolder_ = null;

    /**
     * Empty marker interfaces used as flag fields in payloads; only whether the field is null is
     * tested in the code shown.
     */
    public interface InfoPayloadMarker {
    }
    public interface GoodsPayloadMarker {
    }
    public interface ScenePayloadMarker {
    }

    public static class SpacerHolder extends HolderBase<Object, Object> {
        public SpacerHolder(View view) {
            super(view, null);
        }
        public static SpacerHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.row_searchresult_spacer, parent, false);
            return new SpacerHolder(item);
        }
        @Override
        public void bind(Object object, Object payload) {
            // Full span makes the spacer stretch across every column of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams gridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            gridLayoutParams.setFullSpan(true);
        }
        @Override
        public void unbind() {
        }
    }

    /**
     * T is the row data type and U the shared payload type; the data-bearing holders extend it raw
     * and cast inside bind.
     */
    public abstract static class HolderBase<T, U> extends RecyclerView.ViewHolder {
        /**
         * The second argument is ignored; only the view is passed to RecyclerView.ViewHolder.
         */
        public HolderBase(View view, Object obj) {
            super(view);
        }
        public abstract void bind(T object, U payload);
        public abstract void unbind();
    }
    /**
     * Matches the static create methods of the holders, so each can be registered as a method
     * reference.
     */
    public interface HolderFactory {
        HolderBase create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Fallback holder for unregistered view types; unlike the others it does not set full span and
     * binds nothing.
     */
    public static class BlankHolder extends HolderBase<Object, Object> {
        public BlankHolder(View view) {
            super(view, null);
        }
        public static BlankHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.row_searchresult_blank, parent, false);
            return new BlankHolder(item);
        }
        @Override
        public void bind(Object object, Object payload) {
        }
        @Override
        public void unbind() {
        }
    }
    /**
     * Binds the goods header: favorite state, name, brand, regular and sale price, reservation and
     * sales-period text, status label, points, the wrapping notice and the set-off mark.
     */
    public static class GoodsHolder extends HolderBase {
        public static class GoodsData {
            public TitleItem title;
        }
        /**
         * Each listener is attached only when non-null, so leaving one null keeps whatever
         * listener that view had before.
         */
        public static class GoodsPayload {
            public View.OnClickListener openClick;
            public View.OnClickListener secondClick;
            public View.OnClickListener thirdClick;
            public GoodsPayloadMarker marker;
        }
        /**
         * Taken from the fragment at construction and used for string, color and dimension lookups
         * in bind.
         */
        public Context context;
        public GoodsHolder(RenteNorFragment fragment, View view) {
            super(view, null);
            context = fragment.getContext();
        }
        public static GoodsHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.row_product_detail_header, parent, false);
            return new GoodsHolder(fragment, item);
        }
        @Override
        public void bind(Object o1, Object o2) {
            GoodsData object = (GoodsData) o1;
            GoodsPayload payload = (GoodsPayload) o2;
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.setFullSpan(true);

            // A header without title data is hidden instead of bound; title must otherwise be
            // non-null because its goodsInfo is read without a check.
            if (object.title == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            GoodsDetail.GoodsInfo goodsInfo = object.title.goodsInfo;
            // Listeners are set only when present; a null payload leaves all three icons as they
            // were.
            if (payload != null) {
                if (payload.openClick != null) {
                    itemView.findViewById(R.id.subscribe_item_icon).setOnClickListener(payload.openClick);
                }
                if (payload.secondClick != null) {
                    itemView.findViewById(R.id.product_share_icon).setOnClickListener(payload.secondClick);
                }
                if (payload.thirdClick != null) {
                    itemView.findViewById(R.id.search_share_icon).setOnClickListener(payload.thirdClick);
                }
            }
            // The goods counts as a favorite when GoodsFavoriteManager's cache has an entry for
            // it, and exactly one of the on/off icons is shown.
            boolean visiable = (GoodsFavoriteManager.getInstance().findCachedGoods(goodsInfo.goods) != null);
            // お気に入り状態の表示
            CommonUtils.setViewVisible(itemView.findViewById(R.id.subscribe_item_icon_on), visiable);
            CommonUtils.setViewVisible(itemView.findViewById(R.id.subscribe_item_icon_off), !visiable);
            ((TextView) itemView.findViewById(R.id.title)).setText(goodsInfo.goodsName);
            ((TextView) itemView.findViewById(R.id.brand)).setText(goodsInfo.brandName);

            TextView priceView1 = (TextView) itemView.findViewById(R.id.price);
            TextView priceView2 = (TextView) itemView.findViewById(R.id.sale_price);
            TextView priceView3 = (TextView) itemView.findViewById(R.id.cutRatio);

            // 金額チェック
            // 金額フォーマット変換
            boolean yen = false;
            // Both stay 0 if their strings do not parse as integers, and the wrapping check below
            // treats 0 as no price.
            int yenInt = 0;
            int saleInt = 0;
            try {
                yenInt = Integer.valueOf(goodsInfo.price);
            }
            catch (Exception e) {
                logTag();
            }
            // Without a sale price the regular price is shown plainly, and the strike-through flag
            // is cleared because this recycled TextView may still carry it from a sale item.
            if (TextUtils.isEmpty(goodsInfo.salePrice)) {
                priceView1.setText(context.getString(R.string.goodsdetail_price_part, CommonUtils.formatYenPrice(goodsInfo.price)));
                yen = false;

                TextPaint paint = priceView1.getPaint();
                // Subtraction is only safe after the bit test; subtracting an unset flag would
                // change other paint flags.
                if ((priceView1.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                    int flag = priceView1.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG;
                    paint.setFlags(flag);
                }
            } else {
                priceView1.setText(CommonUtils.formatYenPrice(goodsInfo.price));
                // 取り消し線
                TextPaint paint = priceView1.getPaint();
                // OR sets strike-through without touching other flags, so repeated binds leave the
                // flag set exactly once.
                int flag = priceView1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                paint.setFlags(flag);
                paint.setAntiAlias(true);

                yen = true;
                try {
                    // A non-numeric sale price leaves saleInt at 0, so the wrapping check falls
                    // back to the regular price.
                    saleInt = Integer.valueOf(goodsInfo.salePrice);
                }
                catch (Exception e) {
                    logTag();
                }
                priceView2.setText(context.getString(R.string.goodsdetail_sale_price_part, (CommonUtils.formatYenPrice(goodsInfo.salePrice))));
                if (goodsInfo.cutRatio != null && !goodsInfo.cutRatio.isEmpty()) {
                    priceView3.setText(context.getString(R.string.goodsdetail_cut_ratio_part, goodsInfo.cutRatio));
                }
            }
            // The sale price view is shown only in the sale branch.
            CommonUtils.setViewVisible(priceView2, yen);

            TextView expire = (TextView) itemView.findViewById(R.id.expire);
            String pattern = this.context.getResources().getString(R.string.searchresult_pattern_reservation);
            boolean expireVisible = false;
            // The reservation styling and expire text apply only when the status contains the
            // reservation pattern string from resources.
            if (goodsInfo.goodsStatus != null && goodsInfo.goodsStatus.contains(pattern)) {
                // 背景色の設定を行う
                int color = this.context.getResources().getColor(R.color.home_title_btn_bg);
                priceView2.setBackgroundColor(color);
                priceView3.setBackgroundColor(color);

                // padding
                Resources res = this.context.getResources();
                priceView2.setPadding(res.getDimensionPixelSize(R.dimen.view_utils_product_packing),
                        res.getDimensionPixelSize(R.dimen.view_utils_product_packing1),
                        res.getDimensionPixelSize(R.dimen.view_utils_product_packing),
                        res.getDimensionPixelSize(R.dimen.view_utils_product_packing1));
                priceView3.setPadding(res.getDimensionPixelSize(R.dimen.view_utils_product_packing),
                        res.getDimensionPixelSize(R.dimen.view_utils_product_packing1),
                        res.getDimensionPixelSize(R.dimen.view_utils_product_packing),
                        res.getDimensionPixelSize(R.dimen.view_utils_product_packing1));

                priceView2.setTextColor(Color.WHITE);
                priceView3.setTextColor(Color.WHITE);
                // Expire text needs both arrival fields; the month is read as yyyyMM and shown as
                // yyyy/MM together with the term string.
                if (!TextUtils.isEmpty(object.title.arrivalMonth) && !TextUtils.isEmpty(object.title.arrivalTerm)) {
                    try {
                        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMM");
                        Date date = sdfSource.parse(object.title.arrivalMonth);
                        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy/MM");
                        String timeStr = sdfDestination.format(date);
                        expire.setText(context.getString(R.string.searchresult_reservation_string, timeStr, object.title.arrivalTerm));
                        expireVisible = true;
                    } catch (ParseException e) {
                        logTag();
                        expireVisible = false;
                    }
                } else {
                    expireVisible = false;
                }
            }

            // The status is wrapped by a resource format string and shown whenever goodsStatus is
            // non-empty.
            TextView statusInfo = (TextView) itemView.findViewById(R.id.pattern_info);
            boolean statusInfoVisible = false;
            if (!TextUtils.isEmpty(goodsInfo.goodsStatus)) {
                String status = this.context.getString(R.string.common_encircling_parentheses_string, goodsInfo.goodsStatus);
                MovementMethod linkMoverMethod = null;
                // A status without the reservation pattern is plain text, and the movement method
                // stays null so a recycled view drops any link handling.
                if (!goodsInfo.goodsStatus.contains(pattern)) {
                    statusInfo.setText(status);
                } else {
                    int start = 0;
                    int end = 0;
                    linkMoverMethod = LinkMovementMethod.getInstance();
                    SpannableString s = new SpannableString(status);
                    // パターン文字列の部分だけにクリック用のURLを設定する
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(status);
                    // If the regex finds no match, start and end stay 0 and the span covers an
                    // empty range.
                    if (m.find()) {
                        start = m.start();
                        end = m.end();
                    }
                    // Only the matched part of the status becomes clickable, and LinkSpanListener
                    // gets this holder and the payload.
                    s.setSpan(new LinkSpanListener(this, "https://shop.example/jp/t/t1105/",payload), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    statusInfo.setText(s);
                }
                // LinkMovementMethod is required for the clickable span to receive taps; null
                // switches link handling off.
                statusInfo.setMovementMethod(linkMoverMethod);

                statusInfoVisible = true;
            }

            CommonUtils.setViewVisible(expire, expireVisible);
            CommonUtils.setViewVisible(statusInfo, statusInfoVisible);

            TextView period = (TextView) itemView.findViewById(R.id.period);
            boolean periodVisible = false;
            // Same arrival-month conversion as the expire text, but shown regardless of status.
            if (!TextUtils.isEmpty(object.title.arrivalMonth) && !TextUtils.isEmpty(object.title.arrivalTerm)) {
                try {
                    SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMM");
                    Date date = sdfSource.parse(object.title.arrivalMonth);
                    SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy/MM");
                    String timeStr = sdfDestination.format(date);

                    String ppp = context.getString(R.string.searchresult_sales_period_string, timeStr, object.title.arrivalTerm);
                    period.setText(ppp);
                    periodVisible = true;
                } catch (ParseException e) {
                    logTag();
                    periodVisible = false;
                }
            } else {
                periodVisible = false;
            }
            CommonUtils.setViewVisible(period, periodVisible);

            TextView point = (TextView) itemView.findViewById(R.id.point);
            // Logged-out users get an extra resource suffix after the points; logged-in users get
            // an empty string in that slot.
            if (AppPreferences.isNotLoginFlag(context)) {
                point.setText(context.getString(R.string.goodsdetail_make_point, goodsInfo.point, context.getString(R.string.goodsdetail_no_member_point)));
            } else {
                point.setText(context.getString(R.string.goodsdetail_make_point, goodsInfo.point, ""));
            }

            int priceCompare;
            // The sale price takes priority when it parsed to a non-zero value. For example, price
            // 4800 with sale 5200 compares 5200 and shows the notice; with an unparsable sale it
            // compares 4800 and hides it.
            if (saleInt != 0) {
                priceCompare = saleInt;
            } else {
                priceCompare = yenInt;
            }
            TextView gift_wrapping_tv = (TextView) itemView.findViewById(R.id.gift_wrapping_tv);
            // show the wrapping notice when the price is 5,000 or more
            boolean giftWrappingVisible = false;
            // The threshold is inclusive, so exactly 5000 shows the notice.
            if (priceCompare >= 5000) {
                gift_wrapping_tv.setText(R.string.goodsdetail_non_free_wrapping);
                gift_wrapping_tv.setVisibility(View.VISIBLE);
                giftWrappingVisible = true;
            }
            CommonUtils.setViewVisible(gift_wrapping_tv, giftWrappingVisible);

            TextView setoffView = (TextView) itemView.findViewById(R.id.product_satoff_part);
            // Visible only for the exact, case-sensitive string "true"; null or any other value
            // hides it.
            CommonUtils.setViewVisible(setoffView, goodsInfo.setoff != null && goodsInfo.setoff.equals("true"));
        }
        @Override
        public void unbind() {
            // Drops the image drawable so the recycled holder no longer keeps the bitmap; the null
            // check covers layouts without that view.
            LoadingImageView imageView = (LoadingImageView) itemView.findViewById(R.id.image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Binds the banner ViewPager, restores its page from the shared static index, sizes it from
     * the screen width and attaches the circle indicator.
     */
    public static class BannerHolder extends HolderBase {
        public static class BannerData {
            public BannerPagerAdapter adapter;
        }
        public static class BannerPayload {
            public String bannerKey;
        }
        /**
         * Static, so all banner holders share it: reset in create, set from bannerKey in bind, and
         * saved by the adapter when the view detaches.
         */
        public static int currentPage;
        public Context context;
        public BannerPagerAdapter bannerAdapter = null;
        public BannerHolder(RenteNorFragment fragment, View view) {
            super(view, null);
            context = fragment.getContext();
        }
        public static BannerHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.view_banner_slidershow, parent, false);
            // Creating a new banner holder resets the shared page index to the first page.
            currentPage = 0;
            return new BannerHolder(fragment, item);
        }
        @Override
        public void bind(Object o1, Object o2) {
            BannerData object = (BannerData) o1;
            BannerPayload payload = (BannerPayload) o2;
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            ViewPager pager = (ViewPager) itemView.findViewById(R.id.pager);
            params.setFullSpan(true);
            // A banner row without a pager adapter is hidden; bannerAdapter keeps its earlier
            // value in that case, so unbind may still act on an older adapter.
            if (object.adapter == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                bannerAdapter = object.adapter;
                itemView.setVisibility(View.VISIBLE);
            }

            // A non-empty key chooses the first banner whose picture.itemNum equals it; with no
            // match currentPage keeps its previous value.
            if (payload.bannerKey != null && !payload.bannerKey.equals("")) {
                List<DetailItem> list = object.adapter.banners;
                for (int i = 0; i < list.size(); i++) {
                    String code = list.get(i).picture.itemNum;
                    if (code != null && !code.equals("")) {
                        if (payload.bannerKey.equals(code)) {
                            currentPage = i;
                            break;
                        }
                    }
                }
            }

            //アダプター設定
            ViewPager bannerPager = (ViewPager) itemView.findViewById(R.id.pager);
            // Setting the adapter before setCurrentItem lets the index be checked against the new
            // page count.
            bannerPager.setAdapter(object.adapter);
            bannerPager.setCurrentItem(currentPage);

            //画像の高さを幅の1.3倍にセットする
            float wight = context.getResources().getDisplayMetrics().widthPixels;
            // Height is 1.3 times the screen width, so a 1080-pixel-wide screen gives a pager
            // height of 1404 pixels, truncated to int.
            float imageHeight = wight * 1.3f;
            bannerPager.getLayoutParams().height = (int)imageHeight;

            //インジケーター設定
            try {
                // Registering an observer that is already registered throws IllegalStateException
                // in Android's DataSetObservable, which the catch absorbs when a holder is rebound
                // to the same adapter.
                if (object.adapter != null) {
                    CircleIndicator indicator = (CircleIndicator) itemView.findViewById(R.id.cir_indicator);
                    indicator.setViewPager(bannerPager);
                    object.adapter.registerDataSetObserver(indicator.getDataSetObserver());
                }
            } catch (IllegalStateException e) {
            }
        }
        @Override
        public void unbind() {
            // Unregistering an observer that is not registered also throws IllegalStateException,
            // so the catch covers an unbind without a matching successful register.
            if (bannerAdapter != null) {
                try {
                    CircleIndicator indicator = (CircleIndicator) itemView.findViewById(R.id.cir_indicator);
                    bannerAdapter.unregisterDataSetObserver(indicator.getDataSetObserver());
                } catch (IllegalStateException e) {
                }
            }
        }
    }
    /**
     * Binds the purchase buttons row, wiring up to three listeners from the shared SUMMARY
     * payload.
     */
    public static class ButtonsHolder extends HolderBase {
        public static class ButtonsPayload {
            public View.OnClickListener openClick;
            public View.OnClickListener secondClick;
            public View.OnClickListener thirdClick;
        }
        public ButtonsHolder(View view) {
            super(view, null);
        }
        public static ButtonsHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.row_searchresult_summary, parent, false);
            return new ButtonsHolder(item);
        }
        @Override
        public void bind(Object object, Object o2) {
            ButtonsPayload payload = (ButtonsPayload) o2;
            StaggeredGridLayoutManager.LayoutParams gridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            gridLayoutParams.setFullSpan(true);

            // With a null payload nothing is wired and the amount field and buy icon keep their
            // current visibility.
            if (payload != null) {
                if (payload.openClick != null) {
                    itemView.findViewById(R.id.search_amount_down_icon).setOnClickListener(payload.openClick);
                }
                if (payload.secondClick != null) {
                    itemView.findViewById(R.id.product_buy_icon).setOnClickListener(payload.secondClick);
                }
                // The third listener also controls visibility: the amount field and buy icon
                // appear only when it is set and are hidden otherwise.
                if (payload.thirdClick != null) {
                    itemView.findViewById(R.id.search_buy_icon).setOnClickListener(payload.thirdClick);
                    itemView.findViewById(R.id.product_amount_edit).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.search_buy_icon).setVisibility(View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.product_amount_edit).setVisibility(View.GONE);
                    itemView.findViewById(R.id.search_buy_icon).setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void unbind() {
        }
    }
    /**
     * Binds one picture-and-comment row, choosing a left-image or right-image layout from the
     * picture's place1 value.
     */
    public static class InfoHolder extends HolderBase {
        public static class InfoData {
            public ProductItem product;
            public boolean showDivider;
        }
        public static class InfoPayload {
            public InfoPayloadMarker marker;
        }
        public Context context;
        public InfoHolder(RenteNorFragment fragment, View view) {
            super(view, null);
            context = fragment.getContext();
        }
        public static InfoHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.row_product_details_list_item, parent, false);
            return new InfoHolder(fragment, item);
        }
        @Override
        public void bind(Object o1, Object o2) {
            InfoData object = (InfoData) o1;
            InfoPayload payload = (InfoPayload) o2;
            StaggeredGridLayoutManager.LayoutParams gridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            gridLayoutParams.setFullSpan(true);

            itemView.setVisibility(View.VISIBLE);
            View detailsView = itemView.findViewById(R.id.product_details_left_part);
            View detailsView2 = itemView.findViewById(R.id.product_details_right_part);
            // Only the exact value "left" picks the left layout; null or any other value uses the
            // right one. The product and its picture must be non-null.
            if(TextUtils.equals(object.product.picture.place1,"left")) {
                detailsView.setVisibility(View.VISIBLE);
                detailsView2.setVisibility(View.GONE);

                LoadingImageView picture = (LoadingImageView) itemView.findViewById(R.id.picture_left);
                picture.findViews();
                // An image address is built only from a non-empty src, and a new ImageLoader is
                // made on each bind.
                if (!TextUtils.isEmpty(object.product.picture.src)) {
                    String imageUrl = CommonUtils.toImageUrl(object.product.picture.src);
                    ImageLoader imageLoader = new ImageLoader(context);
                    imageLoader.load(imageUrl,picture,null);
                    // The left image opens through ImageZoomClickListener, while the right layout
                    // uses ProductImageClickListener.
                    picture.setOnClickListener(new ImageZoomClickListener(this, picture, payload, imageUrl));
                } else {
                    picture.setLoadingVisible(false);
                }

                TextView content_left = (TextView) itemView.findViewById(R.id.product_details_left);
                content_left.setText(object.product.picture.comment1);

                // hide the divider between the two parts when flagged, show it otherwise
                View dividerTemp = detailsView.findViewById(R.id.cnotent_long_vertical_divider2);
                if (dividerTemp != null) {
                    dividerTemp.setVisibility(object.showDivider ? View.GONE : View.VISIBLE);
                }
            } else {
                detailsView.setVisibility(View.GONE);
                detailsView2.setVisibility(View.VISIBLE);

                // Mirrors the left branch, with the right-side views and a different click
                // listener class.
                LoadingImageView picture = (LoadingImageView) itemView.findViewById(R.id.picture_right);
                picture.findViews();
                if (!TextUtils.isEmpty(object.product.picture.src)) {
                    String imageUrl = CommonUtils.toImageUrl(object.product.picture.src);
                    ImageLoader imageLoader = new ImageLoader(context);
                    imageLoader.load(imageUrl,picture,null);
                    picture.setOnClickListener(new ProductImageClickListener(this, picture, payload, imageUrl));
                } else {
                    picture.setLoadingVisible(false);
                }

                TextView content_right = (TextView) itemView.findViewById(R.id.product_details_right);
                content_right.setText(object.product.picture.comment1);

                // hide the divider between the two parts when flagged, show it otherwise
                View dividerTemp = detailsView2.findViewById(R.id.cnotent_long_vertical_divider);
                if (dividerTemp != null) {
                    dividerTemp.setVisibility(object.showDivider ? View.GONE : View.VISIBLE);
                }
            }
        }
        @Override
        public void unbind() {
        }
    }
    /**
     * Shows the coordinate list in a horizontal RecyclerView inside this row.
     */
    public static class CoordinateHolder extends HolderBase {
        public static class CoordinatePayload {
            public List<GoodsDetail.Coordinate> coordinates;
        }
        public RenteNorFragment fragment;
        public SnapListAdapter coordinateAdapter;
        public RecyclerView recyclerView;
        public CoordinateHolder(RenteNorFragment fragment, View view) {
            super(view, null);
            this.fragment = fragment;
            // One adapter per holder, reused across binds; only its items list is replaced.
            coordinateAdapter = new SnapListAdapter(fragment);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.coordinate_recycle);
        }
        public static CoordinateHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.view_home_coordinate, parent, false);
            return new CoordinateHolder(fragment, item);
        }
        @Override
        public void bind(Object o1, Object payload) {
            CoordinatePayload object = (CoordinatePayload) o1;
            StaggeredGridLayoutManager.LayoutParams gridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            gridLayoutParams.setFullSpan(true);

            fragment.getContext();
            // 0: 横方向
            LinearLayoutManager mGridLayoutManage = new LinearLayoutManager(fragment.getContext(), 0, false);
            // The list reference is assigned directly, so the adapter reads the payload's own
            // coordinates list.
            coordinateAdapter.items = object.coordinates;
            coordinateAdapter.notifyDataSetChanged();
            // A fresh LinearLayoutManager is set on every bind, replacing the one from the
            // previous bind.
            recyclerView.setLayoutManager(mGridLayoutManage);
            recyclerView.setAdapter(coordinateAdapter);
        }
        @Override
        public void unbind() {
            // Only children currently attached to the inner list are visited, clearing their image
            // drawables before this row is reused.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                // Every child holder of the inner list must be a PlaceholderViewHolder, or this
                // cast throws ClassCastException.
                SnapListAdapter.PlaceholderViewHolder viewHolder = (SnapListAdapter.PlaceholderViewHolder) holder;
                // 画像の参照を解放する
                if (viewHolder instanceof SnapListAdapter.SnapViewHolder) {
                    ((SnapListAdapter.SnapViewHolder) viewHolder).image.setImageDrawable(null);
                }
            }
        }
    }
    /**
     * Shows the scene list in a single-row horizontal grid, converting each GoodsDetail.Scene into
     * the adapter's row data.
     */
    public static class SceneHolder extends HolderBase {
        public static class SceneData {
            public ArrayList<GoodsDetail.Scene> scenes;
        }
        public static class ScenePayload {
            public ScenePayloadMarker marker;
        }
        public RenteNorFragment fragment;
        public SceneListAdapter sceneAdapter;
        public SceneHolder(RenteNorFragment fragment, View view) {
            super(view, null);
            this.fragment = fragment;
            sceneAdapter = new SceneListAdapter(this.fragment, SceneListAdapter.SceneListMode.PRODUCT_DETAILS);
        }
        public static SceneHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent) {
            View item = inflater.inflate(R.layout.row_product_details_scene, parent, false);
            return new SceneHolder(fragment, item);
        }
        @Override
        public void bind(Object o1, Object o2) {
            SceneData object = (SceneData) o1;
            ScenePayload payload = (ScenePayload) o2;
            StaggeredGridLayoutManager.LayoutParams gridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            gridLayoutParams.setFullSpan(true);

            // A no-op callback is set first so a recycled holder drops the previous row's
            // callback; it is replaced only when the payload carries a marker.
            sceneAdapter.setSceneCallback(new NoOpStringCallback(this));
            if (payload != null && payload.marker != null) {
                sceneAdapter.setSceneCallback(new BannerItemCallback(this, payload));
            }

            // シーン一覧をアダプターの行データに詰め替える
            SceneListAdapter adapter = sceneAdapter;
            ArrayList<GoodsDetail.Scene> scenes = object.scenes;
            // Items are cleared and rebuilt on every bind, so rebinding never duplicates scenes;
            // scenes must be non-null or the loop throws.
            adapter.items.clear();
            for (GoodsDetail.Scene scene : scenes) {
                // Field mapping: scene to code, no to title, srcUrl to imageUrl, title1 to
                // subtitle, title2 to description, summary to note.
                SceneListAdapter.SceneViewHolder.SceneData info = new SceneListAdapter.SceneViewHolder.SceneData();
                info.code = scene.scene;
                info.title = scene.no;
                info.imageUrl = scene.srcUrl;
                info.subtitle = scene.title1;
                info.description = scene.title2;
                info.note = scene.summary;
                adapter.items.add(adapter.new SceneItem(SceneListAdapter.SceneItemType.SCENE, info));
            }
            adapter.notifyDataSetChanged();

            // 0: 横方向
            GridLayoutManager mGridLayoutManage = new GridLayoutManager(fragment.getContext(), 1, 0, false);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.scene_horizontal_scroll);
            recyclerView.setLayoutManager(mGridLayoutManage);
            View bottomHorMargin = (View) itemView.findViewById(R.id.scene_hor_margin);
            // The bottom margin view is always hidden in this product-detail use of the scene row.
            bottomHorMargin.setVisibility(View.GONE);

            recyclerView.setAdapter(sceneAdapter);
        }
        @Override
        public void unbind() {
        }
    }


}
