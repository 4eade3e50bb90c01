/*
 * Vertical RecyclerView that accepts only its own CustomLinearLayoutManager. That manager's flag
 * lets setScrollEnabled turn vertical scrolling off and on without swapping managers.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HistoryListView extends RecyclerView {

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super.setLayoutManager installs the custom manager directly, going past the override
        // below.
        super.setLayoutManager(new CustomLinearLayoutManager(context));
    }

    public HistoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setLayoutManager(new CustomLinearLayoutManager(context));
    }

    // CustomLinearLayoutManager 以外は受け付けない
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout){
        // Any other manager, null included, is ignored silently and the current one stays.
        if(layout instanceof CustomLinearLayoutManager)
            super.setLayoutManager(layout);
    }

    public void setScrollEnabled(boolean isScrollEnabled){
        RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        // Does nothing if no CustomLinearLayoutManager is set; the new flag is read the next time
        // the RecyclerView asks canScrollVertically.
        if (layoutManager instanceof CustomLinearLayoutManager) {
            ((CustomLinearLayoutManager) layoutManager).isScrollEnable = isScrollEnabled;
        }
    }

    public static class CustomLinearLayoutManager extends LinearLayoutManager{
        public boolean isScrollEnable = true;
        public CustomLinearLayoutManager(Context context) {
            // Fixed to vertical orientation with items not reversed.
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        // スクロール無効時は false を返す
        @Override
        public boolean canScrollVertically() {
            // Returns false whenever isScrollEnable is false, and otherwise defers to
            // super.canScrollVertically().
            return isScrollEnable && super.canScrollVertically();
        }
    }

}
