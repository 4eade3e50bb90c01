/*
 * A RecyclerView adapter that shows response.promotions as rows. Each row has an image, an upper
 * and a lower message, and a click target. Every row uses the list_item layout, so there is a
 * single view type. Views are looked up by id on each bind rather than cached in the ViewHolder.
 * Each bind attaches a fresh ItemClickListener, which reaches the fragment through this adapter.
 */
package ui.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.PromotionResponse;
import app.util.ImageLoader;

import com.talbeza.android.abfsdk.R;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class ItemAdapter extends RecyclerView.Adapter {
    public RenteNorFragment fragment;
    public PromotionResponse response;
    public LayoutInflater inflater;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View item) {
            super(item);
        }
    }

    public ItemAdapter(RenteNorFragment fragment, PromotionResponse response) {
        this.fragment = fragment;
        this.response = response;
        // The inflater is taken once from the fragment's context and reused for every row.
        inflater = LayoutInflater.from(fragment.getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent lets the
        // layout params resolve against it.
        View item = inflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        View item = ((ViewHolder) viewHolder).itemView;
        PromotionResponse.Promotion promotion = response.promotions.get(position);
        LoadingImageView loadingImageView = item.findViewById(R.id.image);
        loadingImageView.findViews();
        String imageSrc = promotion.src;
        // A null or empty src sends no request and only hides the loading indicator.
        if (TextUtils.isEmpty(imageSrc)) {
            loadingImageView.setLoadingVisible(false);
        } else {
            // src is appended right after the fixed image host, so a value like "/a.jpg" becomes
            // the host followed by /a.jpg.
            new ImageLoader(fragment).load(String.format("https://images.shop.example%s", imageSrc), loadingImageView, null);
        }
        ((TextView) item.findViewById(R.id.title)).setText(promotion.topMessageUpper);
        ((TextView) item.findViewById(R.id.text)).setText(promotion.topMessageUnder);
        // A new listener replaces the previous one on each bind, so a recycled row always opens
        // its current promotion.
        item.findViewById(R.id.root).setOnClickListener(new ItemClickListener(this, promotion));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Clearing the drawable keeps a reused row from briefly showing its previous image.
        View item = ((ViewHolder) viewHolder).itemView;
        LoadingImageView loadingImageView = item.findViewById(R.id.image);
        if (loadingImageView != null) loadingImageView.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        // The row count follows promotions directly, so response must not be null once the adapter
        // is attached.
        return response.promotions.size();
    }
}
