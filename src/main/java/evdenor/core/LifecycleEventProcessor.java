package evdenor.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.evdenor.manager.PIOEvent;
import com.evdenor.manager.EvdeNorUrlHandlerService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import evdenor.core.model.InAppMessage;

public class LifecycleEventProcessor implements EventStore.EventListener, ReceiverHub.IntentCallback {

    /**
     * Set by EvdeNorManager, which creates one instance only when this is null.
     */
    public static LifecycleEventProcessor instance;

    public Context context;
    public PreferenceStore persistenceManager;  // save data to persistence storage

    public LifecycleEventProcessor(Context context) {
        PushLog.verbose("PIOLEP init");
        this.context = context;
        if (this.persistenceManager == null) {
            PushLog.verbose("PIOLEP PIOPERM initialized");
            this.persistenceManager = new PreferenceStore(context);
        }

        ReceiverHub receiverHub = ReceiverHub.INSTANCE;
        PushLog.verbose("PIOPushH registerPushMessageListener");
        if (receiverHub.listeners == null) {
            receiverHub.listeners = new ArrayList<>();
        }
        // Each construction registers another listener with both hubs, so keep to one instance.
        // EvdeNorManager creates it only when the static instance is null.
        receiverHub.listeners.add(this);
        EventStore.INSTANCE.addListener(this);
    }

    // Step 3: When a tracked event comes in, refer to the storage and check
    // if we have a corresponding action to be taken
    @Override
    public void onEvent(PIOEvent event) {
        PushLog.verbose("PIOLEP onEventTracked ");
        String eventName = event.b;
        PushLog.debug("PIOLEP onEventTracked: " + eventName);

        if (!TextUtils.isEmpty(eventName)) {
            InAppMessage eventAction = getEventData(eventName);
            PushLog.debug("PIOLEP eventAction: " + eventAction);
            if (eventAction != null) {
                if (isTimeForEvent(eventAction)) {
                    PushLog.verbose("PIOLEP call URLHandlerService");
                    Intent intent = new Intent(context, EvdeNorUrlHandlerService.class);
                    intent.putExtra("evdenor_uri", eventAction.actionUri);
                    intent.putExtra("evdenor_event_type", eventName);

                    // JobIntentService needs one fixed job ID per service class, so keep 4000 for
                    // every EvdeNorUrlHandlerService enqueue.
                    JobIntentService.enqueueWork(
                            context,
                            EvdeNorUrlHandlerService.class,
                            4000,
                            intent);

                    PushLog.verbose("PIOLEP removeEventData " + eventName);
                    // Removed only after firing, so an action runs at most once. An event outside
                    // its time window leaves the action stored for a later event.
                    removeEventData(eventName);
                }
            }
        }
    }

