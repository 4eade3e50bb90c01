/*
 * Shows the detail screen for one coordinate (snap) in a two-column staggered RecyclerView backed
 * by CoordinateMenu. onCreateView reads the coordinate id from the arguments, wires the adapter,
 * scroll and touch listeners and the retry button, starts loadCoordinateDetails, and loads a web
 * log page in a shared WebView. loadCoordinateDetails stores a result callback in ListenerRegistry
 * and a KeyedListenerProxy in ContentRepository.detailCallbacks under the same id, then runs the
 * fetch through RxJava. When the result arrives, the callback reads the CoordinateDetail from the
 * repository and inserts or updates one row per section type. onResume and onPause add and remove
 * a favorites listener that rebinds the visible rows, and updateViewVisibility switches between
 * the progress, content and retry states.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.callback.RefreshListener;
import app.cart.listeners.CoordinateDetailsCallback;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.data.KeyedListenerProxy;
import app.data.ListenerRegistry;
import app.data.StoreHolder;
import app.data.WebLogClient;
import app.home.adapter.CoordinateMenu;
import app.home.adapter.ImagePagerAdapter;
import app.coordinate.model.CoordinateDetail;
import app.member.MemberInfo;
import app.store.request.CoordinateDetailsRequest2;
import app.util.ColorScheme;
import app.util.SpacingItemDecoration;

import com.android.volley.RequestQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestCoordinateDetails;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スナップ詳細画面
 * ビューページャはスナップ一覧でなスタッフ毎
 *
 */
