package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.coordinate.model.CoordinateEntry;
import app.coordinate.model.GenreGoods;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.GoodsListResponse;
import app.coordinate.model.PromotionResponse;
import app.coordinate.model.SearchResponse;
import app.coordinate.model.StaffStoreList;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.IssueListLoader;
import app.data.KarteManager;
import app.data.RankingManager;
import app.data.RecentGoodsStore;
import app.data.StaffListManager;
import app.data.StoreHolder;
import app.home.adapter.FeatureListHelper;
import app.home.adapter.HomeRankingPagerAdapter;
import app.home.adapter.PairPagerAdapter;
import app.member.MemberInfo;
import app.storage.AppPreferences;
import app.util.ColorScheme;
import app.util.CommonUtils;
import ui.item.ImageItem;
import ui.item.ItemWrapper;
import ui.item.ListFooter;
import ui.item.PriceItem;
import ui.item.TextItem;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.BaseChildRootFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;
import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffList;
import jp.co.rentenor.crewmembersapp.widget.LinkView;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * The home tab's first screen. Two tabs, WOMEN (first) and MEN (second), each show a feed of
 * sections (FeatureListHelper): the main visual, the member's link bar (coupons, points, shop),
 * the feature banners, rankings, pick-ups, scenes, videos, staff, recently viewed goods and new
 * arrivals. Each tab is a TabSection that loads its feed the first time it is shown and again on
 * pull-to-refresh or refresh(). The tab shown first follows the genre the user chose; choosing a
 * tab stores it.
 * <p>
 * The screen registers itself with RenteNorApplication while it exists, so that product details
 * can refresh the recently viewed goods of the tab shown (refreshHistory).
 */
public class HomeFragment extends BaseChildRootFragment implements View.OnClickListener {

    public static final String TAG = HomeFragment.class.getSimpleName();

    /** Goods asked for in the new arrivals of a tab. */
    public static final int NEW_ARRIVAL_COUNT = 20;

    /** The WOMEN tab. */
    public TabSection firstTabSection;

    /** The MEN tab. */
    public TabSection secondTabSection;

    /** True while the first (WOMEN) tab is shown. */
    public boolean showingFirstTab = true;

    /** Whether the member's link bar may show; it shows only for a member whose data is loaded. */
    public boolean linkVisible = true;

    public View firstTabButton;
    public View secondTabButton;

    public DisplayMetrics displayMetrics = new DisplayMetrics();