    // Parses the event action JSON; returns null if it is invalid or the action URI can't be handled
    public InAppMessage parseEventJSON(String json) {

        String eventType = null;
        String actionUri = null;
        String startTs = null;
        String expiryTs = null;
        // Not read from the JSON; each parse gets a fresh ID.
        String notifId = String.valueOf(System.nanoTime());
        JSONObject object;
        InAppMessage eventAction = null;

        try {
            object = new JSONObject(json);
            actionUri = object.getString("action_uri");
            if (TextUtils.isEmpty(actionUri) ||
                    !PushUtils.canOpenUri(context, Uri.parse(actionUri)))
                return null;
            // getString throws on a missing key, so an action lacking any of the four fields
            // yields null. The object is built only after all four reads succeed.
            expiryTs = object.getString("expiry_ts");
            startTs = object.getString("start_ts");
            eventType = object.getString("event_type");

            eventAction = new InAppMessage();
            eventAction.notifId = notifId;
            eventAction.expiryTs = expiryTs;
            eventAction.startTs = startTs;
            eventAction.actionUri = actionUri;
            eventAction.eventType = eventType;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Step 1: Receive a small JSON blob with an action, an event type and a time range
        // from the campaign message, save it if valid
        PushLog.verbose("PIOLEP PushMessageReceived");

        if (intent.hasExtra("p_event_action")) {
            String action = intent.getStringExtra("p_event_action");
            if (!TextUtils.isEmpty(action)) {
                // parse the JSON and grab needed info
                PushLog.verbose("PIOLEP parseEventJSON");
                InAppMessage eventAction = parseEventJSON(action);

                PushLog.verbose("PIOLEP eventAction: " + eventAction);

                if (eventAction != null) {

                    // Null means a stored action of this type starts later, so the new one is
                    // discarded.
                    InAppMessage toBeInserted = checkEventOverlap(eventAction);

                    if (toBeInserted != null) {
                        PushLog.verbose("PIOLEP storeEventData");
                        storeEventData(toBeInserted);
                    }
                }
            }
        }
    }

    // This is for event overlap case when multiple of the same event type is coming
    // Step 1.5: Check if any overlapping event is in storage
    // 1. If no overlap, return the new InAppMessage object
    // 2. If the new InAppMessage has the same or a later start time, return it
    // 3. If the new InAppMessage has an earlier start time, return null
    private synchronized InAppMessage checkEventOverlap(InAppMessage eventAction) {
        InAppMessage toBeInserted = eventAction;  // default

        PushLog.verbose("PIOLEP checkEventOverlap");
        String eventType = eventAction.eventType;
        Integer comp = comparePendingEventTimestamp(eventType, eventAction.startTs);

        // A positive result means the stored start is later than the new one, so the new action is
        // dropped. An equal or later start replaces the stored action. A null result (nothing
        // stored, or a parse failure) keeps the new action.
        if (comp != null && comp > 0) {
            toBeInserted = null;
        }

        return toBeInserted;
    }

    private Integer comparePendingEventTimestamp(String eventType, String startTs) {
        Integer ret = null;
        // The _startts key marks a stored action; storeEventData always writes it together with
        // the other three keys.
        if (this.persistenceManager.preferences.contains(eventType + "_startts")) {
            PushLog.verbose("PIOLEP mPersistenceManager.containsKey: " + eventType + "_startts");
            // if overlap, we will compare
            String oldStartTs = this.persistenceManager.getString(eventType + "_startts");
            ret = compareTimestamp(oldStartTs, startTs);

            PushLog.verbose("PIOLEP compareTimestamp result: " + ret);
        }
        return ret;

    }

    // Step 2: check that the event has already started and is not yet expired
    private boolean isTimeForEvent(InAppMessage eventAction) {
        PushLog.verbose("PIOLEP isTimeForEvent: " + eventAction);
        boolean timeOk = false;

        Date startTS, expiryTS, currenTime;
        String startTsStr, expiryTsStr;

        startTsStr = eventAction.startTs;
        expiryTsStr = eventAction.expiryTs;

        try {
            startTS = PushUtils.parseDate(startTsStr, "yyyy-MM-dd'T'HH:mm:ssz");
            expiryTS = PushUtils.parseDate(expiryTsStr, "yyyy-MM-dd'T'HH:mm:ssz");
            currenTime = new Date(System.currentTimeMillis());

            PushLog.verbose("PIOLEP startTS: " + startTS
                    + ", expiryTS: " + expiryTS
                    + ", currenTime: " + currenTime);

            // Both bounds are inclusive; a parse failure leaves the result false.
            if (startTS.getTime() <= currenTime.getTime() && currenTime.getTime() <= expiryTS.getTime()) {
                timeOk = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeOk;

    }

    /**
     * Overwrites any action already stored for the same event type, so at most one is kept per
     * type.
     */
    private void storeEventData(InAppMessage eventAction) {

        String eventType = eventAction.eventType;

        // store "event_type"_startts, _endts, _notifid, _actionuri in persistence
        this.persistenceManager.putString(eventType + "_startts", eventAction.startTs);
        this.persistenceManager.putString(eventType + "_endts", eventAction.expiryTs);
        this.persistenceManager.putString(eventType + "_notifid", eventAction.notifId);
        this.persistenceManager.putString(eventType + "_actionuri", eventAction.actionUri);
    }

    /**
     * Removing _startts is what makes getEventData return null afterwards.
     */
    private void removeEventData(String eventType) {
        this.persistenceManager.remove(eventType + "_startts");
        this.persistenceManager.remove(eventType + "_endts");
        this.persistenceManager.remove(eventType + "_notifid");
        this.persistenceManager.remove(eventType + "_actionuri");
    }

    private InAppMessage getEventData(String eventType) {
        PushLog.verbose("PIOLEP getEventData: " + eventType);

        InAppMessage eventAction = null;
        // Present only if storeEventData ran and removeEventData has not run since.
        if (this.persistenceManager.preferences.contains(eventType + "_startts")) {
            PushLog.verbose("PIOLEP mPersistenceManager.containsKey: " + eventType + "_startts");

            eventAction = new InAppMessage();
            eventAction.eventType = eventType;
            eventAction.actionUri = this.persistenceManager.getString(eventType + "_actionuri");
            eventAction.expiryTs = this.persistenceManager.getString(eventType + "_endts");
            eventAction.startTs = this.persistenceManager.getString(eventType + "_startts");
            eventAction.notifId = this.persistenceManager.getString(eventType + "_notifid");
        }
        return eventAction;
    }

    private static Integer compareTimestamp(String oldStartTs, String newStartTs) {
        Date startTS1;
        Date startTS2;
        Integer ret = null;
        try {
            startTS1 = PushUtils.parseDate(oldStartTs, "yyyy-MM-dd'T'HH:mm:ssz");
            startTS2 = PushUtils.parseDate(newStartTs, "yyyy-MM-dd'T'HH:mm:ssz");

            // Negative when the old start is earlier, zero when equal, positive when later; null
            // on a parse failure.
            ret = startTS1.compareTo(startTS2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
