/*
 * Animator update listener that copies the animated "alpha" value onto the start screen's sign-up
 * button on each frame.
 */
package app.callback;

import android.animation.ValueAnimator;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

public class ButtonAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final StartupActivity activity;

    public ButtonAlphaListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must define a float property named "alpha", or this cast fails.
        float alpha = (float) animation.getAnimatedValue("alpha");
        activity.mToSignupBtn.setAlpha(alpha);
    }

}
