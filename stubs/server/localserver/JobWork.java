package localserver;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The device's job scheduler for work enqueued to a job (JobIntentService.enqueueWork): Robolectric's
 * scheduler keeps the job but drops its work; this one also keeps each work's intent, aimed at the
 * job's service, for the start's Device to hand to that service. Installed through
 * src/test/resources/robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Deque<Intent> WORK = new ArrayDeque<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Intent(work.getIntent()).setComponent(job.getService()));
        }
        return super.enqueue(job, work);
    }

    /** The oldest work not yet handed on, or null. */
    static Intent next() {
        synchronized (WORK) {
            return WORK.poll();
        }
    }
}
