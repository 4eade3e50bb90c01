/*
 * Shows one staff member's profile and coordinate grid. onCreateView reads the staff id and the
 * personal-stylist flag from the arguments, sets up a two-column staggered grid, and calls
 * loadStaffDetails. loadStaffDetails registers requestListener in ListenerMap under the staff id,
 * then runs the request on an io thread and delivers the outcome on the main thread through
 * StaffRequests. requestListener unregisters itself, reads the stored detail from
 * ContentRepository, and rebuilds the profile, coordinate and footer rows, or shows the retry
 * footer on error. The bottom bar, visible only in the personal-stylist case, slides with the
 * global navigation; tapping it may send the staff code through StylistUpdateRequest, whose
 * outcome returns under the key updatePersonalStylist.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.RequestQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.home.adapter.StaffListAdapter;
import app.net.callback.PurchaseListener;
import app.callback.RefreshListener;
import app.callback.ToggleListener;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.data.KeyedListener;
import app.data.ListenerMap;
import app.data.StaffListManager;
import app.data.StoreHolder;
import app.coordinate.model.Staff;
import app.coordinate.model.StaffCoordinates;
import app.member.MemberInfo;
import app.store.request.StaffRequests;
import app.store.request.StylistUpdateRequest;
import app.util.ApiException2;
import app.util.CommonUtils;
import app.util.SpacingItemDecoration;

import java.util.Iterator;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffDetails;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetailsFragment extends RenteNorFragment implements
        View.OnClickListener,
        RefreshListener,
        PurchaseListener,
        ToggleListener{
    /**
     * Equals the simple class name, "StaffDetailsFragment".
     */
    public static final String STAFF_DETAILS_TAG = StaffDetailsFragment.class.getSimpleName();

    /**
     * Key shared by the ListenerMap entry, the ContentRepository detail lookup, the KeyedListener
     * and the request itself.
     */
    public String staffId;
    public boolean fromPersonalStylist;
    public RecyclerView recyclerView;
    public StaffListAdapter adapter;

    /**
     * Created in onAttach with this fragment as listener, and dropped in onDetach.
     */
    public StylistUpdateRequest presenter;

    public Context context;
    public View bottomBarView;
    public View overlayView3;

    public View progressView;
    public View footerView;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Set from the footer_height dimension in onCreateView; animateBottomBar shifts the bar down
     * by this many pixels to hide it.
     */
    public int slideDistance = 0;

    /**
     * Both paths first remove this listener's ListenerMap entry, so a later loadStaffDetails
     * registers a fresh one.
     */
    public ContentRepository.ResultCallback2 requestListener = new ContentRepository.ResultCallback2() {
        @Override
        public void onError() {
            String tag = STAFF_DETAILS_TAG;
            ListenerMap.getInstance().listeners.remove(staffId);
            // Hides the progress view and overlay and shows the retry footer, whose
            // btn_buy_selection leads back into loadStaffDetails through onClick.
            setLoadingState(false, false, true);
        }

        @Override
        public void onComplete(Object data) {
            String tag = STAFF_DETAILS_TAG;
            ListenerMap.getInstance().listeners.remove(staffId);
            StaffCoordinates stylistDetail = ContentRepository.getInstance().getStylistDetail(staffId);
            // With no stored detail, the callback returns and the loading views stay as
            // loadStaffDetails left them.
            if (stylistDetail == null) {
                return;
            }
            // staff profile
            StaffCoordinates.StaffDetail staffDetail = getStaffDetails();
            StaffListAdapter adapter = StaffDetailsFragment.this.adapter;
            StaffListAdapter.StaffItemType type = StaffListAdapter.StaffItemType.STAFF_PROFILE;
            // Integer.MAX_VALUE marks that the adapter has no profile row yet.
            int position = Integer.MAX_VALUE;
            for (int idx = 0; idx < adapter.items.size(); idx++) {
                if (adapter.items.get(idx).type == type) {
                    position = idx;
                    break;
                }
            }
            StaffListAdapter.StaffProfileViewHolder.StaffProfileData profileData;
            if (position != Integer.MAX_VALUE) {
                StaffListAdapter.StaffItem<StaffListAdapter.StaffProfileViewHolder.StaffProfileData> item = (StaffListAdapter.StaffItem<StaffListAdapter.StaffProfileViewHolder.StaffProfileData>) adapter.items.get(position);
                profileData = item.data;
            } else {
                StaffListAdapter.StaffItem<StaffListAdapter.StaffProfileViewHolder.StaffProfileData> item = adapter.new StaffItem<>();
                profileData = new StaffListAdapter.StaffProfileViewHolder.StaffProfileData();
                item.data = profileData;
                item.type = type;
                // countBefore supplies the index where a new profile row is inserted.
                position = adapter.countBefore(type);
                adapter.items.add(position, item);
                adapter.notifyItemInserted(position);
            }
            profileData.data = staffDetail;
            // Also runs right after an insert, so a newly created row binds the current
            // staffDetail.
            adapter.notifyItemChanged(position);

            // details list
            adapter = StaffDetailsFragment.this.adapter;
            StaffListAdapter.StaffItemType typeList = StaffListAdapter.StaffItemType.STAFF_DETAILS_LIST;
            // Delete old data
            Iterator<StaffListAdapter.StaffItem> iterator = adapter.items.iterator();
            // A result of Integer.MAX_VALUE skips removal. Otherwise every STAFF_DETAILS_LIST row
            // is removed and reported as one range starting at searchBegin, which matches the list
            // only while those rows sit together.
            int searchBegin = adapter.countBefore(typeList);
            if (searchBegin != Integer.MAX_VALUE) {
                int count = 0;
                while (iterator.hasNext()) {
                    if (iterator.next().type == typeList) {
                        iterator.remove();
                        count++;
                    }
                }
                adapter.notifyItemRangeRemoved(searchBegin, count);
            }
            // Add data
            int addIdx = adapter.countBefore(typeList);
            for (int idx = 0, len = staffDetail.coordinates.size(); idx < len; idx++) {
                StaffCoordinates.CoordinateEntry coordinateEntry = staffDetail.coordinates.get(idx);
                StaffListAdapter.StaffItem<StaffListAdapter.StaffDetailsViewHolder.StaffDetailsData> item = adapter.new StaffItem<>();
                StaffListAdapter.StaffDetailsViewHolder.StaffDetailsData detailsData = new StaffListAdapter.StaffDetailsViewHolder.StaffDetailsData();
                detailsData.data = coordinateEntry;
                item.data = detailsData;
                item.type = typeList;
                adapter.items.add(addIdx++, item);
            }
            // Example: 4 coordinates inserted from addIdx 1 leave addIdx at 5, so the range (1, 4)
            // is notified.
            adapter.notifyItemRangeInserted(addIdx - staffDetail.coordinates.size(), staffDetail.coordinates.size());
            adapter = StaffDetailsFragment.this.adapter;
            // A FOOTER_SPACE row is appended at the end without its own notify call.
            adapter.items.add(adapter.new StaffItem(StaffListAdapter.StaffItemType.FOOTER_SPACE));

            // set loading state
            setLoadingState(false, false, false);
            // Analytics are sent only after the rows have been rebuilt.
            sendStaffDetailView();
        }
    };

    public final void requestStaffDetails(String staffId) {
        // The overlay shown here is removed in notifyValue or notifyResult when the update
        // finishes.
        showOverlay();
        presenter.requestWithAuthCheck(false,0, staffId);
    }

    public final void loadStaffDetails() {
        ListenerMap listenerMap = ListenerMap.getInstance();
        String message = "setListener : " + requestListener;
        // Keyed by staffId, so calling this again for the same staff id replaces the earlier
        // entry.
        listenerMap.listeners.put(staffId, requestListener);

        // Defaults to "10" unless a stored member has a non-empty issueDate.
        String issueDate = "10";
        MemberInfo member = StoreHolder.getStore();
        if (member != null) {
            if (!TextUtils.isEmpty(member.issueDate)) {
                issueDate = member.issueDate;
            }
            TextUtils.isEmpty(member.expireDate);
        }

        RequestStaffDetails request = new RequestStaffDetails(staffId, issueDate);
        ListenerMap listeners = ListenerMap.getInstance();
        RequestQueue requestQueue = ((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue();
        String requestStaffId = this.staffId;
        ContentRepository repository = ContentRepository.getInstance();
        KeyedListener keyedListener = new KeyedListener(listeners, requestStaffId);
        repository.staffDetailCallbacks.put(requestStaffId, keyedListener);
        StaffRequests staffRequests = repository.staffRequests;
        // The repository is set as StaffRequests' listener before the subscription starts.
        staffRequests.listener = repository;
        // request on the io scheduler, deliver the result on the main thread
        Observable.create(emitter -> staffRequests.requestStaffDetails(request, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> staffRequests.onStaffDetailsLoaded(requestStaffId, result),
                        error -> staffRequests.onStaffDetailsFailed(requestStaffId, error),
                        StaffRequests::onStaffDetailsComplete, StaffRequests::onStaffDetailsSubscribe);
        // Shows progress and overlay and hides the retry footer. Because results are delivered
        // with observeOn on the main thread, they cannot arrive before this line runs.
        setLoadingState(true, true, false);
    }

    @Override
    public void onRefresh(){
        // Iterates every adapter position, but only rows with a bound holder are refreshed;
        // profile holders are redrawn from their own row data.
        for(int i = 0; i < adapter.getItemCount(); i++){
            RecyclerView.ViewHolder rawViewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if(rawViewHolder instanceof StaffListAdapter.StaffProfileViewHolder) {
                StaffListAdapter.StaffProfileViewHolder viewHolder = (StaffListAdapter.StaffProfileViewHolder) rawViewHolder;
                // The holder's own adapter position picks the StaffProfileData it shows.
                int pos = viewHolder.getAdapterPosition();
                StaffListAdapter.StaffProfileViewHolder.StaffProfileData data = (StaffListAdapter.StaffProfileViewHolder.StaffProfileData) adapter.items.get(pos).data;
                StaffListAdapter.StaffProfileViewHolder.refresh(viewHolder, data.data);
                viewHolder.bindStaffDetailsVisibility(data.data);
            }
        }
    }

    /**
     * 情報更新
     */
    public static void syncStaffDetails(StaffDetailsFragment fragment) {
        StaffCoordinates.StaffDetail details = fragment.getStaffDetails();
        String scStaffCode = details.staffCode;
        Staff currentStaff = StaffListManager.getInstance().currentStaffItem;
        // A request is sent only when no staff is current or the staff codes differ; a matching
        // code does nothing.
        if (currentStaff == null || !scStaffCode.equals(currentStaff.staffCode)) {
            fragment.requestStaffDetails(scStaffCode);
        }
    }

    /**
     * ボタン
     */
    @Override
    public void onClick(View v) {
        // 自画面判定
        if(!isCurrentFragment()){return;}

        switch (v.getId()) {
            case R.id.btn_buy_selection:
                // 二重起動防止
                if(buttonClickLocked){
                    return;
                }
                // A tap while buttonClickLocked is set is ignored. Otherwise the retry is prepared and
                // the detail is loaded again.
                lockButtonClick();
                loadStaffDetails();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadPage(String targetUrl, String toolbarTitle){}

    @Override
    public void setPanelVisible(boolean visible) {
        updateToolbar();
        sendStaffDetailView();
    }

    @Override
    public void reload() {
        updateToolbar();
    }

    @Override
    public void onAction() {}

    public final void updateToolbar() {
        RenteNorToolbar.ToolbarState state;
        boolean showBackButton;
        if (fromPersonalStylist) {
            state = RenteNorToolbar.ToolbarState.STAFF_DETAILS_FROM_PERSONAL_STYLIST;
            showBackButton = true;
        } else {
            state = RenteNorToolbar.ToolbarState.STAFF_DETAILS;
            showBackButton = false;
        }
        // The back button is shown only when the screen was opened from the personal stylist.
        getNanoActivity().setToolbarState(this, state, false, true, showBackButton);
        // change staff details layout
        if (bottomBarView != null) {
            // Places the bar without animation to match the current global navigation state.
            boolean isPanelVisible = getNanoActivity().isGlobalNaviShown();
            animateBottomBar(isPanelVisible, false);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frg_staff_details;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so the presenter exists before any view or click can use it.
        presenter = new StylistUpdateRequest(context);
        presenter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle intentArgs = getArguments();
        if (intentArgs == null) {
            // Without arguments, super.onCreateView is never called, so no views are built and no
            // load starts.
            return this.rootView;
        }
        // Bundle text
        this.staffId = intentArgs.getString("BUNDLE_STAFF_ID");
        this.fromPersonalStylist = intentArgs.getBoolean("BUNDLE_FROM_PERSONAL_STYLIST");

        // View text
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = this.getActivity();
        Display dis = getNanoActivity().getWindowManager().getDefaultDisplay();
        dis.getMetrics(this.displayMetrics);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager =  new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // With no item animator, the inserts and removals in requestListener apply without
        // animation.
        recyclerView.setItemAnimator(null);
        adapter = new StaffListAdapter(this);
        recyclerView.setAdapter(adapter);
        int spacingHorizontal = getNanoActivity().getResources().getDimensionPixelSize(R.dimen.staff_coordinate_between_items);
        int spacingVertical = getNanoActivity().getResources().getDimensionPixelSize(R.dimen.staff_coordinate_between_items);
        // The grid spacing's span count is taken from STAFF_DETAILS_LIST.code.
        int spanCount = StaffListAdapter.StaffItemType.STAFF_DETAILS_LIST.code;
        SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(spacingHorizontal, spacingVertical, spanCount);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] pos = new int[2];
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPositions(pos)[0];
                String tag = STAFF_DETAILS_TAG;
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are forwarded to onScrollTouch; returning false lets the RecyclerView
                // keep handling them.
                StaffDetailsFragment.onScrollTouch(StaffDetailsFragment.this, event);
                return false;
            }
        });

        // ロード中
        progressView = rootView.findViewById(R.id.layout_loading);
        footerView = rootView.findViewById(R.id.staff_list_footer_retry);
        // The retry footer's button is routed to this fragment's onClick.
        footerView.findViewById(R.id.btn_buy_selection).setOnClickListener(this);
        loadStaffDetails();
        rootView.findViewById(R.id.layout_staff_details_header).setVisibility(View.VISIBLE);

        overlayView3 = rootView.findViewById(R.id.overlay_container3);
        slideDistance = (int) getContext().getResources().getDimension(R.dimen.footer_height);
        // change staff details layout
        bottomBarView = rootView.findViewById(R.id.staff_details_footer);
        // The bottom bar is shown only for the personal-stylist case.
        int bottomBarVisibility = fromPersonalStylist ? View.VISIBLE : View.GONE;
        bottomBarView.setVisibility(bottomBarVisibility);
        bottomBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncStaffDetails(StaffDetailsFragment.this);
            }
        });
        if (bottomBarView != null) {
            boolean isPanelVisible = getNanoActivity().isGlobalNaviShown();
            animateBottomBar(isPanelVisible, false);
        }
        return rootView;
    }


    /**
     * 下部バーをスライドさせる
     */
    public final void animateBottomBar(boolean visible, boolean isAnimate) {
        if (fromPersonalStylist) {
            // No-op unless fromPersonalStylist is set. translationY 0 shows the bar and
            // slideDistance pushes it down by the footer height, over 100 ms when animated and
            // instantly otherwise.
            bottomBarView.animate().setDuration(isAnimate ? 100 : 0).translationY(visible ?0f:slideDistance).start();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDetach(){
        super.onDetach();
        StylistUpdateRequest request = presenter;
        if (request != null) {
            // Clearing the listener means the request object no longer refers to this detached
            // fragment.
            request.listener = null;
            this.presenter = null;
        }
    }

    /*
     Logic
     */
    public final StaffCoordinates.StaffDetail getStaffDetails() {
        ContentRepository contentRepository = ContentRepository.getInstance();
        StaffCoordinates stylistDetail = contentRepository.getStylistDetail(staffId);
        // Takes the first staffDetails entry. requestListener checks the repository result for
        // null before reaching this.
        StaffCoordinates.StaffDetail staffDetail = stylistDetail.staffDetails.get(0);
        return staffDetail;
    }

    /*
     Rendering
     */
    public final void setLoadingState(boolean progressVisible, boolean detailVisible, boolean footerVisible) {
        // Each flag maps to VISIBLE or GONE. detailVisible drives overlay_container3 only when
        // that view was found.
        progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        footerView.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
        View overlayView = overlayView3;
        if (detailVisible) {
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }
        } else {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * KARTE & アナリティクス : スタッフ詳細の表示イベント送信
     */
    public final void sendStaffDetailView() {
        ContentRepository contentRepository = ContentRepository.getInstance();
        StaffCoordinates stylistDetail = contentRepository.getStylistDetail(staffId);
        if (stylistDetail != null) {
            KarteManager karteManager = KarteManager.instance;
            StaffCoordinates.StaffDetail staffDetail = stylistDetail.staffDetails.get(0);
            JSONObject properties = new JSONObject();
            try {
                String shopName = staffDetail.storeName;
                // Null strings are sent as "", and a height that parseLong returns as null is sent as
                // 0.
                properties.put("shop_name", shopName == null ? "" : shopName);
                String detailStaffId = staffDetail.staffCode;
                properties.put("staff_id", detailStaffId == null ? "" : detailStaffId);
                String staffName = staffDetail.staffName;
                properties.put("staff_name", staffName == null ? "" : staffName);
                String coordinateGenre = staffDetail.gender;
                properties.put("coordinate_genre", coordinateGenre != null ? coordinateGenre : "");
                // The height string is parsed through KarteManager.parseLong before being sent.
                Long height = karteManager.parseLong(staffDetail.height);
                properties.put("coordinate_height", height == null ? Long.valueOf(0L) : height);
            } catch (JSONException e) {
                n.a.a.c(e);
            }
            // Sends the event only when the repository holds a detail for staffId; a JSONException
            // leaves the properties partly filled but still sends them.
            karteManager.sendEvent(KarteManager.ScreenEvent.STAFF_DETAIL, null, properties);
            AnalyticsTracker.instance.track("staff_detail_view", null);
        }
    }

    public static boolean onScrollTouch(StaffDetailsFragment fragment, MotionEvent motionEvent) {
        // Static helper that forwards to the instance handler and always returns false.
        fragment.onScrollTouch(motionEvent);
        return false;
    }

    @Override
    public void notifyValue(String key, Object value) {
        if (key.equals("updatePersonalStylist")) {
            removeOverlay();
            // On success, the overlay is removed and back is pressed twice, leaving this screen
            // and the one before it.
            getNanoActivity().onBackPressed();
            getNanoActivity().onBackPressed();
        }
    }

    @Override
    public void notifyResult(String key, ApiException2 error) {
        if (key.equals("updatePersonalStylist")) {
            removeOverlay();
            // On failure, the overlay is removed and a message dialog shows this fixed text.
            String errorMessage =  "パーソナルスタイリストの登録に失敗しました";
            CommonUtils.showMessageDialog(getActivity(), errorMessage);
        }
    }

    @Override
    public void onToggled(boolean isVisible) {
        boolean isPanelVisible = getNanoActivity().isGlobalNaviShown();
        // The bar animates only when the requested visibility differs from the current global
        // navigation state.
        if (isPanelVisible == isVisible) {
            return;
        }
        animateBottomBar(isVisible, true);
    }

}
