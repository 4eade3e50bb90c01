/*
 * Shows a paged staff list and hosts the search toolbar that narrows it. onCreateView looks up the
 * StaffStoreList by the argument key, wires the RecyclerView, swipe refresh, MotionLayout and the
 * toolbar's fields, then loads page 1. request.page is a string counter: "1" starts over, "-1"
 * means no more pages or a failed request, and isLoading blocks overlapping requests until
 * finishRequest clears it. Responses reach requestCallback through StaffListManager, keyed by
 * listKey; they replace or append adapter items, update the toolbar's count and store data, and
 * advance the page.
 */
package jp.co.rentenor.crewmembersapp.activity.coordinate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.data.StaffListManager;
import app.coordinate.model.StaffStoreList;
import app.callback.RefreshListener;
import app.list.adapters.CrewMemberAdapter;

import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class CoordinateStaffListFragment
    extends RenteNorFragment
    implements MotionLayout.TransitionListener,
               CoordinateSearchToolbar.SearchChangedListener,
               RefreshListener {

  public static final String TAG = CoordinateStaffListFragment.class.getSimpleName();

  public SwipeRefreshLayout swipeRefresh;
  public RecyclerView recyclerView;
  public CrewMemberAdapter adapter;
  public View loadingView;
  public View emptyView;
  public CoordinateSearchToolbar searchToolbar;
  public MotionLayout  motionLayout;
  public String listKey;
  public boolean isLoading;
  public RequestStaffList request = new RequestStaffList();

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_coordinate_staff_list;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeRefresh);
    this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);

    // Requires fragment arguments holding this key and a repository entry for it; the entry's
    // areaStores seed the area list.
    this.listKey = getArguments().getString("coordinate_staff_list_key");
    final StaffStoreList staffStoreList  = ContentRepository.getInstance().staffLists.get(this.listKey);

    this.adapter = new CrewMemberAdapter(this);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

    this.recyclerView.setLayoutManager(layoutManager);
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Asks for the next page whenever the last row becomes visible; requestPage ignores these
        // calls while a request runs or after the last page.
        if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
          loadNextPage(CoordinateStaffListFragment.this);
        }
      }
    });

    this.swipeRefresh.setOnRefreshListener(this::reloadFromStart);

    this.motionLayout = (MotionLayout) this.rootView.findViewById(R.id.motionMotionLayout);
    this.motionLayout.addTransitionListener(this);

    this.searchToolbar = (CoordinateSearchToolbar) this.rootView.findViewById(R.id.searchRoot);
    final Map<StaffStoreList.AreaKey, List<StaffStoreList.StoreSearch>> areaStores = staffStoreList.areaStores;
    // The toolbar's motionLayout, groups and saved ids must be set here, before any tab click or
    // transition reaches it; both this fragment and the toolbar listen to the same MotionLayout.
    this.searchToolbar.motionLayout = this.motionLayout;
    this.motionLayout.addTransitionListener(this.searchToolbar);
    this.searchToolbar.genderGroup = (RadioGroup) this.searchToolbar.motionLayout.findViewById(R.id.genderRadioGroup);
    this.searchToolbar.sizeGroup = (RadioGroup) this.searchToolbar.motionLayout.findViewById(R.id.sizeRadioGroup);
    this.searchToolbar.areaRadioGroup = (CoordinateRadioGroup) this.searchToolbar.motionLayout.findViewById(R.id.areaRadioGroup);
    this.searchToolbar.areaRadioGroup.setAreaShopData(areaStores);
    // Saved ids start as whatever each group has checked initially, so the first Done compares
    // against those.
    this.searchToolbar.savedGenderId = this.searchToolbar.genderGroup.getCheckedRadioButtonId();
    this.searchToolbar.savedSizeId = this.searchToolbar.sizeGroup.getCheckedRadioButtonId();
    this.searchToolbar.savedAreaId = this.searchToolbar.areaRadioGroup.getCheckedRadioButtonId();
    this.searchToolbar.cancelButton = this.searchToolbar.motionLayout.findViewById(R.id.genderDoneButton);
    this.searchToolbar.closeButton = this.searchToolbar.motionLayout.findViewById(R.id.sizeDoneButton);
    this.searchToolbar.applyButton = this.searchToolbar.motionLayout.findViewById(R.id.areaDoneButton);
    // All three Done buttons route to the toolbar's onClick, which tells them apart by view id.
    this.searchToolbar.cancelButton.setOnClickListener(this.searchToolbar);
    this.searchToolbar.closeButton.setOnClickListener(this.searchToolbar);
    this.searchToolbar.applyButton.setOnClickListener(this.searchToolbar);
    this.searchToolbar.setOnSearchChangedListener(this);

    this.emptyView = this.rootView.findViewById(R.id.emptyComponent);
    this.emptyView.findViewById(R.id.buttonReload).setOnClickListener(v -> reloadFromStart());
    this.loadingView = this.rootView.findViewById(R.id.loadingComponent);

    // Loads page 1 as soon as the view is built.
    reloadFromStart();

    return this.rootView;
  }

  /**
   * The second flag shows or hides the empty view.
   */
  public final void updateVisibility(final boolean loading, final boolean showMainContent) {
    this.loadingView.setVisibility(loading? View.VISIBLE : View.GONE);
    this.emptyView.setVisibility(showMainContent? View.VISIBLE : View.GONE);
  }

  /**
   * Setting "1" also clears a "-1", so a reload works after an error or the last page; it is still
   * ignored while a request runs.
   */
  public final void reloadFromStart() {
    this.request.page = "1";
    requestPage();
  }

  public static void loadNextPage(final CoordinateStaffListFragment fragment) {
    fragment.requestPage();
  }

  public final void requestPage() {
    if (this.isLoading || this.request.page.equals("-1")) {
      return;
    }

    this.isLoading = true;

    // The full loading view appears only for page 1; later pages load with the list still shown.
    if (this.request.page.equals("1")) {
      updateVisibility(true, false);
    }

    final RenteNorApplication app = (RenteNorApplication) getNanoActivity().getApplication();

    // The callback is registered under listKey before the request, and finishRequest removes it
    // again.
    StaffListManager.getInstance().setListener(this.listKey, this.requestCallback);
    StaffListManager.getInstance().requestStaffList(app.getRequestQueue(), this.listKey, this.request);
  }

  public final ContentRepository.ResultCallback2 requestCallback = new ContentRepository.ResultCallback2() {
    @Override
    public void onError() {
      final String tag = CoordinateStaffListFragment.TAG;
      // A failure stops paging until reloadFromStart and shows the empty view with its reload
      // button.
      request.page = "-1";
      updateVisibility(false, true);
      finishRequest(CoordinateStaffListFragment.this);
    }

    @Override
    public void onComplete(final Object response) {
      final StaffStoreList result = (StaffStoreList) response;
      // Page 1 replaces all items; later pages append, and only when they brought rows.
      if (request.page.equals("1")) {
        adapter.items.clear();
        adapter.items.addAll(result.staffs);
        adapter.notifyDataSetChanged();
      } else {
        if (!result.staffs.isEmpty()) {
          adapter.items.addAll(result.staffs);
          adapter.notifyDataSetChanged();
        }
      }
      // An empty count is treated as "0" so parseInt does not throw.
      if (TextUtils.isEmpty(result.count)) {
        result.count = "0";
      }
      searchToolbar.setCaseMatch(Integer.parseInt(result.count));
      searchToolbar.setStoreDataIfNeed(result.areaStores);

      // Fewer than 10 rows marks the last page: page "2" with 10 rows moves to "3", with 7 rows to
      // "-1".
      request.page = result.staffs.size() < Integer.parseInt("10") ? "-1"
          : String.valueOf(Integer.parseInt(request.page) + 1);

      // The empty view appears only when the list is empty and no filter is active; an empty
      // filtered result leaves it hidden.
      final boolean isEmpty =
              adapter.getItemCount() == 0
           && searchToolbar.filterContainer.getVisibility() != View.VISIBLE;

      updateVisibility(false, isEmpty);
      finishRequest(CoordinateStaffListFragment.this);
    }
  };

  /**
   * Releases everything a request holds: the listener entry, the refresh spinner and the isLoading
   * guard.
   */
  public static void finishRequest(final CoordinateStaffListFragment fragment) {
    StaffListManager.getInstance().listeners.remove(fragment.listKey);
    fragment.swipeRefresh.setRefreshing(false);
    fragment.isLoading = false;
  }

  @Override
  public boolean onBackPressed() {
    // Back closes an open panel first and consumes the press; only from the closed state does it
    // go further.
    if (this.motionLayout.getCurrentState() != R.id.closed) {
      this.motionLayout.transitionToState(R.id.closed);
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  public void onTransitionStarted(final MotionLayout motionLayout, final int startId, final int endId) {
    // Opening any panel hides the app toolbar and navigation; onTransitionCompleted restores them
    // when the closed state is reached.
    switch (endId) {
      case R.id.genderSelect:
      case R.id.sizeSelect:
      case R.id.areaSelect: {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, false);
        break;
      }
    }
  }

  @Override
  public void onTransitionChange(final MotionLayout motionLayout, final int startId, final int endId, final float progress) {
  }

  @Override
  public void onTransitionTrigger(final MotionLayout motionLayout, final int startId, final boolean rightSide, final float progress) {

  }

  @Override
  public void onTransitionCompleted(final MotionLayout motionLayout, final int currentId) {
    if (currentId == R.id.closed) {
      getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.COORDINATE_STAFF_LIST, false, true);
    }
  }

  @Override
  public void loadPage(final String type, final String value) {
  }

  @Override
  public void reload() {
    // reload and setPanelVisible do the same three steps: toolbar state, screen event and the
    // staff_list_view analytics event.
    getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.COORDINATE_STAFF_LIST, /*leftEnabled;*/false, /*rightEnabled;*/true);

    KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STAFF_LIST, null, null);

    AnalyticsTracker.instance.track("staff_list_view", null);
  }

  @Override
  public void setPanelVisible(final boolean shouldPanelVisible) {
    getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.COORDINATE_STAFF_LIST, /*leftEnabled;*/false, /*rightEnabled;*/true);

    KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_STAFF_LIST, null, null);

    AnalyticsTracker.instance.track("staff_list_view", null);
  }

  @Override
  public void onAction() {

  }

  @Override
  public void onRefresh() {
    // Only CrewMemberViewHolder rows of view type 1 get their favourite mark refreshed, each from
    // adapter.items at the position the holder reports.
    for (int i = 0; i < this.adapter.getItemCount(); i++) {
      // findViewHolderForAdapterPosition gives null for rows not laid out, so only those on screen
      // are updated.
      final RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(i);
      if (viewHolder instanceof CrewMemberAdapter.CrewMemberViewHolder) {
        final CrewMemberAdapter.CrewMemberViewHolder holder = (CrewMemberAdapter.CrewMemberViewHolder) viewHolder;
        final int position = holder.getAdapterPosition();
        if (!this.adapter.items.isEmpty() && this.adapter.getItemViewType(position) == 1) {
          this.adapter.updateFavoriteVisibility(holder, this.adapter.items.get(position));
        }
      }
    }
  }
}
