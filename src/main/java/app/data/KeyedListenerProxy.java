/*
 * Forwards each callback to the listener stored under key in the owner's listeners map, looked up
 * when the callback fires rather than when the proxy is built, so a listener replaced later gets
 * the result and a removed one silently misses it.
 */
package app.data;

/**
 * KeyedListener wrapper
 */
public class KeyedListenerProxy implements ContentRepository.ResultCallback2 {
    public final ListenerRegistry owner;
    public final String key;

    public KeyedListenerProxy(ListenerRegistry owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onError() {
        ContentRepository.ResultCallback2 listener = owner.listeners.get(key);
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onComplete(Object result) {
        ContentRepository.ResultCallback2 listener = owner.listeners.get(key);
        String s = "listener : " + listener;
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
