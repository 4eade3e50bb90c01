/*
 * Forwards completion and errors to whichever callback is registered under its key in a
 * ListenerMap, looking it up on each call. The target can therefore be swapped or removed after
 * this object is made; with nothing registered, the call is dropped.
 */
package app.data;

/**
 * listener delegator by key
 */
public class KeyedListener implements ContentRepository.ResultCallback2 {

    public final ListenerMap registry;

    public final String key;

    /**
     * constructor
     */
    public KeyedListener(
            final ListenerMap registry
            , final String key) {

        this.registry = registry;
        this.key = key;


    }

    @Override
    public void onComplete(final Object data) {

        final ContentRepository.ResultCallback2 listener = this.registry.listeners.get(KeyedListener.this.key);
        final String message = "listener : " + listener;
        if (null != listener) {
            listener.onComplete(data);
        }

    }

    @Override
    public void onError() {

        final ContentRepository.ResultCallback2 listener = this.registry.listeners.get(KeyedListener.this.key);
        if (null != listener) {
            listener.onError();
        }

    }

}