public class CoordinateDetailsFragment extends RenteNorFragment
                                               implements
                                                   View.OnClickListener,
                                                   RefreshListener {

    public static final String TAG = CoordinateDetailsFragment.class.getSimpleName();
    /**
     * Set from the "BUNDLE_COORDINATE_ID" argument in onCreateView. It is the key for the
     * ListenerRegistry callback, ContentRepository.detailCallbacks and coordinateDetails, and it
     * is sent as content_id in the web log request.
     */
    public String coordinateId;

    //-- View
    public View                        progressView;
    public RecyclerView                recyclerView;
    public CoordinateMenu               adapter;
    public View                        bottomBar;
    public Context                     context;

    /**
     * Filled from the default display in onCreateView.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Rebuilt on each successful load from the coordinate's images and handed to the MAIN row's
     * data, so the row's pager shows the latest image set.
     */
    public ImagePagerAdapter        staffProfileHelper;

    /**
     * A new instance is created in each onResume and removed again in onPause, so favorite
     * callbacks reach this screen only while it is resumed.
     */
    public CoordinateDetailsFragment.ChangeListener changeListener;

    /**
     * Starts true. onAction overwrites it with whether the global navigation is shown, and
     * setPanelVisible and reload pass it back to the activity when they restore the toolbar.
     */
    public boolean                              isSaveGlobalNavi = true;

    public View topButton;
    public View overlayView2;

    /**
     * リフレッシュ
     */
    @Override
    public void onRefresh() {
        // Walks every adapter position, but findViewHolderForAdapterPosition gives null for rows
        // that are not laid out. Null fails the instanceof test, so only staff profile rows with a
        // live holder are refreshed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof CoordinateMenu.StaffProfileHolder) {
                CoordinateMenu.StaffProfileHolder profileHolder = (CoordinateMenu.StaffProfileHolder) holder;
                // The holder's own adapter position picks the StaffProfileData item that the row
                // is refreshed with.
                int position = profileHolder.getAdapterPosition();
                CoordinateMenu.StaffProfileHolder.refresh(profileHolder,
                        ((CoordinateMenu.StaffProfileHolder.StaffProfileData) adapter.items.get(position).data).item);
            }
        }
    }

    /**
     * Any favorite change, whatever its flag or coordinate id, rebinds the whole visible range
     * instead of one row.
     */
    public class ChangeListener implements GoodsFavoriteManager.QueryCallback {
        @Override
        public void onFavoriteChanged(boolean flg, String coordinateId) {
            // Ignores both arguments and rebinds everything on screen.
            notifyVisibleItems();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while another fragment is current, and the click lock keeps a
        // retry from starting a second request.
        if (!isCurrentFragment()) {
            return;
        }
        if (v.getId() == R.id.retry_button) {
            if (buttonClickLocked) {
                return;
            }
            lockButtonClick();
            loadCoordinateDetails();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be present, so a fragment created without a bundle fails here. The id
        // is set before super.onCreateView runs.
        final Bundle args = getArguments();
        coordinateId = args.getString("BUNDLE_COORDINATE_ID");

        // rootView, which all the lookups below use, is read only after this call.
        super.onCreateView(inflater, container, savedInstanceState);

		final TextView retryText = (TextView) rootView.findViewById(R.id.retry_description);
		retryText.setText(fragmentTag);

        context = getActivity();
        // Fills displayMetrics with the size of the current display.
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //-- スクロールの色アニメション情報
        ColorScheme colorScheme = new ColorScheme(
                context,
                getResources().getColor(R.color.scroll_color_background),
                getResources().getColor(R.color.scroll_color_text),
                true);

        //-- リサイクラ準備
        adapter = new CoordinateMenu(this, colorScheme);

        // Taps on a goods row's buttons reach this screen through the payload's state.
        final CoordinateMenu.HolderState goodsListCallback = new CoordinateDetailsCallback(this);
        final CoordinateMenu.ItemType goodsListType = CoordinateMenu.ItemType.GOODS_LIST;
        final CoordinateMenu.GoodsListHolder.GoodsListPayload goodsListPayload;
        // A GOODS_LIST payload the adapter already holds is reused, so anything else stored on it
        // is kept. Only its state is replaced with a callback bound to this fragment.
        if (adapter.payloads.containsKey(goodsListType)) {
            goodsListPayload = (CoordinateMenu.GoodsListHolder.GoodsListPayload) adapter.payloads.get(goodsListType);
        } else {
            goodsListPayload = new CoordinateMenu.GoodsListHolder.GoodsListPayload();
            adapter.payloads.put(goodsListType, goodsListPayload);
        }
        goodsListPayload.state = goodsListCallback;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Two vertical columns. This is why the scroll and visibility code passes two-element
        // arrays to the find-visible-position calls.
        final RecyclerView.LayoutManager layoutManager
                = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With the item animator cleared, the many insert and change notifications in
        // loadCoordinateDetails apply without animation.
        recyclerView.setItemAnimator(null);
        final int spacingHorizontal = getNanoActivity().getResources().getDimensionPixelSize(R.dimen.space_xxlarge);
        final int spacingVertical = getNanoActivity().getResources().getDimensionPixelSize(R.dimen.space_xxlarge);
        // The STAFF_DETAILS_LIST type code is passed as the decoration's span value, together with
        // the same xxlarge spacing for both axes.
        int spanSize = CoordinateMenu.ItemType.STAFF_DETAILS_LIST.code;
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingHorizontal, spacingVertical, spanSize));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the first column's first visible position is used to decide the top button.
                int[] firstVisibleItemPositions = new int[2];
                firstVisibleItemPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstVisibleItemPositions);
                int firstVisibleItemPosition = firstVisibleItemPositions[0];
                updateTopButton(firstVisibleItemPosition);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
            }
        });

        // The listener forwards each touch to onScrollTouch through dispatchTouch and returns
        // false, so the RecyclerView still handles scrolling and taps itself.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dispatchTouch(CoordinateDetailsFragment.this, event);
                return false;
            }
        });

        progressView    = rootView.findViewById(R.id.progress_overlay);
        bottomBar       = rootView.findViewById(R.id.bottom_bar);
        // The retry button sits inside the bottom bar, which updateViewVisibility shows only in
        // the error state.
        final View retryButton = bottomBar.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        // The load starts before topButton and overlayView2 are looked up. On this first call
        // updateViewVisibility finds overlayView2 still null and leaves the overlay alone.
        loadCoordinateDetails();

        topButton       = rootView.findViewById(R.id.top_button);
        // Hidden until the list is scrolled past its first row, as updateTopButton decides.
        topButton.setVisibility(View.GONE);

        overlayView2 = rootView.findViewById(R.id.bgr_overlay);

        // WEBログ
        if (WebLogClient.instance == null) {
            // One shared WebLogClient and one WebView built on the application context are created
            // lazily and kept on the static instance, so later detail screens reuse them. The
            // client also acts as the WebView's WebViewClient.
            WebLogClient.instance = new WebLogClient();
        }
        WebLogClient client = WebLogClient.instance;
        Context applicationContext = getActivity().getApplicationContext();
        if (client.webView == null) {
            client.webView = new WebView(applicationContext);
            client.webView.setWebViewClient(client);
        }
        // A customer parameter with the stored member's referral code is added only when a member
        // exists. Otherwise the format's last %s gets an empty string.
        MemberInfo member = StoreHolder.getStore();
        String url = String.format("%s?mode=0&content_id=%s&landing_type=snap_snapdetail%s",
                "https://shop.example/jp/coordinate/coordinatetagapp.aspx", coordinateId,
                member != null ? String.format("&customer=%s", member.referralCode) : "");
        client.webView.loadUrl(url);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the add in onResume, so the favorites manager holds no callback from this
        // screen while it is paused.
        GoodsFavoriteManager.getInstance().queryCallbacks.remove(changeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the page of the MAIN row's ViewPager when that row has been bound, or 0 when it
        // has not, and sets the same page back.
        int pagePosition
                = adapter.mainHolder != null ?
                    ((ViewPager)adapter.mainHolder.itemView.findViewById(R.id.viewpager)).getCurrentItem() : 0;

        if (adapter.mainHolder != null) {
            ((ViewPager) adapter.mainHolder.itemView.findViewById(R.id.viewpager)).setCurrentItem(pagePosition);
        }

        // グッズお気に入りイベント
        changeListener = new ChangeListener();
        GoodsFavoriteManager.getInstance().queryCallbacks.add(changeListener);

        // Brings the top button in line with the current scroll position when the screen comes
        // back.
        updateTopButton(((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(new int[2])[0]);

        // Favorite changes made while the listener was removed are shown by rebinding the visible
        // rows.
        notifyVisibleItems();

    }

    /**
     * Called from onCreateView and from the retry button. It registers the callback under
     * coordinateId, starts the fetch and shows the progress state. Both callback paths remove
     * their registry entry first, so the entry is dropped even when the fragment is no longer
     * current and the view update is skipped.
     */
    public void loadCoordinateDetails() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        // 詳細データのプロキシを構築
        ContentRepository.ResultCallback2 callback = new ContentRepository.ResultCallback2() {
            @Override
            public void onError() {
                ListenerRegistry.getInstance().listeners.remove(coordinateId);
                if (!isCurrentFragment()) {
                    return;
                }
                // A failed load hides the progress view and overlay and shows the retry bar.
                updateViewVisibility(false, false, true);
            }

            @Override
            public void onComplete(Object result) {
                ListenerRegistry.getInstance().listeners.remove(coordinateId);
                if (!isCurrentFragment()) {
                    return;
                }

                boolean isActive = false;
                ContentRepository repo = ContentRepository.getInstance();
                // The repository entry for coordinateId must already be filled when onComplete
                // runs; the rows below are built only from it.
                CoordinateDetail coordinateDetail = repo.coordinateDetails.get(coordinateId);

                // TextUtils.isEmpty is true for null as well as an empty string. Either leaves
                // isActive false, no rows are built, and the final visibility call shows the retry
                // bar.
                if (coordinateDetail.coordinate != null
                        && ! TextUtils.isEmpty(coordinateDetail.coordinate)) {
                    isActive = true;
                }

                // スナップシート:メイン
                if (isActive) {
                    staffProfileHelper  = new ImagePagerAdapter(CoordinateDetailsFragment.this, coordinateDetail.coordinateImages);
                    staffProfileHelper.listener = new CoordinateDetailsCallback(CoordinateDetailsFragment.this);

                    n.a.a.a("o1", new Object[]{""});
                    CoordinateMenu.ItemType mainType = CoordinateMenu.ItemType.MAIN;
                    int mainPosition = adapter.indexOfType(mainType);
                    CoordinateMenu.MainHolder.MainData mainData;
                    // indexOfType returns Integer.MAX_VALUE when no row of that type exists. An
                    // existing row is reused, so a retry updates it in place instead of adding a
                    // duplicate.
                    if (mainPosition != Integer.MAX_VALUE) {
                        mainData = (CoordinateMenu.MainHolder.MainData) adapter.items.get(mainPosition).data;
                    } else {
                        CoordinateMenu.Item item = adapter.new Item<>();
                        mainData = new CoordinateMenu.MainHolder.MainData();
                        item.data = mainData;
                        item.type = mainType;
                        // The index from countItemsBefore is where a MAIN row goes when none
                        // exists yet.
                        mainPosition = adapter.countItemsBefore(mainType);
                        adapter.items.add(mainPosition, item);
                        adapter.notifyItemInserted(mainPosition);
                    }
                    mainData.adapter = staffProfileHelper;
                    // Called after an insert too, so an existing row rebinds with the new pager
                    // adapter.
                    adapter.notifyItemChanged(mainPosition);

                    // ハッシュタグ
                    ArrayList<CoordinateDetail.HashTag> hashTags = coordinateDetail.hashTags;
                    CoordinateMenu.ItemType hashTagType = CoordinateMenu.ItemType.HASH_TAG;
                    int hashTagPosition = adapter.indexOfType(hashTagType);
                    CoordinateMenu.HashTagHolder.HashTagData hashTagData;
                    if (hashTagPosition != Integer.MAX_VALUE) {
                        hashTagData = (CoordinateMenu.HashTagHolder.HashTagData) adapter.items.get(hashTagPosition).data;
                    } else {
                        CoordinateMenu.Item item = adapter.new Item<>();
                        hashTagData = new CoordinateMenu.HashTagHolder.HashTagData();
                        item.data = hashTagData;
                        item.type = hashTagType;
                        hashTagPosition = adapter.countItemsBefore(hashTagType);
                        adapter.items.add(hashTagPosition, item);
                        adapter.notifyItemInserted(hashTagPosition);
                    }
                    // Replaces the list on the existing or new hashtag data and rebinds that one
                    // row.
                    hashTagData.items = hashTags;
                    adapter.notifyItemChanged(hashTagPosition);

                    // 投稿スタッフコメント
                    CoordinateMenu.ItemType commentType = CoordinateMenu.ItemType.COMMENT;
                    int commentPosition = adapter.indexOfType(commentType);
                    CoordinateMenu.CommentHolder.CommentData commentData;
                    if (commentPosition != Integer.MAX_VALUE) {
                        commentData = (CoordinateMenu.CommentHolder.CommentData) adapter.items.get(commentPosition).data;
                    } else {
                        CoordinateMenu.Item item = adapter.new Item<>();
                        commentData = new CoordinateMenu.CommentHolder.CommentData();
                        item.data = commentData;
                        item.type = commentType;
                        commentPosition = adapter.countItemsBefore(commentType);
                        adapter.items.add(commentPosition, item);
                        adapter.notifyItemInserted(commentPosition);
                    }
                    // The comment row gets the whole CoordinateDetail rather than a single field.
                    commentData.item = coordinateDetail;
                    adapter.notifyItemChanged(commentPosition);

                    // コーディネート一覧 タイトル
                    CoordinateMenu.ItemType goodsTitleType = CoordinateMenu.ItemType.GOODS_TITLE;
                    int goodsTitlePosition = adapter.indexOfType(goodsTitleType);
                    // The title row carries no coordinate data. An existing one is only rebound,
                    // and a new one is inserted only when none exists.
                    if (goodsTitlePosition == Integer.MAX_VALUE) {
                        CoordinateMenu.Item item = adapter.new Item<>();
                        item.data = new CoordinateMenu.GoodsTitleHolder.GoodsTitleData();
                        item.type = goodsTitleType;
                        goodsTitlePosition = adapter.countItemsBefore(goodsTitleType);
                        adapter.items.add(goodsTitlePosition, item);
                        adapter.notifyItemInserted(goodsTitlePosition);
                    }
                    adapter.notifyItemChanged(goodsTitlePosition);

                    // コーディネート一覧 詳細
                    ArrayList<CoordinateDetail.GoodsDetail> goodsList = coordinateDetail.goodsList;
                    CoordinateMenu.ItemType goodsType = CoordinateMenu.ItemType.GOODS_LIST;
                    // Goods rows are removed and rebuilt on every load, because their number
                    // follows the response.
                    adapter.removeItemsOfType(goodsType);
                    int goodsPosition = adapter.countItemsBefore(goodsType);
                    int goodsCount = goodsList.size();
                    for (int i = 0; i < goodsCount; i++) {
                        CoordinateDetail.GoodsDetail goods = goodsList.get(i);
                        CoordinateMenu.Item item = adapter.new Item<>();
                        CoordinateMenu.GoodsListHolder.GoodsListData goodsData = new CoordinateMenu.GoodsListHolder.GoodsListData();
                        goodsData.item = goods;
                        item.data = goodsData;
                        item.type = goodsType;
                        // goodsPosition moves forward after each insert, so rows keep the response
                        // order. For example, starting at 4 with 3 goods, rows land at 4, 5 and 6,
                        // goodsPosition ends at 7, and the range notice starts at 7 - 3 = 4.
                        adapter.items.add(goodsPosition, item);
                        goodsPosition++;
                    }
                    // With an empty goods list the count is 0 and the range notice covers nothing.
                    adapter.notifyItemRangeInserted(goodsPosition - goodsCount, goodsCount);

                    // 投稿スタッフ名
                    CoordinateDetail.CoordinateStaff profileStaff = coordinateDetail.staffs.get(0);
                    CoordinateMenu.ItemType profileType = CoordinateMenu.ItemType.STAFF_PROFILE;
                    int profilePosition = adapter.indexOfType(profileType);
                    CoordinateMenu.StaffProfileHolder.StaffProfileData profileData;
                    if (profilePosition != Integer.MAX_VALUE) {
                        profileData = (CoordinateMenu.StaffProfileHolder.StaffProfileData) adapter.items.get(profilePosition).data;
                    } else {
                        CoordinateMenu.Item item = adapter.new Item<>();
                        profileData = new CoordinateMenu.StaffProfileHolder.StaffProfileData();
                        item.data = profileData;
                        item.type = profileType;
                        profilePosition = adapter.countItemsBefore(profileType);
                        adapter.items.add(profilePosition, item);
                        adapter.notifyItemInserted(profilePosition);
                    }
                    profileData.item = profileStaff;
                    adapter.notifyItemChanged(profilePosition);

                    // スタッフが投稿したスナップシート
                    CoordinateDetail.CoordinateStaff detailsStaff = coordinateDetail.staffs.get(0);
                    CoordinateMenu.ItemType detailsType = CoordinateMenu.ItemType.STAFF_DETAILS_LIST;
                    // Like the goods rows, this staff's snap rows are cleared and rebuilt each
                    // time, in the order of the staff's coordinates list.
                    adapter.removeItemsOfType(detailsType);
                    int detailsPosition = adapter.countItemsBefore(detailsType);
                    int snapCount = detailsStaff.coordinates.size();
                    for (int i = 0; i < snapCount; i++) {
                        CoordinateDetail.CoordinateImage snap = detailsStaff.coordinates.get(i);
                        CoordinateMenu.Item item = adapter.new Item<>();
                        CoordinateMenu.StaffDetailsHolder.StaffDetailsData detailsData = new CoordinateMenu.StaffDetailsHolder.StaffDetailsData();
                        detailsData.item = snap;
                        item.data = detailsData;
                        item.type = detailsType;
                        adapter.items.add(detailsPosition, item);
                        detailsPosition++;
                    }
                    // Same arithmetic as the goods rows: the final detailsPosition minus snapCount
                    // is the first inserted index.
                    adapter.notifyItemRangeInserted(detailsPosition - snapCount, snapCount);

                    // Content is ready, so the progress view, overlay and retry bar are all
                    // hidden.
                    updateViewVisibility(false, false, false);

                    // インプレッションイベント
                    KarteManager karteManager = KarteManager.instance;
                    String id = coordinateId;
                    CoordinateDetail.CoordinateStaff staff = coordinateDetail.staffs.get(0);
                    JSONObject values = new JSONObject();
                    try {
                        values.put("coordinate_id", id == null ? "" : id);
                        values.put("shop_id", staff.storeCode == null ? "" : staff.storeCode);
                        values.put("shop_name", staff.storeName == null ? "" : staff.storeName);
                        values.put("staff_id", staff.staffCode == null ? "" : staff.staffCode);
                        values.put("staff_name", staff.staffName == null ? "" : staff.staffName);
                        values.put("coordinate_genre", staff.staffGender != null ? staff.staffGender : "");
                        Long height = karteManager.parseLong(staff.height);
                        values.put("coordinate_height", height == null ? Long.valueOf(0L) : height);
                    } catch (JSONException e) {
                        n.a.a.c(e);
                    }
                    // The impression is sent only on the active path, after the rows are in place.
                    karteManager.sendEvent(KarteManager.ScreenEvent.COORDINATE_DETAIL, null, values);

                    // イベントログ
                    AnalyticsTracker.instance.track("view_coordinate", null);

                }

                // Runs on both paths. After a successful build !isActive is false and the retry
                // bar stays hidden; when no coordinate came back the bar is shown so the user can
                // try again.
                updateViewVisibility(false, false, !isActive);
            }
        };
        // The callback must be stored under coordinateId before the request starts so that a
        // result can reach it.
        registry.listeners.put(coordinateId, callback);

        // Defaults to "10". It is replaced by the stored member's issueDate when that is
        // non-empty, and it is sent to RequestCoordinateDetails with the id.
        String includeDate = "10";

        MemberInfo store = StoreHolder.getStore();
        if (store != null
                && ! TextUtils.isEmpty(store.issueDate)) {
                includeDate = store.issueDate;
        }
        if (store != null
                && ! TextUtils.isEmpty(store.expireDate)) {

        }

        RenteNorApplication app = (RenteNorApplication) getNanoActivity().getApplication();
        final RequestCoordinateDetails req = new RequestCoordinateDetails(coordinateId, includeDate);
        ListenerRegistry proxyRegistry = ListenerRegistry.getInstance();
        final RequestQueue requestQueue = app.getRequestQueue();
        final String requestId = coordinateId;
        ContentRepository repository = ContentRepository.getInstance();
        // The proxy holds the registry and the same id the callback was stored under, linking
        // repository results for this id to that callback.
        KeyedListenerProxy proxy = new KeyedListenerProxy(proxyRegistry, requestId);
        repository.detailCallbacks.put(requestId, proxy);
        final CoordinateDetailsRequest2 request = repository.coordinateRequester;
        // The shared requester reports to the repository. The handlers below pass requestId with
        // each result or error, the same key used for the proxy and the callback.
        request.listener = repository;
        // The fetch runs on an io thread, and the next and error handlers run on the main thread,
        // where the callback touches views.
        Observable.create(emitter -> request.fetchCoordinateDetails(req, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> request.onNextCoordinateDetails(requestId, result),
                        error -> request.onErrorCoordinateDetails(requestId, error),
                        CoordinateDetailsRequest2::onCompletedCoordinateDetails,
                        CoordinateDetailsRequest2::onSubscribeCoordinateDetails);

        // Runs right after the subscription is set up, so progress and overlay show at once and
        // the retry bar is hidden until a result or error changes them.
        updateViewVisibility(true, true, false);
    }

    /**
     * Takes the smallest first-visible and largest last-visible position across both columns and
     * rebinds that range. The start is raised to 1, so the row at position 0 is never rebound
     * here. Example: first {0, 1} and last {7, 8} give the range 1 to 8. The null check covers
     * calls before onCreateView has built the adapter.
     */
    public final void notifyVisibleItems() {

        if (adapter != null) {

            int[] firstVisibleItemPositions = new int[2];
            int firstVisibleItemPosition
                    = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstVisibleItemPositions)[0];

            int[] lastVisibleItemPositions = new int[2];
            int lastVisibleItemPosition
                    = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastVisibleItemPositions)[0];

            int topDisplayPosition;
            int bottomDisplayPosition;

            topDisplayPosition      = firstVisibleItemPositions[0];
            if (topDisplayPosition > firstVisibleItemPositions[1]) {
                topDisplayPosition  = firstVisibleItemPositions[1];
            }

            bottomDisplayPosition   = lastVisibleItemPositions[0];
            if (bottomDisplayPosition < lastVisibleItemPositions[1]) {
                bottomDisplayPosition  = lastVisibleItemPositions[1];
            }
            if (topDisplayPosition == 0) {
                topDisplayPosition = 1;
            }

            for (int i = topDisplayPosition; i <= bottomDisplayPosition; i++) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // Applies the coordinate-details toolbar state using the navigation flag saved by
        // onAction.
        getNanoActivity().setToolbarAndNavStateWithFlag(this, RenteNorToolbar.ToolbarState.COORDINATE_DETAILS, false, true, false, isSaveGlobalNavi);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_details_coordinate;
    }

    @Override
    public void reload() {
        new StringBuilder("mIsSaveGlobalNavi=").append(isSaveGlobalNavi).append(" this=").append(this).toString();
        // Applies the same toolbar state and saved navigation flag as setPanelVisible.
        getNanoActivity().setToolbarAndNavStateWithFlag(this, RenteNorToolbar.ToolbarState.COORDINATE_DETAILS, false, true, false, isSaveGlobalNavi);
    }

    @Override
    public void loadPage(String pageId, String code) {
        // NOP
    }

    /**
     * Starts PictureFullScreenActivity with the image url and a high-definition flag.
     * sharedImageView and the transition name string drive a shared-element scene transition into
     * it.
     */
    public static void openFullScreenPicture(CoordinateDetailsFragment fragment, View sharedImageView, String fileName) {
        Intent intent = new Intent(fragment.getActivity(), PictureFullScreenActivity.class);
        intent.putExtra("url", fileName);
        intent.putExtra("high_definision", true);

        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                fragment.getActivity(),
                sharedImageView,
                fragment.getString(R.string.transition_string));
        Bundle bundle = options.toBundle();
        fragment.startActivity(intent, bundle);
    }

    /**
     * 画面状態を変換する。
     */
    public final void updateViewVisibility(boolean progressVisible, boolean overlayVisible, boolean bottomBarVisible) {
        // Each flag maps to VISIBLE or GONE. The overlay is left as it is while overlayView2 is
        // still null.
        progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(bottomBarVisible ? View.VISIBLE : View.GONE);
        if (overlayVisible) {
            if (overlayView2 != null) {
                overlayView2.setVisibility(View.VISIBLE);
            }
        } else {
            if (overlayView2 != null) {
                overlayView2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAction() {
        // Captures whether the global navigation is shown, so setPanelVisible and reload can
        // restore it later.
        isSaveGlobalNavi = getNanoActivity().isGlobalNaviShown();
        new StringBuilder("mIsSaveGlobalNavi=").append(isSaveGlobalNavi).append(" this=").append(this).toString();
    }


    /**
     * Static so the touch listener in onCreateView can hand the event to onScrollTouch together
     * with the fragment.
     */
    public static boolean dispatchTouch(CoordinateDetailsFragment fragment, MotionEvent event) {
        fragment.onScrollTouch(event);
        // 後続のリスナ挙動阻害しないように
        return false;
    }

    public final void updateTopButton(int firstVisibleItemPosition) {

        // A first visible position of 0, or the -1 RecyclerView reports when nothing is visible,
        // hides the button. Any later first row shows it.
        boolean isTopButtonVisibled = true;
        if (firstVisibleItemPosition <= 0) {
            isTopButtonVisibled = false;
        }
        topButton.setVisibility(isTopButtonVisibled ? View.VISIBLE : View.GONE);
    }
}
