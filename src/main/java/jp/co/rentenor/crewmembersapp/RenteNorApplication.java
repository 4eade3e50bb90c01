package jp.co.rentenor.crewmembersapp;

import android.graphics.Typeface;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evdenor.manager.PIOApplication;
import com.talbeza.android.abfsdk.ABFSDK;

import app.ActivityTracker;
import app.data.AnalyticsTracker;
import app.data.CheckInManager;
import app.data.KarteManager;
import app.model.checkin.CheckInResult;
import app.store.request.AbfRequests;

import evdenor.core.EvdeNorManager;
import evdenor.core.PushEngine;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

/**
 * The application object. It owns what the screens share for the life of the process: the Volley
 * queue, the beacon check-in controller, the check-in result waiting for its banner, the font
 * cache and a few process-wide flags. As the push SDK's application class it lets the SDK know
 * when the app comes to the front.
 */
public class RenteNorApplication extends PIOApplication {

    /** The app's token on Adjust (the Adjust dashboard gives it; the code names none). */
    public static final String ADJUST_APP_TOKEN = "rentenor0app";

    /**
     * Font cache. Each custom text view loads its font on first use and stores it here, so every
     * later view reuses the same Typeface.
     */
    public static Typeface sGothic;
    public static Typeface sTelmina;
    public static Typeface sMincho;
    public static Typeface sOpenSans;

    /**
     * Expiry of the member's stamp card (c_stampExpireDtime), written by StampTask; null until a
     * stamp result has arrived.
     */
    public static String sStampExpire;

    /** Set when a sign-up has just been completed; StartupActivity reads and clears it. */
    public static boolean signUpCompletion = false;

    /** Set for five minutes after a check-in; further beacon contents are ignored meanwhile. */
    public static boolean checkIn5minutesFlag = false;

    /** The one Volley queue of the app, created on first use. */
    public RequestQueue requestQueue;

    /** The one check-in controller, registered with the ABF SDK in onCreate. */
    public CheckInManager checkInController;

    /** The last check-in result whose banner has not been shown yet, or null. */
    public CheckInResult bannerData;

    /** The home tab's root fragment while it exists; it registers itself. */
    public RenteNorFragment homeFragment;

    /** Tracks started activities and whether the main activity exists. */
    public ActivityTracker activityTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsTracker.instance.context = this;
        // Adjust (ActivityTracker tells it when an activity resumes and pauses)
        Adjust.onCreate(new AdjustConfig(this, ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_SANDBOX));
        // KARTE is set up with the app: its viewable events then wait only for the member's identify
        KarteManager.instance.context = this;
        KarteManager.tracking = true;
        activityTracker = ActivityTracker.getInstance();
        registerActivityLifecycleCallbacks(activityTracker);

        // The controller answers the SDK's beacon callbacks and sends the stamp requests.
        CheckInManager controller = new CheckInManager();
        controller.context = getApplicationContext();
        controller.application = this;
        controller.stampService = new AbfRequests(getApplicationContext());
        controller.stampService.listener = controller;
        checkInController = controller;

        ABFSDK sdk = ABFSDK.getInstance(this);
        sdk.setABFSDKListener(controller);
        sdk.notifyApplicationOnCreate(controller);

        // The push SDK: the device registers with the push server (when the device has a
        // notification service); engagements are reported to it.
        EvdeNorManager.getInstance(this).refreshRegistration();
        PushEngine.INSTANCE.init(this);
    }

    /**
     * @return the queue every request of the app goes through
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * @return the beacon check-in controller the ABF SDK reports to
     */
    public CheckInManager getCheckInController() {
        return checkInController;
    }

    /**
     * @return the check-in result still waiting for its banner, or null
     */
    public CheckInResult getBannerData() {
        return bannerData;
    }

    /**
     * Keeps a check-in result for the banner; null once the banner has been shown.
     */
    public void setBannerData(CheckInResult bannerData) {
        this.bannerData = bannerData;
    }

    /**
     * @return whether a RenteNorActivity currently exists
     */
    public boolean isRentenorActivityCreated() {
        return activityTracker != null && activityTracker.renteNorVisible;
    }

    /**
     * @return whether any activity of the app is started, that is visible to the user
     */
    public boolean isForeground() {
        return activityTracker != null && activityTracker.startedCount > 0;
    }

    /**
     * @return the home tab's root fragment, typed as the caller's variable, or null when the home
     *         tab has not been created
     */
    @SuppressWarnings("unchecked")
    public <T extends RenteNorFragment> T getHomeFragment() {
        return (T) homeFragment;
    }

    /**
     * Called by the home fragment when it is created (with itself) and destroyed (with null).
     */
    public void setHomeFragment(RenteNorFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public static boolean getSignUpCompletion() {
        return signUpCompletion;
    }

    public static void setSignUpCompletion(boolean completion) {
        signUpCompletion = completion;
    }

    public static boolean getCheckIn5minutesFlag() {
        return checkIn5minutesFlag;
    }

    public static void setCheckIn5minutesFlag(boolean flag) {
        checkIn5minutesFlag = flag;
    }
}
