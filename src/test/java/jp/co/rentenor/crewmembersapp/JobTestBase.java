package jp.co.rentenor.crewmembersapp;

import localserver.DeviceJobs;
import localserver.DevicePackages;
import localserver.LocalServer;
import localserver.Start.Device;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: the app as the start command runs it (its Application and activities
 * under Robolectric, driven by the start's Device) against the local server, whose data is read
 * again before each test; the app's activities are closed after it.
 */
@Config(shadows = {DeviceJobs.class, DevicePackages.class})
public abstract class JobTestBase {

    protected final Device device = new Device();
    protected LocalServer server;

    @Before
    public final void startServer() throws Exception {
        server = LocalServer.start();
        server.reset();
    }

    @After
    public final void closeApp() {
        device.finishAll();
    }
}
