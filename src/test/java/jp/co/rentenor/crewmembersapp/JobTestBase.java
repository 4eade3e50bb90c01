package jp.co.rentenor.crewmembersapp;

import com.talbeza.android.abfsdk.ABFSDK;

import localserver.DevicePackages;
import localserver.LocalServer;
import localserver.Start.Device;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: the app as the start command runs it (its Application and activities
 * under Robolectric, driven by the start's Device) against the local server, whose data is read
 * again before each test; the app's activities are closed after it.
 */
@Config(shadows = DevicePackages.class)
public abstract class JobTestBase {

    /**
     * The app's singletons made when first asked for (static "instance", or the field named after
     * #): a test's own are dropped after it, as a new process starts without them (the JVM keeps
     * the app's classes between tests).
     */
    private static final String[] SINGLETONS = {"app.ActivityTracker", "app.alarm.AlarmCanceller",
            "app.beacon.BeaconScanner", "app.beacon.UserPoolHolder", "app.data.CallbackRegistry",
            "app.data.CartSession", "app.data.ContentRepository", "app.data.GoodsFavoriteManager",
            "app.data.HistoryManager", "app.data.IssueListLoader", "app.data.ListenerMap",
            "app.data.ListenerRegistry", "app.data.MessageListManager", "app.data.NearbySearchHandler",
            "app.data.RankingManager", "app.data.RecentGoodsStore", "app.data.ShopCache",
            "app.data.StaffListManager", "app.data.StoreDataManager", "app.data.StoreHolder",
            "app.data.TotalCounter", "app.data.WebLogClient", "evdenor.core.EvdeNorManager",
            "evdenor.core.RegistrationRequest", "evdenor.core.BatchSyncManager", "evdenor.core.LifecycleEventProcessor",
            "evdenor.core.EngagementRequester", "evdenor.core.EventDatabase", "app.location.GeofenceManager",
            "com.talbeza.android.abfsdk.ABFSDK#sInstance", "com.talbeza.android.abfsdk.ActivityLifecycleTracker",
            "com.talbeza.android.abfsdk.BeaconLogUploader",
            "com.talbeza.android.abfsdk.CircularRegionMonitor#sharedInstance",
            "com.talbeza.android.abfsdk.LocalNotifier", "com.talbeza.android.abfsdk.LocationManager2",
            "com.talbeza.android.abfsdk.RequestManager", "com.talbeza.android.abfsdk.BeaconRegionManager",
            "com.talbeza.android.abfsdk.ABFSDKSettings", "com.talbeza.android.abfsdk.ABFSDKPrivate",
            "com.adjust.sdk.Adjust#defaultInstance", "com.dorronix.bdash.mobile.analytics.Tracker"};

    protected final Device device = new Device();
    protected LocalServer server;

    @Before
    public final void startServer() throws Exception {
        server = LocalServer.start();
        server.reset();
    }

    /** The start command's steps, one after another. */
    protected void steps(String... lines) throws Exception {
        for (String line : lines) {
            device.step(line);
        }
    }

    /** From the intro to the login form, then the id and password sent. */
    protected void logIn(String id, String password) throws Exception {
        device.launch();
        device.pass(3500);
        device.step("tap V_ToLogin_Button");
        device.step("type ego_edt_login_id " + id);
        device.step("type ego_edt_password " + password);
        device.step("tap login_login_button");
        device.pass(1000);
    }

    @After
    public final void closeApp() throws InterruptedException {
        device.finishAll();
        // the ABF SDK's timer thread asks for the activity tracker every 5 s: left running, it would
        // make the next test's tracker on this test's app, which sees none of the next one's activities
        if (ABFSDK.sInstance != null) {
            ABFSDK.sInstance.mPeriodicCheckTimer.cancel();
        }
        // the app's threads outlive its activities: the calls they still make end before the next test
        for (int i = 0, seen = -1; i < 10 && seen != server.received.size(); i++) {
            seen = server.received.size();
            device.pass(500);
        }
        for (String name : SINGLETONS) {
            try {
                String[] field = (name + "#instance").split("#");
                Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
