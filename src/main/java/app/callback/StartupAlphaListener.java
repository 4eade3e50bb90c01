package app.callback;

import android.animation.ValueAnimator;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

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
        activity.logoView.setAlpha(alpha);
        activity.descriptionView.setAlpha(alpha);
        activity.mWelcomeTextView.setY(y);
    }

}
