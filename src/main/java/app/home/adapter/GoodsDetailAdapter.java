/*
 * A RecyclerView adapter that shows one product's details as three rows: a top padding row, one
 * detail row and a bottom padding row, or no rows when product is null. Binding the detail row
 * first loads each characteristic widget with titles, labels and codes from CHARACTERISTICS.
 * bindCharacteristic then highlights the product's value in each widget and stripes the visible
 * ones. After that, each optional section (description, material, weight, category, wash images,
 * caution, size, goods number, gender, genre and brand, hashtags) is filled, or hidden when its
 * data is empty. Link text is built by buildLinkHtml and passed to descriptionHost, and
 * onViewRecycled clears the wash images.
 */
package app.home.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsDetail;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.ImageLoader;

import com.talbeza.android.abfsdk.R;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.GoodsDescriptionFragment;
import jp.co.rentenor.crewmembersapp.widget.GoodsCharacteristicsItemView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import text.LogFormat;

public class GoodsDetailAdapter extends RecyclerView.Adapter {

    /**
     * Holder for the padding rows and the common type that onBindViewHolder and onViewRecycled
     * cast every holder to.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marks the single detail row; bind and recycle branch on instanceof this type to tell it
     * apart from padding rows.
     */
    public static class DetailViewHolder extends BaseViewHolder {
        public DetailViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Has no methods; any object assigned to descriptionHost must also be a
     * GoodsDescriptionFragment, because binding casts it to that type to set HTML text.
     */
    public interface DescriptionHost {
    }

    /**
     * One characteristic widget: the view id to find it by, its title, and parallel arrays where
     * valueCodes[i] is the code that valueLabels[i] displays.
     */
    public static class Characteristic {
        public int viewId;
        public String title;
        public String[] valueCodes;
        public String[] valueLabels;

        public Characteristic(int viewId, String title, String[] valueCodes, String[] valueLabels) {
            this.viewId = viewId;
            this.title = title;
            this.valueCodes = valueCodes;
            this.valueLabels = valueLabels;
        }
    }

    /**
     * Each entry has three codes and three labels, which the three-slot check in onBindViewHolder
     * requires. The lining entry has an empty middle code and label: that label slot becomes
     * INVISIBLE so spacing is kept, and a product value can never select it because
     * bindCharacteristic hides rows with empty values first.
     */
    public static final Characteristic[] CHARACTERISTICS = {
            new Characteristic(R.id.characteristicSeethrough, "透け感", new String[] {"1", "2", "3"}, new String[] {"あり", "ややあり", "なし"}),
            new Characteristic(R.id.characteristicThickness, "生地の厚さ", new String[] {"1", "2", "3"}, new String[] {"厚手", "普通", "薄手"}),
            new Characteristic(R.id.characteristicLining, "裏地", new String[] {"1", "", "2"}, new String[] {"あり", "", "なし"}),
            new Characteristic(R.id.characteristicFlexibility, "伸縮性", new String[] {"1", "2", "3"}, new String[] {"あり", "ややあり", "なし"}),
            new Characteristic(R.id.characteristicWaistGloss, "光沢", new String[] {"1", "2", "3"}, new String[] {"あり", "ややあり", "なし"}),
            new Characteristic(R.id.characteristicSilhouette, "シル\nエット", new String[] {"1", "2", "3"}, new String[] {"ビッグ", "スタンダード", "スモール"})
    };

    /**
     * Slots for wash images, filled left to right with the non-empty wash URLs; there is one slot
     * for each of the seven wash fields, so the slot index can never run past the end.
     */
    public static final int[] IMAGE_VIEW_IDS = {
            R.id.imageView_0, R.id.imageView_1, R.id.imageView_2, R.id.imageView_3,
            R.id.imageView_4, R.id.imageView_5, R.id.imageView_6
    };

    /**
     * Source of the context for the inflater and colors, of the resources used for density, and of
     * the owner passed to ImageLoader.
     */
    public RenteNorFragment fragment;
    public LayoutInflater inflater;
    public GoodsDetail.GoodsInfo product;
    public ArrayList<GoodsDetail.Hashtag> tags;
    /**
     * Not set by the constructor. While it is null, the description text is hidden, and the
     * gender, genre and hashtag views are shown but their text is never set.
     */
    public DescriptionHost descriptionHost;

