/*
 * Reports user engagement to the server. init wires the shared EngagementRequester to the context,
 * to network status and to this engine as its callback. reportEngagement merges the providers'
 * parameters with an engagement id and a type name into a JSON payload, then posts it. Results go
 * to every EngagementListener. contextData is reused across calls, and the engagement id is stored
 * under "evdenor_eid".
 */
package evdenor.core;

import android.content.Context;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evdenor.core.listener.EngagementListener;

public enum PushEngine implements RequestCallback {
  INSTANCE;

  public Context context;
  public EngagementRequester engagementRequester;
  public IdentityStore prefs;
  public List<ParamsProvider> providers = new ArrayList();
  public List<EngagementListener> listeners = new ArrayList();

  public HashMap<String, String> contextData = new HashMap();
  /**
   * Must run before setEngagementId or reportEngagement, which use prefs and the requester without
   * checks.
   */
  public void init(Context context) {
    this.context = context;
    prefs = new IdentityStore(context);
    context.getSharedPreferences("evdenor_store", 0).edit();

    // The device info provider is added only while the list is empty, so repeated init calls do
    // not add it twice.
    if (this.providers.isEmpty()) {
      if (this.context == null) {
        PushLog.warn("PIOEngM rCP Context missing.. call init");
      } else {
        this.providers.add(DeviceInfoProvider.INSTANCE);
      }
    }

    if (EngagementRequester.instance == null) {
      EngagementRequester.instance = new EngagementRequester();
    }
    engagementRequester = EngagementRequester.instance;
    engagementRequester.context = this.context;
    // the requester is told when connectivity changes
    NetworkStatus.INSTANCE.context = this.context;
    NetworkStatus.INSTANCE.listeners.add(engagementRequester);
    // Each init replaces the callback list, so callbacks registered earlier are dropped.
    engagementRequester.callbacks = new ArrayList<>();
    if (engagementRequester.callbacks == null) {
      PushLog.warn("PIOEngReqM rCL call init first");
    } else if (!engagementRequester.callbacks.contains(this)) {
      engagementRequester.callbacks.add(this);
    }
  }

  public void setEngagementId(String engagementId) {
    // A null or empty id is ignored, and the stored id is kept.
    if (!TextUtils.isEmpty(engagementId)) {
      prefs.editor.putString("evdenor_eid", engagementId);
      prefs.editor.apply();
    }
  }

  public void reportEngagement(int type, String extra, String label) {
    PushLog.verbose("PIOEngM pED");

    if (contextData != null) {
      contextData.clear();
    }

    PushLog.verbose("PIOEngM pED dumping contexts..");
    // Rebuilt on every report; when two providers give the same key, the later one wins.
    for (ParamsProvider provider : this.providers) {
      Map<String, String> data = provider.getParams(RequestType2.ENGAGEMENT);
      if (data != null) {
        for (String key : data.keySet()) {
          PushLog.verbose("PIOEngM pED [ " + key + ", " + data.get(key) + " ]");
        }

        contextData.putAll(data);
      }
    }

    HashMap<String, String> payload = new HashMap();

    // When no extra is given, the stored engagement id is used; if that is empty too, nothing is
    // sent.
    if (TextUtils.isEmpty(extra)) {
      extra = prefs.preferences.getString("evdenor_eid", null);
    }

    if (TextUtils.isEmpty(extra)) {
      PushLog.info("PIOEngM bE engagement not reported. 'ei' missing");
      extra = null;
    } else {
      payload.put("ei", extra);
      // a non-empty label is sent in place of "other" for type 6
      if (type == 6 && !TextUtils.isEmpty(label)) {
        payload.put("m", label);

      } else {
        String result = null;
        // Example: type 3 gives "iap". A type outside 1 to 6 leaves "m" null.
        switch (type) {
          case 1: result = "launch";
            break;
          case 2: result = "active";
            break;
          case 3: result = "iap";
            break;
          case 4: result = "premium";
            break;
          case 5: result = "social";
            break;
          case 6: result = "other";
            break;
        }
        payload.put("m", result);
      }
      if (contextData != null) {
        // Provider parameters go in last, so a provider key "ei" or "m" would replace those
        // values.
        payload.putAll(contextData);
      }

      extra = PushUtils.toJson(payload);
    }
    if (TextUtils.isEmpty(extra)) return;

    PushLog.verbose("PIOEngM tE extra: " + extra);

    HashMap<String, String> params = new HashMap();
    params.put("payload", extra);
    // These are the keys BaseRequest.send requires; without them it only logs.
    params.put("httpRequestUrl", UrlProvider.INSTANCE.buildUrl(RequestType.TYPE_ENGAGEMENT));
    params.put("httpRequestContentType", "application/x-www-form-urlencoded");
    params.put("httpRequestType", "POST");
    engagementRequester.send(params);
  }

  @Override
  public void onSuccess(String message) {
    PushLog.debug("PIOEngM oS " + message);
    if (listeners != null) {
      for (EngagementListener listener : listeners) {
        listener.onSuccess();
      }
    }
  }

  @Override
  public void onFailure(String error) {
    PushLog.warn("PIOEngM oF " + error);
    if (listeners != null) {
      for (EngagementListener listener : listeners) {
        listener.onFailure(error);
      }
    }
  }
}
