package app.net;

import app.data.ContentRepository;

/** Records what a ContentRepository.ResultCallback2 was told: the value, or that it failed. */
public final class Outcome implements ContentRepository.ResultCallback2 {
    public Object value;
    public boolean error;

    @Override
    public void onComplete(Object info) {
        value = info;
    }

    @Override
    public void onError() {
        error = true;
    }

    public boolean done() {
        return value != null || error;
    }

    /** Runs the main looper until a value or the failure has come (10 s at most). */
    public Outcome await() throws InterruptedException {
        LocalHttps.idleUntil(this::done);
        return this;
    }
}
