package app.store.request;

import d.x.a;

import e.c.b.j_2;
import e.c.b.p;
import e.c.b.w.l_2;

import app.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailsRequest extends l_2{


    @Override
    public Map<String, String> getHeaders() {
        return super.getHeaders();
    }

    public GoodDetailsRequest(GoodsRequestManager requestManager, int method, String url, p.b<JSONObject> listener, p.a errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public p<JSONObject> parseNetworkResponse(j_2 response) {
        try {
            String jsonString = CommonUtils.stripBrackets(new String(response.b,
                    a.w(response.c, "utf-8")));

            n.a.a.a("GoodDetails-DBG parseNetworkResponse jsonString: " + jsonString);

            return new p<>(new JSONObject(jsonString),
                    a.v(response));
        } catch (UnsupportedEncodingException ex) {
            return new p<>(new e.c.b.l_2(ex));
        } catch (JSONException je) {
            return new p<>(new e.c.b.l_2(je));
        }
    }
}
