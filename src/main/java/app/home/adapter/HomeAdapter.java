package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import app.cart.listeners.VideoDetailsListener;
import app.util.CommonUtils;
import app.util.ImageLoader;
import event.response.Accessory;
import ui.item.TextItem;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.VideoDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * The rows of the video details screen: the player with the video's header, the carousel of
 * the goods in the video, the recommended videos (a title and the list) and a spacer under the
 * global navigation. The screen supplies each row's content through the public fields and then
 * adds the row with addItem. Each type is shown at most once, in ViewType order; adding a type
 * again rebinds its row.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The player stand-in takes any key; the real player needs the app's API key here. */
    public static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /** Row types, in display order; value is the RecyclerView view type. */
    public enum ViewType {
        VIEW_TYPE_MAIN(0),
        VIEW_TYPE_VIDEO_ITEM(1),
        VIEW_TYPE_RECOMMEND_TITLE(2),
        VIEW_TYPE_RECOMMEND_LIST(3),
        VIEW_TYPE_DUMMY_GLOBALNAVI(4);

        public final int value;

        ViewType(int value) {
            this.value = value;
        }

        public static ViewType of(int value) {
            for (ViewType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return VIEW_TYPE_DUMMY_GLOBALNAVI;
        }
    }

    public RenteNorFragment fragment;
    public LayoutInflater inflater;

    /** The rows shown, in ViewType order. */
    public ArrayList<ViewType> rows = new ArrayList<>();

    /** VIEW_TYPE_MAIN: the title view under the player, and the video played. */
    public View headerView;
    public String youtubeId;

    /** VIEW_TYPE_VIDEO_ITEM: the goods carousel. */
    public View carouselView;

    /** VIEW_TYPE_RECOMMEND_TITLE: title and sub-title of the recommendations. */
    public TextItem titleItem;

    /** VIEW_TYPE_RECOMMEND_LIST: the recommended videos; a tap opens one (ItemSelectClickListener). */
    public ArrayList<Accessory> recommendList = new ArrayList<>();

    public HomeAdapter(RenteNorFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * Shows the row of the type with the content now in the fields: a new row goes to its place
     * in ViewType order, a row already shown is bound again.
     */
    public void addItem(ViewType type) {
        int index = rows.indexOf(type);
        if (index >= 0) {
            notifyItemChanged(index);
            return;
        }
        index = 0;
        while (index < rows.size() && rows.get(index).ordinal() < type.ordinal()) {
            index++;
        }
        rows.add(index, type);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (ViewType.of(viewType)) {
            case VIEW_TYPE_MAIN:
                return new MainHolder(inflater.inflate(R.layout.item_video_main, parent, false));
            case VIEW_TYPE_VIDEO_ITEM:
                return new BoxHolder(inflater.inflate(R.layout.item_video_box, parent, false));
            case VIEW_TYPE_RECOMMEND_TITLE:
                return new TitleHolder(inflater.inflate(R.layout.item_video_recommend_title, parent, false));
            case VIEW_TYPE_RECOMMEND_LIST:
                return new RecommendHolder(inflater.inflate(R.layout.item_video_recommend, parent, false));
            default:
                return new SpacerHolder(inflater.inflate(R.layout.spacer_view_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row spans the width, whatever the span count of the staggered grid.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
        if (holder instanceof MainHolder) {
            bindMain((MainHolder) holder);
        } else if (holder instanceof BoxHolder) {
            putInto(((BoxHolder) holder).box, carouselView);
        } else if (holder instanceof TitleHolder) {
            TitleHolder title = (TitleHolder) holder;
            title.title.setText(titleItem != null ? titleItem.title : null);
            title.subtitle.setText(titleItem != null ? titleItem.text : null);
        } else if (holder instanceof RecommendHolder) {
            bindRecommendations((RecommendHolder) holder);
        }
    }

    /**
     * The header view goes under the player. The player is made the first time the row is bound
     * for a video, or again after the screen released it (VideoDetailsFragment.onAction); it
     * starts where the screen left off.
     */
    public final void bindMain(MainHolder holder) {
        putInto(holder.headerBox, headerView);
        if (!(fragment instanceof VideoDetailsFragment) || TextUtils.isEmpty(youtubeId)) {
            return;
        }
        VideoDetailsFragment video = (VideoDetailsFragment) fragment;
        if (video.adSession != null || !video.isAdded()) {
            return;
        }
        YouTubePlayerSupportFragment player = YouTubePlayerSupportFragment.newInstance();
        video.adSession = player;
        video.getChildFragmentManager().beginTransaction()
                .replace(R.id.youtube_container, player)
                .commitAllowingStateLoss();
        player.initialize(YOUTUBE_DEVELOPER_KEY, new VideoDetailsListener(video, youtubeId));
    }

    /** One cell per recommended video. */
    public final void bindRecommendations(RecommendHolder holder) {
        holder.box.removeAllViews();
        for (int i = 0; i < recommendList.size(); i++) {
            Accessory item = recommendList.get(i);
            View cell = inflater.inflate(R.layout.item_video_recommend_cell, holder.box, false);
            LoadingImageView image = (LoadingImageView) cell.findViewById(R.id.image);
            image.findViews();
            image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            if (TextUtils.isEmpty(item.src)) {
                image.setLoadingVisible(false);
            } else {
                new ImageLoader(fragment).load(CommonUtils.toImageUrl(item.src), image, null);
            }
            ((TextView) cell.findViewById(R.id.title)).setText(item.name);
            ((TextView) cell.findViewById(R.id.text)).setText(item.comment);
            cell.setOnClickListener(new ItemSelectClickListener(this, i));
            holder.box.addView(cell);
        }
    }

    /** Moves a supplied view into the box, out of the row that held it before. */
    public static void putInto(ViewGroup box, View content) {
        box.removeAllViews();
        if (content == null) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        box.addView(content);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof RecommendHolder) {
            ImagePagerAdapter2.releaseImages(((RecommendHolder) holder).box);
        }
    }

    public static class MainHolder extends RecyclerView.ViewHolder {
        public final ViewGroup headerBox;

        public MainHolder(View itemView) {
            super(itemView);
            headerBox = (ViewGroup) itemView.findViewById(R.id.header_box);
        }
    }

    public static class BoxHolder extends RecyclerView.ViewHolder {
        public final ViewGroup box;

        public BoxHolder(View itemView) {
            super(itemView);
            box = (ViewGroup) itemView.findViewById(R.id.content_box);
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;

        public TitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }

    public static class RecommendHolder extends RecyclerView.ViewHolder {
        public final ViewGroup box;

        public RecommendHolder(View itemView) {
            super(itemView);
            box = (ViewGroup) itemView.findViewById(R.id.recommend_box);
        }
    }

    public static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }
}
