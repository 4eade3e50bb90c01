/*
 * Feeds a RecyclerView of feature sections, each a FeatureItem pairing a FeatureType with its
 * data. getItemViewType returns the type's int value, and onCreateViewHolder looks that value up
 * in the factories map, falling back to an empty holder. The constructor registers a factory for
 * BANNER only. onBindViewHolder passes the item's data, plus the payload stored under its type, to
 * the holder's bind. BannerViewHolder fills in the image, title and subtitle and attaches a
 * BannerClickListener, which carries the tap on to the shared fragment.
 */
package app.home.adapter;

import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsItem;
import app.util.CommonUtils;
import app.util.ImageLoader;

import text.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * フィーチャーのアダプタ.
 */
public class FeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FeatureAdapter.class.getSimpleName();

    /**
     * Sections in display order, filled directly by callers since the adapter has no add method;
     * each adapter position indexes into this list.
     */
    public final ArrayList<FeatureItem> items = new ArrayList<>();
    /**
     * Optional extra data per section type; a type with no entry here binds with a null payload.
     */
    public HashMap<FeatureType, Object> payloads = new HashMap<>();

    public RenteNorFragment fragment;
    /**
     * Maps a FeatureType value to the factory that builds its holder; keys must match the values
     * returned by getItemViewType.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();
    public FeatureMode mode = FeatureMode.INVALID;

    public FeatureAdapter(RenteNorFragment fragment, FeatureMode mode, boolean alreadyRequested) {
        this.fragment = fragment;

        this.mode = mode;
        factories.put(FeatureType.BANNER.value, FeatureAdapter.BannerViewHolder::create);
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end yields INVALID (-1), which has no factory registered by the
        // constructor, so such a row gets an EmptyViewHolder.
        int viewType = FeatureType.INVALID.value;
        if (position < items.size()) {
            viewType = items.get(position).type.value;
        }
        return viewType;
    }

    /**
     * Gives the click listeners in this package access to the private TAG.
     */
    public static String getTag() {
        return TAG;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check skips positions no longer in items; the cast is unchecked, so each
        // holder's bind must accept the data type stored with its FeatureType.
        if (holder instanceof FeatureViewHolder && position < items.size()) {
            @SuppressWarnings("unchecked")
            FeatureViewHolder vh = (FeatureViewHolder) holder;
            FeatureItem item = items.get(position);
            // HashMap.get returns null when no payload was put for this type, and bind receives
            // that null.
            Object payload = payloads.get(item.type);
            vh.bind(item.data, payload);
        }
    }

    @Override
    public void finalize() throws Throwable {
        items.clear();
        payloads.clear();
        factories.clear();
        super.finalize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (factories.containsKey(viewType)) {
            // For BANNER (0) this calls BannerViewHolder.create; the mode is forwarded, but
            // BannerViewHolder.create does not read it.
            holder = factories.get(viewType).create(fragment, parent, mode);
        } else {
            holder = EmptyViewHolder.create(fragment, parent);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * ViewHolder を生成するインタフェース
     */
    public interface ViewHolderFactory {
        /**
         * Builds the holder for one view type; BannerViewHolder::create is registered in this form
         * as a method reference.
         */
        FeatureViewHolder create(RenteNorFragment fragment, ViewGroup parent, FeatureMode mode);
    }

    /**
     * セクションのタイプ定義
     */
    public enum FeatureType {
        /**
         * INVALID's -1 has no factory registered by the constructor, so it is shown with the empty
         * holder.
         */
        INVALID(-1),
        BANNER(0);

        /**
         * The int handed to RecyclerView as the view type and used as the key into factories.
         */
        public final int value;

        FeatureType(int value) {
            this.value = value;
        }
    }

    /**
     * FEATUREのセクション種別
     */
    public enum FeatureMode {
        INVALID, BANNER
    }

    /**
     * セクション毎のデータ
     */
    public class FeatureItem<T> {
        /**
         * The type selects both the holder and the payload; data must match that holder's first
         * type parameter, for example a BannerItem for BANNER.
         */
        public FeatureType type;
        public T data;

        public FeatureItem(FeatureType type, T data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * recycler viewのセクション管理のVH; id や種別ごとに必要な固定のview及びハンドラ
     */
    public static abstract class FeatureViewHolder<T, U> extends RecyclerView.ViewHolder {
        /**
         * Shared with the click listeners, which read its current state and click lock and call
         * its navigation methods.
         */
        public RenteNorFragment fragment = null;

        FeatureViewHolder(RenteNorFragment fragment, View itemView) {
            super(itemView);

            this.fragment = fragment;
        }

        /**
         * セクションの情報をViewにバインドする
         *
         * @param data    データ
         * @param payload ペイロード
         */
        public abstract void bind(T data, U payload);
    }

    /**
     * バナーを表示するセクション
     */
    public static class BannerViewHolder extends FeatureViewHolder<BannerViewHolder.BannerItem, BannerViewHolder.BannerData> {

        public static BannerViewHolder create(RenteNorFragment fragment, ViewGroup parent, FeatureMode mode) {
            View v = LogFormat.inflate(fragment, R.layout.item_gallery, parent, false);

            return new BannerViewHolder(fragment, v);
        }

        @Override
        public void bind(BannerItem data, BannerData payload) {
            // 1. バナー画像
            LoadingImageView imageView = itemView.findViewById(R.id.image);
            imageView.findViews();
            imageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

            String path = data.imagePath;
            // A null or empty path skips loading and just hides the loading indicator; otherwise
            // the path is appended to the image host's base URL and loaded.
            boolean isSuccess = TextUtils.isEmpty(path) != true;
            if (!isSuccess) {
                imageView.setLoadingVisible(false);
            } else {
                String url = String.format("https://img.store.example/%s", path);
                // A new ImageLoader is created on every bind, tied to the fragment.
                ImageLoader il = new ImageLoader(fragment);
                il.load(url, imageView, null);
            }
            // set title
            String title = data.title;
            // Falls back to the name when the title is null or empty, so untitled banners still
            // show a label.
            if (TextUtils.isEmpty(title)) {
                title = data.name;
            }

            final TextView mTitle = itemView.findViewById(R.id.text);
            // When CommonUtils.hasNonAscii reports true, the Gothic typeface is used in bold;
            // otherwise the Telmina typeface is set with its default style.
            if (CommonUtils.hasNonAscii(title)) {
                Typeface typeface = RenteNorApplication.sGothic;
                mTitle.setTypeface(typeface, Typeface.BOLD);
            } else {
                Typeface typeface = RenteNorApplication.sTelmina;
                mTitle.setTypeface(typeface);
            }

            // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
            mTitle.setText(Html.fromHtml(title));

            final TextView mSubtitle = itemView.findViewById(R.id.sub_text);
            // The subtitle view is hidden when the subtitle is null or empty, and shown otherwise.
            if (!TextUtils.isEmpty(data.subtitle)) {
                mSubtitle.setText(Html.fromHtml(data.subtitle));
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            // banner click
            itemView.setOnClickListener(new BannerClickListener(this, data));
        }

        public BannerViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        /**
         * バナー情報を保持するVMの固定部分
         */
        public static class BannerItem {
            /**
             * Passed to showIssue when goods is non-empty, or to showIssueWebView together with
             * url when goods is empty and url is not a store page.
             */
            public String issueId;

            /**
             * 画像のパス
             */
            public String imagePath;

            /**
             * 名称
             */
            public String name;

            /**
             * タイトル
             */
            public String title;

            /**
             * サブタイトル
             */
            public String subtitle;

            /**
             * URL
             */
            public String url;

            /**
             * 商品一覧
             */
            public ArrayList<GoodsItem> goods = new ArrayList<>();
        }

        /**
         * Payload type for banner rows; it has no fields and is not read by bind.
         */
        public static class BannerData {

        }
    }

    /**
     * 空のセクション
     */
    public static class EmptyViewHolder extends FeatureViewHolder<Object, Object> {
        /**
         * Fallback holder for any view type without a factory; it shows the item_top_empty layout
         * and binds nothing.
         */
        public static EmptyViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View v = LogFormat.inflate(fragment, R.layout.item_top_empty, parent, false);
            return new EmptyViewHolder(fragment, v);
        }

        public EmptyViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);
        }

        @Override
        public void bind(Object data, Object payload) {
            // nop;
        }
    }


}
