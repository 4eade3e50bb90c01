/*
 * Animator listener for the login button step of the start screen. It logs every event. At the end
 * it sends message 5 to the activity's UI handler and makes the login button fully opaque.
 */
package app.callback;

import android.animation.Animator;

import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

import util.log.Logger;

public class LoginButtonAnimationListener implements Animator.AnimatorListener {

    public final StartupActivity activity;

    public LoginButtonAnimationListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Logger.log("startLoginButtonAnimation().onAnimationStart(" + animation + ")");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Logger.log("startLoginButtonAnimation().onAnimationEnd(" + animation + ")");
        activity.mUiHandler.sendEmptyMessage(5);
        // Android calls onAnimationEnd after a cancel too, so the button ends at alpha 1 either
        // way.
        activity.mToLoginBtn.setAlpha(1.0f);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Logger.log("startLoginButtonAnimation().onAnimationCancel(" + animation + ")");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Logger.log("startLoginButtonAnimation().onAnimationRepeat(" + animation + ")");
    }

}
