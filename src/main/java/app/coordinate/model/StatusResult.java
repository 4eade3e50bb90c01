/*
 * Reads the status and code strings from a JSON object and prints them back as a status and code
 * pair through LogFormat, with finish appending code and the closing brace.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import text.LogFormat;

import org.json.JSONObject;

public class StatusResult {
    public String status;
    public String code;

    public StatusResult(JSONObject jsonObject){
        this.status = getJsonString(jsonObject, "status");
        this.code = getJsonString(jsonObject, "code");

    }
    @Override
    public String toString() {
        StringBuffer sb = LogFormat.begin("{", "status=").append(status)
                .append(",code=");
        return LogFormat.finish(sb, code, "}");
    }
}
