/*
 * On each scroll of the staggered-grid result list, it decides whether to request the next page of
 * "goods_list_search" and moves the fragment's header view with the scroll. A load starts only
 * when nothing is loading, the visible range has reached the loaded item count, and fewer items
 * are loaded than the server's count. The request reuses the shared ColorSettings filter, and
 * SearchResultLoadCallback later appends the page and clears isLoading. Header movement is tracked
 * in the fragment's lastCount, lastOffset and savedPosition.
 */
package app.callback.search;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.coordinate.model.CategoryType;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.SearchResponse;
import app.data.ColorSettings;
import app.data.ContentRepository;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;

public class SearchResultScrollListener extends RecyclerView.OnScrollListener {
    private final SearchResultFragment fragment2;

    public SearchResultScrollListener(SearchResultFragment fragmentRef) {
        fragment2 = fragmentRef;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = recyclerView.getChildCount();
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        // StaggeredGridLayoutManager rejects arrays whose length differs from its span count, so
        // these calls require a layout with exactly two spans.
        int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPositions(new int[2])[0];
        boolean loadMore = false;
        // The first visible position of span 0 plus the child count approximates the position just
        // past the last visible item, for example 18 + 6 = 24.
        int totalItemCount = visibleItemCount + layoutManager.findFirstVisibleItemPositions(new int[2])[0];
        if (!fragment2.isLoading) {
            SearchResponse goodsService = ContentRepository.getInstance().serviceInfos.get("goods_list_search");
            if (goodsService != null) {
                int totalItemSize = CommonUtils.parseIntSafe(goodsService.count);
                // For example, with itemCount 20 and a server count of "45", a totalItemCount of
                // 20 or more triggers a load.
                loadMore = totalItemCount >= fragment2.itemCount && fragment2.itemCount < totalItemSize;
            }
        }
        if (loadMore) {
            // Request the next page of search results
            ContentRepository repository = ContentRepository.getInstance();
            ColorSettings settings = ColorSettings.instance;
            GoodsListRequest request = settings.filter;
            // With no filter yet, a new one is built and its category is set to MENS if the gender
            // code matches and WOMENS otherwise. Its page number is not advanced.
            if (request == null) {
                request = settings.buildFilter();
                request.category = TextUtils.equals(SearchTopFragment.genderCode, CategoryType.MENS.code) ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
                settings.filter = request;
            } else {
                // An existing filter moves on to the next page.
                request.pageNo++;
            }
            // isLoading is set before the request so that later scroll events cannot send
            // duplicates until the callback clears it.
            fragment2.isLoading = true;
            request.listMode = fragment2.stockSwitch.isChecked();
            // The callback is registered before the request so that the response has a receiver.
            repository.setGoodsListener("goods_list_search", new SearchResultLoadCallback(fragment2));
            GoodsListRequest current = ColorSettings.instance.filter;
            repository.requestGoodsList(((RenteNorApplication) fragment2.getNanoActivity().getApplication()).getRequestQueue(), "goods_list_search", current);
            fragment2.showOverlay();
        }
        // Move the header view along with the list scroll
        int tempCount = fragment2.lastCount;
        // lastCount is the running total of vertical scroll distance.
        fragment2.lastCount = tempCount + dy;
        int targetHeight = fragment2.lastOffset;
        if (targetHeight != 0) {
            // The header moves only when lastOffset is nonzero and either the previous total was
            // still within that offset or the header is not already above minus lastOffset.
            if (tempCount <= targetHeight || !(fragment2.contentView.getY() < ((float) (fragment2.lastOffset * -1)))) {
                int t = fragment2.lastCount;
                int d = fragment2.lastOffset;
                // Past the offset, the excess is used, for example savedPosition 0, lastCount 150,
                // lastOffset 100 gives -50. Within the offset, it uses -dy, so dy 40 gives -40.
                int toolbarOffsetY = fragment2.savedPosition + ((t > d ? t - d : dy) * -1);
                fragment2.goodsRecyclerView.getScrollY();
                int newY = 0;
                if (toolbarOffsetY < 0) {
                    // The header is clamped to at most lastOffset above its resting place, so -150
                    // with an offset of 100 becomes -100.
                    if (toolbarOffsetY * -1 > d) {
                        toolbarOffsetY = d * -1;
                    }
                    // When the scroll total is back to 0, the header stays at 0.
                    if (fragment2.lastCount != 0) {
                        newY = toolbarOffsetY;
                    }
                } else if (toolbarOffsetY < 0) {
                    newY = toolbarOffsetY;
                }
                // An offset of zero or more leaves newY at 0, which returns the header to its
                // resting position.
                fragment2.savedPosition = newY;
                fragment2.contentView.setY(newY);
            }
        }
    }
}
