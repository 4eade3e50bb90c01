package inapp.message.view;

import android.view.View;

import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

/**
 * Finishes the given message activity when the view is clicked.
 */
public class CloseClickListener implements View.OnClickListener {

    /**
     * Activity to finish; set once in the constructor.
     */
    public final EvdeNorMessageViewActivity activity;

    public CloseClickListener(EvdeNorMessageViewActivity activity) {
        this.activity = activity;
    }

    /**
     * @param v: close button
     */
    @Override
    public void onClick(View v) {

        // Finishes the activity directly, without removing any fragment first.
        activity.finish();

    }

}
