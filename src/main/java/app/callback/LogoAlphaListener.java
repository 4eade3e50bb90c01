/*
 * Update listener that applies the animated "alpha" float to the activity's login button on each
 * frame.
 */
package app.callback;

import android.animation.ValueAnimator;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

public class LogoAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final StartupActivity activity;

    public LogoAlphaListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must supply a float property named "alpha", or this cast fails.
        float alpha = (float) animation.getAnimatedValue("alpha");
        activity.mToLoginBtn.setAlpha(alpha);
    }

}
