/*
 * Animator listener for the sign-up button step of the start screen. It logs every event. At the
 * end it makes the sign-up button fully opaque and turns on the activity's top views.
 */
package app.callback;

import android.animation.Animator;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

import util.log.Logger;

public class SignUpAnimationListener implements Animator.AnimatorListener {

    public final StartupActivity activity;

    public SignUpAnimationListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Logger.log("startSignUpButtonAnimation().onAnimationStart(" + animation + ")");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Logger.log("startSignUpButtonAnimation().onAnimationEnd(" + animation + ")");
        View signUpButton = activity.mToSignupBtn;
        // Only the button is null-checked; the top-view call below runs whether or not the button
        // exists.
        if (signUpButton != null) {
            signUpButton.setAlpha(1.0f);
        }

        // Android calls onAnimationEnd after a cancel as well, so the top views become visible
        // even when the animation is cut short.
        activity.setTopViewVisibility(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Logger.log("startSignUpButtonAnimation().onAnimationCancel(" + animation + ")");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Logger.log("startSignUpButtonAnimation().onAnimationRepeat(" + animation + ")");
    }

}
