package localserver;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's job scheduler (a shadow of the platform's JobSchedulerImpl): as Robolectric's, but the
 * work enqueued for a job (JobIntentService.enqueueWork) is kept, so that the start's Device hands
 * it to the job's service as the system does (Robolectric's drops the work item).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class DeviceJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /** Work enqueued and not yet handed on: the job and its work item. */
    static final List<Object[]> queued = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        queued.add(new Object[]{job, work});
        return super.enqueue(job, work);
    }
}
