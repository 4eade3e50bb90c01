package app.callback.search;

import android.view.View;

import app.home.adapter.ItemListAdapter;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

/**
 * Follows the height of the results screen's header (keyword field, chips, count and buttons),
 * which floats over the goods grid. The grid's top spacer row takes the same height so the first
 * goods start below the header, and the scroll listener may move the header up by at most that
 * height (lastOffset).
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final SearchResultFragment fragment;

    public LayoutChangeListener(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int height = bottom - top;
        final ItemListAdapter adapter = fragment.goodsAdapter;
        if (adapter == null || height == adapter.topHeight) {
            return;
        }
        fragment.lastOffset = height;
        adapter.topHeight = height;
        // Posted, because the grid must not be told of changes while a layout pass is running.
        v.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(ItemListAdapter.ViewType.VIEW_TYPE_TOP.offset);
            }
        });
    }
}