    //////////////////////////////
    // life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application().setHomeFragment(this);
    }

    @Override
    public void onDestroy() {
        RenteNorApplication application = application();
        if (application.getHomeFragment() == this) {
            application.setHomeFragment(null);
        }
        super.onDestroy();
    }

    public final RenteNorApplication application() {
        return (RenteNorApplication) requireActivity().getApplication();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        firstTabButton = rootView.findViewById(R.id.home_first_tab);
        secondTabButton = rootView.findViewById(R.id.home_second_tab);
        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);

        firstTabSection = new TabSection(false,
                (SwipeRefreshLayout) rootView.findViewById(R.id.home_first_refresh),
                (RecyclerView) rootView.findViewById(R.id.home_first_list));
        secondTabSection = new TabSection(true,
                (SwipeRefreshLayout) rootView.findViewById(R.id.home_second_refresh),
                (RecyclerView) rootView.findViewById(R.id.home_second_list));

        // WOMEN unless the user chose MEN.
        boolean men = AppPreferences.getSelectGenre(requireContext()) == CommonUtils.Gender.MEN;
        showTab(!men);
        refreshLinkView();
        // The home screen is the one shown first: its toolbar, not that of a tab built hidden.
        updateToolbar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (firstTabSection != null) {
            firstTabSection.release();
        }
        if (secondTabSection != null) {
            secondTabSection.release();
        }
        firstTabSection = null;
        secondTabSection = null;
        super.onDestroyView();
    }

    //////////////////////////////
    // BannerHost

    /** Sets the arguments before the tab container adds the screen. */
    @Override
    public void registerBanner(Context context) {
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_ID_TAG, TAG);
        arguments.putBoolean("BUNDLE_NOT_LOGIN", RenteNorActivity.startByNotLogin);
        setArguments(arguments);
    }

    /** Tapping the home tab again while this screen is on top scrolls the feed to its top. */
    @Override
    public void showBannerView() {
        TabSection section = currentSection();
        if (section != null) {
            section.recyclerView.smoothScrollToPosition(0);
        }
    }

    //////////////////////////////
    // tabs

    /** @return the tab shown, or null before the view exists */
    public final TabSection currentSection() {
        return showingFirstTab ? firstTabSection : secondTabSection;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home_first_tab || id == R.id.home_second_tab) {
            boolean first = id == R.id.home_first_tab;
            if (first == showingFirstTab) {
                showBannerView();
                return;
            }
            // The feature list ("more" on the banners) follows the tab chosen here.
            AppPreferences.setSelectGenre(requireContext(), first ? CommonUtils.Gender.WOMEN : CommonUtils.Gender.MEN);
            showTab(first);
        }
    }

    /** Shows one tab's feed, loading it the first time. */
    public final void showTab(boolean first) {
        showingFirstTab = first;
        firstTabButton.setSelected(first);
        secondTabButton.setSelected(!first);
        firstTabSection.refreshLayout.setVisibility(first ? View.VISIBLE : View.GONE);
        secondTabSection.refreshLayout.setVisibility(first ? View.GONE : View.VISIBLE);
        TabSection section = currentSection();
        if (section.staffList != null) {
            ContentRepository.getInstance().staffLists.put("staff_banner_key", section.staffList);
        }
        if (!section.loaded) {
            section.load();
        } else {
            section.refreshHistory();
        }
        sendViewEvent();
    }

    public final void sendViewEvent() {
        boolean men = !showingFirstTab;
        KarteManager.instance.sendEvent(men ? KarteManager.ScreenEvent.VIEW_HOME_MEN
                : KarteManager.ScreenEvent.VIEW_HOME_WOMEN, null, null);
        AnalyticsTracker.instance.track(men ? "home_men_view" : "home_women_view", null);
    }

    //////////////////////////////
    // called by the activity

    /**
     * Loads the feeds again, after a login or a change of member data. The tab not shown loads
     * again when it is next shown. Before the view exists this does nothing: the view loads the
     * tab it shows first.
     */
    public void refresh() {
        if (firstTabSection == null || secondTabSection == null) {
            return;
        }
        TabSection shown = currentSection();
        TabSection hidden = showingFirstTab ? secondTabSection : firstTabSection;
        hidden.loaded = false;
        shown.load();
        refreshLinkView();
    }

    /** Whether the member's link bar may show; refreshLinkView applies it. */
    public void setLinkVisible(boolean visible) {
        linkVisible = visible;
    }

    /** Shows the link bar with the member's coupons, points and shop, or hides it. */
    public void refreshLinkView() {
        MemberInfo member = StoreHolder.getStore();
        boolean show = linkVisible && member != null;
        if (firstTabSection != null) {
            firstTabSection.updateLinkView(show, member);
        }
        if (secondTabSection != null) {
            secondTabSection.updateLinkView(show, member);
        }
    }

    //////////////////////////////
    // screen state

    public final void updateToolbar() {
        RenteNorActivity activity = getNanoActivity();
        if (activity != null) {
            activity.setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.HOME, false, true);
        }
    }

    /** The screen is shown (first display or its tab chosen). */
    @Override
    public void setPanelVisible(boolean visible) {
        updateToolbar();
        TabSection section = currentSection();
        if (section != null) {
            section.refreshHistory();
        }
    }

    /** Back from a screen opened from here: recently viewed goods may have changed. */
    @Override
    public void reload() {
        updateToolbar();
        TabSection section = currentSection();
        if (section != null) {
            section.refreshHistory();
            section.adapter.notifyDataSetChanged();
        }
        sendViewEvent();
    }

    @Override
    public void onAction() {
        TabSection section = currentSection();
        if (section != null) {
            section.refreshLayout.setRefreshing(false);
        }
    }

    /** A link given to the home screen opens where the app shows it. */
    @Override
    public void loadPage(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            routeUrl(this, url);
        }
    }

    //////////////////////////////
    // one tab

    /**
     * One tab's feed: its list, its FeatureListHelper and the loads that fill it. Results are
     * kept in ContentRepository under keys of this tab ("home_women_..." / "home_men_...";
     * rankings "..._ranking_women" / "..._ranking_men").
     */
    public class TabSection implements SwipeRefreshLayout.OnRefreshListener {
        public final boolean isMen;
        public final String keyPrefix;
        public final SwipeRefreshLayout refreshLayout;
        public final RecyclerView recyclerView;
        public final FeatureListHelper adapter;
        /** The member's link bar, shown in the my store section. */
        public final LinkView linkView;
        public final View newArrivalTitle;

        /** True once a load has started; a hidden tab loads when it is shown. */
        public boolean loaded = false;
        /** Loads still running; the refresh indicator stops at 0. */
        public int pending = 0;

        public ArrayList<GoodsListResponse> totalRankings = new ArrayList<>();
        public ArrayList<CoordinateEntry> coordinateRankings = new ArrayList<>();
        public ArrayList<GenreGoods> genreRankings = new ArrayList<>();
        /** This tab's last loaded staff list. */
        public StaffStoreList staffList;

        public TabSection(boolean isMen, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
            this.isMen = isMen;
            this.keyPrefix = isMen ? "home_men_" : "home_women_";
            this.refreshLayout = refreshLayout;
            this.recyclerView = recyclerView;
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color_set));

            ColorScheme colors = new ColorScheme(getContext(),
                    getResources().getColor(R.color.list_item_text_color),
                    getResources().getColor(R.color.brand_red), true);
            adapter = new FeatureListHelper(HomeFragment.this, colors, true);
            // Every section holder uses staggered layout params; new arrivals sit two to a row.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(adapter);
            recyclerView.setOnTouchListener((v, event) -> {
                onScrollTouch(event);
                return false;
            });

            LayoutInflater inflater = LayoutInflater.from(getContext());
            linkView = (LinkView) inflater.inflate(R.layout.view_link, recyclerView, false);
            linkView.setVisibility(View.GONE);
            adapter.setMyStore(linkView);
            newArrivalTitle = inflater.inflate(R.layout.view_home_new_arrival_title, recyclerView, false);
            adapter.setNewArrivalTitle(newArrivalTitle);
        }

        public final String key(String name) {
            // RankingListRequester stores rankings only under total_ranking_men, ..._women etc.
            if (name.endsWith("_ranking")) {
                return name + (isMen ? "_men" : "_women");
            }
            return keyPrefix + name;
        }

        @Override
        public void onRefresh() {
            load();
        }

        /** Loads every section of the feed. */
        public void load() {
            loaded = true;
            RenteNorActivity activity = getNanoActivity();
            if (activity == null) {
                return;
            }
            RequestQueue queue = ((RenteNorApplication) activity.getApplication()).getRequestQueue();
            pending = 0;
            refreshLayout.setRefreshing(true);
            loadIssues(queue);
            loadPromotions(queue, RequestIssueList.ListType.SCENE, key("scene"));
            loadPromotions(queue, RequestIssueList.ListType.VIDEO, key("video"));
            loadStaff(queue);
            loadRanking(queue, "0", key("total_ranking"));
            loadRanking(queue, "1", key("coordinate_ranking"));
            loadRanking(queue, "2", key("genre_ranking"));
            loadNewArrivals(queue);
            refreshHistory();
        }

        /** The recently viewed goods, as last stored by product details. */
        public void refreshHistory() {
            Context context = getContext();
            if (context == null) {
                return;
            }
            adapter.setRecentItems(RecentGoodsStore.getInstance().loadRecentGoods(context));
        }

        public void updateLinkView(boolean show, MemberInfo member) {
            if (show) {
                linkView.setupLinkView(member);
            }
            linkView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /** A load has started. */
        public final void begin() {
            pending++;
        }

        /** A load has ended; the last one stops the refresh indicator. */
        public final void end() {
            pending = Math.max(0, pending - 1);
            if (pending == 0) {
                refreshLayout.setRefreshing(false);
            }
        }

        /** @return true while this tab's view still exists */
        public final boolean alive() {
            return isAdded() && (firstTabSection == this || secondTabSection == this);
        }

        /** Stops delivering results to this tab. */
        public void release() {
            IssueListLoader loader = IssueListLoader.getInstance();
            loader.listeners.remove(key("issue"));
            loader.listeners.remove(key("scene"));
            loader.listeners.remove(key("video"));
            StaffListManager.getInstance().listeners.remove(key("staff"));
            RankingManager ranking = RankingManager.getInstance();
            ranking.callbacks.remove(key("total_ranking"));
            ranking.callbacks.remove(key("coordinate_ranking"));
            ranking.callbacks.remove(key("genre_ranking"));
            ContentRepository.getInstance().goodsListCallbacks.remove(key("new_arrival"));
        }

        /**
         * A callback under key in registry that answers once: it leaves the registry, and while the
         * tab is still there runs onLoaded on an answer and ends the load either way.
         */
        public final ContentRepository.ResultCallback2 oneShot(
                final Map<String, ContentRepository.ResultCallback2> registry, final String key, final Runnable onLoaded) {
            return new ContentRepository.ResultCallback2() {
                @Override
                public void onError() {
                    finish(null);
                }

                @Override
                public void onComplete(Object result) {
                    finish(onLoaded);
                }

                private void finish(Runnable then) {
                    registry.remove(key);
                    if (alive()) {
                        if (then != null) {
                            then.run();
                        }
                        end();
                    }
                }
            };
        }

        //////////////////////////////
        // feature issues: main visual, banners and pick-ups

        public final void loadIssues(RequestQueue queue) {
            final String key = key("issue");
            begin();
            IssueListLoader loader = IssueListLoader.getInstance();
            loader.listeners.put(key, oneShot(loader.listeners, key, () -> {
                showIssues(ContentRepository.getInstance().getIssueList(key));
            }));
            RequestIssueList request = new RequestIssueList(RequestIssueList.ListType.ISSUE,
                    isMen ? RequestIssueList.TargetGroup.MENS : RequestIssueList.TargetGroup.WOMENS);
            // Only the features chosen for the top page.
            request.checked = true;
            loader.loadIssues(queue, key, request);
        }

        /**
         * The first feature with a main visual image becomes the main visual; every feature is a
         * banner; features with goods give the pick-up pages, two goods a page.
         */
        public final void showIssues(PromotionResponse response) {
            if (response == null) {
                return;
            }
            ImageItem topBanner = null;
            ArrayList<ListFooter> banners = new ArrayList<>();
            ArrayList<PriceItem> pickups = new ArrayList<>();
            for (PromotionResponse.Promotion promotion : response.promotions) {
                if (topBanner == null && !TextUtils.isEmpty(promotion.topSrcAp)) {
                    topBanner = new ImageItem(displayMetrics, promotion);
                }
                banners.add(new ListFooter(displayMetrics, promotion));
                for (int i = 0; i < promotion.goodsList.size(); i += 2) {
                    PriceItem page = new PriceItem();
                    page.title = promotion.name;
                    page.item = promotion.goodsList.get(i);
                    page.secondItem = i + 1 < promotion.goodsList.size() ? promotion.goodsList.get(i + 1) : null;
                    page.storeUrl = promotion.link;
                    pickups.add(page);
                }
            }
            adapter.setTopBanner(topBanner);
            adapter.setBanners(banners);
            FeatureListHelper.PickupViewHolder.PickupData pickup = new FeatureListHelper.PickupViewHolder.PickupData();
            if (!pickups.isEmpty()) {
                pickup.items = pickups;
                pickup.adapter = new PairPagerAdapter(HomeFragment.this, pickups);
            }
            putSection(FeatureListHelper.ViewType.VIEW_TYPE_PICKUP, pickup);
        }

        /** Puts a section the helper has no setter for, or replaces its data. */
        public final void putSection(FeatureListHelper.ViewType type, Object data) {
            int index = adapter.indexOfType(type);
            if (index == Integer.MAX_VALUE) {
                FeatureListHelper.Item item = adapter.new Item();
                item.viewType = type;
                item.data = data;
                index = adapter.getTypeOffset(type);
                adapter.entries.add(index, item);
                adapter.notifyItemInserted(index);
            } else {
                adapter.entries.get(index).data = data;
                adapter.notifyItemChanged(index);
            }
        }

        //////////////////////////////
        // scenes and videos

        public final void loadPromotions(RequestQueue queue, final RequestIssueList.ListType type, final String key) {
            begin();
            IssueListLoader loader = IssueListLoader.getInstance();
            loader.listeners.put(key, oneShot(loader.listeners, key, () -> {
                PromotionResponse response = ContentRepository.getInstance().getIssueList(key);
                if (response != null && !response.promotions.isEmpty()) {
                    if (type == RequestIssueList.ListType.SCENE) {
                        adapter.setScene(response);
                    } else {
                        adapter.setVideo(response);
                    }
                }
            }));
            RequestIssueList request = new RequestIssueList(type, null);
            request.checked = false;
            loader.loadIssues(queue, key, request);
        }

        //////////////////////////////
        // staff

        public final void loadStaff(RequestQueue queue) {
            final String key = key("staff");
            begin();
            StaffListManager manager = StaffListManager.getInstance();
            manager.setListener(key, new ContentRepository.ResultCallback2() {
                @Override
                public void onError() {
                    if (alive()) {
                        end();
                    }
                }

                @Override
                public void onComplete(Object result) {
                    if (!alive()) {
                        return;
                    }
                    StaffStoreList staff = (StaffStoreList) result;
                    if (staff != null) {
                        staffList = staff;
                        // The staff list screen opened from "more" starts from the list of the tab shown.
                        if (currentSection() == TabSection.this) {
                            ContentRepository.getInstance().staffLists.put("staff_banner_key", staff);
                        }
                        adapter.setStaff(staff);
                    }
                    end();
                }
            });
            RequestStaffList request = new RequestStaffList();
            request.gender = isMen ? RequestStaffList.StaffGender.MEN : RequestStaffList.StaffGender.WOMEN;
            manager.requestStaffList(queue, key, request);
        }

        //////////////////////////////
        // rankings

        /**
         * @param rankingType "0" total, "1" coordinate, "2" genre
         */
        public final void loadRanking(RequestQueue queue, final String rankingType, final String key) {
            begin();
            final RankingManager manager = RankingManager.getInstance();
            manager.callbacks.put(key, oneShot(manager.callbacks, key, () -> {
                ContentRepository repository = ContentRepository.getInstance();
                switch (rankingType) {
                    case "0":
                        totalRankings = orEmpty(repository.getCategoryList(key));
                        break;
                    case "1":
                        coordinateRankings = orEmpty(repository.getStoreList(key));
                        break;
                    default:
                        genreRankings = orEmpty(repository.getTagList(key));
                        break;
                }
                showRankings();
            }));
            String category = isMen ? GoodsListRequest.CategoryType.MENS.code : GoodsListRequest.CategoryType.WOMENS.code;
            manager.requestRanking(queue, key, new RequestRankingList(rankingType, category, "00", "", ""));
        }

        /** The ranking pager with the rankings loaded so far. */
        public final void showRankings() {
            FeatureListHelper.RankingViewHolder.RankingData data = new FeatureListHelper.RankingViewHolder.RankingData();
            data.rankingItems = totalRankings;
            data.videos = coordinateRankings;
            data.topics = genreRankings;
            if (!totalRankings.isEmpty() || !coordinateRankings.isEmpty() || !genreRankings.isEmpty()) {
                data.adapter = new HomeRankingPagerAdapter(HomeFragment.this,
                        new ArrayList<>(totalRankings), new ArrayList<>(coordinateRankings),
                        new ArrayList<>(genreRankings),
                        key("total_ranking"), key("coordinate_ranking"), key("genre_ranking"), isMen);
            }
            putSection(FeatureListHelper.ViewType.VIEW_TYPE_RANKING, data);
        }

        //////////////////////////////
        // new arrivals

        public final void loadNewArrivals(RequestQueue queue) {
            final String key = key("new_arrival");
            begin();
            ContentRepository repository = ContentRepository.getInstance();
            repository.setGoodsListener(key, oneShot(repository.goodsListCallbacks, key, () -> {
                SearchResponse response = ContentRepository.getInstance().getServiceInfo(key);
                if (response != null) {
                    showNewArrivals(response.lists);
                }
            }));
            GoodsListRequest request = new GoodsListRequest();
            request.sortOrder = GoodsListRequest.SortOrder.NEW_ARRIVAL;
            request.category = isMen ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
            request.pageNo = 1;
            request.pageSize = NEW_ARRIVAL_COUNT;
            repository.requestGoodsList(queue, key, request);
        }

        /**
         * New arrivals in the staggered grid. The item views size their images from the goods'
         * note (height) and remark (width) in pixels: half the screen wide, as high as the image's
         * proportions make it (3:4 when the goods give none).
         */
        public final void showNewArrivals(ArrayList<GoodsItem> goods) {
            if (goods == null || goods.isEmpty()) {
                return;
            }
            int width = displayMetrics.widthPixels / 2;
            ArrayList<ItemWrapper> items = new ArrayList<>();
            for (GoodsItem item : goods) {
                int imageWidth = CommonUtils.parseIntSafe(item.imgWidth);
                int imageHeight = CommonUtils.parseIntSafe(item.imgHeight);
                int height = imageWidth > 0 && imageHeight > 0
                        ? width * imageHeight / imageWidth : width * 4 / 3;
                item.remark = String.valueOf(width);
                item.note = String.valueOf(height);
                items.add(new ItemWrapper(item));
            }
            adapter.setNewArrivals(items, TextItem.LayoutMode.STAGGERED);
        }
    }

    public static <T> ArrayList<T> orEmpty(ArrayList<T> list) {
        return list != null ? list : new ArrayList<T>();
    }
}
