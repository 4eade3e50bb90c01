package app.callback;

import android.animation.ValueAnimator;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

/**
 * The welcome step of the start screen: the welcome text rises and fades in together with the
 * start button and the button block. The login and sign-up buttons in that block keep their own
 * alpha 0 until the next two steps fade them in.
 */
public class StartupAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final StartupActivity activity;

    public StartupAlphaListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must supply both "alpha" and "y"; a missing value cannot be unboxed to
        // float.
        float alpha = (float) animation.getAnimatedValue("alpha");
        float y = (float) animation.getAnimatedValue("y");
        activity.mWelcomeTextView.setAlpha(alpha);
        activity.mStartBtn.setAlpha(alpha);
        activity.mButtonTopLayout.setAlpha(alpha);
        activity.mWelcomeTextView.setY(y);
    }

}
