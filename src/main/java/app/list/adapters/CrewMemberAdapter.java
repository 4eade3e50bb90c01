/*
 * RecyclerView adapter that shows a list of staff entries followed by a single footer row. Each
 * bound staff row gets a staff photo and up to three coordinate thumbnails, all loaded through
 * ImageLoader. It also gets a favorite icon driven by StaffListManager, name and
 * store/gender/height text, and click handlers that call back into the owning fragment for
 * coordinate or staff details. Staff rows have their images cleared when recycled, so a reused row
 * starts empty before new images load.
 */
package app.list.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.Staff;
import app.data.StaffListManager;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import text.LogFormat;

public class CrewMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Staff> items;

    public RenteNorFragment fragment;

    public CrewMemberAdapter(final RenteNorFragment fragment) {
        this.items = new ArrayList<>();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The footer exists only when there is data: 0 staff give 0 rows, and 5 staff give 6 rows
        // with the footer at position 5.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are staff rows; the one extra position, equal to size, is the
        // footer.
        if (position < items.size()) {
            return TYPE_NORMAL;
        } else {
            return TYPE_END;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        switch (viewType) {
            case TYPE_NORMAL:
                View itemView = inflater.inflate(R.layout.crew_member_item, parent, false);
                return new CrewMemberViewHolder(itemView);
            case TYPE_END:
                View endView = inflater.inflate(R.layout.crew_member_end, parent, false);
                return new EndViewHolder(endView);
            default:
                // Reached only if a view type other than the two constants below is requested.
                throw new IllegalStateException(LogFormat.concat("Invalid type: ", viewType));
        }
    }

    /**
     * Footer holders are left untouched; for staff rows, the staff photo and all three thumbnails
     * lose their drawables before the holder is reused.
     */
    @Override public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        if (holder instanceof CrewMemberViewHolder) {
            CrewMemberViewHolder vh = (CrewMemberViewHolder) holder;
            final String log = "::onViewRecycled holder: " + vh;

            vh.mainImage.setImageDrawable(null);
            for (LoadingImageView iv : vh.imageViews) {
                iv.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CrewMemberViewHolder) {
            CrewMemberViewHolder vh = (CrewMemberViewHolder) holder;
            Staff item = items.get(position);

            // コーデ画像設定
            for (LoadingImageView iv : vh.imageViews) {
                // All three listeners are cleared first, so a staff with fewer than three
                // coordinates does not keep the click targets of the row this holder showed
                // earlier.
                iv.setOnClickListener(null);
            }
            // At most three thumbnails are filled: with 5 coordinates only indices 0 to 2 are
            // used, and with 1 coordinate only index 0.
            for (int i = 0; i < Math.min(item.coordinates.size(), 3); i++) {
                LoadingImageView iv = vh.imageViews.get(i);
                final Staff.StaffCoordinate coordinate = item.coordinates.get(i);
                final ImageLoader imageLoader = new ImageLoader(fragment);
                imageLoader.load(coordinate.imageUrl, iv, new LoadingImageCallback(this, iv));
                // The lambda captures this loop's coordinate, so each thumbnail opens its own
                // details.
                iv.setOnClickListener(v -> fragment.showCoordinateDetails(coordinate.coordinate));
            }

            // スタッフ画像設定
            vh.mainImage.setEmptyTextSize(R.integer.loading_empty_text_size_staff);
            final ImageLoader imageLoader = new ImageLoader(fragment);
            imageLoader.load(item.staffImage, vh.mainImage, null);

            // お気に入り表示制御
            updateFavoriteVisibility(vh, item);

            // スタッフ名
            vh.nameText.setText(item.staffName);

            // 身長・性別表示
            String gender = "";
            // Gender codes: "1" shows MEN, "2" shows WOMEN, and any other value leaves the label
            // empty. item.gender must not be null, since equals is called on it.
            if (item.gender.equals("1")) {
                gender = "MEN";
            } else if (item.gender.equals("2")) {
                gender = "WOMEN";
            }
            // Store name, gender label and height fill the crew_info_format string resource in
            // that order.
            vh.infoText.setText(fragment.getString(R.string.crew_info_format, item.storeName, gender, item.height));

            // ボタン制御
            vh.detailButton.setOnClickListener(v -> fragment.showStaffDetails(item.staff));
        }
    }

    /**
     * Shows the favorite icon when the shared StaffListManager holds this staff, and removes it
     * from layout (GONE) otherwise. It reads only the manager's current state, so calling it again
     * after favorites change updates the icon.
     */
    public final void updateFavoriteVisibility(final CrewMemberViewHolder vh, final Staff item) {
        boolean isFavorite = StaffListManager.getInstance().containsStaff(item.staff);
        int visibility = isFavorite ? View.VISIBLE : View.GONE;
        vh.favoriteIcon.setVisibility(visibility);
    }

    /**
     * Views of one staff row, looked up once when the row is inflated and reused across binds.
     */
    public static class CrewMemberViewHolder extends RecyclerView.ViewHolder {
        public LoadingImageView mainImage;
        public List<LoadingImageView> imageViews;
        public ImageView favoriteIcon;
        public TextView nameText;
        public TextView infoText;
        public TextView detailButton;

        public CrewMemberViewHolder(@NonNull final View itemView) {
            super(itemView);

            // The list order fixes the mapping: coordinate i is shown in imageView(i+1).
            imageViews = Arrays.asList(
                itemView.findViewById(R.id.imageView1),
                itemView.findViewById(R.id.imageView2),
                itemView.findViewById(R.id.imageView3)
            );
            // Each thumbnail is prepared once here with its background and a visible loading
            // indicator.
            for (LoadingImageView iv : imageViews) {
                iv.findViews();
                iv.setBackgroundResource(R.drawable.bg_crew_member_image);
                iv.setLoadingVisible(true);
            }

            mainImage = itemView.findViewById(R.id.contentImageView);
            mainImage.findViews();
            mainImage.setCircleView(1.0f);

            favoriteIcon = itemView.findViewById(R.id.favoriteIconView);
            nameText = itemView.findViewById(R.id.crewNameText);
            infoText = itemView.findViewById(R.id.crewInfoText);
            detailButton = itemView.findViewById(R.id.crewDetailBottom);
        }
    }

    /**
     * Footer row holding a single view whose background is set from a color resource.
     */
    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public View footerView;

        public EndViewHolder(@NonNull final View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.crew_member_end_footer);
            footerView.setBackgroundResource(R.color.crew_member_text);
        }
    }

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; only their
     * distinctness matters.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_END = 2;
}
