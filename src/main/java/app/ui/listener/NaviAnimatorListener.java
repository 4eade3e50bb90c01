/*
 * Listens to some other animation and drives the GlobalNavi's indicator and favorite tab around
 * it. Both the outer cancel and the end of the delayed fade leave the indicator at alpha 0 and 1.1
 * scale, and the favorite tab at scale 1.
 */
package app.ui.listener;

import android.animation.Animator;

import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;

/**
 * On start, the favorite tab's scale is reset to 1. On end, the navi indicator fades out again.
 */
public class NaviAnimatorListener implements Animator.AnimatorListener {
    public final GlobalNavi navi;

    public NaviAnimatorListener(GlobalNavi navi) {
        this.navi = navi;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Absolute scale values, so the tab returns to normal size from any scale it had.
        navi.favoriteTab.setScaleX(1.0f);
        navi.favoriteTab.setScaleY(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // After 700 ms the indicator grows by 10% and fades out over 1 s. Both end and cancel force
        // the final values, so it finishes hidden at 1.1 scale even if interrupted.
        navi.indicator.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .alpha(0)
                .setStartDelay(700)
                .setDuration(1000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Writing the target values directly means an interrupted fade leaves the
                        // same state as a finished one.
                        navi.indicator.setAlpha(0f);
                        navi.indicator.setScaleX(1.1f);
                        navi.indicator.setScaleY(1.1f);
                        navi.favoriteTab.setScaleX(1.0f);
                        navi.favoriteTab.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        navi.indicator.setAlpha(0f);
                        navi.indicator.setScaleX(1.1f);
                        navi.indicator.setScaleY(1.1f);
                        navi.favoriteTab.setScaleX(1.0f);
                        navi.favoriteTab.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A canceled outer animation jumps straight to the state the delayed fade would reach,
        // without animating.
        navi.indicator.setAlpha(0f);
        navi.indicator.setScaleX(1.1f);
        navi.indicator.setScaleY(1.1f);
        navi.favoriteTab.setScaleX(1.0f);
        navi.favoriteTab.setScaleY(1.0f);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
