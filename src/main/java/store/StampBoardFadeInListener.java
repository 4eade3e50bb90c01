/*
 * Step in the stamp card's animation chain: when the stamp panel's animation ends, this clears the
 * panel's listener and moves the stamp image back to translationY 0 at full opacity over 150 ms,
 * then hands off to StampBoardFadeListener.
 */
package store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;

public class StampBoardFadeInListener extends AnimatorListenerAdapter {

    public final StoreFragment.StampCardDialog holder;

    @Override
    public void onAnimationEnd(Animator animator) {
        // A view's ViewPropertyAnimator keeps its listener between animate() calls, so clearing it
        // stops this step from running again on later panel animations.
        this.holder.stampPanel.animate().setListener(null);
        this.holder.stampImage.animate().translationY(0).alpha(1f).setListener(new StampBoardFadeListener(this.holder)).setDuration(150).start();
    }

    public StampBoardFadeInListener(StoreFragment.StampCardDialog holder) {
        this.holder = holder;
    }
}
