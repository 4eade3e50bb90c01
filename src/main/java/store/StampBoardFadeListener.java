/*
 * When the stamp image's animation ends, clears its listener and brings the stamp message to
 * translationY 0 at full opacity over 150 ms, continuing the chain with StampHintFadeListener.
 */
package store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;

public class StampBoardFadeListener extends AnimatorListenerAdapter {

    public final StoreFragment.StampCardDialog holder;

    @Override
    public void onAnimationEnd(Animator animator) {
        this.holder.stampImage.animate().setListener(null);
        this.holder.stampMessage.animate().translationY(0).alpha(1f).setListener(new StampHintFadeListener(this.holder)).setDuration(150).start();
    }

    public StampBoardFadeListener(StoreFragment.StampCardDialog holder) {
        this.holder = holder;
    }
}
