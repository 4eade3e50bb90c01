/*
 * When the stamp card container's animation ends, adds the activity's check-in stamps to the
 * counted total and, 300 ms later, runs a StampAnimationTask covering the range from the current
 * sum to the new one. Nothing runs when the board has no rows, the stamp text is empty, or the sum
 * already reaches stampCount.
 */
package store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.data.TotalCounter;
import app.ui.listener.StampAnimationTask;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;
import jp.co.rentenor.crewmembersapp.widget.CheckInStampCardBoard;

public class StampCardScrollAnimListener extends AnimatorListenerAdapter {

    public final StoreFragment.StampCardDialog holder;

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.stampCardContainer.animate().setListener(null);
        String stamps = holder.storeFragment.getNanoActivity().checkInStamp;
        CheckInStampCardBoard stampBoard = holder.stampBoard;

        if (!stampBoard.rows.isEmpty() && !TextUtils.isEmpty(stamps)) {
            int stampSum = TotalCounter.getInstance().sumItemCounts();
            if (stampSum < stampBoard.stampCount) {
                // For example, with stampCount 10, a current sum of 8 and stamps "5", the new sum
                // of 13 is capped to 10; a non-numeric string parses as 0, so start and end are
                // equal.
                int newStampSum = stampSum + CommonUtils.parseIntOrDefault(stamps, 0);
                if (newStampSum > stampBoard.stampCount) {
                    newStampSum = stampBoard.stampCount;
                }

                // The board view whose id equals the current sum is passed to the task as its
                // parent.
                ViewGroup parent = (ViewGroup) stampBoard.findViewById(stampSum);
                final StampAnimationTask task = new StampAnimationTask(stampBoard, stampSum, newStampSum, parent);
                new Handler().postDelayed(task, 300);
            }
        }
    }

    public StampCardScrollAnimListener(StoreFragment.StampCardDialog holder) {
        this.holder = holder;
    }
}
