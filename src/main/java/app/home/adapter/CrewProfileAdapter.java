/*
 * Shows staff profile cards in a RecyclerView, with an empty spacer row at each end. At most ten
 * members are shown, and row position p maps to members[p - 1]. Each card loads the photo when a
 * URL is present and shows the store, name and height. It also shows a badge when StaffListManager
 * already holds that staff member, and opens the staff details through StaffClickListener when
 * tapped.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.Staff;
import app.data.StaffListManager;
import app.util.NetUtilKt;

import text.LogFormat;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class CrewProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LayoutInflater inflater;
    public final ArrayList<Staff> members;
    public RenteNorFragment fragment;

    public CrewProfileAdapter(LayoutInflater inflater, ArrayList<Staff> members, RenteNorFragment fragment) {
        NetUtilKt.shortStacktrace();
        this.inflater = inflater;
        this.members = members;
        this.fragment = fragment;
        NetUtilKt.shortStacktrace();
    }

    @Override
    public int getItemViewType(int position) {
        // The last spacer's position comes from getItemCount, so it moves with the ten-member cap.
        if (position == 0 || position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(
                        R.layout.item_crew_profile_space,
                        parent,
                        false);
                break;
            case 1:
                view = inflater.inflate(
                        R.layout.item_crew_profile,
                        parent,
                        false);
                break;
        }
        // Both view types use the same holder class, so onViewRecycled cannot tell them apart by
        // type and looks for the profile image instead.
        return new ProfileViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ProfileViewHolder) {
            View itemView = holder.itemView;
            LoadingImageView image = itemView.findViewById(R.id.profile_image);
            if (image != null) {
                image.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        // First and last rows are spacers
        if (position == 0 || position == getItemCount() - 1) {
            return;
        }

        // With 3 members the count is 5: positions 1 to 3 bind members 0 to 2, and positions 0 and
        // 4 stay empty.
        Staff member = members.get(position - 1);
        LoadingImageView profileImage = itemView.findViewById(R.id.profile_image);
        profileImage.findViews();
        String url = member.staffImage;

        // url must not be null here; an empty one skips the load and hides the loading indicator.
        boolean isImageEmpty = url.isEmpty();
        if (!isImageEmpty) {
            LogFormat.loadImage(fragment,url,profileImage,null);
        }
        profileImage.setCircleView(1.0f);
        profileImage.setLoadingVisible(!isImageEmpty);

        updateBadgeVisibility(itemView,member);

        CustomGothicTextView storeName = itemView.findViewById(R.id.profile_store_name);
        storeName.setText(member.storeName);

        CustomGothicTextView staffName = itemView.findViewById(R.id.profile_name);
        staffName.setText(member.staffName);

        CustomGothicTextView profileTall = itemView.findViewById(R.id.profile_tall);
        profileTall.setText("身長 " + member.height + "cm");


        LinearLayout container = itemView.findViewById(R.id.profile_container);
        container.setOnClickListener(new StaffClickListener(this, member));
    }

    @Override
    public int getItemCount() {
        members.size();
        // At most 10 members plus the two spacer rows
        if(members.size() > 10){
            return 12;
        }else{
            return members.size() + 2;
        }


    }

    /**
     * Recomputes the badge on every bind from the shared StaffListManager instance, so changes
     * there appear once the row is rebound.
     */
    public final void updateBadgeVisibility(View itemView, Staff member) {
        int visibility = StaffListManager.getInstance().containsStaff(member.staff) ? View.VISIBLE : View.GONE;
        View view = itemView.findViewById(R.id.profile_image_badge);
        view.setVisibility(visibility);
    }


    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public ProfileViewHolder(View view) {
            super(view);
        }
    }
}
