/*
 * Lays out a goods detail as three list items: a plain spacer at each end, and between them the
 * measurement content bound through SizeTableFooterHolder. getItemViewType maps the ends to type 1
 * and the middle to type 2, and onCreateViewHolder inflates one layout per type. onBindViewHolder
 * either sizes a spacer or fills the middle item from productDetail. That item builds a size table
 * from measureList and measureValueList and, when there are user measures, a customer table. Cell
 * taps in either table select the same cell in the other.
 */
package app.home.adapter;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsDetail;
import text.LogFormat;
import app.util.CommonUtils;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.GoodsMeasureFragment;
import jp.co.rentenor.crewmembersapp.widget.SizeTableView;

/**
 * サイズ表画面のアダプタ
 * 商品情報を元に先頭、サイズ表、末尾の3つのアイテムを出力する
 */
public class SizeTableAdapter extends RecyclerView.Adapter<SizeTableAdapter.SizeTableBaseHolder> {
    public RenteNorFragment fragment;
    public LayoutInflater inflater;
    /**
     * A null productDetail makes the list empty. Each bind reads the current value.
     */
    public GoodsDetail productDetail;
    /**
     * It is set from outside. When non-null, it must be a GoodsMeasureFragment, because binding
     * casts it to one to build the size note link.
     */
    public MeasureLinkListener listener;

