/*
 * Builds server URLs from PushConfig and supplies the library version for register requests. A URL
 * is protocol, host, an optional "v2/<appKey>/", a path segment chosen by the RequestType's
 * position, and then the account id. Engagement requests use the separate engagement host when one
 * is set. Null is returned when config is missing, the account id is empty, or the app key is
 * empty for message-center and batch requests.
 */
package evdenor.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import text.LogFormat;

/**
 * Provides the baseURL for requests that need to be built to be sent to the server.
 */
public enum UrlProvider implements ParamsProvider {
  INSTANCE;
  public PushConfig config;
  public IdentityStore identityStore;

  public String buildUrl(RequestType type) {
    if (config != null) {
      StringBuilder result = new StringBuilder();
      // Only protocol value 1 selects http; every other value gives https.
      String protocol = (this.config.protocol == 1) ? "http://" : "https://";

      // Events to engagement endpoint.
      String baseHost = this.config.host;
      String engagementHost = this.config.engagementHost;
      if (!TextUtils.isEmpty(engagementHost) && type.equals(RequestType.TYPE_ENGAGEMENT)) {
        baseHost = engagementHost;
      }

      result.append(protocol).append(baseHost).append("/");
      // Get app key
      String appKey = config.getAppKey();
      if (!TextUtils.isEmpty(appKey)) {
        result.append("v2").append('/').append(appKey).append("/");
      } else {
        // Without an app key these two request types cannot be built.
        if (type == RequestType.TYPE_MESSAGE_CENTER || type == RequestType.TYPE_BATCH) {
          return null;
        }
      }
      // Path segment by the position of the request type
      switch (type.ordinal()) {
        case 0:
          result.append("r/");
          break;
        case 1:
          result.append("d/");
          break;
        case 2:
          result.append("e/");
          break;
        case 3:
          result.append("i/");
          break;
        case 4:
          result.append("events/");
          break;
      }
      String identification = this.config.getAccountId();
      if (!TextUtils.isEmpty(identification)) {
        result.append(identification);
        PushLog.verbose(LogFormat.newBuilder("PIOConfM gUFRT url: ").append(result.toString()).toString());
        return result.toString();
      }else{
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Prefers the configured projectId and falls back to the project_id stored in the identity
   * store; it returns null without config.
   */
  public String getProjectId(){
    if(config != null){
      String projectId = config.projectId;
      if(TextUtils.isEmpty(projectId)) {
        projectId = config.identityStore.getProjectId();
      }
      return projectId;
    }
    return null;
  }

  @Override public Map<String, String> getParams(RequestType2 requestType2) {
    switch (requestType2) {
      case REGISTER:{
        Map<String, String> query = new HashMap<>();
        // Only REGISTER adds the library version; every other request type gets null.
        query.put("libv", "6.33.2");
        return query;
      }
    }
    return null;
  }
}
