/*
 * Shows the details of one video as HomeAdapter rows: a YouTube header, a carousel of item images,
 * and a title and list of recommendations. requestVideoDetails registers detailsCallback with
 * ContentRepository under videoId, sends the request and shows progress. On success, the callback
 * reads the stored EventListResponse, takes the YouTube id from the embed tag and builds the
 * header, then adds the carousel and recommendations only if a header was built. When a result
 * arrives while the fragment is not current, detailsMissed is set, and reload() sends the request
 * again. onAction records the play position and releases the player.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.abfsdk.R;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import app.data.ContentRepository;
import app.data.KarteManager;
import app.home.adapter.HomeAdapter;
import app.home.adapter.ImagePagerAdapter2;
import event.response.Accessory;
import event.response.EventListResponse;
import event.response.EventGoods;
import ui.item.TextItem;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.CustomTerminaTextView;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import me.relex.circleindicator.CircleIndicator;

public class VideoDetailsFragment extends RenteNorFragment implements View.OnClickListener {
    public static final String TAG = VideoDetailsFragment.class.getSimpleName();
    public TextItem titleItem;
    public HomeAdapter adapter;
    /**
     * Passed to the recommendation TextItem; filled in onCreateView.
     */
    public DisplayMetrics metrics;

    /**
     * Records whether the global navigation was shown at the last onPause or onAction.
     */
    public boolean saveGlobalNavi;
    /**
     * Stays empty until showVideoHeader succeeds; reload() uses a non-empty value to rebind the
     * header instead of loading again.
     */
    public String youtubeId;
    public String videoTitle;
    public String videoSubtitle;
    public View headerView;
    public View carouselView;
    public View bottomBar;
    public View progressView;
    public View emptyView;
    public RecyclerView recyclerView;
    public YouTubePlayer adHandler;
    public YouTubePlayerSupportFragment adSession;
    /**
     * Holds the player's current time in milliseconds, saved in onAction.
     */
    public int adType;
    public ViewPager imagePager;
    public ImagePagerAdapter2 imageAdapter;
    public CircleIndicator pageIndicator;
    public Context context;
    public String videoId;
    public ContentRepository.ResultCallback2 detailsCallback;
    /**
     * Set when a details result, success or error, arrives while this fragment is not current;
     * reload() clears it and requests the details again.
     */
    private boolean detailsMissed;
    public VideoDetailsFragment(){
        metrics = new DisplayMetrics();
        saveGlobalNavi = true;
        youtubeId = "";
        videoTitle = "";
        videoSubtitle = "";
        adType = 0;
    }

    @Override
    public void setPanelVisible(boolean moveTop) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.VIDEO_DETAILS, false, true);
        // The screen event is sent here only when the details are already cached; otherwise
        // onComplete sends it after loading.
        EventListResponse video = ContentRepository.getInstance().videoDetails.get(videoId);
        if (video != null) {
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MOVIE, video.summary.name, null);
        }
    }

    @Override
    public void onAction(){
        new StringBuilder("mIsSaveGlobalNavi=").append(saveGlobalNavi).append(" this=").append(this).toString();
        saveGlobalNavi = getNanoActivity().isGlobalNaviShown();
        if (adHandler != null) {
            // The play position is kept in adType, so the next player of the header resumes there.
            adType = adHandler.getCurrentTimeMillis();
            // Releases the player; adSession is then dropped as well.
            adHandler.release();
            adSession = null;
        }
    }

    @Override
    public void loadPage(String return_url, String http_status){
    }

    @Override
    public void onClick(View v) {
        if(!isCurrentFragment()) {
            return;
        }
        switch(v.getId()) {
            case R.id.button:
                // A click is dropped while buttonClickLocked is set; otherwise the lock is taken
                // before the request starts.
                if(buttonClickLocked) {
                    break;
                }
                lockButtonClick();
                requestVideoDetails();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_video_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // videoId must be set before requestVideoDetails, which uses it as the listener key and
        // the request id.
        videoId = getArguments().getString("BUNDLE_VIDEO_ID");
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        adapter = new HomeAdapter(this);
        recyclerView = rootView.findViewById(R.id.list);
        RecyclerView.LayoutManager gridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, the adapter's addItem and notify calls redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);

        progressView = rootView.findViewById(R.id.progress);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        bottomBar.findViewById(R.id.button).setOnClickListener(this);

        // setPanelVisibility runs inside this call, after progressView and bottomBar are found;
        // emptyView is found only afterwards, so this first call leaves it untouched through its
        // null check.
        requestVideoDetails();

        emptyView = rootView.findViewById(R.id.empty);
        return rootView;
    }

    @Override
    public void reload() {
        new StringBuilder("mIsSaveGlobalNavi=").append(saveGlobalNavi).append(" this=").append(this).toString();
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.VIDEO_DETAILS, false, true);

        // The header is rebound only after a load has stored a non-empty youtubeId.
        if (!youtubeId.isEmpty()) {
            // Reattaches the existing header view and id to the adapter, so the header row is
            // rebound without fetching again.
            adapter.headerView = headerView;
            adapter.youtubeId = youtubeId;
            adapter.notifyDataSetChanged();
        } else if (detailsMissed) {
            detailsMissed = false;
            requestVideoDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Saves the navigation visibility on every pause.
        saveGlobalNavi = getNanoActivity().isGlobalNaviShown();
    }

    public final void requestVideoDetails() {
        ContentRepository repository = ContentRepository.getInstance();
        // Each call creates a new callback that replaces detailsCallback and is registered under
        // videoId below.
        detailsCallback = new ContentRepository.ResultCallback2() {
            @Override
            public void onError() {
                if(!isCurrentFragment()){
                    detailsMissed = true;
                    return;
                }
                // Error state: progress and empty view hidden, and the reload bar shown.
                setLoadingState(VideoDetailsFragment.this, false, false, true);
            }

            @Override
            public void onComplete(Object param) {
                String str = "requestVideoDetails#onCompletion" + param;
                // The listener is removed before the current-fragment check, so it is cleared even
                // when the result is not shown.
                repository.removeIssueDetailListener(videoId);
                if(!isCurrentFragment()){
                    detailsMissed = true;
                    return;
                }
                EventListResponse response =
                        ContentRepository.getInstance().videoDetails.get(videoId);
                String youtubeId = null;

                // the video id is the last path segment of the youtube link in the embed tag
                String[] split = response.summary.movieTag.split("\"", 0);
                int length = split.length;
                for (int i = 0; i < length; i++) {
                    String term = split[i];
                    if (term.contains("youtube")) {
                        String[] urlSplit = term.split("/", 0);
                        String[] videoIdSplit = urlSplit[urlSplit.length - 1].split("\\?", 0);
                        youtubeId = videoIdSplit[0];
                        break;
                    }
                }
                // Returns false for a null or empty id, and the video page then shows only the
                // reload bar.
                boolean display = showVideoHeader(youtubeId,
                                                  response.summary.name,
                                                  response.summary.comment);
                // The carousel and recommendation rows are added only after the header row has
                // been added.
                if (display) {
                    showItems(response);
                    setPanelVisibility(false, false, false);
                } else {
                    setPanelVisibility(false, false, true);
                }

                // Sent after a successful parse, whether or not a header was shown.
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MOVIE, response.summary.name, null);
            }
        };
        repository.setIssueDetailListener(videoId, detailsCallback);
        RequestIssueDetails issueListRequest = new RequestIssueDetails(videoId, RequestIssueDetails.IssueType.VIDEO);
        repository.requestIssueDetails(((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue(), issueListRequest);
        setPanelVisibility(true, true, false);
    }

    /**
     * Static wrapper around getNanoActivity() for a given fragment.
     */
    public static RenteNorActivity getNanoActivity(VideoDetailsFragment videoDetailsFragment) {
        return videoDetailsFragment.getNanoActivity();
    }

    /**
     * Static wrapper that lets the anonymous callback call setPanelVisibility on a given fragment.
     */
    public static void setLoadingState(VideoDetailsFragment videoDetailsFragment, boolean isProgress, boolean isEmpty, boolean isButton) {
        videoDetailsFragment.setPanelVisibility(isProgress, isEmpty, isButton);
    }

    /**
     * Same three flags as in the ranking list, with video colours; the button background, text
     * colour and border are applied again on each call.
     */
    public final void setPanelVisibility(boolean isProgress, boolean isEmpty, boolean isButton) {
        progressView.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        ((LinearLayout) bottomBar.findViewById(R.id.button)).setBackground(
                getResources().getDrawable(R.drawable.btn_video_reload));
        ((TextView) bottomBar.findViewById(R.id.text1)).setTextColor(Color.WHITE);
        ((FrameLayout) bottomBar.findViewById(R.id.border)).setBackgroundColor(
                getResources().getColor(R.color.video_bottom_bar_border));
        bottomBar.setVisibility(isButton ?
                View.VISIBLE :
                View.GONE);
        if (isEmpty) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * On success, stores the id, title and description, gives the inflated header to the adapter,
     * adds the main row and scrolls to the top.
     */
    public final boolean showVideoHeader(String youtubeId, String title, String desc) {
        if (youtubeId == null || youtubeId.isEmpty()) {
            return false;
        }
        // Inflated with no parent; the adapter places this view in its row.
        headerView = layoutInflater.inflate(R.layout.item_video_header, null, false);
        this.youtubeId = youtubeId;
        videoTitle = title;
        videoSubtitle = desc;
        ((CustomGothicTextView) headerView.findViewById(R.id.title)).setText(title);
        ((CustomTerminaTextView) headerView.findViewById(R.id.subtitle)).setText(desc);
        adapter.headerView = headerView;
        adapter.youtubeId = this.youtubeId;
        adapter.addItem(HomeAdapter.ViewType.VIEW_TYPE_MAIN);
        recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Appends rows in a fixed order after the header: carousel (if there are items),
     * recommendation title and list (if there are events), then a dummy global-navigation row that
     * is always added.
     */
    private void showItems(EventListResponse response) {
        if (response.items.size() != 0) {
            ArrayList<EventGoods> gallery = response.items;
            ArrayList<String> fullImageList = new ArrayList<>();
            ArrayList<String> thumbnailList = new ArrayList<>();
            for (int i = 0; i < gallery.size(); i++) {
                // Each full image entry is the goods value itself, and the matching thumbnail is
                // built from a format string that takes the same value.
                fullImageList.add(gallery.get(i).goods);
                thumbnailList.add(String.format("//img.shop.example/img/goods/S2/%1$s.jpg",
                        gallery.get(i).goods));
            }
            if (!fullImageList.isEmpty()) {
                carouselView = layoutInflater.inflate(R.layout.item_video_carousel, null, false);
                imagePager = carouselView.findViewById(R.id.carousel_pager);
                TextView carouselTitle = carouselView.findViewById(R.id.title);
                carouselTitle.setText(getString(R.string.video_items_title));
                ((TextView) carouselView.findViewById(R.id.section_subtitle)).setText(
                        getString(R.string.video_items_subtitle));
                imageAdapter = new ImagePagerAdapter2(this, fullImageList, thumbnailList);
                imagePager.setAdapter(imageAdapter);
                imagePager.setCurrentItem(0);
                pageIndicator = carouselView.findViewById(R.id.indicator);
                pageIndicator.setViewPager(imagePager);
                // The indicator observes the pager adapter, so its dots follow changes to the
                // data.
                imageAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());
                ViewGroup.LayoutParams params = imagePager.getLayoutParams();
                // the indicator is only shown for more than 6 images
                int visibility = fullImageList.size() <= 6 ? 0 : 1;
                float dpToPixel = context.getResources().getDimension(R.dimen.video_image_pager_height_many);
                // Fewer than 4 images use the shorter height dimension; for example, 3 images use
                // the few height and 4 use the many height.
                params.height = (int) (fullImageList.size() < 4 ? context.getResources()
                        .getDimension(R.dimen.video_image_pager_height_few) : dpToPixel);
                pageIndicator.setVisibility(visibility != 0 ? View.VISIBLE : View.GONE);
                if (fullImageList.size() == 0) {
                    carouselView.setVisibility(View.GONE);
                } else {
                    carouselView.setVisibility(fullImageList.size() != 0 ? View.VISIBLE : View.GONE);
                    adapter.carouselView = carouselView;
                    adapter.addItem(HomeAdapter.ViewType.VIEW_TYPE_VIDEO_ITEM);
                }
            }
        }

        // Recommendations add two rows: the title, held through adapter.titleItem, and the list,
        // held through adapter.recommendList.
        if (response.events.size() != 0) {
            ArrayList<Accessory> recommends = response.events;
            titleItem = new TextItem(
                    metrics,
                    context.getString(R.string.video_recommend_title),
                    context.getString(R.string.video_recommend_subtitle),
                    false);

            adapter.titleItem = titleItem;
            adapter.addItem(HomeAdapter.ViewType.VIEW_TYPE_RECOMMEND_TITLE);
            adapter.recommendList = recommends;
            adapter.addItem(HomeAdapter.ViewType.VIEW_TYPE_RECOMMEND_LIST);
        }
        adapter.addItem(HomeAdapter.ViewType.VIEW_TYPE_DUMMY_GLOBALNAVI);
    }
}