    public SizeTableAdapter(RenteNorFragment fragment, GoodsDetail productDetail) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.productDetail = productDetail;
    }

    @Override
    public int getItemCount() {
        // Example: any non-null detail gives 3 items, with positions 0 and 2 as spacers and
        // position 1 as the measurement item.
        return productDetail == null ? 0 : 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == getItemCount() - 1 ? 1 : 2;
    }

    @Override
    public SizeTableBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
        case 1:
            View item = inflater.inflate(R.layout.size_table_item, parent, false);
            return new SizeTableBaseHolder(item);
        case 2:
            View view = inflater.inflate(R.layout.size_table_measure_item, parent, false);
            return new SizeTableFooterHolder(view);
        default:
            // getItemViewType returns only 1 or 2, so this throws only for a type coming from
            // elsewhere.
            throw new IllegalStateException(LogFormat.concat("Invalid type: ", viewType));
        }
    }

    @Override
    public void onBindViewHolder(SizeTableAdapter.SizeTableBaseHolder holder, int position) {
        Resources res = fragment.getResources();
        if (holder instanceof SizeTableFooterHolder) {
            // Guards a bind that happens after productDetail was set to null.
            if (this.productDetail == null) {
                return;
            }
            // With no measure columns, the spacer and the customer section are hidden and nothing
            // else is bound. The description, the size note and both tables keep whatever the
            // layout or an earlier bind left in them.
            if (productDetail.measureList.size() <= 0) {
                holder.itemView.findViewById(R.id.white_space_point).setVisibility(View.GONE);
                //無理やり終了
                holder.itemView.findViewById(R.id.no_use_size_info).setVisibility(View.GONE);
                return;
            }

            if (TextUtils.isEmpty(productDetail.info.suComment3)) {
                holder.itemView.findViewById(R.id.no_use_size_table_description).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.no_use_size_table_description).setVisibility(View.VISIBLE);
                String desc = productDetail.info.suComment3;
                // Line breaks of any style become <br>, then every tag other than <br> and </br>
                // is removed before Html.fromHtml renders the text. Example: "A\r\n<b>B</b>"
                // becomes "A<br>B".
                desc = desc.replaceAll("\n|\r\n|\r", "<br>");
                desc = desc.replaceAll("<(?!(br|/br)).*?>", "");
                ((TextView) holder.itemView.findViewById(R.id.no_use_size_table_description)).
                        setText(Html.fromHtml(desc));
            }
            // The size note and its link are filled only when a listener is set. Otherwise the
            // view keeps its layout text.
            if (listener != null) {
                TextView bodyTextView = (TextView) holder.itemView.findViewById(R.id.about_size_note);
                // The about_size_body string is formatted with a fixed help page URL, then parsed
                // as HTML and cast to Spannable.
                String aboutSize = fragment.getString(R.string.about_size_body,
                                                      "https://store.shop.example/jp/cs/sg_04_2.aspx#about-size");
                GoodsMeasureFragment fragment = (GoodsMeasureFragment) listener;
                // The movement method is an inner class of RenteNorFragment, so it needs the fragment
                // instance.
                bodyTextView.setMovementMethod(fragment.new UrlLinkMovementMethod());
                Spannable spanned = (Spannable) Html.fromHtml(aboutSize);
                // Links take the text's default color, so they look like the body text.
                bodyTextView.setLinkTextColor(bodyTextView.getTextColors().getDefaultColor());
                String msg = "setTextViewBody spanned=" + spanned;
                bodyTextView.setText(spanned);
            }

            SizeTableView sizeTableMeasure = (SizeTableView) holder.itemView.findViewById(R.id.use_size_table_measure);
            // rows[0] is the header row: one cell per measureList entry, labelled with the measure
            // name.
            ArrayList<ArrayList<SizeTableView.CellInfo>> rows = new ArrayList<ArrayList<SizeTableView.CellInfo>>();
            ArrayList<SizeTableView.CellInfo> cols = new ArrayList<SizeTableView.CellInfo>();
            new ArrayList<SizeTableView.CellInfo>();

            for (GoodsDetail.Measure measure : productDetail.measureList) {
                SizeTableView.CellInfo cell = new SizeTableView.CellInfo();
                cell.label = measure.name;
                cols.add(cell);
            }
            rows.add(cols);

            // Each measureValueList group adds a row made of a variation1 cell followed by one
            // cell per value. Example: measures [Length, Width] and group "M" with values [70, 50]
            // give rows [[Length, Width], [M, 70, 50]].
            if (productDetail.measureValueList.size() > 0) {
                holder.itemView.findViewById(R.id.white_space_point).setVisibility(View.VISIBLE);
                for (GoodsDetail.MeasureValueGroup measureValueGroupList : productDetail.measureValueList) {
                    ArrayList<SizeTableView.CellInfo> measureInfoList = new ArrayList<SizeTableView.CellInfo>();

                    SizeTableView.CellInfo measureName = new SizeTableView.CellInfo();
                    measureName.label = measureValueGroupList.variation1;
                    measureInfoList.add(measureName);

                    for (GoodsDetail.MeasureValue values : measureValueGroupList.variationValues) {
                        SizeTableView.CellInfo cell = new SizeTableView.CellInfo();
                        cell.label = values.value;
                        measureInfoList.add(cell);
                    }
                    rows.add(measureInfoList);
                }
            }else{
                // The spacer is made visible in both branches because an earlier bind with no
                // measures may have hidden it.
                holder.itemView.findViewById(R.id.white_space_point).setVisibility(View.VISIBLE);
            }
            sizeTableMeasure.buildTable(rows, false);

            // The customer table reuses the same header list cols as its first row. It then adds
            // one row per user measure, whose first cell holds variation1 and an image URL built
            // from src.
            if (productDetail.userMeasureValueList.size() > 0) {
                SizeTableView sizeTableCustomerMeasure = (SizeTableView) holder.itemView.findViewById(R.id.use_size_table_customer_measure);
                holder.itemView.findViewById(R.id.no_use_size_info).setVisibility(View.VISIBLE);
                ArrayList<ArrayList<SizeTableView.CellInfo>> customerRows = new ArrayList<ArrayList<SizeTableView.CellInfo>>();
                customerRows.add(cols);

                for (GoodsDetail.UserMeasureValue userMeasure : productDetail.userMeasureValueList) {
                    ArrayList<SizeTableView.CellInfo> measureInfoList = new ArrayList<SizeTableView.CellInfo>();
                    SizeTableView.CellInfo customerInfo = new SizeTableView.CellInfo();
                    customerInfo.imageUrl = CommonUtils.toImageUrl(userMeasure.src);
                    customerInfo.label = userMeasure.variation1;
                    measureInfoList.add(customerInfo);
                    for (GoodsDetail.MeasureValue values : userMeasure.variationValues) {
                        SizeTableView.CellInfo cell = new SizeTableView.CellInfo();
                        cell.label = values.value;
                        measureInfoList.add(cell);
                    }
                    customerRows.add(measureInfoList);
                }
                sizeTableCustomerMeasure.buildTable(customerRows, true);
                //計測情報をクリックルリスナーを追加
                sizeTableMeasure.setOnCellClickListener(new SizeTableCellTapListener(sizeTableCustomerMeasure));
                sizeTableCustomerMeasure.setOnCellClickListener(new SizeTableCellClickListener(sizeTableMeasure));
            } else {
                // Without user measures, the customer section is hidden and its table is left
                // unbuilt.
                holder.itemView.findViewById(R.id.no_use_size_info).setVisibility(View.GONE);
            }
        } else {
            //先頭と末尾のアイテムの高さを調整する
            int dp = position == 0 ? 64 : 80;

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = (int) (dp * res.getDisplayMetrics().density);
            holder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public void onViewRecycled(SizeTableBaseHolder holder) {

    }

    /**
     * A plain holder used for the two spacer items, and the base type of the measurement holder.
     */
    public static class SizeTableBaseHolder extends RecyclerView.ViewHolder {
        public SizeTableBaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The holder of the middle measurement item. onBindViewHolder tells it apart from the spacers
     * with instanceof.
     */
    public static class SizeTableFooterHolder extends SizeTableBaseHolder {
        public SizeTableFooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An empty interface. The listener set on the adapter is cast to GoodsMeasureFragment when it
     * is used.
     */
    public interface MeasureLinkListener {
    }
}
