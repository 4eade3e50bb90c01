package app.store.request;

import app.util.CommonUtils;

import d.x.a;

import e.c.b.j_2;
import e.c.b.p;
import e.c.b.w.l_2;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FittingCartOutRequest extends l_2 {

    public FittingCartOutRequest(FittingCartApi api, int httpMethod, String url,
                                 p.b listener,
                                 p.a errorListener) {
        super(httpMethod, url, listener, errorListener);
    }

    @Override
    public p<JSONObject> parseNetworkResponse(j_2 response) {
        try {
            String jsonString =
                    new String(response.b, a.w(response.c, "utf-8"));
            jsonString = CommonUtils.stripBrackets(jsonString);
            n.a.a.a("requestFittingCartOut parseNetworkResponse.jsonString: " + jsonString);
            return new p<>(new JSONObject(jsonString), a.v(response));
        } catch (UnsupportedEncodingException e) {
            return new p<>(new e.c.b.l_2(e));
        } catch (JSONException je) {
            return new p<>(new e.c.b.l_2(je));
        }
    }

}
