/*
 * Holds one accessory entry from a JSON object, copying each value as a string through
 * CommonUtils.getJsonString, and prints it for logging.
 */
package event.response;

import app.util.CommonUtils;

import org.json.JSONObject;

import text.LogFormat;

public class Accessory {
    public String accessory;
    public String src;
    public String name;
    public String comment;
    public String startDt;

    /**
     * Every key except the first carries the accessory_ prefix; startDt comes from accessory_s_dt.
     */
    public Accessory(JSONObject element) {
        accessory = CommonUtils.getJsonString(element, "accessory");
        src = CommonUtils.getJsonString(element, "accessory_src");
        name = CommonUtils.getJsonString(element, "accessory_name");
        comment = CommonUtils.getJsonString(element, "accessory_comment");
        startDt = CommonUtils.getJsonString(element, "accessory_s_dt");
    }

    @Override
    public String toString() {
        // The log form uses the JSON key names, not the field names, so src is printed as
        // accessory_src. startDt and the closing brace go to LogFormat.finish as separate
        // arguments.
        return LogFormat.finish(LogFormat.begin("{", "accessory=").append(accessory)
                    .append(",accessory_src=").append(src).append(",accessory_name=")
                    .append(name).append(",accessory_comment=").append(comment)
                    .append(",accessory_s_dt="), startDt, "}");
    }
}
