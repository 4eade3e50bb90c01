/*
 * Holds one shared map from key to result callback, which KeyedListener reads on every call; the
 * instance is created lazily without locking.
 */
package app.data;

import java.util.HashMap;

public class ListenerMap {

    public HashMap<String, ContentRepository.ResultCallback2> listeners
            = new HashMap<String, ContentRepository.ResultCallback2>();

    public static ListenerMap instance = null;

    public static ListenerMap getInstance() {

        if (null == instance) {
            instance = new ListenerMap();
        }
        return instance;
    }
        /**
     * デストラクタ
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

}