    /**
     * The inflater comes from the fragment's context, so the fragment must already have one; a
     * null info gives an empty list.
     */
    public GoodsDetailAdapter(RenteNorFragment fragment, GoodsDetail.GoodsInfo info, ArrayList<GoodsDetail.Hashtag> hashtags) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
        product = info;
        tags = hashtags;
    }

    @Override
    public int getItemCount() {
        // Top padding, details and bottom padding
        return product == null ? 0 : 3;
    }

    /**
     * With three items, positions 0 and 2 give type 1 and position 1 gives type 2; these codes
     * must match the cases in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // First and last rows are padding
        return position == 0
                || position == getItemCount() - 1
                ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 or 2 leaves the switch and reaches the IllegalStateException.
        switch (viewType) {
            case 1:
                // Empty padding item
                View extra = inflater.inflate(R.layout.item_goods_detail_padding, parent, false);
                return new BaseViewHolder(extra);

            case 2:
                // Item displaying product details
                View view = inflater.inflate(R.layout.item_goods_detail_padding2, parent, false);
                return new DetailViewHolder(view);
            default:
                break;
        }
        throw new IllegalStateException(LogFormat.concat("Invalid type: ", viewType));
    }

    /**
     * Padding rows only get a height. For the detail row, the characteristic widgets are loaded
     * first, because bindCharacteristic and isAllowed read the codes that this step stores in each
     * widget's texts.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder base = (BaseViewHolder) holder;
        Resources res = fragment.getResources();

        if (base instanceof DetailViewHolder) {
            if (product != null) {
                // Sets the title, the three labels and the codes on every characteristic widget,
                // then hides all unit marks; bindCharacteristic later shows the unit of the
                // matching code only.
                for (Characteristic entry : CHARACTERISTICS) {
                    GoodsCharacteristicsItemView item = base.itemView.findViewById(entry.viewId);
                    String title = entry.title;
                    String[] valueCodes = entry.valueCodes;
                    String[] valueLabels = entry.valueLabels;
                    TextView titleView = item.findViewById(R.id.title);
                    titleView.setText(title);
                    // A table without exactly three codes and three labels leaves its widget
                    // untouched; valueIds, labelIds and unitIds are indexed up to 2 here.
                    if (valueCodes.length == 3 && valueLabels.length == 3) {
                        for (int i = 0; i < valueLabels.length; i++) {
                            TextView titleValue = item.findViewById(GoodsCharacteristicsItemView.valueIds[i]);
                            titleValue.setText(valueLabels[i]);
                            View unitView = item.findViewById(GoodsCharacteristicsItemView.labelIds[i]);
                            unitView.setVisibility(
                                    TextUtils.isEmpty(valueLabels[i]) ? View.INVISIBLE : View.VISIBLE
                            );
                        }
                        // Hide all units
                        for (int i : GoodsCharacteristicsItemView.unitIds) {
                            View unitView = item.findViewById(i);
                            unitView.setVisibility(View.GONE);
                        }
                        // Attach codes
                        item.texts = valueCodes;
                    }
                }
                // Counts the characteristics actually shown. Each shown row takes the count as its
                // stripe index and returns it plus one, so stripes alternate over visible rows
                // only. Example: seethrough shown (0, shaded), thickness hidden (count stays 1),
                // lining shown (1, white).
                int blocks = 0;

                // The call order fixes the stripe order.
                blocks = bindCharacteristic(base, product.seethrough, R.id.characteristicSeethrough, blocks);
                blocks = bindCharacteristic(base, product.thickness, R.id.characteristicThickness, blocks);
                blocks = bindCharacteristic(base, product.lining, R.id.characteristicLining, blocks);
                blocks = bindCharacteristic(base, product.flexibility, R.id.characteristicFlexibility, blocks);
                blocks = bindCharacteristic(base, product.gloss, R.id.characteristicWaistGloss, blocks);
                blocks = bindCharacteristic(base, product.silhouette, R.id.characteristicSilhouette, blocks);

                // The whole characteristics area is hidden when none of the six rows is shown.
                View area = base.itemView.findViewById(R.id.root720);
                area.setVisibility(blocks > 0 ? View.VISIBLE : View.GONE);

                if (TextUtils.isEmpty(product.comment)) {
                    base.itemView.findViewById(R.id.description).setVisibility(View.GONE);

                } else {
                    base.itemView.findViewById(R.id.description).setVisibility(View.VISIBLE);

                    final TextView comment4 = base.itemView.findViewById(R.id.description);
                    // Each line break (\n, \r\n or \r) becomes one <br>, then every tag other than
                    // <br> or </br> is removed before Html.fromHtml. Example: "a\r\nb<b>c</b>"
                    // becomes "a<br>bc".
                    String raw = product.comment
                            .replaceAll("\n|\r\n|\r", "<br>")
                            .replaceAll("<(?!(br|/br)).*?>", "");
                    Spanned html = Html.fromHtml(raw);
                    comment4.setText(html);
                }

                // 商品説明テキスト
                final TextView descView = base.itemView.findViewById(R.id.goodsDescriptionText);
                // suComment1 and suComment2 are joined with <br> when both are set; suComment2
                // alone is used when suComment1 is empty. The view is hidden when both are empty
                // or descriptionHost is null.
                if (descriptionHost != null && !TextUtils.isEmpty(product.suComment1)) {
                    base.itemView.findViewById(R.id.goodsDescriptionText).setVisibility(View.VISIBLE);

                    String text = product.suComment1;
                    if (!TextUtils.isEmpty(product.suComment2)) {
                        text = LogFormat.concatBuilder(text, "<br>").append(product.suComment2).toString();
                    }
                    ((GoodsDescriptionFragment) descriptionHost).setHtmlText(descView, text, false);
                } else if (descriptionHost != null && !TextUtils.isEmpty(product.suComment2)){
                    base.itemView.findViewById(R.id.goodsDescriptionText).setVisibility(View.VISIBLE);

                    String text = product.suComment2;
                    ((GoodsDescriptionFragment) descriptionHost).setHtmlText(descView, text, false);
                } else {
                    base.itemView.findViewById(R.id.goodsDescriptionText).setVisibility(View.GONE);
                }

                // 仕様
                if (TextUtils.isEmpty(product.materialName)) {
                    // Material title and value are shown or hidden together, and the value gets
                    // the same line-break and tag handling as the comment.
                    base.itemView.findViewById(R.id.materialTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.material).setVisibility(View.GONE);

                } else {
                    base.itemView.findViewById(R.id.materialTitle).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.material).setVisibility(View.VISIBLE);

                    final TextView comment3 = base.itemView.findViewById(R.id.material);
                    String raw = product.materialName
                            .replaceAll("\n|\r\n|\r", "<br>")
                            .replaceAll("<(?!(br|/br)).*?>", "");
                    Spanned html = Html.fromHtml(raw);
                    comment3.setText(html);
                }

                if (TextUtils.isEmpty(product.weight)) {
                    base.itemView.findViewById(R.id.weightTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.weight).setVisibility(View.GONE);
                } else {
                    base.itemView.findViewById(R.id.weightTitle).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.weight).setVisibility(View.VISIBLE);

                    // Everything from the first dot on is dropped, then the integer is grouped
                    // with commas. Example: "1234.5" becomes "1234" and then "1,234g". A value
                    // that does not parse, such as "abc", is shown unformatted as "abcg".
                    String text = product.weight
                            .replaceAll("\\..*", "");
                    try {
                        int value = Integer.parseInt(text);
                        text = String.format(Locale.JAPAN, "%,d", value);
                    } catch (Exception e) {
                        // Keep the unformatted value
                    }
                    final TextView comment5 = base.itemView.findViewById(R.id.weight);
                    comment5.setText(text + "g");
                }

                if (TextUtils.isEmpty(product.categoryName)) {
                    base.itemView.findViewById(R.id.categoryTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.category).setVisibility(View.GONE);
                } else {
                    base.itemView.findViewById(R.id.categoryTitle).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.category).setVisibility(View.VISIBLE);

                    final TextView comment6 = base.itemView.findViewById(R.id.category);
                    comment6.setText(product.categoryName);
                }

                // Empty URLs are skipped and the rest are packed into the slots in order. Example:
                // if only wash1 and wash3 are set, slots 0 and 1 show them and count ends at 2.
                String[] urls = {
                        product.wash1, product.wash2, product.wash3, product.wash4,
                        product.wash5, product.wash6, product.wash7
                };
                int count = 0;
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url)) {
                        LoadingImageView imageView = base.itemView.findViewById(IMAGE_VIEW_IDS[count]);
                        imageView.findViews();
                        imageView.setVisibility(View.VISIBLE);
                        new ImageLoader(fragment).load(CommonUtils.toImageUrl(url), imageView, null);
                        count++;
                    }
                }
                if (count == 0) {
                    // If there is not image, set gone all the row
                    base.itemView.findViewById(R.id.washInformationImagesRow).setVisibility(View.GONE);

                } else {
                    // Show the row and hide the unused image slots
                    base.itemView.findViewById(R.id.washInformationImagesRow).setVisibility(View.VISIBLE);

                    // Slots from count through the last one are hidden; a reused row may still
                    // have them visible from an earlier bind, since only the filled slots are set
                    // VISIBLE above.
                    for (int i = count; i < IMAGE_VIEW_IDS.length; i++) {
                        base.itemView.findViewById(IMAGE_VIEW_IDS[i]).setVisibility(View.GONE);
                    }
                }

                // Wash caution uses the same line-break and tag handling as the comment and is
                // hidden together with its title when empty.
                if (TextUtils.isEmpty(product.washCaution)) {
                    base.itemView.findViewById(R.id.washInformationCommentTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.washInformationComment).setVisibility(View.GONE);

                } else {
                    base.itemView.findViewById(R.id.washInformationCommentTitle).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.washInformationComment).setVisibility(View.VISIBLE);

                    final TextView commentView = base.itemView.findViewById(R.id.washInformationComment);
                    String raw = product.washCaution
                            .replaceAll("\n|\r\n|\r", "<br>")
                            .replaceAll("<(?!(br|/br)).*?>", "");
                    Spanned html = Html.fromHtml(raw);
                    commentView.setText(html);
                }

                // suComment4 fills the size comment section with the same line-break and tag
                // handling; the section is hidden when it is empty.
                String comment4 = product.suComment4;
                if (TextUtils.isEmpty(comment4)) {
                    base.itemView.findViewById(R.id.styleSize).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.styleSizeComment).setVisibility(View.GONE);

                } else {
                    base.itemView.findViewById(R.id.styleSize).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.styleSizeComment).setVisibility(View.VISIBLE);

                    final TextView comment7 = base.itemView.findViewById(R.id.styleSizeComment);
                    String raw = comment4
                            .replaceAll("\n|\r\n|\r", "<br>")
                            .replaceAll("<(?!(br|/br)).*?>", "");
                    Spanned html = Html.fromHtml(raw);
                    comment7.setText(html);
                }

                // The goods number is set as plain text, not HTML.
                if (TextUtils.isEmpty(product.goods)) {
                    base.itemView.findViewById(R.id.goodsNumberTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.goods).setVisibility(View.GONE);

                } else {
                    base.itemView.findViewById(R.id.goodsNumberTitle).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.goods).setVisibility(View.VISIBLE);

                    final TextView commentView = base.itemView.findViewById(R.id.goods);
                    commentView.setText(product.goods);
                }

                // True for the mens category code, false for the womens code, null otherwise. Null
                // makes buildLinkHtml return plain text, so the genre and hashtags below appear
                // without links.
                Boolean isMale;

                if (CommonUtils.ProductCategory.MENS.code.equals(product.categoryType)) {
                    base.itemView.findViewById(R.id.membersLabel).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.members).setVisibility(View.VISIBLE);
                    final TextView commentView = base.itemView.findViewById(R.id.members);
                    isMale = true;
                    if (descriptionHost != null) {
                        // Passes neither a code nor a hashtag, so the link points at the category
                        // page alone.
                        String label = buildLinkHtml(isMale,"メンズ",null, null);
                        ((GoodsDescriptionFragment) descriptionHost).setHtmlText(commentView, label, true);
                    }

                } else if (CommonUtils.ProductCategory.WOMENS.code.equals(product.categoryType)) {
                    base.itemView.findViewById(R.id.membersLabel).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.members).setVisibility(View.VISIBLE);
                    final TextView commentView = base.itemView.findViewById(R.id.members);
                    isMale = false;
                    if (descriptionHost != null) {
                        String label = buildLinkHtml(isMale,"ウィメンズ",null, null);
                        ((GoodsDescriptionFragment) descriptionHost).setHtmlText(commentView, label, true);
                    }

                } else {
                    base.itemView.findViewById(R.id.membersLabel).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.members).setVisibility(View.GONE);
                    isMale = null;
                }

                // The section is hidden only when both genre and brand are empty. The brand line
                // reads "brand × genre" when both are set and the brand alone otherwise.
                if (TextUtils.isEmpty(product.mainGenreName) && TextUtils.isEmpty(product.brandName)) {
                    base.itemView.findViewById(R.id.coordinateTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.coordinate).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.goodsBrand).setVisibility(View.GONE);

                } else {
                    base.itemView.findViewById(R.id.coordinateTitle).setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(product.mainGenreName)) {
                        base.itemView.findViewById(R.id.coordinate).setVisibility(View.GONE);
                    } else {
                        base.itemView.findViewById(R.id.coordinate).setVisibility(View.VISIBLE);

                        final TextView commentView = base.itemView.findViewById(R.id.coordinate);
                        if (descriptionHost != null) {
                            // Passes mainGenre as the code, so buildLinkHtml takes its code branch
                            // and ignores hashtags.
                            String coord = buildLinkHtml(isMale, product.mainGenreName, product.mainGenre, null);
                            ((GoodsDescriptionFragment) descriptionHost).setHtmlText(commentView, coord, true);
                        }
                    }
                    if (!TextUtils.isEmpty(product.brandName)) {
                        base.itemView.findViewById(R.id.goodsBrand).setVisibility(View.VISIBLE);

                        final TextView brandView = base.itemView.findViewById(R.id.goodsBrand);
                        brandView.setText(TextUtils.isEmpty(product.mainGenreName)
                                ? product.brandName
                                : product.brandName + " × " + product.mainGenreName);
                    } else {
                        base.itemView.findViewById(R.id.goodsBrand).setVisibility(View.GONE);
                    }
                }

                // Each tag becomes a hashtag link followed by one space. Every append adds at
                // least that space, so the builder is never empty when the trailing space is
                // deleted. Example: two tags give "linkA linkB".
                if (tags != null && tags.size() > 0) {
                    base.itemView.findViewById(R.id.hashTagTitle).setVisibility(View.VISIBLE);
                    base.itemView.findViewById(R.id.hashTag).setVisibility(View.VISIBLE);

                    StringBuilder builder = new StringBuilder();
                    for (GoodsDetail.Hashtag entry : tags) {
                        builder.append(buildLinkHtml(isMale, entry.name, null, entry.hashtag)).append(" ");
                    }
                    builder.delete(builder.length() - 1, builder.length());

                    final TextView tagView = base.itemView.findViewById(R.id.hashTag);
                    if (descriptionHost != null) {
                        ((GoodsDescriptionFragment) descriptionHost).setHtmlText(tagView, builder.toString(), true);
                    }

                } else {
                    base.itemView.findViewById(R.id.hashTagTitle).setVisibility(View.GONE);
                    base.itemView.findViewById(R.id.hashTag).setVisibility(View.GONE);
                }

            }

        } else {
            // Padding row height in dp
            int widthDp = position == 0
                    ? 64
                    : 80;
            // 64dp for the top row and 80dp for the bottom row, converted to pixels by display
            // density; at density 2.0 that is 128px and 160px.
            ViewGroup.LayoutParams params = base.itemView.getLayoutParams();
            params.height = (int) (widthDp * res.getDisplayMetrics().density);
            base.itemView.setLayoutParams(params);
        }
    }

    /**
     * Clears all wash image slots of a detail row as it is recycled, so a reused row does not show
     * the previous product's images while new loads are pending.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        BaseViewHolder base = (BaseViewHolder) holder;

        if (base instanceof DetailViewHolder) {
            // Clear all images
            for (int i : IMAGE_VIEW_IDS) {
                LoadingImageView imageView = base.itemView.findViewById(i);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * With isMale null the text is returned as is, with no anchor. Otherwise the href starts with
     * the base URL plus the mens or womens category code. A non-null code adds a code segment and
     * takes precedence over hashtag; otherwise a non-null hashtag adds "?hashtag=" and the tag.
     * The anchor is then closed around text.
     */
    public final String buildLinkHtml(Boolean isMale, String text, String code, String hashtag) {
        if (isMale == null) {
            return text;
        }
        String categoryPath = AppConstants.categoryPath;
        String inner = LogFormat.newBuilder("<a href=\"")
                .append(isMale
                        ? LogFormat.newBuilder("https://store.shop.example/jp/c/c")
                            .append(CommonUtils.ProductCategory.MENS.code)
                        : LogFormat.newBuilder("https://store.shop.example/jp/c/c")
                            .append(CommonUtils.ProductCategory.WOMENS.code)
                ).toString();
        if (code != null) {
            StringBuilder builder = LogFormat.concatBuilder(inner, "_");
            String refineCode = AppConstants.refineCode;
            inner = LogFormat.join(builder, "r", code);

        } else if (hashtag != null) {
            inner = LogFormat.concat(inner, "?hashtag=", hashtag);
        }
        inner = LogFormat.concat(inner, "\">", text, "</a>");
        return inner;
    }

