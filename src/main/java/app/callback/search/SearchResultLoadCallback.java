/*
 * Receives the outcome of the "goods_list_search" request for a SearchResultFragment, and does
 * nothing unless that fragment is still current. On error it clears isLoading, shows the cached
 * result count and removes the overlay. On completion it either rebuilds the whole view, when the
 * fragment flagged a fresh request, or appends the newest page to the fragment's items. The scroll
 * listener sets isLoading and registers this callback, and this class is where isLoading is
 * cleared again.
 */
package app.callback.search;

import android.graphics.Point;
import android.text.TextUtils;

import ui.item.ItemWrapper;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.SearchResponse;
import app.data.ContentRepository;
import app.home.adapter.ItemListAdapter;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

public class SearchResultLoadCallback implements ContentRepository.ResultCallback2 {
    private final SearchResultFragment fragment;

    public SearchResultLoadCallback(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onError() {
        if (!fragment.isCurrentFragment()) {
            return;
        }
        fragment.isLoading = false;
        SearchResponse service = ContentRepository.getInstance().serviceInfos.get("goods_list_search");
        String numberStr = service.count;
        // A missing count is shown as "0" rather than an empty number.
        if (TextUtils.isEmpty(numberStr)) {
            numberStr = "0";
        }
        fragment.countText.setText(fragment.getString(R.string.search_result_result_number, numberStr));
        fragment.removeOverlay();
    }

    @Override
    public void onComplete(Object obj) {
        if (!fragment.isCurrentFragment()) {
            return;
        }
        // isRequesting marks a fresh search, so the results are repopulated as a whole instead of
        // being appended, and the flag is reset.
        if (fragment.isRequesting) {
            fragment.isRequesting = false;
            SearchResultFragment.syncFilterState(fragment);
            fragment.populateResults();
            fragment.removeOverlay();
            fragment.populateSearchKeys();
            return;
        }
        SearchResponse service = ContentRepository.getInstance().serviceInfos.get("goods_list_search");
        // The old size is kept so that only the newly appended range is announced to the adapter.
        int oldCount = fragment.items.size();
        Point targetImgSize = new Point();
        int idx = 0;
        for (int len = service.lists.size(); idx < len; idx++) {
            GoodsItem item = service.lists.get(idx);
            // One Point is reused for every item. computeImageSize fills it from the item's image
            // size, and the resulting width and height are stored as strings in remark and note.
            CommonUtils.computeImageSize(fragment.getNanoActivity(), targetImgSize, item.imgWidth, item.imgHeight);
            item.remark = String.valueOf(targetImgSize.x);
            item.note = String.valueOf(targetImgSize.y);
            ItemWrapper wrapper = new ItemWrapper(item);
            item.toString();
            fragment.items.add(wrapper);
        }
        // The inserted range is shifted by the list view type's offset. If that offset were 1,
        // with 20 old items and 10 new ones, the insert starts at position 21 with a count of 10.
        fragment.goodsAdapter.notifyItemRangeInserted(oldCount + ItemListAdapter.ViewType.VIEW_TYPE_LIST.offset, fragment.items.size() - oldCount);
        // itemCount is the figure the scroll listener compares against the server's total.
        fragment.itemCount = fragment.items.size();
        fragment.isLoading = false;
        fragment.removeOverlay();
    }
}
