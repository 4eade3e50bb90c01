package app.home.adapter;

import android.view.View;

public class ActionClickListener2 implements View.OnClickListener {
    public final SearchConditionAdapter.ActionCallback action;

    /**
     * The condition holder is not stored.
     */
    public ActionClickListener2(SearchConditionAdapter.ConditionViewHolder conditionHolder, SearchConditionAdapter.ActionCallback callback) {
        this.action = callback;
    }

    @Override
    public void onClick(View v) {
        // A null callback turns the tap into a no-op.
        if (this.action != null) {
            this.action.onAction();
        }
    }
}