    /**
     * Hides the row and returns blocks unchanged when value is empty or is not one of the widget's
     * codes. Otherwise it colors the matching code's label active and shows its unit, sets the
     * other labels inactive and hides their units, and shades the background when blocks is even
     * or makes it white when odd. It then returns blocks + 1. Example: value "2" with codes
     * {"1","2","3"} activates index 1.
     */
    public final int bindCharacteristic(BaseViewHolder base, String value, int viewId, int blocks) {
        if (TextUtils.isEmpty(value) || !isAllowed(base, viewId, value)) {
            base.itemView.findViewById(viewId).setVisibility(View.GONE);
            return blocks;
        }

        base.itemView.findViewById(viewId).setVisibility(View.VISIBLE);

        final GoodsCharacteristicsItemView row = base.itemView.findViewById(viewId);
        if (row.texts != null) {
            for (int i = 0; i < row.texts.length; i++) {
                boolean match = row.texts[i] != null && row.texts[i].equals(value);
                TextView titleValue = row.findViewById(GoodsCharacteristicsItemView.valueIds[i]);
                titleValue.setTextColor(ContextCompat.getColor(row.getContext(),
                        match ? R.color.characteristics_activeTitleText : R.color.characteristics_inActiveTitleText));
                View unitView = row.findViewById(GoodsCharacteristicsItemView.unitIds[i]);
                unitView.setVisibility(
                        match ? View.VISIBLE : View.GONE
                );
            }
        }
        int color = blocks % 2 == 0
                ? ContextCompat.getColor(fragment.getContext(), R.color.characteristics_shadesBackground)
                : Color.WHITE;

        base.itemView.findViewById(viewId).setBackgroundColor(color);
        return blocks + 1;
    }

    /**
     * True only when value equals one of the codes stored on the widget; a widget with no codes
     * rejects every value.
     */
    private boolean isAllowed(BaseViewHolder base, int viewId, String value) {
        GoodsCharacteristicsItemView row = base.itemView.findViewById(viewId);
        if (row.texts != null) {
            for (String entry : row.texts) {
                if (entry.equals(value)) return true;
            }
        }
        return false;
    }

}
