/*
 * Animator listener for the welcome step of the start screen. It logs every event. At the end it
 * sends message 4 to the UI handler and fixes the welcome text, start button and button block at
 * alpha 1, with the text at the target Y.
 */
package app.callback;

import android.animation.Animator;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

import util.log.Logger;

public class WelcomeAnimationListener implements Animator.AnimatorListener {

    public final StartupActivity activity;
    public final float targetY;

    public WelcomeAnimationListener(StartupActivity activity,
                                    float targetY) {
        this.activity = activity;
        this.targetY = targetY;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Logger.log("startWelcomeTextAnimation().onAnimationStart(" + animation + ")");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Logger.log("startWelcomeTextAnimation().onAnimationEnd(" + animation + ")");
        // Android calls onAnimationEnd after a cancel too. So the message is always sent and the
        // views below always reach their final alpha and position, even if the last frame fell
        // short.
        activity.mUiHandler.sendEmptyMessage(4);
        activity.mStartBtn.setAlpha(1.0f);
        activity.mWelcomeTextView.setAlpha(1.0f);
        activity.mButtonTopLayout.setAlpha(1.0f);
        // targetY comes from the constructor; it should be the end value of the animator's "y"
        // property, so the text does not jump when the animation finishes.
        activity.mWelcomeTextView.setY(targetY);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Logger.log("startWelcomeTextAnimation().onAnimationCancel(" + animation + ")");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Logger.log("startWelcomeTextAnimation().onAnimationRepeat(" + animation + ")");
    }

}
