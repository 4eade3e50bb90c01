package app.crew.members.core.action.entry;

import android.view.View;
import android.widget.FrameLayout;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.login.EntryCompletionActivity;

/**
 * The start button of the sign-up completion screen: logs in with the e-mail address and password
 * just registered. The loading overlay covers the screen and the button stays disabled until
 * restoreForm runs from the login result.
 */
public class EntryCompletionClickListener implements View.OnClickListener {
    private final EntryCompletionActivity activity;

    public EntryCompletionClickListener(EntryCompletionActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v) {
        if (activity.presenter == null) {
            return;
        }
        activity.submitButton.setEnabled(false);
        ((FrameLayout) activity.rootView.findViewById(R.id.overlay_container)).addView(activity.overlayView);
        activity.presenter.login2(activity.email, activity.password);
    }
}
