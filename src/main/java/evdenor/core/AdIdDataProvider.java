package evdenor.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public enum AdIdDataProvider implements ParamsProvider {
    INSTANCE;

    /**
     * Which request type gets these parameters depends on the declaration order of RequestType2;
     * reordering its constants changes it. Other types get null, which callers skip.
     */
    @Override
    public Map<String, String> getParams(RequestType2 requestType) {
        // Only the first request type carries these parameters
        if (requestType.ordinal() != 0) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        String advertisingId = null;
        if (!TextUtils.isEmpty(advertisingId)) {
            params.put("adid", advertisingId);
        }
        if (!TextUtils.isEmpty(null)) {
            params.put("edti", null);
        }
        return params;
    }
}
