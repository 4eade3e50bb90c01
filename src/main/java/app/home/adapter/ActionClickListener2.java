/*
 * Forwards a view tap to an action callback by calling onAction, and does nothing when the
 * callback is null.
 */
package app.home.adapter;

import android.view.View;

public class ActionClickListener2 implements View.OnClickListener {
    public final ProductListAdapter2.ActionCallback action;

    /**
     * The condition holder argument is not stored; only the callback is kept.
     */
    public ActionClickListener2(ProductListAdapter2.ConditionViewHolder conditionHolder, ProductListAdapter2.ActionCallback callback) {
        this.action = callback;
    }

    @Override
    public void onClick(View v) {
        if (this.action != null) {
            this.action.onAction();
        }
    }
}
