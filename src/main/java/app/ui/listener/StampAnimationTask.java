/*
 * Plays one stamp's Lottie animation in a container and chains the next one. When stamp stampIndex
 * starts playing, CheckInStampCardBoard.animateStamp is called for the next index while it is
 * below stampCount, so stamps start one after another. When the next index instead equals the
 * board's own stampCount, the stamp panel of the dialog held by the board's stampListener is faded
 * in.
 */
package app.ui.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import store.StampBoardFadeInListener;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;
import jp.co.rentenor.crewmembersapp.widget.CheckInStampCardBoard;

public class StampAnimationTask implements Runnable {
    public final int stampCount;
    public final CheckInStampCardBoard stampBoard;
    public final int stampIndex;
    public final ViewGroup stampContainer;

    public StampAnimationTask(CheckInStampCardBoard board, int index, int count, ViewGroup container) {
        stampBoard = board;
        stampIndex = index;
        stampCount = count;
        stampContainer = container;
    }

    @Override
    public void run() {
        LottieAnimationView lav = new LottieAnimationView(stampBoard.context);
        lav.setAnimation(R.raw.animation);
        final AnimatorListenerAdapter animatorAdapter = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Example: count 3 and a board stampCount of 3. Index 0 starts 1, index 1 starts
                // 2, and index 2 gives next 3, which opens the panel. If count and the board's
                // stampCount differ, the last stamp does neither.
                int next = stampIndex + 1;
                if (next < stampCount)
                    CheckInStampCardBoard.animateStamp(stampBoard, next, stampCount);
                else if (next == stampBoard.stampCount) {
                    // stampListener must be a StoreStampCallback, or this cast throws
                    // ClassCastException.
                    StoreFragment.StampCardDialog.StoreStampCallback callback = (StoreFragment.StampCardDialog.StoreStampCallback) stampBoard.stampListener;
                    callback.dialog.stampPanel.setVisibility(View.VISIBLE);
                    // The fade to alpha 1 lasts 150 ms after a 200 ms delay, and
                    // StampBoardFadeInListener receives the dialog.
                    callback.dialog.stampPanel.animate().alpha(1).setListener(new StampBoardFadeInListener(callback.dialog)).setDuration(150).setStartDelay(200).start();
                }
            }
        };
        // register the listener on the view's animator, then start playing
        lav.addAnimatorListener(animatorAdapter);
        lav.playAnimation();
        stampContainer.addView(lav);
    }
}
