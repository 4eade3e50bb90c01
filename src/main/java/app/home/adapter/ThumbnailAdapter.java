package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.NetUtilKt;

import java.util.ArrayList;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Shows a horizontal strip of recently viewed item thumbnails, with an empty leading cell. The
 * constructor copies the codes with an empty string at index 0, which keeps each position equal to
 * its index in codes. Position 0 uses the empty layout and is never bound. Every other position
 * loads its thumbnail from the code and attaches a RecentItemClickListener that opens that item's
 * details.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<String> codes;
    public RenteNorFragment fragment;
    public LayoutInflater inflater;

    public ThumbnailAdapter(LayoutInflater inflater, ArrayList<String> codes, RenteNorFragment fragment) {
        NetUtilKt.shortStacktrace();

        this.inflater = inflater;
        // index 0 holds an empty leading cell
        ArrayList<String> copy = new ArrayList<>();
        int end = codes.size();
        // The loop runs one step past codes.size() to make room for the leading cell. ["A","B"]
        // becomes ["","A","B"], which gives 3 rows.
        for (int i = 0; i <= end; i++) {
            String code = "";
            if (i == 0) {
                code = "";
            } else if (i >= 1) {
                code = codes.get(i - 1);
            }
            copy.add(code);
        }
        this.codes = copy;
        this.fragment = fragment;

        NetUtilKt.shortStacktrace();
    }

    @Override
    public int getItemViewType(int i) {
        // Only position 0 uses the empty layout; all other positions use the thumbnail layout.
        return i == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = null;
        switch (type) {
            case 0:
                view = inflater.inflate(R.layout.item_home_detail_recent_empty, viewGroup, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_home_detail_recent, viewGroup, false);
                break;
        }
        // Both layouts are wrapped in the same plain holder, because binding looks views up by id
        // and does not use holder fields.
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder unsafe, int i) {
        View itemView = unsafe.itemView;
        // The leading empty cell gets no image and no click listener.
        if (i == 0) {
            return;
        }
        // This compiles only because LoadingImageView is a FrameLayout. The click listener goes on
        // this same thumbnail view.
        FrameLayout layout = (LoadingImageView) itemView.findViewById(R.id.item_thumbnail_image);
        String code = codes.get(i);
        LoadingImageView imageView = itemView.findViewById(R.id.item_thumbnail_image);
        if (imageView != null) {
            imageView.findViews();
            // The item code is placed into a scheme-relative image path template, and the https
            // scheme is added when loading.
            String url = String.format("//img.store.shop.example/img/goods/S2/%1$s.jpg", code);
            boolean success = !url.isEmpty();
            if (success) {
                new ImageLoader(this.fragment).load(String.format("https:%s", url), imageView, null);
            }
            imageView.setLoadingVisible(success);
        }
        layout.setOnClickListener(new RecentItemClickListener(this, code));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder unsafe) {
        if (unsafe instanceof ThumbnailViewHolder) {
            LoadingImageView imageView = unsafe.itemView.findViewById(R.id.item_thumbnail_image);
            if (imageView != null) {
                // Clears the thumbnail so a reused cell does not show the previous item's image
                // while the new one loads.
                imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ThumbnailViewHolder(View view) {
            super(view);
        }
    }
}
