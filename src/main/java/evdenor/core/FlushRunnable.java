/*
 * Calls the manager's sync while holding its tag lock, so syncs from these runnables never
 * overlap.
 */
package evdenor.core;

public class FlushRunnable implements Runnable {
    public final BatchSyncManager manager;

    public FlushRunnable(BatchSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (this.manager.tag) {
            this.manager.sync();
        }
    }
}
