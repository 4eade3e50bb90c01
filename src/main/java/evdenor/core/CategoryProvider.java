/*
 * Supplies the channel list for register requests. It collects every identity-store preference key
 * starting with "category.", strips that prefix and joins the rest with commas under "c". Other
 * request types, a missing context, or no categories give null.
 */
package evdenor.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds details about channels (categories).
 */
public enum CategoryProvider implements ParamsProvider {
  INSTANCE;

  public Context context;
  public IdentityStore identityStore;

  @Override public Map<String, String> getParams(RequestType2 requestType2) {
    switch (requestType2) {
      case REGISTER: {
        if (context == null) {
          PushLog.warn("PIOCatM gRC Context missing.. call init");
        } else {
          // Requires context and identityStore to be set beforehand; context only gates the
          // branch, while the keys come from identityStore.
          Map<String, ?> all = identityStore.preferences.getAll();
          List<String> categories = new ArrayList<>();
          for (String s : all.keySet()) {
            if (s.startsWith("category.")) {
              // 9 is the length of "category.", so a key like "category.news" becomes "news".
              categories.add(s.substring(9));
            }
          }
          Map<String, String> query = new HashMap<>();
              StringBuilder categoryList = new StringBuilder();
              for (String category : categories) {
                categoryList.append(category).append(",");
              }
              // Drops the trailing comma. Keys "category.news" and "category.sports" give
              // "news,sports", in the map's iteration order.
              if (categories.size() > 0) {
                categoryList.deleteCharAt(categoryList.length() - 1);
              }
              String catString = categoryList.toString();
              if (!TextUtils.isEmpty(catString)) {
                query.put("c", catString);
              } else {
                // No categories yield null rather than an empty map.
                query = null;
              }
              return query;
        }
        break;
      }
      case UNREGISTER:
        break;
    }
    return null;
  }
}
