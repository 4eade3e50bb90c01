/*
 * Final step of the stamp chain: once the message has faded, cancels any running panel animation
 * and fades the stamp panel to transparent over 150 ms. It then sets the panel GONE and clears the
 * listener, so later panel animations don't hide it again.
 */
package store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;

public class StampHintHideListener extends AnimatorListenerAdapter {

    public final StoreFragment.StampCardDialog holder;

    @Override
    public void onAnimationEnd(Animator animator) {
        this.holder.stampMessage.animate().setListener(null);
        // Cancelling first stops a panel animation that is still running before the fade-out
        // starts.
        this.holder.stampPanel.animate().cancel();
        this.holder.stampPanel.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                StampHintHideListener.this.holder.stampPanel.animate().setListener(null);
                StampHintHideListener.this.holder.stampPanel.setVisibility(View.GONE);
            }
        }).setDuration(150).start();
    }

    public StampHintHideListener(StoreFragment.StampCardDialog holder) {
        this.holder = holder;
    }
}
