package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spaces the grid cells of one view type in a (staggered) grid list. Items of other view types,
 * such as full-width headers, get no offsets. Columns get equal gaps, the outer edges included;
 * each cell gets the vertical gap below it, and the first row also above it. Cells of the view type
 * are expected to sit together in the adapter.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int horizontalSpacing;
    public final int verticalSpacing;
    /** The adapter view type whose cells are spaced. */
    public final int viewType;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing, int viewType) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.viewType = viewType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter == null || position == RecyclerView.NO_POSITION || adapter.getItemViewType(position) != viewType) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (!params.isFullSpan()) {
                spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
                column = params.getSpanIndex();
            }
        } else if (manager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            column = params.getSpanIndex();
        }
        // A span that is not assigned yet counts as the first column.
        column = Math.max(column, 0);
        outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
        outRect.right = (column + 1) * horizontalSpacing / spanCount;
        outRect.bottom = verticalSpacing;
        // The first spanCount cells of the group form the first row.
        if (position < spanCount || adapter.getItemViewType(position - spanCount) != viewType) {
            outRect.top = verticalSpacing;
        }
    }
}
