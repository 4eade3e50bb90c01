package app.net;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the request tests: the test application and the local HTTPS server, emptied before each
 * test; the Volley queues a test makes with newQueue() are stopped after it.
 */
public abstract class LocalHttpsTestBase {

    protected final Application context = RuntimeEnvironment.getApplication();
    protected LocalHttps server;
    private final List<RequestQueue> queues = new ArrayList<>();

    @Before
    public final void startServer() throws Exception {
        server = LocalHttps.start();
    }

    /** A Volley queue of the test application. */
    protected RequestQueue newQueue() {
        RequestQueue queue = Volley.newRequestQueue(context);
        queues.add(queue);
        return queue;
    }

    @After
    public final void stopQueues() {
        queues.forEach(RequestQueue::stop);
    }
}
