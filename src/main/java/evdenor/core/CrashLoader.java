package evdenor.core;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the last uncaught crash of the app in the push store so that the next start can report
 * it. checkCrashes reports and clears a crash left by the previous run, then starts recording.
 */
public enum CrashLoader {
    INSTANCE;

    public static final String KEY_CRASH = "PIOCrashReport";
    /** Stack trace text kept per crash, at most. */
    private static final int MAX_LENGTH = 4000;

    public PreferenceStore store;
    public boolean recording;

    public synchronized void checkCrashes(Context context) {
        if (context == null) {
            PushLog.warn("PIOCrashM cC Context missing");
            return;
        }
        store = new PreferenceStore(context);
        String report = store.getString(KEY_CRASH);
        if (report != null) {
            PushLog.warn("PIOCrashM cC The app crashed in its previous run: " + report);
            store.remove(KEY_CRASH);
        } else {
            PushLog.verbose("PIOCrashM cC No crash recorded");
        }
        if (!recording) {
            recording = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    record(thread, error);
                    // The app's own handling (and the process end) still follows.
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
    }

    /**
     * Stores the crash synchronously, since the process may end right after.
     */
    public void record(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String text = PushUtils.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                + " [" + thread.getName() + "] " + trace;
        if (text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH);
        }
        if (store != null) {
            store.putString(KEY_CRASH, text);
        }
    }
}
