/*
 * Binds promotion entries into RecyclerView rows, inflating one item_product_list layout per row.
 * Each bind fills the photo, a title, an optional summary and a footer, then attaches a
 * FeatureClickListener. The footer is a reformatted start date plus one of two string resources
 * chosen by showDiscount. onViewRecycled clears the photo's drawable, so a reused row does not
 * briefly show the previous image.
 */
package app.home.adapter;

import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ui.item.ListFooter;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class ProductListAdapter extends RecyclerView.Adapter {
    /**
     * Read by position in onBindViewHolder and sized in getItemCount. The constructor keeps the
     * caller's list reference, so changes to it need the usual RecyclerView notify calls.
     */
    public ArrayList<ListFooter> items;
    /**
     * Picks the footer string: true uses issue_footer_men, false uses issue_footer_women.
     */
    public boolean showDiscount;
    public LayoutInflater inflater;
    public RenteNorFragment fragment;

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        public ProductViewHolder(View v) {
            super(v);
        }

    }

    public ProductListAdapter(RenteNorFragment fragment, ArrayList<ListFooter> items, boolean showDiscount, DisplayMetrics dm) {
        this.fragment = fragment;
        this.items = items;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.showDiscount = showDiscount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int listCategory) {
        View v = inflater.inflate(R.layout.item_product_list, viewGroup, false);
        ProductViewHolder holder = new ProductViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        ProductViewHolder holder = (ProductViewHolder)viewHolder;
        ListFooter data = items.get(position);

        final LoadingImageView image = holder.itemView.findViewById(R.id.photo);
        image.findViews();
        image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        String imageurl = data.promotion.src;
        // With no image path, the loading indicator is hidden and no load is started.
        if (TextUtils.isEmpty(imageurl)) {
            image.setLoadingVisible(false);
        } else {
            // src is appended directly after a fixed host, so it has to supply its own
            // leading slash.
            String url = String.format("https://images.shop.example%s", imageurl);
            ImageLoader loader = new ImageLoader(fragment);
            loader.load(url, image, null);
        }


        String labeltext = data.promotion.title1;
        // An empty title1 falls back to name.
        if (TextUtils.isEmpty(labeltext)) {
            labeltext = data.promotion.name;
        }
        TextView labelText = (TextView) holder.itemView.findViewById(R.id.name_text);
        // Text with any non-ASCII character gets the sGothic face in bold; other text gets the
        // sTelmina face.
        if (CommonUtils.hasNonAscii(labeltext)) {
            labelText.setTypeface(RenteNorApplication.sGothic, Typeface.BOLD);
        } else {
            labelText.setTypeface(RenteNorApplication.sTelmina);
        }
        // Titles may hold HTML markup, which fromHtml turns into styled text.
        labelText.setText(Html.fromHtml(labeltext));

        TextView subTitle = (TextView) holder.itemView.findViewById(R.id.list_subtitle_text);
        if (!TextUtils.isEmpty(data.promotion.summary)) {
            subTitle.setText(android.text.Html.fromHtml(data.promotion.summary));
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        TextView label2Text = (TextView) holder.itemView.findViewById(R.id.publish_info_text);
        // sDt is expected as "yyyy/MM/dd" and re-rendered with the English month name.
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy MMMM dd", Locale.ENGLISH);
        String datestr = "";
        // A missing date, or one that fails to parse, leaves datestr empty, so the footer shows
        // only the string resource.
        if (!TextUtils.isEmpty(data.promotion.sDt)) {
            try {
                datestr = df2.format(df1.parse(data.promotion.sDt));
            } catch (Exception e) {
                datestr = "";
            }
        }

        // A present date gets a trailing newline so the resource text sits on the next line.
        if (!TextUtils.isEmpty(datestr)) {
            datestr = datestr + "\n";
        }
        String msgPrice = "";
        if (showDiscount) {
            msgPrice = fragment.getResources().getString(R.string.issue_footer_men);
            label2Text.setText(datestr + msgPrice);
        } else {
            msgPrice = fragment.getResources().getString(R.string.issue_footer_women);
            label2Text.setText(datestr + msgPrice);
        }

        final String modelSno = data.promotion.name;
        // The promotion name doubles as the model number handed to the click listener.
        holder.itemView.setOnClickListener(new FeatureClickListener(this, data, modelSno));
        {
            View separator = (View)holder.itemView.findViewById(R.id.row_divider);
            // Hides the divider under the last row: with 5 items, position 4 gives 5 >= 5 and the
            // divider is GONE.
            if (position + 1 >= getItemCount()) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        ProductViewHolder holder = (ProductViewHolder)viewHolder;
        LoadingImageView image = (LoadingImageView) holder.itemView.findViewById(R.id.photo);
        if (image != null) {
            image.setImageDrawable(null);
        }

    }

}
