/*
 * Holds a key-to-callback map like ListenerMap's, but in a separate singleton, so entries put in
 * one are not seen through the other.
 */
package app.data;

import java.util.HashMap;

public class ListenerRegistry {

    public HashMap<String, ContentRepository.ResultCallback2> listeners = new HashMap<String, ContentRepository.ResultCallback2>();

    public static ListenerRegistry instance = null;
    public static ListenerRegistry getInstance() {
        if (null == instance) {
            instance = new ListenerRegistry();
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
