package evdenor.core;

import java.util.HashMap;
import java.util.Map;

public enum UserDataCollector implements ParamsProvider {
  INSTANCE;

  public IdentityStore prefs;

  /**
   * Both REGISTER and ENGAGEMENT carry "usr", which is null when no user_id is stored. prefs must
   * be set first.
   */
  @Override
  public Map<String, String> getParams(RequestType type) {
    Map<String, String> data = null;
    switch(type) {
      case REGISTER:
        data = new HashMap();
        data.put("usr", this.getUserId());
        break;
      case ENGAGEMENT:
        data = new HashMap();
        data.put("usr", this.getUserId());
        break;
    }
    return data;
  }

  public String getUserId() {
    return this.prefs.preferences.getString("user_id", null);
  }
}
