package evdenor.core;

import java.util.HashMap;
import java.util.Map;

public enum UserDataCollector implements ParamsProvider {
  INSTANCE;

  public IdentityStore identityStore;

  /**
   * Both REGISTER and ENGAGEMENT carry "usr", which is null when no user_id is stored. identityStore
   * must be set first.
   */
  @Override
  public Map<String, String> getParams(RequestType2 type) {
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
    return this.identityStore.preferences.getString("user_id", null);
  }
}
