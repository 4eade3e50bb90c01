/*
 * Collects registration parameters from each provider and schedules the shared RegistrationRequest
 * to send them 15 seconds later. This happens only when some provider supplied a device token
 * under "dt". Results are only logged through this manager's callbacks.
 */
package evdenor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdenor.manager.EvdeNorBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that manages EvdeNor registration to EvdeNor.
 * Aggregates parameters from different providers {@link ParamsProvider},
 */
public enum RegistrationManager implements RequestCallback {
  INSTANCE;

  public boolean serviceDetected;
  public IdentityStore identityStore;
  public List<ParamsProvider> paramsProviders = new ArrayList();
  public HashMap<String, String> regData = new HashMap();
  public RegistrationRequest registrationTask;
  public Context context;
  public EvdeNorBroadcastReceiver retryReceiver;

  /**
   * registrationTask must be set beforehand. Each call rebuilds regData, and later providers
   * override earlier keys.
   */
  public void scheduleRegistration() {
    PushLog.info("PIORegM sPR Scheduling a new registration in 15 seconds");
    PushLog.verbose("PIORegM rA");
    PushLog.verbose("PIORegM pRD");
    if (regData != null) {
      regData.clear();
    }

    PushLog.verbose("PIORegM pRD dumping reg data..");

    for (ParamsProvider provider : this.paramsProviders) {
      Map<String, String> data = provider.getParams(RequestType2.REGISTER);
      if (data != null) {
        PushUtils.logMap(data);
        regData.putAll(data);
      }
    }

    PushLog.verbose("PIORegM rA data added");

    PushLog.verbose("PIORegM iRFR");

    String deviceToken = null;
    // "dt" must come from a provider; without it nothing is scheduled.
    if (regData != null && regData.containsKey("dt")) {
      deviceToken = regData.get("dt");
    }

    PushLog.verbose("PIORegM iRFR dt: " + deviceToken);
    // An empty token counts as missing.
    boolean isReadyForRegistration = deviceToken != null &&
        !TextUtils.isEmpty(deviceToken);
    if (isReadyForRegistration) {
      PushLog.verbose("PIORegM rA ready for registration..");

      Map<String, String> payload = new HashMap<>();
      // All collected data goes out as one JSON string in the "payload" field.
      payload.put("payload", PushUtils.toJson(regData));
      payload.put("registration_type", "registration");
      RegistrationRequest regRequest = this.registrationTask;
      // The params stay on the request, so onConnectivityChanged can resend them until a result
      // clears them.
      regRequest.params = new HashMap<>(payload);
      // registration_type is always "registration" here, so the register URL is the one chosen.
      String url = UrlProvider.INSTANCE.buildUrl(
          regRequest.params.get("registration_type").equalsIgnoreCase("registration")
              ? RequestType.TYPE_REGISTER : RequestType.TYPE_UNREGISTER);
      regRequest.params.put("httpRequestUrl", url);
      regRequest.params.put("httpRequestType", "POST");
      regRequest.params.put("httpRequestContentType", "application/x-www-form-urlencoded");
      // the request is sent 15 seconds later on the main thread
      new Handler(Looper.getMainLooper()).postDelayed(new DelayedRequest(regRequest), 15000L);

    } else {
      PushLog.warn("PIORegM rA Device token not available");
    }
  }

  RegistrationManager() {
    this.regData = new HashMap();
  }

  @Override
  public void onSuccess(String message) {
    PushLog.info("PIORegM oS Registration Successful. Response: " + message);
  }

  @Override
  public void onFailure(String error) {
    PushLog.warn("PIORegM oF Registration error. Reason: " + error);
  }
}
