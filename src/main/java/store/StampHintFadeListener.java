/*
 * When the stamp message's animation ends, clears its listener and, after a 3000 ms delay, fades
 * both the stamp image and the message out while moving them 50 px down over 150 ms. Only the
 * message's animation carries StampHintHideListener, so the chain continues from it.
 */
package store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;

public class StampHintFadeListener extends AnimatorListenerAdapter {

    public final StoreFragment.StampCardDialog holder;

    @Override
    public void onAnimationEnd(Animator animator) {
        this.holder.stampMessage.animate().setListener(null);
        this.holder.stampImage.animate().alpha(0f).translationY(50).setDuration(150).setStartDelay(3000).start();
        this.holder.stampMessage.animate().alpha(0f).translationY(50).setListener(new StampHintHideListener(this.holder)).setDuration(150).setStartDelay(3000).start();
    }

    public StampHintFadeListener(StoreFragment.StampCardDialog holder) {
        this.holder = holder;
    }
}
